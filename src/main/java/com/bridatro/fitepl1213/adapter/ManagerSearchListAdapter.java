/*
 * Shows manager search results as rows with a profile image, a full name and a view button,
 * reusing rows through a holder kept in each row's tag. Images load asynchronously with Picasso
 * over a blank placeholder. Each button's tag carries its row position, and the click listener
 * passes that position to ManagerSearchActivity.viewMgrBtnPressed. The adapter's context therefore
 * has to be that activity.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.ManagerSearchActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.ManagerSearchModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ManagerSearchListAdapter extends ArrayAdapter<ManagerSearchModel> {
	static class ViewHolderItem {
		ImageView imgMgr;
		TextView txtMgrName;
		Button btnViewMgr;
	}

	LayoutInflater li;
	Context c;

	public ManagerSearchListAdapter(Activity context, List<ManagerSearchModel> objects) {
		super(context, R.layout.l_mgrsearchlistitem, objects);
		c = context;

		li = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolderItem viewHolder;
		if (v == null) {
			v = li.inflate(R.layout.l_mgrsearchlistitem, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.imgMgr = (ImageView) v.findViewById(R.id.imgMgr);
			viewHolder.txtMgrName = (TextView) v.findViewById(R.id.txtMgrName);
			viewHolder.btnViewMgr = (Button) v.findViewById(R.id.btnViewMgr);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) v.getTag();
		}

		ManagerSearchModel item = getItem(position);
		if (item != null) {
			// Cancels any load still pending for a recycled ImageView before showing the
			// placeholder, so an earlier row's image cannot arrive late into this row.
			Picasso.get().cancelRequest(viewHolder.imgMgr);
			viewHolder.imgMgr.setImageDrawable(c.getResources().getDrawable(R.drawable.blank_profile_image));

			String url = item.getImage();
			// An empty URL leaves the placeholder image in place.
			if (url.length() > 0) {
				if (url.startsWith("http://graph.facebook.com")) {
					StringBuilder sb = new StringBuilder();
					sb.append(url);

					sb.insert(4, "s");

					url = sb.toString();
				}

				Picasso.get().load(url).into(viewHolder.imgMgr);
			}

			viewHolder.txtMgrName.setText(item.getFirstname() + " " + item.getLastname());

			// The listener is attached again on each bind, and reading the position from the tag
			// at click time gives the row's current position.
			viewHolder.btnViewMgr.setTag(position);
			viewHolder.btnViewMgr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast throws ClassCastException on click if the adapter was built with
					// any other activity.
					ManagerSearchActivity fa = (ManagerSearchActivity) c;
					fa.viewMgrBtnPressed((Integer) v.getTag());
				}
			});
		}

		return v;
	}

}
