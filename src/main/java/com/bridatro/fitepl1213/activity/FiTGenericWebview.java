package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.views.LoadingView;

/**
 * Shows the "url" extra in a web view with a banner. Links that start with "fit" go to LinkManager
 * instead of the web view.
 */
public class FiTGenericWebview extends Activity implements BannerManager.BannerManagerDelegate {

    private String TAG = FiTGenericWebview.class.getCanonicalName();

    private WebView mWebview;
    private String mMainUrl;
    private Context mContext;
    private LinearLayout bannerLayout;
    private int bannerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_fit_webview);

        mContext = this;

        // A "url" extra is required.
        mMainUrl = getIntent().getExtras().getString("url");

        //Initialize webview variable
        mWebview = findViewById(R.id.fitwebview);
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {

                // Returning true for the main URL stops the view from navigating to it again
                // through a link. The first load comes from loadUrl, which does not pass through
                // here.
                if (url.equalsIgnoreCase(mMainUrl))
                    return true;

                // check for our custom URL scheme fit://
                if (url.startsWith("fit")) {
                    // handle the URL yourself
                    LinkManager.getInstance().openLink(url, false, false, false, mContext);

                    return true;
                }

                // Returning false lets the web view load every other URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading view is shown only for the main URL, while onPageFinished dismisses
                // it for any URL.
                if (url.equalsIgnoreCase(mMainUrl)) {
                    Log.v(TAG, "Started loading page: " + url);
                    LoadingView.showLoading(mContext, true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.equalsIgnoreCase(mMainUrl)) {
                    Log.v(TAG, "Finished loading page: " + url);
                    LoadingView.dismissLoading();
                } else{
                    LoadingView.dismissLoading();
                }
            }
        });

        //Load webview
        mWebview.loadUrl(mMainUrl);

        bannerLayout = findViewById(R.id.bannerManagerView);

        BannerModel details = new BannerModel(null, null, "st", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(details, this, mContext);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    public void onHomeClick(View sender) {
        finish();
    }

    @Override
    public void finish() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the id returned by requestBannerWithDetails in onCreate.
        BannerManager.getInstance().removeBanner(bannerId);

        //Destroy the webview before exiting the activity
        mWebview.destroy();
    }

    @Override
    public void bannerLoaded(int request, View bannerView) {
        if (request == bannerId) {
            if (bannerView != null) {
                if (bannerLayout.getChildCount() > 0) {
                    bannerLayout.removeAllViews();
                }
                bannerLayout.addView(bannerView);
                bannerLayout.invalidate();
            }
        }
    }

    @Override
    public void bannerError(int request) {
    }
}
