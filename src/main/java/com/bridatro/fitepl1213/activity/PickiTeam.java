/*
 * Runs the screen where the user builds an eleven-player team. The full player list is fetched
 * from the server, filtered by position and sorted into a sticky-header list that sits below a
 * pitch header. Players are bought and sold through the shared FiTGameEngine, whose teamSelection
 * list is the single source of truth that the pitch shirts, the budget label and the list buttons
 * are redrawn from. onCreate opens a picking session on the engine; cancel and back close it with
 * false, and confirm closes it with true. Confirm then either posts the selection to the server or
 * opens the team details screen.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.PickiTeamListAdapter;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements DialogInterface.OnClickListener so that taps on a row of the selection dialog built
 * in presentTeamSelection arrive in onClick below.
 */
public class PickiTeam extends Activity implements DialogInterface.OnClickListener {

	private static final String TAG = PickiTeam.class.getName();

	private Context mContext;
	/**
	 * Position filter set from the tag of the pressed view. "ALL" turns filtering off; any other
	 * value is compared case-insensitively with each PlayerModel.getPosition().
	 */
	public String currentPosition;
	/**
	 * Holds every player from the last load, while visiblePlayersList holds the filtered, sorted
	 * subset on screen. The adapter keeps the visiblePlayersList instance itself, so that list is
	 * cleared and refilled in place and never reassigned.
	 */
	private ArrayList<PlayerModel> playersList = new ArrayList<PlayerModel>();
	private ArrayList<PlayerModel> visiblePlayersList = new ArrayList<PlayerModel>();
	/**
	 * One holder per position inside the pitch header. Each child is a shirt view tagged with its
	 * player id.
	 */
	private LinearLayout keeperView;
	private LinearLayout defendersView;
	private LinearLayout midfieldersView;
	private LinearLayout forwardsView;
	private TextView mBudgetLbl;
	private TextView mTeamStatusLbl;

	/**
	 * Stays false until reloadListView has run once, and chooses which row that method scrolls to.
	 */
	private boolean firstLoadSeen;
	private PickiTeamListAdapter listAdapter;
	private StickyListHeadersListView list;
	/**
	 * Holds one of the localized sort labels, compared against the string resources in
	 * setSortAlertTick and sortVisiblePlayers.
	 */
	private String currentSort;
	private Dialog sortDialog = null;
	/**
	 * Inflated once in onCreate and reused as the sort dialog's content, so its tick marks stay as
	 * they were between showings.
	 */
	private View alertView = null;
	private static final int SORTALERT = 0;
	/**
	 * Chooses the confirm path: posting to the server when true, opening the details screen when
	 * false.
	 */
	private boolean updatingTeam = false;
	private LinearLayout mConfirmBtnLayout;
	private LinearLayout mUnlimitedChangesLayout;

	/**
	 * URL of the last players request. The broadcast receiver accepts data only when the url it
	 * carries equals this value.
	 */
	private String requestUrl="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_pickiteam_activity);
		mContext = this;

		// Only the presence of the extra matters; its value is never read.
		if (getIntent().hasExtra("updatingTeam")) {
			updatingTeam = true;
		}

		// The picking session must exist before the rest of onCreate runs, because
		// updateBankHeader reads teamSelection from it.
		FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);

		mBudgetLbl = (TextView) findViewById(R.id.pickiteamBudgetLbl);
		mTeamStatusLbl = (TextView) findViewById(R.id.pickiteamPlayersLbl);
		list = (StickyListHeadersListView) findViewById(R.id.list);
		mConfirmBtnLayout = (LinearLayout) findViewById(R.id.confirmBtnLayout);
		mUnlimitedChangesLayout = (LinearLayout) findViewById(R.id.unlimitedChangesLayout);

		// inflate with a non-null root attaches the layout to that root and returns the root, so
		// pitchView is the new wrapper LinearLayout and findViewById searches inside it.
		LinearLayout pitchView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.l_pickiteam_pitchheader, new LinearLayout(mContext));
		keeperView = (LinearLayout) pitchView.findViewById(R.id.keeperHolder);
		defendersView = (LinearLayout) pitchView.findViewById(R.id.defendersHolder);
		midfieldersView = (LinearLayout) pitchView.findViewById(R.id.midfieldersHolder);
		forwardsView = (LinearLayout) pitchView.findViewById(R.id.forwardsHolder);

		// Added as a non-selectable header, so it sits at list position 0. pitchBtnPressed,
		// validateTeam and the first reloadListView scroll there to show the pitch.
		list.addHeaderView(pitchView, null, false);

		listAdapter = new PickiTeamListAdapter(this,visiblePlayersList);
		list.setAdapter(listAdapter);

		// As with the pitch header, alertView is the wrapper LinearLayout that holds the
		// five-option layout.
		alertView = LayoutInflater.from(PickiTeam.this).inflate(R.layout.dialog_alertbox_base_5options, new LinearLayout(mContext));
		// The sort choice persists in this activity's private preferences under "sortValue", falls
		// back to the alphabetical label, and is written back by updateSortPref.
		currentSort = this.getPreferences(MODE_PRIVATE).getString("sortValue",mContext.getString(R.string.alphabetical));
		setSortAlertTick();

		// Must be set before getActivityData, because dataLoaded goes on to
		// sortPlayersForPosition, which reads it.
		currentPosition = "ALL";
		updateBankHeader();
		getActivityData();
	}

	protected void onResume() {
		super.onResume();

		// The receiver is registered only while the activity is resumed; onPause unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("loadmanagerloadeddata"));
		JSONObject app = LoadManager.getInstance().app();
		if (app!= null) {
			// When the app JSON is null, the banner's visibility is left exactly as it was.
			if (app.optBoolean("preseason",false)) {
				TextView seasonStartLbl = (TextView) mUnlimitedChangesLayout.findViewById(R.id.unlimitedChangesMsg);

				// If seasonstart is missing, the upper-cased not-available label is used. Parsing
				// it then fails and that raw text is what the banner shows.
				String seasonStartDate = app.optString("seasonstart",mContext.getString(R.string.na).toUpperCase());
				// The API value is read as GMT in a fixed English pattern, then formatted in the
				// device locale and time zone as weekday, day, month name, year, then hour and
				// minute with am/pm.
				SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				apiDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mma", Locale.getDefault());
				try {
					Date date = apiDateFormat.parse(seasonStartDate);
					seasonStartDate = dateFormat.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				seasonStartLbl.setText(String.format(mContext.getString(R.string.youcanmakeunlimitedchangestoyourstartinglineupuntil),seasonStartDate));
				mUnlimitedChangesLayout.setVisibility(View.VISIBLE);
				Log.v(TAG, "Show preseason");

			}else {
				Log.v(TAG, "Hide preseason");
				mUnlimitedChangesLayout.setVisibility(View.GONE);
			}
		}
		// A full rebuild, because the engine's selection may have changed while another activity
		// was in front.
		checkPitch(true);
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * The menu key opens the current-selection dialog; every other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			presentTeamSelection(null);
			return true;
		default: {
			return super.onKeyDown(keyCode,event);
		}
		}
	}

	/**
	 * Hides the banner only until the next onResume, which shows it again during preseason.
	 */
	public void closePreseasonMsgPressed(View v) {
		mUnlimitedChangesLayout.setVisibility(View.GONE);
	}

	/* PITCH VIEW FUNCTIONALITY */

	private void checkPitch(boolean repopulate) {
		if (repopulate) {
			keeperView.removeAllViews();
			defendersView.removeAllViews();
			midfieldersView.removeAllViews();
			forwardsView.removeAllViews();
			for (PlayerModel pm : FiTGameEngine.getInstance(mContext).teamSelection) {
				updatePitchView(pm,true);
			}
		}else {
			int keepers = keeperView.getChildCount();
			int defenders = defendersView.getChildCount();
			int midfielders = midfieldersView.getChildCount();
			int forwards = forwardsView.getChildCount();

			if ((keepers + defenders + midfielders + forwards) != FiTGameEngine.getInstance(mContext).teamSelection.size()) {
				ArrayList<PlayerModel> keepers2 = new ArrayList<PlayerModel>();
				ArrayList<PlayerModel> defenders2 = new ArrayList<PlayerModel>();
				ArrayList<PlayerModel> midfielders2 = new ArrayList<PlayerModel>();
				ArrayList<PlayerModel> forwards2 = new ArrayList<PlayerModel>();

				for (PlayerModel pm : FiTGameEngine.getInstance(mContext).teamSelection) {
					// Same grouping as updatePitchView: any position other than GK, DEF or MID
					// counts as a forward.
					if (pm.getPosition().equalsIgnoreCase("GK")) {
						keepers2.add(pm);
					}else if (pm.getPosition().equalsIgnoreCase("DEF")) {
						defenders2.add(pm);
					}else if (pm.getPosition().equalsIgnoreCase("MID")) {
						midfielders2.add(pm);
					}else {
						forwards2.add(pm);
					}
				}

				// For keepers, a smaller selected count clears the holder and a larger one appends
				// the first selected keeper's shirt.
				if (keepers2.size() != keepers) {
					if (keepers2.size() < keepers) {
						keeperView.removeAllViews();
					}else {
						updatePitchView(keepers2.get(0),true);
					}
				}

				if (defenders2.size() != defenders) {
					defendersView.removeAllViews();
					for (PlayerModel pm: defenders2) {
						updatePitchView(pm,true);
					}
				}
				if (midfielders2.size() != midfielders) {
					midfieldersView.removeAllViews();
					for (PlayerModel pm: midfielders2) {
						updatePitchView(pm,true);
					}
				}
				if (forwards2.size() != forwards) {
					forwardsView.removeAllViews();
					for (PlayerModel pm: forwards2) {
					updatePitchView(pm,true);
					}
				}
			}
		}
	}

	/* PLAYER LIST FUNCTIONALITY */

	private void getActivityData() {
		LoadingView.showLoading(this, true);
		requestUrl = String.format(FiTConfig.g_getplayers_url, SessionManager.getInstance().getDefaultSessionID());
		RequestManager.get(requestUrl, null,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				LoadingView.dismissLoading();
				// Decoded with the platform default charset.
				String jsonStr = new String(responseBody);
				try {
					dataLoaded(jsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemloadingplayers));
					finish();
				}

			}
			@Override

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LoadingView.dismissLoading();
				Utils.simpleAlert(mContext,mContext.getString(R.string.couldntgetplayers));
			}
		});
	}

	/**
	 * Expects a JSON array of player objects and replaces both lists with it, then filters and
	 * sorts, which reloads the list. A null string only alerts, and malformed JSON is thrown to
	 * the caller to handle.
	 */
	private void dataLoaded(String responseObj) throws JSONException {
		if (responseObj != null) {
			playersList.clear();
			visiblePlayersList.clear();
			JSONArray playerlist = new JSONArray(responseObj);
			for (int c=0;c<playerlist.length();c++) {
				PlayerModel pm = new PlayerModel(playerlist.getJSONObject(c));
				playersList.add(pm);
			}
			sortPlayersForPosition();
		}else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayers));
		}
	}

	/* BUTTON FUNCTIONALITY */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the session with false, the same as the cancel button; confirm passes true.
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
		finish();
	}

	public void pickiteamCancelBtnPressed(View v) {
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
		finish();
	}

	public void pickiteamHelpBtnPressed(View v) {
		Intent helpIntent = new Intent(this, HelpPager.class);
		// The topic is sent as the enum's ordinal, so reordering HelpTopics changes which topic
		// opens.
		helpIntent.putExtra("topic", HelpActivity.HelpTopics.eChoosingTeamTopic.ordinal());
		startActivity(helpIntent);
	}

	public void sortBtnPressed(View v) {
		// With managed dialogs, onCreateDialog runs only the first time an id is shown, and later
		// calls reuse that same dialog.
		showDialog(SORTALERT);
	}

	public void pitchBtnPressed(View v) {
		list.smoothScrollToPosition(0);
	}

	/* ALERT FUNCTIONALITY */

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stored in a field so that sortOptionSelected can dismiss it. alertView can have only one
		// parent, which this single creation respects.
		sortDialog = new Dialog(this, R.style.NewDialog);
		switch(id) {
		case(SORTALERT): sortDialog.setContentView(alertView);
		}
		return sortDialog;
	}

	/**
	 * Each option view's tag is its sort label and must match one of the compared string
	 * resources. The steps run in order: store the label, persist it, move the tick, re-sort,
	 * close the dialog.
	 */
	public void sortOptionSelected(View v) {
		String tag = (String) v.getTag();
		currentSort = tag;
		updateSortPref(currentSort);
		setSortAlertTick();
		sortVisiblePlayers();
		sortDialog.dismiss();
	}

	/**
	 * Puts the tick drawable in the right-hand compound slot of the matching option and clears the
	 * others by passing 0. A label that matches none leaves no tick at all.
	 */
	private void setSortAlertTick() {
		TextView t1,t2,t3,t4,t5;
		t1 = (TextView)alertView.findViewById(R.id.sortAlphabetical);
		t2 = (TextView)alertView.findViewById(R.id.sortClub);
		t3 = (TextView)alertView.findViewById(R.id.sortPoints);
		t4 = (TextView)alertView.findViewById(R.id.sortValue);
		t5 = (TextView)alertView.findViewById(R.id.sortForm);
		boolean sortAlphabetical = currentSort.equalsIgnoreCase(getString(R.string.alphabetical));
		boolean sortClub = currentSort.equalsIgnoreCase(getString(R.string.club));
		boolean sortPoints = currentSort.equalsIgnoreCase(getString(R.string.points));
		boolean sortValue = currentSort.equalsIgnoreCase(getString(R.string.value));
		boolean sortForm = currentSort.equalsIgnoreCase(getString(R.string.form));

		t1.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortAlphabetical ? R.drawable.alertbox_tick : 0, 0);
		t2.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortClub ? R.drawable.alertbox_tick : 0, 0);
		t3.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortPoints ? R.drawable.alertbox_tick : 0, 0);
		t4.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortValue ? R.drawable.alertbox_tick : 0, 0);
		t5.setCompoundDrawablesWithIntrinsicBounds(0, 0,sortForm ? R.drawable.alertbox_tick : 0, 0);
	}
	private void updateSortPref(String value) {
		SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("sortValue",value);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	private void sortVisiblePlayers() {
		if (currentSort.equalsIgnoreCase(mContext.getString(R.string.alphabetical))) {
			Collections.sort(visiblePlayersList, new Utils.sortAlphabetical());
		}else if (currentSort.equalsIgnoreCase(mContext.getString(R.string.club))) {
			Collections.sort(visiblePlayersList,new Utils.sortPosition());
			Collections.sort(visiblePlayersList, new Utils.sortClub());
		}
		else if (currentSort.equalsIgnoreCase(mContext.getString(R.string.value))) {
			Collections.sort(visiblePlayersList, new Utils.sortValue());
		}
		else if (currentSort.equalsIgnoreCase(mContext.getString(R.string.points))) {
			Collections.sort(visiblePlayersList, new Utils.sortPoints());
		}else {
			Collections.sort(visiblePlayersList, new Utils.sortForm());

		}
		reloadListView();
	}

	/**
	 * The first call scrolls to 0, the pitch header, and later calls scroll to 1, the first player
	 * row below it.
	 */
	private void reloadListView() {
		listAdapter.notifyDataSetChanged();
		list.smoothScrollToPosition((firstLoadSeen) ? 1 : 0);		if (!firstLoadSeen) {
			firstLoadSeen = true;
		}
	}

	/**
	 * The view's tag becomes the filter and the list is rebuilt from playersList straight away.
	 */
	public void pressedPosition(View v) {
		String tag = (String) v.getTag();
		currentPosition = tag;
		sortPlayersForPosition();
	}
	/**
	 * For example, with currentPosition "MID" and 3 of 10 loaded players at MID, the visible list
	 * becomes those 3, sorted by the current choice.
	 */
	private void sortPlayersForPosition() {
		visiblePlayersList.clear();
		if (!currentPosition.equalsIgnoreCase("ALL")) {
			for (PlayerModel player : playersList) {
				if (player.getPosition().equalsIgnoreCase(currentPosition)) {
					visiblePlayersList.add(player);
				}
			}
		}else {
			visiblePlayersList.addAll(playersList);
		}
		sortVisiblePlayers();
	}

	/* LIST ADAPTER ON CLICK METHODS*/

	public void buySellPressed(Integer position) {
		PlayerModel pm = visiblePlayersList.get(position);
		FiTGameEngine.PurchaseState state = FiTGameEngine.getInstance(mContext).purchaseStateForPlayer(pm);
		if (state == FiTGameEngine.PurchaseState.ESellPlayer) {
			FiTGameEngine.getInstance(mContext).sellPlayer(pm);
			updatePitchView(pm,false);
		}else {
			if (FiTGameEngine.getInstance(mContext).buyPlayer(pm)) {
				updatePitchView(pm,true);
			}
		}
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The player object itself travels as an intent extra, together with a fixed team id.
	 */
	public void playerNamePressed(Integer position) {
		if (position < visiblePlayersList.size()) {
			Intent intent = new Intent(this, ITeamPlayerPageActivity.class);
			intent.putExtra("player", visiblePlayersList.get(position));
			intent.putExtra("teamid", "premierleague");
			startActivity(intent);
		}
	}

	/**
	 * playersRequired is 11 minus the selection size. At 0, validateTeam decides the label and the
	 * confirm button. Otherwise the club-limit message wins over the count message, and the
	 * confirm button is hidden. For the plural suffix, 1 player adds an empty string and 3 players
	 * add the plural string.
	 */
	private void updateBankHeader() {
		int playersRequired = 0;
		FiTGameEngine fg = FiTGameEngine.getInstance(mContext);
		playersRequired = 11 - fg.teamSelection.size();
		if (playersRequired == 0) {
			validateTeam();
		} else {
			if (!fg.validNumberOfPlayersFromEachTeam(fg.teamSelection)) {
				mTeamStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
				mTeamStatusLbl.setTextColor(getResources().getColor(R.color.red));
			} else {
				mTeamStatusLbl.setText(String.format(mContext.getString(R.string.youneedmoreplayersformat), playersRequired,
						(playersRequired == 1) ? "" : mContext.getString(R.string.plural)));
				mTeamStatusLbl.setTextColor(getResources().getColor(R.color.BtnTextDarkBg));
			}
			mConfirmBtnLayout.setVisibility(View.GONE);
		}
		// The budget label turns red whenever the engine's remaining budget is below zero.
		boolean budgetExceeded = fg.remainingTeamBuildingBudget() < 0;
		mBudgetLbl.setTextColor((budgetExceeded) ? getResources().getColor(R.color.red) : getResources().getColor(R.color.greenText));
		mBudgetLbl.setText(String.format(mContext.getString(R.string.budgetleftformat), fg.remainingTeamBuildingBudget()));
	}

	/**
	 * Chooses the holder from the player's position. Adding appends a new shirt. Removing deletes
	 * the first child whose tag matches the player id case-insensitively, and does nothing if no
	 * child matches.
	 */
	private void updatePitchView(PlayerModel pm,boolean adding) {
		LinearLayout holder;
		if (pm.getPosition().equalsIgnoreCase("GK")) {
			holder = keeperView;
		}else if (pm.getPosition().equalsIgnoreCase("DEF")) {
			holder = defendersView;
		}else if (pm.getPosition().equalsIgnoreCase("MID")){
			holder = midfieldersView;
		}else {
			holder = forwardsView;
		}

		if (adding) {
			View shirtView = createShirtView(pm);
			holder.addView(shirtView);
		}else {
			for (int i=0;i<holder.getChildCount();i++) {
				View pitchShirt = holder.getChildAt(i);
				String playerId = (String) pitchShirt.getTag();
				if (playerId.equalsIgnoreCase(pm.getPlayerId())) {
					holder.removeView(pitchShirt);
					break;
				}
			}
		}
	}

	/**
	 * Both the shirt root and its delete button are tagged with the player id: updatePitchView
	 * reads the root's tag and delPlayerPressed reads the button's. A weight of 1 gives every
	 * shirt an equal share of the row's width.
	 */
	private View createShirtView(PlayerModel pm) {
		View v = View.inflate(mContext, R.layout.l_shirtview, null);
		v.setTag(pm.getPlayerId());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		v.setLayoutParams(params);
		ImageView shirtImage = (ImageView) v.findViewById(R.id.shirtView);
		RelativeLayout nameHolder = (RelativeLayout) v.findViewById(R.id.img_player_position);
		TextView playerLbl = (TextView) v.findViewById(R.id.playerNameLbl);
		TextView playerPoints = (TextView) v.findViewById(R.id.playerPtsLbl);
		ImageButton delBtn = (ImageButton) v.findViewById(R.id.playerDelBtn);

		delBtn.setTag(pm.getPlayerId());
		playerLbl.setText(pm.getSurname());
		playerPoints.setText(pm.getPoints());

		setNameHolderBg(pm.getPosition(), nameHolder);
		// Goalkeepers share one shirt image; every other shirt image is keyed by the player's team
		// id.
		String imageURL = String.format(Locale.getDefault(),"https://s3-eu-west-1.amazonaws.com/live.content.bridatro.com/teamshirtimages/iPhone_v2/%s.png",
				pm.getPosition().equalsIgnoreCase("GK")?"goalkeeper":pm.getTeamId());

		// Shows a blank shirt placeholder while the image loads and resizes it to 51 by 50
		// converted through the display metrics.
		Picasso.get().load(imageURL).placeholder(Utils.getResId("pitchview_playershirt_blank")).
				resize(Utils.convertToDisplayMetrics(51,this),Utils.convertToDisplayMetrics(50,this)).into(shirtImage);

		return v;
	}

	private void setNameHolderBg(String position,RelativeLayout view) {
		if (position.equalsIgnoreCase("GK")) {
			view.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
		}else if (position.equalsIgnoreCase("DEF")) {
			view.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
		}else if (position.equalsIgnoreCase("MID")) {
			view.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
		}else {
			view.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
		}
	}

	/**
	 * Runs three checks in order, and each failure overwrites the label. When several fail, the
	 * last one's message shows: for example, being over budget with too many players from one club
	 * shows the club message. A valid team shows the success text, reveals confirm and scrolls up
	 * to the pitch.
	 */
	private void validateTeam() {
		FiTGameEngine fg = FiTGameEngine.getInstance(mContext);

		boolean validTeam = true;
		if (fg.remainingTeamBuildingBudget() < 0) {
			mTeamStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughmoney));
			mTeamStatusLbl.setTextColor(getResources().getColor(R.color.red));
			validTeam = false;
		}
		if (!fg.validTeamFormation(fg.teamSelection)) {
			mTeamStatusLbl.setText(mContext.getString(R.string.invalidteamformation));
			mTeamStatusLbl.setTextColor(getResources().getColor(R.color.red));
			validTeam = false;
		}
		if (!fg.validNumberOfPlayersFromEachTeam(fg.teamSelection)) {
			mTeamStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
			mTeamStatusLbl.setTextColor(getResources().getColor(R.color.red));
			validTeam = false;
		}
		if (validTeam) {
			mTeamStatusLbl.setText(mContext.getString(R.string.youhavepicked11players));
			mTeamStatusLbl.setTextColor(getResources().getColor(R.color.BtnTextDarkBg));
			mConfirmBtnLayout.setVisibility(View.VISIBLE);
			list.smoothScrollToPosition(0);
		}else {
			mConfirmBtnLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * In updating mode the selection is posted to the server. Otherwise the activity finishes and
	 * opens the details screen after clearing the shared FiTState flag.
	 */
	public void pickTeamConfirmPressed(View v) {
		FiTGameEngine.getInstance(mContext).endPickingNewTeam(true);
		if (updatingTeam) {
			try {
				sendUpdatedPlayers();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			finish();
			Intent intent = new Intent(this, ITeamDetailsActivity.class);
			FiTState.IS_PLAYER_LIST_FROM_PICK_ITEAM = false;
			startActivity(intent);
		}
	}

	/**
	 * Needs a data connection. It posts the session id and a JSON array string of {"playerid": id}
	 * objects. A responsecode of 0 activates the selection, refreshes team data, resets
	 * TeamManager and returns home. Any other code shows the server's description. Unparseable
	 * responses, network failures and being offline each alert and start a new picking session, so
	 * the user can keep editing.
	 */
	private void sendUpdatedPlayers() throws JSONException {
		if (Utils.dataConnection(this.mContext)){

			LoadingView.showLoading(this.mContext,true);
			FiTGameEngine.getInstance(this.mContext).endPickingNewTeam(true);
			JSONArray playersListArray = new JSONArray();
			ArrayList<PlayerModel> myXI = FiTGameEngine.getInstance(this.mContext).teamSelection;
			for (PlayerModel pm : myXI) {
				JSONObject player = new JSONObject();
				player.put("playerid", pm.getPlayerId());
				playersListArray.put(player);
			}

			RequestParams requestParams = new RequestParams();
			requestParams.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			requestParams.put("array", playersListArray.toString());

			RequestManager.post(FiTConfig.g_update_user_team_url, requestParams,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();

					String jsonstr = new String(responseBody);
					JSONObject jsonResponse = null;
					try {
						jsonResponse = new JSONObject(jsonstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonResponse != null) {
						// optInt gives 0 when responsecode is absent, which counts as success
						// here.
						int responseCode = jsonResponse.optInt("responsecode");
						String description = jsonResponse.optString("description");

						if (responseCode == 0) {
							FiTGameEngine.getInstance(mContext).selectedTeamActivated();
							LoadManager.getInstance().refreshActiveTeamSpecificData();
							TeamManager.getInstance().resetNormal();
							Intent goHome = new Intent(mContext,FiTHomeScreen.class);
							// If the home screen is already in the back stack, CLEAR_TOP finishes
							// every activity above it, this one included.
							goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(goHome);
						}else {
							Utils.simpleAlert(mContext, description);
							FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
						}
					}else {
						Utils.simpleAlert(mContext, mContext.getString(R.string.iteamupdatefailed));
						FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.iteamupdatefailed));
					FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
				}
			});
		}else {
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
			FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
		}
	}

	/**
	 * Does nothing when the selection is empty. Rows list surnames in teamSelection order, so the
	 * dialog index passed to onClick is also the teamSelection index. The OK button only
	 * dismisses.
	 */
	public void presentTeamSelection(View v) {
		if (FiTGameEngine.getInstance(mContext).teamSelection.size() == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(PickiTeam.this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(mContext.getString(R.string.currentiteamselectiontapplayertoremove));
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PickiTeam.this, android.R.layout.select_dialog_singlechoice);
		ArrayList<PlayerModel> players = FiTGameEngine.getInstance(mContext).teamSelection;
		for (PlayerModel pm : players) {
			arrayAdapter.add(pm.getSurname());
		}

		// Cancel button
		builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setAdapter(arrayAdapter, PickiTeam.this);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {	// sell the player picked from the selection list
		FiTGameEngine instance = FiTGameEngine.getInstance(mContext);
		// Relies on teamSelection being unchanged since the dialog was built, so that which still
		// points at the tapped player.
		PlayerModel pm = instance.teamSelection.get(which);
		instance.sellPlayer(pm);
		// Uses the count-based sync rather than a full rebuild, since only one player left.
		checkPitch(false);
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Sells the first selected player whose id matches the button's tag, then stops. If none
	 * matches, only the pitch, header and list are refreshed.
	 */
	public void delPlayerPressed(View v) {
		String playerId = (String) v.getTag();
		FiTGameEngine instance = FiTGameEngine.getInstance(mContext);
		for (PlayerModel pm : instance.teamSelection) {
			if (playerId.equalsIgnoreCase(pm.getPlayerId())) {
				instance.sellPlayer(pm);
				break;
			}
		}

		checkPitch(false);
		updateBankHeader();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Receives data that LoadManager broadcasts locally. The loader is dismissed for every
	 * broadcast, but data is parsed only when its url extra equals requestUrl. Parse errors are
	 * only logged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			LoadingView.dismissLoading();
			String url = intent.getStringExtra("url");
			if (url.equals(requestUrl)) {
				String jsonstr = intent.getStringExtra("data");
				if (jsonstr != null) {
					try {
						dataLoaded(jsonstr);
					} catch (JSONException e) {
						Log.v(TAG,"Couldn't parse data: "+e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};
}
