/*
 * Binds current competition standings to rich list rows showing a team badge, rank, team name,
 * manager name and value. The badge drawable is found at run time by looking up a generated
 * resource name as a static field of R.drawable through reflection, and a name with no matching
 * field leaves the badge empty. Rows are recycled, but views are looked up with findViewById on
 * every bind.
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

public class RichListCurrentAdapter extends ArrayAdapter<CompetitionChampionship.Current>
{
    private Activity                                context;
    private List<CompetitionChampionship.Current>              list;
    private Class<com.bridatro.fitepl1213.activity.R.drawable> res;

    public RichListCurrentAdapter(Activity context, List<CompetitionChampionship.Current> list)
    {
        super(context, R.layout.item_of_rich_list_current, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        if (rowView == null)
        {
            rowView = context.getLayoutInflater().inflate(R.layout.item_of_rich_list_current, null, true);
        }

        // Team badge
        ImageView imgTeam = (ImageView) rowView.findViewById(R.id.img_rich_list_team);
        Drawable drawable = null;
        String name = Utils.generateBadgeName(list.get(position).badgeId, FiTConfig.Badge_Size.kSmall);

        // Any failure of the reflective lookup or the resource load is caught, and the badge is
        // cleared so a recycled row does not keep another team's badge.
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
        // Rank comes from the row position, not the data, so list order decides the numbers; the
        // first row shows "1".
        num.setText(String.valueOf(position + 1));

        TextView name1 = (TextView) rowView.findViewById(R.id.text_rich_list_team_name);
        name1.setText(list.get(position).teamName);

        TextView mgrName = (TextView) rowView.findViewById(R.id.text_rich_list_team_mgr);
        // Manager name is first and last name joined by one space.
        mgrName.setText(list.get(position).firstName + " " + list.get(position).lastName);

        TextView points = (TextView) rowView.findViewById(R.id.text_rich_list_team_ponts);
        points.setText(String.valueOf(list.get(position).value));

        return rowView;
    }

}
