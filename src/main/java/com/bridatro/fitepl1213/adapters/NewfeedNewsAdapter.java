/*
 * Builds news feed rows from NewsItem objects, choosing one of four builders by the item's type.
 * Each builder inflates its own item_of_newfeed row and fills, hides or shows parts of it. The
 * builders share only the hosting Activity, which they use for inflating, string lookups and
 * starting activities. Shown buttons carry the NewsItem as their tag. The comment buttons follow
 * one rule: a start button when there are no comments, otherwise an add button labelled with the
 * count.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.activity.ManagerActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.AppLocation;
import com.bridatro.fitepl1213.model.NewsItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;

public class NewfeedNewsAdapter extends ArrayAdapter<NewsItem> {
	/**
	 * Hosting activity: the builders use its inflater, resources and strings, and the manager
	 * photo click starts an activity from it.
	 */
	private Activity context;
	private TreeSet<View> set = new TreeSet<View>(); 
	
	public NewfeedNewsAdapter(Activity a, List<NewsItem> items) {
		super(a, R.layout.item_of_newfeed, items);
		this.context = a;
	}
	
	/**
	 * convertView is never reused. Each call inflates a fresh row, so every builder starts from
	 * the layout's initial visibility and only switches on the parts it uses.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem data = getItem(position);

		View rowView = null;
		
		switch(data.type) {
		case NEWS_ARTICLE:
			rowView = initNewsArticleItem(data, position);
			break;
		case USER_TEAM_STATUS: 
			rowView = initUserTeamStatusItem(data);
			break;
		case HELP_ITEM:
			rowView = initHelpItem(data);
			break;
		case TWITTER_ITEM:
			rowView = initTwitterItem(data);
			break;
		default:
			// Any other type is treated as a logic error. If the assert call returns, rowView is
			// still null and null is returned.
			FiTAssertExeption._assert(false, "NewfeedNewsAdapter.getView(): Logic error");
		}
		
		return rowView;
	}	

	/**
	 * Help rows show the title and body but no time. They offer the view button only when the item
	 * points at an app location outside the four cases listed below.
	 */
	private View initHelpItem(NewsItem data) {
		View rowView = this.context.getLayoutInflater().inflate(R.layout.item_of_newfeed, null, false);
		TextView updateTime = (TextView) rowView.findViewById(R.id.text_newsfeed_created_time);
		updateTime.setVisibility(View.GONE);
		AQuery aq = new AQuery(rowView);
		aq.id(R.id.text_newsfeed_title).text(data.title);
		aq.id(R.id.text_newsfeed_description).text(data.body);

		// none, invite, minirich and minih2h fall through together and leave the view button
		// hidden. Any other location shows the button with the item as its tag.
		switch(data.appLocation) {
		case none:
		case invite:
		case minirich:
		case minih2h:
			break;
		default: 
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_view);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
			break;
		}
		return rowView;
	}

	private View initUserTeamStatusItem(final NewsItem data) {
		View rowView = this.context.getLayoutInflater().inflate(R.layout.item_of_newfeed, null, false);
		ImageView budge = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		StringBuilder sb = new StringBuilder();
		// The manager's comment is shown wrapped in double quotes, so Great win becomes "Great
		// win".
		sb.append("\"").append(data.comment).append("\"");
		
		AQuery aq = new AQuery(rowView);
		// AQuery loads data.managerImage into the photo, skipping the memory cache, using the file
		// cache and targeting a width of 70.
		aq.id(R.id.img_newsfeed_manager_photo).image(data.managerImage, false, true, 70, 0);
		aq.id(R.id.text_newsfeed_title).text(data.managerFirstname + " " + data.managerLastname);
		aq.id(R.id.text_newsfeed_created_time).text(data.created);
		aq.id(R.id.text_newsfeed_description).text(sb.toString());

		// The count here comes from the size of the item's comments list, while article and tweet
		// rows parse numOfComments instead.
		final int len = data.comments.size();
		
		if (len == 0) {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_start_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
		} else {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_add_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
			StringBuilder countBuilder = new StringBuilder();
			
			String btnText = null;
			
			// The singular label is used only for exactly one comment. 1 gives "1 " plus the
			// singular string, and 4 gives "4 " plus the plural string.
			if (1 == len) {
				btnText = countBuilder.append(len).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString();
			} else {
				btnText = countBuilder.append(len).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
			}
			tempBtn.setText(btnText);
		}
			
		// Tapping the manager photo opens ManagerActivity for the poster, passing data.userId
		// under the key otherManagerId.
		budge.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ManagerActivity.class);
						intent.putExtra("otherManagerId", data.userId);
						context.startActivity(intent);
					}
				});
		
		return rowView;
	}

	private View initNewsArticleItem(final NewsItem data, final int position) {
		View rowView = this.context.getLayoutInflater().inflate(R.layout.item_of_newfeed, null, false);
		TextView desc = (TextView) rowView.findViewById(R.id.text_newsfeed_description);
		desc.setVisibility(View.GONE);
		ImageView image = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		// Clears any earlier image before AQuery starts loading data.image, so the view stays
		// empty until the image arrives.
		image.setImageBitmap(null);
		image.setImageDrawable(null);
		AQuery aq = new AQuery(rowView);
		aq.id(R.id.img_newsfeed_manager_photo).image(data.image, false, true, 70, 0);
		aq.id(R.id.text_newsfeed_title).text(data.title);
		aq.id(R.id.text_newsfeed_created_time).text(data.created);
		
		// numOfComments is held as a string. parseInt throws NumberFormatException if it is null
		// or not a decimal integer.
		final int numOfComments = Integer.parseInt(data.numOfComments);
		
		if (0 == numOfComments) {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_start_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
		} else {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_add_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
			StringBuilder sb = new StringBuilder();
			
			String btnText = null;
			
			if (1 == numOfComments) {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString();
			} else {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
			}
			tempBtn.setText(btnText);
		}
		
		// Every article row also gets the read button, tagged with the item.
		Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_read);
		tempBtn.setVisibility(View.VISIBLE);
		tempBtn.setTag(data);
		
		return rowView;
	}

	private View initTwitterItem(NewsItem data) {
		LayoutInflater inflater = this.context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.item_of_newfeed, null, false);
		
		TextView title = (TextView) rowView.findViewById(R.id.text_newsfeed_title);
		// Tweets have no title, so the body carries all the text.
		title.setVisibility(View.GONE);

		AQuery aq = new AQuery(rowView);
		aq.id(R.id.text_newsfeed_created_time).text(data.created);
		aq.id(R.id.text_newsfeed_description).text(data.body);	
		
		ImageView icon = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		icon.setImageBitmap(null);
		icon.setImageDrawable(null);
		
		try {
			// The icon id is looked up by field name on R.drawable through reflection. Any
			// failure, such as a missing field, is only logged, and the icon stays cleared.
			Field f = R.drawable.class.getField("newsfeed_twitter");
			int twitterIconId = f.getInt(null);
			Drawable dr = context.getResources().getDrawable(twitterIconId);
			icon.setImageDrawable(dr);
			icon.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Log.d("NewfeedMiniLeagueAdapter", "could not load twitter icon");
		}
			
		final int numOfComments = Integer.parseInt(data.numOfComments);
		
		if (0 == numOfComments) {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_start_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
		} else {
			Button tempBtn = (Button)rowView.findViewById(R.id.btn_newsfeed_add_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
			StringBuilder sb = new StringBuilder();
			
			String btnText = null;
			
			if (1 == numOfComments) {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString();
			} else {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
			}
			tempBtn.setText(btnText);
		}

		
		return rowView;
	}

}
