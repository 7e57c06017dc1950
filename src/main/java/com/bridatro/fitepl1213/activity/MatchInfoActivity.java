/*
 * Shows one fixture's date, status, score, goal scorers with their assists, and each side's
 * starting and substitute players, plus an optional embedded video player. onCreate sets up the
 * views and two WebViews, then asks the shared LoadManager for the fixture JSON. When data comes
 * back at once it is parsed straight away; otherwise the activity relies on a local broadcast
 * carrying the same URL, which it only hears while resumed. dataLoaded fills the header and goal
 * rows, splits players into four lists that updateDisplay draws for whichever team button is
 * selected, and, when the response flags it, posts a token request whose reply loads HTML into
 * both WebViews. A banner is requested in onCreate and removed again in onDestroy with the id it
 * returned.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.FixtureModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own banner delegate and click listener, so banner callbacks and taps on the
 * video toggle button arrive here.
 */
public class MatchInfoActivity extends Activity implements BannerManager.BannerManagerDelegate, View.OnClickListener {
	private static final String TAG = MatchInfoActivity.class.getName();
	private Context mContext;
	private FixtureModel mFixtureModel;
	private TextView mFixtureDateLbl;
	private TextView mFixtureStatusLbl;

	private TextView mHomeTeamLbl;
	private TextView mAwayTeamLbl;
	private TextView mHomeTeamScoreLbl;
	private TextView mAwayTeamScoreLbl;

	private LinearLayout mStartingPlayersLayout;
	private LinearLayout mSubstitutePlayersLayout;
	private LinearLayout mGoalAssistHolder;

	private Button mHomeBtn;
	private Button mAwayBtn;
	
	/**
	 * These four lists start empty, so a team switch before any data arrives just draws nothing.
	 * Each parse that carries a players array replaces them with new lists rather than clearing
	 * them.
	 */
	private ArrayList<PlayerModel> homeTeamPlayers = new ArrayList<PlayerModel>();
	private ArrayList<PlayerModel> awayTeamPlayers = new ArrayList<PlayerModel>();
	private ArrayList<PlayerModel> homeTeamSubs = new ArrayList<PlayerModel>();
	private ArrayList<PlayerModel> awayTeamSubs = new ArrayList<PlayerModel>();
	/**
	 * Holds the URL of the latest fixture request so the receiver can ignore broadcasts for other
	 * URLs. It stays empty until getActivityData builds it.
	 */
	private String requestUrl = "";

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause. Broadcasts sent while the
		// activity is paused do not reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner that onCreate requested, using the id it returned.
		BannerManager.getInstance().removeBanner(bannerId);
	}

	@Override
	public void bannerLoaded(int bannerId, View adView) {
		// Only the banner this activity asked for is shown, and callbacks with no view are
		// ignored. Old children are removed first, so a repeated load replaces the ad instead of
		// stacking a second one.
		if (bannerId == this.bannerId && adView != null) {
			if (bannerLayout.getChildCount() > 0) {
				bannerLayout.removeAllViews();
			}
			bannerLayout.addView(adView);
			bannerLayout.invalidate();
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The loading view is dismissed on every broadcast, even one for another URL, before
			// the URL check.
			LoadingView.dismissLoading();
			String dataRequestURL = intent.getStringExtra("url");
			// Only the response to this screen's own fixture request is parsed; data for other
			// URLs is ignored.
			if (dataRequestURL.equals(requestUrl))
			{
				String serverData = intent.getStringExtra("data");
				if (serverData != null) {
					try {
						dataLoaded(serverData);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: "+e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void bannerError(int bannerId) {
	}

	private WebView webView;
	private WebView mMatchInfoLandscape;
	private LinearLayout mMatchInfoPortrait;
	private Button csbBtn;
	private LinearLayout bannerLayout;
	/**
	 * Returned by BannerManager in onCreate. It is used to match bannerLoaded callbacks and to
	 * remove the banner in onDestroy.
	 */
	private int bannerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is left to the system. onConfigurationChanged below then switches
		// between the portrait layout and the landscape WebView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.l_match_info);
		mContext = this;

        mMatchInfoPortrait = (LinearLayout) findViewById(R.id.matchInfoPortrait);
        mMatchInfoLandscape = (WebView) findViewById(R.id.matchInfoLandscape);
		mHomeBtn = (Button) findViewById(R.id.btn_match_info_home_team);
		// Home starts selected, so the first updateDisplay draws the home lists.
		mHomeBtn.setSelected(true);
		mAwayBtn = (Button) findViewById(R.id.btn_match_info_away_team);
		mFixtureDateLbl = (TextView) findViewById(R.id.text_match_info_fixturedate);
		mFixtureStatusLbl = (TextView) findViewById(R.id.text_match_info_status);

		mHomeTeamLbl = (TextView) findViewById(R.id.text_match_info_home_team);
		mAwayTeamLbl = (TextView) findViewById(R.id.text_match_info_away_team);
		mHomeTeamScoreLbl = (TextView) findViewById(R.id.text_match_info_home_score);
		mAwayTeamScoreLbl = (TextView) findViewById(R.id.text_match_info_away_team_score);

		mStartingPlayersLayout = (LinearLayout) findViewById(R.id.layout_match_info_starting_list);
		mSubstitutePlayersLayout = (LinearLayout) findViewById(R.id.layout_match_info_substitutes_list);
		mGoalAssistHolder = (LinearLayout) findViewById(R.id.linear_match_info_goals_assists);
		webView = (WebView) findViewById(R.id.csbWebview);
		csbBtn = (Button) findViewById(R.id.csbBtn);
		csbBtn.setOnClickListener(this);

		// A minimum initial scale, together with overview mode and a wide viewport, zooms the
		// loaded page out to fit the view width. JavaScript is on because the embedded player page
		// is scripted.
		webView.setInitialScale(1);
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient());
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// The landscape WebView gets the same settings; it later holds the wider mini player page.
		mMatchInfoLandscape.setInitialScale(1);
		mMatchInfoLandscape.setWebChromeClient(new WebChromeClient());
		webSettings = mMatchInfoLandscape.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		mMatchInfoLandscape.setVerticalScrollBarEnabled(false);
		mMatchInfoLandscape.setHorizontalScrollBarEnabled(false);
		mMatchInfoLandscape.setWebViewClient(new WebViewClient());
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// The caller's fixture supplies the id for the request. If it has no block time,
		// dataLoaded replaces it with one built from the response.
		mFixtureModel = (FixtureModel)getIntent().getSerializableExtra("fixtureInfo");
		// False lets the load manager answer from data it already holds.
		getActivityData(false);
		
		bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		BannerModel bannerModel = new BannerModel(null, null, "MatchInfo", BannerManagerConstants.BannerSizes.EBanner53);
		bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Exactly one of the two containers is visible after a change: the WebView in landscape,
    	// the portrait layout otherwise.
    	boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    	mMatchInfoLandscape.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
    	mMatchInfoPortrait.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }
    
	private void getActivityData(boolean forceUpdate) {
		LoadingView.showLoading(this, true);
		// The URL is built from the session id and the fixture id. It is stored before the load
		// call so that a later broadcast for it passes the receiver's URL check.
		requestUrl = String.format(FiTConfig.g_getfixture_url, SessionManager.getInstance().getDefaultSessionID(), mFixtureModel.getFixtureid());
		// A non-null result is parsed here at once. For a null result the code relies on
		// mMessageReceiver to dismiss the loading view and parse the data when it arrives.
		String data = LoadManager.getInstance().dataForURLString(requestUrl, forceUpdate, 2 * 60 * 1000);
		if (data != null) {
			LoadingView.dismissLoading();
			try {
				dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for match info: "+e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == csbBtn) {
			// Each tap flips the button's selected state, and the video WebView's visibility
			// follows it.
			csbBtn.setSelected(!csbBtn.isSelected());
			webView.setVisibility(csbBtn.isSelected() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Parses one fixture response and refreshes every section of the screen from it. A
	 * JSONException from a required field stops the rest of the refresh and is passed to the
	 * caller, which logs it.
	 */
	private void dataLoaded(String data) throws JSONException {
		if (data != null) {
			JSONObject obj = new JSONObject(data);
			// A fixture that came by its id alone (a fit:// link) takes the loaded fixture.
			if (mFixtureModel.getFixtureblocktime().isEmpty()) {
				mFixtureModel = new FixtureModel(obj);
			}
			// The pattern gives the full weekday name, a two-digit day, the full month name, a
			// four-digit year, then 12-hour time with AM or PM, always with English names whatever
			// the device locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mm a", Locale.ENGLISH);
			mFixtureDateLbl.setText(dateFormat.format(Utils.convertStringLocalTime(mFixtureModel.getFixtureblocktime())));
			mHomeTeamLbl.setText(obj.optString("hometeamname", ""));
			mAwayTeamLbl.setText(obj.optString("awayteamname", ""));
			mHomeTeamScoreLbl.setText(obj.optString("hometeamscore", ""));
			mAwayTeamScoreLbl.setText(obj.optString("awayteamscore", ""));
			String status = obj.optString("status", "");
			// The codes ft, ns and ht map to fixed titles and colours, and s shows the response's
			// matchtime text. Any other status leaves the label as it was.
			if (status.equalsIgnoreCase("ft")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.ftTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.MatchStateGreenColour));
			} else if (status.equalsIgnoreCase("ns")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.vsTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.MatchStateBlueColour));
			} else if (status.equalsIgnoreCase("ht")) {
				mFixtureStatusLbl.setText(mContext.getString(R.string.htTitle));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.MatchStateRedColour));
			} else if (status.equalsIgnoreCase("s")) {
				mFixtureStatusLbl.setText(obj.optString("matchtime", ""));
				mFixtureStatusLbl.setTextColor(mContext.getResources().getColor(R.color.MatchStateRedColour));
			}
			// Not-started matches skip the goal section. Otherwise the holder is cleared first so
			// that a reload does not duplicate rows.
			if (!status.equalsIgnoreCase("ns")) {
				mGoalAssistHolder.removeAllViews();

				JSONArray scorerHome = new JSONArray();
				JSONArray scorerAway = new JSONArray();
				JSONArray assistants = new JSONArray();

				// Each entry is either a scorer (type g or og) or an assist (type a), and other
				// types are dropped. Assists from both sides share one list and are matched later
				// by the id of the goal they belong to.
				if (obj.has("homegoals")) {
					for (int i = 0; i < obj.getJSONArray("homegoals").length(); i++) {
						JSONObject dict = obj.getJSONArray("homegoals").getJSONObject(i);
						if (dict.getString("type").equalsIgnoreCase("g") || dict.getString("type").equalsIgnoreCase("og")) {
							scorerHome.put(dict);
						} else if (dict.getString("type").equalsIgnoreCase("a")) {
							assistants.put(dict);
						}
					}
				}

				if (obj.has("awaygoals")) {
					for (int i = 0; i < obj.getJSONArray("awaygoals").length(); i++) {
						JSONObject dict = obj.getJSONArray("awaygoals").getJSONObject(i);
						if (dict.getString("type").equalsIgnoreCase("g") || dict.getString("type").equalsIgnoreCase("og")) {
							scorerAway.put(dict);
						} else if (dict.getString("type").equalsIgnoreCase("a")) {
							assistants.put(dict);
						}
					}
				}

				// Row i pairs the i-th home scorer with the i-th away scorer. For example, 3 home
				// goals and 1 away goal give 3 rows, and only the first row has an away name.
				int maxCount = Math.max(scorerHome.length(), scorerAway.length());
				for (int i = 0; i < maxCount; i++) {
					LinearLayout scorerLayout = new LinearLayout(mContext);
					View scoreView = getLayoutInflater().inflate(R.layout.item_of_result_and_fixtures_light_gray, scorerLayout, true);

					// An id stays empty when that side has no scorer at this index.
					String homePlayerID = "";
					String awayPlayerID = "";
					if (scorerHome.length() > i) {
						TextView textView = (TextView) scoreView.findViewById(R.id.text_res_fix_player_home_name);
						homePlayerID = scorerHome.getJSONObject(i).getString("fixtureplayerpointid");
						// For example, an own goal by surname Lee at fixturetime 45 reads "Lee
						// (og) (45)", and a normal goal drops the "(og)" part.
						textView.setText(String.format("%s%s (%s)", scorerHome.getJSONObject(i).getString("surname"), scorerHome.getJSONObject(i).getString("type").equalsIgnoreCase("og") ? " (og)" : "", scorerHome.getJSONObject(i).getString("fixturetime")));
					}
					if (scorerAway.length() > i) {
						TextView textView = (TextView) scoreView.findViewById(R.id.text_res_fix_player_away_name);
						awayPlayerID = scorerAway.getJSONObject(i).getString("fixtureplayerpointid");
						textView.setText(String.format("%s%s (%s)", scorerAway.getJSONObject(i).getString("surname"), scorerAway.getJSONObject(i).getString("type").equalsIgnoreCase("og") ? " (og)" : "", scorerAway.getJSONObject(i).getString("fixturetime")));
					}
					mGoalAssistHolder.addView(scoreView);
					String homeAssist = "";
					String awayAssist = "";
					// Each assist's parent id is checked against the home goal, then against the
					// away goal. If several assists match the same side, the last one wins.
					for (int j = 0; j < assistants.length(); j++) {
						JSONObject dict = assistants.getJSONObject(j);
						if (dict.getString("parentfixtureplayerpointid").equalsIgnoreCase(homePlayerID)) {
							homeAssist = dict.getString("surname");
						} else if (dict.getString("parentfixtureplayerpointid").equalsIgnoreCase(awayPlayerID)) {
							awayAssist = dict.getString("surname");
						}
					}
					// An assist row is added only when at least one side has an assister, and it
					// goes directly under its goal row.
					if (homeAssist.length() > 0 || awayAssist.length() > 0) {
						LinearLayout layout = new LinearLayout(mContext);
						View assisView = getLayoutInflater().inflate(R.layout.item_of_result_and_fixtures_gray, layout, true);
						TextView homeno = (TextView) assisView.findViewById(R.id.text_res_fix_player_home_name);
						TextView awayno = (TextView) assisView.findViewById(R.id.text_res_fix_player_away_name);
						homeno.setText(homeAssist);
						awayno.setText(awayAssist);
						mGoalAssistHolder.addView(assisView);
					}
				}
			}
			// When homeplayers is missing, the previous home lists stay as they are. A selection
			// of exactly "start" goes to the starters, and any other value goes to the
			// substitutes.
			JSONArray playersArray = obj.optJSONArray("homeplayers");
			if (playersArray != null) {
				homeTeamPlayers = new ArrayList<PlayerModel>();
				homeTeamSubs = new ArrayList<PlayerModel>();
				for (int i = 0; i < playersArray.length(); i++) {
					PlayerModel playerModel = new PlayerModel(playersArray.optJSONObject(i));
					if (playerModel.getSelection().equals("start")) {
						// add to starting
						homeTeamPlayers.add(playerModel);
					} else {
						// add to subs
						homeTeamSubs.add(playerModel);
					}
				}
				// Both lists are ordered by the numeric rank Utils.numericForPosition gives each
				// position.
				Collections.sort(homeTeamPlayers, new PositionSort());
				Collections.sort(homeTeamSubs, new PositionSort());
			}
			playersArray = obj.optJSONArray("awayplayers");
			if (playersArray != null) {
				awayTeamPlayers = new ArrayList<PlayerModel>();
				awayTeamSubs = new ArrayList<PlayerModel>();
				for (int i = 0; i < playersArray.length(); i++) {
					PlayerModel playerModel = new PlayerModel(playersArray.optJSONObject(i));
					if (playerModel.getSelection().equals("start")) {
						// add to starting
						awayTeamPlayers.add(playerModel);
					} else {
						// add to subs
						awayTeamSubs.add(playerModel);
					}
				}
				Collections.sort(awayTeamPlayers, new PositionSort());
				Collections.sort(awayTeamSubs, new PositionSort());
			}
			// The player lists are drawn only after both sides have been parsed.
			updateDisplay();
			// When csb is absent it defaults to "0", which means no video. Any other value
			// requests a token for the fixture's uuid, and a missing uuid passes null, which
			// addCsbToken ignores.
			if (!obj.optString("csb", "0").equalsIgnoreCase("0")) {
				addCsbToken(obj.optString("uuid", null));
			}
		} else {
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetmatchinfo));
		}
	}

	private void addCsbToken(String uuidString) {
		// The request needs both a uuid and a data connection; without them nothing is sent and
		// the video controls stay unchanged.
		if (uuidString != null && Utils.dataConnection(mContext)) {
			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("uuid", uuidString);

			// A failed request leaves the screen unchanged, because onFailure does nothing.
			RequestManager.post(FiTConfig.g_add_csb_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// A missing responsecode defaults to 5, so only an explicit 0 counts as
						// success. Any other code logs the server's description.
						if (obj.optInt("responsecode", 5) == 0) {
							obj = obj.optJSONObject("data");
							if (obj != null) {
								String partnerId = obj.optString("partnerid", "");
								String eventId = obj.optString("eventid", "");
								String userId = obj.optString("userid", "");
								// Both player URLs carry the partner, event and user ids from the
								// reply. The second adds mini mode and a 1200 by 600 size.
								String videoUrl = String.format(Locale.getDefault(), "https://secure.performgaming.performgroup.com/streaming/watch/event/index.html?partnerId=%s&eventId=%s&userId=%s", partnerId, eventId, userId);
								String mininiUrl = String.format(Locale.getDefault(), "https://secure.performgaming.performgroup.com/streaming/watch/event/index.html?partnerId=%s&eventId=%s&userId=%s&mode=mini&width=%s&height=%s", partnerId, eventId, userId, "1200", "600");
								// The portrait page frames the full player at 600 by 438 on a
								// black background. The landscape page below frames the mini
								// player at 1200 by 600, the same size given in its URL.
								String testVideoData = "<!DOCTYPE html>" +
										"<html>" +
										" <head>" +
										" <meta charset=\"UTF-8\">" +
										"<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" />" +
										" <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
										" <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />" +
										"</head>" +
										" <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\">" +
										" <iframe style=\"background:black;\" width='600' height='438' src=\""+videoUrl+"\" frameborder=\"0\"></iframe>" +
										" </body>" +
										" </html> ";
								String miniTestVideoData = "<!DOCTYPE html>" +
										"<html>" +
										" <head>" +
										" <meta charset=\"UTF-8\">" +
										"<meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" />" +
										" <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
										" <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" />" +
										"</head>" +
										" <body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\">" +
										" <iframe style=\"background:black;\" width='1200' height='600' src=\""+mininiUrl+"\" frameborder=\"0\"></iframe>" +
										" </body>" +
										" </html> ";
								// The base URL gives the inline HTML the player's host as its
								// origin, so its relative stylesheet link resolves against that
								// host.
								webView.loadDataWithBaseURL("https://secure.performgaming.performgroup.com", testVideoData, "text/html", "UTF-8", null);
								mMatchInfoLandscape.loadDataWithBaseURL("https://secure.performgaming.performgroup.com", miniTestVideoData, "text/html", "UTF-8", null);
								// The toggle button appears only once both pages are loaded. The
								// portrait video stays hidden until the button is tapped.
								csbBtn.setVisibility(View.VISIBLE);
							}
						} else {
							Log.v(MatchInfoActivity.class.getCanonicalName(), obj.optString("description", ""));
						}
					} catch (JSONException e) {
						// A malformed reply hides both the toggle button and the video view.
						csbBtn.setVisibility(View.GONE);
						webView.setVisibility(View.GONE);
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Both containers are rebuilt from scratch from the lists for whichever team button is
	 * selected.
	 */
	private void updateDisplay() {
		mStartingPlayersLayout.removeAllViews();
		mSubstitutePlayersLayout.removeAllViews();
		ArrayList<PlayerModel> showStartPlayerArray = mHomeBtn.isSelected() ? homeTeamPlayers : awayTeamPlayers;
		ArrayList<PlayerModel> showSubstitutePlayerArray = mHomeBtn.isSelected() ? homeTeamSubs : awayTeamSubs;
		for (PlayerModel playerModel : showStartPlayerArray) {
			View playerView = getPlayerView(playerModel);
			mStartingPlayersLayout.addView(playerView);
		}
		for (PlayerModel playerModel : showSubstitutePlayerArray) {
			View playerView = getPlayerView(playerModel);
			mSubstitutePlayersLayout.addView(playerView);
		}
	}

	/**
	 * Builds one player row. Tapping the row opens the player page with the model and a fixed team
	 * id, and the model is also kept as the view's tag.
	 */
	private View getPlayerView(final PlayerModel player) {
		View playerView = getLayoutInflater().inflate(R.layout.item_of_match_info_starting, null);
		playerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mContext.startActivity(new Intent(mContext, ITeamPlayerPageActivity.class).putExtra("player", player).putExtra("teamid", "premierleague"));
			}
		});
		ImageView playerPosImg = (ImageView) playerView.findViewById(R.id.img_match_info_player_position);
		TextView textView = (TextView) playerView.findViewById(R.id.txt_match_info_player_position);
		TextView playerPosText = (TextView) playerView.findViewById(R.id.text_match_info_player_name);
		TextView playerNameLbl = (TextView) playerView.findViewById(R.id.text_match_info_player_points);

		String position = player.getPosition();
		// Any position other than GK, DEF or MID, including an empty one, gets the forward icon
		// and title.
		if (position.equalsIgnoreCase("GK")) {
			playerPosImg.setImageResource(R.drawable.playerpostype_gk);
			textView.setText(mContext.getString(R.string.gkTitle));
		} else if (position.equalsIgnoreCase("DEF")) {
			playerPosImg.setImageResource(R.drawable.playerpostype_def);
			textView.setText(mContext.getString(R.string.defTitle));
		} else if (position.equalsIgnoreCase("MID")) {
			playerPosImg.setImageResource(R.drawable.playerpostype_mid);
			textView.setText(mContext.getString(R.string.midTitle));
		} else {
			playerPosImg.setImageResource(R.drawable.playerpostype_for);
			textView.setText(mContext.getString(R.string.forTitle));
		}
		// Despite their names, playerPosText shows the surname and playerNameLbl shows the fixture
		// points.
		playerPosText.setText(player.getSurname());
		playerNameLbl.setText(player.getFixturepoints());
		// Zero or positive points get the BtnTextDarkBg colour. Negative points keep the layout's
		// default colour.
		if (Integer.parseInt(player.getFixturepoints()) >= 0) {
			playerNameLbl.setTextColor(getResources().getColor(R.color.BtnTextDarkBg));
		}
		playerView.setTag(player);
		return playerView;
	}

	/**
	 * Does nothing if home is already selected. Otherwise it swaps the two button states and
	 * redraws the lists.
	 */
	public void homeTeam(View v){
		if(!mHomeBtn.isSelected()){
			mHomeBtn.setSelected(true);
			mAwayBtn.setSelected(false);
			updateDisplay();
		}
	}

	/**
	 * This mirrors homeTeam: it only acts when away is not yet selected.
	 */
	public void awayTeam(View v){
		if(!mAwayBtn.isSelected()){
			mHomeBtn.setSelected(false);
			mAwayBtn.setSelected(true);
			updateDisplay();
		}
	}

	/**
	 * Orders players by ascending position rank and returns 0 for equal ranks. Because
	 * Collections.sort is stable, players of the same position keep their order from the response.
	 */
	private class PositionSort implements Comparator<PlayerModel> {
		@Override
		public int compare(PlayerModel left, PlayerModel right) {
			int leftNum = Utils.numericForPosition(left.getPosition());
			int rightNum = Utils.numericForPosition(right.getPosition());
			return leftNum < rightNum ? -1 : (leftNum > rightNum ? 1 : 0);
		}
	}
}
