/*
 * Loads the player list from a cached server request, lets the user filter it by position, by an
 * "all players" or "shortlisted" tab and optionally by team, and shows it sorted by a remembered
 * criterion. onCreate wires the views, reads the saved sort and calls getActivityData, which
 * either gets data straight from LoadManager or waits for the "loadmanagerloadeddata" broadcast
 * whose url matches requestUrl. dataLoaded parses the JSON into playersList,
 * sortPlayersForPosition copies the matching players into visiblePlayersList, and
 * sortVisiblePlayers orders them and notifies the adapter. visiblePlayersList is the list given to
 * the adapter and is only cleared and refilled, never reassigned. A banner and a squad review
 * dialog are handled alongside.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.PlayerListAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.ShortlistManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BannerManager.BannerManagerDelegate {

	private static final String TAG = PlayerListActivity.class.getCanonicalName();
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the sort dialog for it.
	 */
	private static final int SORTALERT = 0;

	private Context mContext;
	/**
	 * Every player from the last parsed response, in server order; rebuilt by each dataLoaded
	 * call.
	 */
	private ArrayList<PlayerModel> playersList = new ArrayList<PlayerModel>();
	/**
	 * Filtered and sorted subset shown on screen; handed to the adapter in onCreate, then cleared
	 * and refilled in place by sortPlayersForPosition.
	 */
	private ArrayList <PlayerModel> visiblePlayersList = new ArrayList<PlayerModel>();
	private Button mAllBtn, mKeepersBtn, mDefendersBtn, mMidfieldersBtn, mForwardsBtn, mAllPlayersBtn, mShortlistedPlayersBtn;
	/**
	 * Either "ALL" or the tag of a position button, compared case-insensitively with
	 * PlayerModel.getPosition.
	 */
	private String currentPosition;
	private TextView text_player_list_sort;
	/**
	 * URL of the latest request; the broadcast receiver ignores any load whose url differs, and it
	 * stays empty until getActivityData runs.
	 */
	private String requestUrl = "";
	/**
	 * Sort options view, inflated once in onCreate and set as the content of the sort dialog.
	 */
	private View alertView;
	private Dialog sortDialog;
	private TextView sortAlphabetical;
	private TextView sortClub;
	private TextView sortPoints;
	private TextView sortValue;
	private TextView sortForm;
	/**
	 * Display text of the chosen sort, matched against string resources and persisted under the
	 * "sortValue" preference key.
	 */
	public String currentSort;
	private Dialog dialogSelections;
	private PlayerListAdapter mPlayersListAdapter;
	/**
	 * Id returned by BannerManager for this screen's request; bannerLoaded accepts only callbacks
	 * carrying this id.
	 */
	private int bannerId;
	private LinearLayout bannerLayout;


    /**
     * Which tab is active; the shortlisted tab narrows the list to player ids held by
     * ShortlistManager.
     */
    private enum PlayerListStates
    {
        eAllPlayers,
        eShortlistedPlayers
    }

    private PlayerListStates currentPlayerListState;
	/**
	 * When non-empty, only players whose team id is listed are shown; when empty, no team filter
	 * applies. It is filled only from the "teamids" extra when opened from transfers.
	 */
	private ArrayList<String> teamIds = new ArrayList<String>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_player_list);
		
		this.mContext = this;

		mPlayersListAdapter = new PlayerListAdapter(this, visiblePlayersList);
		ListView playersListView = (ListView)findViewById(R.id.playersListView);
		playersListView.setAdapter(mPlayersListAdapter);
		playersListView.setOnItemClickListener(this);
		
		text_player_list_sort = (TextView)findViewById(R.id.text_player_sort);
		mAllBtn			= (Button)findViewById(R.id.btn_player_list_all);
		mKeepersBtn		= (Button)findViewById(R.id.btn_player_list_gk);
		mDefendersBtn	= (Button)findViewById(R.id.btn_player_list_def);
		mMidfieldersBtn	= (Button)findViewById(R.id.btn_player_list_mid);
		mForwardsBtn	= (Button)findViewById(R.id.btn_player_list_for);
		// The "all positions" button starts selected to match currentPosition being set to "ALL"
		// below.
		mAllBtn.setSelected(true);
		mAllBtn.setTextAppearance(mContext, R.style.switchOn);

		// Did we get here from the transfer hub?
		Intent intent = getIntent();
		boolean fromTransfers = intent.getBooleanExtra("fromTransfers", false);
		// Coming from transfers swaps the home button for the review button, which opens
		// reviewPressed.
		if(fromTransfers)
		{
			findViewById(R.id.btn_title_home).setVisibility(View.GONE);
			findViewById(R.id.reviewBtn).setVisibility(View.VISIBLE);

			// If we have a list of team IDs then set our list as this
			if(intent.getExtras().containsKey("teamids")) {
				teamIds.addAll(intent.getStringArrayListExtra("teamids"));
			}
		}

        mAllPlayersBtn = (Button)findViewById(R.id.btn_tab_allplayers);
        mShortlistedPlayersBtn = (Button)findViewById(R.id.btn_tab_shortlistedplayers);
        mAllPlayersBtn.setOnClickListener(this);
        mShortlistedPlayersBtn.setOnClickListener(this);
        mAllPlayersBtn.setSelected(true);
        currentPlayerListState = PlayerListStates.eAllPlayers;

		// Set up the AlertView
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a non-null root, inflate attaches the layout to that new LinearLayout and returns
		// the LinearLayout, so alertView is a wrapper; the lookups below still find the option
		// views inside it.
		alertView = inflater.inflate(R.layout.dialog_alertbox_base_5options, new LinearLayout(this));
		sortAlphabetical = (TextView)alertView.findViewById(R.id.sortAlphabetical);
		sortClub = (TextView)alertView.findViewById(R.id.sortClub);
		sortPoints = (TextView)alertView.findViewById(R.id.sortPoints);
		sortValue = (TextView)alertView.findViewById(R.id.sortValue);
		sortForm = (TextView)alertView.findViewById(R.id.sortForm);

		// Get our preference - if none then standard
		SharedPreferences settings = getPreferences(0);
		// getPreferences(0) is this activity's private preference file, the same one
		// updateSortPref writes; alphabetical is the default when nothing was saved.
		currentSort = settings.getString("sortValue", mContext.getString(R.string.alphabetical));
		setSortAlertTick();

		// Must be set before getActivityData, because cached data makes dataLoaded run
		// synchronously, and sortPlayersForPosition calls equalsIgnoreCase on currentPosition.
		currentPosition = "ALL";
		getActivityData(false);

		bannerLayout = (LinearLayout)findViewById(R.id.bannerManagerView);
		BannerModel model = new BannerModel(null, null,"PlayerList", BannerManagerConstants.BannerSizes.EBanner53);
		// The banner view arrives later through bannerLoaded, matched on the returned id.
		bannerId = BannerManager.getInstance().requestBannerWithDetails(model, this, mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the activity is resumed, so LocalBroadcastManager
		// does not deliver loads that finish while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("loadmanagerloadeddata"));
        // Rebuilds the visible list whenever the activity comes to the front, so it reflects the
        // shortlist's current content and the current sort.
        sortPlayersForPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Saves the sort label's text, which setSortAlertTick keeps equal to currentSort.
		updateSortPref(text_player_list_sort.getText().toString());
	}

	// Broadcast receiver
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismiss loading
			LoadingView.dismissLoading();

			// Check if this is for us
			String url = intent.getStringExtra("url");
			// Other loads use the same broadcast action, so only the response for this screen's
			// last request URL is handled.
			if (url.equals(requestUrl)) {
				String data = intent.getStringExtra("data");
				// A broadcast without data is ignored apart from dismissing the loading view
				// above.
				if (data != null) {
					try {
						dataLoaded(data);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
						// After a parse failure both lists are emptied and the adapter refreshed,
						// so no half-parsed list stays on screen.
						playersList.clear();
						visiblePlayersList.clear();
						reloadListView();
						Utils.simpleAlert(PlayerListActivity.this, mContext.getString(R.string.failedtogetplayers));
					}
				}
			}
		}
	};

	@Override
	public void bannerLoaded(int _queuedBannerId, View bannerView) {
		// Callbacks for other banner requests are ignored; any banner already shown is replaced
		// rather than stacked.
		if (_queuedBannerId == bannerId && bannerView != null) {
			if (bannerLayout.getChildCount() > 0) {
				bannerLayout.removeAllViews();
			}
			bannerLayout.addView(bannerView);
			bannerLayout.invalidate();
		}
	}

	@Override
	public void bannerError(int _errorCode) {
		// Silently ignore banner load error
	}

	/**
	 * Sets requestUrl before asking LoadManager, so a later broadcast for it will match. (15 * 60
	 * * 1000) is 900,000 ms, fifteen minutes. When LoadManager returns null, nothing more happens
	 * here: the loading view stays up and the receiver handles the response.
	 */
	private void getActivityData(boolean refresh)
	{
		LoadingView.showLoading(this, true);
		requestUrl = String.format(FiTConfig.g_getplayers_url, SessionManager.getInstance().getDefaultSessionID());
		String data = LoadManager.getInstance().dataForURLString(requestUrl, refresh, (15 * 60 * 1000));
		if(data != null)
		{
			LoadingView.dismissLoading();
			try {
				dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Players: " + e.getLocalizedMessage());
				e.printStackTrace();
				Utils.simpleAlert(this, getString(R.string.failedtogetplayers));
			}
		}
	}

	/**
	 * Expects a JSON array of player objects. Both lists are cleared before parsing, so an
	 * exception partway through leaves playersList holding only the players parsed so far, until
	 * the caller's handler runs.
	 */
	private void dataLoaded(String data) throws JSONException {
		if (data != null) {
			// Clear my players list
			playersList.clear();
			visiblePlayersList.clear();
			JSONObject responseJSON;
			JSONArray data_player = new JSONArray(data);
			for (int i = 0; i < data_player.length(); i++) {
				responseJSON = data_player.getJSONObject(i);
				PlayerModel mPlayer = new PlayerModel(responseJSON);
				playersList.add(mPlayer);
			}
			sortPlayersForPosition();
		} else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayers));
		}
	}
	
	/**
	 * Rebuilds visiblePlayersList from playersList using three filters: position unless it is
	 * "ALL", tab, and teamIds when non-empty. Then it re-sorts the result. Example: position
	 * "MID", shortlist tab, teamIds ["5"], shortlist ["12"]: player 12 is kept only if it is a MID
	 * on team 5.
	 */
	private void sortPlayersForPosition()
	{
		// Clear the player list
		visiblePlayersList.clear();
		
		// Check what kind of player we're looking for
		if(!currentPosition.equalsIgnoreCase("ALL"))
		{
            // Are we looking in All Players or in Shortlisted Players?
            if (currentPlayerListState == PlayerListStates.eAllPlayers) {
                for (PlayerModel element : playersList) {
                    if (teamIds.size() == 0) {
                        if (element.getPosition().equalsIgnoreCase(currentPosition)) {
                            visiblePlayersList.add(element);
                        }
                    } else {
                        if (element.getPosition().equalsIgnoreCase(currentPosition) && teamIds.contains(element.getTeamId())) {
                            visiblePlayersList.add(element);
                        }
                    }
                }
            } else {
                // The shortlist is looked up by the current user's team id as a string; a null
                // shortlist leaves the visible list empty. On this tab the players come in
                // shortlist order until sortVisiblePlayers reorders them.
                JSONArray shortlist = ShortlistManager.getInstance().getShortlist(String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
                if (shortlist != null) {
                    // Each shortlisted id is checked against every loaded player, so the work
                    // grows with shortlist length times player count.
                    for (int i = 0; i < shortlist.length(); i++) {
                        String playerId = shortlist.optString(i);
                        for (PlayerModel element : playersList) {
                            if (teamIds.size() == 0) {
                                if (element.getPlayerId().equalsIgnoreCase(playerId) && element.getPosition().equalsIgnoreCase(currentPosition)) {
                                    visiblePlayersList.add(element);
                                }
                            } else {
                                if (element.getPlayerId().equalsIgnoreCase(playerId) && element.getPosition().equalsIgnoreCase(currentPosition) && teamIds.contains(element.getTeamId())) {
                                    visiblePlayersList.add(element);
                                }
                            }
                        }
                    }
                }
			}
		}
		else
		{
			// Return ALL players
            if (currentPlayerListState == PlayerListStates.eAllPlayers) {
                if (teamIds.size() == 0) {
                    // No position or team filter on the all-players tab means every loaded player
                    // is shown.
                    visiblePlayersList.addAll(playersList);
                } else {
                    for (PlayerModel element : playersList) {
                        if (teamIds.contains(element.getTeamId())) {
                            visiblePlayersList.add(element);
                        }
                    }
                }
            } else {
                JSONArray shortlist = ShortlistManager.getInstance().getShortlist(String.valueOf(TeamManager.getInstance().getCurrentUserTeamId()));
                if (shortlist != null) {
                    for (int i = 0; i < shortlist.length(); i++) {
                        String playerId = shortlist.optString(i);
                        for (PlayerModel element : playersList) {
                            if (teamIds.size() == 0) {
                                if (element.getPlayerId().equalsIgnoreCase(playerId)) {
                                    visiblePlayersList.add(element);
                                }
                            } else {
                                if (element.getPlayerId().equalsIgnoreCase(playerId) && teamIds.contains(element.getTeamId())) {
                                    visiblePlayersList.add(element);
                                }
                            }
                        }
                    }
                }
			}
		}
		// Call the sort
		sortVisiblePlayers();
	}
	
	/**
	 * Closes this screen, returning to whatever activity is below it.
	 */
	public void home(View view)
	{
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both tab buttons go to tabSelected, which tells them apart by id.
		if (id == R.id.btn_tab_allplayers) {
			tabSelected(v);
		} else if (id == R.id.btn_tab_shortlistedplayers) {
			tabSelected(v);
		} else if (id == R.id.btn_dialog_alertbox_base_ok) {
			dialogSelections.dismiss();
		}
	}

    /**
     * Any view other than the all-players tab is treated as the shortlisted tab; the selected
     * states of both tab buttons are updated together.
     */
    private void tabSelected(View v)
    {
        if(v.getId() == R.id.btn_tab_allplayers)
        {
            currentPlayerListState = PlayerListStates.eAllPlayers;
            mAllPlayersBtn.setSelected(true);
            mShortlistedPlayersBtn.setSelected(false);
        }
        else
        {
            currentPlayerListState = PlayerListStates.eShortlistedPlayers;
            mAllPlayersBtn.setSelected(false);
            mShortlistedPlayersBtn.setSelected(true);
        }
        sortPlayersForPosition();
    }

	/**
	 * Activity.showDialog calls onCreateDialog only the first time for an id and then reuses that
	 * dialog, so sortDialog and alertView are set up once.
	 */
	public void sortBtnPressed(View view)
	{
		showDialog(SORTALERT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		sortDialog = new Dialog(this, R.style.NewDialog);
		switch (id) {
		case SORTALERT:
			sortDialog.setContentView(alertView);
			return sortDialog;
		default:
			return sortDialog;
		}

	}

	/**
	 * The tapped option's tag must equal one of the sort string resources. Any other value gets no
	 * tick, and sortVisiblePlayers falls through to the form sort. Steps: save preference, update
	 * ticks, sort, close dialog.
	 */
	public void sortOptionSelected(View arg0)
	{
		String value = (String)arg0.getTag();
		currentSort = value;
		// Update our preference
		updateSortPref(value);
		// Update UI Tick positions
		setSortAlertTick();
		// Sort the players
		sortVisiblePlayers();
		// Dismiss dialog
		sortDialog.dismiss();
	}
	
	/**
	 * Puts the tick drawable on the right of the option matching currentSort and clears the
	 * others, since resource id 0 removes a drawable.
	 */
	private void setSortAlertTick()
	{
		text_player_list_sort.setText(currentSort);
		boolean alphaSort	= currentSort.equalsIgnoreCase(getString(R.string.alphabetical));
		boolean clubSort	= currentSort.equalsIgnoreCase(getString(R.string.club));
		boolean pointsSort	= currentSort.equalsIgnoreCase(getString(R.string.points));
		boolean valueSort	= currentSort.equalsIgnoreCase(getString(R.string.value));
		boolean formSort	= currentSort.equalsIgnoreCase(getString(R.string.form));
		sortAlphabetical.setCompoundDrawablesWithIntrinsicBounds(0, 0, alphaSort ? R.drawable.alertbox_tick	: 0, 0);
		sortClub.setCompoundDrawablesWithIntrinsicBounds(0, 0, clubSort ? R.drawable.alertbox_tick		: 0, 0);
		sortPoints.setCompoundDrawablesWithIntrinsicBounds(0, 0, pointsSort ? R.drawable.alertbox_tick	: 0, 0);
		sortValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, valueSort ? R.drawable.alertbox_tick	: 0, 0);
		sortForm.setCompoundDrawablesWithIntrinsicBounds(0, 0, formSort ? R.drawable.alertbox_tick		: 0, 0);
	}
	
	private void updateSortPref(String value)
	{
		// Update our preference
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("sortValue", value);
		// commit writes synchronously, so the value is stored before onCreate reads it on a later
		// launch.
		editor.commit();
	}
	
	/**
	 * Only visiblePlayersList is sorted; playersList keeps server order, which is why every
	 * re-filter ends here.
	 */
	private void sortVisiblePlayers()
	{
		if(currentSort.equalsIgnoreCase(mContext.getString(R.string.alphabetical)))
		{
			Collections.sort(visiblePlayersList, new Utils.sortAlphabetical());
		}

		else if(currentSort.equalsIgnoreCase(mContext.getString(R.string.club)))
		{
			// Collections.sort is stable, so sorting by position first and then by club leaves
			// players grouped by club with position order inside each club.
			Collections.sort(visiblePlayersList, new Utils.sortPosition());
			Collections.sort(visiblePlayersList, new Utils.sortClub());
		}

		else if(currentSort.equalsIgnoreCase(mContext.getString(R.string.value)))
		{
			Collections.sort(visiblePlayersList, new Utils.sortValue());
		}

		else if(currentSort.equalsIgnoreCase(mContext.getString(R.string.points)))
		{
			Collections.sort(visiblePlayersList, new Utils.sortPoints());
		}

		else
		{
			Collections.sort(visiblePlayersList, new Utils.sortForm());
		}
		
		reloadListView();
	}
		
	private void reloadListView()
	{
		mPlayersListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks only the tapped position button as selected, comparing views by identity with the five
	 * fields. Its tag becomes currentPosition, and only a tag equal to "ALL" in any case turns
	 * position filtering off.
	 */
	public void pressedPosition(View view)
	{
		mAllBtn.setSelected(view == mAllBtn);
		mAllBtn.setTextAppearance(mContext,view == mAllBtn ? R.style.switchOn : R.style.switchOffPressed);
		mKeepersBtn.setSelected(view == mKeepersBtn);
		mKeepersBtn.setTextAppearance(mContext,view == mKeepersBtn ? R.style.switchOn : R.style.switchOffPressed);
		mDefendersBtn.setSelected(view == mDefendersBtn);
		mDefendersBtn.setTextAppearance(mContext,view == mDefendersBtn ? R.style.switchOn : R.style.switchOffPressed);
		mMidfieldersBtn.setSelected(view == mMidfieldersBtn);
		mMidfieldersBtn.setTextAppearance(mContext,view == mMidfieldersBtn ? R.style.switchOn : R.style.switchOffPressed);
		mForwardsBtn.setSelected(view == mForwardsBtn);
		mForwardsBtn.setTextAppearance(mContext,view == mForwardsBtn ? R.style.switchOn : R.style.switchOffPressed);

		currentPosition = (String)view.getTag();
		sortPlayersForPosition();
	}

	public void reviewPressed(View view)
	{
		// Set up the Dialog
		final Dialog dialogSelections = new Dialog(this, R.style.NewDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View alertView = inflater.inflate(R.layout.dialog_alertbox_base_pickiteam_selectionsreview, new LinearLayout(this));
		Button butt = (Button)alertView.findViewById(R.id.btn_dialog_alertbox_base_ok);
		butt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				dialogSelections.dismiss();
			}
		});
		TextView gkSelections = (TextView)alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_gk);
		TextView defSelections = (TextView)alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_def);
		TextView midSelections = (TextView)alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_mid);
		TextView forSelections = (TextView)alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_for);
		TextView budgetSelections = (TextView)alertView.findViewById(R.id.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget);
		FiTGameEngine engine = FiTGameEngine.getInstance(mContext);
		// Counts positions in the squad with pending transfers applied; any position other than
		// GK, DEF or MID is counted as a forward.
		ArrayList<PlayerModel> testTeam = engine.teamWithTransfersIncluded();
		Float remainingBudget = engine.remainingTransferBudget(true);
		int gkCount = 0;
		int defCount = 0;
		int midCount = 0;
		int forCount = 0;
		for(PlayerModel model : testTeam)
		{
			if(model.getPosition().equalsIgnoreCase("GK"))
			{
				gkCount++;
			}
			else if(model.getPosition().equalsIgnoreCase("DEF"))
			{
				defCount++;
			}
			else if(model.getPosition().equalsIgnoreCase("MID"))
			{
				midCount++;
			}
			else
			{
				forCount++;
			}
		}

		// Gk
		if(gkCount > 1)
		{
			gkSelections.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		
		// Def
		if(defCount > 5)
		{
			defSelections.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		
		// Mid
		if(midCount > 5)
		{
			midSelections.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		// For
		if(forCount > 3)
		{
			forSelections.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		gkSelections.setText(String.format(Locale.getDefault(),"%d", gkCount));
		defSelections.setText(String.format(Locale.getDefault(),"%d", defCount));
		midSelections.setText(String.format(Locale.getDefault(),"%d", midCount));
		forSelections.setText(String.format(Locale.getDefault(),"%d", forCount));

        if (remainingBudget < 0)
		{
			budgetSelections.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		// The sign is written separately from Math.abs so the minus sits before the pound sign,
		// giving -1.5 as "-£1.5m". The default locale decides the decimal separator.
		budgetSelections.setText(String.format(Locale.getDefault(),"%s\u00a3%.1fm", remainingBudget < 0 ? "-" : "", Math.abs(remainingBudget)));

		dialogSelections.setContentView(alertView);
		dialogSelections.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row index is checked against the visible list before it is used. PlayerModel is
		// passed as an intent extra, so it must be Serializable or Parcelable. The team id is
		// always "premierleague".
		if(i < visiblePlayersList.size()) {
			// Launch the player page
			Intent intent = new Intent(this, ITeamPlayerPageActivity.class);
			intent.putExtra("player", visiblePlayersList.get(i));
			intent.putExtra("teamid", "premierleague");
			startActivity(intent);
		}
	}
}
