/*
 * Renders mini-league banter rows of several kinds: team status, head-to-head, topic, poll and a
 * fallback kind. Each kind sets its own title, description, image and visible action button. Every
 * click calls back into the host activity, which must be a MinileagueBanterActivity because each
 * listener casts context to that type. Rows read from mObjects, the list currently shown, while
 * mOriginalObjects keeps every item. getFilter returns a filter that builds a list excluding one
 * item type and swaps it into mObjects.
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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.MinileagueBanterActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewfeedMiniLeagueAdapter extends ArrayAdapter<NewsItem> {
	// Log cat tag
	public static final String TAG = NewfeedMiniLeagueAdapter.class.getName();

	private Activity context;
	// All items and the currently filtered items
	private List<NewsItem> mOriginalObjects = new ArrayList<NewsItem>();
    /**
     * getCount, getItem and getView read this list, so the list view sees only the current filter
     * result.
     */
    private List<NewsItem> mObjects = new ArrayList<NewsItem>();

	public NewfeedMiniLeagueAdapter(Activity context, List<NewsItem> data) {
		super(context, R.layout.item_of_newfeed, data);
		this.context = context;
		// Both fields refer to the caller's list, which is also the list given to super, until a
		// filter result replaces mObjects.
		this.mOriginalObjects = data;
        this.mObjects = data;
	}
	
	@Override
	public void add(NewsItem object) {
		this.mOriginalObjects.add(object);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return mObjects.get(position);
	}
	
	@Override
	public Filter getFilter() {
		// Each call returns a new filter; it holds no state of its own and reads the adapter's two
		// lists.
		return new TransfersFilter();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem data = mObjects.get(position);
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_newfeed, null, false);
		}

		ImageView budge = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		TextView created = (TextView) rowView.findViewById(R.id.text_newsfeed_created_time);
		TextView desc = (TextView) rowView.findViewById(R.id.text_newsfeed_description);

		Button view_feed = (Button) rowView.findViewById(R.id.btn_newsfeed_view);
		// Listeners are set on every bind, replacing any left by a recycled row. The view, read
		// and vote buttons all call onReadClick, and the tapped view carries the NewsItem in its
		// tag.
		view_feed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MinileagueBanterActivity) context).onReadClick(v);
			}
		});
		
		Button read_feed = (Button) rowView.findViewById(R.id.btn_newsfeed_read);
		read_feed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MinileagueBanterActivity) context).onReadClick(v);
			}
		});

		// The badge is tagged with the item so onLoadMngProfile can recover it, and it is cleared
		// so a recycled row shows no previous image.
		budge.setTag(data);
		budge.setImageBitmap(null);
		budge.setImageDrawable(null);
		

		budge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MinileagueBanterActivity) context).onLoadMngProfile(v);
			}
		});
		

		Button voteBtn = (Button) rowView.findViewById(R.id.btn_newsfeed_vote);
		voteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MinileagueBanterActivity) context).onReadClick(v);
			}
		});

		AQuery aq = new AQuery(rowView);
		((AQuery) aq.id(R.id.text_newsfeed_created_time)).text(data.created);
		String imgName = null;
		// All three action buttons are hidden first, and each branch below shows at most one of
		// them.
		view_feed.setVisibility(View.GONE);
		read_feed.setVisibility(View.GONE);
		voteBtn.setVisibility(View.GONE);
		// imgName stays null only in this branch, so team-status rows load the manager image
		// through AQuery instead of a drawable resource.
		if (data.type.equals(NewsItem.NewsItemType.USER_TEAM_STATUS)) {
			((AQuery) aq.id(R.id.text_newsfeed_title)).text(data.managerFirstname + " " + data.managerLastname);
			view_feed.setVisibility(View.GONE);
			((AQuery) aq.id(R.id.text_newsfeed_description)).text("\"" + data.comment + "\"");
			desc.setVisibility(View.VISIBLE);		
		} else if (data.type.equals(NewsItem.NewsItemType.H2H_NEWS)) {
			((AQuery) aq.id(R.id.text_newsfeed_title)).text(R.string.newsfeed_h2h_item_titele_h2h_challenge);
			view_feed.setVisibility(View.GONE);
			((AQuery) aq.id(R.id.text_newsfeed_description)).text(data.statement);
			desc.setVisibility(View.VISIBLE);
			imgName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
		} else if (data.type.equals(NewsItem.NewsItemType.ML_TOPIC_ITEM)) {
			((AQuery) aq.id(R.id.text_newsfeed_title)).text(data.title);
			// Topic and poll rows use fixed drawable names; head-to-head and fallback rows derive
			// a medium badge name from budgeId.
			imgName = "newsfeed_topic";
			desc.setVisibility(View.GONE);
			read_feed.setVisibility(View.VISIBLE);
			read_feed.setTag(data);
		} else if (data.type.equals(NewsItem.NewsItemType.ML_POLL_ITEM)) {
			((AQuery) aq.id(R.id.text_newsfeed_title)).text(data.title);
			imgName = "newsfeed_poll";
			desc.setVisibility(View.GONE);
			voteBtn.setVisibility(View.VISIBLE);
			voteBtn.setTag(data);		
		} else {
			((AQuery) aq.id(R.id.text_newsfeed_title)).text(data.teamName);
			((AQuery) aq.id(R.id.text_newsfeed_description)).text(data.statement);		
			view_feed.setVisibility(View.VISIBLE);
			desc.setVisibility(View.VISIBLE);
			imgName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
		}
		
		// The drawable id is resolved by reflection on R.drawable. If no field matches, only a
		// debug log is written and the badge stays cleared from the bind above.
		if (imgName != null) {
			try {
				Class res = R.drawable.class;
				Field field = res.getField(imgName);
				int drawableId = field.getInt(null);
				Drawable image = context.getResources().getDrawable(drawableId);
				budge.setImageDrawable(image);
				budge.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.d("NewfeedMiniLeagueAdapter", "could not load badge " + data.budgeId);
			}		
		} else {
			((AQuery) aq.id(R.id.img_newsfeed_manager_photo)).image(data.managerImage, false, true, 70, 0);
		}
		
		// The view button is tagged on every bind, even on rows where it stays hidden.
		view_feed.setTag(data);

		created.setText(data.created);

		// The count is parsed from text: 0 shows the start button, 1 labels the add button with
		// the singular string, and 5 labels it "5 " plus the plural string.
		int numOfComments = Integer.parseInt(data.numOfComments);
		Button tempBtn;
		if (numOfComments == 0) {
			rowView.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
			tempBtn = (Button) rowView.findViewById(R.id.btn_newsfeed_start_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
		} else {
			rowView.findViewById(R.id.btn_newsfeed_start_comments).setVisibility(View.GONE);
			tempBtn = (Button) rowView.findViewById(R.id.btn_newsfeed_add_comments);
			tempBtn.setVisibility(View.VISIBLE);
			tempBtn.setTag(data);
			String btnText;
			StringBuilder sb = new StringBuilder();
			if (1 == numOfComments) {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennt)).toString();
			} else {
				btnText = sb.append(numOfComments).append(' ').append(context.getString(R.string.newsfeed_add_comments_comennts)).toString();
			}
			tempBtn.setText(btnText);
		}
		
		// Whichever comment button was made visible above gets the listener that calls
		// onStartCommentsClick.
		tempBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MinileagueBanterActivity) context).onStartCommentsClick(v);
			}
		});
		return rowView;

	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private class TransfersFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			Log.d(TAG, "filter transfers with constraint:" + constraint);

			// A null or empty constraint returns the full list instance itself, so publishResults
			// then points mObjects back at it.
			if (constraint == null || constraint.length() == 0) {
				results.values = mOriginalObjects;
				results.count = mOriginalObjects.size();
				return results;
			}

			// Keep every item whose type differs from the constraint
			ArrayList<NewsItem> newResults = new ArrayList<NewsItem>();
			for (int i = 0; i < mOriginalObjects.size(); i++) {
				NewsItem newsItem = mOriginalObjects.get(i);
				// String.equals is true only when the constraint is a String with the same text as
				// the type's toString; any other constraint removes nothing.
				if (!newsItem.type.toString().equals(constraint)){
					newResults.add(newsItem);
				}
			}
			results.values = newResults;
			results.count = newResults.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			boolean reload = true;
			Log.d(TAG, "old objects:" + mObjects.size());
			Log.d(TAG, "new objects:" + results.count);
			// mObjects is swapped and the view redrawn unless the result is already the current
			// list instance.
			if (mObjects == results.values) {
			    reload = false;
			}
			if (reload) {
				// performFiltering only ever stores NewsItem lists in values, and this unchecked
				// cast relies on that.
				mObjects = (List<NewsItem>) results.values;
				Log.d(TAG, "results:" + results.count);
			    notifyDataSetChanged();
			}
		}
	}
}
