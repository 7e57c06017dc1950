/*
 * Shows a fantasy team's summary in three tabbed panels: players (pitch, captain, value figures,
 * player list and scheduled transfers), a transfer history list, and head-to-head fixtures and
 * results. getActivityData builds the request URLs into fields and asks LoadManager for each one.
 * A string returned at once is parsed immediately; otherwise the "loadmanagerloadeddata" broadcast
 * receiver matches the intent's "url" extra against those same fields and sends the data to the
 * matching handler. teamDataReceived rebuilds the shared team field, and updateUIPlayers then
 * redraws every panel from it, which also starts the captain odds request. isActiveTeam compares
 * teamId and team against the signed-in user's team, and the result decides which requests are
 * made and which editing controls appear. Challenge checks, verification email, email change and
 * transfer cancelling are sent as async HTTP requests whose handlers report back through alerts.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.TeamTransfersAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.TeamTransferModel;
import com.bridatro.fitepl1213.model.TransferModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITeamSummaryPlayersTransfersActivity extends Activity
        implements BannerManager.BannerManagerDelegate
{
    private static final String TAG = ITeamSummaryPlayersTransfersActivity.class.getName();

    /**
     * Set to this activity in onCreate and used by the anonymous handlers and dialogs, so it is
     * null only before onCreate runs.
     */
    private Context mContext;

    /**
     * Backing list shared with mTransfersAdapter: loadTransfersData clears and refills this same
     * instance, so the adapter sees the new rows after notifyDataSetChanged; assigning a new list
     * here would leave the adapter on the old one.
     */
    private ArrayList<TeamTransferModel> mTransfers = new ArrayList<>();
    /**
     * Created in onCreate over mTransfers and set on the transfers ListView; notified by
     * loadTransfersData after each refill.
     */
    private TeamTransfersAdapter mTransfersAdapter;

    //IDs for the team. Used to load team page for other teams 
    private String teamId;
    //A reference to the team object. 
    private Team team;

    //Odds url
    private String oddsRequestUrl = "";
    //Views for Dabble offers
    private LinearLayout dabbleOddsLayout;
    /**
     * Shows the odds text from oddsDataLoaded, with the offer name and fractional odds coloured.
     */
    private TextView dabbleOddsLbl;

    /**
     * Made visible by setBanners only when the loaded team is not verified; tapping it calls
     * verificationBannerPressed.
     */
    private LinearLayout verificationBanner;
    /**
     * Shown by setBanners only for a verified team flagged preseason; closePreseasonBtnPressed
     * hides it until the next setBanners call.
     */
    private RelativeLayout preseasonView;

    /**
     * The receiver compares incoming broadcast URLs against these four fields. They start empty
     * and are filled by getActivityData; for the user's own team only teamRequestUrl is rebuilt,
     * so the other three keep earlier values.
     */
    private String teamRequestUrl = "";
    private String transfersRequestUrl = "";
    private String h2hRequestUrl = "";
    private String h2hResultsUrl = "";

    public static final String START_FROM_TRANSFER = "START_FROM_TRANSFER";

    /**
     * Hidden until teamDataReceived shows it for another user's team, so the user's own team sees
     * only the players panel.
     */
    private LinearLayout teamTabs;
    private Button playersTab;
    private Button transfersTab;
    private Button h2hTab;

    /**
     * One of three panels; pressedPlayers, pressedTransfers and pressedH2H each leave exactly one
     * of them VISIBLE and the others GONE.
     */
    private View iteamPlayersLayout;
    private TextView teamName;
    private TextView teamNameManager;
    private TextView teamPoints;
    private TextView pointsWeek;
    private TextView pointsMonth;
    private ImageView teamBadge;
    private LinearLayout pitchView;
    private LinearLayout keeperView;
    private LinearLayout defendersView;
    private LinearLayout midfieldersView;
    private LinearLayout forwardsView;
    private TextView captainStatus;
    private TextView captainGw;
    private TextView captainName;
    private Button mCaptainBtn;
    /**
     * Rebuilt from scratch by drawTransfers with one row per scheduled transfer, plus empty slots
     * for the user's own team.
     */
    private LinearLayout transferLayout;
    private TextView current;
    private TextView change;
    private TextView high;
    private TextView low;
    private TextView bankAccount;
    private TextView allocateForH2H;
    /**
     * Rebuilt by drawPlayerList with one tappable row per team player.
     */
    private LinearLayout playersList;
    /**
     * Shown only when another user's team is displayed (see teamDataReceived), giving access to
     * the profile and challenge actions.
     */
    private LinearLayout viewProfileLayout;
    private LinearLayout challengeLayoutPlayers;

    /**
     * Transfers panel: header fields are filled by updateUIPlayers and the list by
     * loadTransfersData.
     */
    private View iteamTransfersLayout;
    private ImageView transfersTeamImg;
    private TextView transfersTeamName;
    private TextView transfersTeamPoint;
    private TextView transfersTeamValue;
    private TextView transfersTeamBank;
    private TextView transfersTeamAllocated;


    /**
     * Head-to-head panel: fixtures come from loadH2hData, results and counters from
     * loadH2hResultsData, header fields from updateUIPlayers.
     */
    private View iteamH2hLayout;
    private ImageView h2hTeamBadge;
    private TextView h2hTeamName;

    private TextView h2hTeamPoints;
    private TextView h2hTeamValue;
    private TextView h2hTeamBank;
    private TextView h2hTeamAllocated;

    /**
     * Played/won/drawn/lost counters, written together at the end of loadH2hResultsData.
     */
    private TextView h2hTeamPlayed;
    private TextView h2hTeamWon;
    private TextView h2hTeamDrawn;
    private TextView h2hTeamLost;


    private LinearLayout bannerLayout;
    /**
     * Request id returned by BannerManager in onCreate; bannerLoaded ignores callbacks with any
     * other id and onDestroy passes it to removeBanner.
     */
    private int bannerId;

    /**
     * Tab handler that shows the players panel; the selected-state guard makes a repeat tap do
     * nothing, and teamDataReceived calls it with a null view to force this tab when another team
     * loads.
     */
    public void pressedPlayers(View v)
    {
        if (!playersTab.isSelected())
        {
            playersTab.setSelected(true);
            transfersTab.setSelected(false);
            h2hTab.setSelected(false);

            iteamPlayersLayout.setVisibility(View.VISIBLE);
            iteamTransfersLayout.setVisibility(View.GONE);
            iteamH2hLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as pressedPlayers, selecting the transfers tab and showing only the transfers
     * panel.
     */
    public void pressedTransfers(View v)
    {
        if (!transfersTab.isSelected())
        {
            playersTab.setSelected(false);
            transfersTab.setSelected(true);
            h2hTab.setSelected(false);

            iteamPlayersLayout.setVisibility(View.GONE);
            iteamTransfersLayout.setVisibility(View.VISIBLE);
            iteamH2hLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern again, selecting the head-to-head tab and showing only the H2H panel.
     */
    public void pressedH2H(View v)
    {
        if (!h2hTab.isSelected())
        {
            playersTab.setSelected(false);
            transfersTab.setSelected(false);
            h2hTab.setSelected(true);

            iteamPlayersLayout.setVisibility(View.GONE);
            iteamTransfersLayout.setVisibility(View.GONE);
            iteamH2hLayout.setVisibility(View.VISIBLE);
        }
    }

    public void goToManagerPage(View v)
    {
        // Opens the manager screen for the displayed team's owner, so team must already have been
        // loaded by teamDataReceived; the shared FiTState flag is set before the launch.
        Intent managerActivity = new Intent(this, ManagerActivity.class);
        FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY = true;
        managerActivity.putExtra("otherManagerId", team.userId);
        this.startActivity(managerActivity);
    }


    /**
     * update the transfers view
     *
     * @param jsonData jsonData - the response from the loadManager
     */
    private void loadTransfersData(JSONArray jsonData)
    {

        // A null array leaves the current list untouched. Otherwise the list is cleared and
        // refilled in order with one TeamTransferModel per array entry, so an empty array shows an
        // empty list; optJSONObject yields null for an entry that is not an object, and that null
        // goes straight to the model constructor.
        if (jsonData != null)
        {
            this.mTransfers.clear();
            for (int index = 0; index < jsonData.length(); index++)
            {
                JSONObject transfer = jsonData.optJSONObject(index);
                this.mTransfers.add(new TeamTransferModel(transfer));
            }
            this.mTransfersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Routes by the request codes given to startActivityForResult: captain and pitch changes
        // reload the team with a server refresh, while a completed H2H challenge shows the message
        // the challenge screen returned.
        super.onActivityResult(requestCode, resultCode, data);

        // true asks LoadManager to refresh from the server rather than reuse cached data, since
        // the captain or pitch just changed there.
        Boolean refresh = true;

        if (requestCode == SET_CAPTAIN)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                //A captain has been set. Reload the data
                this.getActivityData(refresh);
            }
        }
        else if (requestCode == SET_PITCH)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                //A pitch has been set. Reload the data
                this.getActivityData(refresh);
            }
        }
        else if (requestCode == SET_H2H)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The challenge screen's result carries its text in the "msg" extra, shown as a
                // plain alert; only RESULT_OK gets here.
                String message = data.getStringExtra("msg");
                Utils.simpleAlert(ITeamSummaryPlayersTransfersActivity.this, message);
            }
        }
    }

    /**
     * Request codes: SET_H2H is used by handleChallengeCheckRequestSent, SET_CAPTAIN by
     * selectCaptain and SET_PITCH by changePitchBtnPressed, and onActivityResult matches on them.
     */
    private final static int SET_H2H        = 0;
    private final static int SET_CAPTAIN    = 4;
    private final static int SET_PITCH = 5;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Binds every view reference once so the handlers and draw methods can use the fields. No
        // data is fetched here; onResume does that after registering the receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_iteam_summary_players);

        // Only whether the "hideHome" extra is present matters; its value is never read.
        if (this.getIntent().hasExtra("hideHome"))
        {
            ImageView homeBtn = (ImageView) this.findViewById(R.id.btn_title_home);
            homeBtn.setVisibility(View.GONE);
        }

        // Without this extra teamId stays null, and isActiveTeam then treats the screen as the
        // signed-in user's own team.
        if (this.getIntent().hasExtra("teamid"))
        {
            //The user has selected another teams iTeam summary to display
            this.teamId = this.getIntent().getStringExtra("teamid");
        }

        mContext = this;

        //Banners
        verificationBanner = (LinearLayout) this.findViewById(R.id.verificationBanner);
        preseasonView = (RelativeLayout) this.findViewById(R.id.preseasonBanner);



        //This is for the whole view
        teamTabs = (LinearLayout) this.findViewById(R.id.teamTabs);
        // The three tab buttons are looked up inside teamTabs, the container that teamDataReceived
        // shows or hides as one unit.
        playersTab = (Button) teamTabs.findViewById(R.id.btn_tab_players);
        transfersTab = (Button) teamTabs.findViewById(R.id.btn_tab_transfers);
        h2hTab = (Button) teamTabs.findViewById(R.id.btn_tab_h2h);


        //This is for a player list
        iteamPlayersLayout = this.findViewById(R.id.iteamPlayersLayout);
        teamName = (TextView) iteamPlayersLayout.findViewById(R.id.text_name_iteam_summary);
        teamNameManager = (TextView) iteamPlayersLayout.findViewById(R.id.text_mgr_iteam_summary);
        teamPoints = (TextView) iteamPlayersLayout.findViewById(R.id.text_points_iteam_summary);
        pointsWeek = (TextView) iteamPlayersLayout.findViewById(R.id.text_points_week);
        pointsMonth = (TextView) iteamPlayersLayout.findViewById(R.id.text_points_month);
        teamBadge = (ImageView) iteamPlayersLayout.findViewById(R.id.img_iteam_summary);
        pitchView = (LinearLayout) iteamPlayersLayout.findViewById(R.id.pickiteamPitchLayout);
        keeperView = (LinearLayout) pitchView.findViewById(R.id.keeperHolder);
        defendersView = (LinearLayout) pitchView.findViewById(R.id.defendersHolder);
        midfieldersView = (LinearLayout) pitchView.findViewById(R.id.midfieldersHolder);
        forwardsView = (LinearLayout) pitchView.findViewById(R.id.forwardsHolder);
        captainStatus = (TextView) iteamPlayersLayout.findViewById(R.id.text_captain_status_summary_players);
        captainGw = (TextView) iteamPlayersLayout.findViewById(R.id.text_captain_gameweek);
        captainName = (TextView) iteamPlayersLayout.findViewById(R.id.text_captain_name_summary_players);
        mCaptainBtn = (Button) iteamPlayersLayout.findViewById(R.id.btn_captain_summary_players);
        transferLayout = (LinearLayout) iteamPlayersLayout.findViewById(R.id.transfersList);
        current = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_current_iteam_summary);
        change = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_change_iteam_summary);
        high = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_high_iteam_summary);
        low = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_low_iteam_summary);
        bankAccount = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_bank_account_iteam_summary);
        allocateForH2H = (TextView) iteamPlayersLayout.findViewById(R.id.text_iteam_value_allocated_for_h2h_iteam_summary);
        playersList = (LinearLayout) iteamPlayersLayout.findViewById(R.id.linear_players_list);
        viewProfileLayout = (LinearLayout) iteamPlayersLayout.findViewById(R.id.viewProfileLayout);
        challengeLayoutPlayers = (LinearLayout) iteamPlayersLayout.findViewById(R.id.challengeLayoutPlayers);


        //This is for transfers layout
        iteamTransfersLayout = this.findViewById(R.id.iteamTransfersLayout);
        // The ListView is kept only as a local, because after the adapter is set all further
        // updates go through mTransfersAdapter.
        ListView iteamTransfersListView = (ListView) iteamTransfersLayout.findViewById(R.id.iteamTransfersListView);
        transfersTeamImg = (ImageView) iteamTransfersLayout.findViewById(R.id.img_transfer_iteam_summary);
        transfersTeamName = (TextView) iteamTransfersLayout.findViewById(R.id.text_transfer_name_iteam_summary);
        transfersTeamPoint = (TextView) iteamTransfersLayout.findViewById(R.id.text_transfers_points);
        transfersTeamValue = (TextView) iteamTransfersLayout.findViewById(R.id.text_transfers_value);
        transfersTeamBank = (TextView) iteamTransfersLayout.findViewById(R.id.text_transfer_bank);
        transfersTeamAllocated = (TextView) iteamTransfersLayout.findViewById(R.id.text_transfer_allocated);

        // Binds the adapter to the same mTransfers instance that loadTransfersData later clears
        // and refills.
        mTransfersAdapter = new TeamTransfersAdapter(this, mTransfers);
        iteamTransfersListView.setAdapter(mTransfersAdapter);


        //This is for h2h layout
        iteamH2hLayout = this.findViewById(R.id.iteamH2hLayout);
        // Unlike the other panels, the H2H header views are looked up from the activity root, so
        // their ids must be unique across the whole layout.
        h2hTeamBadge = (ImageView) this.findViewById(R.id.img_bonus_h2h);
        h2hTeamName = (TextView) this.findViewById(R.id.text_bonus_h2h_team_name);

        h2hTeamPoints = (TextView) this.findViewById(R.id.text_bonus_h2h_team_points);
        h2hTeamValue = (TextView) this.findViewById(R.id.text_bonus_h2h_team_value);
        h2hTeamBank = (TextView) this.findViewById(R.id.text_bonus_h2h_team_bank);
        h2hTeamAllocated = (TextView) this.findViewById(R.id.text_bonus_h2h_team_allocated);

        h2hTeamPlayed = (TextView) this.findViewById(R.id.text_bonus_h2h_team_played);
        h2hTeamWon = (TextView) this.findViewById(R.id.text_bonus_h2h_team_won);
        h2hTeamDrawn = (TextView) this.findViewById(R.id.text_bonus_h2h_team_drawn);
        h2hTeamLost = (TextView) this.findViewById(R.id.text_bonus_h2h_team_lost);


        dabbleOddsLayout = (LinearLayout) this.findViewById(R.id.dabbleOddsLayout);
        dabbleOddsLbl = (TextView) this.findViewById(R.id.dabbleOddsLbl);


        //Banners
        this.bannerLayout = (LinearLayout)findViewById(R.id.bannerManagerView);
        // Requests a banner for the "iTeamSummary" placement; the view arrives later through
        // bannerLoaded with the id stored in bannerId.
        BannerModel bannerModel = new BannerModel(null,null,"iTeamSummary", BannerManagerConstants.BannerSizes.EBanner53);
        this.bannerId =BannerManager.getInstance().requestBannerWithDetails(bannerModel,this,this.mContext);
    }

    @Override
    protected void onResume()
    {
        // The receiver is registered before getActivityData runs, so any broadcast for the
        // requests started below reaches mMessageReceiver while the screen is resumed.
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        // false lets LoadManager reuse cached data on every resume; onActivityResult and
        // handleTransfersSent pass true when the server data has changed.
        Boolean refresh = false;
        this.getActivityData(refresh);

        // The transfers help overlay appears only while "transfershelpseen" is false. The flag is
        // set straight after the overlay starts, so the overlay comes up on the first resume where
        // the flag is unset.
        SharedPreferences storedDataPrefs = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);
        boolean helpBeenSeen = storedDataPrefs.getBoolean("transfershelpseen", false);

        if(!helpBeenSeen)
        {
            //Show the help overlay
            Intent helpOverlayIntent = new Intent(this, FiTHelpOverlayActivity.class);
            helpOverlayIntent.putExtra("overlayType", FiTHelpOverlayActivity.FiTHelpOverlayTypes.eTransfersHelp.ordinal());
            this.startActivity(helpOverlayIntent);

            //Update shared preferences to show that the helpview has been shown
            Utils.setStoredBooleanKey("transfershelpseen", true, this);
        }
    }

    @Override
    protected void onPause()
    {
        // Unregistering here means broadcasts arriving while paused are lost; onResume fetches
        // again, so the screen catches up when it returns.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy()
    {
        // Releases the banner request made in onCreate using the stored id.
        super.onDestroy();

        BannerManager.getInstance().removeBanner(this.bannerId);
    }

    // Handler for received Intents for the "loadmanagerloadeddata" event 
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every broadcast dismisses the loading view, even one for an unrelated URL. The "url"
            // extra is then matched against the stored request URLs in turn: odds
            // case-insensitively, the rest exactly. Each matched branch ignores a missing "data"
            // extra.
            LoadingView.dismissLoading();

            String url = intent.getStringExtra("url");

            if(url.equalsIgnoreCase(oddsRequestUrl))
            {
                String response = intent.getStringExtra("data");
                if (response != null)
                {
                    try
                    {
                        // JSON errors from the odds response are only logged, leaving the odds
                        // layout as it was.
                        oddsDataLoaded(response);
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
            else if (url.equals(teamRequestUrl))
            {                
                String response = intent.getStringExtra("data");
                if (response != null)
                {
                    teamDataReceived(response);
                }
            }
            else if (url.equals(transfersRequestUrl))
            {
                String response = intent.getStringExtra("data");
                if (response != null)
                {
                    transfersDataReceived(response);
                }
            }
            else if (url.equals(h2hRequestUrl))
            {
                String response = intent.getStringExtra("data");
                if (response != null)
                {
                    h2hDataReceived(response);
                }
            }
       
            else if (url.equals(h2hResultsUrl))
            {
                String response = intent.getStringExtra("data");
                if (response != null)
                {
                    h2hResultsDataReceived(response);
                }
            }
        }
    };

    /** Load data from the server
     * @param refresh - bool Set this to true if the data on the server should be refreshed first
     * 
     */
    private void getActivityData(Boolean refresh)
    {
        // isActiveTeam is checked here while team may still be null; with a teamId set that gives
        // false, so all four other-team URLs are built with the session id and teamId. For the
        // user's own team only the active-team URL is built.
        if (!this.isActiveTeam())
        {
            //Fetch data for another user
            this.teamRequestUrl = String.format(FiTConfig.g_getteam_url, 
                    SessionManager.getInstance().getDefaultSessionID(), this.teamId);
            this.transfersRequestUrl = String.format(FiTConfig.g_getteamtransfers_url, SessionManager.getInstance().getDefaultSessionID(), this.teamId);
            this.h2hRequestUrl = String.format(FiTConfig.g_getteamh2hcurrents_url, SessionManager.getInstance().getDefaultSessionID(), this.teamId);
            this.h2hResultsUrl = String.format(FiTConfig.g_getteamh2hresults_url, SessionManager.getInstance().getDefaultSessionID(), this.teamId);
        }
        else
        {
            //Fetch data for the active user
            this.teamRequestUrl = String.format(FiTConfig.g_getactiveuserteam_url, 
                    SessionManager.getInstance().getDefaultSessionID());
           
        }

        // The loading view shown here is dismissed by each immediate response below or, for data
        // that comes later, by the broadcast receiver.
        LoadingView.showLoading(this,true);
        String response = LoadManager.getInstance().dataForURLString(this.teamRequestUrl, refresh,
                120000);


        // A non-null string from LoadManager is handled at once; a null means the data is expected
        // later through the broadcast handled by mMessageReceiver.
        if (response != null)
        {
            LoadingView.dismissLoading();
            this.teamDataReceived(response);
        }

        // isActiveTeam is asked again after teamDataReceived may have set team: if a teamId was
        // passed but the loaded team turns out to be the user's own, this check is now true and
        // the H2H and transfers requests are skipped.
        if (!this.isActiveTeam())
        {        
          
            //H2H
            String h2hResponse = LoadManager.getInstance().dataForURLString(this.h2hRequestUrl, refresh, 0);

            if (h2hResponse != null)
            {
                LoadingView.dismissLoading();
                this.h2hDataReceived(h2hResponse);
            }
            
                      
            //H2H results
            String h2hdata = LoadManager.getInstance().dataForURLString(this.h2hResultsUrl, refresh, 0);

            if (h2hdata != null)
            {
                LoadingView.dismissLoading();
                this.h2hResultsDataReceived(h2hdata);
            }

            //Transfers
            String transfersResponse = LoadManager.getInstance().dataForURLString(this.transfersRequestUrl, refresh,
                    900000);


            if (transfersResponse != null)
            {
                LoadingView.dismissLoading();
                this.transfersDataReceived(transfersResponse);
            }

        }
    }

    @Override
    public void bannerLoaded(int requestId, View bannerView)
    {
        // Banner callbacks for other request ids are ignored; an existing banner is removed before
        // the new view is added, so the container holds at most one.
        if(requestId == this.bannerId)
        {
            if (bannerView != null)
            {
                if(bannerLayout.getChildCount()>0)
                {
                    bannerLayout.removeAllViews();
                }
                bannerLayout.addView(bannerView);
                bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void bannerError(int requestId)
    {

    }

    /**
     * The transfers response must be a JSON array; a parse error is only printed and the list
     * keeps its old rows.
     */
    private void transfersDataReceived(String response)
    {
        try
        {
            JSONArray jsonData = new JSONArray(response);
            this.loadTransfersData(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**Anything that is done where the h2h data is received goes in here
     * @param response
     */
    private void h2hDataReceived(String response)
    {
        // The H2H response must be a JSON object with the challenge arrays read by loadH2hData; a
        // parse error leaves the fixtures panel untouched.
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            this.loadH2hData(jsonObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Catching Exception rather than JSONException also covers a NumberFormatException from a
     * non-numeric badgeid. The played/won/drawn/lost labels keep their old values after any throw,
     * because they are written only at the end of loadH2hResultsData.
     */
    private void h2hResultsDataReceived(String response)
    {
    	if (response!=null){
            try
            {
            	JSONArray jsonData = new JSONArray(response);
                this.loadH2hResultsData(jsonData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    	}
    }
    /**
     * The fixtures container is emptied first, so a null object leaves the panel blank. Each of
     * the five arrays defaults to empty when missing, and rows are added in a fixed order:
     * current, upcoming, incoming requests, own requests, lobby requests.
     */
    private void loadH2hData(JSONObject jsonObject)
    {
        //Reset the fixtures layout
        LinearLayout fixturesLayout = (LinearLayout) this.iteamH2hLayout.findViewById(R.id.layout_bonus_h2h_fixtures);
        fixturesLayout.removeAllViews();

        if (jsonObject != null)
        {
            JSONArray currents = jsonObject.optJSONArray("currentchallenges");
            if (currents == null)
            {
                currents = new JSONArray();
            }

            JSONArray upcomings = jsonObject.optJSONArray("upcomingchallenges");
            if (upcomings == null)
            {
                upcomings = new JSONArray();
            }

            JSONArray incRequests = jsonObject.optJSONArray("challengerequests");
            if (incRequests == null)
            {
                incRequests = new JSONArray();
            }

            JSONArray outRequests = jsonObject.optJSONArray("ownchallengerequests");
            if (outRequests == null)
            {
                outRequests = new JSONArray();
            }

            JSONArray lobbyRequests = jsonObject.optJSONArray("lobbychallengerequests");
            if (lobbyRequests == null)
            {
                lobbyRequests = new JSONArray();
            }

            // The "no fixtures" label is shown only when all five arrays are empty; with a null
            // object it keeps whatever visibility it had.
            if (currents.length() == 0 && upcomings.length() == 0 && incRequests.length() == 0 && outRequests.length() == 0 && lobbyRequests.length() == 0)
            {
                //There are no challenges to display
                this.iteamH2hLayout.findViewById(R.id.text_no_h2h_fixtures).setVisibility(View.VISIBLE);
            }
            else
            {
                //There are challenges to display
                this.iteamH2hLayout.findViewById(R.id.text_no_h2h_fixtures).setVisibility(View.GONE);

                // Each group passes topBoarder true only for its first row (i == 0), so every
                // group starts with its own top border.
                for (int i = 0 ; i < currents.length() ; i++)
                {
                    JSONObject current = currents.optJSONObject(i);
                    Boolean topBoarder = (i == 0) ? true : false;
                    Utils.createCurrentUpcomingChallenge(this, fixturesLayout, current, true, topBoarder);
                }

                for (int i = 0 ; i < upcomings.length() ; i++)
                {
                    JSONObject upcoming = upcomings.optJSONObject(i);
                    Boolean topBoarder = (i == 0) ? true : false;
                    Utils.createCurrentUpcomingChallenge(this, fixturesLayout, upcoming, false, topBoarder);
                }

                for (int i = 0 ; i < incRequests.length() ; i++)
                {
                    JSONObject request = incRequests.optJSONObject(i);
                    Boolean topBoarder = (i == 0) ? true : false;

                    // The three boolean flags before topBoarder differ per request group:
                    // (true,false,false) here, then (true,true,false) for own requests and
                    // (true,true,true) for lobby requests.
                    Utils.createChallengeRequest(this, fixturesLayout, request, true, false, false, topBoarder);
                }

                for (int i = 0 ; i < outRequests.length() ; i++)
                {
                    JSONObject request = outRequests.optJSONObject(i);
                    Boolean topBoarder = (i == 0) ? true : false;
                    Utils.createChallengeRequest(this, fixturesLayout, request, true, true, false, topBoarder);
                }

                for (int i = 0 ; i < lobbyRequests.length() ; i++)
                {
                    JSONObject request = lobbyRequests.optJSONObject(i);
                    Boolean topBoarder = (i == 0) ? true : false;
                    Utils.createChallengeRequest(this, fixturesLayout, request, true, true, true, topBoarder);
                }
            }
        }
    }
    /**
     * Works in two passes over the same array: the first counts results with getString, which
     * throws if an entry has no "result"; the second inflates one row per entry. The counters are
     * written to the header only after both passes finish.
     */
    private void loadH2hResultsData(JSONArray jsonObject) throws JSONException
    {
        //Reset the h2h results layout
        LinearLayout h2hResultsLayout = (LinearLayout) this.iteamH2hLayout.findViewById(R.id.layout_bonus_h2h_result);
        h2hResultsLayout.removeAllViews();

        int played = 0;
        int won = 0;
        int draw = 0;
        int lost = 0;

        // A null or empty array takes the else branch: the "no results" label is shown and all
        // four counters stay 0.
        if (jsonObject != null && jsonObject.length() != 0)
        {
        	int length = jsonObject.length();
        	// played is the array length, so an entry whose result is not won, lost or draw still
        	// counts as played. Example: results won, lost, won, void give played 4, won 2, lost
        	// 1, draw 0.
        	played = length;
	        for(int i=0;i<length;i++){
	        
	        	JSONObject items = jsonObject.getJSONObject(i);
	        	String result = items.getString("result");
	        	
	        	 // Matching is case-insensitive, so "Won" and "WON" both count as a win.
	        	 if (result.equalsIgnoreCase("won"))
 	            {
 	                won++;
 	            }
	        	 else if(result.equalsIgnoreCase("lost"))
	        	 {
 	                lost++;
	        	 }
	        	 else if(result.equalsIgnoreCase("draw"))
	        	 {
	        		 draw++;
	        	 }
	        }
                //There are results to display
                this.iteamH2hLayout.findViewById(R.id.text_bonus_h2h_result).setVisibility(View.GONE);
                
                // Rows are inflated with the results container as parent but attachToRoot false,
                // so each row gets the container's layout params and is added explicitly below.
                LayoutInflater inflater = this.getLayoutInflater();

                for (int index = 0 ; index < jsonObject.length() ; index++)
                {
                    JSONObject result = jsonObject.optJSONObject(index);

                    if (result != null)
                    {
                        View resultItem = (View) inflater.inflate(R.layout.item_of_bonus_h2h_result, h2hResultsLayout, false);

                        // The tag holds the opponent's team id, defaulting to "-1", the same value
                        // onITeamClick treats as "do nothing".
                        resultItem.setTag(result.optString("teamid", "-1"));

                        TextView matchStatus = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_res_status);
                        TextView teamName = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_res_team_name);
                        TextView wager = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_result_team_wager);
                        TextView resultText = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_res_team_mach_result);
                        TextView mgrName = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_res_team_mgr_name);
                        TextView results = (TextView) resultItem.findViewById(R.id.text_bonus_h2h_res_team_result);
                        ImageView badge = (ImageView) resultItem.findViewById(R.id.img_bonus_h2h_res_team_budge);

                        // Gameweek, name, manager name and score strings use the default locale;
                        // the wager below uses Locale.ENGLISH with a default of "0.0".
                        matchStatus.setText(String.format(Locale.getDefault(), this.getString(R.string.gw_format), result.optString("fixtureweekid")));
                        teamName.setText(result.optString("name"));
                        mgrName.setText(String.format(Locale.getDefault(), this.getString(R.string.mgrNameFormat),
                                result.optString("mgrfirstname", ""),
                                result.optString("mgrlastname", "")));
                        results.setText(String.format(Locale.getDefault(), this.getString(R.string.h2hscore_format), result.optString("challengerpoints"),
                                result.optString("opponentpoints")));

                        wager.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format), result.optString("wager", "0.0")));

                        // A result other than won, draw or lost leaves resultText as inflated.
                        String r = result.optString("result", "");
                        if (r.equalsIgnoreCase("won"))
                        {
                            resultText.setText(this.getString(R.string.won).toUpperCase());
                        }
                        else if (r.equalsIgnoreCase("draw"))
                        {
                            resultText.setText(this.getString(R.string.draw).toUpperCase());
                        }
                        else if (r.equalsIgnoreCase("lost"))
                        {
                            resultText.setText(this.getString(R.string.lost).toUpperCase());
                        }

                        //badgeId
                        String id = result.optString("badgeid", "");
                        // An empty badgeid skips the image. A non-empty, non-numeric one makes
                        // Integer.valueOf throw, which ends the loop and is caught in
                        // h2hResultsDataReceived.
                        if (!id.isEmpty())
                        {
                            String badgeName = Utils.generateBadgeName(Integer.valueOf(id), FiTConfig.Badge_Size.kMedium);
                            int resId = Utils.getResId(badgeName);
                            // getResId returns -1 when no drawable matches the generated badge
                            // name, in which case the badge keeps its inflated image.
                            if (resId != -1)
                            {
                                Picasso.get().load(resId).into(badge);
                            }
                        }


                        h2hResultsLayout.addView(resultItem);
                    }
                }
            
        }
        else
        {
            //There is no results to display
            this.iteamH2hLayout.findViewById(R.id.text_bonus_h2h_result).setVisibility(View.VISIBLE);
            
        }

        //Update the UI
        this.h2hTeamPlayed.setText(String.format(Locale.getDefault(), "%d", played));
        // Written whichever branch ran, so an empty result set shows 0 for all four counters.
        this.h2hTeamWon.setText(String.format(Locale.getDefault(), "%d", won));
        this.h2hTeamDrawn.setText(String.format(Locale.getDefault(), "%d", draw));
        this.h2hTeamLost.setText(String.format(Locale.getDefault(), "%d", lost));
    }


    private void teamDataReceived(String response)
    {
        if (response != null)
        {
            try
            {
                // The Team constructor parses the response and may throw FiTWrongServerResponce,
                // in which case team keeps its previous value and nothing is redrawn.
                this.team = new Team(response);

                // This runs after team is set, so a passed teamId that belongs to the user's own
                // team is treated as the own team and these other-team controls stay hidden.
                if (!this.isActiveTeam())
                {
                	viewProfileLayout.setVisibility(View.VISIBLE);
                	challengeLayoutPlayers.setVisibility(View.VISIBLE);
                    teamTabs.setVisibility(View.VISIBLE);
                    // Forces the players tab as the starting tab for another user's team, because
                    // the tab bar becomes visible just above.
                    this.pressedPlayers(null);

                    TextView title = (TextView)this.findViewById(R.id.subtitle_iteamsummaryplayersmyiteam);
                    title.setText(this.getString(R.string.iTeamTitle));

                    // INVISIBLE rather than GONE keeps the button's space in the layout while
                    // stopping pitch changes for another user's team.
                    View changePitchBtn = this.findViewById(R.id.changePitchBtn);
                    changePitchBtn.setVisibility(View.INVISIBLE);
                }

                this.updateUIPlayers();
            }
            catch (FiTWrongServerResponce e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Utils.simpleAlert(this, this.getString(R.string.failedToGetActiveTeam));
        }
    }

    public void challengePressed(View v)
    {
        //Check to see if the device has a data connection
        if (!Utils.dataConnection(this))
        {        	
            Utils.simpleAlert(this, this.getString(R.string.offlineerror));
        }
        else
        {
            //Check if the teams are eligible for a H2H Challenge
            final Team opponentTeam = this.team;
            // The opponent is whichever team this screen shows. Both ids use Locale.ENGLISH so the
            // digits in the availability URL are ASCII whatever the device locale.
            String oppTeamidStr = String.format(Locale.ENGLISH, "%d", opponentTeam.teamId);
            int currentTeamId = TeamManager.getInstance().getCurrentUserTeamId();
            String localTeamIdStr = String.format(Locale.ENGLISH, "%d", currentTeamId);

            // The format template takes the session id, then the user's own team id, then the
            // opponent's team id, in that order.
            String requestUrl = String.format(Locale.ENGLISH,
                                                FiTConfig.g_getheadtoheadavail_url,
                                                SessionManager.getInstance().getDefaultSessionID(),
                                                localTeamIdStr,
                                                oppTeamidStr);

            //Show progress wheel
            LoadingView.showLoading(this, true);

            //Configure completion handler
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
            {
                // opponentTeam is captured as final, so the handler uses the team shown when the
                // button was pressed even if team is replaced before the response arrives.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();
                    try
                    {
                        // A JSON error shows the same "failed to check server" alert as a network
                        // failure in onFailure.
                        handleChallengeCheckRequestSent(responseBody, opponentTeam);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();

                        String message = mContext.getString(R.string.vc_teamstochallenge_txt_failedtocheckserver);
                        Utils.simpleAlert(mContext, message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {

                    LoadingView.dismissLoading();
                    String message = mContext.getString(R.string.vc_teamstochallenge_txt_failedtocheckserver);
                    Utils.simpleAlert(mContext, message);

                }
            };

            //send the request
            RequestManager.get(requestUrl, null, handler);
        }
    }

    /** Handle the receipt of the data after the user requests to challenge the team.
     * @param responseBody - The server response
     * @param team - The team the user has chosen to challenge
     * @throws JSONException
     */
    private void handleChallengeCheckRequestSent(byte[] responseBody, Team team) throws JSONException
    {
        // The body is decoded with the platform default charset before JSON parsing.
        String response = new String(responseBody);
        JSONObject data = new JSONObject(response);
        String responseType = data.optString("response", "");

        // Only a "response" of ERROR (any case) blocks the challenge and shows the server's
        // "description"; any other value, including a missing field, which reads as "", goes on to
        // the challenge screen.
        if (responseType.equalsIgnoreCase("ERROR"))
        {
            //There has been an error
            String msg = data.optString("description", "there has been an error!");
            Utils.simpleAlert(mContext, msg);
        }
        else
        {
            //The request was ok to go ahead.

            //Move to the Challenge iTeam screen
            Intent challengeActivity = new Intent(ITeamSummaryPlayersTransfersActivity.this,
                                                    ChallengeITeamActivity.class);
            // The Team object goes into the intent as an extra, together with the server's "meets"
            // value (default "0") and the busy weeks list.
            challengeActivity.putExtra("team", team);
            challengeActivity.putExtra("meets", data.optString("meets", "0"));

            //process the busyweeks
            ArrayList<Integer> busyWeeks = new ArrayList<>();
            // Busy weeks are read as strings and converted to Integer one by one; for example
            // ["3","7"] becomes [3, 7]. A missing or empty array sends an empty list.
            JSONArray busyWeeksJSONArray = data.optJSONArray("busyweeks");

            if ((busyWeeksJSONArray != null) && (busyWeeksJSONArray.length() > 0))
            {
                for (int i = 0; i < busyWeeksJSONArray.length(); i++)
                {
                    //Insert the busy week
                    busyWeeks.add(Integer.valueOf(busyWeeksJSONArray.getString(i)));
                }
            }
            challengeActivity.putIntegerArrayListExtra("busyweeks", busyWeeks);

            // Started for a result with SET_H2H, so onActivityResult shows the returned "msg" when
            // the challenge screen finishes with RESULT_OK.
            ITeamSummaryPlayersTransfersActivity.this.startActivityForResult(challengeActivity, SET_H2H);
        }
    }

    /**
     * Reads the JSONObject that oddsDataLoaded stored as the tag of the odds layout, so the tapped
     * view must carry that tag. A missing tag or a tag of another type throws, and the catch only
     * logs it.
     */
    @SuppressWarnings("unused")
    public void dabbleOddsPressed(View v)
    {
        try
        {
            JSONObject offer = (JSONObject) v.getTag();
            //Create the link 
            String link = "";
            //Check to see if a link is supplied in the data
            if (offer.optString("link", "").length() > 0)
            {
                // A non-empty "link" in the offer is used as is; otherwise the link is built from
                // a fixed template filled with the offer's "id" and the bet type "player".
                link = offer.optString("link", "");
            }
            else
            {
                //build the link from the data
                link = String.format(Locale.ENGLISH,
                                        //Dabble link format
                                         "https://www.dabblebet.com/sportsbook/#s_%s?btag=fit_%s_bet&utm_source=fit&utm_medium=androidapp", 
                                         offer.optString("id", ""), 
                                         //bet type
                                         "player"); 
            }

            //Analytics logging
            //- Log event in analytics
            Bundle params = new Bundle();
            // An analytics VIEW_ITEM event is logged with the offer's "bettype" before the link
            // opens, so it is recorded even when no link is opened.
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "playerodds");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "placebet");
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, offer.optString("bettype", ""));
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.mContext);
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

            //open the link
            if ((link != null) && (link.length() > 0))
            {
                // The link is opened through LinkManager only when it is non-empty.
                LinkManager.getInstance().openLink(link, false, false, true, this);
            }
        }
        catch (Exception e)
        {
            Log.v(TAG, "Error when moving to dabble");
            e.printStackTrace();
        }
    }

    /**Get the odds data from FiT
     * @param playerId - The id of the player you will get the odds from
     */
    private void getOddsData(String playerId)
    {
        //Get the location (for the country code)
        Address currentLocation = FiTLocationManager.getInstance().getLastAddress();

        // Odds are requested only when FiTLocationManager has a last known address, because its
        // country code is part of the request. Without one nothing is fetched and the odds layout
        // keeps its current state.
        if (currentLocation != null)
        {
            //Load the odds data and show the most profitable bet
            this.oddsRequestUrl = String.format(Locale.ENGLISH,
                                                FiTConfig.g_playerodds_url,
                                                SessionManager.getInstance().getDefaultSessionID(),
                                                playerId,
                                                // get the country code to send to the server
                                                currentLocation.getCountryCode(),
                                                "captain");
            // The odds URL is kept in oddsRequestUrl so that, when LoadManager returns null here,
            // the broadcast receiver can match the later response to this request.
            String response = LoadManager.getInstance().dataForURLString(this.oddsRequestUrl, false, 120000);
            //Check if data was returned form the server
            if (response != null)
            {
                try
                {
                    this.oddsDataLoaded(response);
                }
                catch (JSONException e)
                {
                    Log.v(TAG, "JSON error when parsing server response for player odds: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**Handle the json response from the server request for odds
     * @param response - serialised json response from the server
     * @throws JSONException
     */
    private void oddsDataLoaded(String response) throws JSONException
    {
        //Check to see if there is a response
        if (response != null)
        {
            // Called both directly from getOddsData and from the receiver, and expects a JSON
            // object with a numeric "responsecode".
            JSONObject jsonObj = new JSONObject(response);

            // The default of 5 makes a missing "responsecode" count as a failure; only an explicit
            // 0 displays odds.
            if ((jsonObj.optInt("responsecode", 5) == 0))
            {
                JSONObject responseObj = jsonObj.optJSONObject("data");
                JSONObject displayOdds = responseObj.optJSONObject("odds");
                // When "odds" is present the label gets the offer "text" with its "name" and
                // "fractional" parts coloured, the layout is shown, and the odds object becomes
                // the layout's tag for dabbleOddsPressed.
                if (displayOdds != null)
                {
                    //Create the odds strings
                    ArrayList<String> highlights = new ArrayList<>();
                    highlights.add(displayOdds.optString("name", ""));
                    highlights.add(displayOdds.optString("fractional", ""));
                    // Utils.stringWithColouredWords colours each string in highlights where it
                    // appears in the text, using the given colour resource.
                    SpannableStringBuilder ssb = Utils.stringWithColouredWords(this.mContext, displayOdds.optString("text",""), highlights, R.color.dabbleRed);
                    this.dabbleOddsLbl.setText(ssb, TextView.BufferType.NORMAL);
                    // Puts the label into the selected state after its text changes.
                    this.dabbleOddsLbl.setSelected(true);

                    //Show the dabble odds layout
                    this.dabbleOddsLayout.setVisibility(View.VISIBLE);
                    //Add the odds link to the bet button
                    this.dabbleOddsLayout.setTag(displayOdds);
                }
            }
        }
    }

    public void onPreseasonClicked(View v)
    {
        //Move to the pick iTeam journey
        FiTGameEngine ge = FiTGameEngine.getInstance(mContext);
        // Pending transfers are marked uncommitted and a new pick starts from the team with
        // transfers applied, before this screen finishes and the pick screen opens with
        // "updatingTeam". The empty transfer slot's preseason alert runs the same sequence.
        ge.transfersCommited(false);
        ge.startPickingNewTeam(ge.teamWithTransfersIncluded());

        this.finish();

        Intent pickITeamActivity = new Intent(mContext, PickiTeam.class);
        pickITeamActivity.putExtra("updatingTeam", true);
        mContext.startActivity(pickITeamActivity);
    }

    public void closePreseasonBtnPressed(View v)
    {
        // Only hides the banner for now; the next setBanners call, run from updateUIPlayers, can
        // show it again.
        if(this.preseasonView != null)
        {
            this.preseasonView.setVisibility(View.GONE);
        }
    }

    public void verificationBannerPressed(View v)
    {
        //Can the request be sent?
        if (Utils.dataConnection(mContext))
        {
            //Initialise the loading view
            LoadingView.showLoading(mContext, false);


            //Configure params
            RequestParams params = new RequestParams();
            // The request carries only the session id; the server's reply text is shown to the
            // user as it is.
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();

                    // The body is decoded with the platform default charset; a JSON error leaves
                    // responseData null and nothing is shown.
                    String response = new String(responseBody);
                    JSONObject responseData = null;

                    try
                    {
                        responseData = new JSONObject(response);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    //Check for data response from server
                    if (responseData != null)
                    {
                        // optInt gives 0 when "responsecode" is missing, so a reply without a code
                        // is handled like success and its description is shown; any non-zero code
                        // is ignored silently.
                        int responseCode = responseData.optInt("responsecode");
                        String description = responseData.optString("description");

                        //Was there a server error?
                        if (responseCode == 0)
                        {
    	                	
                    		//Error free response - present the message from the server
                        	
                            Utils.customAlert(mContext, description,
                                    ITeamSummaryPlayersTransfersActivity.this.mContext.getString(R.string.ok), ITeamSummaryPlayersTransfersActivity.this.mContext.getString(R.string.changeemail).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Only BUTTON_NEGATIVE, the change-email choice, leads
                                            // anywhere; the OK choice just closes the dialog.
                                            if (which == DialogInterface.BUTTON_NEGATIVE)
                                            {
                                                //show the change email address view
                                                ITeamSummaryPlayersTransfersActivity.this.showChangeEmailAlert();
                                            }
                                        }
                                    });
 

                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // A network failure dismisses the loading view and shows the "failed to resend
                    // verification email" alert.
                    LoadingView.dismissLoading();

                    String message = mContext.getString(R.string.failedtoresendverificationemail);
                    Utils.simpleAlert(mContext, message);

                }
            };
            //send the request
            RequestManager.post(FiTConfig.g_add_verify_email_url, params, handler);
        }
        else
        {
            //Present and error to the user
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Presents an alert which is configured to ask for a change email address
     */
    private void showChangeEmailAlert()
    {
        // Builds a dialog around a single-line EditText. The neutral OK button reads and checks
        // the address, and, like any neutral button, closes the dialog whether or not the address
        // is valid.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        final EditText edittext = new EditText(mContext);
        alert.setTitle(mContext.getString(R.string.app_name));
        alert.setMessage(mContext.getString(R.string.changeemail));

        // Set an EditText view to get user input
        edittext.setHint(mContext.getString(R.string.emailaddress));
        edittext.setHintTextColor(ITeamSummaryPlayersTransfersActivity.this.mContext.getResources().getColor(R.color.light_gray));
        edittext.setSingleLine();
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alert.setView(edittext);

        alert.setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Input is trimmed before checking, and an address must both pass
                // Utils.isEmailValid and be non-empty before updateEmailAddress is called;
                // otherwise only an error alert appears.
                String emailAddress = edittext.getText().toString().trim();
                if (Utils.isEmailValid(emailAddress) && emailAddress.length() > 0)
                {
                    //update the email address on the server
                    ITeamSummaryPlayersTransfersActivity.this.updateEmailAddress(emailAddress);
                }
                else
                {
                    //Present an error
                    Utils.simpleAlert(mContext, mContext.getString(R.string.emailaddressdoesnotappearvalid));
                }
            }
        });

        alert.show();
    }

    /**
     * Request to update user email address
     * @param emailAddress
     */
    private void updateEmailAddress(String emailAddress)
    {
        //Can the request be sent?
        if (Utils.dataConnection(mContext))
        {
            //Initialise the loading view
            LoadingView.showLoading(mContext, false);
            //Configure params
            RequestParams params = new RequestParams();
            // Posts the session id and the new address to the update-user URL. The server's
            // "description" is shown whatever it says; a JSON parse error shows nothing, and a
            // network failure shows a fixed error.
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("email", emailAddress);

            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();

                    String response = new String(responseBody);
                    JSONObject data = null;

                    try
                    {
                        data = new JSONObject(response);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    //Check for data response from server
                    if (data != null)
                    {
                        String description = data.optString("description");
                        Utils.simpleAlert(mContext, description);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    LoadingView.dismissLoading();

                    String message = mContext.getString(R.string.failedtoupdatemailaddress);
                    Utils.simpleAlert(mContext, message);
                }
            };
            //send the request
            RequestManager.post(FiTConfig.g_update_user_url, params, handler);
        }
        else
        {
            //Present and error to the user
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /** Sets up the banner view for the controller.
     */
    private void setBanners()
    {
        // Called only for the user's own team (see updateUIPlayers). A null team leaves both
        // banners as they are.
        if(this.team == null)
        {
            //The team doesn't exist so can't display any banners
            return;
        }
        // A verified team shows the preseason banner only when team.preseason is set, and an
        // unverified team shows only the verification banner, so at most one of the two is
        // visible.
        if(this.team.verified)
        {
            //The user is verified. Hide the verification banner
            this.verificationBanner.setVisibility(View.GONE);

            if(this.team.preseason)
            {
                //The user has a pre-season team
                this.preseasonView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.preseasonView.setVisibility(View.GONE);
            }
        }
        else
        {
            //The user isn't verified. Hide the preseason banner
            this.verificationBanner.setVisibility(View.VISIBLE);
            this.preseasonView.setVisibility(View.GONE);
        }
    }

    private void setCaptainDetails()
    {
        // A null team does nothing. Otherwise findCaptain picks the captain, and the result
        // decides the text, colours and whether the edit/select button appears.
        if(this.team != null)
        {
            JSONObject captainJsonObject = null;
            try
            {
                // A JSON error from findCaptain leaves captainJsonObject null, so the screen falls
                // back to the "no captain" state.
                captainJsonObject = this.findCaptain();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // A captain found starts an odds request for that player, so every redraw of the team
            // also refreshes the captain's odds.
            if((captainJsonObject != null))
            {
                //Get and show the odds for the captain
                this.getOddsData(captainJsonObject.optString("playerid", ""));

                //Display the captain details
                captainGw.setText(captainJsonObject.optString("status"));
                // "colour" holds a colour value already resolved by findCaptain (green for a
                // current or bought captain, red for a sold one), not a resource id.
                captainGw.setTextColor(captainJsonObject.optInt("colour"));


                //Show or hide the captain selection button
                mCaptainBtn.setBackgroundResource(R.drawable.floating_btn_grey);
                mCaptainBtn.setTextColor(this.getResources().getColor(R.color.black_color));
                mCaptainBtn.setText(this.getString(R.string.editTitle));
                // The button reads "edit" and is visible only on the user's own team; INVISIBLE
                // keeps its space for other teams.
                mCaptainBtn.setVisibility(this.isActiveTeam() ? View.VISIBLE : View.INVISIBLE);
                this.captainStatus.setText("");



                captainName.setText(String.format("%s %s", captainJsonObject.optString("forename"), captainJsonObject.optString("surname")));
                captainName.setTextColor(this.getResources().getColor(R.color.gold));
            }
            else
            {
                // With no captain, the user's own team gets a "select" button and a prompt to
                // choose one, while another team gets no button and a "no captain set" message.
                captainGw.setText("");
                captainName.setText("");

                //Show or hide the captain selection button
                if(this.isActiveTeam())
                {
                    mCaptainBtn.setBackgroundResource(R.drawable.floating_btn_grey);
                    mCaptainBtn.setTextColor(this.getResources().getColor(R.color.black_color));
                    mCaptainBtn.setText(this.getString(R.string.selectTitle));
                    mCaptainBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    mCaptainBtn.setVisibility(View.INVISIBLE);
                }

                captainStatus.setText(this.isActiveTeam() ? mContext.getString(R.string.pleasechooseacaptainforthisgameweek) : mContext.getString(R.string.nocaptainsetforthisgameweek));
                captainStatus.setTextColor(this.getResources().getColor(R.color.gray));
            }
        }
    }

    private boolean isActiveTeam()
    {
        // Starts true, so a null teamId or the "-1" value means the user's own team without any
        // further checks.
        boolean activeTeam = true;
        // With a real teamId, the result is true only once team is loaded and its teamId equals
        // the current user's team id. Example: teamId "42" with team null gives false; after a
        // load where team.teamId and the user's team id are both 42 it gives true.
        if((this.teamId != null) &&
           (!this.teamId.equalsIgnoreCase("-1")))
        {
            //The teamid has been set. Check that the teamid is a different number to the
            //active users teamid
            int activeTeamId = TeamManager.getInstance().getCurrentUserTeamId();
            if(this.team == null)
            {
                activeTeam = false;
            }
            else if (activeTeamId != this.team.teamId)
            {
                activeTeam = false;
            }
        }
        return activeTeam;
    }

    private JSONObject findCaptain() throws JSONException
    {
        // Builds a small JSON object with "playerid", "forename", "surname", "status" and "colour"
        // for the captain, or returns null when no player or transfer is marked as captain.
        boolean found = false;
        JSONObject captainDetails = new JSONObject();

        //check players
        List<PlayerModel> players = this.team.getTeamPlayers();
        // Team players are searched first and the loop stops at the first player whose captain
        // value parses to 1; the status is the gameweek text for team.fixtureWeekId, in green.
        Iterator<PlayerModel> it = players.iterator();
        while (it.hasNext())
        {
            PlayerModel current = (PlayerModel)(it.next());

            if(Integer.valueOf(current.getCaptain()) == 1)
            {
                //this player is the captain
                captainDetails.put("playerid", current.getPlayerId());
                captainDetails.put("forename", current.getForename());
                captainDetails.put("surname", current.getSurname());
                // The gameweek format is applied with the default locale, since no locale argument
                // is given.
                String status = String.format(mContext.getString(R.string.gameweekformat), this.team.fixtureWeekId);
                captainDetails.put("status", status);
                int colourVal = this.getResources().getColor(R.color.greenText);
                captainDetails.put("colour", colourVal);
                found = true;
                break;
            }
        }

        // Scheduled transfers are searched only when no current player is captain.
        if(!found)
        {
            //Check the players in the transfers
            List<TransferModel> transfers = this.team.getTeamSubs();
            // This loop has no break, so later matches overwrite earlier ones: within one transfer
            // a captain marked on the outgoing player replaces one on the incoming player, and a
            // later transfer replaces an earlier one.
            for (TransferModel transfer : transfers)
            {
                PlayerModel playerIn = transfer.getIn();
                PlayerModel playerOut = transfer.getOut();

                // A captain among incoming players shows the upper-cased "buy" text in green.
                if((playerIn != null) && (Integer.valueOf(playerIn.getCaptain()) == 1))
                {
                    //this player is the captain
                    captainDetails.put("playerid", playerIn.getPlayerId());
                    captainDetails.put("forename", playerIn.getForename());
                    captainDetails.put("surname", playerIn.getSurname());
                    captainDetails.put("status", mContext.getString(R.string.buy).toUpperCase(Locale.getDefault()));
                    int colourVal = this.getResources().getColor(R.color.greenText);
                    captainDetails.put("colour", colourVal);
                    found = true;
                }

                // A captain among outgoing players shows the upper-cased "sold" text in red.
                if((playerOut != null) && (Integer.valueOf(playerOut.getCaptain()) == 1))
                {
                    //this player is the captain
                    captainDetails.put("playerid", playerOut.getPlayerId());
                    captainDetails.put("forename", playerOut.getForename());
                    captainDetails.put("surname", playerOut.getSurname());
                    captainDetails.put("status", mContext.getString(R.string.sold).toUpperCase(Locale.getDefault()));
                    int colourVal = this.getResources().getColor(R.color.red);
                    captainDetails.put("colour", colourVal);
                    found = true;
                }
            }
        }

        // found stays false only when neither search matched, so the half-built object is swapped
        // for null, which the caller reads as "no captain".
        if(!found)
        {
            captainDetails = null;
        }

        return captainDetails;
    }

    /** Sets the pitch background according to the pitch id
     * @param pitchId - String representation of an integer. The id of the pitch.
     */
    private void setPitch(String pitchId)
    {
        // pitchId must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise, and updateUIPlayers does not catch it.
        int pitchNumber = Integer.parseInt(pitchId);

        // Ids 0 to 10 each map to one pitch drawable; any other number falls to default and leaves
        // the current background unchanged.
        switch (pitchNumber)
        {
            case 0:
            {
                pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
            }
            break;
            case 1:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_asphalt);
            }
            break;
            case 2:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_beach);
            }
            break;
            case 3:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_gym);
            }
            break;
            case 4:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
            }
            break;
            case 5:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
            }
            break;
            case 6:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
            }
            break;
            case 7:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
            }
            break;
            case 8:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_2);
            }
            break;
            case 9:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_3);
            }
            break;
            case 10:
            {
                this.pitchView.setBackgroundResource(R.drawable.pitchview_thepitch_new_4);
            }
            break;

            default:
            break;
        }
    }

    private void drawTransfers(ArrayList<TransferModel> transferModels)
    {
        // The container is emptied even when the list is null, so a null list leaves no transfer
        // rows at all.
        this.transferLayout.removeAllViews();

        if (transferModels != null)
        {
            //Show or hide the transfers subtitle
            try
            {
                // The transfers subtitle is always shown for the user's own team, so its empty
                // slots have a heading; for another team it is shown only when there is at least
                // one transfer.
                TextView changeTxtView = (TextView) this.findViewById(R.id.subtitle_iteamsummaryplayerstransfers);
                if (this.isActiveTeam())
                {
                    changeTxtView.setVisibility(View.VISIBLE);
                }
                else
                {
                    Boolean show = (transferModels.size() > 0) ? true : false;
                    changeTxtView.setVisibility((show) ? View.VISIBLE : View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // maxTransfers and the list size decide how many empty slots are added after the
            // filled rows. Example: maxTransfers 3 with 1 scheduled transfer gives row "1" filled
            // and rows "2" and "3" empty.
            int maxTransfers = this.team.maxTransfers;
            int numberOfTransfers = transferModels.size();

            for (TransferModel transferModel : transferModels)
            {
            	// position comes from indexOf, the first entry equal to this one, and is captured
            	// for the cancel button's callback.
            	final int position = transferModels.indexOf(transferModel);
                //Create the view for the transfer
                View scheduledTransferView = this.getLayoutInflater().inflate(R.layout.l_scheduledtransfer_row, new LinearLayout(mContext), true);

                // Both player detail sections start hidden in this row; the fields inside them are
                // still filled below.
                scheduledTransferView.findViewById(R.id.transferRowPlayerOutLayout).setVisibility(View.GONE);
                scheduledTransferView.findViewById(R.id.transferRowPlayerInLayout).setVisibility(View.GONE);

                //Add the transfer number
                TextView transferNumber = (TextView) scheduledTransferView.findViewById(R.id.transferNumberLbl);
                // Row numbers are 1-based: index 0 shows "1".
                transferNumber.setText(String.format(Locale.getDefault(),"%d",transferModels.indexOf(transferModel) + 1));

                //Add the transfer time
                TextView transferTime = (TextView) scheduledTransferView.findViewById(R.id.transferTimeLbl);
                transferTime.setText(transferModel.getDate());

                //Set the cancel btn visibility
                boolean isCompleted = transferModel.isCompleted();

                Button cancelTransferBtn = (Button) scheduledTransferView.findViewById(R.id.transferCancelBtn);
                // The cancel button appears only for incomplete transfers on the user's own team;
                // completed transfers show the tick instead.
                if ((isCompleted == false) && (this.isActiveTeam()))
                {
                    cancelTransferBtn.setVisibility(View.VISIBLE);
                    cancelTransferBtn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            //Just check the user is sure they want to cancel the transfer.
                            Utils.yesNoAlert(ITeamSummaryPlayersTransfersActivity.this.mContext, ITeamSummaryPlayersTransfersActivity.this.mContext.getString(R.string.cancelTransferMsg), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Only the positive answer of the yes/no alert cancels; the
                                    // position captured when the row was built goes to
                                    // cancelTransfer.
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        //Cancel the transfer
                                    	ITeamSummaryPlayersTransfersActivity.this.cancelTransfer(position);
                                    }
                                }
                            });
                        }
                    });
                }
                else
                {
                    cancelTransferBtn.setVisibility(View.GONE);
                }

                //Set completed (tick) icon
                ImageView transferCompletedImg = (ImageView) scheduledTransferView.findViewById(R.id.transferConfirmedTick);
                transferCompletedImg.setVisibility((isCompleted) ? View.VISIBLE : View.GONE);

                //Add the out details
                ImageView positionImg = (ImageView) scheduledTransferView.findViewById(R.id.outPosImg);
                // Each TransferModel here must have both an outgoing and an incoming player,
                // because getOut() and getIn() are used without null checks.
                positionImg.setImageResource(Utils.getPositionImg(transferModel.getOut().getPosition()));

                TextView playerPoisition = (TextView) scheduledTransferView.findViewById(R.id.outPosTxt);
                playerPoisition.setText(Utils.getPlayerPosTxt(mContext, transferModel.getOut().getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));

                TextView playerNameTxtView = (TextView) scheduledTransferView.findViewById(R.id.outPlayerName);
                playerNameTxtView.setText(transferModel.getOut().getSurname());

                TextView playerClubTxtView = (TextView) scheduledTransferView.findViewById(R.id.transfersOutClub);
                playerClubTxtView.setText(transferModel.getOut().getTeamAbbr());

                TextView playerPointsView = (TextView) scheduledTransferView.findViewById(R.id.transfersOutValue);
                playerPointsView.setText(transferModel.getOut().getPoints());

                //Add the in details
                ImageView positionInImg = (ImageView) scheduledTransferView.findViewById(R.id.inPosImg);
                positionInImg.setImageResource(Utils.getPositionImg(transferModel.getIn().getPosition()));

                TextView playerPoisitionIn = (TextView) scheduledTransferView.findViewById(R.id.inPosTxt);
                playerPoisitionIn.setText(Utils.getPlayerPosTxt(mContext, transferModel.getIn().getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));

                TextView playerNameTxtViewIn = (TextView) scheduledTransferView.findViewById(R.id.inPlayerName);
                playerNameTxtViewIn.setText(transferModel.getIn().getSurname());

                TextView playerClubTxtViewIn = (TextView) scheduledTransferView.findViewById(R.id.transfersInClub);
                playerClubTxtViewIn.setText(transferModel.getIn().getTeamAbbr());

                TextView playerPointsViewIn = (TextView) scheduledTransferView.findViewById(R.id.transfersInValue);
                playerPointsViewIn.setText(transferModel.getIn().getPoints());


                transferLayout.addView(scheduledTransferView);
            }

            if (this.isActiveTeam())
            {
            	// Empty slots continue the numbering after the filled rows and are added only for
            	// the user's own team; if the count already reaches maxTransfers the loop adds
            	// none.
            	for (int index = numberOfTransfers; index < maxTransfers; index++)
            	{
            		//Add the empty transfer slots
            		View emptyScheduledTransferView = this.getLayoutInflater().inflate(R.layout.l_emptyscheduledtransfer_row,
            				new LinearLayout(mContext), true);

            		TextView transferNumberTxt = (TextView) emptyScheduledTransferView.findViewById(R.id.transferNumberLbl);
            		transferNumberTxt.setText(String.format(Locale.getDefault(),"%d",index + 1));

            		Button transfersNow = (Button)emptyScheduledTransferView.findViewById(R.id.transfersNowBtn);

            		transfersNow.setOnClickListener(new View.OnClickListener()
            		{

            			@Override
            			public void onClick(View v)
            			{
        			        FiTGameEngine ge = FiTGameEngine.getInstance(mContext);
            			    // In preseason the "transfer now" button explains that changes are
            			    // unlimited and, on OK, starts the same pick-team sequence as
            			    // onPreseasonClicked; otherwise it asks the game engine to start a new
            			    // transfer aimed at the transfers view.
            			    if(ge.isPreSeason)
                            {
                                //Preseason - alert the user and move them to the teams pitch
                                Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok),null, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        //Move to the pick iTeam journey
                                        FiTGameEngine ge = FiTGameEngine.getInstance(mContext);
                                        ge.transfersCommited(false);
                                        ge.startPickingNewTeam(ge.teamWithTransfersIncluded());

                                        ITeamSummaryPlayersTransfersActivity.this.finish();

                                        Intent pickITeamActivity = new Intent(mContext, PickiTeam.class);
                                        pickITeamActivity.putExtra("updatingTeam", true);
                                        mContext.startActivity(pickITeamActivity);
                                    }
                                });
                            }
                            else
                            {
                                //Start a new transfer
                                FiTGameEngine.GameEngineViews toView = FiTGameEngine.GameEngineViews.ETransfersView;
                                // All four leading arguments are null here, so the transfer starts
                                // with nothing pre-selected.
                                ge.startNewTransfer(null, null, null, null, toView);

                            }
            			}
            		});


            		// The schedule button opens the fixture selector; it does not wait for a
            		// result.
            		Button scheduleTransfer = (Button)emptyScheduledTransferView.findViewById(R.id.transfersScheduledBtn);

            		scheduleTransfer.setOnClickListener(new View.OnClickListener()
            		{

            			@Override
            			public void onClick(View v)
            			{
            				//Move to the fixture selector to schedule a transfer
            				Intent wantTransfer = new Intent(ITeamSummaryPlayersTransfersActivity.this.mContext, FixtureSelectorActivity.class);
        					ITeamSummaryPlayersTransfersActivity.this.startActivity(wantTransfer);


            			}
            		});
            		transferLayout.addView(emptyScheduledTransferView);
            	}
            }

        }
        // Asks transferLayout to refresh its drawable state after the rows change, whichever
        // branch ran.
        transferLayout.refreshDrawableState();
    }

    private void cancelTransfer(int position)
    {

    	
   	// position counts every transfer row shown, while the game engine's list holds only pending
   	// ones, so used transfers are subtracted. Example: 2 used transfers and a tap on row position
   	// 3 delete engine index 1.
   	int currentTransfers = FiTGameEngine.getInstance(mContext).getUsedTransfers();
    int transferPos = position -currentTransfers;

    // The transfer is removed locally first; the validation below checks the remaining set before
    // anything is sent.
    FiTGameEngine.getInstance(mContext).deleteTransferAtIndex(transferPos);   
	


        FiTGameEngine.TransfersState validTransfersState;

        // Only an EValid state is posted to the server; any other state shows the cancel error and
        // opens the scheduled transfers screen.
        validTransfersState = FiTGameEngine.getInstance(mContext).validateCurrentTransfers();

        //Make sure that the transfers are ok to save to the server
        if (validTransfersState == FiTGameEngine.TransfersState.EValid)
        {
            //Check if there is a data connection and, if so, commit the transfers
            if (Utils.dataConnection(mContext))
            {
                //Show progress bar
                LoadingView.showLoading(this, false);

                //Configure params
                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                // The whole remaining set of transfers, formatted by the game engine, is posted,
                // not just the one removed.
                params.put("transfers", FiTGameEngine.getInstance(mContext).getFormattedTransfers());

                AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        //Hide progress bar
                        LoadingView.dismissLoading();

                        String response = new String(responseBody);
                        JSONObject responseData = null;

                        try
                        {
                            responseData = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            Log.v(TAG, e.getLocalizedMessage());
                            e.printStackTrace();
                        }

                        //Check for data response from server
                        if (responseData != null)
                        {
                            // Only a "response" of OK (any case) counts as success, which commits
                            // the transfers in the game engine and reloads the team; a body that
                            // does not parse does nothing.
                            if (responseData.optString("response").equalsIgnoreCase("OK"))
                            {
                                // transfers were sent to the server.
                                ITeamSummaryPlayersTransfersActivity.this.handleTransfersSent(true);
                            }
                            else
                            {
                                // there has been an error
                                ITeamSummaryPlayersTransfersActivity.this.handleTransfersSent(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        //Hide progress bar
                        LoadingView.dismissLoading();

                        String message = mContext.getString(R.string.failedtocommittransfers);
                        Utils.simpleAlert(mContext, message);
                        // A network failure reports the error and calls
                        // handleTransfersSent(false), which changes nothing.
                        ITeamSummaryPlayersTransfersActivity.this.handleTransfersSent(false);
                    }
                };
                //send the request
                RequestManager.post(FiTConfig.g_addtransfers_url, params, handler);
            }
            else
            {
                //present and error to the user
                Utils.simpleAlert(mContext, this.getString(R.string.offlineerror));
            }
        }
        else
        {
            //Now that the validity of the new transfers has been checked show the user the
            //scheduled transfers screen
            String message = this.getString(R.string.canceltransfererror);
            Utils.simpleAlert(this.mContext, message);

            Intent scheduledTransferActivity = new Intent(this.mContext, ScheduledTransfersActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing scheduled-transfers
            // screen in the task; "hideHome" hides its home button.
            scheduledTransferActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Hide the home buttons 
            scheduledTransferActivity.putExtra("hideHome", true);
            mContext.startActivity(scheduledTransferActivity);
        }
    }
    private void handleTransfersSent(boolean isOK)
    {
        // Success tells the game engine the transfers are committed and reloads everything with a
        // forced server refresh; failure changes nothing.
        if (isOK)
        {
            //Inform the game engine the transfers have been committed
            FiTGameEngine ge = FiTGameEngine.getInstance(mContext);
            ge.transfersCommited(true);

            //The transfers were made. Reload the data.
            this.getActivityData(true);

        }

    }

    private void drawPlayersOnPitch()
    {
        // All four position rows are cleared before the null checks, so a missing team or player
        // list leaves an empty pitch rather than old shirts.
        this.keeperView.removeAllViews();
        this.defendersView.removeAllViews();
        this.midfieldersView.removeAllViews();
        this.forwardsView.removeAllViews();
        View playerView = null;

        if(this.team == null)
        {
            return;
        }
        
        if(this.team.getTeamPlayers()== null)
        {
        	return;
        }

        //Add each player to the correct view
        for (PlayerModel player : this.team.getTeamPlayers())
        {
            playerView = this.createShirtView(player);

            // Position matching is case-insensitive, and any value other than GK, DEF or MID goes
            // to the forwards row.
            if (player.getPosition().equalsIgnoreCase("GK"))
            {
                keeperView.addView(playerView);
            }
            else if (player.getPosition().equalsIgnoreCase("DEF"))
            {
                defendersView.addView(playerView);
            }
            else if (player.getPosition().equalsIgnoreCase("MID"))
            {
                midfieldersView.addView(playerView);
            }
            else
            {
                forwardsView.addView(playerView);
            }
        }
    }


    /** Generate views representing the player
     * @param player - The player the shirt is created for.
     * @return - A shirt view representing a player. Initialisation of the view is handled in here also.
     */
    private View createShirtView(PlayerModel player)
    {
        //Initialise main view
    	LinearLayout.LayoutParams playerLayoutParams;
        // Builds one shirt view with the player id as its tag, a status marker, name, week points,
        // a position-coloured name holder and the shirt image loaded by Picasso.
        View shirtView = View.inflate(mContext, R.layout.l_shirtview_iteam, null);
        shirtView.setTag(player.getPlayerId());
        playerLayoutParams = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with wrap-content width makes the shirts in one position row share its width
        // equally.
        playerLayoutParams.weight = 1;
        shirtView.setLayoutParams(playerLayoutParams);
        
        //Get a reference to the view objects
        ImageView playerStatusImg = (ImageView) shirtView.findViewById(R.id.shirtView);
        
        ImageView playerStatusDot = (ImageView) shirtView.findViewById(R.id.playerStatusDot);
        RelativeLayout this_rl01 = (RelativeLayout) shirtView.findViewById(R.id.img_player_position);
        TextView playerNameLbl = (TextView) shirtView.findViewById(R.id.playerNameLbl);
        TextView playerPtsLbl = (TextView) shirtView.findViewById(R.id.playerPtsLbl);
		playerStatusDot.setVisibility(View.VISIBLE);
		String status= player.getStatus();
		
		// A status with its own image uses that image and wraps the dot to its size; otherwise a
		// coloured oval is drawn, and a status with neither image nor colour (-1) leaves the dot's
		// inflated background.
		int imgResId = Utils.getImageForStatus(status);
		if (imgResId != -1){
		playerStatusDot.setBackgroundResource(imgResId);
		this.updateLayoutParamsToWrap(playerStatusDot.getLayoutParams());
		}
		// Update the photo status to match the player
		else
		{
			int statusColourResId = Utils.getColourForStatus(status);
			int cornerColourResId = statusColourResId;
			if(statusColourResId != -1)
			{
				// The BtnTextDarkBg colour is turned into a fully transparent dot with no visible
				// ring; any other status colour gets a ring in BtnTextDarkBg.
				if(statusColourResId == R.color.BtnTextDarkBg)
				{
					//A dark status dot is shown fully clear, corners included.
					statusColourResId = android.R.color.transparent;
					cornerColourResId = android.R.color.transparent;
				}
				else
				{
					//default colour for status dot corners
					cornerColourResId = R.color.BtnTextDarkBg;
				}
			
			
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(this.getResources().getColor(statusColourResId));
			// set as a circle instead of the default rectangle
			shape.setShape(GradientDrawable.OVAL);    
			// set the stroke width and color here
			shape.setStroke(2, this.getResources().getColor(cornerColourResId)); 
			
			// The oval replaces the dot's background; the ring's width is 2 pixels as passed to
			// setStroke.
			playerStatusDot.setBackground(shape);
			}
		}

        playerNameLbl.setText(player.getSurname());
        playerPtsLbl.setText(player.getWeekPoints());

        //Set the name holder background
        this.setNameHolderBg(player.getPosition(), this_rl01);

        //Highlight captain
        if(player.getCaptain().equalsIgnoreCase("1"))
        {
            // Runs after setNameHolderBg, so the captain background replaces the position colour
            // and the name turns dark grey.
            playerNameLbl.setTextColor(Color.DKGRAY);
            this_rl01.setBackgroundResource(R.drawable.pitchview_playernamepoints_captain);
        }

        // The shirt image address is a format template whose single %s takes picName: "goalkeeper"
        // for keepers, the player's club team id for everyone else.
        String baseURL000 = "https://shirts.example/teamshirtimages/iPhone_v2/%s.png";
        String picName;

        if (player.getPosition().equalsIgnoreCase("GK"))
        {
            //use a goal keeper shirt.
            picName = "goalkeeper";
        }
        else
        {
        	picName = player.getTeamId();
        }

        String imageURL = String.format(Locale.getDefault(),baseURL000, picName);

        //Default photo
        int imgResId000 = Utils.getResId("pitchview_playershirt_blank");
        // The blank-shirt drawable shows while the image loads, and the image is resized to 51 by
        // 50 units converted by Utils.convertToDisplayMetrics.
        Picasso.get().load(imageURL).placeholder(imgResId000).resize(Utils.convertToDisplayMetrics(51,this), Utils.convertToDisplayMetrics(50,this)).into(playerStatusImg);

        return shirtView;
    }

    private void setNameHolderBg(String position, RelativeLayout player_position_img)
    {
        // Same position matching as drawPlayersOnPitch: GK, DEF and MID get their own backgrounds,
        // and anything else gets the forward background.
        if (position.equalsIgnoreCase("GK"))
        {
            player_position_img.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
        }
        else if (position.equalsIgnoreCase("DEF"))
        {
            player_position_img.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
        }
        else if (position.equalsIgnoreCase("MID"))
        {
            player_position_img.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
        }
        else
        {
            player_position_img.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
        }

    }

    private void drawPlayerList()
    {
        // The list is cleared before the null checks, so a missing team or player list leaves it
        // empty.
        this.playersList.removeAllViews();

        if(this.team == null)
        {
            return;
        }
        
        if(this.team.getTeamPlayers()== null)
        {
        	return;
        }

        //Update the player list
        for (PlayerModel player : this.team.getTeamPlayers())
        {
            View player_item_layout = View.inflate(mContext, R.layout.item_of_player_list, null);
            player_item_layout.setTag(player.getPlayerId());
            // Each row is tagged with its player id; playerPressed uses that tag to find the
            // player again.
            player_item_layout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    playerPressed(v);
                }
            });

            ImageView player_pos_img = (ImageView) player_item_layout.findViewById(R.id.img_players_pos_iteam_summary);

            ImageView player_pos_status_img = (ImageView) player_item_layout.findViewById(R.id.img_players_pos_status_iteam_summary);
            ImageView player_pos_gwstatus_img = (ImageView) player_item_layout.findViewById(R.id.img_players_pos_gwstatus_iteam_summary);

            TextView player_name = (TextView) player_item_layout.findViewById(R.id.text_players_name_iteam_summary);
            TextView players_club = (TextView) player_item_layout.findViewById(R.id.text_players_club_iteam_summary);
            TextView player_value = (TextView) player_item_layout.findViewById(R.id.text_players_v_iteam_summary);
            TextView player_points = (TextView) player_item_layout.findViewById(R.id.text_players_points_iteam_summary);
            TextView player_pos_txt = (TextView) player_item_layout.findViewById(R.id.txt_players_pos_iteam_summary);

            player_pos_img.setImageResource(Utils.getPositionImg(player.getPosition()));
            player_pos_txt.setText(Utils.getPlayerPosTxt(mContext, player.getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));

            player_name.setText(player.getSurname());
            players_club.setText(player.getTeamAbbr());
            player_value.setText(player.getValue());
            player_points.setText(player.getPoints());


            String status = player.getStatus();

            // Status icons and dots go to the two row image views; see updatePlayerStatus for the
            // choice between them.
            this.updatePlayerStatus(status, player_pos_status_img, player_pos_gwstatus_img);

            String change = player.getValueChangeAmount();
            // The value is coloured only when the change amount is neither empty nor the text
            // "null"; it must otherwise parse as a float, or Float.parseFloat throws.
            if (!change.equalsIgnoreCase("") && !change.equalsIgnoreCase("null"))
            {
                int colorId = this.getValueColour(Float.parseFloat(change), player.getValueChangeDirection());
                player_value.setTextColor(colorId);
            }

            playersList.addView(player_item_layout);
        }
    }

    private int getValueColour(float valueChangeAmount, String direction)
    {
        // Only a change of 0.1 or more gets a directional colour. Examples: 0.05 "u" gives the
        // neutral colour, 0.3 "d" gives red, 0.3 "u" gives green, and 0.3 with any other direction
        // gives the neutral colour.
        if (valueChangeAmount >= (float) 0.1)
        {
            if (direction.equalsIgnoreCase("d"))
            {
                return this.getResources().getColor(R.color.red);
            }
            else if (direction.equalsIgnoreCase("u"))
            {
                return this.getResources().getColor(R.color.greenText);
            }
            else
            {
                return this.getResources().getColor(R.color.BtnTextDarkBg);
            }
        }
        else
        {
            return this.getResources().getColor(R.color.BtnTextDarkBg);
        }
    }

    private void updateLayoutParamsToWrap(ViewGroup.LayoutParams viewToUpdate)
    {
        // Changes the existing params object in place, so it takes effect when the view is next
        // laid out.
        viewToUpdate.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewToUpdate.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    private int getColourForValueChange(Float valueChangePercentage)
    {
        // Colour depends only on the sign: for example -1.2 gives red, 2.5 gives green and 0 gives
        // the neutral colour.
        if (valueChangePercentage < 0)
        {
            return this.getResources().getColor(R.color.red);
        }
        else if (valueChangePercentage > 0)
        {
            return this.getResources().getColor(R.color.greenText);
        }
        else
        {
            return this.getResources().getColor(R.color.BtnTextDarkBg);
        }
    }

    private void updateUIPlayers()
    {
        // Does nothing until team is loaded. Otherwise it fills the headers of all three panels,
        // the badges, the banners (own team only), the pitch, captain, transfers, value figures
        // and the player list, all from the same team object.
        if (this.team != null)
        {
            //Update the displayed data
            teamName.setText(this.team.teamName);                            //team name
            // The manager name comes from a format resource with first and last name, in the
            // default locale.
            teamNameManager.setText(String.format(Locale.getDefault(),this.getString(R.string.mgrNameFormat), this.team.managerFirstName, this.team.managerLastName));        //manager name and surname
            teamPoints.setText(String.valueOf(this.team.points));            //season to date points
            pointsWeek.setText(String.valueOf(this.team.pointsThisWeek));    //past week points
            pointsMonth.setText(String.valueOf(this.team.pointsThisMonth));

            //Transfers tab
            transfersTeamName.setText(this.team.teamName);
            transfersTeamPoint.setText(String.valueOf(this.team.points));

            // The transfers and H2H panels put the value, bank and allocated amounts into the
            // currency format resource as strings, using Locale.ENGLISH; the players panel below
            // formats the same numbers with one decimal place.
            transfersTeamValue.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format), String.valueOf(this.team.value)));
            transfersTeamBank.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format), String.valueOf(this.team.bank)));

            transfersTeamAllocated.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format), String.valueOf(this.team.escrow)));

            //Bonus tab - Head to head
            h2hTeamName.setText(this.team.teamName);
            // Season points use %d in the default locale here, while the transfers panel uses
            // String.valueOf for the same number.
            h2hTeamPoints.setText(String.format(Locale.getDefault(), "%d", this.team.points));

            h2hTeamValue.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format), String.valueOf(this.team.value)));
            h2hTeamBank.setText(String.format(Locale.ENGLISH, this.getString(R.string.valuecurrency_format),String.valueOf(this.team.bank)));
            h2hTeamAllocated.setText(String.format(Locale.ENGLISH,this.getString(R.string.valuecurrency_format), String.valueOf(this.team.escrow)));

            //Load the team badge
            String teambadge;

            //Build the right path to the image
            teambadge = Utils.generateBadgeName(this.team.badgeId, FiTConfig.Badge_Size.kLarge);

            //Get the image id
            int imgResId = Utils.getResId(teambadge);

            // All three panels share one badge drawable; when the generated name matches no
            // resource (-1) all three keep their current images.
            if (imgResId != -1)
            {	
                Picasso.get().load(imgResId).into(teamBadge);
                Picasso.get().load(imgResId).into(transfersTeamImg);
                Picasso.get().load(imgResId).into(h2hTeamBadge);
            }

            //Display or hide the banners as necessary
            if (this.isActiveTeam())
            {
                // Banners depend on verification and preseason flags that apply only to the user's
                // own team, so they are skipped for other teams.
                this.setBanners();
            }

            //set pitch
            this.setPitch(this.team.pitchId);
            // setPitch runs first and throws on a non-numeric pitchId, in which case the pitch,
            // captain, transfers, value figures and player list below are not redrawn.
            this.drawPlayersOnPitch();

            //Set the captain.
            this.setCaptainDetails();

            //Transfers
            this.drawTransfers(this.team.getTeamSubs());

            //Current value
            current.setText(String.format(Locale.getDefault(), "%.1f%s", this.team.value, this.getString(R.string.value_sufix)));

            //Value change
            if (this.team.percentageChange > 0)
            {
                // A positive change gets an explicit "+": 2.5 shows "+2.5%", while -1.0 shows
                // "-1.0%" and 0 shows "0.0%". The bank and allocated lines below always use the
                // "£" sign with one decimal place.
                change.setText(String.format(Locale.getDefault(),"%s%.1f%s", "+", this.team.percentageChange, "%"));
            }
            else
            {
                change.setText(String.format(Locale.getDefault(),"%.1f%s", this.team.percentageChange, "%"));
            }
            // The colour follows the same sign as the text, through getColourForValueChange.
            change.setTextColor(this.getColourForValueChange(this.team.percentageChange));

            //Highest value
            high.setText(String.format(Locale.getDefault(),"%.1f%s", this.team.highestValue, this.getString(R.string.value_sufix)));

            //Lowest value
            low.setText(String.format(Locale.getDefault(),"%.1f%s", this.team.lowestValue, this.getString(R.string.value_sufix)));

            //Bank account
            bankAccount.setText(String.format(Locale.getDefault(),"%s%.1f%s", "£", this.team.bank, this.getString(R.string.value_sufix)));

            //Allocated
            allocateForH2H.setText(String.format(Locale.getDefault(),"%s%.1f%s", "£", this.team.escrow, this.getString(R.string.value_sufix)));

            // The player list is drawn last, after every other part of the panel has been updated
            // from the same team.
            this.drawPlayerList();
        }
    }

    private void updatePlayerStatus(String status, ImageView player_status_img, ImageView dotImage)
    {
        // A status with its own image draws it into the status image view and leaves the dot
        // alone; otherwise a status colour, if any, becomes a filled oval with a BtnTextLightBg
        // ring on the dot view.
        int imgResId = Utils.getImageForStatus(status);
        if (imgResId != -1)
        {
            Picasso.get().load(imgResId).into(player_status_img);
        }
        else
        {
            int statusColourResId = Utils.getColourForStatus(status);
            if (statusColourResId != -1)
            {
                // A status with neither image nor colour (both -1) leaves both views as inflated.
                dotImage.setBackgroundResource(R.drawable.circle);
                GradientDrawable shapeDrawable = new GradientDrawable();

                //Round off the corners
                shapeDrawable.setColor(this.getResources().getColor(statusColourResId));
                shapeDrawable.setShape(GradientDrawable.OVAL);
                shapeDrawable.setStroke(2, this.getResources().getColor(R.color.BtnTextLightBg));
                dotImage.setBackground(shapeDrawable);

            }
        }
    }

    public void selectCaptain(View v)
    {
        Intent captain_screen = new Intent(this, CaptainActivity.class);
        // Both current players and scheduled transfers go to the captain screen, matching the two
        // places findCaptain searches; a RESULT_OK return reloads the team.
        captain_screen.putExtra("players", this.team.getTeamPlayers());
        captain_screen.putExtra("futureplayers", this.team.getTeamSubs());
        this.startActivityForResult(captain_screen, SET_CAPTAIN);
    }

    public void home(View v)
    {
        // Only closes this screen; unlike onBackPressed it checks no FiTState flags.
        this.finish();
    }

    /** Opens the player page for the pressed player
     */
    public void playerPressed(View v)
    {
        // Does nothing until team and its player list exist. The tapped row's tag must be a player
        // id string, as drawPlayerList sets it.
        if(this.team== null)
        {
        	return;
        }
        
        if(this.team.getTeamPlayers()== null)
        {
        	return;
        }
        
        String playerId = (String) v.getTag();

        for (PlayerModel player : this.team.getTeamPlayers())
        {
            // The first player whose id matches the tag (ignoring case) opens the player page; the
            // team id, team name and badge id are passed as strings.
            if (player.getPlayerId().equalsIgnoreCase(playerId))
            {
                Intent player_page = new Intent(this, ITeamPlayerPageActivity.class);
                player_page.putExtra("player", player);
                player_page.putExtra("teamid", String.valueOf(this.team.teamId));
                player_page.putExtra("team", this.team.teamName);
                player_page.putExtra("badgeid", String.valueOf(this.team.badgeId));
                this.startActivity(player_page);
                break;
            }
        }
    }

    public void changePitchBtnPressed(View v)
    {
        //Move to the pitch store
        Intent storePitches = new Intent(this, StorePitchesActivity.class);
        // The pitch store is started for a result so that a RESULT_OK return reloads the team with
        // the new pitch.
        this.startActivityForResult(storePitches, SET_PITCH);
    }


    @Override
    public void onBackPressed()
    {
        // This screen finishes first, then at most one screen is started from the shared FiTState
        // flags, checked in order: mini league, then manager, then newsfeed. With none set it just
        // closes.
        this.finish();

        if(FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE)
        {
            Intent miniLeagueActivity = new Intent(this, MiniLeagueActivity.class);
            miniLeagueActivity.putExtra("isCurrentMiniLeague",true);
            this.startActivity(miniLeagueActivity);
        }
        else if(FiTState.IS_ITEAM_SUMMARY_FROM_MANAGER)
        {

            Intent managerActivity = new Intent(this, ManagerActivity.class);
            this.startActivity(managerActivity);
        }
        else if(FiTState.IS_ACTIVITY_FROM_NEWSFEED)
        {
            Intent activityFeedactivity = new Intent(this, NewsfeedActivity.class);
            this.startActivity(activityFeedactivity);
        }

    }

    public void onITeamClick(View v)
    {
        // The tag must be a String team id. "-1" is ignored, and any other id opens a new instance
        // of this screen for that team with the home button hidden.
        String itemId = (String)(v.getTag());

        if(!itemId.equalsIgnoreCase("-1"))
        {
            //move to that teams iTeam Summary screen
            Intent iTeamActivity = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
            iTeamActivity.putExtra("teamid", itemId);
            iTeamActivity.putExtra("hideHome", true);
            this.startActivity(iTeamActivity);
        }
    }

}
