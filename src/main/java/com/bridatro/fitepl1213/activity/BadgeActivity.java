/*
 * Shows a grid of badges and hands the chosen id back to the caller as the "returnId" string extra
 * with RESULT_OK. onCreate binds the grid and starts a GET for the user's badges; the success and
 * failure handlers both close the loading view and call dataLoaded, which builds the adapter.
 * luckyDipPressed skips the grid and returns a random id.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.adapter.BadgeGridAdapter;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class BadgeActivity extends Activity {
	
	private GridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.l_badgeactivity);
		
		gridview = (GridView) findViewById(R.id.badgesgridview);
		
		getActivityData();
	}
	
	/**
	 * Gets the activity data
	 */
	private void getActivityData() {
		LoadingView.showLoading(this, true);
		
		RequestParams params = null;
		// The session id is put into the badges URL with String.format; no query parameters are
		// sent, so params stays null.
		RequestManager.get(String.format(FiTConfig.g_getuserbadges_url, SessionManager.getInstance().getDefaultSessionID()), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LoadingView.dismissLoading();
				dataLoaded(new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LoadingView.dismissLoading();
				// A failed request passes null, which shows an empty grid rather than an error.
				dataLoaded(null);
			}
		});
	}
	
	/**
	 * Fills the badge grid with the loaded badge ids.
	 */
	private void dataLoaded(String data) {
		ArrayList<String> items = new ArrayList<String>();
		if (data != null) {
			try {
				// Malformed JSON throws here, so nothing is added and the grid is empty; optString
				// in the loop never throws.
				JSONArray dataArray =  new JSONArray(data);
			
				for (int j =0; j < dataArray.length(); j++) {
					items.add(dataArray.optString(j));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		BadgeGridAdapter adapter = new BadgeGridAdapter(this, items);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The clicked cell's tag must be an Integer; it is sent back as its decimal
				// string, for example tag 12 returns "12".
				setResult(RESULT_OK, getIntent().putExtra("returnId", String.valueOf(((Integer) v.getTag()).intValue())));
				finish();
			}
		});
	}
	
	public void luckyDipPressed(View v) {
		 Random r = new Random();
		 // nextInt(72) gives 0 to 71 inclusive, returned in the same string form as a grid pick.
		 int randomIndex = r.nextInt(72);
		 setResult(RESULT_OK, getIntent().putExtra("returnId", String.valueOf(randomIndex)));
		 finish();
	}

}
