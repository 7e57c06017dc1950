/*
 * Shows one opponent team's summary and lets the user pick a gameweek and a wager, then sends a
 * head-to-head challenge against that team. onCreate fills the header from whichever team extra
 * the intent carries and keeps the meets count and the busy gameweek indices. Each onResume
 * registers a local broadcast receiver and asks LoadManager for the options URL, filling the page
 * at once from cached data or later from a broadcast whose url matches requestUrl. populatePage
 * builds one cell per gameweek and wager entry, tagged with its array index, and the two selection
 * handlers map that tag back to the JSON entry. confirm posts the chosen values and, on an OK
 * reply, returns RESULT_OK with a message and finishes.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeITeamActivity extends Activity {

	private String TAG = ChallengeITeamActivity.class.getCanonicalName();
	
	private Context mContext;
	
	ViewGroup gameweeksContainer;
	ViewGroup wagersContainer;
	
	private JSONArray gameweeksArray;
	private JSONArray wagersArray;
	
	/**
	 * "-1" is the "nothing chosen" sentinel that validateChallenge tests; once a cell is picked,
	 * this holds the entry's fixtureweekid, not its index.
	 */
	private String selectedGW = "-1";
	private String selectedWager = "-1";
	
	/**
	 * These are static, so they are shared by every instance of this activity; each holds the
	 * array index of the selected cell, or -1, and populatePage resets both.
	 */
	static int filterGWSelection = -1;
	static int filterWagerSelection = -1;
	
	/**
	 * The previous and current cell views drive the toggle in the selection handlers, where
	 * tapping the already selected cell clears it.
	 */
	View prevSelGameWeekBtn;
	View selGameWeekBtn;
	View prevSelWagerbtn;
	View selWagerBtn;
	
	/**
	 * This is set by getActivityData and lets mMessageReceiver ignore broadcasts that carry data
	 * for other URLs.
	 */
	private String requestUrl = "";
	
	/**
	 * This stays "" when the intent has neither team extra.
	 */
	private String opponentTeamId = "";
	
	/**
	 * These are indices into gameweeksArray rather than fixture week ids, and populatePage skips
	 * them; onCreate replaces this list with the intent extra.
	 */
	private ArrayList<Integer> busyweeks = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_challange_iteam);
		mContext = this;
		
		gameweeksContainer = (ViewGroup)findViewById(R.id.gameweeks_container);
		wagersContainer = (ViewGroup)findViewById(R.id.wagers_container);
		
		ImageView teamBadge = (ImageView)findViewById(R.id.img_challenge_team);
		TextView teamName = (TextView)findViewById(R.id.text_challenge_name_iteam);
		TextView teamPoints = (TextView)findViewById(R.id.text_challenge_team_points);
		TextView teamValue = (TextView)findViewById(R.id.text_challenge_team_value);
		TextView teamBank = (TextView)findViewById(R.id.text_challenge_team_bank);
		TextView teamAllocated = (TextView)findViewById(R.id.text_challenge_team_allocated);
		TextView youHavePlayedAgainstThemLbl = (TextView)findViewById(R.id.text_challenge_iteam_you_have_played);
		
		// When both extras are present, the mini-league team wins and the team extra is ignored.
		if (getIntent().hasExtra("minileagueteam")) {
			MiniLeaguesTeams minileagueteam = (MiniLeaguesTeams)getIntent().getSerializableExtra("minileagueteam");
			
			// The badge resource name is built from the id; for example, bageId 7 gives
			// "teambadge_7_30px".
			int teamBageRes = Utils.getResId(String.format(Locale.ENGLISH, "teambadge_%d_30px", minileagueteam.bageId));
			
			Picasso.get().load(teamBageRes).into(teamBadge);
			teamName.setText(minileagueteam.teamName);
			teamPoints.setText(String.valueOf(minileagueteam.points));

			teamValue.setText(getString(R.string.pound) + String.valueOf(minileagueteam.value)
					+ getString(R.string.value_sufix));
			teamBank.setText(getString(R.string.pound) + String.valueOf(minileagueteam.bank)
					+ getString(R.string.value_sufix));
			teamAllocated.setText(getString(R.string.pound) + String.valueOf(minileagueteam.escrow)
					+ getString(R.string.value_sufix));
			
			// Locale.ENGLISH keeps the digits ASCII so the server receives a plain number in the
			// challenge post.
			opponentTeamId = String.format(Locale.ENGLISH, "%d", minileagueteam.teamId);
			
			
		} else if (getIntent().hasExtra("team")) {
			Team team = (Team)getIntent().getSerializableExtra("team");
			
			int teamBageRes = Utils.getResId(String.format(Locale.ENGLISH, "teambadge_%d_30px", team.badgeId));
			
			Picasso.get().load(teamBageRes).into(teamBadge);
			teamName.setText(team.teamName);
			teamPoints.setText(String.valueOf(team.points));

			teamValue.setText(getString(R.string.pound) + String.valueOf(team.value)
					+ getString(R.string.value_sufix));
			teamBank.setText(getString(R.string.pound) + String.valueOf(team.bank)
					+ getString(R.string.value_sufix));
			teamAllocated.setText(getString(R.string.pound) + String.valueOf(team.escrow)
					+ getString(R.string.value_sufix));
			
			opponentTeamId = String.format(Locale.ENGLISH, "%d", team.teamId);
		}
		
		String meets = getIntent().getStringExtra("meets");
		String plural = getString(R.string.plural);
		
		// meets must be a numeric string, or Integer.valueOf throws; the plural suffix is dropped
		// only when meets is exactly 1, so "1" reads singular while "0" and "3" read plural.
		if (Integer.valueOf(meets).intValue() == 1) {
			plural = "";
		}
		
		youHavePlayedAgainstThemLbl.setText(String.format(Locale.getDefault(), getString(R.string.text_challenge_iteam_you_have_played), meets, plural));
		
		busyweeks = getIntent().getIntegerArrayListExtra("busyweeks");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering before getActivityData means a broadcast sent right after the load request
		// is not missed; onPause unregisters it so nothing is delivered while the activity is
		// paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		// Passing false lets a cached copy be used; each resume reloads and repopulates, which
		// clears any selection the user had made.
		getActivityData(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		   
			  // The spinner is dismissed on any broadcast with this action, even one for another
			  // URL, before the URL check.
			  LoadingView.dismissLoading();
			  String passedURL = intent.getStringExtra("url");
			  
			  if (passedURL.equalsIgnoreCase(requestUrl)) {
				  String result = intent.getStringExtra("data");
				  dataLoaded(result);
			  }
		  }
	};
	
	private void getActivityData(Boolean htmlRefresh) {
		
		// On a cache hit the spinner is dismissed just below; otherwise it stays up until
		// mMessageReceiver gets a broadcast.
		LoadingView.showLoading(this, true);
		
		requestUrl = String.format(Locale.ENGLISH, FiTConfig.g_geth2hoptions_url,
				SessionManager.getInstance().getDefaultSessionID());
		
		// The last argument is a maximum age of 1000*60*15 = 900,000 ms, i.e. 15 minutes; when
		// null comes back, the page is filled only through the matching broadcast.
		String cachedData = LoadManager.getInstance().dataForURLString(requestUrl, htmlRefresh, 1000 * 60 * 15);
		
		if (cachedData != null) {
			LoadingView.dismissLoading();
			dataLoaded(cachedData);
		}
	}
	
	private void dataLoaded(String result) {
		if (result != null) {
			try {
				
				// If the body is not a JSON object, the exception is printed and the page is left
				// as it was.
				JSONObject resultJsON = new JSONObject(result);
				gameweeksArray = resultJsON.optJSONArray("gameweeks");
				wagersArray = resultJsON.optJSONArray("wagers");
				
				populatePage();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void populatePage() {
		
		// Clearing both containers and resetting every selection field keeps a repeat load from
		// duplicating cells or leaving a stale choice behind.
		gameweeksContainer.removeAllViews();
		wagersContainer.removeAllViews();
		selectedGW = "-1";
		selectedWager = "-1";
		prevSelGameWeekBtn = null;
		prevSelWagerbtn = null;
		filterGWSelection = -1;
		filterWagerSelection = -1;
		
		// The loop index is kept as the tag even when busy weeks are skipped; for example, with
		// busyweeks [0,2] the cells are tagged 1, 3, 4…, so tag lookups still hit the right entry.
		for (int i = 0; i < gameweeksArray.length(); i++) {
			
			if (busyweeks.contains(i)) {
				continue;
			}
			
			try {
				JSONObject gameweekObj = gameweeksArray.getJSONObject(i);
				View gameWeekView = getLayoutInflater().inflate(R.layout.l_h2hlobby_gameweeks_cell,gameweeksContainer, false);
				
				TextView gameweekTitle = (TextView)gameWeekView.findViewById(R.id.gameweek_title);
				TextView dateText = (TextView)gameWeekView.findViewById(R.id.gameweek_dates);
				
				gameweekTitle.setText(mContext.getString(R.string.gameweek) + " " +gameweekObj.getString("fixtureweekid"));
				dateText.setText(gameweekObj.getString("display"));
		
				gameWeekView.setTag(Integer.valueOf(i));
				gameweeksContainer.addView(gameWeekView);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < wagersArray.length(); i++) {
			
			try {
				
				JSONObject wagerObj = wagersArray.getJSONObject(i);
				
				View wagerView = getLayoutInflater().inflate(R.layout.l_h2hlobby_wagers_cell,gameweeksContainer, false);
				
				TextView wagerValue = (TextView)wagerView.findViewById(R.id.wager_value);
				
				// The cell shows the display text, while onWagerSelected sends the entry's "wager"
				// value.
				wagerValue.setText(wagerObj.getString("display"));
				wagerView.setTag(Integer.valueOf(i));
				wagersContainer.addView(wagerView);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * The gameweek is checked first, so at most one alert is shown per attempt.
	 */
	private Boolean validateChallenge() {
		Boolean result = Boolean.valueOf(false);
		if (selectedGW.equals("-1")) {
			Utils.simpleAlert(this, getString(R.string.pleaseselectagameweek));
		} else if (selectedWager.equals("-1")) {
			Utils.simpleAlert(this, getString(R.string.pleaseselectawageramount));
		} else {
			result = Boolean.valueOf(true);
		}
		return result;
	}
	
	/**
	 * This runs only after both choices are set and a data connection is reported; otherwise an
	 * alert is shown and nothing is sent.
	 */
	public void confirm(View v) {
		
		if (validateChallenge().booleanValue()) {

			if (!Utils.dataConnection(this)) {
				Utils.simpleAlert(this, getString(R.string.offlineerror));
			} else {
					
				RequestParams params = new RequestParams();
				params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
				// No credits are staked; only the selected wager value is sent.
				params.put("creditswager", "0");
				params.put("fixtureweekid", selectedGW);
				params.put("wager", selectedWager);
				params.put("challengerteamid", String.format(Locale.ENGLISH, "%d", TeamManager.getInstance().getCurrentUserTeamId()));
				params.put("opponentteamid", opponentTeamId);
				
				LoadingView.showLoading(this, true);
				
				RequestManager.post(FiTConfig.g_addheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LoadingView.dismissLoading();
						handleChallengeRequestSent(responseBody);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
						LoadingView.dismissLoading();
						
						Utils.simpleAlert(mContext, mContext.getString(R.string.vc_challengeiteam_txt_sendchallengefailed));
					}
				});
			}
			
		}
	}
	
	/**
	 * A case-insensitive "OK" response closes this screen with RESULT_OK and the description
	 * (default "success") as "msg" for the caller; any other response shows its description
	 * (default "error"), and an unparsable body shows the generic failure alert.
	 */
	private void handleChallengeRequestSent(byte[] responseBody) {
		
		try {
			JSONObject respJSON = new JSONObject(new String(responseBody));
			
			if (respJSON.optString("response","").equalsIgnoreCase("OK")) {
				
				Intent returnedIntent = new Intent();
				returnedIntent.putExtra("msg", respJSON.optString("description","success"));
				setResult(Activity.RESULT_OK,returnedIntent);
				
				finish();
				
			} else {
				Utils.simpleAlert(ChallengeITeamActivity.this, respJSON.optString("description","error"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			Utils.simpleAlert(mContext, mContext.getString(R.string.vc_challengeiteam_txt_sendchallengefailed));
		}
	}
	
	/**
	 * Toggle trace: tap A → A on, prev=A, selectedGW from A; tap B → B on, A off, prev=B; tap B
	 * again → B off, selection null, prev=null, selectedGW "-1", filterGWSelection -1.
	 */
	public void OnGameweekSelected(View v) {
		
		selGameWeekBtn = v;
		
		if (selGameWeekBtn == prevSelGameWeekBtn && selGameWeekBtn != null) {
			selGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
			
			selGameWeekBtn = null;
			filterGWSelection = -1;
		} else if (selGameWeekBtn != null) {
			selGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_on);
		}
	
		
		if (prevSelGameWeekBtn != null)
			prevSelGameWeekBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		
		prevSelGameWeekBtn = selGameWeekBtn;
		
		JSONObject gameweekObj = null;
		
		if (selGameWeekBtn != null) {
			
			try {
				// The tag is the Integer index set in populatePage and is unboxed here to look up
				// the matching entry.
				gameweekObj = gameweeksArray.getJSONObject((int)selGameWeekBtn.getTag());
				selectedGW = gameweekObj.optString("fixtureweekid");
		
				Log.d(TAG, "GW selected:" + selectedGW);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			selectedGW = "-1";
		}
		
		if (selGameWeekBtn != null)
			filterGWSelection = (int)selGameWeekBtn.getTag();
	}
	
	/**
	 * This mirrors OnGameweekSelected for wager cells, taking selectedWager from the entry's
	 * "wager" field.
	 */
	public void onWagerSelected(View v) {
		selWagerBtn = v;
		
		if (selWagerBtn == prevSelWagerbtn && selWagerBtn != null) {
			selWagerBtn.setBackgroundResource(R.drawable.cell_pt_check_off);
			
			selWagerBtn = null;
			filterWagerSelection = -1;
		} else if (selWagerBtn != null) {
			selWagerBtn.setBackgroundResource(R.drawable.cell_pt_check_on);
		}
			
		
		if (prevSelWagerbtn != null)
			prevSelWagerbtn.setBackgroundResource(R.drawable.cell_pt_check_off);
		
		prevSelWagerbtn = selWagerBtn;
		
		JSONObject wagerObj = null;
		
		if (selWagerBtn != null) {
			
			try {
				wagerObj = wagersArray.getJSONObject((int)selWagerBtn.getTag());
				selectedWager = wagerObj.optString("wager");

				Log.d(TAG, "Wager selected:" + selectedWager);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			selectedWager = "-1";
		}
		
		if (selWagerBtn != null)
			filterWagerSelection = (int)selWagerBtn.getTag();
	}
}
