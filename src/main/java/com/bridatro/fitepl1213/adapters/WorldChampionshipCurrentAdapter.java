/*
 * Lists current championship standings, one row per CompetitionChampionship.Current entry, showing
 * a team badge, rank, team name, manager name and points. The badge drawable is found at run time:
 * Utils.generateBadgeName builds a resource name, and reflection reads the matching static field
 * of R.drawable.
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
import com.bridatro.fitepl1213.model.CompetitionChampionship;

import java.lang.reflect.Field;
import java.util.List;

public class WorldChampionshipCurrentAdapter extends ArrayAdapter<CompetitionChampionship.Current> {

    private Activity context;
    private List<CompetitionChampionship.Current> list;
    /**
     * Reflection target whose public static int fields are the drawable resource ids.
     */
    private Class<R.drawable> res = R.drawable.class;

    public WorldChampionshipCurrentAdapter(Activity context, List<CompetitionChampionship.Current> list) {
        super(context, R.layout.item_of_world_championship_current, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if(rowView == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_of_world_championship_current, null, true);
        }

        ImageView imgTeam = (ImageView)rowView.findViewById(R.id.img_world_championship_team);
        String badgeName = Utils.generateBadgeName(list.get(position).badgeId, FiTConfig.Badge_Size.kSmall);
        // Any failure, such as no field with that name, is only printed, and the rest of the row
        // is still filled.
        try {
            Field field = res.getField(badgeName);
            int drawableId = field.getInt(null);
            Drawable image = context.getResources().getDrawable(drawableId);
            imgTeam.setImageDrawable(image);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TextView num = (TextView)rowView.findViewById(R.id.text_world_championship_team_num);
        // Rank comes from list order, not from the data: position 0 shows "1" and position 9 shows
        // "10", so the displayed rank is only correct if the list is already in standing order.
        num.setText(String.valueOf(position + 1));

        TextView name = (TextView)rowView.findViewById(R.id.text_world_championship_team_name);
        name.setText(list.get(position).teamName);

        TextView mgr = (TextView)rowView.findViewById(R.id.text_world_championship_team_mgr);
        // Manager name is the first and last name joined by one space.
        mgr.setText(list.get(position).firstName + " " + list.get(position).lastName);

        TextView points = (TextView)rowView.findViewById(R.id.text_world_championship_team_points);
        points.setText(String.valueOf(list.get(position).points));

        return rowView;
    }
}
