package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatro.fitepl1213.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads kBetfredAffiliateUrl first. Once no page has finished for 5 seconds, it loads the
 * "bannerurl" extra. When the extra already equals that URL, it is loaded directly.
 */
public class FiTBetWebview extends Activity {

    private static final String TAG = "FiTWebview";
    private WebView mWebview;
    private String mMainUrl;
    private long lastPageLoaded;
    public boolean timeElapsed = false;
    public boolean timerStarted = false;
    public boolean turnTimerOn = false;
    private Timer mTimer;
    private boolean mIsLoadingMainUrl;
    public TimerTask timerTask;
    private Dialog dialogLoading;
    private static final String kBetfredAffiliateUrl = "http://activewin.adsrv.eacdn.com/C.ashx?btag=AFFILIATE_BTAG&affid=AFFILIATE_ID&siteid=AFFILIATE_SITE_ID&adid=AFFILIATE_AD_ID&c=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_fit_webview);

        mMainUrl = getIntent().getExtras().getString("bannerurl");

        //Initialize webview variable
        mWebview = findViewById(R.id.fitwebview);
        mWebview.getSettings().setJavaScriptEnabled(true);

        // Runs on the Timer thread every 5000 ms. It loads the main URL only when at least 5000 ms
        // have passed since the last onPageFinished, e.g. a finish at t=12000 and a tick at
        // t=17000 gives 5000 and triggers it.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                long now = new Date().getTime();
                Log.d(TAG, "5 seconds elapsed:" + ((now - lastPageLoaded) >= 5000));
                timeElapsed = ((now - lastPageLoaded) >= 5000);
                if (timeElapsed) {
                    //time elapsed, load target url
                    try {
                        //WebView calls must run on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebview.loadUrl(mMainUrl);
                            }
                        });
                        Log.d(TAG, "load main url" + mMainUrl);
                        // These flags stop later page finishes from starting the timer again. They
                        // also let onPageFinished dismiss the loading dialog.
                        mIsLoadingMainUrl = true;
                        timerStarted = false;
                        turnTimerOn = false;
                        mTimer.cancel();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        };

        //Set mWebview clients
        mWebview.setWebViewClient(new WebViewClient() {

            //Keep any and all links opening inside the app, no external browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "loadurl:" + url);

                // Loading the URL in this view and returning true keeps redirects inside the view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "finished:" + url);
                Log.d(TAG, "cookie:" + CookieManager.getInstance().getCookie(url));


                lastPageLoaded = new Date().getTime();
                //Initialize timer which fires every five seconds.
                if (!timerStarted && !timeElapsed && mTimer == null && turnTimerOn) {
                    Log.d(TAG, "start new timer");
                    mTimer = new Timer();
                    // The first run, at delay 0, comes right after lastPageLoaded was set, so it
                    // sees under 5000 ms and waits for a later tick.
                    mTimer.schedule(timerTask, 0, 5000);
                    timerStarted = true;
                }

                // The dialog is dismissed only once the main URL phase has begun, so redirect
                // pages keep it on screen.
                if(mIsLoadingMainUrl){
                    dialogLoading.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        //Load webview
        if (mMainUrl.equalsIgnoreCase(kBetfredAffiliateUrl)) {
            mWebview.loadUrl(mMainUrl);
            mIsLoadingMainUrl = true;
        } else {
            mWebview.loadUrl(kBetfredAffiliateUrl);
            turnTimerOn = true;
        }

        // Called after loadUrl but in the same onCreate, so dialogLoading is set before any
        // onPageFinished callback reaches the UI thread.
        showProgressDialog();
    }

    public void onHomeClick(View sender) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy the webview before exiting the activity
        mWebview.destroy();
    }

    public void showProgressDialog() {
        dialogLoading = new Dialog(this, R.style.NewDialog);
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_alertbox_loading, null);
        dialogLoading.setContentView(layout);
        // Cancelling stops the load and closes the screen.
        dialogLoading.setCancelable(true);
        dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mWebview.stopLoading();
                dialogLoading.dismiss();
                finish();
            }
        });
        dialogLoading.show();
    }
}
