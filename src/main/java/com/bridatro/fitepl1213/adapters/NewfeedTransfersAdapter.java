/*
 * Fills news feed rows for transfer items, reusing a recycled row when the list supplies one. Each
 * row shows the team's badge, name, statement and time, a view button and exactly one comment
 * button. Both buttons forward clicks to the hosting activity, which must be a
 * MinileagueBanterActivity. Because rows are recycled, every part whose state varies between items
 * is set on every call.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.MinileagueBanterActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsItem;

import java.lang.reflect.Field;
import java.util.List;

public class NewfeedTransfersAdapter extends ArrayAdapter<NewsItem> {

	private Activity context;

	public NewfeedTransfersAdapter(Activity a, List<NewsItem> items) {
		super(a, R.layout.item_of_newfeed, items);
		this.context = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsItem data = getItem(position);
		// Only a null convertView triggers inflation. A recycled row keeps its old state, so all
		// visibility and text below must be reset each time.
		View rowView = convertView;
		
		if (null == rowView) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_newfeed, null, false);
	}
	
	ImageView budge = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
	TextView title = (TextView) rowView.findViewById(R.id.text_newsfeed_title);
	TextView description = (TextView) rowView.findViewById(R.id.text_newsfeed_description);
	description.setVisibility(View.VISIBLE);
	
	TextView created = (TextView) rowView.findViewById(R.id.text_newsfeed_created_time);
	
	Button view_feed = (Button) rowView.findViewById(R.id.btn_newsfeed_view);
	view_feed.setVisibility(View.VISIBLE);
	view_feed.setTag(data);
	// Click handling is delegated to the activity. The cast throws ClassCastException at click
	// time if the activity is of another type.
	view_feed.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			((MinileagueBanterActivity)context).onViewClick( v );
		}
	});
	
	// The badge drawable is found by reflection from the generated name. On failure the image is
	// cleared, so a recycled row does not keep the previous team's badge.
	String budgeName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
	try {
		Field f = R.drawable.class.getField(budgeName);
		int logoId = f.getInt(null);
		Drawable dr = context.getResources().getDrawable(logoId);
		budge.setImageDrawable(dr);
		budge.setVisibility(View.VISIBLE);
	}
	catch(Exception ex) {
		Log.e("NewfeedTransfersAdapter", "budge dont load, budgeId = "+data.budgeId);
		budge.setImageDrawable(null);
	}
	
	title.setText(data.teamName);
	description.setText(data.statement);
	created.setText(data.created);

	int numOfComments = Integer.parseInt(data.numOfComments);
	Button tempBtn;
	
	// Each branch hides the other comment button, since a recycled row may have shown it. Zero
	// shows the start button; otherwise the add button is labelled with the count, using the
	// singular string only for 1.
	if (0 == numOfComments) {
		rowView.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
		tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_start_comments);
		tempBtn.setVisibility(View.VISIBLE);
		tempBtn.setTag(data);

	} else {
		rowView.findViewById(R.id.btn_newsfeed_start_comments).setVisibility(View.GONE);
		tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_add_comments);
		tempBtn.setVisibility(View.VISIBLE);
		tempBtn.setTag(data);
		
		StringBuilder sb = new StringBuilder();
		String btnText = null;
		
		if (1 == numOfComments) {
			btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString();
		}
		else {
			btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
		}
		
		tempBtn.setText(btnText);
	}   
	
	// tempBtn is whichever comment button is now visible, so this single listener covers both
	// cases.
	tempBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((MinileagueBanterActivity)context).onStartCommentsClick(v);
		}
	});

	return rowView;
	}
}
