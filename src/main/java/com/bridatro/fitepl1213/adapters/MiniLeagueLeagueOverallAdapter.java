/*
 * Lists mini-league teams in overall standings, each row showing rank, team name, manager name and
 * total points from a MiniLeaguesTeams item. Row views are cached in a ViewHolderItem kept as the
 * row's tag. A reused row is cleared before it is filled, including its badge image. Rank is the
 * position plus one, so position 0 shows "1".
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

public class MiniLeagueLeagueOverallAdapter extends ArrayAdapter<MiniLeaguesTeams> {

    private Activity context;
    private Resources res;
    private String packageName;

    public MiniLeagueLeagueOverallAdapter(Activity context, List<MiniLeaguesTeams> list) {
        super(context, R.layout.item_of_mini_league_league, list);
        this.context = context;
        this.res = context.getResources();
        this.packageName = context.getPackageName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating with a null parent and attachToRoot false returns the new row itself, for
            // the ListView to attach.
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

            // Clearing every field first means a null item from getItem leaves an empty row rather
            // than a previous team's values.
            viewHolder.position.setText("");
            viewHolder.teamName.setText("");
            viewHolder.managerName.setText("");
            viewHolder.teamPoints.setText("");
            viewHolder.teamBadge.setImageDrawable(null);
        }
        // getItem reads the list given to the superclass constructor.
        MiniLeaguesTeams t = getItem(position);

        if (t != null) {
            viewHolder.position.setText(String.valueOf(position + 1));
            viewHolder.teamName.setText(t.teamName);
            viewHolder.managerName.setText(t.managerFirstName+" "+t.managerLastName);
            // This adapter shows the overall points field, where the month and week adapters show
            // pointsThisMonth and pointsThisWeek.
            viewHolder.teamPoints.setText(String.valueOf(t.points));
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
