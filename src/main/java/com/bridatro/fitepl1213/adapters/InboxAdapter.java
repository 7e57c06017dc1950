/*
 * Binds inbox messages to rows showing the sender's full name, the message text and the date the
 * message was added.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MessageInboxItem;

import java.util.Calendar;
import java.util.List;

public class InboxAdapter extends ArrayAdapter<MessageInboxItem> {

	private List<MessageInboxItem> list;
	private LayoutInflater inflater;
	
	public InboxAdapter(Activity context, List<MessageInboxItem> list) {
		super(context, R.layout.item_of_inbox, list);
		
		this.list = list;
		// The inflater is fetched once here and reused for every new row.
		inflater = context.getLayoutInflater();	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reuse the recycled row if there is one
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_of_inbox, null, true);
		}
		
		TextView mgrName = (TextView) rowView.findViewById(R.id.text_inbox_mgr);
		mgrName.setText(list.get(position).getFirstname() + " " + list.get(position).getLastname());
		
		TextView message = (TextView) rowView.findViewById(R.id.text_inbox_message);
		message.setText(list.get(position).getMessage());
		
		TextView added = (TextView) rowView.findViewById(R.id.text_inbox_added);
		// The date is shown as day/month/year without zero padding. Calendar.MONTH counts from 0,
		// hence the +1, so month index 2 with day 7 shows as 7/3/ followed by the year.
		added.setText(list.get(position).getAdded().get(Calendar.DAY_OF_MONTH) + "/" + 
						(1 + list.get(position).getAdded().get(Calendar.MONTH)) + "/" +
						list.get(position).getAdded().get(Calendar.YEAR));
				
		return rowView;
	}
	

}
