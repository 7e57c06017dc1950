/*
 * Shows a dialog listing a credit competition's prizes, one row per PrizeBrief with its ordinal
 * position and credit amount, closed by its OK button.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.model.CreditComp;

import java.util.ArrayList;

public class CreditCompPrizesDialog extends Dialog {

	public CreditCompPrizesDialog(Context context, ArrayList<CreditComp.PrizeBrief> prizes) {
		super(context, R.style.NewDialog);
		setContentView(R.layout.dialog_alertbox_base_creditcomp_prizes);
		Button okB = (Button) findViewById(R.id.btn_dialog_alertbox_base_ok);
		
		View.OnClickListener buttonListener = new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		};
		
		okB.setOnClickListener(buttonListener);
		
	    LinearLayout prizeList = (LinearLayout) findViewById(R.id.alert_cc_prizes_layout);

	    // Any child views the layout file already puts in the list are cleared, so only the rows
	    // built below appear.
	    if (prizeList.getChildCount() > 0)
	        prizeList.removeAllViews();
	    
	    LayoutInflater inflater = getLayoutInflater() ; 

	    for (int i=0; i<prizes.size(); i++) {
	    	
	    	CreditComp.PrizeBrief thePrize = prizes.get(i);
	    	
	    	// With a null parent the attach flag has no effect, so the row's own root view is
	    	// returned and then attached by addView below.
	    	View rowView = inflater.inflate(R.layout.item_of_alert_cc_prizes, null, true);
	  	                      
	        TextView position  = (TextView) rowView.findViewById(R.id.text_cc_position);
	        // For position 2 and prize 500 the row reads "2nd prize:" and "500 F/c".
	        position.setText(String.format("%d%s prize:", thePrize.position, ordinalSuffixForNumber(thePrize.position)));
	        TextView prizeTxt  = (TextView) rowView.findViewById(R.id.text_cc_prize);
	        prizeTxt.setText(String.format("%d F/c", thePrize.prize));

	        prizeList.addView(rowView);
	    }

		
	}
	
	/**
	 * Maps 1, 2 and 3 to "st", "nd" and "rd", and every other value, including 0 and negatives, to
	 * "th".
	 */
	private String ordinalSuffixForNumber(int num) {
			
		if( num == 1 )
			return "st";
		else if( num == 2 )
			return "nd";
		else if( num == 3 )
			return "rd";
		else
			return "th";
	}

}
