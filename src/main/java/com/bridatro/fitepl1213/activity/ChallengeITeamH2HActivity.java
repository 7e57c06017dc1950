/*
 * Lists the mini-league teams other than the user's own and, on a tap, asks the server whether a
 * head-to-head challenge against that team is available. onCreate fetches the team feed once;
 * dataLoaded turns each entry into a MiniLeaguesTeams object and sets the adapter. A tap sends an
 * availability GET whose reply either shows an error description or opens ChallengeITeamActivity
 * with the team, the meets count and the busy weeks. That screen is started with SET_H2H, and
 * onActivityResult shows the message it returns on success.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.ChallengeITeamH2HAdapter;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeITeamH2HActivity extends ListActivity {
	
	/**
	 * This is the request code for ChallengeITeamActivity, matched in onActivityResult.
	 */
	private static final int SET_H2H = 0;
	
	private Context mContext;
	
	private ArrayList<MiniLeaguesTeams> listChallengeITeam = new ArrayList<MiniLeaguesTeams>();
	private TextView noTeamsLbl;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SET_H2H && resultCode == RESULT_OK) {
			// "msg" is the description ChallengeITeamActivity puts in its result intent when the
			// challenge is accepted.
			Utils.simpleAlert(this, data.getStringExtra("msg"));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_challenge_iteam_h2h);
		noTeamsLbl = (TextView)findViewById(R.id.noTeamsLbl);
		mContext = this;
		
		// The list is loaded only here, so it is not refreshed when the user returns from a
		// challenge.
		getActivityData();
	}
	
	private void getActivityData() {
		
		if (!Utils.dataConnection(mContext)) {
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
		} else {
			LoadingView.showLoading(this, true);
			
			// The session id fills the first slot of the mini-league URL template and an empty
			// string fills the second.
			String url = String.format(FiTConfig.g_getminileague_url, SessionManager.getInstance().getDefaultSessionID(),
					"");
			
			RequestManager.get(url, null,  new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					String result = new String(responseBody);
					
					try {
						dataLoaded(result);
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemloadingh2hchallengeteams));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
					LoadingView.dismissLoading();
					
					Utils.simpleAlert(mContext, mContext.getString(R.string.couldntgeth2hchallengeteams));
				}
			});
		}
	}

	private void dataLoaded(String result) throws JSONException {
		if (result != null) {
			JSONObject dict = new JSONObject(result);
			
			int currentTeamId = TeamManager.getInstance().getCurrentUserTeamId();
			
			// Without a "teams" key, the list and adapter are left untouched and noTeamsLbl stays
			// visible.
			if (dict.has("teams")) {
				
				JSONArray teamsArray = dict.getJSONArray("teams");
				
				if (teamsArray == null)
					return;
				
				// The list is cleared before refilling so a reload does not duplicate teams.
				listChallengeITeam.clear();
				
				for (int i = 0; i < teamsArray.length(); i++) {
					
					JSONObject teamDict = teamsArray.getJSONObject(i);
					// getJSONObject sits outside this try, so a non-object entry aborts the whole
					// load with the onSuccess alert, while an entry that MiniLeaguesTeams rejects
					// is just skipped.
					try {
						MiniLeaguesTeams team = new MiniLeaguesTeams(teamDict);
						// This drops the user's own team so it cannot be challenged.
						if (team.teamId != currentTeamId) {
							listChallengeITeam.add(team);
						}
					} catch (FiTWrongServerResponce e) {
						e.printStackTrace();
					}
				}
				
				// The empty-list label is only ever hidden, never shown again, which is enough
				// because the list loads once.
				if (listChallengeITeam.size() > 0) {
					noTeamsLbl.setVisibility(View.GONE);
				}
				
				setListAdapter(new ChallengeITeamH2HAdapter(this, listChallengeITeam));
			}
		} else {
			Utils.simpleAlert(mContext, mContext.getString(R.string.couldntgeth2hchallengeteams));
		}
	}
	
	private void handleChallengeCheckRequestSent(byte[] responseBody, MiniLeaguesTeams team) throws JSONException {
		JSONObject respJSON = new JSONObject(new String(responseBody));
		
		// Only an explicit "ERROR" stops here; any other reply, including one without "response",
		// opens the challenge screen.
		if (respJSON.optString("response", "").equalsIgnoreCase("ERROR")) {
			Utils.simpleAlert(mContext, respJSON.optString("description", "there has been an error!"));
		} else {
			
			Intent challengeITeamActivity = new Intent(this, ChallengeITeamActivity.class);
			
			challengeITeamActivity.putExtra("minileagueteam", team);
			// Defaulting to "0" keeps the value numeric, which ChallengeITeamActivity needs when
			// it parses meets.
			challengeITeamActivity.putExtra("meets", respJSON.optString("meets", "0"));
			
			ArrayList<Integer> busyweeks = new ArrayList<Integer>();
			
			JSONArray busyWeeksArray = respJSON.optJSONArray("busyweeks");
			
			if (busyWeeksArray != null && busyWeeksArray.length() > 0) {
				
				for (int i = 0; i < busyWeeksArray.length(); i++) {
					// Each busy week is read as a string and parsed to an Integer;
					// ChallengeITeamActivity compares these values with gameweek array indices.
					busyweeks.add(Integer.valueOf(busyWeeksArray.getString(i)));
				}
					
			}
			
			challengeITeamActivity.putIntegerArrayListExtra("busyweeks", busyweeks);
			startActivityForResult(challengeITeamActivity, SET_H2H);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions at or past the end of the team list are ignored.
		if (position < listChallengeITeam.size()) {
			
			if (!Utils.dataConnection(this)) {
				Utils.simpleAlert(this, getString(R.string.offlineerror));
			} else {
			
				LoadingView.showLoading(this, true);
				
				// The team is held in a final local so the response callback still gets this team
				// after the request returns.
				final MiniLeaguesTeams opponentTeam = listChallengeITeam.get(position);
				
				String oppTeamId = String.format(Locale.ENGLISH, "%d", opponentTeam.teamId);
				String chalTeamId = String.format(Locale.ENGLISH, "%d", TeamManager.getInstance().getCurrentUserTeamId());
				
				// The template is filled with the session id, the challenger's team id and the
				// opponent's team id, in that order.
				String url = String.format(Locale.ENGLISH, FiTConfig.g_getheadtoheadavail_url,
						SessionManager.getInstance().getDefaultSessionID(),
						chalTeamId,
						oppTeamId);
				
				RequestManager.get(url, null,  new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LoadingView.dismissLoading();
						try {
							handleChallengeCheckRequestSent(responseBody, opponentTeam);
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.simpleAlert(mContext, mContext.getString(R.string.vc_teamstochallenge_txt_failedtocheckserver));
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
						LoadingView.dismissLoading();
						
						Utils.simpleAlert(mContext, mContext.getString(R.string.vc_teamstochallenge_txt_failedtocheckserver));
					}
				});
			}
		}
	}
}
