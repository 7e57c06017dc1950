/*
 * Shows a web page inside the activity, either the address passed as the URL_KEY extra or a fixed
 * default, with JavaScript and zoom controls on. Links stay in the same WebView except tel: links,
 * which open the dialer. A loading dialog shown after the first load is dismissed when a page
 * finishes, and cancelling it stops loading and closes the activity. The Back key walks the page
 * history before closing, and the WebView is destroyed with the activity.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Activity with webView inside to load betfred website.
 */
public class BetfredActivity extends Activity {
    public static final String URL_KEY = "URL_KEY";
    public static final String NEAD_HOME_BUTTON = "NEAD_HOME_BUTTON";
    private WebView webview;
    private String url;

    private Dialog dialogLoading;

    /**
     * Kept so the WebChromeClient callbacks can finish this activity from inside the anonymous
     * class.
     */
    private Activity self;

    /**
     * Back steps through the web history first and closes the activity only when there is none
     * left. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode){
            if (webview.canGoBack()){
                webview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.l_betfred);

        //NEAD_HOME_BUTTON
        Bundle bu = getIntent().getExtras();
        // The mere presence of NEAD_HOME_BUTTON hides the home button, whatever its value.
        if (bu != null && bu.containsKey(NEAD_HOME_BUTTON)){
            ImageView homeBut = (ImageView) findViewById(R.id.btn_title_home);
            homeBut.setVisibility(View.INVISIBLE);
        }


        // The WebView is built in code and added to the layout's container, so webview is the only
        // reference to it and onDestroy has to release it.
        webview = new WebView(this);

        ((LinearLayout) findViewById(R.id.browser_webview_container)).addView(webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    webview.loadUrl(url);
                }
                // Returning true in both branches tells the WebView the app handled the URL
                // itself.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page; the dialog exists by then because
                // showProgressDialog runs in onCreate right after loadUrl, and dismissing a dialog
                // that is no longer showing does nothing.
                dialogLoading.dismiss();
            }

        });
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onHideCustomView() {
                self.finish();
            }

            @Override
            public void onCloseWindow(WebView window) {
                self.finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // A supplied URL also hides the home button, so it is hidden if either extra is present.
        if (bundle != null && bundle.containsKey(URL_KEY)){
            url = bundle.getString(URL_KEY);
            View b = findViewById(R.id.btn_title_home);
            b.setVisibility(View.INVISIBLE);
        } else {
            url = "http://activewin.adsrv.eacdn.com/C.ashx?btag=a_13675b_7603c_&affid=9872&siteid=13675&adid=7603&c=";
        }
        webview.loadUrl(url);
        showProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webview.destroy();
    }

    public void onHomeClick(View view) {
        finish();
    }

    public void showProgressDialog() {
        dialogLoading = new Dialog(this, R.style.NewDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_alertbox_loading, null);
        dialogLoading.setContentView(v);
        dialogLoading.setCancelable(true);
        dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                webview.stopLoading();
                dialogLoading.dismiss();
                finish();
            }
        });
        dialogLoading.show();
    }
}
