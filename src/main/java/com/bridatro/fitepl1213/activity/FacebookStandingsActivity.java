package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.FacebookStandingsAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.facebook.FBController;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the Facebook friends' standings sent by the server and opens a friend's team on tap. The
 * list is filled after a login and friends round trip that reports back through local broadcasts.
 */
public class FacebookStandingsActivity extends ListActivity implements AdapterView.OnItemClickListener, BannerManager.BannerManagerDelegate {

    private static final String TAG = FacebookStandingsActivity.class.getCanonicalName();

    /**
     * The adapter holds this same list, so it is cleared and refilled in place, and
     * notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<JSONObject> mStandingsList = new ArrayList<JSONObject>();
    private FacebookStandingsAdapter mAdapter;
    private Context mContext;
    private LinearLayout bannerLayout;

    private int bannerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_facebookstandings);
        mContext = this;

        mAdapter = new FacebookStandingsAdapter(this, mStandingsList);
        setListAdapter(mAdapter);

        getListView().setOnItemClickListener(this);

        bannerLayout = findViewById(R.id.bannerManagerView);

        BannerModel details = new BannerModel(null, null, "Facebook", BannerManagerConstants.BannerSizes.EBanner53);
        // The returned id is matched in bannerLoaded and released in onDestroy.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(details, this, mContext);

        // Starts the login or friends flow as soon as the screen opens, with no button press. The
        // view argument is not used.
        facebookBannerPressed(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register reception of the Facebook login response (success/failure)
        LocalBroadcastManager.getInstance(FacebookStandingsActivity.this).registerReceiver(
                mFacebookReceiver, new IntentFilter("facebooklogin"));

        //Register reception of the Facebook friends response (success/failure)
        LocalBroadcastManager.getInstance(FacebookStandingsActivity.this).registerReceiver(
                mFacebookReceiver, new IntentFilter("facebookfriends"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the Facebook login screen's result to the SDK callback manager so the login
        // outcome can be delivered.
        FBController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes the receiver for both actions registered in onResume. Replies that
        // arrive while paused are not received.
        LocalBroadcastManager.getInstance(FacebookStandingsActivity.this).unregisterReceiver(mFacebookReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BannerManager.getInstance().removeBanner(bannerId);
    }

    @Override
    public void bannerLoaded(int request, View bannerView) {
        // Callbacks for other banner requests are ignored.
        if (request == bannerId) {
            if (bannerView != null) {
                // Only one banner is shown at a time, so any earlier one is replaced.
                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }
                bannerLayout.addView(bannerView);
                bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void bannerError(int request) {

    }

    /**
     * Handle a press event on the Facebook button.
     * @param view
     */
    public void facebookBannerPressed(View view) {
        FBController facebookController = FBController.getInstance();
        // When already logged in, the friends request is sent directly. Otherwise the
        // "facebooklogin" reply in mFacebookReceiver sends it after login.
        if(facebookController.isFbLoggedIn()) {
            facebookController.requestAppFriends();
        }
        else {
            facebookController.facebookLogin(this);
        }
    }

    /**
     * Request the Facebook standings from the server.
     */
    private void requestFbFriends(String theFbFriendsIds) {
        // theFbFriendsIds is a JSON array string of friend ids, e.g. ["12","34"], sent as the
        // "friends" parameter.
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();

            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("friends", theFbFriendsIds);

            RequestManager.post(FiTConfig.g_getfacebookstandings_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        // The body must be a top-level JSON array of row objects. A body that is
                        // not an array leaves the earlier rows unchanged.
                        JSONArray response = new JSONArray(new String(responseBody));
                        mStandingsList.clear();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = response.getJSONObject(i);
                            mStandingsList.add(object);
                        }

                        mAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetfacebookfriends));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();

                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetfacebookfriends));

                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getResources().getString(R.string.offlineerror));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject object = (JSONObject) parent.getAdapter().getItem(position);

        // Rows without "userteamid" default to "-1" and do nothing when tapped.
        String userteamid = object.optString("userteamid", "-1");

        if (userteamid == null || userteamid.equalsIgnoreCase("-1"))
            return;

        Intent iTeamIntent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
        iTeamIntent.putExtra("hideHome", true);

        // The "teamid" extra is only added for a team other than the current user's. A non-numeric
        // id throws NumberFormatException here.
        if (TeamManager.getInstance().getCurrentUserTeamId() != Integer.valueOf(userteamid))
            iTeamIntent.putExtra("teamid", userteamid);

        startActivity(iTeamIntent);
    }

    /**
     * Handles both "facebooklogin" and "facebookfriends" replies. A missing responseCode counts as
     * HTTP 400, and responseMsg is then shown as an alert.
     */
    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();

            if (intent.getAction().equals("facebooklogin")) {

                int responseCode = intent.getIntExtra("responseCode", HttpURLConnection.HTTP_BAD_REQUEST);
                String responseMsg = intent.getStringExtra("responseMsg");

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.v(TAG, "Login Success");
                    try {
                        JSONObject facebookData =new JSONObject(intent.getStringExtra("data"));

                        //Get the facebook user id, we only need this
                        String facebookUserId = facebookData.getString("id");

                        Utils.storeFbUserId(facebookUserId, mContext);

                        //SUCCESS
                        LoadingView.showLoading(mContext, true);
                        // After a successful login the user id has been stored, and the friends
                        // list is requested. Its reply arrives as "facebookfriends".
                        FBController.getInstance().requestAppFriends();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Utils.simpleAlert(mContext, responseMsg);
                }
            }
            else if (intent.getAction().equals("facebookfriends")) {
                LoadingView.dismissLoading();

                int responseCode = intent.getIntExtra("responseCode", HttpURLConnection.HTTP_BAD_REQUEST);
                String responseMsg = intent.getStringExtra("responseMsg");

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.v(TAG, "Get App Friends success");

                    try {
                        JSONObject facebookFriends = new JSONObject(intent.getStringExtra("data"));

                        //Get all of the data objects as an array
                        JSONArray dataArray = facebookFriends.getJSONArray("data");
                        // Collects the friends' ids. When the array stays empty no server request
                        // is made and the list keeps its old rows.
                        JSONArray fbIds = new JSONArray();

                        //Iterate the array, add all the id details to a new array
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            String facebookId = object.optString("id");
                            if(facebookId != null)
                                fbIds.put(facebookId);
                        }

                        //Send the request to the server, if there's at least one friend
                        if(fbIds.length() > 0)
                            requestFbFriends(fbIds.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Utils.simpleAlert(mContext, responseMsg);
                }
            }
        }
    };
}
