/*
 * Shows a message thread as rows that each hold both a sent and a received layout, making one
 * visible and the other gone according to who sent the message. Sent rows show only the text,
 * while received rows also show the date and a sender name. That name comes from the shared
 * FiTState.messageInboxItem rather than from the message, so all received rows show the same name.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.Message;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message.MessageItem> {
	private List<Message.MessageItem> list;
	private LayoutInflater inflater;

	public MessageAdapter(Activity context, List<Message.MessageItem> list) {
		super(context, R.layout.item_of_message_send_receive, list);
		this.list = list;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_of_message_send_receive, null, true);
		}
		// A null sendbyme makes the enum switch throw a NullPointerException.
		Message.SEND_BY_ME sendbyme = list.get(position).sendbyme;
		switch (sendbyme) {
			case SEND: {
				rowView.findViewById(R.id.linear_message_send).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.linear_message_receive).setVisibility(View.GONE);
				TextView message = (TextView) rowView.findViewById(R.id.text_message_send);
				message.setText(list.get(position).message);
			} break;
			case RECEIVE: {
				rowView.findViewById(R.id.linear_message_receive).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.linear_message_send).setVisibility(View.GONE);
				TextView mgrName = (TextView) rowView.findViewById(R.id.text_message_receive_mgr);
				mgrName.setText(FiTState.messageInboxItem.getFirstname()+" "+FiTState.messageInboxItem.getLastname());

				TextView messageReceive = (TextView) rowView.findViewById(R.id.text_message_receive_message);
				messageReceive.setText(list.get(position).message);

				TextView added = (TextView) rowView.findViewById(R.id.text_message_receive_date);
				added.setText(list.get(position).added);
			} break;

			// No other constant has a layout, so a reused row keeps whatever it showed before.
			default: {

			}break;
		}
		return rowView;
	}
}
