/*
 * Shows a mini-league rich list, one row per team with rank, badge, team name, manager name and
 * the team's value field. Rows are reused when offered, and every child view is looked up again on
 * each call. The badge name comes from Utils.generateBadgeName for the small size and is resolved
 * as a field of R.drawable by reflection. Any failure in that lookup leaves the row without a
 * badge.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.lang.reflect.Field;
import java.util.List;

public class MiniLeagueRichListAdapter extends ArrayAdapter<MiniLeaguesTeams> {

    private Activity context;
    private List<MiniLeaguesTeams> list;
    private Class<R.drawable> res;

    public MiniLeagueRichListAdapter(Activity context, List<MiniLeaguesTeams> list) {
        super(context, R.layout.item_of_mini_league_rich_list, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_of_mini_league_rich_list, null, true);
        }

        TextView miniLeagueTeamPos = (TextView)rowView.findViewById(R.id.text_mini_leagues_team_pos);
        // Rank is the position plus one, so the first item shows "1" and the order is that of the
        // list.
        miniLeagueTeamPos.setText(String.valueOf(position + 1));

        ImageView imageTeam = (ImageView) rowView.findViewById(R.id.img_mini_leagues_team);
        String s1 = Utils.generateBadgeName(list.get(position).bageId, FiTConfig.Badge_Size.kSmall);
        // Badge drawables are looked up by name via reflection on R.drawable
        try {
            res = R.drawable.class;
            // A name with no matching R.drawable field throws here, and the catch clears the image
            // so a recycled row does not keep an old badge.
            Field field = res.getField(s1);
            // getInt(null) works because R.drawable fields are static; the int read is the
            // drawable's resource id.
            int drawableId = field.getInt(null);
            Drawable badge_resource = context.getResources().getDrawable(drawableId);
            imageTeam.setImageDrawable(badge_resource);
        } catch (Exception e) {
            imageTeam.setImageDrawable(null);
        }

        TextView miniLeagueTeamName = (TextView)rowView.findViewById(R.id.text_mini_leagues_team_name);
        miniLeagueTeamName.setText(list.get(position).teamName);

        TextView miniLeagueTeamTeamMGR = (TextView)rowView.findViewById(R.id.text_mini_leagues_team_mgr);
        miniLeagueTeamTeamMGR.setText(list.get(position).managerFirstName+" "+list.get(position).managerLastName);

        TextView miniLeagueTeamPoints = (TextView)rowView.findViewById(R.id.text_mini_leagues_team_ponts);
        // The number shown is the value field, not a points field as in the league adapters,
        // although it goes into the same points view id.
        miniLeagueTeamPoints.setText(String.valueOf(list.get(position).value));

        return rowView;
    }
}
