/*
 * Renders head-to-head challenge feed rows, each with a badge image, a fixed challenge title, the
 * item's statement, its creation time and a comment button. The badge drawable is looked up by
 * name from the item's budgeId. The comment count chooses between a start-comments button and an
 * add-comments button labelled with the count. The visible comment button gets the NewsItem as its
 * tag, so click handlers can recover the item.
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
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsItem;

import java.lang.reflect.Field;
import java.util.List;

public class NewfeedH2HAdapter extends ArrayAdapter<NewsItem> {
	private Activity context;

	public NewfeedH2HAdapter(Activity context, List<NewsItem> objects) {
		super(context, R.layout.item_of_newfeed, objects);
		this.context = context;
	}


	/**
	 * Overrides ArrayAdapter.getView even without the annotation, and every bind rewrites all the
	 * text, image and button state a recycled row could carry.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem data = getItem(position);
		View rowView = convertView;

		if (rowView == null) {			
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_newfeed, null, false);
		}

		ImageView budge = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		TextView title = (TextView) rowView.findViewById(R.id.text_newsfeed_title);
		TextView description = (TextView) rowView.findViewById(R.id.text_newsfeed_description);
		TextView created = (TextView) rowView.findViewById(R.id.text_newsfeed_created_time);

		// The badge name is built from budgeId at medium size, then resolved to an R.drawable
		// field by reflection. If no such field exists, the error is logged and the image is
		// cleared.
		String s1 = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
		try {
			Class res = R.drawable.class;
			Field field = res.getField(s1);
			int drawableId = field.getInt(null);
			Drawable image = context.getResources().getDrawable(drawableId);
			// Visibility is set only on success; the catch clears the image and leaves visibility
			// as it was.
			budge.setImageDrawable(image);
			budge.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.e("NewfeedTransfersAdapter", "budge dont load, budgeId = " + data.budgeId);
			budge.setImageDrawable(null);
		}

		// The title is the same challenge string for every item, whatever its content.
		title.setText(context.getString(R.string.newsfeed_h2h_item_titele_h2h_challenge));
		description.setText(data.statement);
		created.setText(data.created);

		// The count is parsed from text. Zero shows the start button, 1 gives "1 " plus the
		// singular string, and 2 or more gives the count plus the plural string.
		int numOfComments = Integer.parseInt(data.numOfComments);
		Button tempBtn;
		if (numOfComments == 0) {
			// Exactly one of the two comment buttons is shown on each bind, so a recycled row
			// never displays both.
			rowView.findViewById(R.id.btn_newsfeed_add_comments).setVisibility(View.GONE);
			tempBtn = (Button) rowView
					.findViewById(R.id.btn_newsfeed_start_comments);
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
				btnText = sb.append(numOfComments).append(' ')
						.append(context.getString(R.string.newsfeed_add_comments_comennt))
						.toString();
			} else {
				btnText = sb
						.append(numOfComments)
						.append(' ')
						.append(context.getString(
								R.string.newsfeed_add_comments_comennts))
						.toString();
			}
			tempBtn.setText(btnText);
		}
		return rowView;

	}

}
