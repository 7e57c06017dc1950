/*
 * Lets the user find mini leagues in three ways: a typed search that hands off to
 * MiniLeaguesActivity, last season's leagues loaded through LoadManager when
 * FiTState.IS_JOIN_TO_MINILEAGUE is set, and leagues linked to Facebook friends. The Facebook path
 * runs from login or a friends request on FBController, through the local broadcasts
 * "facebooklogin" and "facebookfriends", to a server post of friend ids whose reply fills
 * jsonObjects for mFBListAdapter. Last-season data comes either straight from LoadManager or later
 * through the "loadmanagerloadeddata" broadcast, matched against requestUrl. Receivers are
 * registered in onResume and unregistered in onPause, so broadcasts sent while paused are not
 * handled here.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.FacebookMinileaguesAdapter;
import com.bridatro.fitepl1213.adapter.MiniLeaguesAdapter;
import com.bridatro.fitepl1213.facebook.FBController;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.MiniLeagueModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMiniLeaguesActivity extends Activity {
    private static final String TAG = ViewMiniLeaguesActivity.class.getName();
	private ListView lastSeasonListView;
	private Context mContext;
	/**
	 * Holds the URL of the last-season request so mMessageReceiver can ignore broadcasts for other
	 * URLs; stays empty until getActivityData runs.
	 */
	private String requestUrl = "";
    private ListView mFBList;
	/**
	 * Backing list shared with mFBListAdapter; it is cleared and refilled in place, then the
	 * adapter is notified, so the adapter only sees new data if this same list instance is kept.
	 */
	ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    FacebookMinileaguesAdapter mFBListAdapter;
    /**
     * Reassigned each time a request starts; callbacks dismiss whichever dialog was shown last.
     */
    private Dialog mLoadingDialog;

    private LinearLayout mViewLoginToFacebook;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Facebook callback manager so the login started in onLoginToFB
        // can complete, then dismisses the loading dialog shown for it.
        FBController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		if(mLoadingDialog != null)
			mLoadingDialog.dismiss();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_view_mini_leagues);

		mContext = this;
		lastSeasonListView = (ListView)findViewById(R.id.last_season_leagues_list);
		final EditText searchField = (EditText)findViewById(R.id.edit_view_mini_leagues);

		mFBList = (ListView) findViewById(R.id.facebook_leagues_list);
        mFBListAdapter = new FacebookMinileaguesAdapter(this, jsonObjects);
        mFBList.setAdapter(mFBListAdapter);

        // When already logged in, friends are requested at once; the reply is handled by
        // mFacebookReceiver once it is registered in onResume.
        if(FBController.getInstance().isFbLoggedIn()) {
            mLoadingDialog = Utils.ShowLoadingDialog(this);
            mFBList.setVisibility(View.VISIBLE);
            FBController.getInstance().requestAppFriends();
        }else{
            // Looked up only in this branch, so this field stays null when the user was logged in
            // at creation.
            mViewLoginToFacebook = (LinearLayout) findViewById(R.id.login_to_facebook);
            mViewLoginToFacebook.setVisibility(View.VISIBLE);
            mFBList.setVisibility(View.GONE);
        }

		// Resets the shared search state so a search from an earlier screen does not carry into
		// this one.
		FiTState.IS_SEARCH = false;
		FiTState.SEARCH_VALUE = "";
		
		// The join flow changes the title and reveals the last-season section; getActivityData in
		// onResume fills it.
		if (FiTState.IS_JOIN_TO_MINILEAGUE) {
			TextView title = (TextView) findViewById(R.id.navtitle_viewminileagues);
			title.setText(getString(R.string.joinMiniLeagueTitle));
			
			View lastLabel = findViewById(R.id.text_ls_ml);
			lastLabel.setVisibility(View.VISIBLE);
			lastSeasonListView.setVisibility(View.VISIBLE);
		}
		
		// Add keyboard listener
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					if (!searchField.getText().toString().equals("")) {
						ViewMiniLeaguesActivity.this.finish();
						Intent intent = new Intent(ViewMiniLeaguesActivity.this, MiniLeaguesActivity.class);
						intent.putExtra("search", searchField.getText().toString());
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and unregistering in onPause keeps receivers active only while the
		// screen is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookReceiver, new IntentFilter("facebookfriends"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookLoginReceiver, new IntentFilter("facebooklogin"));

        if (FiTState.IS_JOIN_TO_MINILEAGUE) {
			// reload false lets LoadManager answer from data it already has.
			getActivityData(false);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookLoginReceiver);
	}

	@Override
	public void onBackPressed() {
		// After default back handling, reopens the H2H challenges screen or the competition screen
		// depending on which FiTState flag is set, H2H checked first; with neither set it simply
		// finishes.
		super.onBackPressed();
		finish();
		if(FiTState.IS_MINI_LEAGUE_H2H_CHALLENGES) {
			Intent intent = new Intent(this, H2HChallengesActivity.class);
			startActivity(intent);
		}
		else if(FiTState.IS_ACTIVITY_FROM_COMPETITION) {
			Intent intent = new Intent(this, CompetitionActivity.class);
			startActivity(intent);
		}
		FiTState.IS_SEARCH = false;
		FiTState.SEARCH_VALUE = "";
	}
	
	private void getActivityData(boolean reload) {
		LoadingView.showLoading(this,true);

		requestUrl = String.format(FiTConfig.g_getlastseasonleagues_url,SessionManager.getInstance().getDefaultSessionID());

		// A non-null result is usable now and is parsed at once; null means the data will arrive
		// later through mMessageReceiver, which also dismisses the loading view.
		String data = LoadManager.getInstance().dataForURLString(requestUrl, reload, 900000);
		if (data != null) {
			LoadingView.dismissLoading();
			try {
				dataLoaded(data);
			} catch (JSONException e) {
				Log.v(TAG, "JSON error when parsing server response for Last seasons mini leagues: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Expects an object with a "data" array, turning each element into a MiniLeagueModel and
	 * setting a new adapter that replaces the previous one; getJSONArray throws if "data" is
	 * missing, and callers catch and log that.
	 */
	private void dataLoaded(String jsonData) throws JSONException {
		if (jsonData != null) {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            ArrayList<MiniLeagueModel> ar = new ArrayList<MiniLeagueModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                MiniLeagueModel model = new MiniLeagueModel(jsonArray.getJSONObject(i));
                ar.add(model);
            }

            MiniLeaguesAdapter adapter = new MiniLeaguesAdapter(this, ar);
            lastSeasonListView.setAdapter(adapter);
        } else {
            Utils.simpleAlert(this, getString(R.string.failedToGetMl));
        }
	}
	
	/**
	 * Opens the public league list by passing an empty "search" extra, closing this screen first.
	 */
	public void viewPublicMiniLeagues(View view) {
		this.finish();
		Intent intent = new Intent(this, MiniLeaguesActivity.class);
		intent.putExtra("search", "");
		startActivity(intent);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
			EditText searchField = (EditText)findViewById(R.id.edit_view_mini_leagues);
			if (!searchField.getText().toString().equals("")) {
				ViewMiniLeaguesActivity.this.finish();
				Intent intent = new Intent(ViewMiniLeaguesActivity.this, MiniLeaguesActivity.class);
				intent.putExtra("search", searchField.getText().toString());
				startActivity(intent);
			}
			return true;
		} else {
            return super.onKeyUp(keyCode, event);
        }
	}
	 
    /**
     * Dismisses the loading view for every broadcast, but parses the data only when its "url"
     * equals the current requestUrl.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	LoadingView.dismissLoading();
	    	
		    String url = intent.getStringExtra("url");
		    if (url.equals(requestUrl)) {
		    	String data = intent.getStringExtra("data");
		    	if (data != null) {
		    		try {
		    			dataLoaded(data);
		    		} catch (JSONException e) {
	                    Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
		    			e.printStackTrace();
		    		}		    		
		    	} 
		    }
	    }
	};

    private BroadcastReceiver mFacebookLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLoadingDialog.dismiss();

            // A missing responseCode defaults to 400, so it counts as failure and shows
            // responseMsg.
            int reponseCode = intent.getIntExtra("responseCode", 400);
            String reponseMsg = intent.getStringExtra("responseMsg");

            if(reponseCode == 200) {
                Log.v("FACEBOOK", "Login Success");
                // On success this requests the friend list, whose reply comes back through
                // mFacebookReceiver.
                getFriends();
            }else
                showAlert("Facebook", reponseMsg);
        }
    };

    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLoadingDialog.dismiss();

            int reponseCode = intent.getIntExtra("responseCode", 400);
            String reponseMsg = intent.getStringExtra("responseMsg");

            // Cleared when the "data" extra cannot be parsed, so a 200 code with an unreadable
            // body still shows the alert.
            boolean mIsSuccess = true;

            JSONArray friendsJa = null;
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("data"));
                friendsJa = jsonObject.getJSONArray("data");
            }catch (Exception e){
                e.printStackTrace();
                mIsSuccess = false;
            }

            if (reponseCode == 200 && mIsSuccess) {
                Log.v("FACEBOOK", "Get App friends success");
                // An empty friend list makes no server call and leaves the current list as it is.
                if(friendsJa.length() > 0) {
                    try {
                        getFacebookMiniLeagues(friendsJa);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else
                showAlert("Facebook", reponseMsg);

        }
    };

    /**
     * Moves the screen from the login prompt to the friend list before requesting friends, which
     * only happens while logged in.
     */
    private void getFriends(){
        if(FBController.getInstance().isFbLoggedIn()) {
            mLoadingDialog = Utils.ShowLoadingDialog(this);
            mFBList.setVisibility(View.VISIBLE);
            mViewLoginToFacebook.setVisibility(View.GONE);
            FBController.getInstance().requestAppFriends();
        }
    }

    /**
     * Collects each friend's "id" (an empty string when absent) and posts them as one JSON string
     * with the session id; for example friends with ids a and b send ["a","b"].
     */
    private void getFacebookMiniLeagues(JSONArray friendsJa) throws JSONException {
        if (Utils.isConnectedToNetwork(this)) {
            mLoadingDialog = Utils.ShowLoadingDialog(this);

            List<String> friends = new ArrayList<>();
            for(int i = 0; i < friendsJa.length(); i++){
                friends.add(friendsJa.getJSONObject(i).optString("id", ""));
            }

            RequestParams params = new RequestParams();
            params.put("friends", new Gson().toJson(friends));
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            RequestManager.post(FiTConfig.URL_FACEBOOK_MINILEAUGES, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    mLoadingDialog.dismiss();
                    // The list is cleared before parsing, so if the whole response cannot be
                    // parsed the list ends empty; a single unreadable element is skipped and the
                    // rest are kept.
                    jsonObjects.clear();
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(new String(response));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                jsonObjects.add(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mFBListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    mLoadingDialog.dismiss();
                    showAlert(getString(R.string.error), getString(R.string.failedtogetfacebookfriends));
                }
            });
        } else {
            showAlert(getString(R.string.error), getString(R.string.offlineerror));
        }

    }

    public void onLoginToFB(View view){
        // Without a connection an offline alert is shown and no login starts; otherwise the dialog
        // shown here is dismissed in onActivityResult or in mFacebookLoginReceiver.
        if (Utils.dataConnection(this)) {
            mLoadingDialog = Utils.ShowLoadingDialog(this);
            FBController.getInstance().facebookLogin(this);
        } else {
            showAlert(getString(R.string.error), getString(R.string.offlineerror));
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps; only its OK button closes it.
     */
    public void showAlert(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
