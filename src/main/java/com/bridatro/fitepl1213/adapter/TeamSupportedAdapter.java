/*
 * Shows the teams and other entries a user can pick as the supported team, one row each with an
 * icon, a title and a background that marks the current choice. Rows are recycled through a
 * ViewHolderItem kept in each view's tag, so every field is reset on each bind, and the selected
 * state is read from the activity's favTeamId at bind time.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.TeamSupportedActivity;
import com.bridatro.fitepl1213.model.TeamSupportedModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TeamSupportedAdapter extends ArrayAdapter<TeamSupportedModel> {

    private TeamSupportedActivity mContext;

    public TeamSupportedAdapter(Activity context, List<TeamSupportedModel> teamSupportedModels) {
        super(context, R.layout.item_of_team_supported, teamSupportedModels);
        // The cast requires the given Activity to be a TeamSupportedActivity, else
        // ClassCastException; its favTeamId and resources are read on every bind.
        mContext = (TeamSupportedActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolderItem;

        if (convertView == null) {

            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_of_team_supported, parent, false);
            viewHolderItem = new ViewHolderItem();

            viewHolderItem.bg = (ImageView) convertView.findViewById(R.id.teamSupportedBg);
            viewHolderItem.icon = (ImageView) convertView.findViewById(R.id.teamSupportedIcon);
            viewHolderItem.title = (TextView) convertView.findViewById(R.id.teamSupportedTitle);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        TeamSupportedModel teamSupportedModel = getItem(position);

        if (teamSupportedModel != null) {

            String iconUrl = teamSupportedModel.getIconUrl();

            if(iconUrl != null && iconUrl.length() >0) {
                Picasso.get()
                        .load(iconUrl)
                        .into(viewHolderItem.icon);
            } else {
                // A recycled row may still have a pending load for another item's icon; cancelling
                // it and clearing the image keeps that old icon from showing here.
                Picasso.get().cancelRequest(viewHolderItem.icon);
                viewHolderItem.icon.setImageResource(0);
            }

            // Team entries get a selected or unselected background by comparing uuid to favTeamId
            // ignoring case, and a null favTeamId counts as unselected; non-team entries always
            // show the closed drop-down background.
            if (teamSupportedModel.isTeam()) {
                if (teamSupportedModel.getUuid().equalsIgnoreCase(mContext.favTeamId)) {
                    viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.team_selected));
                }
                else {
                    viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.team_unselected));
                }
            }
            else {
                viewHolderItem.bg.setBackground(mContext.getResources().getDrawable(R.drawable.drop_down_closed));
            }

            viewHolderItem.title.setText(teamSupportedModel.getName());
        }

        return convertView;
    }

    /**
     * Caches the three looked-up views so a recycled row skips findViewById.
     */
    private static class ViewHolderItem {
        ImageView bg;
        ImageView icon;
        TextView title;

    }
}
