/*
 * Shows a list of help topic strings, one per row, and reuses recycled rows through a
 * ViewHolderItem kept as the row's tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;

import java.util.List;

public class HelpAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public HelpAdapter(Activity context, List<String> items) {
        super(context,R.layout.item_of_help, items);
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // A new row caches its label once; a recycled row reads it back from the tag instead of
        // searching the layout again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_of_help, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.helpItemNameLbl = (TextView) convertView.findViewById(R.id.text_help_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        String value = getItem(position);
        // A null item sets no text, so the row keeps the label it already had.
        if (value != null) {
            viewHolder.helpItemNameLbl.setText(value);
        }

        return convertView;
    }

    private static class ViewHolderItem {
        TextView helpItemNameLbl;
    }
}
