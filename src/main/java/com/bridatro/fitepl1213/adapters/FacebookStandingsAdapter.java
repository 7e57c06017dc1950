/*
 * Shows Facebook friends' teams as a ranked standings list. Each row gets the friend's square
 * profile picture, loaded through AQuery, plus the rank, team name, manager name and points.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.FacebookFriend;

import java.util.List;

public class FacebookStandingsAdapter extends ArrayAdapter<FacebookFriend> {
	
	private static final String TAG = FacebookStandingsAdapter.class.getCanonicalName();
	private Activity context;
	private List<FacebookFriend> list;
	
	public FacebookStandingsAdapter(Activity context, List<FacebookFriend> list) {
		super(context, R.layout.item_of_facebook_friends_standings, list);
		this.context = context;			
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reuse the recycled row if there is one
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(
					R.layout.item_of_facebook_friends_standings, null, true);
		}
		
		ImageView view = (ImageView) rowView
				.findViewById(R.id.img_facebook_user);
		String fbuserId = list.get(position).fbuserId;
		
		// A new AQuery is bound to this row on each call, so the id lookup on the next line
		// resolves inside this row.
		aq = new AQuery(rowView);
		
		String imageUrl = "http://graph.facebook.com/"+fbuserId+"/picture?type=square";
		// The picture address is built from the friend's Facebook id, and AQuery loads it
		// asynchronously into the row's image view.
		aq.id(R.id.img_facebook_user).image(imageUrl, true, true, 0, 0);
		
		TextView num = (TextView) rowView.findViewById(R.id.text_facebook_team_num);
		// The rank is the index plus one, so the list order is the standings order.
		num.setText(String.valueOf(position + 1));
		
		TextView name = (TextView) rowView.findViewById(R.id.text_facebook_team_name);
		name.setText(list.get(position).teamName);
		
		TextView mgr = (TextView) rowView.findViewById(R.id.text_facebook_team_mgr);
		mgr.setText(list.get(position).firstName + " " + list.get(position).lastName);
		
		TextView points = (TextView) rowView.findViewById(R.id.text_facebook_team_points);
		points.setText(String.valueOf(list.get(position).points));

		return rowView;
	}
	
	AQuery aq;

}
