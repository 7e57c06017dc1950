/*
 * Shows the current mini league's header (name, chairman and PIN) and its pending join requests,
 * and sends accept or decline decisions to the server. The header and the list both read the
 * summary data held by the MiniLeagueManager singleton. fillList builds a fresh adapter from that
 * data and toggles the empty-state header. The accept and reject handlers take the clicked view
 * and read the request from its tag. On an "ok" reply, the request is removed from the shared
 * summary data and the list is rebuilt, so the screen and the manager stay in step.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.JoinRequestAdapter;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeagueManager;
import com.bridatro.fitepl1213.model.MinileagueJoinRequest;
import com.bridatro.fitepl1213.model.MinileagueSummaryData;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRequestActivity extends ListActivity
{
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_league_join_request);
        mContext = this;

        TextView miniLeagueNameText = (TextView) findViewById(R.id.text_mini_league_name);
        TextView miniLeagueChairmanText = (TextView) findViewById(R.id.text_mini_league_chairman_name);
        TextView miniLeaguePINText = (TextView) findViewById(R.id.text_mini_league_pin_value);

        // Both the summary data and its minileague brief can be null; in that case the three texts
        // keep whatever the layout sets.
        if(MiniLeagueManager.getInsatnce().getMinileagueSummaryData() != null && MiniLeagueManager.getInsatnce().getMinileagueSummaryData().minileague != null)
        {
            MinileagueSummaryData.MLBrief mlBrief = MiniLeagueManager.getInsatnce().getMinileagueSummaryData().minileague;

            miniLeagueNameText.setText(mlBrief.name);
            // The format string receives the chairman's first name, then the last name.
            miniLeagueChairmanText.setText(String.format(Locale.getDefault(),getString(R.string.mgrNameFormat), mlBrief.chairmanFirstname, mlBrief.chairmanLastname));
            // The PIN shown to the user is the league's minileagueId.
            miniLeaguePINText.setText(String.valueOf(mlBrief.minileagueId));
        }

        fillList();


    }

    private void fillList() {

        // Like the header block, this treats missing summary data as having no requests.
        MinileagueSummaryData summaryData = MiniLeagueManager.getInsatnce().getMinileagueSummaryData();
        List<MinileagueJoinRequest> joinRequests  = summaryData != null ? summaryData.getJoinRequests() : new ArrayList<MinileagueJoinRequest>();

        // With zero requests, the "no requests" header becomes VISIBLE; with one or more, it is
        // GONE.
        findViewById(R.id.noRequestsHeader).setVisibility(joinRequests.size() == 0 ? View.VISIBLE : View.GONE);

        // A new adapter is created on every call, so after a removal the list reflects the updated
        // request list.
        setListAdapter(new JoinRequestAdapter(this, joinRequests));
    }

    public void onAcceptClick(View view)
    {
        // The view's tag must hold the MinileagueJoinRequest; a null tag makes sendRequestResponse
        // do nothing.
        MinileagueJoinRequest joinRequest = (MinileagueJoinRequest) view.getTag();
        sendRequestResponse(joinRequest, true);
    }

    public void onRejectClick(View view)
    {
        MinileagueJoinRequest joinRequest = (MinileagueJoinRequest) view.getTag();
        sendRequestResponse(joinRequest, false);
    }

    private void sendRequestResponse(final MinileagueJoinRequest joinRequest, boolean accepted)
    {

        if(joinRequest != null) {

            if (Utils.dataConnection(this)) {
                LoadingView.showLoading(this, true);

                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                params.put("minileaguerequestid", String.valueOf(joinRequest.requestId));
                // The status is "a" when accepting and "d" for every other case.
                params.put("status", accepted ? "a" : "d");

                RequestManager.post(FiTConfig.g_setminileaguejoin_url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statuscode, Header[] headers, byte[] responsebody) {

                        LoadingView.dismissLoading();

                        try {

                            // The body must be a JSON object with a "response" field. The
                            // comparison ignores case, so "OK" also counts as success. Any other
                            // value shows the server's "description" text.
                            JSONObject responseJSON = new JSONObject(new String(responsebody));
                            String responseOK = responseJSON.getString("response");

                            if (responseOK.equalsIgnoreCase("ok")) {
                                // The request is removed by requestId from the shared summary data
                                // before fillList reads that data again.
                                MiniLeagueManager.getInsatnce().getMinileagueSummaryData().removeJoinRequest(joinRequest.requestId);
                                fillList();
                            } else {
                                Utils.simpleAlert(mContext, responseJSON.getString("description"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that lacks "response" (or "description"
                            // on a non-ok reply), ends here with the parse-failure alert.
                            Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                        }
                    }

                    @Override
                    public void onFailure(int statuscode, Header[] headers, byte[] responsebody, Throwable error) {
                        LoadingView.dismissLoading();
                        // On a failed request the list is left unchanged, so the same request can
                        // be tried again.
                        Utils.simpleAlert(mContext, mContext.getString(R.string.mlRequestUpdateFailed));
                    }
                });

            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }
    }

}
