/*
 * Shows one mini-league's standings as a paged list and offers join, leave, share and team-removal
 * actions against the server. Standings pages are requested through LoadManager and come back as
 * local broadcasts, and only a broadcast whose "url" extra equals the last request URL is handled.
 * The chosen sort (overall, month or week) becomes a short code in that URL. Changing the sort
 * resets paging and reloads from page one, and scrolling to the end asks for the next page until
 * an empty page marks the end. A banner is requested on create and added when the banner manager
 * reports back with the same id.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.MiniLeagueStandingsAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeagueManager;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeagueActivity extends Activity implements OnItemLongClickListener, OnScrollListener, OnItemClickListener  ,BannerManager.BannerManagerDelegate{

    /**
     * URL of the latest standings request, rebuilt by getActivityData. The receiver compares each
     * broadcast against it, so a late reply for an earlier sort or page is dropped.
     */
    private String requestUrl = "";
    private Context mContext;
    private JSONObject miniLeague;

    private TextView sortTextView;
    private View sortOptionsView;

    private ListView mListView;

    private MiniLeagueStandingsAdapter adapter;
    /**
     * miniLeaguesId is the league being shown, read from FiTState. currentMiniLeaguesId comes from
     * the summary data, or stays -1 when there is none. Comparing the two decides whether the join
     * or share/leave controls are visible.
     */
    private int miniLeaguesId, currentMiniLeaguesId;
    /**
     * Page last requested. onScroll increments it before a follow-up request, and an override
     * reload puts it back to 1.
     */
    private int currentPage = 1;
    /**
     * Pinned to the current page once an empty page arrives. An override reload sets it back to
     * Integer.MAX_VALUE.
     */
    private int maxPage = Integer.MAX_VALUE;
    /**
     * True while a standings request is outstanding, so onScroll does not fire a second one.
     * dataLoaded clears it.
     */
    private boolean reloading;

    private List<MiniLeaguesTeams> list = new ArrayList<MiniLeaguesTeams>();
    /**
     * Set when a page comes back with no teams. It stops further scroll loads until an override
     * reload clears it.
     */
    private boolean allLoaded = false;

    private TextView miniLeagueName;
    private TextView miniLeagueMGR;
    private TextView miniLeaguePIN;
    private LinearLayout joinLayout;
    private LinearLayout shareLeaveLayout;
    private Dialog sortAlert;
    /**
     * Holds the localized label shown to the user, not the short code. getShortTypeForSort turns
     * it back into a code by comparing it with the same string resources.
     */
    public String sortValue;
    private int bannerId;
    private LinearLayout bannerLayout;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts for any other URL belong to other screens or to superseded requests and
            // are ignored.
            if (intent.getStringExtra("url").equals(requestUrl))
            {
                final String data = intent.getStringExtra("data");
                if (data != null)
                {
                    (new Handler(Looper.getMainLooper())).post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                dataLoaded(data);
                            }
                            catch (JSONException e)
                            {
                                // A reply that cannot be parsed is only logged. dataLoaded clears
                                // reloading before parsing, so later scroll loads can still run.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_league_league);

        mListView = (ListView) findViewById(R.id.miniLeagueStandingsListView);
        sortTextView = (TextView) findViewById(R.id.edit_mini_league_view);
        miniLeagueName = (TextView) findViewById(R.id.text_mini_league_name);
        miniLeagueMGR = (TextView) findViewById(R.id.text_mini_league_chairman_name);
        miniLeaguePIN = (TextView) findViewById(R.id.text_mini_league_pin_value);
        joinLayout = (LinearLayout) findViewById(R.id.layout_mini_league_join);
        shareLeaveLayout = (LinearLayout) findViewById(R.id.layout_mini_league_share_leave);
        mContext = this;

        FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE = false;

        miniLeaguesId = FiTState.ID_MINILEAGUE;
        currentMiniLeaguesId = -1;

        // The id stays -1 unless both the summary data and its minileague are present.
        if(MiniLeagueManager.getInsatnce().getMinileagueSummaryData()!=null && MiniLeagueManager.getInsatnce().getMinileagueSummaryData().minileague!=null){
            currentMiniLeaguesId= MiniLeagueManager.getInsatnce().getMinileagueSummaryData().minileague.minileagueId;
        }

        // Defaults to "s" (overall). An "initialview" extra of "m" or "w" picks month or week, and
        // any other value falls back to overall.
        String type = "s";
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().containsKey("initialview"))
            {
                type = getIntent().getExtras().getString("initialview", "s");
            }
        }

        switch (type)
        {
            case "m":
                sortValue = getString(R.string.month);
                break;
            case "w":
                sortValue = getString(R.string.week);
                break;
            default:
                sortValue = getString(R.string.overall);
                break;
        }
        sortTextView.setText(sortValue);

        // Inflated once and kept. updateSort ticks options inside it and viewMini uses it as the
        // dialog content, so both work on the same views.
        sortOptionsView = LayoutInflater.from(MiniLeagueActivity.this)
                .inflate(R.layout.dialog_alertbox_base_3options, new LinearLayout(MiniLeagueActivity.this));

        // Join is shown and share/leave hidden when the user has no current league or is viewing a
        // different one. Otherwise the layout's own visibility stays.
        if (currentMiniLeaguesId == -1 || currentMiniLeaguesId != miniLeaguesId)
        {
            joinLayout.setVisibility(View.VISIBLE);
            shareLeaveLayout.setVisibility(View.GONE);
        }

        // The adapter wraps the same list instance that dataLoaded clears and fills, so
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new MiniLeagueStandingsAdapter(MiniLeagueActivity.this, list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);

        // Sets the label and tick, then makes the first load with override true, which starts at
        // page 1.
        updateSort();


        bannerLayout = findViewById(R.id.bannerManagerView);

        BannerModel bannerModel = new BannerModel(null,null,"Standings", BannerManagerConstants.BannerSizes.EBanner53);

        // The returned id is kept so bannerLoaded can ignore callbacks meant for other banners.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel,this,mContext);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The receiver is registered only while resumed. Replies broadcast while the screen is
        // paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Case-insensitive match of the label against the month and week strings. For example, the
     * week label gives "w", and anything else, including overall, gives "s".
     */
    private String getShortTypeForSort()
    {
        if (sortValue.equalsIgnoreCase(getString(R.string.month)))
        {
            return "m";
        }
        else if (sortValue.equalsIgnoreCase(getString(R.string.week)))
        {
            return "w";
        }
        return "s";
    }

    /**
     * With override true, paging restarts: page 1, maxPage Integer.MAX_VALUE, allLoaded false.
     * With override false the current values stay, for example page 3 after onScroll has stepped
     * from 2. The flag is also passed on to LoadManager.
     */
    private void getActivityData(boolean override)
    {
        currentPage = override ? 1 : currentPage;
        maxPage = override ? Integer.MAX_VALUE : maxPage;
        allLoaded = !override && allLoaded;
        reloading = true;

        // The URL is filled with the session id, league id, short sort code and page. It is stored
        // in requestUrl so the receiver can match the reply.
        requestUrl = String.format(FiTConfig.g_minileaguestandings_url,
                SessionManager.getInstance().getDefaultSessionID(), String.valueOf(miniLeaguesId),
                getShortTypeForSort(), String.valueOf(currentPage));

        LoadManager.getInstance().dataForURLString(requestUrl, override, 0);
    }

    private void dataLoaded(String string) throws JSONException
    {
        reloading = false;

        // The whole reply is kept. Later actions read minileagueid, name and the other header
        // fields from it, and those actions do nothing or alert until a first reply has arrived.
        miniLeague = new JSONObject(string);
        loadView();


        JSONArray records = miniLeague.getJSONArray("teams");

        // Page 1 replaces the list, so a sort change or reload does not append to the old rows.
        // Later pages append.
        if (currentPage == 1)
        {
            list.clear();
        }

        // An empty teams array marks the end. For example, if page 4 is empty, maxPage becomes 4
        // and allLoaded stops further scroll loads.
        if (records.length() == 0)
        {
            maxPage = currentPage;
            allLoaded = true;
        }
        else
        {
            for (int i = 0; i < records.length(); i++)
            {
                JSONObject record = null;
                // Each record is parsed on its own. A malformed or rejected record is logged and
                // skipped, and the rest of the page still shows.
                try
                {
                    record = records.getJSONObject(i);
                    list.add(new MiniLeaguesTeams(record));
                }
                catch (JSONException | NumberFormatException | FiTWrongServerResponce e)
                {
                    e.printStackTrace();
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // This listener is attached only by loadView, when the league's userid matches the current
        // user. The user's own team cannot be removed, and the press is consumed in every case.
        final MiniLeaguesTeams team = (MiniLeaguesTeams) parent.getItemAtPosition(position);
        if (team.teamId != TeamManager.getInstance().getCurrentUserTeamId())
        {
            Utils.customAlert(MiniLeagueActivity.this, getString(R.string.areyousureyouwanttodeletethisteamfromyourminileague), getString(R.string.ok), getString(R.string.cancel), new OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the OK button
                    // goes on to the removal.
                    if (which == -1)
                    {
                        removeTeamFromMiniLeague(team.miniLeagueTeamId);
                    }
                }
            });
        }
        return true;
    }

    private void removeTeamFromMiniLeague(String miniLeagueId)
    {
        // The argument is the team's miniLeagueTeamId. A null or empty id does nothing and shows
        // no alert.
        if (miniLeagueId != null && miniLeagueId.length() > 0)
        {
            if (Utils.dataConnection(MiniLeagueActivity.this))
            {
                LoadingView.showLoading(MiniLeagueActivity.this, true);

                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                // The league id is read from the last loaded reply, and status "0" is sent with
                // the chosen team id.
                params.put("minileagueid", miniLeague.optString("minileagueid"));
                params.put("minileagueteamid", miniLeagueId);
                params.put("status", "0");

                RequestManager.post(FiTConfig.g_setminileagueteam_url, params, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        LoadingView.dismissLoading();

                        try
                        {
                            JSONObject temp = new JSONObject(new String(responseBody));
                            // The server's description is shown whatever the outcome. Only an "OK"
                            // response reloads the standings from page 1 so the removed team
                            // disappears.
                            Utils.simpleAlert(mContext, temp.optString("description"));
                            if (temp.optString("response").equalsIgnoreCase("OK"))
                            {
                                getActivityData(true);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoremoveiteamfromminileague));
                    }
                });
            }
            else
            {
                Utils.simpleAlert(MiniLeagueActivity.this, getString(R.string.offlineerror));
            }
        }
    }

    private void loadView()
    {
        // A missing userid defaults to "-1", which cannot match a parsed user id unless that id is
        // also -1. Once set, the long-press listener stays for the life of the screen.
        if (Integer.parseInt(miniLeague.optString("userid", "-1")) == Integer.parseInt(Utils.getCurrentUserId(MiniLeagueActivity.this)))
        {
            mListView.setOnItemLongClickListener(this);
        }

        // Visibility is checked again on every page load. When the ids differ, only share/leave is
        // hidden, and the join layout keeps the state set in onCreate.
        if (currentMiniLeaguesId == -1)
        {
            joinLayout.setVisibility(View.VISIBLE);
            shareLeaveLayout.setVisibility(View.GONE);
        }
        else
        {
            if (currentMiniLeaguesId != miniLeaguesId)
            {
                shareLeaveLayout.setVisibility(View.GONE);
            }
        }

        miniLeagueName.setText(miniLeague.optString("name"));
        // The manager line fills the mgrNameFormat resource with first and last name, using the
        // default locale.
        miniLeagueMGR.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat)
                , miniLeague.optString("firstname"), miniLeague.optString("lastname")));
        miniLeaguePIN.setText(miniLeague.optString("minileagueid"));

        Button moreInfoBtn = (Button) findViewById(R.id.moreInfoBtn);
        // Only a "restricted" value of "1" shows the button. The link goes into its tag, where
        // moreInfoPressed reads it back.
        boolean isRestricted = miniLeague.optString("restricted", "0").equalsIgnoreCase("1");
        moreInfoBtn.setVisibility(isRestricted ? View.VISIBLE : View.GONE);
        if(isRestricted){
            moreInfoBtn.setTag(miniLeague.optString("link", ""));
        }
    }

    /**
     * Each sort handler sets the label and calls updateSort. Choosing the sort that is already
     * active still reloads from page 1.
     */
    public void selectOverall(View view)
    {
        sortValue = getString(R.string.overall);
        updateSort();
    }

    public void selectMonth(View view)
    {
        sortValue = getString(R.string.month);
        updateSort();
    }

    public void selectWeek(View view)
    {
        sortValue = getString(R.string.week);
        updateSort();
    }

    /**
     * Exactly one of the three options gets the tick drawable. Any label other than overall or
     * month is treated as week.
     */
    private void updateSort()
    {
        sortTextView.setText(sortValue);

        TextView sortOverallBtn = (TextView) sortOptionsView.findViewById(R.id.sortOverall);
        TextView sortMonthBtn = (TextView) sortOptionsView.findViewById(R.id.sortMonth);
        TextView sortWeekBtn = (TextView) sortOptionsView.findViewById(R.id.sortWeek);

        if (sortValue.equalsIgnoreCase(getString(R.string.overall)))
        {
            sortOverallBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
            sortMonthBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sortWeekBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else if (sortValue.equalsIgnoreCase(getString(R.string.month)))
        {
            sortOverallBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sortMonthBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
            sortWeekBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else
        {
            sortOverallBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sortMonthBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sortWeekBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);

        }
        // The dialog is closed only if it exists and is showing. It is null until viewMini first
        // runs.
        if ((sortAlert != null) && sortAlert.isShowing())
        {
            sortAlert.dismiss();
        }

        // A sort change always restarts paging, because the old pages belong to a different
        // ranking.
        getActivityData(true);
    }

    public void viewMini(View view)
    {
        // The dialog is built lazily once, with no title and a transparent window background
        // around the kept options view, then reused on later taps.
        if (sortAlert == null)
        {
            sortAlert = new Dialog(MiniLeagueActivity.this);
            sortAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sortAlert.setContentView(sortOptionsView);
            sortAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sortAlert.show();
        }
        else
        {
            sortAlert.show();
        }
    }

    public void miniLeagueShare(View view)
    {
        // Sharing needs a loaded reply. The league's minileagueid is passed as the pin extra along
        // with its name.
        if (miniLeague != null)
        {
            Intent x = new Intent(MiniLeagueActivity.this, Share_ML_Activity.class);
            x.putExtra("mlname", miniLeague.optString("name"));
            x.putExtra("mlpin", miniLeague.optString("minileagueid"));
            startActivity(x);
        }
    }

    public void miniLeagueLeave(View view)
    {
        Utils.yesNoAlert(this, getString(R.string.dialog_leave_minileague), new OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == -1)
                {
                    // The leave request needs minileagueid from the loaded reply. Before the first
                    // load only a failure alert appears.
                    if (miniLeague != null)
                    {
                        leaveMlPressed();
                    }
                    else
                    {
                        Utils.simpleAlert(mContext, mContext.getString(R.string.leaveMiniLeagueFail));
                    }
                }
            }
        });
    }

    private void leaveMlPressed()
    {
        if (Utils.dataConnection(MiniLeagueActivity.this))
        {
            LoadingView.showLoading(MiniLeagueActivity.this, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            // Leaving sends status "0" with an empty minileagueteamid, unlike
            // removeTeamFromMiniLeague, which names a specific team.
            params.put("minileagueid", miniLeague.optString("minileagueid", ""));
            params.put("status", "0");
            params.put("minileagueteamid", "");

            RequestManager.post(FiTConfig.g_setminileagueteam_url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();

                    try
                    {
                        JSONObject temp = new JSONObject(new String(responseBody));
                        // A successful leave closes this screen. Otherwise the server's
                        // description, or an empty string, is shown.
                        if (temp.optString("response").equalsIgnoreCase("OK"))
                        {
                            finish();
                        }

                        else
                        {
                            Utils.simpleAlert(mContext, temp.optString("description", ""));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.leaveMiniLeagueFail));
                }
            });

        }
        else
        {
            Utils.simpleAlert(MiniLeagueActivity.this, getString(R.string.offlineerror));
        }
    }

    public void miniLeagueJoin(View view)
    {
        // Joining uses minileagueid from the loaded reply and does nothing before the first load.
        if (miniLeague != null)
        {
            joinMlPressed(miniLeague.optString("minileagueid", ""));
        }
    }

    private void joinMlPressed(String minileagueid)
    {
        if (Utils.dataConnection(mContext))
        {
            LoadingView.showLoading(mContext, true);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("minileagueid", minileagueid);

            // The country code is sent only when FiTLocationManager has a last address.
            Address address = FiTLocationManager.getInstance().getLastAddress();
            if (address != null)
            {
                params.put("country", address.getCountryCode());
            }

            RequestManager.post(FiTConfig.g_addminileaguejoin_url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();

                    try
                    {
                        JSONObject temp = new JSONObject(new String(responseBody));
                        // getString throws if "response" is missing, which reaches the catch below
                        // and shows the parse-failure alert.
                        if (temp.getString("response").equalsIgnoreCase("ok"))
                        {
                            // After a successful join the share screen opens with the league's
                            // name and pin, and this screen finishes either way.
                            if (miniLeague != null)
                            {
                                Intent x = new Intent(mContext, Share_ML_Activity.class);
                                x.putExtra("mlname", miniLeague.optString("name", ""));
                                x.putExtra("mlpin", miniLeague.optString("minileagueid", ""));
                                mContext.startActivity(x);
                            }
                            finish();
                        }

                        else
                        {
                            Utils.simpleAlert(mContext, temp.optString("description", ""));
                        }
                    }
                    catch (JSONException e)
                    {
                        Utils.simpleAlert(mContext, mContext.getString(R.string.couldntparseserverresponse));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.joinMiniLeagueFail));
                }
            });
        }
        else
        {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    public void moreInfoPressed(View view)
    {
        // The tag holds the link set by loadView for restricted leagues. An empty link does
        // nothing.
        if (((String) view.getTag()).length() > 0)
        {
            LinkManager.getInstance().openLink((String) view.getTag(), true, false, false, this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // This is true once the last visible row reaches the end. For example, first 40 plus 10
        // visible gives 50, which is at least a total of 50, so the next page is requested.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && !reloading && !allLoaded)
        {
            // reloading is raised here before the request, so repeated scroll callbacks in the
            // same frame do not each add a page.
            reloading = true;
            // The page is incremented first so the URL built by getActivityData names the next
            // page.
            currentPage++;
            getActivityData(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MiniLeaguesTeams item = (MiniLeaguesTeams) parent.getItemAtPosition(position);

        Intent x = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
        x.putExtra("hideHome", true);

        int currentUserId = TeamManager.getInstance().getCurrentUserTeamId();

        // The teamid extra is added only for other teams. The user's own team opens without it.
        if (currentUserId != item.teamId)
        {
            x.putExtra("teamid", String.valueOf(item.teamId));
        }
        startActivity(x);
    }

    @Override
    public void bannerLoaded(int bannerId, View view) {
        // Only this screen's banner is handled, and a null view is ignored.
        if(bannerId == this.bannerId){
            if(view != null){
                // Earlier children are removed so that only the latest banner stays in the layout.
                if(this.bannerLayout.getChildCount() > 0){
                    this.bannerLayout.removeAllViews();
                }

                this.bannerLayout.addView(view);
                this.bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void bannerError(int bannerId) {}
}
