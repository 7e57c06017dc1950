/*
 * Shows a list of gameweeks and a list of wagers, lets the user pick at most one of each, and
 * returns the picks to the caller in the result intent. The lists come from JSON fetched for a
 * session-specific URL. That JSON is read from the LoadManager cache at once, or arrives later in
 * a local broadcast matched on that URL. Both paths go through dataLoaded and populatePage, which
 * rebuild the cells and restore any earlier selection. The intent action "addchallengeh2hlobby"
 * requires both picks before returning. Any other action is filter mode, which returns whatever is
 * picked and remembers the cell positions in static fields.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H2HFilterActivity extends Activity {

	private static final String TAG = H2HFilterActivity.class.getCanonicalName();
	
	private ViewGroup gameweeksContainer, wagersContainer;
	
	private JSONArray gameweeksArray, wagersArray;
	
	/**
	 * selectedGW and selectedWager use "-1" to mean nothing is selected. selectedFitCreditsWager
	 * is only copied from the extras into the result.
	 */
	String selectedGW, selectedWager, selectedFitCreditsWager="0";
	
	private boolean mInFilterMode = false;
	
	/**
	 * These are static, so in filter mode the chosen cell positions outlive this activity and are
	 * reapplied on the next open. -1 means no selection.
	 */
	static int filterGWSelection = -1;
	static int filterWagerSelection = -1;
	
	/**
	 * After each selection call, prevSel* holds the highlighted cell or null. sel* is only a
	 * working value during the call.
	 */
	View prevSelGameWeekBtn, selGameWeekBtn;
	View prevSelWagerbtn, selWagerBtn;
	
	private String requestUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.l_h2hlobby_gws_and_wagers_selection);
		
		gameweeksContainer = (ViewGroup) findViewById(R.id.gameweeks_container);
		wagersContainer = (ViewGroup) findViewById(R.id.wagers_container);
		
		Button actionBtn = (Button) findViewById(R.id.h2h_filter_action_btn);
		TextView navTitleTxtView = (TextView) findViewById(R.id.navtitle_h2hlobbyfilter);
		
		if(getIntent().getAction().equalsIgnoreCase("addchallengeh2hlobby")){
			actionBtn.setText(getString(R.string.confirmUpper));
		}
		else{
			mInFilterMode=true;
		}
		
		Bundle bundle=getIntent().getExtras();
		// The "-1" defaults match the sentinel that onActionBtnClicked checks for add-challenge
		// mode.
		selectedGW = bundle.getString("selectedgameweek", "-1");
		selectedWager = bundle.getString("selectedwager", "-1");
		selectedFitCreditsWager = bundle.getString("selectedcreditswager", "0");
		
		if(mInFilterMode){
			navTitleTxtView.setText(getString(R.string.filterTitle));
		}
		else{
			navTitleTxtView.setText(getString(R.string.addChallengeTitle));
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered before getActivityData starts the request, so a broadcast for
		// it can be received. It is unregistered again in onPause.
		LocalBroadcastManager.getInstance(this).
			registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		getActivityData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	private void getActivityData(){
		LoadingView.showLoading(this, true);
		// requestUrl is kept in a field so the receiver can match broadcasts against it.
		requestUrl =  String.format(Locale.ENGLISH,FiTConfig.g_geth2hoptions_url,SessionManager.getInstance().getDefaultSessionID());
		// cached data is accepted for up to 15 minutes
		String savedData = LoadManager.getInstance().dataForURLString(requestUrl, false, 900000);
		// On a cache miss the loading view stays up until the matching broadcast arrives.
		if(savedData != null){
			LoadingView.dismissLoading();
			try {
				dataLoaded(savedData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	private void dataLoaded(String data) throws JSONException{
		// Both "gameweeks" and "wagers" keys are required. If either is missing, getJSONArray
		// throws and the page is not rebuilt.
		if(data != null){
			JSONObject jsonObject = new JSONObject(data);
			gameweeksArray = jsonObject.getJSONArray("gameweeks");
			wagersArray = jsonObject.getJSONArray("wagers");
			populatePage();
		}
	}
	
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  
			  // this is a generic broadcast function
			  // data may or may not load in the background i.e network flakiness
			  // handle every case
			  
			  if(intent.getAction().equals("loadmanagerloadeddata")){
				  // The loading view is dismissed for every broadcast of this action, even one for
				  // another URL.
				  LoadingView.dismissLoading();
				  
				  String receivedURL = intent.getStringExtra("url");
				  // Only data for this activity's own request is applied.
				  if(receivedURL.equals(requestUrl)){
				  
					  String data = intent.getStringExtra("data");
					  if(data != null){		
						  try {
							dataLoaded(data);
						} catch (JSONException e) {
							Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
							e.printStackTrace();
						}
					  }
				  }
				  	
			  }
		  }
	};

	/**
	 * Uses the static indices. If an index is past the end, getChildAt returns null, and the
	 * handlers treat null as clearing the selection.
	 */
	private void preselectCell(){
		ViewGroup gameweeksContainer = (ViewGroup) findViewById(R.id.gameweeks_container);
		ViewGroup wagersContainer =  (ViewGroup) findViewById(R.id.wagers_container);
		
		if(filterGWSelection != -1){
			OnGameweekSelected(gameweeksContainer.getChildAt(filterGWSelection));
		}
		if(filterWagerSelection != -1){
			onWagerSelected(wagersContainer.getChildAt(filterWagerSelection));
		}
		
	}
	/**
	 * In add-challenge mode both picks must be set, or a dialog is shown and the activity stays
	 * open. Filter mode returns even "-1" values.
	 */
	public void onActionBtnClicked(View view){
		
		if(!mInFilterMode){
			if(selectedGW.equals("-1")){
				Utils.showSimpleDialog(this, getString(R.string.pleaseselectagameweek));
				
			}
			else if(selectedWager.equals("-1")){
				Utils.showSimpleDialog(this, getString(R.string.pleaseselectawageramount));
				
			}
			else{
				finishActivity();
			}
		}
		else{
			finishActivity();
		}
		
	}
	
	private void finishActivity(){
		
		 // The keys match the incoming extras, so the caller can pass the result back in when it
		 // reopens this screen.
		 Bundle resBundle = new Bundle();
		 resBundle.putString("selectedgameweek", selectedGW);
		 resBundle.putString("selectedwager", selectedWager);
		 resBundle.putString("selectedcreditswager", selectedFitCreditsWager);
		 
		 Intent data = new Intent().putExtras(resBundle);
		
		 if(!mInFilterMode){
				 setResult(RESULT_OK, data);
		 }
		 else{
			 setResult(RESULT_OK,data);
		 }
		 finish();
		
	}
	
	
	/**
	 * Works as a toggle. With nothing selected, tapping cell 2 highlights it and sets selectedGW
	 * from entry 2. Tapping cell 2 again unhighlights it, sets selectedGW to "-1" and sets
	 * filterGWSelection to -1 in either mode. Tapping cell 3 while 2 is selected highlights 3 and
	 * turns 2 off.
	 */
	public void OnGameweekSelected(View btv){
		
		
		selGameWeekBtn = btv;
		if((btv == prevSelGameWeekBtn) && btv != null){

			btv.setBackgroundResource(R.drawable.cell_pt_check_off);
			selGameWeekBtn = null;
			filterGWSelection = -1;
			
		}
		else if(btv != null){
			btv.setBackgroundResource(R.drawable.cell_pt_check_on);
		}
		
		if(prevSelGameWeekBtn != null){
			prevSelGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);

		}
		
		prevSelGameWeekBtn = selGameWeekBtn;
		
		if(prevSelGameWeekBtn != null){
			try {
				// The tag is the array index that populatePage set, so it points to the JSON entry
				// behind this cell.
				JSONObject currentGameCellData = gameweeksArray.getJSONObject((Integer) selGameWeekBtn.getTag());
				selectedGW = currentGameCellData.optString("fixtureweekid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			selectedGW = "-1";
		}
		
		// The static index is stored only in filter mode, so add-challenge picks don't carry over
		// to later filter sessions.
		if(mInFilterMode){
			if(selGameWeekBtn != null){
				filterGWSelection = (Integer) selGameWeekBtn.getTag();
			}
		}
		

	}
	
	/**
	 * Same toggle logic as OnGameweekSelected, but it reads the entry's "wager" field.
	 */
	public void onWagerSelected(View btv){
		
		selWagerBtn = btv;
		
		if((btv == prevSelWagerbtn) && btv != null){

			btv.setBackgroundResource(R.drawable.cell_pt_check_off);
			selWagerBtn = null;
			filterWagerSelection = -1;
		}
		else if(btv != null){
			btv.setBackgroundResource(R.drawable.cell_pt_check_on);
		}
		
		if(prevSelWagerbtn != null){
			prevSelWagerbtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		}

		prevSelWagerbtn = selWagerBtn;
		
		if(prevSelWagerbtn != null){
			try {
				// The tag set in populatePage is the index into wagersArray.
				JSONObject currentGameCellData = wagersArray.getJSONObject((Integer) selWagerBtn.getTag());
				selectedWager = currentGameCellData.optString("wager");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			selectedWager = "-1";
		}
		
		if(mInFilterMode){
			if(selWagerBtn != null){
				filterWagerSelection = (Integer) selWagerBtn.getTag();
			}
		}
		

	}
	
	
	private void populatePage(){
		
		// Positions are taken before the old cells are removed. The new cells get the same tags,
		// so a position points to the same entry if the array order has not changed.
		int gwIndex = prevSelGameWeekBtn != null ? (Integer) prevSelGameWeekBtn.getTag() : -1;
		int wagerIndex = prevSelWagerbtn != null ? (Integer) prevSelWagerbtn.getTag() : -1;
		// Cleared so the handlers don't restyle removed views or treat them as the current
		// selection.
		prevSelGameWeekBtn = null;
		prevSelWagerbtn = null;
		gameweeksContainer.removeAllViews();
		wagersContainer.removeAllViews();
		
		for(int i = 0 ; i < gameweeksArray.length(); i++){
			
			View gameweekCell;
			
			try {
				
				JSONObject curItem = gameweeksArray.getJSONObject(i);
				
				gameweekCell = getLayoutInflater().inflate(R.layout.l_h2hlobby_gameweeks_cell, gameweeksContainer,false);
				
				TextView gameweekTxt = (TextView) gameweekCell.findViewById(R.id.gameweek_title);
				TextView gameweekDateTxt = (TextView) gameweekCell.findViewById(R.id.gameweek_dates);
				
				// fixtureweekid must be a numeric string, because Integer.valueOf converts it for
				// the format.
				gameweekTxt.setText(String.format(Locale.getDefault(), getString(R.string.gameweekFormat), Integer.valueOf(curItem.getString("fixtureweekid"))));
				gameweekDateTxt.setText(curItem.getString("display"));
				
				// The tag is the position in the JSON array. The handlers read it back as an
				// Integer.
				gameweekCell.setTag(i);
				gameweeksContainer.addView(gameweekCell);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for(int i = 0 ; i < wagersArray.length(); i++){
			
			View wagerCell;
			
			try {
				
				JSONObject curItem = wagersArray.getJSONObject(i);
				
				wagerCell = getLayoutInflater().inflate(R.layout.l_h2hlobby_wagers_cell, gameweeksContainer,false);
				
				TextView wagerTxt = (TextView) wagerCell.findViewById(R.id.wager_value);
				wagerTxt.setText(curItem.getString("display"));
				
				wagerCell.setTag(i);
				wagersContainer.addView(wagerCell);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Filter mode restores from the static indices. Add-challenge mode restores this
		// instance's earlier picks, for example when a broadcast rebuilds the page after a cached
		// load.
		if(mInFilterMode){
			preselectCell();
		}
		else{
			if(gwIndex != -1){
				OnGameweekSelected(gameweeksContainer.getChildAt(gwIndex));
			}
			if(wagerIndex != -1){
				onWagerSelected(wagersContainer.getChildAt(wagerIndex));
			}
		}
		
	}
}
