/*
 * Feeds a list of badge rows, four badges per row, to a list view. In mixed mode the first 18 rows
 * show free badges and the next 5 show gold ones; with the gold-only flag, only the 5 gold rows
 * appear. For each image, getView builds a drawable name, resolves it through reflection on
 * R.drawable, tags the image with a numeric badge id and attaches the shared click listener. For
 * gold badges it passes that id to isBadgeOwned and shows the background and price overlays for
 * each badge not owned.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChooseBadgeAdapter extends BaseAdapter {
	
	private View.OnClickListener listener;
	
	private Activity context;
	
	/**
	 * Owned badge ids as decimal strings, compared with String.valueOf of an id, so a gold entry
	 * looks like "1001".
	 */
	private ArrayList<String> badgesOwned;
		
	/**
	 * Counts rows, not badges: 18 free rows hold 72 free badges, numbered 0 to 71 in their
	 * drawable names.
	 */
	private int mNumOfFreeBadges = 18;
	
	/**
	 * 5 gold rows hold 20 gold badges, numbered 1 to 20 in their drawable names.
	 */
	private int mNumOfGoldBadges = 5;
	
	private boolean goldBadgesOnly;
	
	private Class<R.drawable> res;
	
	public ChooseBadgeAdapter(Activity context, View.OnClickListener listener, boolean loadgolds, ArrayList<String> badgesOwned) {
		this.listener = listener;
		this.context = context;
		this.badgesOwned = badgesOwned;
		goldBadgesOnly = loadgolds;
		Log.d("test", "owned:"+badgesOwned);
	}

	@Override
	public int getCount() {
		// Mixed mode gives 18 + 5 = 23 rows, and gold-only mode gives 5.
		return goldBadgesOnly ? mNumOfGoldBadges : mNumOfFreeBadges + mNumOfGoldBadges;
	}

	@Override
	public Object getItem(int arg0) {
		// The item is just the row position, boxed as an Integer.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	
	private String getFreeBadgeName(int position, int incr) {
		// Free names are zero-based: position 2 with incr 3 gives teambadge_11_105px.
		return "teambadge_"+(position*4 + incr)+"_105px";
	}
	
	private String getGoldBadgeName(int position, int incr) {
		// Gold rows count from zero after the 18 free rows are subtracted in mixed mode (nothing
		// is subtracted in gold-only mode), and callers pass incr 1 to 4, so mixed position 18
		// with incr 1 gives teambadge_gold_1_large.
		return "teambadge_gold_"+(Math.abs(position - (goldBadgesOnly ? 0 : mNumOfFreeBadges)) * 4 + incr)+"_large";
	}
	
	/**
	 * Produces the click tag for slot incr (0 to 3) of a row: free badges use their zero-based
	 * number, and gold badges add 1000 to their one-based number, matching the ids getView checks
	 * for ownership.
	 */
	private int getTag(int position, int incr){
		int tag;
		if (goldBadgesOnly){
			// Equals what the name-based branch would give: position 1 with incr 2 gives 4 + 2 + 1
			// + 1000 = 1007, the same as teambadge_gold_7_large plus 1000.
			tag = position*4 + incr + 1 + 1000;
		} else {
			if (position < mNumOfFreeBadges) {
				tag = position*4 + incr;
			} else {
				// Reads the number back out of the gold name: splitting teambadge_gold_5_large on
				// underscores leaves "5" at index 2, so position 19 with incr 0 gives 1005.
				tag = Integer.parseInt(getGoldBadgeName(position, incr + 1).split("_")[2]) + 1000;
			}
		}
		return tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reuse the recycled row if there is one
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_choose_budge, null, false);
		}
		
		ImageView img1 = (ImageView) rowView.findViewById(R.id.image_g1);
		ImageView img2 = (ImageView) rowView.findViewById(R.id.image_g2);
		ImageView img3 = (ImageView) rowView.findViewById(R.id.image_g3);
		ImageView img4 = (ImageView) rowView.findViewById(R.id.image_g4);
		
		String name1, name2, name3, name4;
		
		if (!goldBadgesOnly) {
			if (position < mNumOfFreeBadges) {
				name1 = getFreeBadgeName(position, 0);
				name2 = getFreeBadgeName(position, 1);
				name3 = getFreeBadgeName(position, 2);
				name4 = getFreeBadgeName(position, 3);
			} else {
				name1 = getGoldBadgeName(position, 1);
				name2 = getGoldBadgeName(position, 2);
				name3 = getGoldBadgeName(position, 3);
				name4 = getGoldBadgeName(position, 4);
			}
		} else {
			name1 = getGoldBadgeName(position, 1);
			name2 = getGoldBadgeName(position, 2);
			name3 = getGoldBadgeName(position, 3);
			name4 = getGoldBadgeName(position, 4);
		}
		
		int[] overlayIds = {R.id.badge1_background, R.id.price1, R.id.badge2_background, R.id.price2,
				R.id.badge3_background, R.id.price3, R.id.badge4_background, R.id.price4};
		// Rows are recycled, so every overlay is hidden first; otherwise a row that once showed
		// unowned gold badges would keep their price labels.
		for (int overlayId : overlayIds) {
			rowView.findViewById(overlayId).setVisibility(View.GONE);
		}
		
		try {
			// R.drawable fields hold resource ids as static ints, so getField(name).getInt(null)
			// turns a built name into an id. An unknown name throws NoSuchFieldException, which is
			// caught below, and the images after it in the row are not set.
			res = R.drawable.class;
	
			Field field = res.getField(name1);
			int drawableId = field.getInt(null);
			img1.setImageResource(drawableId);
			img1.setTag(getTag(position, 0));
			img1.setOnClickListener(listener);
	
			 res = R.drawable.class;
			field = res.getField(name2);
			drawableId = field.getInt(null);
			img2.setImageResource(drawableId);
			img2.setTag(getTag(position, 1));
			img2.setOnClickListener(listener);
	
			 res = R.drawable.class;
			field = res.getField(name3);
			drawableId = field.getInt(null);
			img3.setImageResource(drawableId);
			img3.setTag(getTag(position, 2));
			img3.setOnClickListener(listener);
	
			 res = R.drawable.class;
			field = res.getField(name4);
			drawableId = field.getInt(null);
			img4.setImageResource(drawableId);
			img4.setTag(getTag(position, 3));
			img4.setOnClickListener(listener);
			
			// Only gold rows carry prices, so free badges skip the ownership check.
			if (goldBadgesOnly || (!goldBadgesOnly && position >= mNumOfFreeBadges)) {
				// These are the same ids getTag gives gold slots 0 to 3, recomputed from the
				// names.
				int tag1 = Integer.parseInt(getGoldBadgeName(position, 1).split("_")[2]) + 1000;
				int tag2 = Integer.parseInt(getGoldBadgeName(position, 2).split("_")[2]) + 1000;
				int tag3 = Integer.parseInt(getGoldBadgeName(position, 3).split("_")[2]) + 1000;
				int tag4 = Integer.parseInt(getGoldBadgeName(position, 4).split("_")[2]) + 1000;			
				
				if (!isBadgeOwned(tag1)) {
					ImageView back = (ImageView) rowView.findViewById(R.id.badge1_background);
					TextView price = (TextView) rowView.findViewById(R.id.price1);
					back.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
				}
				
				if (!isBadgeOwned(tag2)) {
					ImageView back = (ImageView) rowView.findViewById(R.id.badge2_background);
					TextView price = (TextView) rowView.findViewById(R.id.price2);
					back.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
				}
				
				if (!isBadgeOwned(tag3)) {
					ImageView back = (ImageView) rowView.findViewById(R.id.badge3_background);
					TextView price = (TextView) rowView.findViewById(R.id.price3);
					back.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
				}
				
				if (!isBadgeOwned(tag4)) {
					ImageView back = (ImageView) rowView.findViewById(R.id.badge4_background);
					TextView price = (TextView) rowView.findViewById(R.id.price4);
					back.setVisibility(View.VISIBLE);
					price.setVisibility(View.VISIBLE);
					img4.setBackgroundResource(R.layout.badge_background);
				}			
			}
			
		} catch (Exception e) {
			// Any failure, whether from reflection or number parsing, is logged, and the partly
			// bound row is still returned.
			e.printStackTrace();
		}
		
		return rowView;
	}
	
	private boolean isBadgeOwned(int badgeId) {
		// Scans the owned list by string equality; an empty list reports every badge as not owned.
		String badgeIdString = String.valueOf(badgeId);
		int size = badgesOwned.size();
		for (int i = 0; i < size; i++) {
			String bId = badgesOwned.get(i);
			if (bId.equals(badgeIdString)) {
				Log.d("test", "owns:"+badgeIdString);
				return true;
			}
		}
		Log.d("test", "does not own:"+badgeIdString);
		return false;
	}

}
