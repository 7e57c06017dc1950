/*
 * Shows a three-tab feed (news, matchday and forum) in one ListView whose adapter is built on
 * feedArray, above a header that sums up the user's team or, before the season, counts down to its
 * start. Each tab fetch goes through LoadManager. A non-null return is shown at once; otherwise
 * the data comes later through the local broadcast receiver, which takes it only if its URL
 * matches the tab's last request and that tab is still shown. The news and matchday tabs load
 * further pages as the list is scrolled to its end, guarded by the shared reloading flag and by
 * per-tab current, maximum and last-added page counters, while the forum tab loads one unpaged
 * list. Row taps open links, comments, manager profiles, topics, polls or other screens, passing
 * the chosen item through FiTState.newsItem or intent extras. Forum topics written in a child
 * activity come back through onActivityResult and are posted to the server before the forum list
 * is reloaded.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.NewsFeedAdapter;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.NewsItem;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.PointsStandingsPeriod;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for tab clicks, pull-to-refresh and list scrolling, so all
 * three feed into the same currentState and paging fields.
 */
public class NewsfeedActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ListView.OnScrollListener
{
    /**
     * The tab being shown; eMatchday belongs to the button with id btn_tab_twitter.
     */
    public enum NewsFeedStates {
        eNews,
        eMatchday,
        eForum
    }

    private final static String TAG = NewsfeedActivity.class.getCanonicalName();

    /**
     * Decides which tab list feedArray mirrors, which fetch onRefresh runs, whether onScroll
     * pages, and which broadcast responses are accepted.
     */
    public NewsFeedStates currentState;
    private Context mContext;
    private ListView mNewsFeedListView;

    /**
     * Backing list of the adapter. Each display method clears it and copies in the active tab's
     * list, so a row's index equals the index in that tab's list, which articleSelected,
     * startCommentsActivity and readClickedAt rely on.
     */
    private ArrayList<JSONObject> feedArray = new ArrayList<>();
    private NewsFeedAdapter mNewsFeedAdapter;
    /**
     * Per-tab lists kept across tab switches; a tab switch re-shows them and only page 1 of a tab
     * clears its own list.
     */
    private ArrayList<JSONObject> newsArray = new ArrayList<>();
    private ArrayList<JSONObject> matchdayArray = new ArrayList<>();
    private ArrayList<JSONObject> forumArray = new ArrayList<>();

    private Button mNewsBtn, mTwitterBtn, mForumBtn;
    /**
     * Last URL requested for each tab. The news and matchday URLs include the page number, so the
     * receiver drops a late response for any page that is no longer the latest requested.
     */
    private String newsfeedRequestUrl = "";
    private String matchdayRequestUrl = "";
    private String forumRequestUrl = "";

    // Set from the start: setOnScrollListener calls onScroll at once, before the first load.
    private boolean reloading = true;
    /**
     * Both maxima start at 50. A refresh raises them to Integer.MAX_VALUE, and an empty page
     * lowers them to that page's number, which stops paging and removes the footer.
     */
    private int newsfeedCurrentPage = 1, newsfeedMaxPage = 50;
    private int matchdayCurrentPage = 1, matchdayMaxPage = 50;
    // The last page each tab added to its list.
    private int newsfeedAddedPage, matchdayAddedPage;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView btnMakeStatement;

    /**
     * The header holds the team summary, formation dots and countdown; the footer is the paging
     * spinner, shown only while more pages may come.
     */
    private View quickTeamHeader, pagingFooter;

    /**
     * Used to look up a badge drawable's resource ID by field name through reflection.
     */
    private Class<R.drawable> res;

    private TextView iTeamName, totalPoints, weekPoints, monthPoints;
    private ImageView iTeamBadge;
    private TextView daysCountdown, hoursCountdown, minsCountdown, secsCountdown;

    /**
     * deadline is the parsed season start and endTime is the wall-clock time in ms when the
     * countdown was started; onTick subtracts endTime to get the time left.
     */
    private DeadlineCountdown counter;
    private Date deadline;
    private long endTime;

    /**
     * Created by onMakeStatementClick; onCreateTopic, onCreatePoll and onForumSelectionCancel use
     * it, so they rely on that method having run first.
     */
    private AlertDialog selectionDialog;

    /**
     * Request codes that onActivityResult uses to tell a finished topic from a finished poll.
     */
    private final int ADD_TOPIC_REQUEST = 2;
    private final int ADD_POLL_REQUEST = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_newsfeed);

        mContext = this;

        currentState = NewsFeedStates.eNews;

        mNewsFeedListView = (ListView) findViewById(R.id.NewsFeedsListView);
        // Header and footer are added before setAdapter, and with isSelectable false, so they are
        // not treated as feed rows.
        quickTeamHeader = View.inflate(this, R.layout.l_quickiteam_layout, null);
        mNewsFeedListView.addHeaderView(quickTeamHeader, null, false);

        pagingFooter = View.inflate(this, R.layout.l_paging_spinner_footer, null);
        mNewsFeedListView.addFooterView(pagingFooter, null, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.newsfeedRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText, R.color.BtnTextLightBg, R.color.greenText,
                R.color.BtnTextLightBg);

        // The adapter gets feedArray itself, so later clear and addAll calls plus
        // notifyDataSetChanged are how the list content changes.
        mNewsFeedAdapter = new NewsFeedAdapter(this, R.layout.l_newsfeed_rssarticle_layout, feedArray);

        mNewsFeedListView.setOnScrollListener(this);
        mNewsFeedListView.setAdapter(mNewsFeedAdapter);

        mNewsBtn = (Button) findViewById(R.id.btn_tab_news);
        mNewsBtn.setOnClickListener(this);
        mNewsBtn.setSelected(true);

        mTwitterBtn = (Button) findViewById(R.id.btn_tab_twitter);
        mTwitterBtn.setOnClickListener(this);

        mForumBtn = (Button) findViewById(R.id.btn_tab_forum);
        mForumBtn.setOnClickListener(this);

        btnMakeStatement = (ImageView) findViewById(R.id.btn_title_makestatement);
        // With no current team this leaves the button as laid out; otherwise it hides it, since
        // the news tab is not the forum.
        setMakeStatementButtonVisibility();

        setMakeStatementButtonVisibility();
        // Reset on each start; several onViewClick targets set it to true just before this
        // activity finishes.
        FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;

        // currentState is eNews here, so this loads page 1 of the news tab and resets its paging.
        onRefresh();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The receiver listens only between onResume and onPause, so LoadManager results are
        // applied only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(NewsfeedActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

        // The header views are looked up again and the team header is requested again on each
        // resume, which also restarts the countdown if the server is still in preseason.
        if (quickTeamHeader != null)
        {
            iTeamName = (TextView)quickTeamHeader.findViewById(R.id.quickTeamTeamName);
            totalPoints = (TextView)quickTeamHeader.findViewById(R.id.quickTeamTotalPoints);
            weekPoints = (TextView)quickTeamHeader.findViewById(R.id.quickTeamWeekPoints);
            monthPoints = (TextView)quickTeamHeader.findViewById(R.id.quickTeamMonthPoints);
            iTeamBadge = (ImageView)quickTeamHeader.findViewById(R.id.quickTeamTeamBadge);

            daysCountdown = (TextView)quickTeamHeader.findViewById(R.id.daysCountdown);
            hoursCountdown = (TextView)quickTeamHeader.findViewById(R.id.hoursCountdown);
            minsCountdown = (TextView)quickTeamHeader.findViewById(R.id.minsCountdown);
            secsCountdown = (TextView)quickTeamHeader.findViewById(R.id.secsCountdown);

            RequestManager.get(String.format(FiTConfig.g_getteamheader_url,
                    SessionManager.getInstance().getDefaultSessionID()), null, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    try
                    {
                        JSONObject serverResponse = new JSONObject(new String(responseBody));
                        int responseCode = serverResponse.optInt("responsecode");
                        JSONObject data = serverResponse.optJSONObject("data");

                        // Code 0 shows the team summary; code 2 shows the pick-a-team panel
                        // instead. Any other code leaves the header as it is.
                        if (responseCode == 0)
                        {
                            quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.VISIBLE);
                            quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.GONE);

                            // The summary is filled from TeamManager's cached team, not from this
                            // response's data; with no cached team the holder is shown but left
                            // unfilled.
                            Team userTeam = TeamManager.getInstance().getCurrentUserTeam();

                            if (userTeam != null)
                            {
                                quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.VISIBLE);
                                quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.GONE);

                                updateFormationTree(userTeam.getTeamPlayers());

                                iTeamName.setText(userTeam.teamName);
                                totalPoints.setText(String.format(Locale.ENGLISH, "%d", userTeam.points));
                                weekPoints.setText(String.format(Locale.ENGLISH, "%d", userTeam.pointsThisWeek));
                                monthPoints.setText(String.format(Locale.ENGLISH, "%d", userTeam.pointsThisMonth));

                                // The badge name is made from the badge ID and the large size,
                                // then read as a static int field of R.drawable. A missing field
                                // throws, which is logged and leaves the badge image unchanged.
                                String badgeResID = Utils.generateBadgeName(userTeam.badgeId, FiTConfig.Badge_Size.kLarge);

                                try
                                {
                                    res = R.drawable.class;
                                    int resID = res.getField(badgeResID).getInt(null);
                                    Drawable drawable = getResources().getDrawable(resID);

                                    iTeamBadge.setImageDrawable(drawable);
                                }
                                catch (Exception e)
                                {
                                    Log.v(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                        else if (responseCode == 2)
                        {
                            quickTeamHeader.findViewById(R.id.quickTeamHolder).setVisibility(View.GONE);
                            quickTeamHeader.findViewById(R.id.quickTeamPickHolder).setVisibility(View.VISIBLE);

                            // data may be absent from the response, in which case no countdown is
                            // shown.
                            if (data != null && data.optBoolean("preseason"))
                            {
                                String deadlineStr = data.optString("seasonstart");
                                // The season start is read as a GMT timestamp in the form
                                // yyyy-MM-dd HH:mm:ss.
                                SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                                iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT"));

                                try
                                {
                                    deadline = iso8601Format.parse(deadlineStr);
                                    // Start time recorded so onTick can turn the timer's remaining
                                    // value back into time to the deadline.
                                    endTime = System.currentTimeMillis();

                                    // Any earlier timer is cancelled first, so repeated resumes
                                    // never leave two timers writing the same text views.
                                    if (counter != null)
                                        counter.cancel();
                                    // The timer is given the deadline's absolute epoch ms as its
                                    // length, not the time left; onTick makes up for this by
                                    // subtracting endTime.
                                    counter = new DeadlineCountdown(deadline.getTime(), 1000); // we want to update every second
                                    counter.start();
                                }
                                catch (ParseException e)
                                {
                                    e.printStackTrace();

                                    daysCountdown.setText("-");
                                    hoursCountdown.setText("-");
                                    minsCountdown.setText("-");
                                    secsCountdown.setText("-");
                                }
                            }
                        }
                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                }
            });
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // onFinish of DeadlineCountdown cancels the timer, so no ticks run while paused; the next
        // onResume request starts a new one.
        if (counter != null)
            counter.onFinish();

        LocalBroadcastManager.getInstance(NewsfeedActivity.this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (counter != null)
            counter.cancel();
    }

    /**
     * Shows one dot per player in a fixed 1-5-5-3 layout of views, coloured by status. A null list
     * leaves the dots as they were.
     */
    private void updateFormationTree(ArrayList<PlayerModel> players)
    {
        if (players == null)
            return;

        // Every dot is hidden first, so dots left over from an earlier team do not stay visible.
        ImageView keeperDot = (ImageView) quickTeamHeader.findViewById(R.id.keeperDot);
        keeperDot.setVisibility(View.GONE);

        ArrayList<ImageView> defenderDots = new ArrayList<>();
        defenderDots.add((ImageView)quickTeamHeader.findViewById(R.id.defenderDot1));
        defenderDots.add((ImageView)quickTeamHeader.findViewById(R.id.defenderDot2));
        defenderDots.add((ImageView)quickTeamHeader.findViewById(R.id.defenderDot3));
        defenderDots.add((ImageView)quickTeamHeader.findViewById(R.id.defenderDot4));
        defenderDots.add((ImageView)quickTeamHeader.findViewById(R.id.defenderDot5));

        for (ImageView dot: defenderDots)
            dot.setVisibility(View.GONE);

        ArrayList<ImageView> midfielderDots = new ArrayList<>();
        midfielderDots.add((ImageView)quickTeamHeader.findViewById(R.id.midfielderDot1));
        midfielderDots.add((ImageView)quickTeamHeader.findViewById(R.id.midfielderDot2));
        midfielderDots.add((ImageView)quickTeamHeader.findViewById(R.id.midfielderDot3));
        midfielderDots.add((ImageView)quickTeamHeader.findViewById(R.id.midfielderDot4));
        midfielderDots.add((ImageView)quickTeamHeader.findViewById(R.id.midfielderDot5));

        for (ImageView dot: midfielderDots)
            dot.setVisibility(View.GONE);

        ArrayList<ImageView> forwardDots = new ArrayList<>();
        forwardDots.add((ImageView)quickTeamHeader.findViewById(R.id.forwardDot1));
        forwardDots.add((ImageView)quickTeamHeader.findViewById(R.id.forwardDot2));
        forwardDots.add((ImageView)quickTeamHeader.findViewById(R.id.forwardDot3));

        for (ImageView dot: forwardDots)
            dot.setVisibility(View.GONE);

        int defenderIndex = 0;
        int midfielderIndex = 0;
        int forwardIndex = 0;

        // GK, DEF and MID are matched without regard to case; any other position, empty or unknown
        // too, takes a forward dot.
        for (PlayerModel player: players)
        {
            String playerPosition = player.getPosition();

            if (playerPosition.equalsIgnoreCase("GK")) // its a keeper
            {
                keeperDot.setVisibility(View.VISIBLE);

                updatePlayerStatus(player.getStatus(), keeperDot);
            }
            else if (playerPosition.equalsIgnoreCase("DEF")) // its defence
            {
                // A sixth defender, sixth midfielder or fourth forward returns from the whole
                // method, so players later in the list get no dot.
                if (defenderIndex >= defenderDots.size())
                    return;

                ImageView dot = defenderDots.get(defenderIndex);
                dot.setVisibility(View.VISIBLE);

                updatePlayerStatus(player.getStatus(), dot);

                ++defenderIndex;
            }
            else if (playerPosition.equalsIgnoreCase("MID")) // midfield
            {
                if (midfielderIndex >= midfielderDots.size())
                    return;

                ImageView dot = midfielderDots.get(midfielderIndex);
                dot.setVisibility(View.VISIBLE);

                updatePlayerStatus(player.getStatus(), dot);

                ++midfielderIndex;
            }
            else // forward
            {
                if (forwardIndex >= forwardDots.size())
                    return;

                ImageView dot = forwardDots.get(forwardIndex);
                dot.setVisibility(View.VISIBLE);

                updatePlayerStatus(player.getStatus(), dot);

                ++forwardIndex;
            }
        }
    }

    /**
     * If Utils gives a status image, the overlay shows it at the size passed as -2, the value of
     * ViewGroup.LayoutParams.WRAP_CONTENT, with zero margins. Otherwise it becomes a small circle,
     * filled with the status colour when there is one, sized 6 by 6 with margins of 4.
     */
    private void updatePlayerStatus(String status, ImageView playerOverlay)
    {
        int imgRes = Utils.getImageForStatus(status);

        if (imgRes != -1)
        {
            playerOverlay.setBackgroundResource(imgRes);

            Utils.updateLayoutParams(playerOverlay.getLayoutParams(), -2, -2, mContext, false);
            Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams)playerOverlay.getLayoutParams(), 0, 0, 0, 0, mContext, false);
        }
        else
        {
            playerOverlay.setBackgroundResource(R.drawable.circle);

            int colourRes = Utils.getColourForStatus(status);

            if (colourRes != -1)
            {
                // A transparent fill gets a transparent stroke so the dot vanishes entirely; any
                // other colour gets a 2-pixel BtnTextDarkBg outline.
                int strokeColour = (colourRes == android.R.color.transparent) ? android.R.color.transparent : R.color.BtnTextDarkBg;

                GradientDrawable d = new GradientDrawable();

                //Change the color
                d.setColor(getResources().getColor(colourRes));
                //Set the shape
                d.setShape(GradientDrawable.OVAL);
                d.setStroke(2, getResources().getColor(strokeColour));

                playerOverlay.setBackground(d);
            }

            Utils.updateLayoutParams(playerOverlay.getLayoutParams(), 6, 6, mContext, true);
            Utils.updateMarginLayoutParams((ViewGroup.MarginLayoutParams)playerOverlay.getLayoutParams(), 4, 4, 4, 4, mContext, true);
        }
    }

    /**
     * With a team this opens the team summary with hideHome set. Without one this activity
     * finishes and team creation opens instead.
     */
    public void quickTeamViewPressed(View v)
    {
        if (TeamManager.getInstance().hasTeam())
        {
            Intent iTeamIntent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
            iTeamIntent.putExtra("hideHome", true);
            startActivity(iTeamIntent);
        }
        else
        {
            finish();

            Intent switchIntent = new Intent(this, CreateNewiTeamActivity.class);
            startActivity(switchIntent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // totalItemCount includes the header and footer. For example, first 10 plus visible 5
        // against a total of 15 counts as the end and triggers the next page.
        boolean atEnd = ((firstVisibleItem + visibleItemCount) >= totalItemCount);

        if (currentState == NewsFeedStates.eNews && atEnd && !reloading && newsfeedCurrentPage < newsfeedMaxPage)
        {
            // Set before the fetch so further scroll events during the request do not ask for the
            // same page again; the display methods clear it.
            reloading = true;

            newsfeedCurrentPage++;
            getNewsfeed(false);

        }
        else if (currentState == NewsFeedStates.eMatchday && atEnd && !reloading && matchdayCurrentPage < matchdayMaxPage)
        {
            reloading = true;

            matchdayCurrentPage++;
            getMatchday(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
        // Pull-to-refresh is enabled only while the first row is shown and not scrolled above the
        // top, so pulling down mid-list scrolls instead of refreshing.
        boolean atFirstItem = view == null || view.getFirstVisiblePosition() == 0;
        mSwipeRefreshLayout.setEnabled(atFirstItem && topRowVerticalPosition >= 0);
    }

    @Override
    public void onRefresh()
    {
        // Runs the current tab's fetch with refresh true, which resets paging to page 1 for news
        // and matchday.
        switch (currentState)
        {
            case eNews:
                getNewsfeed(true);
                break;
            case eMatchday:
                getMatchday(true);
                break;
            case eForum:
                getForum(true);
                break;
            default:
                break;
        }
    }

    public void articleSelected(int index)
    {
        if (currentState == NewsFeedStates.eNews)
        {
            // The index is into newsArray, which matches the row index because feedArray holds a
            // copy of that list while the news tab is shown.
            JSONObject feedItem = newsArray.get(index);
            // Video items are not opened from here
            if (feedItem.optInt("type") == 6)
            {
            }
            else
            {
                // The item's external field must be the string 1 for the link to be opened as
                // external; a missing field counts as 0.
                String external = feedItem.optString("external", "0");
                boolean boolExternal = external.equalsIgnoreCase("1");

                LinkManager.getInstance().openLink(feedItem.optString("link"), false, true, boolExternal, this);
            }
        }
        else if (currentState == NewsFeedStates.eForum)
        {
            try
            {
                readClickedAt(index);
            }
            catch (FiTWrongServerResponce ex)
            {
                ex.printStackTrace();
                Utils.simpleAlert(mContext, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Opens the item's author in ManagerActivity. otherManagerId is added only when the author is
     * not the signed-in user, and a userId of -1 opens nothing. Only acts on the forum tab.
     */
    public void viewManager(int index) throws FiTWrongServerResponce
    {
        if (currentState == NewsFeedStates.eForum)
        {
            JSONObject feedItem = forumArray.get(index);
            NewsItem newsItem = new NewsItem(feedItem);

            if (newsItem.userId != -1)
            {
                Intent goToActivity = new Intent(this, ManagerActivity.class);

                if (!Utils.getCurrentUserId(mContext).equalsIgnoreCase(String.valueOf(newsItem.userId)))
                    goToActivity.putExtra("otherManagerId", newsItem.userId);

                startActivity(goToActivity);
            }
        }
    }

    public void startCommentsActivity(int index) throws FiTWrongServerResponce
    {
        // The stored admin flag becomes the comments screen's deletepermissions extra; it is false
        // when never stored.
        SharedPreferences sP = mContext.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        boolean canDelete = sP.getBoolean("isadmin", false);
        JSONObject feedItem = null;

        switch (currentState)
        {
            case eNews:
                feedItem = newsArray.get(index);
                break;
            case eMatchday:
                feedItem = matchdayArray.get(index);
                break;
            case eForum:
                feedItem = forumArray.get(index);
                break;

            default:
                break;
        }

        if (feedItem != null)
        {
            // The item goes to CommentsActivity both as a shared NewsItem in FiTState and as its
            // JSON text in articleDict.
            FiTState.newsItem = new NewsItem(feedItem);

            Intent intent = new Intent(NewsfeedActivity.this, CommentsActivity.class);
            intent.putExtra("deletepermissions", canDelete);
            intent.putExtra("articleDict", feedItem.toString());

            // newArticleType is set only for news-tab items.
            if (currentState == NewsFeedStates.eNews)
                intent.putExtra("newArticleType", true);

            startActivity(intent);
        }
    }

    public void playBtnPressed(int index)
    {
        JSONObject feedItem = newsArray.get(index);
        LinkManager.getInstance().openLink(feedItem.optString("link"), false, true, false, this);
    }

    private void getNewsfeed(boolean refresh)
    {
        // A refresh restarts at page 1 with no page limit; a plain call, as made on a tab switch
        // or when scrolling, refetches newsfeedCurrentPage as it stands.
        newsfeedCurrentPage = (refresh) ? 1 : newsfeedCurrentPage;
        newsfeedMaxPage = (refresh) ? Integer.MAX_VALUE : newsfeedMaxPage;
        // Any page in flight, the first one too, holds paging until display*Data runs.
        reloading = true;

        // The URL is saved before the load so the receiver can match a later response against it.
        newsfeedRequestUrl = String.format(FiTConfig.g_getnewsfeed_url, SessionManager.getInstance().getDefaultSessionID(), newsfeedCurrentPage);

        // A null result means the data is not available yet; it is then shown when the matching
        // broadcast arrives.
        String result = LoadManager.getInstance().dataForURLString(newsfeedRequestUrl, refresh, 300000);

        if (result != null)
        {
            // On an immediate result the loading overlay and the pull-to-refresh spinner are
            // stopped here, as the receiver would do for a later one.
            LoadingView.dismissLoading();

            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            try
            {
                displayNewsData(result);
            }
            catch (JSONException e)
            {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Same paging rules as getNewsfeed, applied to the matchday counters and URL.
     */
    private void getMatchday(boolean refresh)
    {
        matchdayCurrentPage = (refresh) ? 1 : matchdayCurrentPage;
        matchdayMaxPage = (refresh) ? Integer.MAX_VALUE : matchdayMaxPage;
        reloading = true;

        matchdayRequestUrl = String.format(FiTConfig.g_getmatchdaynews_url, SessionManager.getInstance().getDefaultSessionID(), matchdayCurrentPage);

        String result = LoadManager.getInstance().dataForURLString(matchdayRequestUrl, refresh, 300000);

        if (result != null)
        {
            LoadingView.dismissLoading();

            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            try
            {
                displayMatchdayData(result);
            }
            catch (JSONException e)
            {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * The forum has no page number in its URL and no paging counters, so each call reloads the
     * whole list.
     */
    private void getForum(boolean refresh)
    {
        forumRequestUrl = String.format(FiTConfig.g_getforumnews_url, SessionManager.getInstance().getDefaultSessionID());

        String result = LoadManager.getInstance().dataForURLString(forumRequestUrl, refresh, 300000);

        if (result != null)
        {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            try
            {
                displayForumData(result);
            }
            catch (JSONException e)
            {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed data: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Clears reloading first, so paging is allowed again even if parsing then throws.
     */
    private void displayNewsData(String result) throws JSONException
    {
        reloading = false;

        JSONArray serverResponse = new JSONArray(result);

        // An empty page ends paging: with current page 4 returning nothing, max becomes 4 and the
        // check below removes the footer.
        if (serverResponse.length() == 0)
        {
            newsfeedMaxPage = newsfeedCurrentPage;
        }
        else
        {
            if (newsfeedCurrentPage == 1)
                newsArray.clear();
            // A later page already added (a tab switch shows the tab's current page again) is not
            // added twice.
            else if (newsfeedCurrentPage <= newsfeedAddedPage)
                serverResponse = new JSONArray();
            // Recorded even when the page was skipped as already added.
            newsfeedAddedPage = newsfeedCurrentPage;

            for (int i = 0; i < serverResponse.length(); i++)
            {
                JSONObject feedItem = serverResponse.getJSONObject(i);

                newsArray.add(feedItem);
            }
        }

        // The news list is copied into the shared adapter list only when this runs, so data for a
        // tab that is no longer shown never reaches the adapter through the receiver.
        feedArray.clear();
        feedArray.addAll(newsArray);

        if (newsfeedCurrentPage >= newsfeedMaxPage)
            mNewsFeedListView.removeFooterView(pagingFooter);

        mNewsFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Same rules as displayNewsData, for the matchday list and counters.
     */
    private void displayMatchdayData(String result) throws JSONException
    {
        reloading = false;
        JSONArray serverResponse = new JSONArray(result);

        if (serverResponse.length() == 0)
        {
            matchdayMaxPage = matchdayCurrentPage;
        }
        else
        {
            if (matchdayCurrentPage == 1)
                matchdayArray.clear();
            else if (matchdayCurrentPage <= matchdayAddedPage)
                serverResponse = new JSONArray();
            matchdayAddedPage = matchdayCurrentPage;

            for (int i = 0; i < serverResponse.length(); i++)
            {
                JSONObject feedItem = serverResponse.getJSONObject(i);

                matchdayArray.add(feedItem);
            }
        }

        feedArray.clear();
        feedArray.addAll(matchdayArray);

        if (matchdayCurrentPage >= matchdayMaxPage)
            mNewsFeedListView.removeFooterView(pagingFooter);

        mNewsFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole forum list on each load and leaves the paging fields and footer alone.
     */
    private void displayForumData(String result) throws JSONException
    {
        forumArray.clear();

        JSONArray serverResponse = new JSONArray(result);

        for (int i = 0; i < serverResponse.length(); i++)
        {
            JSONObject feedItem = serverResponse.getJSONObject(i);
            forumArray.add(feedItem);
        }

        feedArray.clear();
        feedArray.addAll(forumArray);

        mNewsFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        // A tap on the tab already shown falls to the final else and does nothing.
        if (v.getId() == R.id.btn_tab_news && currentState != NewsFeedStates.eNews)
        {
            mNewsFeedListView.smoothScrollToPosition(0);
            mNewsBtn.setSelected(true);
            mTwitterBtn.setSelected(false);
            mForumBtn.setSelected(false);

            currentState = NewsFeedStates.eNews;

            // The footer may have been removed by an earlier last page or by the forum tab, so it
            // is put back before paging this tab again.
            if (mNewsFeedListView.getFooterViewsCount() == 0)
                mNewsFeedListView.addFooterView(pagingFooter, null, false);

            // A plain call shows the tab's current page again; displayNewsData skips its items if
            // that page was already added.
            getNewsfeed(false);
        }
        else if (v.getId() == R.id.btn_tab_twitter && currentState != NewsFeedStates.eMatchday)
        {
            mNewsFeedListView.smoothScrollToPosition(0);
            mNewsBtn.setSelected(false);
            mTwitterBtn.setSelected(true);
            mForumBtn.setSelected(false);

            currentState = NewsFeedStates.eMatchday;

            if (mNewsFeedListView.getFooterViewsCount() == 0)
                mNewsFeedListView.addFooterView(pagingFooter, null, false);

            getMatchday(false);
        }
        else if (v.getId() == R.id.btn_tab_forum && currentState != NewsFeedStates.eForum)
        {
            mNewsFeedListView.smoothScrollToPosition(0);
            mNewsBtn.setSelected(false);
            mTwitterBtn.setSelected(false);
            mForumBtn.setSelected(true);

            currentState = NewsFeedStates.eForum;

            // The forum does not page, so its list has no spinner footer.
            if (mNewsFeedListView.getFooterViewsCount() > 0)
                mNewsFeedListView.removeFooterView(pagingFooter);

            getForum(false);
        }
        else
            return;

        // Only reached after a real tab change.
        setMakeStatementButtonVisibility();
    }

    /**
     * Shows the button only to a coach on the forum tab, and keeps its space with INVISIBLE
     * otherwise. With no current team the visibility is left unchanged.
     */
    private void setMakeStatementButtonVisibility()
    {
        Team userTeam = TeamManager.getInstance().getCurrentUserTeam();

        if (userTeam != null)
        {
            boolean isCoach = userTeam.isCoach;
            boolean isForum = (currentState == NewsFeedStates.eForum);

            btnMakeStatement.setVisibility((isCoach && isForum) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void readClickedAt(int index) throws FiTWrongServerResponce
    {
        SharedPreferences sP = mContext.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        boolean canDelete = sP.getBoolean("isadmin", false);
        // The index is into forumArray, so this is meant only for the forum tab, as
        // articleSelected calls it.
        JSONObject feedItem = forumArray.get(index);
        NewsItem newsItem = new NewsItem(feedItem);

        Class<?> className = NewsActivity.class;
        String title = getString(R.string.topic);

        // Polls open PollActivity with the poll title; every other type opens NewsActivity as a
        // topic.
        if (newsItem.type == NewsItem.NewsItemType.POLL_ITEM)
        {
            className = PollActivity.class;
            title = getString(R.string.poll);
        }

        // The chosen item reaches the next screen through FiTState, not through the intent.
        FiTState.newsItem = newsItem;

        Intent intent = new Intent(NewsfeedActivity.this, className);
        intent.putExtra("deletepermissions", canDelete);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /* ---------- Navigation bar ---------- */

    public void home(View v)
    {
        finish();
    }

    public void onMakeStatementClick(View v)
    {
        if (currentState == NewsFeedStates.eForum)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(getLayoutInflater().inflate(R.layout.l_forum_selection_dialog, null));
            builder.setTitle(getString(R.string.createForumTopic));

            selectionDialog = builder.create();
            selectionDialog.show();
        }
    }

    /**
     * The topic screen's result comes back to onActivityResult under ADD_TOPIC_REQUEST, where it
     * is posted.
     */
    public void onCreateTopic(View v)
    {
        if (selectionDialog.isShowing())
            selectionDialog.dismiss();

        Intent addForumTopicIntent = new Intent(NewsfeedActivity.this, NewForumTopicActivity.class);
        addForumTopicIntent.putExtra("articletype", NewsItem.NewsItemType.FORUM_ITEM.toString());
        startActivityForResult(addForumTopicIntent, ADD_TOPIC_REQUEST);
    }

    public void onCreatePoll(View v)
    {
        if (selectionDialog.isShowing())
            selectionDialog.dismiss();

        Intent addForumPollIntent = new Intent(NewsfeedActivity.this, NewForumPollActivity.class);
        addForumPollIntent.putExtra("articletype", NewsItem.NewsItemType.POLL_ITEM.toString());
        startActivityForResult(addForumPollIntent, ADD_POLL_REQUEST);
    }

    public void onForumSelectionCancel(View v)
    {
        selectionDialog.cancel();
    }

    public void onViewClick(View v)
    {
        // The tapped view's tag must hold the row's NewsItem; appLocation picks the target screen.
        NewsItem newsItem = (NewsItem)v.getTag();

        if (newsItem.appLocation != null)
        {
            // Most targets finish this activity before starting the next one; web keeps it open,
            // and invite, minih2h and minirich do nothing.
            switch (newsItem.appLocation)
            {
                case tmp:
                {
                    finish();

                    Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
                    startActivity(intent);
                }
                break;

                case tmtrf:
                {
                    finish();

                    Intent intent = new Intent(NewsfeedActivity.this, ITeamSummaryPlayersTransfersActivity.class);
                    intent.putExtra("START_FROM_TRANSFER", " ");
                    startActivity(intent);
                }
                break;

                case comp:
                {
                    finish();

                    Intent intent = new Intent(this, CompetitionActivity.class);
                    startActivity(intent);
                }
                break;

                case comp_o:
                {
                    finish();

                    // The three comp_ cases differ only in the standings period stored before
                    // WorldChampionshipActivity opens: SEASON, MONTH or WEEK.
                    FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.SEASON;

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, WorldChampionshipActivity.class);
                    startActivity(intent);
                }
                break;

                case comp_m:
                {
                    finish();

                    FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.MONTH;

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, WorldChampionshipActivity.class);
                    startActivity(intent);
                }
                break;

                case comp_w:
                {
                    finish();

                    FiTState.POINTS_STANDINGS_PERIOD = PointsStandingsPeriod.WEEK;

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, WorldChampionshipActivity.class);
                    startActivity(intent);
                }
                break;

                case hth:
                {
                    finish();

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, H2HChallengesActivity.class);
                    startActivity(intent);
                }
                break;

                case hthb:
                {
                    finish();

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, H2HChallengesActivity.class);
                    startActivity(intent);
                }
                break;

                case invite:
                {

                }
                break;

                case live:
                {
                    finish();

                    Intent intent = new Intent(NewsfeedActivity.this, MatchCentreActivity.class);
                    startActivity(intent);
                }
                break;

                case mgr:
                {
                    finish();

                    Intent intent = new Intent(NewsfeedActivity.this, ManagerActivity.class);
                    startActivity(intent);
                }
                break;

                case mini:
                {
                    finish();

                    FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

                    Intent intent = new Intent(NewsfeedActivity.this, MiniLeagueActivity.class);
                    intent.putExtra("isCurrentMiniLeague", true);
                    startActivity(intent);
                }
                break;

                case minih2h:
                {

                }
                break;

                case minirich:
                {

                }
                break;

                case sett:
                {
                    finish();

                    Intent intent = new Intent(NewsfeedActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
                break;

                case web:
                {
                    Intent intent = new Intent(this, BetfredActivity.class);
                    intent.putExtra("URL_KEY", newsItem.webUrl);
                    startActivity(intent);
                }
                break;

                // none is not expected here, since a null appLocation takes the else branch below.
                case none:
                    FiTAssertExeption._assert(false, "NewsfeedActivity.onViewClick(): logic error - this code should not execute");
                    break;

                default:
                    FiTAssertExeption._assert(false, "NewsfeedActivity.onViewClick(): logic error - this code should not execute");
                    break;
            }
        }
        else
        {
            // With no app location the item opens a team summary. The teamid extra is added only
            // when the item's team is not the user's, so the user's own team opens without it.
            finish();

            FiTState.IS_ACTIVITY_FROM_NEWSFEED = true;

            Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);

            if (TeamManager.getInstance().getCurrentUserTeamId() != newsItem.userTeamId)
                intent.putExtra("teamid", String.valueOf(newsItem.userTeamId));

            startActivity(intent);
        }
    }

    /**
     * Same author check as viewManager, but the item comes from the view's tag and any tab is
     * allowed; a null tag or a userId of -1 opens nothing.
     */
    public void onLoadMngProfile(View v)
    {
        NewsItem newsItem = (NewsItem)v.getTag();

        if (newsItem != null)
        {
            if (newsItem.userId != -1)
            {
                Intent intent = new Intent(this, ManagerActivity.class);

                if (!Utils.getCurrentUserId(mContext).equalsIgnoreCase(String.valueOf(newsItem.userId)))
                    intent.putExtra("otherManagerId", newsItem.userId);

                startActivity(intent);
            }
        }

    }

    public void onShareClick(View v)
    {
    }

    /**
     * Receives LoadManager results as url and data extras. The loading overlay and refresh spinner
     * are always stopped, but data is shown only if its URL equals the current tab's last request
     * URL.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadingView.dismissLoading();

            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            String requestUrl = intent.getStringExtra("url");

            // Both checks are needed: a response for another tab, or for an older page of this
            // tab, would otherwise overwrite feedArray with the wrong list.
            if (requestUrl.equals(newsfeedRequestUrl) && currentState == NewsFeedStates.eNews)
            {
                String serverResponse = intent.getStringExtra("data");

                if (serverResponse != null)
                {
                    try
                    {
                        displayNewsData(serverResponse);
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
            else if (requestUrl.equalsIgnoreCase(matchdayRequestUrl) && currentState == NewsFeedStates.eMatchday)
            {
                String serverResponse = intent.getStringExtra("data");

                if (serverResponse != null)
                {
                    try
                    {
                        displayMatchdayData(serverResponse);
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
            else if (requestUrl.equalsIgnoreCase(forumRequestUrl) && currentState == NewsFeedStates.eForum)
            {
                String serverResponse = intent.getStringExtra("data");

                if (serverResponse != null)
                {
                    try
                    {
                        displayForumData(serverResponse);
                    }
                    catch (JSONException e)
                    {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Sends a new forum topic. Without a data connection an offline alert is shown and nothing is
     * sent.
     */
    private void addNewsTopic(String title, String body, String type)
    {
        if (Utils.dataConnection(this))
        {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("title", title);
            params.put("body", body);
            params.put("typeid", type);

            LoadingView.showLoading(this, true);

            RequestManager.post(FiTConfig.g_addtopic_url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LoadingView.dismissLoading();

                    try
                    {
                        JSONObject serverResponse = new JSONObject(new String(responseBody));
                        String successStr = serverResponse.getString("response");

                        // An OK response reloads the forum with refresh so the new topic shows;
                        // any other response alerts the server's description. A reply without
                        // these fields is only logged.
                        if (successStr.equalsIgnoreCase("OK"))
                            getForum(true);
                        else
                            Utils.simpleAlert(mContext, serverResponse.getString("description"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    LoadingView.dismissLoading();

                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addtopic_txt_addnewsfail));
                }
            });
        }
        else
            Utils.simpleAlert(this, getString(R.string.offlineerror));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A topic is posted only when title, body and type are all non-empty; a finished poll only
        // triggers a forum reload.
        if (requestCode == ADD_TOPIC_REQUEST && resultCode == Activity.RESULT_OK)
        {
            String title = data.getExtras().getString("title", "");
            String body = data.getExtras().getString("body", "");
            String type = data.getExtras().getString("articletype", "");

            if (!title.isEmpty() && !body.isEmpty() && !type.isEmpty())
                addNewsTopic(title, body, type);
        }
        else if (requestCode == ADD_POLL_REQUEST && resultCode == Activity.RESULT_OK)
            getForum(true);
    }

    /* ---------- Countdown Timer ---------- */

    public class DeadlineCountdown extends CountDownTimer
    {
        public DeadlineCountdown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Cancels the timer. onPause calls this directly to stop ticking.
         */
        @Override
        public void onFinish()
        {
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            Log.v(TAG, "Countdown tick!");

            // millisUntilFinished counts down from the deadline's epoch ms, so subtracting the
            // start time gives the time left. With the deadline 90,061,000 ms after the start, one
            // second in this is 90,060,000, shown as 1 day, 01 hours, 01 minutes, 00 seconds.
            long ms = millisUntilFinished - endTime;

            long seconds = ms / 1000 % 60;
            long minutes = ms / (60 * 1000) % 60;
            long hours = ms / (60 * 60 * 1000) % 24;
            // Days are taken modulo 365, so they never show above 364.
            int days = (int)(ms / (24 * 60 * 60 * 1000) % 365);

            // The views are set in onResume, so a tick before that writes nothing.
            if (daysCountdown != null && hoursCountdown != null && minsCountdown != null && secsCountdown != null)
            {
                daysCountdown.setText(String.format(Locale.getDefault(), "%d", days));
                hoursCountdown.setText(String.format(Locale.getDefault(), "%02d", hours));
                minsCountdown.setText(String.format(Locale.getDefault(), "%02d", minutes));
                secsCountdown.setText(String.format(Locale.getDefault(), "%02d", seconds));
            }
        }
    }
}
