/*
 * Entry screen that prepares shared services and then chooses where the user goes. onCreate
 * initialises the application context and ads, then checks stored preferences: with a saved
 * session id it reopens that session, starts the data load, opens the home screen, forwards any
 * deep link starting with "fit" to LinkManager and finishes. Without one, a background thread
 * waits about two seconds before opening the landing page. checkIdentifiers posts the device id
 * once for a signed-in user, onStart starts a Branch session whose result is only logged, and
 * onResume starts a data load with the current session id.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.DataStore;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.UserSettingsManager;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Log tag used for the posted device id.
     */
    private String TAG = SplashActivity.class.getCanonicalName();

    /**
     * Passes the launching intent's data to Branch; success and error are both only logged.
     */
    public void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();

        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());
                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Replaces the stored intent so later getIntent calls, such as the one in onStart, see the
     * newest link data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Runs after onCreate and again on each return, starting a load with whatever default session
     * id SessionManager holds at that point.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        LoadManager.getInstance().beginDataLoad(sessionId);
        Utils.setGATrackerUserID(this);
    }


    /**
     * Posts ANDROID_ID for an open session only when "postedgoogleid" is unset, with a five-second
     * timeout and no handling of the reply. The flag is set even when the id is null or the
     * request fails, so this runs at most once until the flag is cleared.
     */
    private void checkIdentifiers() {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        SharedPreferences sp = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        boolean postedGoogleId = sp.getBoolean("postedgoogleid", false);

        if (sessionId != null && !postedGoogleId) {
            String google_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            if (google_id != null) {
                RequestParams params = new RequestParams();
                params.put("sessionid", sessionId);
                params.put("gid", google_id);

                Log.v(TAG, "Sent GID: " + google_id);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(5000);
                client.post(FiTConfig.URL_SET_EXISTING_USER, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    }
                });
            }

            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean("postedgoogleid", true);
            spe.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationContext.getInstance().init(getApplicationContext());
        BannerManager.getInstance().initialiseMobileAds(this);

        // Reads the Facebook user id and session id; an empty string means neither was stored.
        final SharedPreferences sp = SplashActivity.this.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        String storedFbUserID = sp.getString("fbuserid", "");
        String sessionID = sp.getString("sessionid", "");
        if (storedFbUserID.length() > 0) {
            UserSettingsManager.getInstance().fbuserId = storedFbUserID;
        }

        // A stored session skips the splash delay and the landing page.
        if (sessionID.length() > 0) {
            SessionManager.getInstance().openDefaultSession(sessionID);
            DataStore.getInstance().clearCaches();
            LoadManager.getInstance().beginDataLoad(sessionID);
            Intent intent = new Intent(this, FiTHomeScreen.class);
            startActivity(intent);

            if (getIntent() != null) {
                String action = getIntent().getDataString();

                // Only data strings that start with "fit" are handed to LinkManager, after the
                // home screen has been started.
                if (action != null && action.startsWith("fit")) {
                    LinkManager.getInstance().openLink(action, false, false, false, SplashActivity.this);
                }
            }

            finish();
        } else {
            // Show the splash for about two seconds, then go to the landing page
            Thread timer = new Thread() {
                // Sleeps twenty times for 100 ms, 2000 ms in all; the finally block opens the
                // landing page and finishes even if the sleep is interrupted.
                public void run() {
                    try {
                        int counter = 0;

                        while (counter < 2000) {
                            sleep(100);
                            counter += 100;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, LandingPageActivity.class));
                        SplashActivity.this.finish();
                    }
                }
            };
            timer.start();
        }

        // Runs on both paths, after navigation has been started.
        checkIdentifiers();

        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");

    }
}
