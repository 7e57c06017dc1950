/*
 * Lists mini-leagues that include the user's Facebook friends. Each league is given as a JSON
 * object with a name, a mini-league id and an array of friend ids. getView reuses rows through a
 * ViewHolder, adds one profile image per friend and loads it with AQuery, and wires the View
 * button to open MiniLeagueActivity for that league. The click sets static FiTState fields before
 * starting the activity, so the activity sees them.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMinileaguesAdapter extends ArrayAdapter<JSONObject> {
	
	private static final String TAG = FacebookMinileaguesAdapter.class.getCanonicalName();
	private Activity context;
	private List<JSONObject> mObjects;
	
	public FacebookMinileaguesAdapter(Activity context, List<JSONObject> objects) {
		super(context, R.layout.item_of_facebook_friends_minileagues, objects);
		this.context = context;			
		mObjects = objects;
	}
	
	/**
	 * Indexes straight into the list object handed to the constructor.
	 */
	@Override
	public JSONObject getItem(int position) {
		return mObjects.get(position);
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder;
		LayoutInflater inflater = context.getLayoutInflater();
		
		if (row == null) {
			
			row = inflater.inflate(R.layout.item_of_facebook_friends_minileagues, null, true);
			
			holder = new ViewHolder();
			holder.nameV = (TextView) row.findViewById(R.id.ml_name);
			holder.numOfFriendsV = (TextView) row.findViewById(R.id.num_of_friends);	
			holder.btnView = (Button) row.findViewById(R.id.view_ml);	
			holder.fbImagesContainer = (LinearLayout) row.findViewById(R.id.fb_images_container);
			
			row.setTag(holder);
			
		} else {

			holder = (ViewHolder) row.getTag();
			// Friend images are added to this container on every bind, so a recycled row must be
			// emptied first or its images would pile up.
			holder.fbImagesContainer.removeAllViews();
		}
		
		JSONObject obj = getItem(position);
				
		// The %s is replaced by each friend id to form that friend's picture address.
		String imageUrlBase = "http://graph.facebook.com/%s/picture?type=large";
		
		aq = new AQuery(row);
		
		try {
			String name = obj.getString("name");
			final String minileagueId = obj.getString("minileagueid");
			JSONArray fbusers = obj.getJSONArray("fbusers");
			
			holder.nameV.setText(name);
			
			String plural = "";
			// Only counts above one get the s: 2 gives "2 Friends", while 0 and 1 give "0 Friend"
			// and "1 Friend".
			if (fbusers.length() > 1) {
				plural = "s";
			}
			
			holder.numOfFriendsV.setText(String.valueOf(fbusers.length()) + " Friend" + plural);
			
			for (int i = 0; i < fbusers.length(); i++) {
				String fbuserId= fbusers.getString(i);
				final String imageUrl = String.format(imageUrlBase, fbuserId);
				ImageView imgV = (ImageView) inflater.inflate(R.layout.l_simple_imageview, null);
				holder.fbImagesContainer.addView(imgV);
				aq.id(imgV).image(imageUrl, true, true, 0, 0);

			}
			
			// A new listener is set on each bind, so the captured minileagueId always belongs to
			// the league the row currently shows.
			holder.btnView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FiTState.IS_CREATING_MINILEAGUE = false;
					FiTState.JUST_GO_BACK = true;	
					Intent intent = new Intent(FacebookMinileaguesAdapter.this.context, MiniLeagueActivity.class);
					
					// The id is parsed only at click time, and a non-numeric value throws
					// NumberFormatException then.
					FiTState.ID_MINILEAGUE = Integer.parseInt(minileagueId);
					intent.putExtra("isCurrentMiniLeague", false);
					FacebookMinileaguesAdapter.this.context.startActivity(intent);
				}
			});
			
		} catch (JSONException e) {
			// A missing key or wrong JSON type stops binding at that point; fields already set
			// stay, and the row is still returned.
			e.printStackTrace();
		}
		return row;
	}

	static class ViewHolder {
		ImageView imageV;
		TextView nameV;
		TextView numOfFriendsV;
		Button btnView;
		LinearLayout fbImagesContainer; 
	}
	
	AQuery aq;
}
