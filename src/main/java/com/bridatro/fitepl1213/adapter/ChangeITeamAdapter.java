/*
 * Shows the user's teams in a competition with a colour slice, badge, name, total points and a
 * details line. The compType string is parsed on every bind; it picks the slice colour and decides
 * whether month points appear. The details line is a spannable in which each number is white and
 * bold. Rows are recycled through a view holder.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.CompetitionTeamModel;

import java.util.ArrayList;
import java.util.Locale;

public class ChangeITeamAdapter  extends ArrayAdapter<CompetitionTeamModel> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The competition type is kept as a string and parsed with Integer.parseInt wherever it is
	 * used, so it must be numeric.
	 */
	private String compType;

	public ChangeITeamAdapter(Activity context, ArrayList<CompetitionTeamModel> teamList, String compType) {
		super(context, R.layout.item_of_change_iteam_list, teamList);
		this.context = context;
		this.inflater = context.getLayoutInflater();
		this.compType = compType;
	}


	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		ViewHolderItem holder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_of_change_iteam_list, parent, false);
			holder = new ViewHolderItem();
			holder.slice =(ImageView)rowView.findViewById(R.id.img_comp_slice);
			holder.badge =(ImageView)rowView.findViewById(R.id.img_change_iteam);
			holder.teamname =(TextView) rowView.findViewById(R.id.text_pick_iteam_player);
			holder.details =(TextView) rowView.findViewById(R.id.changeTeamDetailsLbl);
			holder.totalPts =(TextView) rowView.findViewById(R.id.text_pick_iteam_price);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderItem) rowView.getTag();
		}


		CompetitionTeamModel item = getItem(position);

		if (item != null) {
			//Slice colour
			holder.slice.setImageResource(Utils.getColourSliceForComp(Integer.parseInt(this.compType)));
			//Badge
			int badgeRes = Utils.getResId(String.format("teambadge_%s_30px",item.getBadgeid()));
			// A resource id of -1 clears the badge instead of loading a drawable.
			holder.badge.setImageDrawable(badgeRes == -1 ? null : context.getResources().getDrawable(badgeRes));
			//Team name
			holder.teamname.setText(item.getTeamname());
			//Total points
			holder.totalPts.setText(item.getPoints());
			//Details
			SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.ptswk));

			sb.append(" ").append(item.getWeekpoints());

			// The span is measured back from the end. After appending " " and "42", start is
			// length - 2 and end is length, so only the digits are styled.
			int start = sb.length() - item.getWeekpoints().length();
			int end = start + item.getWeekpoints().length();
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.whiteColor)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// Competition types 1, 5, 6 and 8 also show month points, styled the same way.
			if (Integer.parseInt(this.compType) == 1 || Integer.parseInt(this.compType) == 5 || Integer.parseInt(this.compType) == 6 || Integer.parseInt(this.compType) == 8) {
				sb.append("  ").append(context.getString(R.string.ptsmth));

				sb.append(" ").append(item.getMonthpoints());

				int start2 = sb.length() - item.getMonthpoints().length();
				int end2 = start2 + item.getMonthpoints().length();
				sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.whiteColor)), start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sb.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			}

			sb.append("  ").append(context.getString(R.string.transavail));

			// Remaining transfers are the maximum minus the used count; for example, 5 - 2 = 3. A
			// used count above the maximum gives a negative number.
			int transavail = Integer.parseInt(item.getMaxtransfers()) - Integer.parseInt(item.getTransfersused());

			// The label has a leading space, so the span set from start3 covers that space as well
			// as the number.
			String availLbl = String.format(Locale.getDefault(), " %d", transavail);

			sb.append(availLbl);


			int start3 = sb.length() - availLbl.length();
			int end3 = start3 + availLbl.length();
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.whiteColor)), start3, end3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), start3, end3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			holder.details.setText(sb);
		}

		return rowView;
	}

	static class ViewHolderItem {
		ImageView slice, badge;
		TextView teamname,details,totalPts;
	}
}
