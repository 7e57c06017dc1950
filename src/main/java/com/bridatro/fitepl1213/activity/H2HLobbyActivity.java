/*
 * Shows the head-to-head lobby, a list of open challenges fetched as a JSON array, which the user
 * can filter, sort, accept, withdraw or add to. Lobby data comes either straight from LoadManager
 * in getActivityData or later through mMessageReceiver. Both paths go through
 * activityDataReceived, which rebuilds allLobbyObjects and then filters and sorts into
 * lobbyObjects, the list the adapter shows. Filter and new-challenge choices come back from
 * H2HFilterActivity through onActivityResult, told apart by request codes 100 and 101. A
 * successful accept or withdraw reloads the lobby and related data, while a successful new
 * challenge closes the screen.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.LobbyListAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.H2HLobbyChallenge;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H2HLobbyActivity extends Activity {
	private Context mContext;

	ListView lobbyList;
	/**
	 * Every challenge parsed from the last lobby response, unfiltered; filterList always starts
	 * from this list.
	 */
	List<H2HLobbyChallenge> allLobbyObjects = new ArrayList<H2HLobbyChallenge>();
	/**
	 * The adapter is constructed with this list instance in onCreate, so it is cleared and
	 * refilled in place and followed by notifyDataSetChanged rather than replaced. onViewClicked
	 * indexes into it by list position.
	 */
	List<H2HLobbyChallenge> lobbyObjects = new ArrayList<H2HLobbyChallenge>();
	/**
	 * Scratch list for the challenges that pass the current filter, before they are copied into
	 * lobbyObjects.
	 */
	List<H2HLobbyChallenge> filteredLobbyObjects = new ArrayList<H2HLobbyChallenge>();
	LobbyListAdapter lobbyListAdapter;
	/**
	 * Choices returned for a new challenge under request code 101, sent unchanged by
	 * postAddChallengeRequest.
	 */
	private String selectedGW = "-1";
	private String selectedWager = "-1";
	private String selectedCreditsWager = "0";
	/**
	 * Active filter choices. "-1" in any of them turns that criterion off, and all three at "-1"
	 * shows every challenge.
	 */
	private String filterSelectedGW = "-1";
	private String filterSelectedWager = "-1";
	private String filterSelectedCreditsWager = "-1";

	enum SortOptions {
		WagerSort, GameweekSort
	}

	SortOptions sortOption;
	TextView txtActiveSort;

	private TextView wagerSort;
	private TextView gwSort;
	private Dialog sortingDialog;
	private View sortingDialogView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) // filter clicked
		{
			if (data != null) {
				Bundle selectionBundle = data.getExtras();
				// These three extra keys match the ones put into the intents by onFilterClicked
				// and onAddChallengeClicked.
				filterSelectedGW = selectionBundle.getString("selectedgameweek");
				filterSelectedWager = selectionBundle.getString("selectedwager");
				filterSelectedCreditsWager = selectionBundle.getString("selectedcreditswager");

				filterList();
			}
		} else if (requestCode == 101 && resultCode == RESULT_OK) // add challenge clicked
		{
			if (data != null) {
				Bundle selectionBundle = data.getExtras();
				selectedGW = selectionBundle.getString("selectedgameweek");
				selectedWager = selectionBundle.getString("selectedwager");
				selectedCreditsWager = selectionBundle.getString("selectedcreditswager");

				postAddChallengeRequest();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_h2h_lobby);

		this.mContext = this;

		lobbyList = (ListView) findViewById(R.id.h2h_lobby_list);
		lobbyListAdapter = new LobbyListAdapter(this, lobbyObjects);
		lobbyList.setAdapter(lobbyListAdapter);

		LayoutInflater li = LayoutInflater.from(this);
		LinearLayout linearLayout = new LinearLayout(this);
		sortingDialog = new Dialog(this, R.style.NewDialog);
		// With a non-null root, inflate attaches the layout to linearLayout and returns that
		// wrapper, so sortingDialogView is the LinearLayout and findViewById searches inside it.
		sortingDialogView = li.inflate(R.layout.dialog_h2hlobby_sort, linearLayout);
		wagerSort = (TextView) sortingDialogView.findViewById(R.id.sortWager);
		gwSort = (TextView) sortingDialogView.findViewById(R.id.sortGameweek);

		// Wager sort is the starting order, matching sortOption below.
		txtActiveSort = (TextView) findViewById(R.id.h2h_sort_display);
		txtActiveSort.setText(this.mContext.getString(R.string.wager));

		sortOption = SortOptions.WagerSort;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered before getActivityData so a load that finishes after this call still reaches
		// the receiver; it is removed again in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("loadmanagerloadeddata"));
		getActivityData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * URL of the lobby request last issued; mMessageReceiver ignores broadcasts for any other URL.
	 */
	private String requestUrl = "";

	/**
	 * When LoadManager returns data at once it is shown immediately. A null result leaves the
	 * loading view up until mMessageReceiver delivers the data. handleEventSent passes true here
	 * to force a fresh load after a lobby action.
	 */
	private void getActivityData(Boolean bForceReload) {
		requestUrl = String.format(FiTConfig.g_geth2hlobby_url, SessionManager.getInstance().getDefaultSessionID());
		LoadingView.showLoading(this, true);

		String strTemp = LoadManager.getInstance().dataForURLString(requestUrl, bForceReload, 0);

		if (strTemp != null) {
			LoadingView.dismissLoading();
			activityDataReceived(strTemp);
		}
	}

	private void activityDataReceived(String data) {
		if (data != null) {
			// Both lists are cleared before parsing. If the JSON is malformed, challenges parsed
			// before the exception are kept and the rest are dropped.
			allLobbyObjects.clear();
			lobbyObjects.clear();

			try {
				JSONArray jArray = new JSONArray(data);

				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject = jArray.getJSONObject(i);
					H2HLobbyChallenge h2hLobbyChallObj = newH2HLobbyChallObj(jObject);
					allLobbyObjects.add(h2hLobbyChallObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The unfiltered copy is shown first, then sortList and filterList reapply the current
			// order and filter. filterList sorts again at its end.
			lobbyObjects.addAll(allLobbyObjects);
			lobbyListAdapter.notifyDataSetChanged();

			sortList();
			filterList();
		}
	}

	/**
	 * Expects a JSON object with "response" and "description", and always shows the description.
	 * On an OK response it force-reloads current head-to-heads, manager and active team, then
	 * finishes the activity. Missing keys throw JSONException, which the caller only logs.
	 */
	private void handleChallengeRequestSent(byte[] responseBody) throws JSONException {
		String json = new String(responseBody);
		JSONObject jobj = new JSONObject(json);
		String response = jobj.getString("response");
		String description = jobj.getString("description");
		Utils.simpleAlert(mContext, description);

		if (response.equalsIgnoreCase("OK")) {
			String sessionid = SessionManager.getInstance().getDefaultSessionID();
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getheadtoheadcurrents_url, sessionid),
					true,
					0);
			LoadManager.getInstance()
					.dataForURLString(String.format(Locale.ENGLISH, FiTConfig.g_getmanager_url, sessionid, ""),
							true, 0);
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getactiveuserteam_url, sessionid), true,
					0);

			finish();
		}
	}

	/**
	 * Needs a data connection, otherwise it only shows the offline alert. The loading view is
	 * dismissed in both the success and the failure callback.
	 */
	private void postAddChallengeRequest() {
		if (Utils.dataConnection(this)) {
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("fixtureweekid", selectedGW);
			params.put("wager", selectedWager);
			params.put("creditswager", selectedCreditsWager);

			LoadingView.showLoading(this, true);

			RequestManager.post(FiTConfig.g_addh2hlobbyrequest_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					try {
						handleChallengeRequestSent(responseBody);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.vc_challengeiteam_txt_sendchallengefailed));
				}
			});
		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	/**
	 * Accepts ("a") or withdraws ("w") the given lobby request, identified by its lobby id.
	 * Success goes to handleEventSent.
	 */
	private void postH2HTakeChallengeRequest(H2HLobbyChallenge challengeDetail,
			boolean withdrawRequest) {
		if (Utils.dataConnection(this)) {
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());

			params.put("lobbyrequestid", challengeDetail.getH2HLobbyId());

			if (withdrawRequest) {
				params.put("action", "w");
			} else {
				params.put("action", "a");
			}

			LoadingView.showLoading(this, true);

			RequestManager.post(FiTConfig.g_seth2hlobbyrequest_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					try {
						handleEventSent(responseBody);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(
							mContext,
							mContext.getString(R.string.vc_h2hlobby_txt_actionh2hfail));
				}
			});
		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}

	/**
	 * Reads the same response shape as handleChallengeRequestSent, but on OK the screen stays
	 * open. The lobby is refetched with bForceReload true, and competitions, current
	 * head-to-heads, manager and active team are reloaded.
	 */
	private void handleEventSent(byte[] responseBody) throws JSONException {
		String json = new String(responseBody);
		JSONObject jobj = new JSONObject(json);
		String response = jobj.getString("response");
		String description = jobj.getString("description");
		Utils.simpleAlert(mContext, description);

		if (response.equalsIgnoreCase("OK")) {
			String sessionid = SessionManager.getInstance().getDefaultSessionID();

			getActivityData(true);
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getcompetitions_url, sessionid),
					true,
					0);
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getheadtoheadcurrents_url, sessionid),
					true,
					0);
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getmanager_url, sessionid, ""),
					true,
					0);
			LoadManager.getInstance().dataForURLString(
					String.format(Locale.ENGLISH, FiTConfig.g_getactiveuserteam_url, sessionid),
					true,
					0);
		}
	}

	/**
	 * Keeps a challenge only if it matches every active criterion, compared as exact strings. For
	 * example, with gameweek "5" and both wagers at "-1", only challenges whose fixture week id is
	 * "5" remain. The result is then sorted again by the current sort option.
	 */
	private void filterList() {
		filteredLobbyObjects.clear();

		if (filterSelectedGW.equals("-1") && filterSelectedWager.equals("-1") && filterSelectedCreditsWager.equals("-1")) {
			filteredLobbyObjects.addAll(allLobbyObjects);
		} else {
			for (H2HLobbyChallenge h2hChallObj : allLobbyObjects) {
				boolean gwCheck = true;
				boolean wagerCheck = true;
				boolean creditsCheck = true;
				boolean displayObj = true;

				if (hasGamweekFilter()) {
					if (!filterSelectedGW.equals(h2hChallObj.getH2HFixtureWeekId())) {
						gwCheck = false;
					}
				}

				if (hasWagerFilter()) {
					if (!filterSelectedWager.equals(h2hChallObj.getWager())) {
						wagerCheck = false;
					}
				}

				if (hasCreditsFilter()) {
					if (!filterSelectedCreditsWager.equals(h2hChallObj.getFitCreditsWager())) {
						creditsCheck = false;
					}
				}

				displayObj = gwCheck && wagerCheck && creditsCheck;

				if (displayObj) {
					filteredLobbyObjects.add(h2hChallObj);
				}
			}
		}

		lobbyObjects.clear();
		lobbyObjects.addAll(filteredLobbyObjects);
		lobbyListAdapter.notifyDataSetChanged();

		sortList();
	}

	private boolean hasGamweekFilter() {
		return !filterSelectedGW.equals("-1");
	}

	private boolean hasWagerFilter() {
		return !filterSelectedWager.equals("-1");
	}

	private boolean hasCreditsFilter() {
		return !filterSelectedCreditsWager.equals("-1");
	}

	/**
	 * Calls the click handlers with a null view, which they do not use. They reapply the sort and
	 * dismiss the sort dialog; dismissing a dialog that is not showing has no effect.
	 */
	private void sortList() {
		if (sortOption == SortOptions.GameweekSort) {
			onSortGameweekClicked(null);
		} else if (sortOption == SortOptions.WagerSort) {
			onSortWagerClicked(null);
		}
	}

	/**
	 * Missing fields become empty strings through optString, except a missing credits wager, which
	 * becomes "0".
	 */
	private H2HLobbyChallenge newH2HLobbyChallObj(JSONObject jobj) {
		String h2hLobbyId = jobj.optString("headtoheadlobbyid");
		String h2hFixtureWeekId = jobj.optString("fixtureweekid");
		String teamid = jobj.optString("teamid");
		String badgeid = jobj.optString("badgeid");
		String name = jobj.optString("name");
		String wager = jobj.optString("wager");
		String manLastName = jobj.optString("mgrlastname");
		String manFirstName = jobj.optString("mgrfirstname");
		String mgrUserId = jobj.optString("mgruserid");
		String creditsWager = jobj.optString("creditswager", "0"); // default value to 0

		return new H2HLobbyChallenge(h2hLobbyId, h2hFixtureWeekId, teamid, badgeid, name, wager,
				manLastName, manFirstName, mgrUserId, creditsWager);
	}

	public void onLobbyActionBtnClicked(View v) {
		// The row button's tag holds its challenge. Utils decides from it and the user's current
		// team which action the button stands for.
		H2HLobbyChallenge h2hLobbyChallObj = (H2HLobbyChallenge) v.getTag();
		int btnType = Utils.getH2HLobbyActionBtnType(h2hLobbyChallObj, TeamManager.getInstance().getCurrentUserTeam());

		// button type 512 means the user withdraws the request
		boolean withdrawRequest = btnType == 512;
		postH2HTakeChallengeRequest(h2hLobbyChallObj, withdrawRequest);
	}

	public void onAddChallengeClicked(View v) {
		// Opens the filter screen with a different action and all choices at "-1". Its result
		// arrives in onActivityResult under code 101 and is posted as a new challenge.
		Intent intent = new Intent(this, H2HFilterActivity.class);
		intent.setAction("addchallengeh2hlobby");
		Bundle selectionBundle = new Bundle();
		selectionBundle.putString("selectedgameweek", "-1");
		selectionBundle.putString("selectedwager", "-1");
		selectionBundle.putString("selectedcreditswager", "-1");
		intent.putExtras(selectionBundle);
		startActivityForResult(intent, 101);
	}

	public void onFilterClicked(View v) {
		// Passes the current filter choices in the extras; the result comes back under code 100.
		Intent intent = new Intent(this, H2HFilterActivity.class);
		intent.setAction("filterh2hlobby");
		Bundle selectionBundle = new Bundle();
		selectionBundle.putString("selectedgameweek", filterSelectedGW);
		selectionBundle.putString("selectedwager", filterSelectedWager);
		selectionBundle.putString("selectedcreditswager", filterSelectedCreditsWager);
		intent.putExtras(selectionBundle);
		startActivityForResult(intent, 100);
	}

	/**
	 * Shows the active sort's name in the header and puts a tick at the right end of the matching
	 * row in the sort dialog, clearing it from the other row.
	 */
	private void setSortTicks() {
		if (sortOption == SortOptions.WagerSort) {
			txtActiveSort.setText(mContext.getString(R.string.wager));
			wagerSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
			gwSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (sortOption == SortOptions.GameweekSort) {
			txtActiveSort.setText(mContext.getString(R.string.gameweek));
			wagerSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			gwSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
		}
	}

	public void onSortClicked(View v) {
		setSortTicks();

		// The same view is set again each time the dialog opens, and cancelling the dialog
		// dismisses it.
		sortingDialog.setContentView(sortingDialogView);
		sortingDialog.setCancelable(true);
		sortingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				sortingDialog.dismiss();
			}
		});

		sortingDialog.show();
	}

	/**
	 * Sorts ascending by fixture week number. Ids that do not parse as numbers get negative
	 * infinity, so they come first: "3", "", "1" sorts to "", "1", "3".
	 */
	public void onSortGameweekClicked(View v) {
		sortOption = SortOptions.GameweekSort;
		setSortTicks();

		Collections.sort(lobbyObjects, new Comparator<H2HLobbyChallenge>() {
			@Override
			public int compare(H2HLobbyChallenge leftObj, H2HLobbyChallenge rightObj) {
				return Double.compare(sortValue(leftObj.getH2HFixtureWeekId()),
						sortValue(rightObj.getH2HFixtureWeekId())); // Ascending order
			}
		});

		sortingDialog.dismiss();
		lobbyListAdapter.notifyDataSetChanged();
	}

	/**
	 * Sorts descending by wager by swapping right and left in the compare. Unparseable wagers get
	 * negative infinity, so they end up last: "5", "x", "10" sorts to "10", "5", "x".
	 */
	public void onSortWagerClicked(View v) {
		sortOption = SortOptions.WagerSort;
		setSortTicks();

		Collections.sort(lobbyObjects, new Comparator<H2HLobbyChallenge>() {
			@Override
			public int compare(H2HLobbyChallenge leftObj, H2HLobbyChallenge rightObj) {
				return Double.compare(sortValue(rightObj.getWager()), sortValue(leftObj.getWager())); // Descending order
			}
		});

		sortingDialog.dismiss();
		lobbyListAdapter.notifyDataSetChanged();
	}

	/**
	 * Numbers are compared by value rather than as text, so "10" ranks above "9".
	 */
	private static double sortValue(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NEGATIVE_INFINITY;
		}
	}

	public void onViewClicked(View v) {
		// The row is found from the clicked view's position, which matches lobbyObjects because
		// the adapter shows that list.
		int listviewPosition = lobbyList.getPositionForView(v);
		H2HLobbyChallenge h2hChallObj = lobbyObjects.get(listviewPosition);

		// Both ids are parsed as integers. When the challenge is the user's own, no teamid extra
		// is added.
		int managerUserId = Integer.parseInt(h2hChallObj.getMngUserId());
		int myUserId = Integer.parseInt(Utils.getCurrentUserId(this));

		Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
		intent.putExtra("hideHome", true);

		if (managerUserId != myUserId) {
			String teamid = h2hChallObj.getTeamId();
			intent.putExtra("teamid", teamid);
		}
		startActivity(intent);
	}

	/**
	 * Receives LoadManager's "loadmanagerloadeddata" broadcasts. Every broadcast dismisses the
	 * loading view, but only one whose "url" equals requestUrl and that carries non-null data
	 * updates the lobby.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoadingView.dismissLoading();

			// Get extra data included in the Intent
			String url = intent.getStringExtra("url");

			if ((url.equals(requestUrl))) {
				String strTemp = intent.getStringExtra("data");

				if (strTemp != null) {
					activityDataReceived(strTemp);
				}
			}
		}
	};
}
