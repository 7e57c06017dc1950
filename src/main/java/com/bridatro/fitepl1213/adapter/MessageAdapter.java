/*
 * Shows a conversation as rows that each contain both a sent layout and a received layout, showing
 * one and hiding the other depending on whether the user sent the message. Rows are recycled
 * through a holder kept in the row's tag. Received rows take the sender's name from the shared
 * FiTState.messageInboxItem rather than from the message, so every received row shows the same
 * name, and that field must be set before the list is bound.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.Message;

import java.util.List;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter<Message.MessageItem> {
	private static class ViewHolderItem {
		LinearLayout sendLayout;
		TextView sMessageLbl;
		TextView sDateLbl;

		LinearLayout receiveLayout;
		TextView rManagerNameLbl;
		TextView rMessageLbl;
		TextView rDateLbl;
	}

	private LayoutInflater li;
	private Context c;

	public MessageAdapter(Activity context, List<Message.MessageItem> objects) {
		super(context, R.layout.item_of_message_send_receive, objects);

		c = context;

		li = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolderItem viewHolder;
		if (v == null) {
			v = li.inflate(R.layout.item_of_message_send_receive, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.sendLayout = (LinearLayout) v.findViewById(R.id.sendLayout);

			viewHolder.sMessageLbl = (TextView) v.findViewById(R.id.sMessageLbl);
			viewHolder.sDateLbl = (TextView) v.findViewById(R.id.sDateLbl);

			viewHolder.receiveLayout = (LinearLayout) v.findViewById(R.id.receiveLayout);
			viewHolder.rManagerNameLbl = (TextView) v.findViewById(R.id.rManagerNameLbl);
			viewHolder.rMessageLbl = (TextView) v.findViewById(R.id.rMessageLbl);
			viewHolder.rDateLbl = (TextView) v.findViewById(R.id.rDateLbl);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) v.getTag();
		}

		Message.MessageItem item = getItem(position);
		if (item != null) {
			// Both layouts get their visibility set on each bind, because a recycled row may still
			// show the other layout.
			if (item.sendbyme == Message.SEND_BY_ME.SEND) {
				viewHolder.sendLayout.setVisibility(View.VISIBLE);
				viewHolder.receiveLayout.setVisibility(View.GONE);

				viewHolder.sMessageLbl.setText(item.message);
				viewHolder.sDateLbl.setText(item.added);
			} else {
				viewHolder.sendLayout.setVisibility(View.GONE);
				viewHolder.receiveLayout.setVisibility(View.VISIBLE);

				// The sender's name comes from filling the mgrNameFormat string resource with the
				// inbox item's first and last name.
				viewHolder.rManagerNameLbl.setText(String.format(Locale.getDefault(), c.getString(R.string.mgrNameFormat), FiTState.messageInboxItem.getFirstname(),
						FiTState.messageInboxItem.getLastname()));
				viewHolder.rMessageLbl.setText(item.message);
				viewHolder.rDateLbl.setText(item.added);
			}
		}

		return v;
	}

}
