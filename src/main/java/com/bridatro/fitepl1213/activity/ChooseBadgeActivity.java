/*
 * Lets the user pick a badge and returns its ID to the caller in the result extra "returnId". In
 * "GoldBadges" mode it instead buys or sets gold badges on the server. onCreate fetches the owned
 * badges, and the JSONArray response fills badgesOwned and builds the gallery. A tap flows through
 * imgSelected and loadGoldBadge. An unowned badge asks to buy, and OK posts setBadge. A server
 * responsecode of 6 asks the user to buy credits and opens StoreCreditsActivity. When that store
 * returns RESULT_OK in gold mode, the badge is set again. The flags buyingNewBadge and
 * needMoreCredits decide what onDialogOk does.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bridatro.fitepl1213.FiTConfig.REQUEST_ID;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapters.ChooseBadgeAdapter;
import com.bridatro.fitepl1213.webclient.AQueryResponseListener;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBadgeActivity extends Activity implements AQueryResponseListener {
	/**
	 * Assigned only in setView, which runs after the owned-badges response; result extras are
	 * written into this intent.
	 */
	private Intent intent;
	/**
	 * The badge last chosen in loadGoldBadge, reused by onDialogOk and after a credits purchase.
	 */
	private String badgeId;
	private boolean goldBadgesOnly;
	/**
	 * Set when the server answers responsecode 6; it tells onDialogOk to open the store.
	 */
	private boolean needMoreCredits;
	Dialog mLoadingDialog;
	
	private Dialog mQueryDialog;
	private Dialog mMsgDialog;
	/**
	 * Tells onDialogOk that the query dialog was asking to buy badgeId.
	 */
	private boolean buyingNewBadge;
	 
	/**
	 * Badge IDs as strings from the server; isBadgeOwned compares them with the String form of an
	 * int ID.
	 */
	ArrayList<String> badgesOwned = new ArrayList<String>();
	/**
	 * Request code for the store activity, matched in onActivityResult.
	 */
	private static final int ADD_CREDITS = 2;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		GAntTracker.trackPage("/Android_EPLChooseBadge");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_choose_budge);

		String action = this.getIntent().getAction();
		// Both modes fetch the owned badges; gold mode also hides the lucky dip button.
		if (action != null && action.equals("GoldBadges"))
		{
			goldBadgesOnly = true;
			getOwnedUserBadges(true);
			// Hide the lucky dip button
			ImageView imgb = (ImageView) findViewById(R.id.btn_title_luckydip);
			imgb.setVisibility(View.INVISIBLE);
		}
		else
		{
			getOwnedUserBadges(true);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Only RESULT_OK is handled, so leaving the store without a purchase changes nothing.
		if (RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
			case ADD_CREDITS:
			{
				Log.d("test", "returned from store");
				// Credits were purchased, so set the badge
				if (goldBadgesOnly)
				{
					setBadge(badgeId);
				}
				break;
			}
			}
		}
	}

	private void setView() {
		intent = getIntent();
		Gallery gallery = (Gallery) findViewById(R.id.gallery_budge);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgSelected(v);
			}
		};
		// The adapter gets the click listener and the owned list; each view's tag is an Integer
		// badge ID, read back in imgSelected.
		gallery.setAdapter(new ChooseBadgeAdapter(this, listener, goldBadgesOnly, badgesOwned));
	}
	
	private void getOwnedUserBadges(boolean refreshCredit)
	{
		// Passing true clears the list, so the response replaces it rather than adding duplicates.
		if (refreshCredit)
		badgesOwned.clear();
		
		mLoadingDialog = Utils.ShowLoadingDialog(this);

		String sessionid = SessionManager.getInstance().getDefaultSessionID();
		String urlString = String.format("http://api.footballgame.example/public/v1.0/getUserBadges?sessionid=%s", sessionid);
		// The reply arrives in setResponse(JSONArray, REQUEST_ID).
		ClientOperation.getInstance().simpleAQueryRequestForJSONArray(this, this, urlString,
				REQUEST_ID.kGetUserBadges);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_badge_lucky_dip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = false;
		switch (item.getItemId())
		{
		case R.id.choose_badge_lucky_dip:

			Random r = new Random();
			int Low = 0;
			int High = 72;
			// nextInt(72) yields 0 to 71, and Low is 0, so the random ID lies in 0..71.
			int R = r.nextInt(High - Low) + Low;

			intent.putExtra("returnId", String.valueOf(R));

			setResult(Activity.RESULT_OK, intent);
			finish();
			returnValue = true;
			break;
		}
		if (!returnValue)
		{
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	public void onLuckyDipClick(View v) {

		Random r = new Random();
		int Low = 0;
		int High = 72;
		int R = r.nextInt(High - Low) + Low;

		intent.putExtra("returnId", String.valueOf(R));

		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	private void imgSelected(View v) {
		Object id = v.getTag();
		int bId = (Integer)v.getTag();
		if (!goldBadgesOnly) {
			// if you click a gold, load store char, if silver return the id value selected
			int mId = (Integer) id;
			// IDs above 1000 count as gold here: 1005 goes to loadGoldBadge, while 12 is returned
			// at once.
			if (mId > 1000) {
				// Gold Badge Selected chekc if you own it
				loadGoldBadge(bId);
			} else {
				intent.putExtra("returnId", id.toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else {
			// return the id of the value selected
			loadGoldBadge(bId);
		}

	}
	
	private void loadGoldBadge(int bId)
	{
		badgeId = String.valueOf(bId);
		// An owned gold badge is set on the server in gold mode; otherwise it is returned to the
		// caller.
		if (isBadgeOwned(bId))
		{
			if (goldBadgesOnly)
			{
				setBadge(badgeId);
			}
			else
			{
				intent.putExtra("returnId", badgeId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		else
		{
			mQueryDialog = Utils.showQueryDialog(this, "Would you like to buy this Badge?");
			buyingNewBadge = true;
		}
	}
	
	private void setBadge(String bId)
	{
		// Posted to setUserBadge; the reply arrives in setResponse(JSONObject, REQUEST_ID).
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
		params.put("badgeid", bId);
		ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this,
				"http://api.footballgame.example/public/v1.0/setUserBadge", params, REQUEST_ID.kSetUserBadge);
		mLoadingDialog = Utils.ShowLoadingDialog(this);
	}
	
	public void onDialogCancel(View v)
	{
		mQueryDialog.dismiss();
	}

	public void onDialogOk(View v)
	{
		mQueryDialog.dismiss();

		// Each flag is cleared before acting on it, so a later OK does not repeat the action.
		if (buyingNewBadge)
		{
			buyingNewBadge = false;
			setBadge(badgeId);
		}
		
		if (needMoreCredits)
		{
			needMoreCredits = false;
			Intent i = new Intent(this, StoreCreditsActivity.class);
			i.setAction("AddCredits");
			startActivityForResult(i, ADD_CREDITS);
		}
		
	}
	
	public void onMsgDialogOk(View v)
	{
		mMsgDialog.dismiss();
	}

	@Override
	public void setResponse(JSONArray response, REQUEST_ID requestId)
	{
		// setView runs even when the response is null, so the gallery still appears with the
		// current owned list.
		mLoadingDialog.dismiss();
		if (response != null)
		{
			if (requestId == REQUEST_ID.kGetUserBadges) {
				for (int i = 0; i < response.length(); i++) {
					String rsp = response.optString(i);					
					badgesOwned.add(rsp);
				}
			}
		}
		setView();
	}

	@Override
	public void setResponse(JSONObject response, REQUEST_ID requestId)
	{
		try
		{
			mLoadingDialog.dismiss();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (response != null)
		{
			try {
				int responseCode = response.getInt("responsecode");
				// Code 6 opens a query dialog whose OK leads to the store; every other code shows
				// the description in a message dialog.
				if (responseCode == 6)
				{
					//Store credits
					needMoreCredits = true;
					mQueryDialog = Utils.showQueryDialog(this, response.getString("description"));
				}
				else
					mMsgDialog = Utils.showMesageDialog(this, response.getString("description"));

				// After responsecode 0 the owned list is fetched again, which rebuilds the
				// gallery.
				if (responseCode == 0) {
					getOwnedUserBadges(true);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private boolean isBadgeOwned(int bId) {
		Boolean returnValue = false;
		String idString = String.valueOf(bId);
		String currentID = "";
		int size = badgesOwned.size();
		// Linear scan. Example: with ["3","1005"] and bId 1005, the entry at index 1 matches.
		for (int i = 0; i < size; i++) {
			currentID = badgesOwned.get(i);
			if (currentID.equals(idString)) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
}
