/*
 * Shows the user's head-to-head challenge screen: a team summary, a fixtures list (current and
 * upcoming challenges plus three kinds of challenge request) and a results list with won, drawn
 * and lost tallies. onResume registers a local broadcast receiver and then asks LoadManager for
 * two session-specific URLs. A non-null answer is rendered at once; otherwise rendering waits
 * until the receiver gets a "loadmanagerloadeddata" broadcast whose url matches one of the stored
 * URLs. Both lists share one scroll container, and the isFixtures flag decides which of them a
 * data load or tab click draws there. Accept, reject, withdraw and reminder handlers post the
 * request id held in the tapped view's tag; an "ok" reply to accept, reject or withdraw forces a
 * reload of the current data.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H2HChallengesActivity extends Activity {

    /**
     * True while the fixtures tab is selected. It starts true to match mFixturesBtn being selected
     * in onCreate, and each loader only redraws the list when its own tab is the one showing.
     */
    private boolean isFixtures = true;
    private TextView subTitle, points, teamName, value, bank, allocated, played, won, drawn, lost;
    private ImageView badgeImg;
    private Button mFixturesBtn, mResultsBtn;
    private Context mContext;
    private TextView noFixturesNoResults;
    /**
     * Both URLs are rebuilt from the session id on every fetch and kept here so the broadcast
     * receiver can tell which request a broadcast belongs to.
     */
    private String currentH2HUrl = "";
    private String h2hResultsUrl = "";
    /**
     * Every array starts empty. The five challenge arrays are later replaced through optJSONArray,
     * which gives null for a missing key, so every reader checks for null as well as length.
     */
    private JSONArray resultsArr = new JSONArray();
    private JSONArray currentArr = new JSONArray();
    private JSONArray upcomingArr = new JSONArray();
    private JSONArray challengeArr = new JSONArray();
    private JSONArray ownArr = new JSONArray();
    private JSONArray lobbyArr = new JSONArray();
    /**
     * Shared by both tabs: updateFixtures and updateResults each clear it before refilling it.
     */
    private LinearLayout scrollContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.l_h2h_challenges);
        mContext = this;

        subTitle = findViewById(R.id.h2hsubtitle);
        mFixturesBtn = findViewById(R.id.btn_h2h_challenges_fixtures);
        // Fixtures are selected first, matching the initial value of isFixtures.
        mFixturesBtn.setSelected(true);
        mResultsBtn = findViewById(R.id.btn_h2h_challenges_results);
        points = findViewById(R.id.text_h2h_challenges_team_points);
        teamName = findViewById(R.id.text_h2h_challenges_team_name);
        badgeImg = findViewById(R.id.img_h2h_challenges);
        value = findViewById(R.id.text_h2h_challenges_team_value);
        bank = findViewById(R.id.text_h2h_challenges_team_bank);
        allocated = findViewById(R.id.text_h2h_challenges_team_allocated);
        played = findViewById(R.id.text_h2h_challenges_team_played);
        won = findViewById(R.id.text_h2h_challenges_team_won);
        drawn = findViewById(R.id.text_h2h_challenges_team_drawn);
        lost = findViewById(R.id.text_h2h_challenges_team_lost);
        noFixturesNoResults = findViewById(R.id.noFixturesNoResults);
        scrollContent = findViewById(R.id.h2h_challenge_scroll_content);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering before the two fetches means a broadcast for either URL sent from this point
        // on reaches the receiver; onPause removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

        // Refresh data
        Boolean force = false;
        // force is passed straight to LoadManager; accept, reject and withdraw call
        // getCurrentH2hData with true after the server replies "ok".
        getCurrentH2hData(force);
        getResultH2hData(force);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shows the spinner, then asks LoadManager for the current-challenges URL. A non-null result
     * dismisses the spinner and is rendered synchronously; a null result leaves the spinner up
     * until mMessageReceiver dismisses it.
     */
    private void getCurrentH2hData(Boolean force) {
        LoadingView.showLoading(this, true);

        currentH2HUrl = String.format(FiTConfig.g_getheadtoheadcurrents_url, SessionManager.getInstance().getDefaultSessionID());

        String data = LoadManager.getInstance().dataForURLString(currentH2HUrl, force, 0);

        if (data != null) {
            LoadingView.dismissLoading();

            h2hCurrentDataLoaded(data);
        }
    }

    /**
     * Same flow as getCurrentH2hData but for the results URL; its data goes to
     * h2hResultsDataLoaded.
     */
    private void getResultH2hData(Boolean force) {
        LoadingView.showLoading(this, true);

        h2hResultsUrl = String.format(FiTConfig.g_getheadtoheadresults_url, SessionManager.getInstance().getDefaultSessionID());

        String data = LoadManager.getInstance().dataForURLString(h2hResultsUrl, force, 0);

        if (data != null) {
            LoadingView.dismissLoading();

            h2hResultsDataLoaded(data);
        }
    }

    /**
     * Expects a JSON object. optString falls back to "", so a missing name or points field shows
     * blank text instead of failing. Only malformed JSON reaches the catch, which leaves the
     * screen as it was.
     */
    private void h2hCurrentDataLoaded(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            teamName.setText(jsonObject.optString("name", ""));
            points.setText(jsonObject.optString("points", ""));
            // Value, bank and escrow are passed as strings into the same currency format with
            // Locale.ENGLISH, so the server's text is shown as sent.
            value.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), jsonObject.optString("value", "")));
            bank.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), jsonObject.optString("bank", "")));
            allocated.setText(String.format(Locale.ENGLISH, getString(R.string.valuecurrency_format), jsonObject.optString("escrow", "")));

            // Load the badge image
            String badgeIdStr = jsonObject.optString("badgeid", "");
            if (!badgeIdStr.isEmpty()) {
                // badgeid must be numeric text for Integer.valueOf; a result of -1 from getResId
                // skips the load and leaves the previous image in place.
                int badgeId = Utils.getResId(Utils.generateBadgeName(Integer.valueOf(badgeIdStr), FiTConfig.Badge_Size.kLarge));
                if (badgeId != -1) {
                    Picasso.get().load(badgeId).into(badgeImg);
                }
            }

            // The five arrays are replaced together, so a fixtures redraw always shows one
            // consistent server reply.
            currentArr = jsonObject.optJSONArray("currentchallenges");
            upcomingArr = jsonObject.optJSONArray("upcomingchallenges");
            challengeArr = jsonObject.optJSONArray("challengerequests");
            ownArr = jsonObject.optJSONArray("ownchallengerequests");
            lobbyArr = jsonObject.optJSONArray("lobbychallengerequests");

            // Update UI
            if (isFixtures)
                updateFixtures();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a top-level JSON array of results. resultsArr is assigned before the loop, so
     * updateResults later sees the new array even if counting fails part-way.
     */
    private void h2hResultsDataLoaded(String data) {
        try {
            resultsArr = new JSONArray(data);

            int size = resultsArr.length();
            int lwon = 0;
            int llost = 0;
            int ldraw = 0;

            // Results are matched ignoring case. For example, entries "won", "Draw" and "lost"
            // give played 3, won 1, drawn 1, lost 1. A result matching none of the three counts
            // toward played only, and a missing "result" key throws and skips all four labels.
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = resultsArr.getJSONObject(i);
                String result = jsonObject.getString("result");
                if (result.equalsIgnoreCase("won")) {
                    lwon++;
                } else
                    if (result.equalsIgnoreCase("lost")) {
                        llost++;
                    } else
                        if (result.equalsIgnoreCase("draw")) {
                            ldraw++;
                        }
            }

            played.setText(String.format(Locale.getDefault(), "%d", size));
            won.setText(String.format(Locale.getDefault(), "%d", lwon));
            drawn.setText(String.format(Locale.getDefault(), "%d", ldraw));
            lost.setText(String.format(Locale.getDefault(), "%d", llost));

            // Update UI
            if (!isFixtures)
                updateResults();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when switching from results. It redraws from the stored arrays without a network
     * request, so it shows whatever was last loaded.
     */
    public void onFixturesClick(View view) {
        if (!isFixtures) {
            subTitle.setText(getString(R.string.fixtures));
            mFixturesBtn.setSelected(true);
            mResultsBtn.setSelected(false);

            isFixtures = true;

            updateFixtures();
        }
    }

    /**
     * Mirror of onFixturesClick for the results tab, drawing from the stored resultsArr.
     */
    public void onResultsClick(View view) {
        if (isFixtures) {
            subTitle.setText(getString(R.string.results));
            mFixturesBtn.setSelected(false);
            mResultsBtn.setSelected(true);

            isFixtures = false;

            updateResults();
        }
    }

    public void onChallengeAnITeamClick(View view) {
        Intent i = new Intent(this, ChallengeITeamH2HActivity.class);
        startActivity(i);
    }

    /**
     * The tapped view's tag must hold the request id as a String. Action "a" is posted to the
     * request URL. A "response" of "ok" forces a fresh load of current data; any other value shows
     * the server's "description", and unparseable JSON or a missing key shows a generic parse
     * error.
     */
    public void onAcceptClick(View view) {

        // Checked first, so when offline no spinner is shown and nothing is posted.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("headtoheadrequestid", (String) view.getTag());
            params.put("action", "a");

            RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] response) {
                    // The spinner is dismissed before parsing, so it goes away even when parsing
                    // fails.
                    LoadingView.dismissLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        String resp = jsonObject.getString("response");

                        if (resp.equalsIgnoreCase("ok")) {
                            getCurrentH2hData(true);
                        } else {
                            String descr = jsonObject.getString("description");
                            Utils.simpleAlert(mContext, descr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedToAcceptH2hChallenge));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Same flow as onAcceptClick with action "d"; only the network-failure message differs.
     */
    public void onRejectClick(View view) {
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("headtoheadrequestid", (String) view.getTag());
            params.put("action", "d");

            RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        String resp = jsonObject.getString("response");

                        if (resp.equalsIgnoreCase("ok")) {
                            getCurrentH2hData(true);
                        } else {
                            String descr = jsonObject.getString("description");
                            Utils.simpleAlert(mContext, descr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedToRejectH2hChallenge));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Posts to the reminder URL with no action parameter. Unlike accept, reject and withdraw, the
     * server's "description" is shown whatever the "response" is, and no reload follows.
     */
    public void onReminderClick(View view) {
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("headtoheadrequestid", (String) view.getTag());

            RequestManager.post(FiTConfig.g_setheadtoheadreminder_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        String descr = jsonObject.getString("description");
                        Utils.simpleAlert(mContext, descr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSendH2hReminder));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Same flow as onAcceptClick with action "w" and its own failure message.
     */
    public void onWithdrawClick(View view) {
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("headtoheadrequestid", (String) view.getTag());
            params.put("action", "w");

            RequestManager.post(FiTConfig.g_setheadtoheadrequest_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();

                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        String resp = jsonObject.getString("response");

                        if (resp.equalsIgnoreCase("ok")) {
                            getCurrentH2hData(true);
                        } else {
                            String descr = jsonObject.getString("description");
                            Utils.simpleAlert(mContext, descr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSendH2hWithdrawl));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE
    //

    private boolean noChallenges() {
        // True only when all five challenge arrays are null or empty; a single entry in any of
        // them draws the list.
        return (currentArr == null || currentArr.length() == 0) &&
                (upcomingArr == null || upcomingArr.length() == 0) &&
                (challengeArr == null || challengeArr.length() == 0) &&
                (ownArr == null || ownArr.length() == 0) &&
                (lobbyArr == null || lobbyArr.length() == 0);
    }

    /**
     * Rebuilds the fixtures list in a fixed order: current, upcoming, incoming requests, own
     * requests, lobby requests. The last argument is true only for the first row of each section.
     */
    private void updateFixtures() {
        scrollContent.removeAllViews();

        if (noChallenges()) {
            // Display a message
            noFixturesNoResults.setVisibility(View.VISIBLE);
            noFixturesNoResults.setText(getString(R.string.yourTeamNotInvolvedH2H));
        } else {
            noFixturesNoResults.setVisibility(View.GONE);

            // The null check sits in the loop condition because optJSONArray may have stored null;
            // a null array simply adds no rows.
            for (int i = 0; currentArr != null && i < currentArr.length(); i++) {
                JSONObject data = currentArr.optJSONObject(i);
                // The fourth argument separates current (true) from upcoming (false) rows built by
                // the same helper.
                Utils.createCurrentUpcomingChallenge(this, scrollContent, data, true, i == 0);
            }

            for (int i = 0; upcomingArr != null && i < upcomingArr.length(); i++) {
                JSONObject data = upcomingArr.optJSONObject(i);
                Utils.createCurrentUpcomingChallenge(this, scrollContent, data, false, i == 0);
            }

            for (int i = 0; challengeArr != null && i < challengeArr.length(); i++) {
                JSONObject data = challengeArr.optJSONObject(i);
                // The three request sections differ only in the flags passed: incoming uses
                // false/false/false, own uses false/true/false, and lobby uses false/true/true.
                Utils.createChallengeRequest(this, scrollContent, data, false, false, false, i == 0);
            }

            // own challenges
            for (int i = 0; ownArr != null && i < ownArr.length(); i++) {
                JSONObject data = ownArr.optJSONObject(i);
                Utils.createChallengeRequest(this, scrollContent, data, false, true, false, i == 0);
            }

            // lobby challenges
            for (int i = 0; lobbyArr != null && i < lobbyArr.length(); i++) {
                JSONObject data = lobbyArr.optJSONObject(i);
                Utils.createChallengeRequest(this, scrollContent, data, false, true, true, i == 0);
            }
        }
    }

    /**
     * Draws one row per stored result, or the no-results message when the array is null or empty.
     */
    private void updateResults() {
        scrollContent.removeAllViews();

        if (resultsArr == null || resultsArr.length() == 0) {
            noFixturesNoResults.setText(getString(R.string.text_bonus_h2h_result_there_are_no));
            noFixturesNoResults.setVisibility(View.VISIBLE);
        } else {
            noFixturesNoResults.setVisibility(View.GONE);

            getLayoutInflater();

            for (int i = 0; i < resultsArr.length(); i++) {
                JSONObject data = resultsArr.optJSONObject(i);
                Utils.createResultChallenge(this, scrollContent, data);
            }
        }
    }

    /**
     * The tag holds a team id as a String; "-1" (compared ignoring case) opens nothing. Any other
     * id opens the team summary with hideHome set to true.
     */
    public void onITeamClick(View view) {
        String tag = (String) view.getTag();

        if (!tag.equalsIgnoreCase("-1")) {
            Intent i = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
            i.putExtra("teamid", tag);
            i.putExtra("hideHome", true);
            startActivity(i);
        }
    }

    /**
     * Dismisses the spinner for every broadcast it gets, then routes the data by url. The current
     * URL is matched ignoring case and the results URL exactly. A broadcast with null data
     * dismisses the spinner but redraws nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();

            String url = intent.getStringExtra("url");
            if (url.equalsIgnoreCase(currentH2HUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null)
                    h2hCurrentDataLoaded(data);
            } else
                if (url.equals(h2hResultsUrl)) {
                    String data = intent.getStringExtra("data");
                    if (data != null)
                        h2hResultsDataLoaded(data);
                }
        }
    };
}
