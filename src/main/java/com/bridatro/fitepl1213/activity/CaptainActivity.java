/*
 * Lets the user pick one captain from the current squad plus the incoming players of unfinished
 * transfers and sends the choice to the server. onCreate builds one list of two headers and player
 * rows from the "players" and "futureplayers" extras and takes the starting captain from it; row
 * clicks change captainPlayerId, and done posts that id. An "OK" reply returns RESULT_OK and
 * closes; every failure path shows an alert and keeps the screen open.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.CaptainAdapter;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.BaseHeaderModel;
import com.bridatro.fitepl1213.model.BaseListModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TransferModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for choosing captains amongst the user's team players
 */
public class CaptainActivity extends ListActivity{
	private static String TAG = "com.bridatro.fitepl1213.activity.CaptainActivity";
	private Context mContext;
	private CaptainAdapter adapter;
	private ArrayList<BaseListModel> list = new ArrayList<BaseListModel>();
	/**
	 * "0" is the no-captain value: it stays when no listed player has captain 1, and a click on
	 * the current captain sets it back.
	 */
	public String captainPlayerId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_captain);
		mContext = this;
		
		list.add(new BaseHeaderModel(getString(R.string.currentPlayers)));
		ArrayList<PlayerModel> currentPlayers = (ArrayList<PlayerModel>)getIntent().getSerializableExtra("players");
		for (PlayerModel player : currentPlayers) {
			// If several players carry captain 1, the last in list order wins, with future players
			// coming after current ones.
			if (Integer.valueOf(player.getCaptain()) == 1) {
				captainPlayerId = player.getPlayerId();
			}
			list.add(player);
		}
		
		list.add(new BaseHeaderModel(getString(R.string.futurePlayers)));
		ArrayList<TransferModel> anyWildcardTransfers = (ArrayList<TransferModel>)getIntent().getSerializableExtra("futureplayers");
		for (TransferModel p : anyWildcardTransfers) {
			// Completed transfers are left out, and only the incoming player of each transfer is
			// listed.
			if (!p.isCompleted()) {
				if (Integer.valueOf(p.getIn().getCaptain()) == 1) {
					captainPlayerId = p.getIn().getPlayerId();
				}
				list.add(p.getIn());	
			}
		}
		
		adapter = new CaptainAdapter(this, list);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Header rows are ignored; any other row is cast to PlayerModel, so every non-header item
		// must be one.
		if (!list.get(position).isHeader()) {
			String playerId = ((PlayerModel)list.get(position)).getPlayerId();
			// Clicking the current captain clears the choice and clicking anyone else moves it
			// there; the id comparison ignores case.
			if (playerId.equalsIgnoreCase(captainPlayerId)) {
				captainPlayerId = "0";
			} else {
				captainPlayerId = playerId;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends captain call.
	 */
	public void done(View v) {
		// Without a data connection only the offline alert is shown and no request is made.
		if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(this, false);

			RequestParams params = new RequestParams();
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			// When no captain is chosen the id "0" is sent.
			params.put("playerid", captainPlayerId);
			RequestManager.post(FiTConfig.g_setcaptain_url, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LoadingView.dismissLoading();
						String string = new String(responseBody);
						JSONObject json = null;
						try {
							json = new JSONObject(string);
						} catch (JSONException e) {
							Log.v(TAG, e.getLocalizedMessage());
							e.printStackTrace();
							Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSetCaptain));
						}
						
						// A body that is not JSON shows the failure alert in the catch and skips
						// this block; a parsed reply other than OK shows the server's description,
						// or an empty alert when it has none.
						if (json != null) {
							String answer = json.optString("response");
							if (answer.equalsIgnoreCase("OK")) {
								setResult(RESULT_OK);
                                finish();
							} else {
								Utils.simpleAlert(mContext, json.optString("description", ""));
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.failedToSetCaptain));
					}
			});
		} else {
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
		}
	}
}
