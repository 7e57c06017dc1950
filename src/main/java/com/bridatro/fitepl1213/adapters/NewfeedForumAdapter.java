/*
 * Renders forum feed rows for poll and topic items. Each row gets a type-specific icon, a title, a
 * creation time, one comment button and a read button. Each button gets the row's NewsItem as its
 * tag, so click handlers can recover the item. The read button's background is captured once from
 * an inflated row and reused to restore topic rows, because a recycled row may still carry the
 * poll background.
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

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsItem;

import java.lang.reflect.Field;
import java.util.List;

public class NewfeedForumAdapter extends ArrayAdapter<NewsItem> {
	private Activity context;
	/**
	 * Kept as a ConstantState so that each topic row gets its own Drawable from newDrawable
	 * instead of sharing one instance.
	 */
	private Drawable.ConstantState readBtnBackground;

	public NewfeedForumAdapter(Activity context, List<NewsItem> objects) {
		super(context, R.layout.item_of_forumfeed, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsItem data = getItem(position);
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_forumfeed, null, false);
			Drawable readBg = rowView.findViewById(R.id.btn_newsfeed_read).getBackground();
			// Only the first inflation that finds a non-null background sets this field; later
			// inflations leave it alone.
			if (readBtnBackground == null && readBg != null) {
				readBtnBackground = readBg.getConstantState();
			}
		}
		ImageView mngImg = (ImageView) rowView.findViewById(R.id.img_newsfeed_manager_photo);
		// The icon is cleared first, so a recycled row shows no stale icon if the lookup below
		// fails.
		mngImg.setImageBitmap(null);
		mngImg.setImageDrawable(null);
		mngImg.setTag(data);
		try {
			Class res = R.drawable.class;
			// The drawable id is found by name through reflection on R.drawable: poll items use
			// newsfeed_poll, and every other type uses newsfeed_topic.
			Field field = res.getField(data.type == NewsItem.NewsItemType.POLL_ITEM ? "newsfeed_poll" : "newsfeed_topic");
			int drawableId = field.getInt(null);
			Drawable image = context.getResources().getDrawable(drawableId);
			mngImg.setImageDrawable(image);
		} catch (Exception e) {
			Log.e("NewfeedTransfersAdapter", "twitter icon dont load");
		}

		AQuery aq = new AQuery(rowView);

		((AQuery) aq.id(R.id.text_newsfeed_title)).text(data.title);

		((AQuery) aq.id(R.id.text_newsfeed_created_time)).text(data.created);

		// numOfComments arrives as text, so Integer.parseInt throws on non-numeric input. A count
		// of 0 shows only the start button. Otherwise only the add button shows, with a label such
		// as 1 giving "1 " plus the singular string and 3 giving "3 " plus the plural string.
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

		tempBtn = (Button) rowView.findViewById(R.id.btn_newsfeed_read);
		// Poll rows get the vote background. Other rows get a fresh copy of the captured
		// background, or none if nothing was captured.
		if (data.type == NewsItem.NewsItemType.POLL_ITEM) {
			tempBtn.setBackgroundResource(R.drawable.floatingbutton_vote);
		} else {
			tempBtn.setBackgroundDrawable(readBtnBackground == null ? null : readBtnBackground.newDrawable(context.getResources()));
		}
		tempBtn.setVisibility(View.VISIBLE);
		tempBtn.setTag(data);
		return rowView;
	}

}
