/*
 * Lists the apps the user can create a new team in, and joins the app the user taps. On resume it
 * registers a local receiver and asks LoadManager for the apps URL built from the session ID. If
 * LoadManager returns data at once it is parsed straight away; otherwise the loading view stays up
 * until a broadcast whose url matches requestUrl delivers the data. dataLoaded keeps apps with
 * status "a" or "p" and binds them to the list. Tapping an "a" app posts it to the set-app URL; on
 * success it resets cached state, reloads data and opens PickiTeam.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.DataStore;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.CreateITeamAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.AppModel;
import com.bridatro.fitepl1213.model.ModelReseter;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewiTeamActivity extends ListActivity {
	
	/**
	 * Kept so the anonymous response handlers can show alerts and start activities against this
	 * activity.
	 */
	private Context mContext;
	/**
	 * Shared between getActivityData and the receiver: only broadcasts for this exact URL are
	 * treated as our data.
	 */
	private String requestUrl = "";
	private static final String TAG = CreateNewiTeamActivity.class
			.getName();
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.l_create_new_iteam);
		mContext = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so load broadcasts are handled only while
		// the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
		// false lets LoadManager answer from its store instead of forcing a refresh.
		getActivityData(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}
	
	private void getActivityData(boolean refreshData){
    	LoadingView.showLoading(this,true);
		requestUrl = String.format(FiTConfig.g_getapps_url,
				SessionManager.getInstance().getDefaultSessionID());
		
		// Then, ask the local store for the data
		String dataString = LoadManager.getInstance().dataForURLString(
				requestUrl, refreshData, 300000);
		// A null result means the data is not ready yet, so the loading view stays up and the
		// receiver finishes the job when the broadcast arrives.
		if (dataString != null) {
			LoadingView.dismissLoading();
			try {
				dataLoaded(dataString);
			} catch (JSONException e) {
				Log.v(TAG,
						"JSON error when parsing server response for Apps: "
								+ e.getLocalizedMessage());
				e.printStackTrace();
			}
		}

	}
	
	private void dataLoaded(String dataString) throws JSONException {
		if (dataString != null) {
			JSONObject jsonObject = new JSONObject(dataString);
			// Here responsecode is read as a string and parsed, and 0 means success.
			int responseCode = Integer.parseInt(jsonObject
					.getString("responsecode"));
			if (responseCode == 0) {
				ArrayList<AppModel> availApps = new ArrayList<AppModel>();
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = dataObject.getJSONArray("availableapps");
				for (int i = 0; i < jsonArray.length(); i++) {
					AppModel appModel = new AppModel(
							jsonArray.getJSONObject(i));
					// The status match ignores case: "A" or "p" is listed and any other status
					// such as "x" is hidden.
					if (appModel.getStatus().equalsIgnoreCase("a")
							|| appModel.getStatus().equalsIgnoreCase("p")) {
						availApps.add(appModel);
					}
				}
				CreateITeamAdapter createiteamAdapter = new CreateITeamAdapter(this, availApps);
				setListAdapter(createiteamAdapter);	
			}else {
				// On a nonzero code the server's description text is shown and the list is left as
				// it was.
				Utils.simpleAlert(this, jsonObject.getString("description"));
			}

		}
	}
	//mMessageReceiver
		private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Dismissed on every broadcast, including ones for other URLs.
				LoadingView.dismissLoading();
				// LoadManager broadcasts for every URL it loads, so results for other requests are
				// ignored here.
				if (intent.getStringExtra("url").equals(requestUrl)) {
					String dataString = intent.getStringExtra("data");
					if (dataString != null) {
						try {
							dataLoaded(dataString); // In the main thread
						} catch (JSONException e) {
							Log.v(TAG,
									"Couldn't parse data: "
											+ e.getLocalizedMessage());
							e.printStackTrace();
						}
					}
				}
			}
		};
	
		protected void onListItemClick(ListView l, View v, int position, long id)
		{
			final  AppModel appModel = (AppModel) l.getItemAtPosition(position);
			// Only "a" apps act on a tap; "p" apps are listed but a tap on them does nothing.
			if (appModel.getStatus().equalsIgnoreCase("a")) {
				if (Utils.dataConnection(this)) {
		        	LoadingView.showLoading(this,true); 
					RequestParams params = new RequestParams();
					params.put("sessionid",
							SessionManager.getInstance().getDefaultSessionID());
					params.put("appid", appModel.getAppid());
					RequestManager.post(FiTConfig.g_setapp_url, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int paramInt,
										Header[] paramArrayOfHeader,
										byte[] paramArrayOfByte) {
									LoadingView.dismissLoading();
									try {
										JSONObject jsonObject = new JSONObject(
												new String(paramArrayOfByte));
										int responseCode = jsonObject
												.getInt("responsecode");
										// A nonzero code only dismisses the loading view, with no
										// message.
										if (responseCode == 0) {
											// The order matters: the old models are reset and the
											// per-club limit is set from the chosen app, then
											// caches are cleared before beginDataLoad so the new
											// load is not served stale data. Only then does the
											// activity close and open PickiTeam.
											ModelReseter.reset();
											FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB = Integer.parseInt(appModel.getSameteam());
											FiTState.getInstance()
													.startPickITeam(
															75000L);
											FiTState.IS_NEED_HOME = true;
											DataStore.getInstance().clearCaches();
				                            LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
											finish();
											startActivity(new Intent(mContext,PickiTeam.class).putExtra("isNeadShowDialog", ""));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A body that is not valid JSON is reported the same way
										// as a network failure.
										Utils.simpleAlert(mContext,mContext.getString(R.string.setAppFailed));
									}

								}

								@Override
								public void onFailure(int paramInt,
										Header[] paramArrayOfHeader,
										byte[] paramArrayOfByte,
										Throwable paramThrowable) {
									LoadingView.dismissLoading();
									Utils.simpleAlert(mContext,mContext.getString(R.string.setAppFailed));
								}
							});
				} else {
					// With no data connection, no request is sent.
					Utils.simpleAlert(this,
									getString(R.string.offlineerror));
				}
			}
		}
}
