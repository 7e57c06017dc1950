/*
 * Shows last season's mini-leagues with their name and pin. Each row's resume button is tagged
 * with its LastSeasonMinileague, so the code handling that button can read which league it belongs
 * to. Rows are inflated once and reused, but their views are looked up again on every bind.
 */
package com.bridatro.fitepl1213.adapter;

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
            // With a null parent, no layout parameters come from the list, and the attach flag has
            // no effect.
            rowView = inflater.inflate(R.layout.item_of_last_season_minileagues, null, true);
        }

        // Items are read straight from the list given to the constructor, the same list the
        // adapter was built with.
        LastSeasonMinileague item = list.get(position);

        TextView nameLbl = (TextView) rowView.findViewById(R.id.text_lsml_minileague_name);
        nameLbl.setText(item.name);

        TextView pinLbl = (TextView) rowView.findViewById(R.id.text_lsml_pin);
        // The pin label shows the league id.
        pinLbl.setText(item.minileagueId);

        View resumeBtn = rowView.findViewById(R.id.btn_lsml_resume);
        resumeBtn.setTag(item);

        return rowView;
    }
}
