/*
 * Shows mini-league teams as rows with a small badge, team name and manager name. Inflated rows
 * are reused through a view holder stored in each row's tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;

import java.util.List;
import java.util.Locale;

public class ChallengeITeamH2HAdapter extends ArrayAdapter<MiniLeaguesTeams> {
	Context context;
	LayoutInflater inflater;

	public ChallengeITeamH2HAdapter(Activity context, List<MiniLeaguesTeams> items) {
		super(context, R.layout.item_of_challenge_iteam_h2h, items);
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}


	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		ViewHolderItem holder;
		// The holder is built only when a row is inflated. Recycled rows get their holder back
		// from the tag.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_of_challenge_iteam_h2h, parent, false);
			holder = new ViewHolderItem();
			holder.imgTeam = (ImageView) rowView.findViewById(R.id.img_challenge_iteam_h2h_team);
			holder.name = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_name);
			holder.mgr = (TextView) rowView.findViewById(R.id.text_challenge_iteam_h2h_team_mgr);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolderItem) rowView.getTag();
		}

		MiniLeaguesTeams item = getItem(position);

		if (item != null) {
			//Badge
			int id = Utils.getResId(String.format(Locale.US, "teambadge_%d_30px", item.bageId));
			holder.imgTeam.setImageDrawable(context.getResources().getDrawable(id));


			holder.name.setText(item.teamName);
			// The first and last names are joined with a single space.
			holder.mgr.setText(item.managerFirstName + " " + item.managerLastName);
		}

		return rowView;
	}

	static class ViewHolderItem {
		ImageView imgTeam;
		TextView name, mgr;
	}

}
