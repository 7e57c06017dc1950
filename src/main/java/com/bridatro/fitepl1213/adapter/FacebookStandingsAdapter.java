/*
 * Binds standings rows from JSON objects, each showing rank, team name, manager name, points and a
 * small profile picture. Rows are recycled through a ViewHolderItem kept as the row's tag. The
 * rank comes from the list index, so the list order is the ranking shown.
 */
package com.bridatro.fitepl1213.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FacebookStandingsAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private LayoutInflater inflater;

    public FacebookStandingsAdapter(Activity context, List<JSONObject> items) {
        super(context, R.layout.item_of_mini_league_league, items);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // A new row looks up its child views once; a recycled row reads them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_of_mini_league_league, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.position = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_pos);
            viewHolder.teamName = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_name);
            viewHolder.managerName = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_mgr);
            viewHolder.teamPoints = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_ponts);
            viewHolder.teamBadge = (ImageView) convertView.findViewById(R.id.img_mini_leagues_team);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        JSONObject obj = getItem(position);
        // A null item returns the row as it is, without binding.
        if (null == obj) {
            return convertView;
        }

        // A picture is loaded only for a non-empty "fbuserid". Otherwise any pending load for the
        // badge ImageView is cancelled and the badge is cleared.
        String fbUserId = obj.optString("fbuserid", "");
        if(fbUserId.length()>0){
            // The picture is fetched at 30 by 35 pixels and center-cropped to fill the badge.
            String imageUrl = String.format("https://graph.facebook.com/%s/picture?type=large", fbUserId);
            Picasso.get().load(imageUrl)
                    .resize(30, 35)
                    .centerCrop()
                    .into(viewHolder.teamBadge);
        } else {
            Picasso.get().cancelRequest(viewHolder.teamBadge);
            viewHolder.teamBadge.setImageDrawable(null);
        }
        // Rank is the index plus one, so the first item shows 1 and the tenth shows 10.
        viewHolder.position.setText(String.valueOf(position+1));
        viewHolder.teamName.setText(obj.optString("name", ""));
        // The format gets the first name, then the last name; missing keys become empty strings,
        // as do missing "name" and "points".
        viewHolder.managerName.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), obj.optString("firstname", ""), obj.optString("lastname", "")));
        viewHolder.teamPoints.setText(obj.optString("points", ""));

        return convertView;
    }

    /**
     * Cache of a row's child views, stored as the row view's tag.
     */
    private static class ViewHolderItem {
        TextView position;
        TextView teamName;
        TextView managerName;
        TextView teamPoints;
        ImageView teamBadge;
    }
}
