package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.adapter.ScheduleTransferFixtureAdapter;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.BaseFixtureModel;
import com.bridatro.fitepl1213.model.FixtureHeaderModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.ScheduledFixtureModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the fixture a scheduled transfer happens before. It lists the current game week's
 * fixtures that have not started, under their kick-off times. Choosing one starts the transfer
 * at that kick-off, with the "inPlayer" or "outPlayer" extra (a PlayerModel) when one was given:
 * with a player to buy it goes on to the transfers screen, otherwise to the player list for the
 * fixture's two teams.
 */
public class FixtureSelectorActivity extends Activity {
	private static final String TAG = FixtureSelectorActivity.class.getName();

	private PlayerModel inPlayer;
	private PlayerModel outPlayer;

	private String weeksUrl = "";
	private String fixturesUrl = "";
	private final ArrayList<BaseFixtureModel> rows = new ArrayList<BaseFixtureModel>();
	private ScheduleTransferFixtureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_fixture_selector);

		inPlayer = (PlayerModel) getIntent().getSerializableExtra("inPlayer");
		outPlayer = (PlayerModel) getIntent().getSerializableExtra("outPlayer");

		adapter = new ScheduleTransferFixtureAdapter(this, R.layout.l_schedule_fixture_row, rows, this);
		((ListView) findViewById(R.id.fixtureSelectorList)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		LoadingView.showLoading(this, true);
		weeksUrl = String.format(FiTConfig.g_getfixtureweeks_url, SessionManager.getInstance().getDefaultSessionID());
		String data = LoadManager.getInstance().dataForURLString(weeksUrl, false, 5 * 60 * 1000);
		if (data != null) {
			weeksLoaded(data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			String data = intent.getStringExtra("data");
			if (weeksUrl.equals(url)) {
				if (data != null) {
					weeksLoaded(data);
				} else {
					LoadingView.dismissLoading();
				}
			} else if (fixturesUrl.equals(url)) {
				LoadingView.dismissLoading();
				if (data != null) {
					fixturesLoaded(data);
				}
			}
		}
	};

	/**
	 * Finds the week flagged currentweek "1" (week 1 when none is) and asks for its fixtures.
	 */
	private void weeksLoaded(String data) {
		int currentWeek = 1;
		try {
			JSONArray weeks = new JSONObject(data).optJSONArray("weeks");
			for (int i = 0; weeks != null && i < weeks.length(); i++) {
				JSONObject week = weeks.getJSONObject(i);
				if (week.optString("currentweek").equals("1")) {
					currentWeek = Integer.parseInt(week.getString("fixtureweekid"));
					break;
				}
			}
		} catch (JSONException e) {
			Log.v(TAG, "Couldn't parse fixture weeks: " + e.getLocalizedMessage());
		}

		fixturesUrl = String.format(Locale.getDefault(), FiTConfig.g_getfixtures_url, SessionManager.getInstance().getDefaultSessionID(), currentWeek, "1");
		String fixtures = LoadManager.getInstance().dataForURLString(fixturesUrl, false, 120000);
		if (fixtures != null) {
			LoadingView.dismissLoading();
			fixturesLoaded(fixtures);
		}
	}

	/**
	 * Rows are the not-started ("ns") fixtures in server order, a header before each new
	 * kick-off time; with none left, the single empty row.
	 */
	private void fixturesLoaded(String data) {
		rows.clear();
		try {
			JSONArray fixtures = new JSONArray(data);
			String lastTime = null;
			for (int i = 0; i < fixtures.length(); i++) {
				JSONObject obj = fixtures.getJSONObject(i);
				if (!obj.optString("status").equalsIgnoreCase("ns"))
					continue;
				ScheduledFixtureModel fixture = new ScheduledFixtureModel(obj);
				if (!fixture.getFixtureblocktime().equals(lastTime)) {
					lastTime = fixture.getFixtureblocktime();
					rows.add(new FixtureHeaderModel(lastTime));
				}
				rows.add(fixture);
			}
		} catch (JSONException e) {
			Log.v(TAG, "Couldn't parse fixtures: " + e.getLocalizedMessage());
		}
		if (rows.isEmpty()) {
			rows.add(new FixtureHeaderModel(null));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The button's tag is the chosen fixture's id.
	 */
	public void fixtureSelected(View v) {
		String fixtureId = (String) v.getTag();
		for (BaseFixtureModel row : rows) {
			if (row instanceof ScheduledFixtureModel && ((ScheduledFixtureModel) row).getFixtureId().equals(fixtureId)) {
				ScheduledFixtureModel fixture = (ScheduledFixtureModel) row;
				JSONArray teamIds = new JSONArray();
				teamIds.put(fixture.getHometeamId());
				teamIds.put(fixture.getAwayteamId());
				FiTGameEngine.GameEngineViews nextView = (inPlayer != null)
						? FiTGameEngine.GameEngineViews.ETransfersView : FiTGameEngine.GameEngineViews.EPlayersView;
				FiTGameEngine.getInstance(this).startNewTransfer(fixture.getFixtureblocktime(), inPlayer, outPlayer, teamIds, nextView);
				finish();
				return;
			}
		}
	}
}
