/*
 * Lists mini-league join requests, showing each requester's team badge, team name, manager name,
 * email and points. The Accept and Reject buttons get no listener here. Instead, each row's
 * request object is stored as their tag, so whatever handles their clicks can tell which request
 * was pressed.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MinileagueJoinRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JoinRequestAdapter extends ArrayAdapter<MinileagueJoinRequest> {

    private Class<R.drawable> res;
    Context context;
    LayoutInflater inflater;

    public JoinRequestAdapter(Activity context, List<MinileagueJoinRequest> items) {
        super(context, R.layout.item_of_join_requests, items);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // A new row caches its child views in the tag; a recycled row reads them back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_of_join_requests, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.imageTeam = (ImageView) convertView.findViewById(R.id.img_join_requests_team_budge);
            viewHolder.miniLeagueTeamName = (TextView) convertView.findViewById(R.id.text_join_requests_team_name);
            viewHolder.miniLeagueManagerName = (TextView) convertView.findViewById(R.id.text_join_requests_team_mgr);
            viewHolder.miniLeagueMail = (TextView) convertView.findViewById(R.id.text_join_requests_team_mgr_email);
            viewHolder.points = ((TextView) convertView.findViewById(R.id.text_join_requests_points));

            viewHolder.acceptBtn= (Button) convertView.findViewById(R.id.btn_join_requests_accept);
            viewHolder.rejectBtn= (Button) convertView.findViewById(R.id.btn_join_requests_reject);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        MinileagueJoinRequest minileague = getItem(position);
        if (minileague != null) {
            //load badge
            String imgName = Utils.generateBadgeName(minileague.bageId, FiTConfig.Badge_Size.kMedium);
            int id = Utils.getResId(imgName);
            Picasso.get().load(id).into(viewHolder.imageTeam);
            viewHolder.miniLeagueTeamName.setText(minileague.teamName);
            // Points are an int on the model and are turned into text here.
            viewHolder.points.setText(String.valueOf(minileague.points));
            // The format gets the first name, then the last name.
            viewHolder.miniLeagueManagerName.setText(String.format(context.getString(R.string.mgrNameFormat),minileague.firstName,minileague.lastName));
            viewHolder.miniLeagueMail.setText(minileague.email);
            // The tags are set on every bind, so a recycled row's buttons carry the request now
            // shown rather than the earlier one.
            viewHolder.acceptBtn.setTag(minileague);
            viewHolder.rejectBtn.setTag(minileague);
        }
        return convertView;
    }

    static class ViewHolderItem {
        ImageView imageTeam;
        TextView miniLeagueTeamName;
        TextView miniLeagueManagerName;
        TextView miniLeagueMail;
        TextView points;
        Button acceptBtn;
        Button rejectBtn;
    }
}
