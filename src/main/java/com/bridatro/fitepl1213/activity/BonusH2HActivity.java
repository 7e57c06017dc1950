/*
 * Shows the user's bonus head-to-head team: points, money figures, badge, win/draw/loss record and
 * lists of current and past fixtures. Each onResume registers a local receiver and asks
 * LoadManager for the data at the session's bonus URL; a cached answer is drawn at once, otherwise
 * the screen waits for a "loadmanagerloadeddata" broadcast carrying the same URL.
 * activityDataLoaded parses the JSON and fills every view, and onPause unregisters the receiver so
 * no update arrives while paused.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for displaying bonus mode stuff.
 */
public class BonusH2HActivity extends Activity {

	private TextView points;
	private TextView teamName;
	private ImageView badgeImg;
	private TextView value;
	private TextView bank;
	private TextView allocated;
	private TextView played;
	private TextView won;
	private TextView drawn;
	private TextView lost;
	private TextView noCurrentFixtureMsg;
	private LinearLayout currentFixtureHolder;
	private TextView noResultsMsg;
	private LinearLayout resultsFixtureHolder;
	/**
	 * Holds the URL of the latest request so the receiver can ignore broadcasts for other URLs;
	 * empty until the first getActivityData.
	 */
	private String requestUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.l_bonus_h2h);
		
		points = (TextView) findViewById(R.id.text_h2h_challenges_team_points);
		teamName = (TextView) findViewById(R.id.text_h2h_challenges_team_name);
		
		badgeImg = (ImageView) findViewById(R.id.img_h2h_challenges);
		
		value = (TextView) findViewById(R.id.text_h2h_challenges_team_value);
		bank = (TextView) findViewById(R.id.text_h2h_challenges_team_bank);
		allocated = (TextView) findViewById(R.id.text_h2h_challenges_team_allocated);

		played = (TextView) findViewById(R.id.text_h2h_challenges_team_played);
		won = (TextView) findViewById(R.id.text_h2h_challenges_team_won);
		drawn = (TextView) findViewById(R.id.text_h2h_challenges_team_drawn);
		lost = (TextView) findViewById(R.id.text_h2h_challenges_team_lost);

		noCurrentFixtureMsg = (TextView) findViewById(R.id.text_bonus_h2h_current_fixture);
		currentFixtureHolder = (LinearLayout) findViewById(R.id.layout_bonus_h2h_current_fixture);

		noResultsMsg = (TextView) findViewById(R.id.text_bonus_h2h_result);
		resultsFixtureHolder = (LinearLayout) findViewById(R.id.layout_bonus_h2h_result);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading view is dismissed on any broadcast of this action, even one for another
			// URL; only a matching URL with non-null data redraws the screen.
			LoadingView.dismissLoading();
			if (intent.getStringExtra("url").equalsIgnoreCase(requestUrl)) {
				String object =  intent.getStringExtra("data");
		    	if (object != null) activityDataLoaded(object);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		// Data is requested on every resume with forceRefresh false, so returning to the screen
		// can redraw it straight from the cache.
		getActivityData(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	/**
	 * Gets the activity data
	 */
	private void getActivityData(Boolean forceRefresh) {
		LoadingView.showLoading(this, true);
		
		requestUrl = String.format(FiTConfig.g_getbonush2h_url, SessionManager.getInstance().getDefaultSessionID());
		
		// Have we retrieved all the data yet?
		String cachedData = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 0);

		// A null from LoadManager leaves the loading view up; the data then has to arrive through
		// mMessageReceiver.
		if (cachedData != null) {
			LoadingView.dismissLoading();
			activityDataLoaded(cachedData);
		}
	}
	
	
	private void activityDataLoaded(String data) {
		

		try {
			// team, currentfixtures and pastfixtures are required: if any is missing the
			// JSONException skips every update below and the views keep their old content.
			JSONObject mainObject = new JSONObject(data);
			JSONObject teamObject = mainObject.getJSONObject("team");
			JSONArray currentfixturesArray = mainObject.getJSONArray("currentfixtures");
			JSONArray pastfixturesArray = mainObject.getJSONArray("pastfixtures");
			
			teamName.setText(teamObject.optString("name", ""));
			points.setText(teamObject.optString("points", ""));
			
			// value, bank and escrow are put as strings into the valuecurrency_format resource
			// with the English locale; a missing field prints as an empty string inside the
			// pattern.
			value.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), teamObject.optString("value", "")));
			bank.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), teamObject.optString("bank", "")));
			allocated.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), teamObject.optString("escrow", "")));
			
			String badgeId = teamObject.optString("badgeid", "");
			// An empty badgeid leaves the image as it was, and so does a resource id of -1 from
			// Utils.getResId.
			if (!badgeId.isEmpty()) {
				int resId = Utils.getResId(Utils.generateBadgeName(Integer.valueOf(badgeId), FiTConfig.Badge_Size.kLarge));
				if (resId != -1) {
					Picasso.get().load(resId).into(badgeImg);
				}
			}
			
			int wonCount = 0;
			int drawCount = 0;
			int lostCount = 0;
			// Results are matched ignoring case, and anything other than won, lost or draw counts
			// only as played; for example won, DRAW, won, void give played 4, won 2, drawn 1, lost
			// 0.
			for (int i = 0; i < pastfixturesArray.length(); i++) {
				JSONObject obj = pastfixturesArray.getJSONObject(i);
				String result = obj.getString("result");
				
				if (result.equalsIgnoreCase("won")) {
					wonCount++;
				} else if (result.equalsIgnoreCase("lost")) {
					lostCount++;
				} else if (result.equalsIgnoreCase("draw")) {
					drawCount++;
				}
			}
			
			played.setText(String.format(Locale.getDefault(), "%d" , pastfixturesArray.length()));
			won.setText(String.format(Locale.getDefault(), "%d" , wonCount));
			drawn.setText(String.format(Locale.getDefault(), "%d" , drawCount));
			lost.setText(String.format(Locale.getDefault(), "%d" , lostCount));
			
			// Both holders are cleared before filling because the data is loaded again on each
			// resume, which would otherwise add the rows twice.
			currentFixtureHolder.removeAllViews();
			if (currentfixturesArray.length() > 0) {
				noCurrentFixtureMsg.setVisibility(View.GONE);
				for (int j = 0; j < currentfixturesArray.length(); j++) {
					JSONObject responeItem = currentfixturesArray.optJSONObject(j);
					Utils.createCurrentUpcomingChallenge(this, currentFixtureHolder, responeItem, true, false);
				}
			} else {
				noCurrentFixtureMsg.setVisibility(View.VISIBLE);
			}
			
			resultsFixtureHolder.removeAllViews();
			if (pastfixturesArray.length() > 0) {
				noResultsMsg.setVisibility(View.GONE);
				for (int j = 0; j < pastfixturesArray.length(); j++) {
					JSONObject responeItem = pastfixturesArray.optJSONObject(j);
					Utils.createResultChallenge(this, resultsFixtureHolder, responeItem);
				}
			} else {
				noResultsMsg.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

    /**
     * The clicked view's tag must be the team id as a String; it is passed on as "teamid" with
     * hideHome set.
     */
    public void onITeamClick(View v) {
        Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
        intent.putExtra("hideHome", true);
        intent.putExtra("teamid", (String)v.getTag());
        startActivity(intent);
    }
}
