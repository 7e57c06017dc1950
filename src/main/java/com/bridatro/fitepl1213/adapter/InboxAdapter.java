/*
 * Shows inbox messages, one row each, with the sender's full name, the message text and the day it
 * was added. Rows are recycled through a ViewHolderItem stored as the row's tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MessageInboxItem;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class InboxAdapter extends ArrayAdapter<MessageInboxItem> {

    private LayoutInflater inflater;
    private Context context;

    public InboxAdapter(Activity context, List<MessageInboxItem> items) {
        super(context, R.layout.item_of_inbox, items);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // A new row looks up its three labels once; a recycled row reads them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_of_inbox, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.nameLbl = (TextView) convertView.findViewById(R.id.text_inbox_mgr);
            viewHolder.messageLbl = (TextView) convertView.findViewById(R.id.text_inbox_message);
            viewHolder.dateLbl = (TextView) convertView.findViewById(R.id.text_inbox_added);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        MessageInboxItem value = getItem(position);
        // A null item sets nothing, and the row is returned as it is.
        if (value != null) {
            // The name format gets the first name, then the last name.
            viewHolder.nameLbl.setText(String.format(Locale.getDefault(), context.getString(R.string.mgrNameFormat), value.getFirstname(), value.getLastname()));
            viewHolder.messageLbl.setText(value.getMessage());

            // Calendar months count from 0, so one is added: a message added on 5 March has MONTH
            // 2, and the format gets day 5, month 3 and the year.
            viewHolder.dateLbl.setText(String.format(Locale.getDefault(),context.getString(R.string.dateFormat), value.getAdded().get(Calendar.DAY_OF_MONTH), value.getAdded().get(Calendar.MONTH) + 1, value.getAdded().get(Calendar.YEAR)));
        }

        return convertView;
    }

    /**
     * Cache of a row's labels, stored as the row view's tag.
     */
    private static class ViewHolderItem {
        TextView nameLbl;
        TextView messageLbl;
        TextView dateLbl;
    }
}
