/*
 * Renders one summary row per credit competition: name, entry fee, prize places, maximum and
 * minimum pot, teams entered against capacity and, where the user is a member, the current
 * position. The row background marks the user's standing with the competition, and a divider bar
 * appears under every row but the last.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.CreditCompsPageData;

import java.util.List;

public class CreditCompsAdapter extends ArrayAdapter<CreditCompsPageData.CreditCompSummary> {
	
	private List<CreditCompsPageData.CreditCompSummary> list;
	
	private Activity context;
	
	public CreditCompsAdapter(Activity context, List<CreditCompsPageData.CreditCompSummary> list) {
		super(context, R.layout.item_of_credit_comp_summary, list);
		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reuse the recycled row if there is one
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.item_of_credit_comp_summary, null, true);
		}
		
		CreditCompsPageData.CreditCompSummary comp = list.get(position);
		
		LinearLayout cell = (LinearLayout) rowView.findViewById(R.id.bg_cc);
		
		// Membership takes precedence over closure: a closed competition the user belongs to still
		// gets the position background, so only non-members see the entry-closed or enter-now
		// look.
		if (comp.isMember){
			cell.setBackgroundResource(R.drawable.cell_cc_position);
		} else if (comp.isClosed){
			cell.setBackgroundResource(R.drawable.cell_cc_entryclosed);
		}else {
			cell.setBackgroundResource(R.drawable.cell_cc_enternow);
		}
		
		TextView name = (TextView) rowView.findViewById(R.id.text_cc_name);
		name.setText(comp.name);
		
		TextView entryFee = (TextView) rowView.findViewById(R.id.text_cc_entry_fee);
		// These %d patterns require integer-typed fields; String.format throws
		// IllegalFormatConversionException for other types.
		entryFee.setText(String.format("%d F/c", comp.entry));
		
		TextView prizePlaces = (TextView) rowView.findViewById(R.id.text_cc_prize_places);
		prizePlaces.setText(String.format("%d", comp.prizePlaces));
		
		TextView maxPrize = (TextView) rowView.findViewById(R.id.text_cc_max_prize);
		maxPrize.setText(String.format("%d F/c", comp.maxPot));
		
		TextView minPrize = (TextView) rowView.findViewById(R.id.text_cc_min_prize);
		minPrize.setText(String.format("%d F/c", comp.minPot));
		
		TextView spaces = (TextView) rowView.findViewById(R.id.text_cc_spaces);
		// Shows teams entered over the maximum: 7 entered of 10 reads 7/10.
		spaces.setText(String.format("%d/%d", comp.numTeams, comp.maxTeams));
		
		// The position text is set only for members and cleared otherwise.
		if (comp.isMember){
			TextView pos = (TextView) rowView.findViewById(R.id.text_cc_position);
			pos.setText(String.format("%d", comp.position));
		} else {
			TextView pos = (TextView) rowView.findViewById(R.id.text_cc_position);
			pos.setText("");
		}

		ImageView bar = (ImageView) rowView.findViewById(R.id.image_cc_green_bar);
		// Both branches set visibility explicitly because a recycled row may carry the other
		// state; size minus one picks the final row, so a one-item list shows no bar.
		if (position == list.size()-1){
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		
		return rowView;
	}


}
