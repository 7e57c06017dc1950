/*
 * Shows the store landing screen and routes its buttons to the credits, pitches and badges
 * screens. The credits button takes its sale or normal style from the PurchaseManager discount
 * mode.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.managers.PurchaseManager;

public class StoreHomeActivity extends Activity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_store_home);
		
		ImageButton storeBtn = (ImageButton) findViewById(R.id.btn_store_credits);
		TextView percentText = (TextView) findViewById(R.id.text_store_credits_percent);
		
		if(PurchaseManager.getInstance().getDiscountMode()){
			storeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_store_home_credits_sale_states));
			// "%%" prints a literal percent sign, so a discount of 20 shows "20% extra free ".
			percentText.setText(String.format("%d%% extra free ", PurchaseManager.getInstance().getPercentDiscount()));
		}else{
			storeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_store_home_credits_states));
			percentText.setText("");
		}

	}
	public void onFitCreditsClick(View v){

		Intent i = new Intent(this,StoreCreditsActivity.class);
		startActivity(i);
	}

	public void onStorePitchesClick(View v){

		Intent i = new Intent(this,StorePitchesActivity.class);
		startActivity(i);
	}
	
	public void onStoreBadgesClick(View v){

		Intent i = new Intent(this,ChooseBadgeActivity.class);
		// The action string is passed to ChooseBadgeActivity together with the intent.
		i.setAction("GoldBadges");
		startActivity(i);
	}
	
	public void home(View v){
        finish();
    }
	
}
