/*
 * Shows a championship standings table, one row per team with rank, badge, team name, manager name
 * and points. Rows are recycled through a ViewHolderItem kept in the view tag, and each bind
 * overwrites every view from the WorldChampionshipModel at that position.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.WorldChampionshipModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class WorldChampionshipCurrentAdapter extends ArrayAdapter<WorldChampionshipModel> {

    private LayoutInflater li;
    private Context c;

    public WorldChampionshipCurrentAdapter(Activity context, ArrayList<WorldChampionshipModel> teams) {
        // Uses the mini-league row layout; the view ids looked up below come from it.
        super(context, R.layout.item_of_mini_league_league, teams);
        c = context;
        li = context.getLayoutInflater();
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolderItem;
        if (convertView == null) {

            convertView = li.inflate(R.layout.item_of_mini_league_league, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.position = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_pos);
            viewHolderItem.teamName = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_name);
            viewHolderItem.managerName = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_mgr);
            viewHolderItem.teamPoints = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_ponts);
            viewHolderItem.teamBadge = (ImageView) convertView.findViewById(R.id.img_mini_leagues_team);
            convertView.setTag(viewHolderItem);

        } else {

            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        WorldChampionshipModel team = getItem(position);
        if (team != null) {

            // The badge drawable name is built from the badge id, so id "14" gives
            // "teambadge_14_30px", which Utils.getResId turns into a resource id before Picasso
            // loads it.
            Picasso.get()
                    .load(Utils.getResId(String.format(Locale.getDefault(),"teambadge_%s_30px", team.getBadgeid())))
                    .into(viewHolderItem.teamBadge);

            // Rank comes from list order, not from the model: the first item shows 1 and the fifth
            // shows 5, so the list must arrive already ordered.
            viewHolderItem.position.setText(String.valueOf(position + 1));
            viewHolderItem.teamName.setText(team.getName());
            // The manager line fills the mgrNameFormat string resource with first name, then last
            // name, as its two arguments.
            viewHolderItem.managerName.setText(String.format(Locale.getDefault(),c.getString(R.string.mgrNameFormat), team.getFirstname(), team.getLastname()));
            viewHolderItem.teamPoints.setText(team.getPoints());
        }

        return convertView;
    }

    private static class ViewHolderItem {
        TextView position;
        TextView teamName;
        TextView managerName;
        TextView teamPoints;
        ImageView teamBadge;
    }
}
