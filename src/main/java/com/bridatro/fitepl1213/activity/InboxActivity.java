/*
 * Shows the current session's message inbox as a list under a banner, and lets the user open a
 * conversation, delete one after confirming, or pull to refresh. getActivityData builds the inbox
 * URL and asks LoadManager for its text. When text comes back at once it is parsed on the spot.
 * When null comes back, the loading view stays up until a "loadmanagerloadeddata" local broadcast
 * whose url extra equals requestUrl delivers the data. Both paths end in dataLoaded, which refills
 * inboxItems, the list the adapter reads. The receiver is only registered between onResume and
 * onPause, and each resume reloads the inbox.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.InboxAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MessageInboxItem;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InboxActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, BannerManager.BannerManagerDelegate
{

	private static final String TAG = InboxActivity.class.getName();
	/**
	 * This exact instance is handed to InboxAdapter, so it must be cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private ArrayList<MessageInboxItem> inboxItems = new ArrayList<>();
	private InboxAdapter mInboxAdapter;
	private Context mContext;
	/**
	 * Holds the URL of the latest inbox request, so the broadcast receiver can ignore data loaded
	 * for any other URL.
	 */
	private String requestUrl = "";
	/**
	 * The id BannerManager returns for this screen's banner; bannerLoaded compares against it and
	 * onDestroy releases it.
	 */
	private int bannerId;
	private LinearLayout bannerLayout;
	private SwipeRefreshLayout mSwipeRefreshLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_inbox);
		mContext = this;

		mInboxAdapter = new InboxAdapter(this, inboxItems);
		ListView mListView = (ListView) findViewById(R.id.inboxListView);
		mListView.setAdapter(mInboxAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(this);

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.inboxRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText,
				R.color.BtnTextLightBg,
				R.color.greenText,
				R.color.BtnTextLightBg);

		bannerLayout = (LinearLayout) findViewById(R.id.bannerManagerView);
		BannerModel  bannerModel = new BannerModel(null,null,"Inbox", BannerManagerConstants.BannerSizes.EBanner53);
		// The result arrives later through bannerLoaded or bannerError on this activity, not
		// through the return value.
		bannerId = BannerManager.getInstance().requestBannerWithDetails(bannerModel, this, mContext);

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("loadmanagerloadeddata"));

		// Passing false lets LoadManager answer from what it already holds; only pull-to-refresh
		// and a successful delete force a fresh fetch.
		getActivityData(false);

	}


	@Override
	protected void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		BannerManager.getInstance().removeBanner(bannerId);
	}


	@Override
	public void bannerLoaded(int bannerId, View bannerView)
	{
		// BannerManager is a shared singleton, so callbacks for other screens' banners must be
		// ignored here.
		if (bannerId == this.bannerId) {

			if (bannerView != null) {

				// Clearing first means a second load replaces the old banner instead of stacking a
				// new one under it.
				if (bannerLayout.getChildCount() > 0) {
					bannerLayout.removeAllViews();
				}

				bannerLayout.addView(bannerView);
				bannerLayout.invalidate();
			}
		}
	}


	@Override
	public void bannerError(int bannerId)
	{
	}
	private void getActivityData(boolean forceRefresh)
	{
		// The session id is formatted into the URL on every call, so requestUrl always matches the
		// session in use at the time of the request.
		requestUrl = String.format(FiTConfig.g_getinbox_url, SessionManager.getInstance().getDefaultSessionID());

		LoadingView.showLoading(this, false);

		// A null result means the data is not ready yet, so the loading view and refresh spinner
		// stay active until the broadcast receiver clears them.
		String history_json = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 300000);
		if (history_json != null) {
			LoadingView.dismissLoading();
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			try {
				dataLoaded(history_json);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Newsfeed article: " + e.getLocalizedMessage());
				e.printStackTrace();
				mInboxAdapter.notifyDataSetChanged();
				Utils.simpleAlert(this, mContext.getString(R.string.failedtogetyourinbox));
			}
		}
	}


	private void dataLoaded(String history_json) throws JSONException
	{
		if(history_json != null) {
			// The clear happens before parsing, so a malformed string leaves an empty list. A
			// three-element array yields exactly three items, with no duplicates kept from the
			// previous load.
			inboxItems.clear();
			JSONArray jArray = new JSONArray(history_json);
			for (int i = 0; i < jArray.length(); i++) {
				MessageInboxItem inboxItem = new MessageInboxItem(jArray.getJSONObject(i));
				inboxItems.add(inboxItem);
			}
			mInboxAdapter.notifyDataSetChanged();
		}else{
			Utils.simpleAlert(this, mContext.getString(R.string.failedtogetyourinbox));
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The chosen item is passed to the next screen through the shared FiTState field instead
		// of an Intent extra.
		FiTState.messageInboxItem = (MessageInboxItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// pull-to-refresh only while the list is scrolled to the top
		int top = 0;
		// The first child's top offset shows whether the first row is partly scrolled off. For
		// example, position 0 with a top of -12 still disables refresh.
		if(view != null && view.getChildCount() != 0) {
			top = view.getChildAt(0).getTop();
		}
		boolean atFirstItem = view == null || view.getFirstVisiblePosition() == 0;
		mSwipeRefreshLayout.setEnabled(atFirstItem && top >= 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}


	@Override
	public void onRefresh()
	{
		// Passes true, so LoadManager fetches from the server rather than its cache.
		getActivityData(true);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id)
	{
		// The item is captured as final when pressed, so the dialog deletes that conversation even
		// if the list is reloaded while the dialog is open.
		final MessageInboxItem pressedItem = inboxItems.get(pos);
		DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(which == DialogInterface.BUTTON_POSITIVE){
					deleteConversation(pressedItem);
				}
			}
		};
		Utils.yesNoAlert(this, getString(R.string.deleteConvoTitle), confirmClickListener);
		// Returning true marks the long press as handled, so onItemClick does not also open the
		// conversation.
		return true;
	}


	private void deleteConversation(final MessageInboxItem inboxItem)
	{
		// When offline, no request is sent and only the offline alert appears.
		if(Utils.dataConnection(this)) {

			LoadingView.showLoading(this, false);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("conversationid", String.valueOf(inboxItem.getConversationid()));
			RequestManager.post(FiTConfig.g_deletemessage_url, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statuscode, Header[] headers, byte[] responsebody)
				{
					LoadingView.dismissLoading();
					// Forcing a refresh bypasses any held copy, so the deleted conversation
					// disappears from the reloaded list.
					getActivityData(true);
				}


				@Override
				public void onFailure(int statuscode, Header[] headers, byte[] responsebody, Throwable error)
				{
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.deleteConvoFail));
				}
			});
		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}
	}



	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The loading view and spinner are cleared for every broadcast, including broadcasts
			// for other URLs, before the URL is checked.
			LoadingView.dismissLoading();

			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			String url = intent.getStringExtra("url");

			if (url.equals(requestUrl)) {

				String response = intent.getStringExtra("data");
				if (response != null) {

					try {
						dataLoaded(response);
					} catch (JSONException e) {
						Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						mInboxAdapter.notifyDataSetChanged();
						Utils.simpleAlert(mContext, mContext.getString(R.string.failedtogetyourinbox));

						e.printStackTrace();
					}
				}

			}
		}
	};
}
