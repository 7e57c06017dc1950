/*
 * Binds a list of last-season mini-leagues to rows of one layout, one item per row. Each row's
 * name and id go into two text views. The item itself is stored as the tag of the resume button,
 * so a click handler reading that tag gets this row's mini-league.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.LastSeasonMinileague;

import java.util.List;

public class LastSeasonMinileagueAdapter extends ArrayAdapter<LastSeasonMinileague> {
	private Activity context;
	private List<LastSeasonMinileague> list;

	public LastSeasonMinileagueAdapter(Activity context, List<LastSeasonMinileague> list) {
		super(context, R.layout.item_of_last_season_minileagues, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_of_last_season_minileagues, null, true);
		}

		LastSeasonMinileague dataItem = (LastSeasonMinileague) list.get(position);

		TextView miniLeagueTeamName = (TextView) rowView.findViewById(R.id.text_lsml_minileague_name);
		miniLeagueTeamName.setText(dataItem.name);

		TextView miniLeagueMail = (TextView) rowView.findViewById(R.id.text_lsml_pin);
		miniLeagueMail.setText(dataItem.minileagueId);

		View resume = rowView.findViewById(R.id.btn_lsml_resume);
		// The tag is set on every call, so a reused row never keeps the previous item.
		resume.setTag(dataItem);

		return rowView;
	}
}
