/*
 * Builds one row per news comment, showing the commenter's photo, name, quoted text and time. Each
 * row also has report, edit and remove buttons, whose visibility depends on the canDelete flag and
 * on whether the comment belongs to the current user.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsComment;

import java.util.List;

public class NewsCommentAdapter extends ArrayAdapter<NewsComment> {
	LayoutInflater inflater;
	/**
	 * When true, every row shows the remove button whoever wrote the comment.
	 */
	boolean canDelete;
	Context c;

	public NewsCommentAdapter(Activity a, List<NewsComment> items, boolean canDelete) {
		super(a, R.layout.item_of_newsfeed_comment, items);
		inflater = a.getLayoutInflater();
		this.canDelete = canDelete;
		c = a;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewsComment data = getItem(position);

		// A fresh row is inflated for every position, and convertView is ignored.
		View view = inflater.inflate(R.layout.item_of_newsfeed_comment, null,
				false);
		
		AQuery aq = new AQuery(view);
		
		ImageView mngImg = (ImageView) view.findViewById(R.id.img_comment_head_photo);
		mngImg.setImageBitmap(null);
		mngImg.setImageDrawable(null);
		StringBuilder sb = new StringBuilder();
		sb.append("\"").append(data.comment).append("\"");
		
		aq.id(R.id.img_comment_head_photo).image(data.managerImage, false, true, 70, 0);
		// Like the buttons, the photo carries the comment as its tag, so a click handler can read
		// it back with getTag().
		mngImg.setTag(data);
		aq.id(R.id.text_comments_title).text(data.managerFirstname + " " + data.managerLastname);
		
		aq.id(R.id.text_comments_description).text(sb.toString());
		aq.id(R.id.text_comments_comment_time).text(data.created);
		
        initButtons(view, data);
        
		return view;
	}
	
	/**
	 * Report is always visible, and all three buttons carry the comment as their tag. Edit starts
	 * hidden. Remove is shown when canDelete is set, and both edit and remove are shown when the
	 * comment's userId matches the current user's id. That id is parsed from a string, and
	 * parseInt throws NumberFormatException if it is not numeric.
	 */
	private void initButtons(View rowView, NewsComment data) {
		Button reportBtn = (Button) rowView.findViewById(R.id.btn_comments_report);
		reportBtn.setVisibility(View.VISIBLE);
		reportBtn.setTag(data);

		Button editBtn = (Button) rowView.findViewById(R.id.btn_comments_edit);
		editBtn.setTag(data);
		editBtn.setVisibility(View.GONE);
		Button removeBtn = (Button) rowView.findViewById(R.id.btn_comments_remove);
		removeBtn.setTag(data);
		editBtn.setVisibility(View.GONE);

		if (canDelete) {
			removeBtn.setVisibility(View.VISIBLE);
		}
		if (data.userId == Integer.parseInt(Utils.getCurrentUserId(c))) {
			editBtn.setVisibility(View.VISIBLE);
			removeBtn.setVisibility(View.VISIBLE);
		}
	}
}
