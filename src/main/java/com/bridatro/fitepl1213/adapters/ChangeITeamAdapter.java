/*
 * Shows the user's teams in a list, each row with a small badge, team name, points, week points,
 * transfers used and a coloured strip. compType is set once for the whole adapter and decides
 * whether month points appear and which strip is drawn. Badge drawables are found by reflection
 * from a name built from the team's badge id.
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
import com.bridatro.fitepl1213.model.UserTeamBrief;

import java.lang.reflect.Field;
import java.util.List;

public class ChangeITeamAdapter extends ArrayAdapter<UserTeamBrief>{

	private Activity context;
	private List<UserTeamBrief> list;
	private Class<R.drawable> res;
	/**
	 * Value 1 shows month points and the first strip, 2 picks the second strip, and any other
	 * value picks the last.
	 */
	private int compType;

	public ChangeITeamAdapter (Activity context, List<UserTeamBrief> list, int type)
	{
		super(context, R.layout.item_of_change_iteam_list, list);
		this.context = context;
		this.list = list;
		this.compType = type;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_change_iteam_list, null, true);
		}

		String resName = Utils.generateBadgeName(
				list.get(position).bageId,
				FiTConfig.Badge_Size.kSmall);

		// A badge name with no matching drawable field throws. The error is printed, and the image
		// is cleared.
		res = R.drawable.class;
		try {
			Field field = res.getField(resName);
			int drawableId = field.getInt(null);
			Drawable drawable = context.getResources().getDrawable(drawableId);
			ImageView picture = (ImageView) rowView.findViewById(R.id.img_change_iteam);
			picture.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
			((ImageView) rowView.findViewById(R.id.img_change_iteam)).setImageDrawable(null);
		}

		UserTeamBrief team = list.get(position);
		TextView playerName =(TextView) rowView.findViewById(R.id.text_pick_iteam_player);
		playerName.setText(team.teamName);

		TextView price =(TextView) rowView.findViewById(R.id.text_pick_iteam_price);
		// The view named price shows the team's total points.
		price.setText(String.valueOf(team.points));

		TextView weekPoints = (TextView) rowView.findViewById(R.id.text_week_points);
		weekPoints.setText(String.valueOf(team.wkPoints));

		TextView monthPoints = (TextView) rowView.findViewById(R.id.text_month_points);
		// INVISIBLE keeps the row's layout spacing. Since compType is the same for every row,
		// recycled rows never need these views made visible again.
		if (compType == 1) {
			monthPoints.setText(String.valueOf(team.mthPoints));
		} else {
			TextView monthHdr = (TextView) rowView.findViewById(R.id.text_month_hdr);
			monthHdr.setVisibility(View.INVISIBLE);
			monthPoints.setVisibility(View.INVISIBLE);
		}

		TextView transUsed = (TextView)rowView.findViewById(R.id.text_trans_used);
		transUsed.setText(String.valueOf(team.transfersUsed));

		ImageView slice = (ImageView) rowView.findViewById(R.id.img_comp_slice);
		// Any value other than 1 or 2 falls through to the last strip.
		if (compType == 1) {
			slice.setImageResource(R.drawable.main_nav_bar_colourstrip_englishpremierleague);
		} else if (compType == 2) {
			slice.setImageResource(R.drawable.main_nav_bar_colourstrip_championsleague);
		} else {
			slice.setImageResource(R.drawable.main_nav_bar_colourstrip_worldcup);
		}

		return rowView;
	}
}
