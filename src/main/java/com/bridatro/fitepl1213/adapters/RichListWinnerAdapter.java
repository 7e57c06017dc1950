/*
 * Binds past competition winners to rich list rows with the same logic as the current standings
 * list: a badge found by reflective lookup on R.drawable, then team, manager and value text. The
 * leading column shows each winner's period text rather than a rank computed from position.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.CompetitionChampionship;

import java.util.List;

public class RichListWinnerAdapter extends ArrayAdapter<CompetitionChampionship.Winner>
{
    private Activity                                context;
    private List<CompetitionChampionship.Winner>              list;
    private Class<com.bridatro.fitepl1213.activity.R.drawable> res;

    public RichListWinnerAdapter(Activity context, List<CompetitionChampionship.Winner> list)
    {
        super(context, R.layout.item_of_rich_list_winner, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is reused when given; only a missing row is inflated, and views are found
        // again on each bind.
        View rowView = convertView;

        if (rowView == null)
        {
            rowView = context.getLayoutInflater().inflate(R.layout.item_of_rich_list_winner, null, true);
        }

        // Team badge
        ImageView imgTeam = (ImageView) rowView.findViewById(R.id.img_rich_list_team);
        Drawable drawable = null;
        String name = Utils.generateBadgeName(list.get(position).badgeId, FiTConfig.Badge_Size.kSmall);

        // Looks up the generated badge name as a static int field of R.drawable. When no field has
        // that name or loading fails, the exception is caught and the badge cleared, so a recycled
        // row shows none.
        res = R.drawable.class;
        try
        {
            int drawableId = res.getField(name).getInt(null);
            drawable = context.getResources().getDrawable(drawableId);
            imgTeam.setImageDrawable(drawable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            imgTeam.setImageDrawable(null);
        }

        // Team format
        TextView num = (TextView) rowView.findViewById(R.id.text_rich_list_team_pos);
        num.setText(list.get(position).period);

        TextView name1 = (TextView) rowView.findViewById(R.id.text_rich_list_team_name);
        name1.setText(list.get(position).teamName);

        TextView mgrName = (TextView) rowView.findViewById(R.id.text_rich_list_team_mgr);
        // Manager name joins firstName and secondName with one space.
        mgrName.setText(list.get(position).firstName + " " + list.get(position).secondName);

        TextView points = (TextView) rowView.findViewById(R.id.text_rich_list_team_ponts);
        points.setText(String.valueOf(list.get(position).value));

        return rowView;
    }

}
