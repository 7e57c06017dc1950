/*
 * Lists mini-league teams ranked for the week, one row per team with rank, team name, manager
 * name, weekly points and a badge picked by resource name. Row views are cached in a
 * ViewHolderItem stored as the row's tag. Each call first clears a reused row, then fills it only
 * if the item at that position is not null.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.List;
import java.util.Locale;

public class MiniLeagueLeagueWeekAdapter extends ArrayAdapter<MiniLeaguesTeams> {

    private Activity context;
    private Resources res;
    private String packageName;

    public MiniLeagueLeagueWeekAdapter(Activity context, List<MiniLeaguesTeams> list) {
        super(context, R.layout.item_of_mini_league_league, list);
        this.context = context;
        // Resources and package name are kept for the by-name badge lookup in getView.
        this.res = context.getResources();
        this.packageName = context.getPackageName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_of_mini_league_league, null, false);

            viewHolder = new ViewHolderItem();
            viewHolder.position = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_pos);
            viewHolder.teamName = (TextView) convertView.findViewById(R.id.text_mini_leagues_team_name);
            viewHolder.managerName = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_mgr);
            viewHolder.teamPoints = (TextView)convertView.findViewById(R.id.text_mini_leagues_team_ponts);
            viewHolder.teamBadge = (ImageView) convertView.findViewById(R.id.img_mini_leagues_team);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem)convertView.getTag();

            // Clearing first means that a null item leaves a blank row instead of the previous
            // team's data.
            viewHolder.position.setText("");
            viewHolder.teamName.setText("");
            viewHolder.managerName.setText("");
            viewHolder.teamPoints.setText("");
            viewHolder.teamBadge.setImageDrawable(null);
        }
        MiniLeaguesTeams t = getItem(position);

        if (t != null) {

            // Rank is position plus one (position 0 shows "1"), so the displayed order is whatever
            // order the list already has.
            viewHolder.position.setText(String.valueOf(position + 1));
            viewHolder.teamName.setText(t.teamName);
            viewHolder.managerName.setText(t.managerFirstName+" "+t.managerLastName);
            viewHolder.teamPoints.setText(String.valueOf(t.pointsThisWeek));
            // Badge ids of 1000 and above denote gold badges
            String badgeName = String.format(Locale.ENGLISH, "%s%d%s", (t.bageId >= 1000) ? "teambadge_gold_" : "teambadge_",
							(t.bageId >= 1000) ? t.bageId - 1000 : t.bageId, (t.bageId >= 1000) ? "_large" : "_105px");
			// The name built above maps bageId 1003 to "teambadge_gold_3_large" and bageId 7 to
			// "teambadge_7_105px", and Locale.ENGLISH keeps the digits ASCII whatever the device
			// locale. If no drawable has that name, getIdentifier returns 0 and getDrawable throws
			// Resources.NotFoundException, which nothing here catches.
			viewHolder.teamBadge.setImageDrawable(res.getDrawable(res.getIdentifier(badgeName, "drawable", packageName)));
        }

        return convertView;
    }
    static class ViewHolderItem {
        TextView position;
        TextView teamName;
        TextView managerName;
        TextView teamPoints;
        ImageView teamBadge;
    }

}
