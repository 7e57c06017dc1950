/*
 * Shows the session's team and mini-league summary and sends the user on to the related
 * mini-league screens. On each resume it builds the summary URL from the default session ID and
 * asks LoadManager for it. Data returned at once is parsed straight away; otherwise the local
 * "loadmanagerloadeddata" broadcast for the same URL delivers it while the activity is resumed.
 * Either way the JSON goes into the shared MiniLeagueManager, which is read back to fill the team
 * fields and then show one of three state layouts. A banner is requested on create and removed on
 * destroy, and a message typed in CommentActivity comes back as a result and is POSTed.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeagueManager;
import com.bridatro.fitepl1213.model.MinileagueSummaryData;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueSummaryActivity extends Activity implements BannerManager.BannerManagerDelegate {
    /**
     * Log tag, used only when a FiTWrongServerResponce is caught in getActivityData.
     */
    private final String TAG = MinileagueSummaryActivity.class.getCanonicalName();
    private LinearLayout bannerLayout;
    /**
     * Id returned by BannerManager for this screen's banner; bannerLoaded ignores any other id,
     * and onDestroy releases this one.
     */
    private int bannerId;
    /**
     * Never assigned, so it keeps the int default 0; it is both the request code sent to
     * CommentActivity and the value onActivityResult matches.
     */
    private static int BROADCAST_RESULT;

    /**
     * Last summary shown; the button actions read data.minileague from it, so they assume a load
     * has finished and a mini-league exists.
     */
    private MinileagueSummaryData data;

    private Context mContext;
    /**
     * URL of the latest summary request; mMessageReceiver ignores broadcasts for any other URL. It
     * is empty until the first onResume.
     */
    private String requestUrl = "";

    // UI Layout controls
    ImageView slice;
    ImageView iTeamBadge;
    TextView iTeamName;
    TextView mgrName;
    TextView totalPoints;
    TextView pointsThisWeek;
    TextView transUsed;
    TextView bank;
    private Button mRequestsBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_minileague_summary);

        mContext = this;

        mRequestsBtn = (Button) findViewById(R.id.ml_chairman_requests_btn);

        // Initialize ui controls
        slice = (ImageView) findViewById(R.id.img_slice);
        iTeamBadge = (ImageView) findViewById(R.id.img_iteam_badge);
        iTeamName = (TextView) findViewById(R.id.text_iteam_name);
        mgrName = (TextView) findViewById(R.id.text_mgr_name);
        totalPoints = (TextView) findViewById(R.id.text_total_points);
        pointsThisWeek = (TextView) findViewById(R.id.text_points_this_week);
        transUsed = (TextView) findViewById(R.id.text_iteam_trans_used);
        bank = (TextView) findViewById(R.id.text_bank);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);

        // Asks for an EBanner53-sized banner for the "Minileague" placement; the view arrives
        // later through bannerLoaded.
        BannerModel bannerParams = new BannerModel(null, null, "Minileague", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerParams, this, mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
        // Clears any notification icon and padding left by an earlier load;
        // updateMinileagueDisplay sets them again only for the chairman view.
        mRequestsBtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        mRequestsBtn.setPadding(0,0,0,0);
        // Passes reload true on every resume, so coming back from any screen opened here requests
        // the summary again.
        getActivityData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the receiver is only registered between onResume and onPause, a result broadcast
        // while paused is dropped, and the next onResume asks again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BannerManager.getInstance().removeBanner(bannerId);
    }

    /**
     * Handles the delayed result of getActivityData. The loading view is dismissed for any
     * broadcast, but only a matching URL with a non-null "data" extra is parsed, and parse errors
     * are only printed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();
            String url = intent.getStringExtra("url");
            if (url.equals(requestUrl)) {
                String responseJson = intent.getStringExtra("data");
                if (responseJson != null)
                {
                    try {
                        dataLoaded(responseJson);
                    } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                        fiTWrongServerResponce.printStackTrace();
                    }
                }
            }
        }
    };

    private void getActivityData(boolean reload) {
        // The session ID is formatted into the URL template, so a different session gives a
        // different requestUrl and broadcasts for the old one no longer match.
        requestUrl = String.format(FiTConfig.g_getminileaguesummary_url, SessionManager.getInstance().getDefaultSessionID());
        LoadingView.showLoading(this, true);
        // A non-null result is handled synchronously here; on null the spinner stays up until
        // mMessageReceiver gets the matching broadcast.
        String data = LoadManager.getInstance().dataForURLString(requestUrl, reload, 0);
        if (data != null)
        {
            LoadingView.dismissLoading();
            try {
                dataLoaded(data);
            } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                Log.v(TAG, "FiTWrongServerResponse : "+fiTWrongServerResponce.getLocalizedMessage());
                fiTWrongServerResponce.printStackTrace();
            }
        }
    }

    /**
     * Parses the data received from the server
     * @param responseJson The data from the server
     */
    private void dataLoaded(String responseJson) throws FiTWrongServerResponce {
        if (responseJson != null)
        {
            // MiniLeagueManager parses and keeps the summary, and the display reads it back from
            // there; if either call throws FiTWrongServerResponce, updateDisplay is skipped and
            // the screen keeps its previous content.
            MiniLeagueManager.getInsatnce().updateMinileagueSummaryData(responseJson);
            updateDisplay(MiniLeagueManager.getInsatnce().getMinileagueSummaryData());
        }
    }

    private void updateDisplay(MinileagueSummaryData data) {

        // Kept for the button actions and updateMinileagueDisplay. The colour slice below parses
        // appType as an int, so a non-numeric value throws NumberFormatException.
        this.data = data;

        // Update UI
        slice.setImageResource(Utils.getColourSliceForComp(Integer.parseInt(this.data.appType)));

        if(this.data.team != null) {
            // Update ui controls
            iTeamName.setText(this.data.team.teamName);
            // mgrNameFormat receives the first name, then the last name.
            mgrName.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), this.data.team.managerFirstName, this.data.team.managerLastName));
            totalPoints.setText(String.valueOf(this.data.team.points));
            pointsThisWeek.setText(String.valueOf(this.data.team.pointsThisWeek));
            // transfersUsed is held as a string and subtracted from maxTransfers, so 5 and "2"
            // display "3".
            transUsed.setText(String.format(Locale.getDefault(), "%d", this.data.team.maxTransfers - Integer.parseInt(this.data.team.transfersUsed)));
            // Bank is turned into a string before it is passed to wager_format.
            bank.setText(String.format(Locale.getDefault(), getString(R.string.wager_format), String.valueOf(this.data.team.bank)));

            // The badge name is built from badgeId at small size and resolved to a drawable id for
            // Picasso.
            Picasso.get().load(Utils.getResId(Utils.generateBadgeName(this.data.team.badgeId, FiTConfig.Badge_Size.kSmall))).into(iTeamBadge);
        }



        // Runs even when team is null, because that case is shown by the no-team layout.
        updateMinileagueDisplay();
    }

    private void updateMinileagueDisplay() {
        // Set all layouts to hidden
        LinearLayout noTeamLayout = (LinearLayout)findViewById(R.id.noiTeamLayout);
        // The three state layouts are hidden first so that a reload which changes state never
        // leaves an old one visible; each lookup is null-checked before use.
        if(noTeamLayout!=null) {
            noTeamLayout.setVisibility(View.GONE);
        }

        LinearLayout createJoinLayout = (LinearLayout)findViewById(R.id.createJoinMinileagueLayout);
        if(createJoinLayout!=null) {
            createJoinLayout.setVisibility(View.GONE);
        }

        LinearLayout inMinileagueLayout = (LinearLayout)findViewById(R.id.inMinileagueLayout);
        if(inMinileagueLayout!=null) {
            inMinileagueLayout.setVisibility(View.GONE);
        }


        // Becomes true only when the join request list is non-empty.
        boolean areNotifications = false;

        // Prepare UI based on scenario
        if(data.team==null) {
            // Show No Iteam Layout
            if(noTeamLayout!=null) {
                noTeamLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // user has team
            if(data.minileague==null) {
                // no minileague created or joined yet
                if(createJoinLayout!=null) {
                    createJoinLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // has joined and/or created minileague
                if(inMinileagueLayout!=null) {
                    inMinileagueLayout.setVisibility(View.VISIBLE);
                }
                // The chairman buttons row shows only when joinRequests is non-null. With 0
                // requests the button gets drawable 0 (no icon) but still takes the 30 right
                // padding; with 1 or more it gets notification_small.
                if (data.joinRequests != null) {
                    ((LinearLayout) findViewById(R.id.ml_chairman_buttons)).setVisibility(View.VISIBLE);
                    areNotifications = (data.joinRequests.size() > 0);

                    int imgResourceId = areNotifications ? R.drawable.notification_small : 0;

                    mRequestsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            imgResourceId, 0);
                    mRequestsBtn.setPadding(0, 0, 30, 0);
                } else {
                    ((LinearLayout) findViewById(R.id.ml_chairman_buttons)).setVisibility(View.GONE);
                }

                // Create minileague summary
                ((TextView) findViewById(R.id.text_ml_name)).setText(data.minileague.name);

                // Chairman first and last name joined with one space.
                String s = String.format("%s %s", data.minileague.chairmanFirstname, data.minileague.chairmanLastname);
                ((TextView) findViewById(R.id.text_ml_chairman)).setText(s);

                // Update trophy icon
                ImageView imgTrophy = (ImageView) findViewById(R.id.img_ml_trophy);
                // The header trophy always uses the "mini" type for this appType; if the generated
                // name is empty, no image is loaded.
                s = Utils.generateTrophyName("mini", FiTConfig.Trophy_Size.kMedium, data.appType);
                if (!s.isEmpty())
                    Picasso.get().load(Utils.getResId(s)).into(imgTrophy);

                // "Official" label visibility
                ((TextView) findViewById(R.id.text_official)).setVisibility(data.minileague.official ? View.VISIBLE : View.GONE);

                // Create standings
                LinearLayout linear_standings = (LinearLayout) findViewById(R.id.linear_ml_standings);
                // Cleared before rebuilding because every resume reloads; without this, the rows
                // from each load would pile up.
                if (linear_standings.getChildCount() > 0)
                    linear_standings.removeAllViews();

                LayoutInflater inflater = getLayoutInflater();

                List<MinileagueSummaryData.MLStanding> standings = data.standings;
                for (int i = 0; i < standings.size(); i++) {
                    MinileagueSummaryData.MLStanding standing = standings.get(i);

                    View view = inflater.inflate(R.layout.l_item_of_standings, null, true);     // Inflate standing view
                    // selectStanding reads this tag back to learn which standing row was tapped.
                    view.setTag(standing);  // Save standing to tag

                    // Season ("s") rows and rows of any unlisted type keep this 10-unit converted
                    // padding; monthly and weekly rows set it to 0.
                    int padding = Utils.convertToDisplayMetrics(10, this);
                    String trophyType = "";

                    // The type maps to a trophy name: "s" to "mini", "m" to "mini_mon", "w" to
                    // "mini_wk". Any other type leaves "" for generateTrophyName, and an empty
                    // result skips the image load.
                    if (standing.type.equals("s")) {
                        // Season ML standings
                        trophyType = "mini";
                    } else if (standing.type.equals("m")) {
                        // Monthly ML standings
                        trophyType = "mini_mon";
                        padding = 0;
                    } else if (standing.type.equals("w")) {
                        // Weekly ML standings
                        trophyType = "mini_wk";
                        padding = 0;
                    }

                    // Update trophy and padding
                    imgTrophy = (ImageView) view.findViewById(R.id.img_standing_trophy);
                    imgTrophy.setPadding(padding, padding, padding, padding);
                    s = Utils.generateTrophyName(trophyType, FiTConfig.Trophy_Size.kMedium, data.appType);
                    if (!s.isEmpty())
                        Picasso.get().load(Utils.getResId(s)).into(imgTrophy);


                    // Update standing name
                    ((TextView) view.findViewById(R.id.text_standing_name)).setText(standing.name);
                    // Update standing position
                    ((TextView) view.findViewById(R.id.text_standing_position)).setText(standing.position);

                    linear_standings.addView(view); // Add standing to layout
                }

            }
        }
    }

    /****************************************************************************************
     * Button Actions
     ****************************************************************************************/

    public void home(View v) {
        // Closes this screen and returns to whatever started it.
        this.finish();
    }

    public void joinMinileague(View v) {
        // Sets the shared FiTState flag before leaving. Finishing first keeps this summary off the
        // back stack behind ViewMiniLeaguesActivity.
        FiTState.IS_JOIN_TO_MINILEAGUE = true;
        finish();
        startActivity( new Intent(this, ViewMiniLeaguesActivity.class) );
    }

    public void createMinileague(View v) {
        FiTState.IS_CREATING_MINILEAGUE = true;
        finish();
        startActivity( new Intent(this, CreateMiniLeagueActivity.class) );
    }

    public void viewMinileague(View v) {
        Intent i = new Intent(this, MiniLeagueActivity.class);
        // The mini-league id travels through the shared FiTState field rather than an intent
        // extra; data.minileague must be non-null here.
        FiTState.ID_MINILEAGUE = data.minileague.minileagueId;
        i.putExtra("isCurrentMiniLeague", true);
        startActivity(i);
    }

    public void viewRequests(View v) {
        startActivity(new Intent(this, JoinRequestActivity.class));
    }

    public void broadcast(View v) {
        // The typed message comes back through onActivityResult under request code
        // BROADCAST_RESULT.
        startActivityForResult(new Intent(this, CommentActivity.class), BROADCAST_RESULT);
    }

    public void viewBanter(View v) {
        startActivity(new Intent(this, MinileagueBanterActivity.class));
    }


    public void viewAllMinileagues(View v) {
        startActivity(new Intent(this, ViewMiniLeaguesActivity.class) );
    }

    public void selectStanding(View view) {
        // The tagged standing's type ("s", "m" or "w") is passed as "initialview", so
        // MiniLeagueActivity is told which standing was tapped.
        MinileagueSummaryData.MLStanding standing = (MinileagueSummaryData.MLStanding) view.getTag();
        Intent intent = new Intent(this, MiniLeagueActivity.class);
        FiTState.ID_MINILEAGUE = data.minileague.minileagueId;
        intent.putExtra("isCurrentMiniLeague", true);
        intent.putExtra("initialview", standing.type);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled CommentActivity or any other request code sends nothing.
        if (requestCode == BROADCAST_RESULT && resultCode == RESULT_OK) {
            // The "" default means a missing COMMENT_KEY is treated like a blank message and
            // nothing is sent.
            String message = data.getExtras().getString("COMMENT_KEY", "");

            if (!message.isEmpty())
                sendBroadcastMsg(message);
        }
    }

    private void sendBroadcastMsg(String message) {
        // Offline, no request is made and only the offline alert is shown.
        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("message", message);
            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_addbroadcastmessage_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        // On success the server's "description" is shown as an alert. If the body
                        // is not JSON with that key, the error is only printed, and the spinner
                        // has already been dismissed.
                        JSONObject json = new JSONObject(new String(responseBody));
                        String msg = json.getString("description");
                        Utils.simpleAlert(MinileagueSummaryActivity.this.mContext, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(MinileagueSummaryActivity.this.mContext,
                            MinileagueSummaryActivity.this.mContext.getString(R.string.vc_minileaguesection_txt_sendmessagefail));
                }
            });
        } else {
            Utils.simpleAlert(this, this.getString(R.string.offlineerror));
        }
    }

    @Override
    public void bannerLoaded(int i, View view) {
        // Only a non-null view for this screen's bannerId is shown, and it replaces any banner
        // already in the layout.
        if (i == bannerId && view != null)
        {
            if (bannerLayout.getChildCount() > 0)
                bannerLayout.removeAllViews();

            bannerLayout.addView(view);
            bannerLayout.invalidate();
        }
    }

    /**
     * A banner error leaves bannerLayout as it was.
     */
    @Override
    public void bannerError(int i) {
    }
}
