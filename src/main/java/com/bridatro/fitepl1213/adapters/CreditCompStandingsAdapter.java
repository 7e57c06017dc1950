/*
 * Binds each team in a credit-competition standings list to a row showing its small badge, rank,
 * team name, manager name and points. The badge drawable is found by name through reflection on
 * R.drawable. The name comes from Utils.generateBadgeName, built from the team's badge id.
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
import com.bridatro.fitepl1213.model.CreditComp;

import java.util.List;

public class CreditCompStandingsAdapter extends ArrayAdapter<CreditComp.TeamBrief> {
	
	private List<CreditComp.TeamBrief> list;
	
	private Activity context;
	
	public CreditCompStandingsAdapter(Activity context, List<CreditComp.TeamBrief> list) {
		super(context, R.layout.item_of_credit_comp_standings, list);
		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reuse the recycled row if there is one
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.item_of_credit_comp_standings, null, true);
		}
		
		ImageView imgTeam = (ImageView) rowView.findViewById(R.id.img_cc_standing_badge);
		String badgeName = Utils.generateBadgeName(list.get(position).badgeId, FiTConfig.Badge_Size.kSmall);
		try {
			// Looks up the static resource-id field named after the badge. If the lookup throws,
			// the image is cleared so a recycled row shows no old badge.
			res = R.drawable.class;
			int drawableId = res.getField(badgeName).getInt(null);
			Drawable drawable = context.getResources().getDrawable(drawableId);
			imgTeam.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
			imgTeam.setImageDrawable(null);
		}
		
		TextView num = (TextView) rowView.findViewById(R.id.text_cc_standing_pos);
		// The rank is the list index plus one, so the list must already be in standings order:
		// index 0 shows 1.
		num.setText(String.valueOf(position + 1));
		
		TextView name = (TextView) rowView.findViewById(R.id.text_cc_standing_team_name);
		name.setText(list.get(position).teamName);
		
		TextView mgr = (TextView) rowView.findViewById(R.id.text_cc_standing_team_mgr);
		mgr.setText(list.get(position).managerFirstName + " " + list.get(position).managerLastName);
		
		TextView points = (TextView) rowView.findViewById(R.id.text_cc_standing_points);
		points.setText(String.valueOf(list.get(position).points));

		return rowView;
	}
	
	/**
	 * Holds R.drawable.class only for the reflective lookup in getView.
	 */
	private Class<R.drawable> res;
}
