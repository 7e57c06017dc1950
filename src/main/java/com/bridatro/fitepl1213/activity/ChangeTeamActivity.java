/*
 * Lists the user's teams grouped by competition and lets the user switch to one of them. On each
 * resume it registers a local receiver for "loadmanagerloadeddata" and asks LoadManager for the
 * user-teams URL. A reply that is already available is parsed at once; otherwise it arrives
 * through the receiver, which only accepts a broadcast whose url matches requestUrl. Parsing
 * rebuilds comps and a sectioned list adapter. Tapping a row looks up the team's competition in
 * comps and posts the change; an "ok" reply clears models and caches, starts a fresh load and
 * closes the screen.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.DataStore;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.ChangeITeamAdapter;
import com.bridatro.fitepl1213.adapter.SeparatedListAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.CompetitionModel;
import com.bridatro.fitepl1213.model.CompetitionTeamModel;
import com.bridatro.fitepl1213.model.ModelReseter;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTeamActivity extends ListActivity {

    private static final String TAG = ChangeTeamActivity.class.getName();
    /**
     * URL of the most recent user-teams request, rebuilt from the current session id on every
     * getActivityData call; the receiver compares incoming broadcasts against it so replies for
     * other URLs are ignored.
     */
    private String requestUrl = "";
    private Context mContext;
    /**
     * Competitions parsed from the last reply, in server order; findCompIdForTeam searches this
     * list, so it is null until dataLoaded has run at least once.
     */
    private ArrayList<CompetitionModel> comps;
    /**
     * The spinner is dismissed for every broadcast, even one for another URL, but parsing only
     * happens when the url extra equals requestUrl and data is present; a JSON error is logged and
     * the current list stays on screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();
            String url = intent.getStringExtra("url");
            if (url.equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException ex) {
                        Log.v(TAG,
                                "Couldn't parse data: " + ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_change_team);
        // Kept so the anonymous HTTP handler in changeTeam can build alerts and read strings.
        mContext = this;
    }

    @Override protected void onResume() {
        super.onResume();
        // Registered before getActivityData so a load that LoadManager finishes later still
        // reaches the receiver; onPause unregisters it, so replies are only handled while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver,
                        new IntentFilter("loadmanagerloadeddata"));

        getActivityData(false);
    }

    @Override protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mMessageReceiver);
    }

    /**
     * A non-null return from LoadManager is treated as data ready now and parsed straight away
     * with the spinner dismissed; a null return leaves the spinner up until the matching broadcast
     * arrives. The only caller passes force as false.
     */
    private void getActivityData(boolean force) {
        LoadingView.showLoading(this, true);
        requestUrl = String.format(FiTConfig.g_getuserteams_url,
                SessionManager.getInstance().getDefaultSessionID());
        String data = LoadManager.getInstance().dataForURLString(requestUrl,
                force, 120000);
        if (data != null) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(data);
            } catch (JSONException ex) {
                Log.v(TAG, "JSON error when parsing server response for UserTeams: "
                        + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON array with one competition object per element; each becomes a
     * CompetitionModel in comps and a list section titled by its name whose rows come from
     * ChangeITeamAdapter over that competition's teams. comps is replaced before the elements are
     * read, so a JSONException partway through leaves comps partly filled while the previous
     * adapter stays on screen.
     */
    private void dataLoaded(String data) throws JSONException {
        if (data != null) {
            SeparatedListAdapter seperatedlistAdapter = new SeparatedListAdapter(
                    this);

            JSONArray json = new JSONArray(data);
            this.comps = new ArrayList<CompetitionModel>();
            for (int jsonIndex = 0; jsonIndex < json.length(); jsonIndex++) {
                CompetitionModel model = new CompetitionModel(
                        json.getJSONObject(jsonIndex));
                this.comps.add(model);
                seperatedlistAdapter.addSection(model.getCompname(),
                        new ChangeITeamAdapter(this, model.getTeams(),
                                model.getComptypeid()));
            }
            // The new adapter is installed only after every element parsed, replacing the whole
            // list.
            setListAdapter(seperatedlistAdapter);
        }
    }

    @Override protected void onListItemClick(ListView l, View v, int position,
                                             long id) {
        // The item at the tapped position is cast to a team model, so only team rows are expected
        // to reach this handler.
        CompetitionTeamModel model = (CompetitionTeamModel) l.getItemAtPosition(position);
        this.changeTeam(model);
    }

    /**
     * Does nothing at all when no competition in comps contains the team. When offline it only
     * shows an alert; otherwise it posts the session id, team id and competition id and waits for
     * the server's "response" field.
     */
    private void changeTeam(CompetitionTeamModel team) {
        String compId = this.findCompIdForTeam(team);
        if (compId != null) {
            if (Utils.dataConnection(this)) {
                LoadingView.showLoading(this, true);
                RequestParams params = new RequestParams();
                params.put("sessionid",
                        SessionManager.getInstance().getDefaultSessionID());
                params.put("teamid", team.getTeamid());
                params.put("compid", compId);

                RequestManager.post(FiTConfig.g_setuserteam_url, params,
                        new AsyncHttpResponseHandler() {
                            @Override public void onSuccess(int statusCode,
                                                            Header[] headers,
                                                            byte[] responseBody) {
                                LoadingView.dismissLoading();
                                String str = new String(responseBody);
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(str);
                                    if (json.getString("response")
                                            .equalsIgnoreCase("ok")) {
                                        // Models and caches are cleared before the new load
                                        // begins, so the following load starts from empty state
                                        // for the newly chosen team; finish then returns to the
                                        // previous screen.
                                        ModelReseter.reset();
                                        DataStore.getInstance().clearCaches();
                                        LoadManager.getInstance()
                                                .beginDataLoad(SessionManager.getInstance()
                                                        .getDefaultSessionID());
                                        finish();
                                    } else {
                                        // Any "response" value other than "ok" (compared ignoring
                                        // case) is reported as a failed change and the screen
                                        // stays open.
                                        Utils.simpleAlert(mContext,
                                                mContext.getString(
                                                        R.string.failedToChangeTeam));
                                    }
                                } catch (JSONException e) {
                                    // Reached when the body is not a JSON object or has no
                                    // "response" key, since getString throws for a missing key.
                                    Utils.simpleAlert(mContext,
                                            mContext.getString(
                                                    R.string.couldntparseserverresponse));
                                    e.printStackTrace();
                                }
                            }

                            @Override public void onFailure(int statusCode,
                                                            Header[] headers,
                                                            byte[] responseBody,
                                                            Throwable error) {
                                // Network or HTTP failures get the same failed-change alert as a
                                // non-ok reply.
                                LoadingView.dismissLoading();
                                Utils.simpleAlert(mContext, mContext.getString(
                                        R.string.failedToChangeTeam));
                            }
                        });
            } else {
                Utils.simpleAlert(this, this.getString(R.string.offlineerror));
            }
        }
    }

    /**
     * Linear search over comps; the first competition whose team list contains the team wins, so a
     * team listed under two competitions maps to the earlier one. Matching uses
     * CompetitionTeamModel equality as that class defines it, and null is returned when nothing
     * matches.
     */
    private String findCompIdForTeam(CompetitionTeamModel team) {
        for (CompetitionModel model : this.comps) {
            if (model.getTeams().contains(team)) {
                return model.getCompid();
            }
        }
        return null;
    }

    public void signOut(View view) {
        Utils.logout(this);
    }

    /**
     * Opens the team-creation screen on top of this one; this screen stays on the back stack.
     */
    public void createNewITeam(View view) {
        Intent intent = new Intent(this, CreateNewiTeamActivity.class);
        this.startActivity(intent);
    }

}
