/*
 * Lists the LastSeasonMinileague entries passed in as a JSON array string under the "json" extra,
 * and lets one of them be resumed. Resuming POSTs the session ID and mini-league ID. A zero
 * responsecode re-requests the summary, opens MinileagueSummaryActivity and then
 * Share_ML_Activity, and closes this screen. skip instead offers to create or join a mini-league,
 * and it is also the fallback when the extra cannot be parsed.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.LastSeasonMinileagueAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.LastSeasonMinileague;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinileaguesLastSeasonActivity extends ListActivity {

    private Context mContext;

    /**
     * Set when a row's resume button is tapped and read again in the async success callback; a
     * second tap before the response replaces it.
     */
    private LastSeasonMinileague selectedLeague;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_last_season_mini_leagues);

        mContext = this;


        // With no extras nothing is parsed and the list stays without an adapter.
        Bundle b = getIntent().getExtras();

        if(b!=null) {
            try {
                JSONArray minileagues = new JSONArray(b.getString("json"));
                int count = minileagues.length();
                // Pre-sized to the array length so that adding items does not trigger growth.
                ArrayList<LastSeasonMinileague> minileagueList = new ArrayList<>(count);
                JSONObject json;
                for (int i = 0; i < count; i++) {
                    json = minileagues.getJSONObject(i);
                    minileagueList.add(new LastSeasonMinileague(json));
                }

                ListAdapter adapter = new LastSeasonMinileagueAdapter(this, minileagueList);

                this.setListAdapter(adapter);
            } catch (JSONException | FiTWrongServerResponce e) {
                // One bad entry anywhere discards the whole list, because the adapter is only set
                // after every item is parsed, and the create/join dialog is shown instead.
                this.skip(null);
            }
        }
    }

    public void skip(View v) {

        Utils.customAlert(mContext, mContext.getString(R.string.youvecreateyouriteamnowjoinaminileague), mContext
                        .getString(R.string.create),
                mContext.getString(R.string.join), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The negative button sets both shared join flags and opens
                        // ViewMiniLeaguesActivity; any other button opens
                        // CreateMiniLeagueActivity. Both choices close this screen.
                        if(which==DialogInterface.BUTTON_NEGATIVE) {
                            FiTState.IS_MINI_LEAGUE_FIRST_RUN = true;
                            FiTState.IS_JOIN_TO_MINILEAGUE = true;
                            Intent intent = new Intent(mContext, ViewMiniLeaguesActivity.class);
                            mContext.startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, CreateMiniLeagueActivity.class);
                            mContext.startActivity(intent);

                            finish();
                        }
                    }
                });
    }

    public void onResumeClick(View v) {
        if(Utils.dataConnection(this)) {
            // The row view's tag holds its LastSeasonMinileague.
            selectedLeague = (LastSeasonMinileague) v.getTag();

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("minileagueid", selectedLeague.minileagueId);

            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_resumeminileague_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    LoadingView.dismissLoading();
                    try {
                        JSONObject json = new JSONObject(new String(bytes));
                        int responseCode = json.getInt("responsecode");
                        if(responseCode==0) {
                            // Requests the summary with reload true before opening the summary
                            // screen, whose own onResume requests it again.
                            LoadManager.getInstance().dataForURLString(String.format(Locale.ENGLISH, FiTConfig.g_getminileaguesummary_url, SessionManager.getInstance().getDefaultSessionID()), true, 0);
                            Intent intent = new Intent(MinileaguesLastSeasonActivity.this.mContext, MinileagueSummaryActivity.class);
                            MinileaguesLastSeasonActivity.this.startActivity(intent);

                            // Started after the summary screen, so it opens on top of it; the
                            // mini-league id is sent under the "mlpin" key.
                            Intent share_ml = new Intent(MinileaguesLastSeasonActivity.this.mContext, Share_ML_Activity.class);
                            share_ml.putExtra("mlname", MinileaguesLastSeasonActivity.this.selectedLeague.name);
                            share_ml.putExtra("mlpin", MinileaguesLastSeasonActivity.this.selectedLeague.minileagueId);

                            startActivity(share_ml);
                            finish();
                        } else {
                            // A non-zero responsecode shows the server's description and keeps
                            // this screen open so that another league can be chosen.
                            String description = json.getString("description");
                            Utils.simpleAlert(MinileaguesLastSeasonActivity.this.mContext, description);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks responsecode, is only printed; the
                        // spinner is already dismissed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(MinileaguesLastSeasonActivity.this.mContext,
                            MinileaguesLastSeasonActivity.this.mContext.getString(R.string.vc_lastseasonml_txt_failedresumeml));
                }
            });
        } else {
            Utils.simpleAlert(this, this.getString(R.string.offlineerror));
        }
    }
}
