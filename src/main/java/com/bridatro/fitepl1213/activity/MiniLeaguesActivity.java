/*
 * Shows a list of mini leagues: either search results for the "search" extra, or a paged list of
 * public leagues. getActivityData builds a request URL from the session id, the country code of
 * the last known address, and either the search term or the page number, then asks LoadManager for
 * it. A non-null result is parsed at once; otherwise the answer comes through the
 * "loadmanagerloadeddata" broadcast and is matched by URL. dataLoaded fills the shared
 * mMiniLeagues list that the adapter shows, and in public mode scrolling to the end requests the
 * next page.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.MiniLeaguesAdapter;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.MiniLeagueModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MiniLeaguesActivity extends ListActivity implements AbsListView.OnScrollListener {

    private MiniLeaguesAdapter mAdapter;
    /**
     * Backing list handed to the adapter in onCreate. It is changed in place and followed by
     * notifyDataSetChanged, so it must not be replaced with another list.
     */
    private ArrayList<MiniLeagueModel> mMiniLeagues;
    /**
     * An empty value means public paged mode; any other value switches every branch to search
     * mode.
     */
    private String searchValue = "";
    /**
     * Last URL requested; the receiver ignores broadcasts for any other URL.
     */
    private String requestUrl = "";

    private int currentPage = 1;
    /**
     * Stays at Integer.MAX_VALUE until a page comes back empty, which pins it to that page number
     * and stops further paging.
     */
    private int maxPage = Integer.MAX_VALUE;
    private View pagingFooter;
    /**
     * Starts true so onScroll cannot request page 2 before the first load finishes. dataLoaded
     * clears it and onScroll sets it again for each page request.
     */
    private boolean reloading = true;

    private TextView noResultsLbl;

    private final static String TAG = MiniLeaguesActivity.class.getName();

    public MiniLeaguesActivity() {
        mMiniLeagues = new ArrayList<MiniLeagueModel>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_leagues);

        noResultsLbl = (TextView) findViewById(R.id.noResultsLbl);

        mAdapter = new MiniLeaguesAdapter(this, mMiniLeagues);
        setListAdapter(mAdapter);

        searchValue = getIntent().getStringExtra("search");

        // Only public mode gets the paging footer and scroll listener, so search results are never
        // paged.
        if (!searchValue.isEmpty()) {
            ((TextView) findViewById(R.id.subtitle_minileaguespublicleagues)).setText(getString(R.string.searchResultsTitle));
        }
        else {
            ((TextView) findViewById(R.id.subtitle_minileaguespublicleagues)).setText(getString(R.string.publicMiniLeaguesTitle));

            pagingFooter = View.inflate(this, R.layout.l_paging_spinner_footer, null);
            // Added as a non-selectable footer; dataLoaded removes it once the last page is known.
            getListView().addFooterView(pagingFooter, null, false);
            getListView().setOnScrollListener(this);
        }

        // Registered before the first load so a broadcast answer to that load can be caught; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver), new IntentFilter("loadmanagerloadeddata"));
        getActivityData(true);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String reqUrl = intent.getStringExtra("url");

            // Other screens' loads use the same broadcast action, so only the URL this screen
            // requested last is parsed.
            if (reqUrl.equals(requestUrl)) {
                LoadingView.dismissLoading();
                String data = intent.getStringExtra("data");

                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        Utils.simpleAlert(MiniLeaguesActivity.this, getString(R.string.failedToGetMl));
                    }
                }

            }

        }
    };

    /**
     * True shows the loading view, restarts paging at page 1 and is passed to LoadManager. False
     * is used by onScroll to fetch the page it just advanced to.
     */
    private void getActivityData(boolean needsReloadData) {
        if (needsReloadData) LoadingView.showLoading(this, true);

        Address lastAddress = FiTLocationManager.getInstance().getLastAddress();
        String code;

        if (lastAddress != null) {
            code = lastAddress.getCountryCode();
        }
        else {
            // With no known address, the country code goes into the URL as an empty string rather
            // than null.
            code = "";
        }

        if (!searchValue.isEmpty()) {
            requestUrl = String.format(FiTConfig.g_getminileaguessearch_url, SessionManager.getInstance().getDefaultSessionID(), searchValue, code);
        }
        else {
            // A reload resets to page 1 and lifts the page limit; a paging call keeps the page
            // onScroll set.
            currentPage = needsReloadData ? 1 : currentPage;
            maxPage = needsReloadData ? Integer.MAX_VALUE : maxPage;

            requestUrl = String.format(FiTConfig.g_getminileagues_url, SessionManager.getInstance().getDefaultSessionID(), code, String.valueOf(currentPage));
        }

        String data = LoadManager.getInstance().dataForURLString(requestUrl, needsReloadData, 0);
        // A null result means the data will arrive later through mMessageReceiver.
        if (data != null) {
            LoadingView.dismissLoading();
            try {
                dataLoaded(data);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for PublicMiniLeagues/SearchMinileagues: " + e.getLocalizedMessage());
                e.printStackTrace();
                Utils.simpleAlert(this, getString(R.string.failedToGetMl));
            }
        }
    }

    //called whenever data is loaded here
    private void dataLoaded(String data) throws JSONException {

        JSONArray jsonArray;

        // Cleared before parsing, so paging is unblocked even when the parsing below throws.
        reloading = false;

        if (!searchValue.isEmpty()) {

            if (data != null) {
                jsonArray = new JSONArray(data);

                // Search results replace the whole list; there is no paging in this mode.
                mMiniLeagues.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    mMiniLeagues.add(new MiniLeagueModel(jsonArray.getJSONObject(i)));
                }

                if (mMiniLeagues.size() > 0)
                    noResultsLbl.setVisibility(View.GONE);
                else
                    noResultsLbl.setVisibility(View.VISIBLE);

                mAdapter.notifyDataSetChanged();
            } else {

                noResultsLbl.setVisibility(View.VISIBLE);

                Utils.simpleAlert(this, getString(R.string.failedToGetMl));
            }

        }  else {
            noResultsLbl.setVisibility(View.GONE);

            if (data != null) {
                jsonArray = new JSONArray(data);

                // An empty page marks the end. For example, if pages 1 and 2 held leagues and page
                // 3 returns [], maxPage becomes 3, and onScroll's currentPage < maxPage check
                // blocks page 4.
                if (jsonArray.length() == 0) {
                    maxPage = currentPage;
                    getListView().removeFooterView(pagingFooter);
                }  else {

                    // Page 1 replaces earlier content, such as after a reload; later pages append
                    // to it.
                    if (currentPage == 1)
                        mMiniLeagues.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        mMiniLeagues.add(new MiniLeagueModel(jsonArray.getJSONObject(i)));
                    }

                    if (currentPage >= maxPage) {
                        getListView().removeFooterView(pagingFooter);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
            else {
                Utils.simpleAlert(this, getString(R.string.failedToGetMl));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row reaches the end of the list. For example, first visible
        // 10 plus 5 visible is at least 15 total.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // The reloading guard keeps repeated scroll callbacks from requesting the same page twice
        // while a load is pending.
        if (loadMore && !reloading && currentPage < maxPage) {
            reloading = true;
            currentPage++;
            getActivityData(false);
        }
    }
}
