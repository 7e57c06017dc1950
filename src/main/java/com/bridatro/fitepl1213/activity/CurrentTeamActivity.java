/*
 * Shows the user's team with pending transfers applied as a list, and opens a player's detail page
 * when a row is tapped, passing the player together with the team's id, name and badge. A fixtures
 * button opens the match centre with the home button hidden.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.adapter.PlayerListAdapter;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;

import java.util.ArrayList;

public class CurrentTeamActivity extends ListActivity {

	private ArrayList<PlayerModel> mCurrentPlayers = new ArrayList<PlayerModel>();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_currentteamactivity);
		mContext = this;

		// Built once in onCreate, so the list does not change while the activity is alive even if
		// transfers change.
		mCurrentPlayers = FiTGameEngine.getInstance(this).teamWithTransfersIncluded();

		PlayerListAdapter teamAdapter = new PlayerListAdapter(this,
				mCurrentPlayers);
		setListAdapter(teamAdapter);
	}

	// hide home button from base activity
	public void fixturesBtnPressed(View v) {
		Intent intent = new Intent(mContext, MatchCentreActivity.class);
		intent.putExtra("hideHome", true);
		mContext.startActivity(intent);
	}

	// player detail page
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps on rows past the end of the player list, such as extra list rows, are ignored.
		if (position < mCurrentPlayers.size()) {

			Intent i =new Intent(this,
					ITeamPlayerPageActivity.class);
			// The player goes into the Intent as an extra, so PlayerModel has to be Serializable
			// or Parcelable.
			i.putExtra("player", mCurrentPlayers.get(position));
			i.putExtra("teamid", String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
			// optString gives an empty string if currentTeam has no such key.
			i.putExtra("team", FiTGameEngine.getInstance(mContext).currentTeam.optString("userteamname"));
			i.putExtra("badgeid",FiTGameEngine.getInstance(mContext).currentTeam.optString("badgeid") );
			startActivity(i);
		}

	}
}
