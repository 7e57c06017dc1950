/*
 * Shows one fantasy team's weekly summary: points, value, positions, head-to-head winnings,
 * achievements and a reputation level built from level, sublevel and flag blocks. onCreate binds
 * the views, reads the team and app ids and the expanded flag from the launching intent, then asks
 * LoadManager for the summary URL. A response comes either straight back from that call or later
 * through a local broadcast whose url must equal requestUrl; both paths go through dataLoaded,
 * which stores the JSON and ids before populateView fills the screen. The arrow buttons and the
 * footer reload or expand in place, and viewWeeklySummaryPressed opens a fresh expanded instance.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed summary and the ids of the team shown, which dataLoaded replaces on every
 * response so navigation and trophies follow the server's values.
 */
public class WeeklySummaryActivity extends Activity {

    // Views
    private TextView wsNoData;
    private ScrollView wsScroller;

    private TextView wsTitle;

    private ImageView wsTeamBadge;
    private TextView wsTeamName;
    private TextView wsPtsThisWk;
    private TextView wsValueThisWk;
    private ImageView wsWkValueChange;
    private TextView wsTopPtsThisWk;
    private TextView wsAveragePtsThisWk;

    private TextView wsH2HWinnings;

    private TextView wsWkPos;
    private ImageView wsWkPosChange;
    private LinearLayout wsOverallPosLayout;
    private TextView wsOverallPos;
    private ImageView wsOverallPosChange;

    private LinearLayout wsAchievementsBg;
    private LinearLayout wsIndividualAchievementsLayout;
    private ImageView wsAchievementBg1;
    private ImageView wsAchievementBg2;
    private ImageView wsAchievementBg3;
    private ImageView wsAchievementBg4;
    private ImageView wsAchievementBg5;
    private TextView wsAchievementsValue;

    private Button wsFooterBtn;

    private LinearLayout wsManagerRepLayout;
    private ImageView wsRepLevelChange;
    private TextView wsManagerRepLevel;

    private RelativeLayout wsSpecialOneLayout;

    private LinearLayout wsChallengeBonusLayout;

    private ImageView weeklyTrophy;
    private ImageView seasonTrophy;

    private ImageButton wsLeftBtn;
    private ImageButton wsRightBtn;

    // Reputation level limits per competition type
    private static final int kNumberOfSublevelsDL = 10;
    private static final int kNumberOfSublevelsEL = 3;
    private static final int kNumberOfSublevelsIL = 2;
    private static final int kMaxPlayerLevelDL = 90;
    private static final int kMaxPlayerLevelEL = 27;
    private static final int kMaxPlayerLevelIL = 18;

    // Store details
    private String teamId;
    private String appId;
    private String compId;
    /**
     * URL of the last request; the receiver ignores any broadcast whose url differs, so responses
     * for a team the user has already moved away from are dropped.
     */
    private String requestUrl;

    // App State
    private boolean expanded;
    /**
     * Ten reputation blocks in display order, index i standing for sublevel i; filled in onCreate
     * and indexed up to kNumberOfSublevelsDL in populateView.
     */
    private ArrayList<ImageView> blockArray = new ArrayList<>();

    /**
     * Last successful "data" object, replaced only when the response code is 0.
     */
    private JSONObject weeklySummaryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_summary);

        // Grab views
        wsNoData = findViewById(R.id.wsNoDataLbl);
        wsScroller = (ScrollView) findViewById(R.id.weeklySummaryScroller);

        wsTitle = (TextView) findViewById(R.id.weekly_summary_title);

        wsTeamBadge = (ImageView) findViewById(R.id.ws_team_badge);
        wsTeamName = (TextView) findViewById(R.id.ws_team_name);
        wsPtsThisWk = (TextView) findViewById(R.id.ws_pointsthisweek);
        wsValueThisWk = (TextView) findViewById(R.id.ws_valuethisweek);
        wsWkValueChange = (ImageView) findViewById(R.id.ws_valuethisweekchange);
        wsTopPtsThisWk = (TextView) findViewById(R.id.ws_toppointsthisweek);
        wsAveragePtsThisWk = (TextView) findViewById(R.id.ws_averagepointsthisweek);

        wsH2HWinnings = (TextView) findViewById(R.id.ws_h2hwinnings);

        wsWkPos = (TextView) findViewById(R.id.ws_wkpos);
        wsWkPosChange = (ImageView) findViewById(R.id.ws_wkposchange);
        wsAchievementsBg = (LinearLayout) findViewById(R.id.ws_achievementsbg);
        wsAchievementsValue = (TextView) findViewById(R.id.ws_achievementsValue);

        wsFooterBtn = (Button) findViewById(R.id.footerBtn);

        wsManagerRepLayout = (LinearLayout) findViewById(R.id.ws_managerreplayout);

        // Rep Level Block Flags
        wsRepLevelChange = (ImageView) findViewById(R.id.ws_replevelchange);
        wsManagerRepLevel = (TextView) findViewById(R.id.ws_replevel);

        ImageView rep1 = (ImageView) findViewById(R.id.ws_rep1);
        ImageView rep2 = (ImageView) findViewById(R.id.ws_rep2);
        ImageView rep3 = (ImageView) findViewById(R.id.ws_rep3);
        ImageView rep4 = (ImageView) findViewById(R.id.ws_rep4);
        ImageView rep5 = (ImageView) findViewById(R.id.ws_rep5);
        ImageView rep6 = (ImageView) findViewById(R.id.ws_rep6);
        ImageView rep7 = (ImageView) findViewById(R.id.ws_rep7);
        ImageView rep8 = (ImageView) findViewById(R.id.ws_rep8);
        ImageView rep9 = (ImageView) findViewById(R.id.ws_rep9);
        ImageView rep10 = (ImageView) findViewById(R.id.ws_rep10);
        blockArray.add(rep1);
        blockArray.add(rep2);
        blockArray.add(rep3);
        blockArray.add(rep4);
        blockArray.add(rep5);
        blockArray.add(rep6);
        blockArray.add(rep7);
        blockArray.add(rep8);
        blockArray.add(rep9);
        blockArray.add(rep10);

        wsSpecialOneLayout = (RelativeLayout) findViewById(R.id.ws_specialonelayout);

        wsChallengeBonusLayout = (LinearLayout) findViewById(R.id.ws_challengebonuseslayout);

        // Achievement Trophies
        wsIndividualAchievementsLayout = (LinearLayout) findViewById(R.id.ws_individualAchievementsLayout);
        wsAchievementBg1 = (ImageView) findViewById(R.id.ws_achievementbg1);
        wsAchievementBg2 = (ImageView) findViewById(R.id.ws_achievementbg2);
        wsAchievementBg3 = (ImageView) findViewById(R.id.ws_achievementbg3);
        wsAchievementBg4 = (ImageView) findViewById(R.id.ws_achievementbg4);
        wsAchievementBg5 = (ImageView) findViewById(R.id.ws_achievementbg5);

        wsOverallPosLayout = (LinearLayout) findViewById(R.id.ws_overallposlayout);
        wsOverallPos = (TextView) findViewById(R.id.ws_overallpos);
        wsOverallPosChange = (ImageView) findViewById(R.id.ws_overallposchange);

        // Change team navigation btn
        wsLeftBtn = (ImageButton) findViewById(R.id.ws_changeteam_leftbtn);
        wsRightBtn = (ImageButton) findViewById(R.id.ws_changeteam_rightbtn);

        // Images based on Comp
        weeklyTrophy = (ImageView) findViewById(R.id.weeklyTrophy);
        seasonTrophy = (ImageView) findViewById(R.id.seasonTrophy);

        // Check if this is to be the expanded mode
        expanded = getIntent().getBooleanExtra("expanded", false);
        if (expanded) {
            setExpandedState();
        }

        // Get the data out of the intent
        teamId = getIntent().getStringExtra("teamid");
        appId = getIntent().getStringExtra("appid");

        // Only the intent's ids are known here; the real compId arrives with the response.
        getDataForCurrentTeam();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed, so a broadcast sent while paused is not seen; if that was
        // the only copy of the data, the screen waits until another load is triggered.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    // Broadcast receiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is dismissed for every broadcast, including ones for other URLs.
            LoadingView.dismissLoading();

            String url = intent.getStringExtra("url");
            if (url.equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    dataLoaded(data);
                }
            }
        }
    };

    private void getDataForCurrentTeam() {

        LoadingView.showLoading(this, false);

        // Missing ids are sent as empty strings, so the format always gets three arguments; the
        // session id comes from the shared SessionManager.
        requestUrl = String.format(Locale.getDefault(), FiTConfig.g_getweeklysummary_url, SessionManager.getInstance().getDefaultSessionID(),
                teamId != null ? teamId : "", appId != null ? appId : "");

        // A non-null result is handled at once; on null the spinner stays up and the result is
        // expected through mMessageReceiver under the same requestUrl.
        String response = LoadManager.getInstance().dataForURLString(requestUrl, false, 300000);
        if (response != null) {
            LoadingView.dismissLoading();
            dataLoaded(response);
        }
    }

    /**
     * Any response code other than 0, a missing "responsecode", or a JSON error swaps the scroller
     * for the no-data label; the stored ids are updated only on success.
     */
    private void dataLoaded(String data) {
        try {
            JSONObject jsonResponse = new JSONObject(data);
            if (jsonResponse != null && jsonResponse.has("responsecode")) {
                int responseCode = jsonResponse.optInt("responsecode", -1);
                if (responseCode == 0) {
                    wsNoData.setVisibility(LinearLayout.GONE);
                    wsScroller.setVisibility(LinearLayout.VISIBLE);

                    weeklySummaryData = jsonResponse.getJSONObject("data");
                    // Get teamid
                    teamId = weeklySummaryData.getJSONObject("team").getString("userteamid");
                    appId = weeklySummaryData.getString("appid");
                    compId = weeklySummaryData.getString("apptypeid");

                    populateView();

                } else {
                    wsNoData.setVisibility(LinearLayout.VISIBLE);
                    wsScroller.setVisibility(LinearLayout.GONE);
                }
            } else {
                wsNoData.setVisibility(LinearLayout.VISIBLE);
                wsScroller.setVisibility(LinearLayout.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            wsNoData.setVisibility(LinearLayout.VISIBLE);
            wsScroller.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * "d" gives a red arrow, "nc" hides the view but keeps its space, and any other value gives a
     * green arrow; a null view or type leaves the view untouched.
     */
    private void setChangeImage(ImageView view, String type) {
        if (type != null && view != null) {
            if(!type.equalsIgnoreCase("nc")) {
                int resId = type.equalsIgnoreCase("d") ? R.drawable.weeklysummary_arrow_red : R.drawable.weeklysummary_arrow_green;
                Picasso.get().load(resId).into(view);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void populateView() throws JSONException {

        // todo - create value object
        if (weeklySummaryData != null) {
            // Missing "past" shows as 0 in the title format.
            int past = weeklySummaryData.optInt("past", 0);
            wsTitle.setText(String.format(java.util.Locale.getDefault(), getString(R.string.xib_weeklysummary_tle_gwSummary), past));

            JSONArray teamlist = weeklySummaryData.optJSONArray("teamlist");
            String previousTeamid = null;
            String nextTeamid = null;
            if (teamlist != null) {
                // Locates the current team case-insensitively; e.g. teamlist ["10","11","12"] with
                // teamId "11" gives previous "10" and next "12". If teamId is absent from the
                // list, both stay null and both arrows are hidden.
                for (int i = 0; i < teamlist.length(); i++) {
                    String currentTeamid = teamlist.getString(i);
                    if (currentTeamid.equalsIgnoreCase(teamId)) {
                        previousTeamid = i > 0 ? teamlist.getString(i-1) : null;
                        nextTeamid = teamlist.length()-1 > i ? teamlist.getString(i+1) : null;
                        break;
                    }
                }
            }

            wsLeftBtn.setVisibility(previousTeamid != null ? ImageButton.VISIBLE : ImageButton.INVISIBLE);
            // The tags carry the neighbouring team ids that changeTeamBtnPressed reads back, so
            // tag and visibility must stay in step.
            wsLeftBtn.setTag(previousTeamid);
            wsRightBtn.setVisibility(nextTeamid != null ? ImageButton.VISIBLE : ImageButton.INVISIBLE);
            wsRightBtn.setTag(nextTeamid);

            JSONObject teamData = weeklySummaryData.optJSONObject("team");
            if (teamData != null) {
                Picasso.get().load(Utils.getResId(Utils.generateBadgeName(teamData.optInt("badgeid", 0), FiTConfig.Badge_Size.kMedium))).into(wsTeamBadge);
                wsTeamName.setText(teamData.optString("name", ""));
                wsPtsThisWk.setText(teamData.optString("points", "-"));
                // The raw value string is inserted between "£" and "m", e.g. "102.5" becomes
                // "£102.5m"; a missing value shows "£-m".
                wsValueThisWk.setText(String.format(java.util.Locale.getDefault(), "\u00a3%sm", teamData.optString("value", "-")));

                wsWkPos.setText(teamData.optString("weekpos", "-"));
                wsOverallPos.setText(teamData.optString("overallpos", "-"));

                // The arrows are set in this order, so a later call for the same view decides what
                // it finally shows.
                setChangeImage(wsWkPosChange, teamData.optString("pointschange", "nc"));
                setChangeImage(wsWkValueChange, teamData.optString("valuechange", "nc"));
                setChangeImage(wsWkPosChange, teamData.optString("weekposchange", "nc"));
                setChangeImage(wsOverallPosChange, teamData.optString("overallposchange", "nc"));
            }

            // Compid trophies
            Picasso.get().load(Utils.getResId(Utils.generateTrophyName("lge_wk", FiTConfig.Trophy_Size.kLarge, compId))).into(weeklyTrophy);
            Picasso.get().load(Utils.getResId(Utils.generateTrophyName("lge", FiTConfig.Trophy_Size.kLarge, compId))).into(seasonTrophy);

            // Top points this week / average points this week
            if(weeklySummaryData.has("toppoints") && !weeklySummaryData.opt("toppoints").equals(JSONObject.NULL)) {
                wsTopPtsThisWk.setText(weeklySummaryData.optString("toppoints", "-"));
            }
            else {
                wsTopPtsThisWk.setText("-");
            }
            if(weeklySummaryData.has("averagepoints") && !weeklySummaryData.opt("averagepoints").equals(JSONObject.NULL)) {
                wsAveragePtsThisWk.setText(weeklySummaryData.optString("averagepoints", "-"));
            }
            else {
                wsAveragePtsThisWk.setText("-");
            }

            // Winnings
            String winnings = weeklySummaryData.optString("winnings","-");
            // Numeric winnings are reformatted to one decimal, e.g. "2.45" gives "£2.5m" in an
            // English locale; text that Float cannot parse falls back to "-". Default-locale
            // formatting may use a comma as the decimal mark.
            if(!winnings.equalsIgnoreCase("-")) {
                try {
                    wsH2HWinnings.setText(String.format(java.util.Locale.getDefault(), "%s\u00a3%.1fm", "", Float.valueOf(winnings)));
                } catch (Exception e) {
                    e.printStackTrace();
                    wsH2HWinnings.setText("-");
                }
            }
            else {
                wsH2HWinnings.setText(winnings);
            }

            // Hide layout depending on expanded state
            JSONArray achievementsList = weeklySummaryData.optJSONArray("achievements");
            // Without an "achievements" array, neither achievement layout nor any trophy is
            // changed from its previous state.
            if (achievementsList != null) {
                if (expanded) {
                    wsAchievementsBg.setVisibility(LinearLayout.GONE);
                    wsIndividualAchievementsLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    wsAchievementsBg.setVisibility(LinearLayout.VISIBLE);
                    wsIndividualAchievementsLayout.setVisibility(LinearLayout.GONE);

                    // An empty list uses the faded background, and the count text gives e.g. "3/5"
                    // for three entries; the count is the array length, not the number of trophies
                    // lit.
                    wsAchievementsBg.setBackground(ContextCompat.getDrawable(this, achievementsList.length() > 0 ?
                            R.drawable.weeklysummary_credits_large_background : R.drawable.weeklysummary_credits_large_faded_background));

                    wsAchievementsValue.setText(String.format(java.util.Locale.getDefault(), "%d/5", achievementsList.length()));
                }
                // Entries are read as strings so numeric ids 1 to 5 and their string forms both
                // match the contains checks below; other ids light no trophy.
                ArrayList<String> listOfAchievements = new ArrayList<String>();
                for (int i = 0; i < achievementsList.length(); i++) {
                    listOfAchievements.add(achievementsList.optString(i, ""));
                }
                Drawable trophyOn = ContextCompat.getDrawable(this, R.drawable.weeklysummary_achievement_on);
                Drawable trophyOff = ContextCompat.getDrawable(this, R.drawable.weeklysummary_achievement_off);
                wsAchievementBg1.setBackground(listOfAchievements.contains("1") ? trophyOn : trophyOff);
                wsAchievementBg2.setBackground(listOfAchievements.contains("2") ? trophyOn : trophyOff);
                wsAchievementBg3.setBackground(listOfAchievements.contains("3") ? trophyOn : trophyOff);
                wsAchievementBg4.setBackground(listOfAchievements.contains("4") ? trophyOn : trophyOff);
                wsAchievementBg5.setBackground(listOfAchievements.contains("5") ? trophyOn : trophyOff);
            }

            // Rep Level
            int level = weeklySummaryData.optInt("level", 0);
            int levelChange = weeklySummaryData.optInt("levelchange", 0);
            // apptypeid 2 uses the EL limits, 3 or 4 the IL limits, anything else, including a
            // missing value, the DL limits.
            int compid = Integer.valueOf(weeklySummaryData.optString("apptypeid", "-1"));
            int kNumberOfSublevels = kNumberOfSublevelsDL;
            int kMaxPlayerLevel = kMaxPlayerLevelDL;
            if (compid == 2){
                kNumberOfSublevels = kNumberOfSublevelsEL;
                kMaxPlayerLevel = kMaxPlayerLevelEL;
            } else if (compid == 4 || compid == 3) {
                kNumberOfSublevels = kNumberOfSublevelsIL;
                kMaxPlayerLevel = kMaxPlayerLevelIL;
            }

            int flagLevel = 0;
            int sublevel = -1;
            // -1 means no level: flagLevel stays 0 and sublevel -1, so no block is filled below
            // and the flag image is chosen for level 1.
            if (level == -1) {
                wsManagerRepLevel.setText(getString(R.string.tvc_wsreputation_txt_na));
            } else {
                // Splits the level into flag and sublevel, e.g. DL level 37 gives 37 / 10 = 3 and
                // 37 % 10 = 7, shown as "Level 4.7"; EL level 5 gives 1 and 2, shown as "Level
                // 2.2".
                flagLevel = level / kNumberOfSublevels;
                sublevel = level % kNumberOfSublevels;
                String repLevelString = String.format(java.util.Locale.getDefault(), "Level %d.%d", flagLevel + 1, sublevel);
                // Adds the change after four spaces, e.g. "Level 4.7    (2)"; only the "Level 4.7"
                // part is coloured, using flagLevel's colour.
                repLevelString = String.format(java.util.Locale.getDefault(), "%s    (%d)", repLevelString, levelChange);
                ArrayList<String> arrayOfWords = new ArrayList<String>(Collections.singletonList(String.format(java.util.Locale.getDefault(), "Level %d.%d", flagLevel + 1, sublevel)));
                wsManagerRepLevel.setText(Utils.stringWithColouredWords(this, repLevelString, arrayOfWords, Utils.colorForLevel(flagLevel)));
            }
            // At or above the competition maximum the special layout is shown and the blocks are
            // left as they were; otherwise all ten blocks are reset.
            if (level >= kMaxPlayerLevel) {
                wsSpecialOneLayout.setVisibility(RelativeLayout.VISIBLE);
            } else {
                wsSpecialOneLayout.setVisibility(RelativeLayout.GONE);
                int flagResId = Utils.getDomesticLevelIndicator(flagLevel + 1);
                // Loops over all ten blocks whatever the competition: blocks up to and including
                // sublevel get the flag image at 6 × 20 converted display units, blocks beyond
                // this competition's sublevel count are made transparent, and the remaining ones
                // are cleared. For EL level 5, blocks 0 to 2 are filled and 3 to 9 are
                // transparent.
                for (int i = 0; i < kNumberOfSublevelsDL; i++) {
                    if (i <= sublevel) {
                        int imageWidth = Utils.convertToDisplayMetrics(6, this);
                        int imageHeight = Utils.convertToDisplayMetrics(20, this);
                        Picasso.get().load(flagResId).resize(imageWidth, imageHeight).into(blockArray.get(i));
                    } else if (i >= kNumberOfSublevels) {
                        blockArray.get(i).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                    } else {
                        blockArray.get(i).setImageDrawable(null);
                    }
                }
            }
            // The arrow shows only the sign of levelChange; its size appears in the level text.
            if (levelChange < 0) {
                wsRepLevelChange.setVisibility(ImageView.VISIBLE);
                Picasso.get().load(R.drawable.weeklysummary_arrow_red).into(wsRepLevelChange);

            } else if (levelChange > 0) {
                wsRepLevelChange.setVisibility(ImageView.VISIBLE);
                Picasso.get().load(R.drawable.weeklysummary_arrow_green).into(wsRepLevelChange);

            } else {
                wsRepLevelChange.setVisibility(ImageView.INVISIBLE);
            }
        }
    }

    /**
     * Called from onCreate and from the footer button; it sets the same achievement visibility
     * that populateView picks when expanded is true, so expanding needs no reload.
     */
    private void setExpandedState() {

        wsFooterBtn.setVisibility(Button.GONE);
        // The share text is set while the button is hidden.
        wsFooterBtn.setText(getString(R.string.tvc_weeklysummary_txt_share));
        wsOverallPosLayout.setVisibility(LinearLayout.VISIBLE);
        wsIndividualAchievementsLayout.setVisibility(LinearLayout.VISIBLE);
        wsAchievementsBg.setVisibility(LinearLayout.GONE);
        wsChallengeBonusLayout.setVisibility(LinearLayout.VISIBLE);
        wsManagerRepLayout.setVisibility(LinearLayout.VISIBLE);
    }

    // Button Interaction

    public void weeklySummaryCloseBtnPressed(View v) {
        finish();
    }

    /**
     * In collapsed mode this expands the current screen in place and sets expanded, so later
     * populateView calls keep the expanded layout; in expanded mode it only logs.
     */
    public void footerBtnPressed(View v) {
        if (expanded) {
            // Share
            Log.v(WeeklySummaryActivity.class.getCanonicalName(), "SHARE BUTTON PRESSED");

            // Share button pressed, so need create value object and use to get share text and then display share view

        } else {
            // Expand
            expanded = true;
            setExpandedState();
        }
    }

    /**
     * A null tag means there is no neighbour in that direction; otherwise the tagged id becomes
     * teamId and a new load replaces requestUrl.
     */
    public void changeTeamBtnPressed(View v) {
        if (v.getTag() != null) {
            teamId = (String) v.getTag();
            getDataForCurrentTeam();
        }
    }

    /**
     * The tag must be a JSONObject whose "appid" and "teamid" are Integers; they are passed on as
     * plain decimal strings formatted with the English locale, and the new instance starts
     * expanded. A missing key raises JSONException, which shows an alert instead of opening the
     * screen.
     */
    public void viewWeeklySummaryPressed(View v) {
        try {
            JSONObject payload = (JSONObject) v.getTag();
            Intent weeklyIntent = new Intent(this, WeeklySummaryActivity.class);
            weeklyIntent.putExtra("expanded", true);
            weeklyIntent.putExtra("appid", String.format(java.util.Locale.ENGLISH, "%d", (Integer) payload.get("appid")));
            weeklyIntent.putExtra("teamid", String.format(java.util.Locale.ENGLISH, "%d", (Integer) payload.get("teamid")));
            startActivity(weeklyIntent);
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.simpleAlert(this, getString(R.string.cantstartweeklysummary));
        }

    }
}
