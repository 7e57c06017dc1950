/*
 * Shows a competition's fixtures one gameweek at a time, with stage tabs, previous/next buttons
 * and an optional accumulator builder. Data arrives in three steps: the weeks list sets the
 * gameweek range, current week and tab layout; the chosen week's fixtures are grouped by block
 * time into fixtureMap and flattened into listObjects for the adapter; odds markets switch those
 * rows into acca rows. Each request first asks LoadManager for cached data and handles it at once.
 * Otherwise mMessageReceiver handles the later broadcast by matching its URL. Tab tags carry stage
 * numbers, which updateDisplay compares with the current week's stage.
 */
package com.bridatro.fitepl1213.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.MatchCentreAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.PurchaseManager;
import com.bridatro.fitepl1213.model.AccaMarketFixtureModel;
import com.bridatro.fitepl1213.model.AccaMarketModel;
import com.bridatro.fitepl1213.model.AccaOddsModel;
import com.bridatro.fitepl1213.model.BaseMatchCentreModel;
import com.bridatro.fitepl1213.model.FixtureAccaModel;
import com.bridatro.fitepl1213.model.FixtureBlockModel;
import com.bridatro.fitepl1213.model.FixtureModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list host, swipe-refresh listener and banner delegate; the adapter is also given
 * this activity, and the public methods taking a View are shaped as click handlers for the layout
 * and rows.
 */
public class MatchCentreActivity extends ListActivity implements SwipeRefreshLayout.OnRefreshListener, BannerManager.BannerManagerDelegate {

    /**
     * Stake for the acca footer: the returns shown are this value times the combined decimal odds,
     * and the same figure is bolded in the stake line.
     */
    private static final float kDefaultStake = 10.0f;
    /**
     * Log tag used by the broadcast receiver when a response fails to parse.
     */
    private String TAG = MatchCentreActivity.class.getCanonicalName();

    //stage tabs and gameweek navigation buttons
    private Button mTab1, mTab2, mTab3, mTab4, mTab5, mTab6, mPreviousBtn, mNextBtn;
    /**
     * Competition type from the weeks response; it starts empty, so any non-empty first type
     * triggers a tab build.
     */
    private String mType = "";
    /**
     * Tag given to the sixth tab in the EPL and MLS layouts; tabPressed treats a tab with this tag
     * as the toggle between the two tab halves rather than as a stage.
     */
    private int kYearTag = 100;
    /**
     * Weeks array from the last weeks response, kept in server order; its first and last entries
     * give the gameweek range, and stage lookups scan it linearly.
     */
    private JSONArray mFixtureWeeks;

    private TextView mGameweekLabel;
    /**
     * Current, first and last gameweek ids; previous and next step the current id by one between
     * the two bounds.
     */
    private int mCurrentGameweek,
            mMinGameweek,
            mMaxGameweek;
    /**
     * Year strings cut from startday of the first and last week; the sixth tab shows the year of
     * the half not currently on the five month tabs.
     */
    private String mFirstYear, mSecondYear;

    /**
     * Id returned by BannerManager for this screen's request; callbacks with other ids are
     * ignored, and this id is removed on destroy.
     */
    private int bannerId;
    private LinearLayout bannerLayout;

    /**
     * Markets from the last odds response; entering acca mode flags the first as active, and the
     * market dialog can move that flag.
     */
    private List<AccaMarketModel> markets = new ArrayList<>();
    private LinearLayout accaHdr;
    private TextView accaHdrText;
    private Button cancelAccaBtn;
    private LinearLayout accaFtr;
    private TextView accaFtrHdr, accaFtrReturns, accaFtrOdds;
    /**
     * True while rows show acca odds instead of fixtures; it is changed only through
     * showHideAccaMode.
     */
    private boolean accaMode;

    //used for swipe refresh
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //request urls
    private String mWeeksUrl;
    /**
     * Last single-week URL built; because it is overwritten on every week change, a late response
     * for a week the user has left no longer matches in the receiver.
     */
    private String mSingleWeekUrl;
    /**
     * URL of the last odds request; it is null until the first request, and equalsIgnoreCase(null)
     * is false, so no broadcast matches before then.
     */
    private String mFixtureOddUrls;

    /**
     * Chosen odds keyed by fixture id, so each fixture has at most one pick; the footer multiplies
     * all the values.
     */
    private Map<String, AccaOddsModel> accaSelections = new HashMap<>();

    /**
     * Flat rows shown by the adapter: each block header followed by its fixtures or acca rows. The
     * list is refilled in place so the adapter's reference stays current.
     */
    private List<BaseMatchCentreModel> listObjects = new ArrayList<>();

    // <Fixture block time, List of Fixture>
    private Map<String, List<FixtureModel>> fixtureMap = new LinkedHashMap<>();

    //activity context
    private Context mContext;

    /**
     * Registering here and unregistering in onPause means broadcasts sent while the screen is
     * paused do not reach this receiver.
     */
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume registration so the receiver is not left registered past pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // Our handler for received Intents. This will be called whenever the load manager
    // broadcasts loaded data.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Runs for every load-manager broadcast. It first clears the loading view and the refresh
        // spinner, then routes by the url extra. Weeks responses need an exact match, while week
        // and odds responses match case-insensitively. A broadcast for an unrelated URL still
        // dismisses both spinners.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            String url = intent.getStringExtra("url");
            if (url.equals(mWeeksUrl)) {
                String data = intent.getStringExtra("data");

                // A null data extra is skipped, leaving the list as it was.
                if (data != null) {
                    try {
                        handleFixtureWeeksData(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } else if (url.equalsIgnoreCase(mSingleWeekUrl)) {
                String data = intent.getStringExtra("data");

                if (data != null) {
                    try {
                        handleSingleWeekData(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            } else if (url.equalsIgnoreCase(mFixtureOddUrls)) {
                String data = intent.getStringExtra("data");

                if (data != null) {
                    try {
                        handleFixtureOddsData(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_result_and_fixtures);
        // Kept for dialogs, string lookups and loading views in later callbacks.
        this.mContext = this;

        // The adapter holds listObjects itself, so buildListObjects only mutates that list and
        // notifies.
        MatchCentreAdapter adapter = new MatchCentreAdapter(this, R.layout.item_of_result_and_fixtures_title, listObjects, this);
        setListAdapter(adapter);

        // Only the presence of hideHome is checked, not its value.
        if (getIntent().hasExtra("hideHome")) {
            findViewById(R.id.btn_title_home).setVisibility(View.GONE);
        }

        mTab1 = (Button) findViewById(R.id.btn_res_fix_tab_one);
        mTab2 = (Button) findViewById(R.id.btn_res_fix_tab_two);
        mTab3 = (Button) findViewById(R.id.btn_res_fix_tab_three);
        mTab4 = (Button) findViewById(R.id.btn_res_fix_tab_four);
        mTab5 = (Button) findViewById(R.id.btn_res_fix_tab_five);
        mTab6 = (Button) findViewById(R.id.btn_res_fix_tab_six);
        mPreviousBtn = (Button) findViewById(R.id.btn_res_fix_prev);
        mNextBtn = (Button) findViewById(R.id.btn_res_fix_next);
        mGameweekLabel = (TextView) findViewById(R.id.text_res_fix_gameweek);

        accaHdr = findViewById(R.id.accaHdr);
        accaHdrText = accaHdr.findViewById(R.id.accaHdrText);
        cancelAccaBtn = findViewById(R.id.btnCancelAcca);

        accaFtr = findViewById(R.id.accaFtr);
        accaFtrReturns = accaFtr.findViewById(R.id.accaFtrReturns);
        accaFtrOdds = accaFtr.findViewById(R.id.accaFtrOdds);
        accaFtrHdr = accaFtr.findViewById(R.id.accaFtrHdr);

        // The stake line is set once here because the stake never changes.
        TextView accaFtrStake = accaFtr.findViewById(R.id.accaFtrStake);

        // Both strings use the default locale, so the decimal separator in stakeString matches the
        // one in the formatted stake/returns line.
        String stakeString = String.format(Locale.getDefault(), "£%.2f", kDefaultStake);
        SpannableStringBuilder accaFtrStakeString = new SpannableStringBuilder(String.format(Locale.getDefault(), getString(R.string.stakereturns_format), kDefaultStake));
        // Bolds the stake text from its first occurrence to its end, for example the "£10.00"
        // inside the formatted stake/returns line.
        accaFtrStakeString.setSpan(
                new StyleSpan(Typeface.BOLD),
                accaFtrStakeString.toString().indexOf(stakeString),
                accaFtrStakeString.toString().indexOf(stakeString) + stakeString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        accaFtrStake.setText(accaFtrStakeString, TextView.BufferType.NORMAL);

        //grab refresh layout, set listener and set colour scheme
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.matchCentreRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The list alternates the two colours for the refresh spinner.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText, R.color.BtnTextLightBg, R.color.greenText, R.color.BtnTextLightBg);

        //set and request banner
        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
        // Requests a banner of size EBanner53 for the "MatchCentre" placement; the view comes back
        // through bannerLoaded with the returned id.
        BannerModel bannerData = new BannerModel(null, null, "MatchCentre", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerData, this, this.mContext);

        //send request
        getFixtureWeeks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner request made in onCreate.
        BannerManager.getInstance().removeBanner(bannerId);
    }

    //Delegate callbacks and UI decisions for the banner
    public void bannerLoaded(int banId, View banView) {
        //check banner id matches and view isn't null
        if (banId != bannerId || banView == null) return;
        //empty out the view and add the new one
        if (bannerLayout.getChildCount() > 0) bannerLayout.removeAllViews();
        // Old views are removed first, so only the latest banner is shown; invalidate asks for a
        // redraw.
        bannerLayout.addView(banView);
        bannerLayout.invalidate();
    }

    /**
     * A failed banner leaves the layout untouched, keeping any banner already shown.
     */
    public void bannerError(int banId) {
        return;
    }

    //Requests to load data
    private void getFixtureWeeks() {
        // The loading view stays up until cached data is handled below or the broadcast arrives.
        LoadingView.showLoading(mContext, true);

        // The session id fills the weeks URL template; this same string is the key the receiver
        // matches.
        mWeeksUrl = String.format(FiTConfig.g_getfixtureweeks_url, SessionManager.getInstance().getDefaultSessionID());
        // Cached weeks younger than 900000 ms come back at once. A null return leaves the response
        // to the broadcast receiver.
        String data = LoadManager.getInstance().dataForURLString(mWeeksUrl, false, 900000); //1000 * 60 * 15

        // The cached path runs the same handler as the receiver, so the week request follows in
        // both cases.
        if (data != null) {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
            try {
                handleFixtureWeeksData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads fixtures for mCurrentGameweek. Acca mode is left first because the selections are
     * keyed by fixture ids of the week being replaced. showLoading is false for swipe refresh,
     * whose own spinner is already showing.
     */
    private void getFixtureWeek(boolean showLoading) {
        if (accaMode)
            deactivateAccaMode(null);
        //show loading
        if (showLoading) {
            LoadingView.showLoading(mContext, true);
        }

        // The URL embeds the gameweek, so each week has its own cache entry and receiver key; the
        // trailing "1" is passed as a fixed argument.
        mSingleWeekUrl = String.format(Locale.getDefault(), FiTConfig.g_getfixtures_url, SessionManager.getInstance().getDefaultSessionID(), mCurrentGameweek, "1");
        // Fixture data is cached for 120000 ms, two minutes in the same unit as the 15-minute
        // weeks cache.
        String data = LoadManager.getInstance().dataForURLString(mSingleWeekUrl, false, 120000);

        //if not null then a cached value has been found so dismiss the loading UI now
        if (data != null) {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
            //build list since we have the data
            try {
                handleSingleWeekData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Odds depend on the country code of the last known address; with no address nothing is
     * requested and acca mode is not entered.
     */
    private void getFixtureOdds() {
        Address lastAddress = FiTLocationManager.getInstance().getLastAddress();
        if (lastAddress != null) {
            LoadingView.showLoading(mContext, true);
            // Locale.ENGLISH keeps locale-specific formatting out of the URL.
            mFixtureOddUrls = String.format(Locale.ENGLISH, FiTConfig.g_getfixtureodds_url, SessionManager.getInstance().getDefaultSessionID(), lastAddress.getCountryCode());
            // Uses the same two-minute cache rule as fixtures; on a miss, handleFixtureOddsData
            // runs from the receiver.
            String data = LoadManager.getInstance().dataForURLString(mFixtureOddUrls, false, 120000);
            if (data != null) {
                LoadingView.dismissLoading();
                try {
                    handleFixtureOddsData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In acca mode the header opens a market picker; otherwise it requests odds, and acca mode
     * starts only once markets arrive.
     */
    public void accaHdrBtnPressed(View view) {
        if (accaMode) {
            final ArrayList<String> marketNames = new ArrayList<>();
            for (AccaMarketModel market : markets) {
                marketNames.add(market.getName());
            }
            // Names are taken in markets order, so the dialog index which maps straight back to
            // markets.get(which).
            final CharSequence[] finalMarkets = marketNames.toArray(new CharSequence[marketNames.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DabbleDialogStyle));
            builder.setTitle(getString(R.string.selectamarket));
            builder.setItems(finalMarkets, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Flags only the picked market as active and clears all others, so
                    // getOddsForFixture finds that one.
                    for (int i = 0; i < markets.size(); i++) {
                        markets.get(i).setActiveMarket(i == which);
                    }
                    accaHdrText.setText(marketNames.get(which));
                    // Rows rebuild with the new market's odds; existing accaSelections are not
                    // cleared.
                    buildListObjects();
                }
            });
            builder.create().show();
        } else {
            getFixtureOdds();
        }
    }

    /**
     * Also the target of the cancel button. showHideAccaMode hides the footer and rebuilds plain
     * rows, which ignore selections, so clearing them afterwards does not change the display.
     */
    public void deactivateAccaMode(View view) {
        showHideAccaMode(false);
        accaSelections.clear();
    }

    //Response Data Handlers
    private void handleFixtureWeeksData(String data) throws JSONException {
        // Expected shape is an object with a "weeks" array, whose entries hold fixtureweekid,
        // stage, startday and currentweek as strings, plus a "type".
        JSONObject object = new JSONObject(data);
        mFixtureWeeks = object.optJSONArray("weeks");
        // With no weeks, the range and current week keep their previous values (0 on the first
        // load), but the tab, display and week-request steps below still run.
        if (mFixtureWeeks != null && mFixtureWeeks.length() > 0) {
            // The current week falls back to 1 when no entry is flagged.
            mCurrentGameweek = findCurrentGameweek();
            JSONObject firstWeek = mFixtureWeeks.getJSONObject(0);
            // Bounds come from array position, not from the smallest and largest id, so the
            // server's week order decides them.
            mMinGameweek = Integer.valueOf(firstWeek.getString("fixtureweekid"));
            // The first four characters of startday are taken as the year.
            mFirstYear = firstWeek.getString("startday").substring(0, 4);
            JSONObject lastWeek = mFixtureWeeks.getJSONObject(mFixtureWeeks.length() - 1);
            mMaxGameweek = Integer.valueOf(lastWeek.getString("fixtureweekid"));
            mSecondYear = lastWeek.getString("startday").substring(0, 4);
        }

        // A missing type reads as ""; when that equals the stored type, the tabs are not rebuilt.
        String type = object.optString("type", "");

        //check for a change in type and rebuild the tabs for it
        if (!mType.equalsIgnoreCase(type)) {

            // The layout is rebuilt only on a type change, so repeated refreshes keep whichever
            // tab half the user is on.
            mType = object.getString("type");

            // Types 2, 3 and 4 get the stage tabs, 6 gets the MLS months, and every other value
            // gets the EPL months.
            if (mType.equalsIgnoreCase(String.valueOf(3)) ||
                    mType.equalsIgnoreCase(String.valueOf(2)) ||
                    mType.equalsIgnoreCase(String.valueOf(4))) {
                constructWCCLVersion();
            } else if (mType.equalsIgnoreCase(String.valueOf(6))) {
                constructMLSVersion();
            } else {
                constructEPLVersion();
            }
        }

        // updateDisplay works against the new tabs and range; then the current week's fixtures are
        // requested with the loading view shown.
        updateDisplay();
        getFixtureWeek(true);
    }

    /**
     * The list is emptied before parsing, so a failed or empty response leaves no markets.
     */
    private void handleFixtureOddsData(String data) throws JSONException {
        markets.clear();

        JSONObject object = new JSONObject(data);
        // A missing responsecode reads as 5, so only an explicit 0 counts as success.
        if (object.optInt("responsecode", 5) == 0) {
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                JSONArray marketsArray = dataObject.optJSONArray("markets");
                if (marketsArray != null) {
                    for (int i = 0; i < marketsArray.length(); i++) {
                        markets.add(new AccaMarketModel(marketsArray.optJSONObject(i)));
                    }
                }
            }
        }

        // Entering acca mode needs at least one market, because showHideAccaMode reads
        // markets.get(0).
        if (markets.size() > 0) {
            showHideAccaMode(true);
        } else {
            showHideAccaMode(false);
            Utils.showSimpleDialog(mContext, getString(R.string.nomarketsavailableforthisgameweek));
        }
    }

    /**
     * Single switch for acca mode: sets the flag, cancel button, header text and footer, then
     * rebuilds the rows in the matching style.
     */
    private void showHideAccaMode(boolean active) {
        accaMode = active;
        cancelAccaBtn.setVisibility(accaMode ? View.VISIBLE : View.GONE);

        if (accaMode) {
            // The first market is flagged active here; flags on the other markets are not reset.
            markets.get(0).setActiveMarket(true);
            accaHdrText.setText(markets.get(0).getName());
        } else {
            // Leaving hides the footer; otherwise accaUpdated shows or hides it from the selection
            // count.
            accaFtr.setVisibility(View.GONE);
            accaHdrText.setText(getString(R.string.accabuilderwithdabble));
        }

        buildListObjects();
    }

    /**
     * Called after each week load with mCurrentGameweek. The header appears only when that week
     * equals the stored current week, accas are enabled, and every loaded fixture has status "ns".
     */
    private void showHideAccaOption(Integer week) {
        // only offer accas for the stored current week, when enabled and before any match has started
        boolean showAcca;
        // The key includes LoadManager's currentApp, so each app value has its own stored current
        // week.
        int currentWeek = Utils.getStoredInt(this, String.format(Locale.getDefault(), "comp_%s_current_week", LoadManager.getInstance().currentApp));
        // The Integer week is unboxed here, so this is a value comparison.
        showAcca = week == currentWeek && PurchaseManager.getInstance().isAccaEnabled() && matchesNotStarted();
        accaHdr.setVisibility(showAcca ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true for an empty map, and false at the first fixture whose status is not "ns" in
     * any case; a single fixture with another status hides the acca header.
     */
    private boolean matchesNotStarted() {
        if (fixtureMap.entrySet().size() > 0) {
            for (Map.Entry<String, List<FixtureModel>> dayBlock : fixtureMap.entrySet()) {
                List<FixtureModel> fixtureModels = dayBlock.getValue();
                for (FixtureModel fixtureModel : fixtureModels) {
                    // getStatus must not be null here.
                    if (!fixtureModel.getStatus().equalsIgnoreCase("ns")) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Groups fixtures by block time. LinkedHashMap keeps blocks in first-seen order, so headers
     * appear in response order rather than sorted.
     */
    private void createFixtureMap(JSONArray fixturesArray) throws JSONException {
        fixtureMap.clear();
        for (int i = 0; i < fixturesArray.length(); i++) {
            FixtureModel fixtureModel = new FixtureModel(fixturesArray.getJSONObject(i));

            // For example, fixtures at block times A, B, A give two blocks: A holding the first
            // and third fixtures, and B holding the second.
            if (!fixtureMap.containsKey(fixtureModel.getFixtureblocktime())) {
                List<FixtureModel> fixtureModels = new ArrayList<>();
                fixtureModels.add(fixtureModel);
                fixtureMap.put(fixtureModel.getFixtureblocktime(), fixtureModels);
            } else {
                fixtureMap.get(fixtureModel.getFixtureblocktime()).add(fixtureModel);
            }
        }
        // The rebuild uses the current accaMode; getFixtureWeek has already left acca mode before
        // a new week is requested.
        buildListObjects();
    }

    private void buildListObjects() {
        // Clearing and refilling the same list keeps the adapter's reference valid.
        listObjects.clear();

        // Build List Objects to Display
        if (!accaMode) {
            for (Map.Entry<String, List<FixtureModel>> dayBlock : fixtureMap.entrySet()) {

                FixtureBlockModel fixtureBlockModel = new FixtureBlockModel(dayBlock.getKey());
                listObjects.add(fixtureBlockModel);

                List<FixtureModel> blockList = dayBlock.getValue();
                // The iterator's hasNext tells whether a fixture is last in its block; the last
                // one gets no divider.
                for (Iterator<FixtureModel> iterator = blockList.iterator(); iterator.hasNext(); ) {
                    FixtureModel fixtureModel = iterator.next();
                    fixtureModel.setShowDivider(iterator.hasNext());
                    listObjects.add(fixtureModel);
                }
            }
        } else {
            for (Map.Entry<String, List<FixtureModel>> dayBlock : fixtureMap.entrySet()) {
                FixtureBlockModel fixtureBlockModel = new FixtureBlockModel(dayBlock.getKey());
                listObjects.add(fixtureBlockModel);

                for (FixtureModel fixtureModel : dayBlock.getValue()) {
                    String fixtureId = fixtureModel.getFixtureid();
                    String fixtureName = String.format(Locale.getDefault(), "%s v %s", fixtureModel.getHometeamname(), fixtureModel.getAwayteamname());
                    // Null when this fixture has no pick yet.
                    AccaOddsModel currentSelection = accaSelections.get(fixtureModel.getFixtureid());

                    // Acca rows are rebuilt each time from the fixture, its pick and the active
                    // market's odds.
                    listObjects.add(new FixtureAccaModel(fixtureId, fixtureName, currentSelection, getOddsForFixture(fixtureId)));
                }
            }
        }

        ((MatchCentreAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns the first active market's entry for the fixture, or null when no market is active or
     * the market has no odds for it.
     */
    private AccaMarketFixtureModel getOddsForFixture(String fixtureId) {
        AccaMarketFixtureModel accaMarketFixtureModel = null;
        for (AccaMarketModel market : markets) {
            if (market.isActiveMarket()) {
                // The cast relies on getFixtures mapping ids to AccaMarketFixtureModel values.
                accaMarketFixtureModel = (AccaMarketFixtureModel) market.getFixtures().get(fixtureId);
                break;
            }
        }
        return accaMarketFixtureModel;
    }

    /**
     * Called back from the rows. A null odds model removes the fixture's pick; otherwise it
     * replaces any earlier pick for the same fixture.
     */
    public void updateBetForFixture(String fixtureId, AccaOddsModel oddsModel) {
        if (oddsModel == null) {
            accaSelections.remove(fixtureId);
        } else {
            accaSelections.put(fixtureId, oddsModel);
        }

        accaUpdated();
    }

    private void accaUpdated() {
        buildListObjects();

        // With no picks the footer hides; otherwise the decimal odds of all picks are multiplied.
        if (accaSelections.entrySet().size() == 0) {
            accaFtr.setVisibility(View.GONE);
        } else {
            accaFtr.setVisibility(View.VISIBLE);

            float accaOdds = 1.0f;
            for (AccaOddsModel oddsModel : accaSelections.values()) {
                // For example, picks at 2.0 and 1.5 give 3.0. The footer then shows returns of
                // £30.00 at the 10.0 stake and odds of "2.00/1", since fractional odds are decimal
                // minus one. A decimal that does not parse throws NumberFormatException here.
                accaOdds = accaOdds * Float.parseFloat(oddsModel.getDecimal());
            }

            accaFtrHdr.setText(getBetPrefix());
            accaFtrReturns.setText(String.format(Locale.getDefault(), "£%.2f", kDefaultStake * accaOdds));
            accaFtrOdds.setText(String.format(Locale.getDefault(), "%.2f/1", accaOdds - 1));
        }
    }

    /**
     * Names the bet by pick count: 1 single, 2 double, 3 treble, and any other count goes into the
     * fold format, for example 5 fills it with 5.
     */
    private String getBetPrefix() {
        switch (accaSelections.entrySet().size()) {
            case 1:
                return getString(R.string.single);
            case 2:
                return getString(R.string.double_);
            case 3:
                return getString(R.string.treble);
            default:
                return String.format(Locale.getDefault(), getString(R.string.fold_format), accaSelections.entrySet().size());
        }
    }

    /**
     * Opens the betting link built from the ids of all picks; it does nothing when there are none.
     */
    public void placeBetBtnPressed(View view) {
        if (accaSelections.entrySet().size() > 0) {
            StringBuilder ids = new StringBuilder();
            int i = 0;
            for (AccaOddsModel model : accaSelections.values()) {
                // Ids are joined with "|" in HashMap iteration order, which is not the order of
                // picking; for example, ids a and b give "a|b" or "b|a".
                String prefix = i > 0 ? "|" : "";
                ids.append(String.format(Locale.ENGLISH, "%s%s", prefix, model.getId()));
                i++;
            }

            // The joined ids go into the link's fragment, together with a fixed "accabuilder" tag.
            String link = String.format(Locale.ENGLISH, "https://www.dabblebet.com/sportsbook/#s_%s?btag=fit_%s_bet&utm_source=fit&utm_medium=androidapp", ids, "accabuilder");
            // The three flags and this activity are handed to LinkManager as they are.
            LinkManager.getInstance().openLink(link, true, false, true, this);
        }
    }

    //Response Data Handlers
    private void handleSingleWeekData(String data) throws JSONException {
        // Unlike the weeks and odds responses, this response is a bare JSON array of fixtures.
        LoadingView.dismissLoading();
        // Load Results - Map by Date and Build As required
        JSONArray fixturesArray = new JSONArray(data);
        // The map and rows are built before the acca check, because matchesNotStarted reads
        // fixtureMap.
        createFixtureMap(fixturesArray);

        //if its the current week then show hide accas
        showHideAccaOption(mCurrentGameweek);
    }

    public void matchInfoPressed(View view) {
        // The row's tag must hold the FixtureModel; because it goes into an Intent extra,
        // FixtureModel has to be Serializable or Parcelable.
        FixtureModel fixtureModel = (FixtureModel) view.getTag();
        Intent intent = new Intent(this, MatchInfoActivity.class);
        intent.putExtra("fixtureInfo", fixtureModel);
        startActivity(intent);
    }

    //Click Handlers
    public void home(View view) {
        // Closes this screen, returning to the one below it.
        finish();
    }

    /**
     * A stage tab jumps to the first gameweek of its stage; the kYearTag tab jumps to the first
     * gameweek of the other tab half.
     */
    public void tabPressed(View view) {
        boolean isArrows;
        // Taps on views without an Integer tag are ignored.
        if (view != null && view.getTag() != null && view.getTag() instanceof Integer) {
            int stageVal = (Integer) view.getTag();

            isArrows = stageVal == kYearTag;

            if (!isArrows) {
                try {
                    mCurrentGameweek = findFirstGameweekInStage(stageVal);
                    updateDisplay();
                    getFixtureWeek(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With tabs tagged 1–5 the target is stage 6, otherwise stage 1. updateDisplay
                    // then swaps the tab half when that stage lies outside the five tabs.
                    int start = (Integer) mTab1.getTag() == 1 ? 6 : 1;
                    mCurrentGameweek = findFirstGameweekInStage(start);
                    updateDisplay();
                    getFixtureWeek(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Steps back one gameweek unless already at the first; updateDisplay also disables the button
     * there.
     */
    public void previousButtonPressed(View view) {
        if (mCurrentGameweek > mMinGameweek) {
            mCurrentGameweek--;
            try {
                updateDisplay();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getFixtureWeek(true);

        }
    }

    /**
     * Steps forward one gameweek unless already at the last.
     */
    public void nextButtonPressed(View view) {
        if (mCurrentGameweek < mMaxGameweek) {
            mCurrentGameweek++;
            try {
                updateDisplay();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getFixtureWeek(true);
        }
    }

    /**
     * Scans the weeks in order and returns the id of the first with a matching stage; with no
     * match it returns 1.
     */
    private int findFirstGameweekInStage(int stage) throws JSONException {
        int returnVal = 1;
        for (int i = 0; i < mFixtureWeeks.length(); i++) {

            JSONObject currentWeek = mFixtureWeeks.getJSONObject(i);
            // Integer.valueOf returns an Integer, which is unboxed against the int stage, so this
            // is a value comparison.
            if (Integer.valueOf(currentWeek.getString("stage")) == stage) {
                returnVal = Integer.valueOf(currentWeek.getString("fixtureweekid"));
                break;
            }
        }
        return returnVal;
    }

    /**
     * Refreshes the nav buttons, label and tabs for mCurrentGameweek. The tab half is swapped
     * before styling, so the highlighted tab is among the five shown.
     */
    private void updateDisplay() throws JSONException {
        mPreviousBtn.setEnabled(!(mCurrentGameweek == mMinGameweek));
        mNextBtn.setEnabled(!(mCurrentGameweek == mMaxGameweek));

        // gameweekFormat is filled with the week number.
        mGameweekLabel.setText(String.format(Locale.getDefault(), getString(R.string.gameweekFormat), mCurrentGameweek));

        int currentStage = findStageForCurrentGameweek();

        // Types 1, 5 and 8 swap month halves and type 6 swaps MLS halves; other types never swap.
        if (mType.equalsIgnoreCase(String.valueOf(1)) ||
                mType.equalsIgnoreCase(String.valueOf(5)) ||
                mType.equalsIgnoreCase(String.valueOf(8))) {
            // For example, with tabs tagged 1–5 and current stage 7, the swap gives tags 6–10, and
            // tab2 (tag 7) is highlighted.
            if (currentStage < (int) mTab1.getTag() || currentStage > (int) mTab5.getTag()) {
                switchYear();
            }
        } else if (mType.equalsIgnoreCase(String.valueOf(6))) {
            // Same out-of-range test as above, using switchPart's labels.
            if (currentStage < (int) mTab1.getTag() || currentStage > (int) mTab5.getTag()) {
                switchPart();
            }
        }
        // Only the five stage tabs are styled; the sixth keeps its own look.
        updateTabAppearance(mTab1, currentStage);
        updateTabAppearance(mTab2, currentStage);
        updateTabAppearance(mTab3, currentStage);
        updateTabAppearance(mTab4, currentStage);
        updateTabAppearance(mTab5, currentStage);
    }

    /**
     * Highlights and disables the tab whose tag equals the stage, and restores the others; a
     * ClassCastException from a non-Integer tag is caught and printed.
     */
    private void updateTabAppearance(Button tabIn, int stageVal) {
        try {
            tabIn.setSelected((int) tabIn.getTag() == stageVal);
            tabIn.setTextAppearance(mContext, (int) tabIn.getTag() == stageVal ? R.style.switchLongOn : R.style.switchLongOffPressed);
            tabIn.setEnabled(!((int) tabIn.getTag() == stageVal));
            tabIn.setTextColor((int) tabIn.getTag() == stageVal ? getResources().getColor(R.color.BtnTextDarkBg) : getResources().getColor(R.color.BtnTextLightBg));
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    /**
     * Toggles the month tabs between tags 1–5 (August–December titles) and 6–10 (January–May
     * titles), and puts the other half's year on the sixth tab.
     */
    private void switchYear() {
        if ((int) mTab1.getTag() == 1) {
            mTab1.setText(mContext.getString(R.string.janTitle));
            mTab1.setTag(6);
            mTab2.setText(mContext.getString(R.string.febTitle));
            mTab2.setTag(7);
            mTab3.setText(mContext.getString(R.string.marTitle));
            mTab3.setTag(8);
            mTab4.setText(mContext.getString(R.string.aprTitle));
            mTab4.setTag(9);
            mTab5.setText(mContext.getString(R.string.mayTitle));
            mTab5.setTag(10);
            mTab6.setText(mFirstYear);
        } else if ((int) mTab1.getTag() == 6) {
            mTab1.setText(mContext.getString(R.string.augTitle));
            mTab1.setTag(1);
            mTab2.setText(mContext.getString(R.string.sepTitle));
            mTab2.setTag(2);
            mTab3.setText(mContext.getString(R.string.octTitle));
            mTab3.setTag(3);
            mTab4.setText(mContext.getString(R.string.novTitle));
            mTab4.setTag(4);
            mTab5.setText(mContext.getString(R.string.decTitle));
            mTab5.setTag(5);
            mTab6.setText(mSecondYear);
        }
    }

    /**
     * The same toggle for type 6, but tags 1–5 carry the March–July titles and tags 6–10 the
     * August–December titles; the sixth tab's text is cleared.
     */
    private void switchPart() {
        if ((int) mTab1.getTag() == 1) {
            mTab1.setText(mContext.getString(R.string.augTitle));
            mTab1.setTag(6);
            mTab2.setText(mContext.getString(R.string.sepTitle));
            mTab2.setTag(7);
            mTab3.setText(mContext.getString(R.string.octTitle));
            mTab3.setTag(8);
            mTab4.setText(mContext.getString(R.string.novTitle));
            mTab4.setTag(9);
            mTab5.setText(mContext.getString(R.string.decTitle));
            mTab5.setTag(10);
            mTab6.setText("");
        } else if ((int) mTab1.getTag() == 6) {
            mTab1.setText(mContext.getString(R.string.marTitle));
            mTab1.setTag(1);
            mTab2.setText(mContext.getString(R.string.aprTitle));
            mTab2.setTag(2);
            mTab3.setText(mContext.getString(R.string.mayTitle));
            mTab3.setTag(3);
            mTab4.setText(mContext.getString(R.string.junTitle));
            mTab4.setTag(4);
            mTab5.setText(mContext.getString(R.string.julTitle));
            mTab5.setTag(5);
            mTab6.setText("");
        }
    }

    /**
     * Finds the stage of mCurrentGameweek by scanning the weeks; it returns 1 when weeks are
     * missing or no id matches.
     */
    int findStageForCurrentGameweek() throws JSONException {
        int returnVal = 1;

        if (mFixtureWeeks != null) {
            for (int i = 0; i < mFixtureWeeks.length(); i++) {
                JSONObject currentWeek = mFixtureWeeks.getJSONObject(i);
                if (currentWeek != null) {
                    if (Integer.valueOf(currentWeek.getString("fixtureweekid")) == mCurrentGameweek) {
                        returnVal = Integer.valueOf(currentWeek.getString("stage"));
                        break;
                    }
                }
            }
        }

        return returnVal;
    }

    //Localization Layouts
    //EPL
    private void constructEPLVersion() {

        //set text and related tab tags
        mTab1.setText(mContext.getString(R.string.augTitle));
        // These tags are the stage numbers compared in updateTabAppearance and tabPressed.
        mTab1.setTag(1);
        mTab2.setText(mContext.getString(R.string.sepTitle));
        mTab2.setTag(2);
        mTab3.setText(mContext.getString(R.string.octTitle));
        mTab3.setTag(3);
        mTab4.setText(mContext.getString(R.string.novTitle));
        mTab4.setTag(4);
        mTab5.setText(mContext.getString(R.string.decTitle));
        mTab5.setTag(5);
        // The sixth tab becomes the half toggle and shows the second year.
        mTab6.setTag(kYearTag);
        mTab6.setText(mSecondYear);
    }

    //CHAMP
    private void constructWCCLVersion() {
        //set text and related tab tags
        mTab1.setText(mContext.getString(R.string.groupsTitle));
        mTab1.setTag(1);
        mTab2.setText(mContext.getString(R.string.r16Title));
        mTab2.setTag(2);
        mTab3.setText(mContext.getString(R.string.qfinTitle));
        mTab3.setTag(3);
        mTab4.setText(mContext.getString(R.string.semiTitle));
        mTab4.setTag(4);
        mTab5.setText(mContext.getString(R.string.finalTitle));
        mTab5.setTag(5);
        // Only five stage tabs are used, so the sixth is hidden; its tag is left as it was.
        mTab6.setVisibility(View.GONE);
    }

    //MLS
    private void constructMLSVersion() {
        //set text and related tab tags
        mTab1.setText(mContext.getString(R.string.marTitle));
        mTab1.setTag(1);
        mTab2.setText(mContext.getString(R.string.aprTitle));
        mTab2.setTag(2);
        mTab3.setText(mContext.getString(R.string.mayTitle));
        mTab3.setTag(3);
        mTab4.setText(mContext.getString(R.string.junTitle));
        mTab4.setTag(4);
        mTab5.setText(mContext.getString(R.string.julTitle));
        mTab5.setTag(5);
        // The sixth tab gets an arrows background and the toggle tag; no text is set here.
        mTab6.setBackgroundResource(R.drawable.switch_pt_arrows);
        mTab6.setTag(kYearTag);
    }

    /**
     * Returns the id of the first week whose currentweek is "1", or 1 when none is flagged.
     */
    private int findCurrentGameweek() throws JSONException {
        int returnVal = 1;
        for (int i = 0; i < mFixtureWeeks.length(); i++) {
            JSONObject currentWeek = mFixtureWeeks.getJSONObject(i);
            if (currentWeek.getString("currentweek").equalsIgnoreCase("1")) {
                returnVal = Integer.valueOf(currentWeek.getString("fixtureweekid"));
                break;
            }
        }
        return returnVal;
    }

    //refresh layout delegate
    public void onRefresh() {
        // Reloads only the current week, without the loading overlay because the swipe spinner is
        // already showing; the cached path or the receiver stops that spinner.
        getFixtureWeek(false);
    }
}
