package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each section under a header row with its title. Header
 * rows are not selectable; getItem gives the section adapter's item for other rows.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private final LayoutInflater inflater;
	private final List<String> titles = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String title, Adapter adapter) {
		titles.add(title);
		sections.add(adapter);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return titles.get(i);
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Headers are type 0; a section's own view types follow, offset per section.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_HEADER + 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_HEADER;
			if (position < size)
				return typeOffset + adapter.getItemViewType(position - 1);
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				View header = (convertView != null) ? convertView : inflater.inflate(R.layout.item_of_section_header, parent, false);
				((TextView) header.findViewById(R.id.list_header_title)).setText(titles.get(i));
				return header;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}
}
