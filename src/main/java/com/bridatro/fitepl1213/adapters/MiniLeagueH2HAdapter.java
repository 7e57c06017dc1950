/*
 * Fills each head-to-head mini-league row with the wager text, both team names and both scores
 * from a MiniLeaguesH2H item. It also tags the view-info button with that item, so a click handler
 * reading the tag gets the match. Rows are reused when offered, and their views are looked up
 * again on every call.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesH2H;

import java.util.List;

public class MiniLeagueH2HAdapter extends ArrayAdapter<MiniLeaguesH2H> {

    private Activity context;
    private List<MiniLeaguesH2H> list;

    public MiniLeagueH2HAdapter(Activity context, List<MiniLeaguesH2H> list) {
        super(context, R.layout.item_of_mini_league_h2h, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_of_mini_league_h2h, null, true);
        }
        TextView wager = (TextView) rowView.findViewById(R.id.minileague_h2h_wager);
        TextView myTeamNameLabel = (TextView) rowView.findViewById(R.id.minileague_h2h_my_team_name);
        TextView awayTeamNameLabel = (TextView) rowView.findViewById(R.id.minileague_h2h_away_team_name);
        TextView myTeamResLabel = (TextView) rowView.findViewById(R.id.minileague_h2h_my_team_res);
        TextView awayTeamResLabel = (TextView) rowView.findViewById(R.id.minileague_h2h_away_team_name_res);
        MiniLeaguesH2H data = list.get(position);
        // The wager line joins the pound string resource, the wager, the value_sufix resource,
        // then the credits: wager 5 with 20 credits gives the pound text, "5", the suffix text,
        // then " + 20 F/c".
        StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.pound)).append(data.wager).append(context.getString(R.string.value_sufix));
		sb.append(" + ");
        sb.append(data.fitCreditsWager);
        sb.append(" F/c");
        String temp = sb.toString();
        
        wager.setText(temp);
        myTeamNameLabel.setText(data.homeTeamName);
        // Scores are converted with String.valueOf before setText, so a numeric score is shown as
        // text and never read as a resource id.
        myTeamResLabel.setText(String.valueOf(data.homeTeamScore));
        awayTeamNameLabel.setText(data.awayTeamName);
        awayTeamResLabel.setText(String.valueOf(data.awayTeamScore));

        Button viewInfo = (Button) rowView.findViewById(R.id.btn_mini_leabue_view_match_info);
        viewInfo.setTag(data);
        return rowView;
    }

}
