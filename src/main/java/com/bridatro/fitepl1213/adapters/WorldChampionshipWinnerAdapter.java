/*
 * Lists past championship winners, one row per CompetitionChampionship.Winner, using the same row
 * ids as the current-standings layout but filling the number column with the winner's period
 * instead of a rank. Badges are found by reflection on R.drawable from a generated name. Each call
 * sets every child view, so a recycled row shows only the new entry.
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

public class WorldChampionshipWinnerAdapter extends ArrayAdapter<CompetitionChampionship.Winner> {

    private Activity context;
    private List<CompetitionChampionship.Winner> list;
    /**
     * Reflection target whose public static int fields are drawable resource ids; getField finds
     * only public fields.
     */
    private Class<R.drawable> res = R.drawable.class;

    public WorldChampionshipWinnerAdapter(Activity context, List<CompetitionChampionship.Winner> list) {
        super(context, R.layout.item_of_world_championship_winner, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;

        if(rowView == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_of_world_championship_winner, null, true);
        }

        ImageView imgTeam = (ImageView)rowView.findViewById(R.id.img_world_championship_team);
        // The name built from badgeId and the small size must match an R.drawable field exactly.
        // If not, the exception is printed and the row's image is cleared.
        String badgeName = Utils.generateBadgeName(list.get(position).badgeId, FiTConfig.Badge_Size.kSmall);
        try {
            // getField throws NoSuchFieldException when no drawable has that name, which the catch
            // below handles.
            Field field = res.getField(badgeName);
            int drawableId = field.getInt(null);
            Drawable image = context.getResources().getDrawable(drawableId);
            imgTeam.setImageDrawable(image);
        }
        catch (Exception e) {
            e.printStackTrace();
            imgTeam.setImageDrawable(null);
        }

        TextView num = (TextView)rowView.findViewById(R.id.text_world_championship_team_num);
        // period is passed straight to setText, so it is shown as text rather than as a computed
        // rank.
        num.setText(list.get(position).period);

        TextView name = (TextView)rowView.findViewById(R.id.text_world_championship_team_name);
        name.setText(list.get(position).teamName);

        TextView mgr = (TextView)rowView.findViewById(R.id.text_world_championship_team_mgr);
        // This model names the surname field secondName, joined to firstName by one space.
        mgr.setText(list.get(position).firstName + " " + list.get(position).secondName);

        TextView points = (TextView)rowView.findViewById(R.id.text_world_championship_team_points);
        points.setText(String.valueOf(list.get(position).points));

        return rowView;
    }
}
