/*
 * Turns mini-league join requests into rows showing the team name, a medium-sized team badge, the
 * manager's name and email, and accept and reject buttons. Each button carries its request as a
 * tag, so whatever handles the click can tell which request was acted on.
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
import com.bridatro.fitepl1213.model.MinileagueJoinRequest;

import java.util.List;

public class JoinRequestAdapter extends ArrayAdapter<MinileagueJoinRequest> {

	private List<MinileagueJoinRequest> list;

	private Activity context;

	public JoinRequestAdapter(Activity context, List<MinileagueJoinRequest> list) {
		super(context, R.layout.item_of_join_requests, list);

		this.context = context;
		this.list = list; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Inflates a new row only when there is no recycled row to reuse.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.item_of_join_requests, null, true);
		}

		MinileagueJoinRequest dataItem = list.get(position);
		
		TextView miniLeagueTeamName = (TextView) rowView
				.findViewById(R.id.text_join_requests_team_name);		
		miniLeagueTeamName.setText(dataItem.teamName);
		
	    ImageView imageTeam = (ImageView) rowView.findViewById(R.id.img_join_requests_team_budge);
		// Clears the image first so a recycled row never keeps another team's badge when the
		// lookup below fails.
		imageTeam.setImageDrawable(null);
		String resName = Utils.generateBadgeName(dataItem.bageId, FiTConfig.Badge_Size.kMedium);		
		try {	
			// Resolves the generated name to a drawable id through the static R.drawable field.
			// Any failure is swallowed, and the image stays empty.
			res = R.drawable.class;
			int drawableId = res.getField(resName).getInt(null);
			Drawable drawable = context.getResources().getDrawable(drawableId);
			imageTeam.setImageDrawable(drawable);
		} catch (Exception e) {			
		}
		
		TextView miniLeagueManagerName = (TextView) rowView
				.findViewById(R.id.text_join_requests_team_mgr);
		
		String fullNane = dataItem.firstName + " " + dataItem.lastName;
		miniLeagueManagerName.setText(fullNane);
		
		TextView miniLeagueMail = (TextView) rowView.findViewById(R.id.text_join_requests_team_mgr_email);
		miniLeagueMail.setText(dataItem.email);
		
		View accept = rowView.findViewById(R.id.btn_join_requests_accept);
		// The request object itself is the tag, so a click handler can read it back with getTag.
		accept.setTag(dataItem);
		
		View reject = rowView.findViewById(R.id.btn_join_requests_reject);
		reject.setTag(dataItem);

		return rowView;
	}
	
	private Class<R.drawable> res;
}
