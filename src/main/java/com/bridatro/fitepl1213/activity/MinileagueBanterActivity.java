/*
 * Shows a mini league banter feed and lets the user add statements, topics and polls.
 * getActivityData asks LoadManager for the feed URL; a non-null result is parsed at once,
 * otherwise it arrives through the "loadmanagerloadeddata" broadcast, listened for only between
 * onResume and onPause. dataLoaded rebuilds mBanter for the adapter and records chairman and admin
 * flags that decide the delete permission passed to comment, topic and poll screens. New items go
 * through a selection dialog and child activities started for a result, and onActivityResult posts
 * statements and topics, then forces a reload on success.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.NewfeedMiniLeagueAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.NewsItem;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueBanterActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
                                                                    BannerManager.BannerManagerDelegate {

    private final static String TAG = MinileagueBanterActivity.class.getName();

    //Banner
    private LinearLayout bannerLayout;
    /**
     * Id returned by BannerManager for this screen's banner. bannerLoaded uses it to ignore other
     * banners, and onDestroy uses it to remove the banner.
     */
    private int bannerId;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * child screen returned.
     */
    private final int MAKE_STATEMENT_REQUEST = 1;
    private final int ADD_TOPIC_REQUEST = 2;
    private final int ADD_POLL_REQUEST = 3;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NewfeedMiniLeagueAdapter mMiniLeagueBanterAdapter;
    /**
     * The activity itself, kept for use inside the anonymous receiver and HTTP handlers.
     */
    private Context mContext;
    /**
     * Kept so the create and cancel handlers can close the dialog after acting. It is null until
     * showMinileagueSelectionDialog has run.
     */
    private AlertDialog minileagueSelectionDialog;
    private ArrayList<NewsItem> mBanter = new ArrayList<>();

    /**
     * URL of the last feed request; broadcasts for other URLs are not parsed.
     */
    private String requestUrl = "";
    /**
     * Set to true when a loaded feed marks the user as chairman or admin; either flag grants
     * delete permissions in child screens.
     */
    private boolean isChairman = false;
    private boolean isModerator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_league_banter);
        mContext = this;

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.miniLeagueBanterRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText, R.color.BtnTextLightBg, R.color.greenText, R.color.BtnTextLightBg);

        mMiniLeagueBanterAdapter = new NewfeedMiniLeagueAdapter(this, mBanter);
        listView.setAdapter(mMiniLeagueBanterAdapter);

        bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);

        BannerModel bannerModel = new BannerModel(null, null, "MiniLeagueBanter", BannerManagerConstants.BannerSizes.EBanner53);
        // The banner arrives later through bannerLoaded or bannerError, keyed by the returned id.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);

        // The first load does not force a reload, so LoadManager may answer it directly.
        getActivityData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only while the screen is resumed, and onPause removes it again.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BannerManager.getInstance().removeBanner(bannerId);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            LoadingView.dismissLoading();

            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            String reqUrl = intent.getStringExtra("url");

            // Only the feed this screen asked for last is parsed.
            if (reqUrl.equals(requestUrl)) {
                String data = intent.getStringExtra("data");

                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetminileaguebanter));
                    }
                    catch (FiTWrongServerResponce wrongResponce) {
                        wrongResponce.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetminileaguebanter));
                    }
                }
            }
        }
    };

    @Override
    public void bannerError(int bannerId) {

    }

    @Override
    public void bannerLoaded(int bannerId, View bannerView) {

        // Callbacks for other banner ids, or with no view, are ignored.
        if (bannerId == this.bannerId && bannerView != null) {

            // Removing old children keeps at most one banner in the layout.
            if (bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }
            bannerLayout.addView(bannerView);
            bannerLayout.invalidate();
        }
    }

    private void getActivityData(boolean needDataReload) {

        // The URL depends only on the session id, so first loads and reloads share one URL and the
        // receiver's match still holds.
        requestUrl = String.format(FiTConfig.g_getminileaguebanter_url, SessionManager.getInstance().getDefaultSessionID());

        LoadingView.showLoading(this, false);

        // A forced reload passes 0 as LoadManager's third argument; otherwise 300000 is passed. A
        // non-null return is used right away instead of waiting for the broadcast.
        String data = LoadManager.getInstance().dataForURLString(requestUrl, needDataReload, needDataReload ? 0 : 300000);
        if (data != null) {
            LoadingView.dismissLoading();

            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            try {
                dataLoaded(data);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Mini League Banter: " + e.getLocalizedMessage());
                e.printStackTrace();
                Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetminileaguebanter));
            } catch (FiTWrongServerResponce wrongResponce) {
                wrongResponce.printStackTrace();
                Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetminileaguebanter));
            }
        }
    }

    /**
     * Expects a JSON object whose "data" member holds the role flags and a "news" array of items.
     */
    private void dataLoaded(String data) throws JSONException, FiTWrongServerResponce {

        if (data == null) {
            Utils.simpleAlert(this, mContext.getString(R.string.failedtogetminileaguebanter));
        }
        else {
            // Cleared before parsing, so a non-zero responsecode leaves the list empty and shows
            // the no-banter header.
            mBanter.clear();

            JSONObject jsonObject = new JSONObject(data);

            // optInt yields 0 when "responsecode" is missing or not a number, so that case is also
            // taken as success.
            if(jsonObject.optInt("responsecode") == 0) {
                JSONObject newsDataObject = jsonObject.optJSONObject("data");

                // Only a value of "1" sets a flag; other values leave it as it was.
                if(newsDataObject.optString("chairman").equalsIgnoreCase("1")) isChairman = true;
                if(newsDataObject.optString("admin").equalsIgnoreCase("1")) isModerator = true;

                JSONArray newsArray = newsDataObject.optJSONArray("news");

                for (int i = 0; i < newsArray.length(); i++)  {
                    NewsItem item = new NewsItem(newsArray.getJSONObject(i));

                    mBanter.add(item);
                }
            }

            // The header shows for an empty feed, for example zero news items or a non-zero
            // responsecode.
            findViewById(R.id.noBanterHeader).setVisibility(mBanter.size() == 0 ? View.VISIBLE : View.GONE);

            mMiniLeagueBanterAdapter.notifyDataSetChanged();
        }
    }

    public void onAddBanterClick(View v) {
        showMinileagueSelectionDialog();
    }
    
    /**
     * Built afresh on each call and stored in minileagueSelectionDialog, so the create and cancel
     * handlers can close it.
     */
    public void showMinileagueSelectionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View contentView = getLayoutInflater().inflate(R.layout.l_minileague_selection_dialog, null);

        dialogBuilder.setView(contentView);

        dialogBuilder.setTitle(mContext.getString(R.string.createitemsfortheminileague));
        minileagueSelectionDialog = dialogBuilder.create();
        minileagueSelectionDialog.show();
    }
    
    public void onCreateStatement(View v) {
        Intent statementActivity = new Intent(MinileagueBanterActivity.this, CommentActivity.class);
        // The comment text comes back under COMMENT_KEY and is posted from onActivityResult.
        startActivityForResult(statementActivity,MAKE_STATEMENT_REQUEST);

        minileagueSelectionDialog.dismiss();
    }
    
    public void onCreateMinileagueTopic(View v) {
        Intent newsActivity = new Intent(MinileagueBanterActivity.this, NewForumTopicActivity.class);
        // onActivityResult expects this articletype back, together with a title and a body, before
        // it posts the topic.
        newsActivity.putExtra("articletype", NewsItem.NewsItemType.ML_TOPIC_ITEM.toString());
        startActivityForResult(newsActivity,ADD_TOPIC_REQUEST);

        minileagueSelectionDialog.dismiss();
    }
    
    public void onCreateMinileaguePoll(View v) {
        Intent pollActivity = new Intent(MinileagueBanterActivity.this, NewForumPollActivity.class);
        pollActivity.putExtra("articletype", NewsItem.NewsItemType.ML_POLL_ITEM.toString());
        startActivityForResult(pollActivity,ADD_POLL_REQUEST);

        minileagueSelectionDialog.dismiss();
    }

    /**
     * cancel rather than dismiss, so the dialog's cancel path runs.
     */
    public void onMinileagueSelectionCancel(View v) { minileagueSelectionDialog.cancel(); }

    public void onShareClick(View v) {

    }

    public void onViewClick(View v) {
        // Row views carry their NewsItem as tag.
        NewsItem item = (NewsItem)v.getTag();
        //show user team
        Intent intent = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);

        intent.putExtra("hideHome", true);

        // Only another user's team gets a teamid extra; for the current user's own team it is left
        // out.
        if (TeamManager.getInstance().getCurrentUserTeamId() != item.userTeamId)
            intent.putExtra("teamid", String.valueOf(item.userTeamId));

        startActivity(intent);
    }

    public void onLoadMngProfile(View v) {

        NewsItem item = (NewsItem)v.getTag();

        // A userId of -1 marks an item with no known author, and no screen opens.
        if (item != null && item.userId != -1) {

            Intent intent = new Intent(this, ManagerActivity.class);

            // The ids are compared as strings because Utils returns the current user id as a
            // String; otherManagerId is added only for other managers.
            if (!Utils.getCurrentUserId(mContext).equalsIgnoreCase(String.valueOf(item.userId))) {
                intent.putExtra("otherManagerId", item.userId);
            }

            startActivity(intent);
        }
    }

    public void onAddCommentsClick(View v) {
        startCommenstActivity((NewsItem)v.getTag());
    }

    public void onStartCommentsClick(View v) {
        startCommenstActivity((NewsItem)v.getTag());
    }

    private void startCommenstActivity(NewsItem item) {
        // The item is handed over through the static FiTState.newsItem, not an extra, so it must
        // be set before the activity starts.
        FiTState.newsItem = item;

        boolean permissions = canDeleteNewsItemOrItsComments(item);

        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("deletepermissions", permissions);
        startActivity(intent);
    }

    public void onReadClick(View v) {
        NewsItem item = (NewsItem) v.getTag();

        // Topics open in NewsActivity and polls in PollActivity; other item types do nothing on
        // click.
        if (NewsItem.NewsItemType.ML_TOPIC_ITEM == item.type) {
            FiTState.newsItem = item;

            boolean permissions = canDeleteNewsItemOrItsComments(item);
            Intent intent = new Intent(this, NewsActivity.class);
            intent.putExtra("deletepermissions", permissions);
            intent.putExtra("title", getString(R.string.topic));
            startActivity(intent);

        }

        else if (NewsItem.NewsItemType.ML_POLL_ITEM == item.type) {
            FiTState.newsItem = item;

            boolean permissions = canDeleteNewsItemOrItsComments(item);
            Intent intent = new Intent(this, PollActivity.class);
            intent.putExtra("deletepermissions", permissions);
            intent.putExtra("title", getString(R.string.poll));
            startActivity(intent);
        }
    }

    /**
     * Permission follows only the user's role from the loaded feed: true when chairman or admin.
     */
    private boolean canDeleteNewsItemOrItsComments(NewsItem item) {
        return (isChairman || isModerator);
    }

    private void addComment(String commentText) {
        // Empty text is dropped without a request; with no data connection an offline alert is
        // shown instead.
        if (!commentText.isEmpty()) {

            if (Utils.dataConnection(MinileagueBanterActivity.this)) {
                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                params.put("comment", commentText);

                // The loading view is dismissed in both the success and the failure callback.
                LoadingView.showLoading(this, true);

                RequestManager.post(FiTConfig.g_addcommentstatement_url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        LoadingView.dismissLoading();

                        try {
                            handleCommentSent(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addstatement_txt_postnewsfail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        LoadingView.dismissLoading();

                        Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addstatement_txt_postnewsfail));
                    }
                });
            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }
    }

    private void handleCommentSent(byte[] response) throws JSONException {
        // new String(byte[]) decodes with the platform's default charset.
        JSONObject jsonObject = new JSONObject(new String(response));

        // Any case of "OK" counts as success. Otherwise the server's "description" is shown. A
        // missing key throws JSONException, which shows the post failure alert.
        if (jsonObject.getString("response").equalsIgnoreCase("OK")) {
            getActivityData(true);
        } else {
            Utils.simpleAlert(this, jsonObject.getString("description"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MAKE_STATEMENT_REQUEST && resultCode == RESULT_OK) {
            // The empty default means a missing extra posts nothing.
            String commentText = data.getExtras().getString("COMMENT_KEY", "");

            if (!commentText.isEmpty()) {
                addComment(commentText);
            }
        } else if (requestCode == ADD_TOPIC_REQUEST && resultCode == RESULT_OK) {
            String title = data.getExtras().getString("title", "");
            String item_body = data.getExtras().getString("body", "");
            String item_articletype = data.getExtras().getString("articletype", "");
    
            // All three values must be non-empty, or nothing is posted.
            if (!title.isEmpty() && !item_body.isEmpty() && !item_articletype.isEmpty()) {
                addNewsTopic(title, item_body, item_articletype);
            }
        } else if (requestCode == ADD_POLL_REQUEST && resultCode == RESULT_OK) {
            // A poll result only triggers a forced reload; no request is made from here.
            getActivityData(true);
        }
    }
    
    private void addNewsTopic(String title, String body, String articletype) {
        if (Utils.dataConnection(MinileagueBanterActivity.this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("title", title);
            params.put("body", body);
            // The articletype returned by the topic screen is sent to the server as typeid.
            params.put("typeid", articletype);
        
            LoadingView.showLoading(this, true);
        
            RequestManager.post(FiTConfig.g_addtopic_url, params, new AsyncHttpResponseHandler() {
            
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();
                
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        if (jsonObject.getString("response").equalsIgnoreCase("OK")) {
                            getActivityData(true);
                        } else {
                            Utils.simpleAlert(mContext, jsonObject.getString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    LoadingView.dismissLoading();
                
                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addtopic_txt_addnewsfail));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Top edge of the first visible child in pixels, or 0 when the list has no children.
        int topRowVerticalPosition =
                (view == null || view.getChildCount() == 0) ?
                        0 : view.getChildAt(0).getTop();
        boolean atFirstItem = view == null || view.getFirstVisiblePosition() == 0;
        // Swipe refresh is allowed only when the list is scrolled fully to the top. For example, a
        // first item scrolled up by 20px has top -20, so refresh is disabled and the gesture
        // scrolls the list instead.
        mSwipeRefreshLayout.setEnabled(atFirstItem && topRowVerticalPosition >= 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Forced reload that passes 0 to LoadManager. The spinner is stopped when data arrives,
        // either in getActivityData or in the receiver.
        getActivityData(true);
    }
}
