/*
 * Fetches banner descriptions from a web service and turns each one into a view that it hands back
 * through a delegate. requestBannerWithDetails builds the URL from a BannerModel, records a
 * BannerItem in activeBanners and starts a GET, and the response callback passes the parsed JSON
 * to handleBannerResponse. That method picks a builder by the "bannertype" field. Each builder
 * fills the same inflated banner_view layout and calls bannerLoaded when its web view or ad view
 * finishes. removeBanner drops the item and destroys its views, and a response that arrives after
 * removal is ignored. One shared instance holds the id counter and the active list.
 */
package com.bridatro.fitepl1213.bannermanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
    private static final String TAG = BannerManager.class.getName();

    private static BannerManager instance;

    /**
     * Incremented before each use, so the first id handed out is 2. Ids only grow and are not
     * reused while the instance lives.
     */
    private int bannerid = 1;
    /**
     * Banners that were requested and not yet removed. handleBannerResponse checks membership
     * here, so late responses for removed banners are dropped.
     */
    private ArrayList<BannerItem> activeBanners = new ArrayList<BannerItem>();

    /**
     * Values of the response's bannertype field, compared case-insensitively. As
     * handleBannerResponse shows, two of them share the MoPub builder and two share the Google
     * builder.
     */
    private static final String kStaticBanner = "Betfred";
    private static final String kGoogleBanner = "GoogleDFP";
    private static final String kAdMobBanner = "Admob";
    private static final String kAerServeBanner = "AerServe";
    private static final String kMoPubBanner = "MoPub";

    // privatise constructor to force singleton
    private BannerManager() {
    }

    /**
     * Creates the single instance on first use. The method is synchronized so that concurrent
     * first calls get the same object.
     */
    public static synchronized BannerManager getInstance() {
        if (instance == null)
            initInstance();
        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
    }

    /**
     * Callback for the requester. bannerLoaded delivers the ready view for an id returned by
     * requestBannerWithDetails, and bannerError fires when no usable JSON came back.
     */
    public interface BannerManagerDelegate {
        void bannerLoaded(int bannerId, View view);

        void bannerError(int bannerId);
    }

    /**
     * Returns the new id at once, and the result arrives later through bannerObserver. The item is
     * added to activeBanners before the request starts, so handleBannerResponse will find it.
     */
    public int requestBannerWithDetails(BannerModel bannerModel, BannerManagerDelegate bannerObserver, Context context) {

        final String requestUrl = bannerModel.getRequestUrlForBanner(context);
        bannerid = bannerid + 1;

        final BannerItem bannerItem = new BannerItem();
        bannerItem.setBannerId(bannerid);
        bannerItem.setObserver(bannerObserver);
        bannerItem.setRequestUrl(requestUrl);

        activeBanners.add(bannerItem);

        RequestManager.get(requestUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject response = null;
                // If the body is not valid JSON, the exception is printed and response stays null.
                // The finally block still runs, so handleBannerResponse then sends bannerError.
                try {
                    response = new JSONObject(new String(responseBody));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    bannerItem.setResponse(response);
                    handleBannerResponse(bannerItem);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No response is stored here, so the item's response stays null and the observer
                // gets bannerError.
                handleBannerResponse(bannerItem);
            }
        });
        return bannerid;
    }

    /**
     * An unknown id is ignored. For a match, it destroys the MoPub and WebView children of the
     * built view when they are present.
     */
    public void removeBanner(int bannerId) {
        for (BannerItem bannerItem : activeBanners) {

            if (bannerItem.getBannerId() == bannerId) {
                if (bannerItem.getBanner() != null) {
                    MoPubView moPubView = (MoPubView) bannerItem.getBanner().findViewById(R.id.mopubView);
                    if (moPubView != null)
                        moPubView.destroy();

                    WebView webview = (WebView) bannerItem.getBanner().findViewById(R.id.bannerWebView);
                    if (webview != null)
                        webview.destroy();
                }

                // Returning right after the removal stops the for-each loop from moving on over
                // the changed list, which would throw ConcurrentModificationException.
                activeBanners.remove(bannerItem);
                return;
            }
        }
    }

    /**
     * Starts the Google Mobile Ads SDK. The completion callback is empty, so callers get no signal
     * when setup finishes.
     */
    public void initialiseMobileAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void handleBannerResponse(final BannerItem bannerItem) {
        // A banner removed before its response arrived is skipped, so its observer gets no
        // callback.
        if (!activeBanners.contains(bannerItem)) {
            return;
        }
        if (bannerItem.getResponse() != null) {
            JSONObject response = bannerItem.getResponse();
            // The view is stored on the item before any builder runs, so removeBanner can reach it
            // while loading is still in progress.
            final View bannerView = inflateBannerView();
            bannerItem.setBanner(bannerView);
            // A missing field yields "", which matches no branch, and then neither bannerLoaded
            // nor bannerError is sent.
            String bannerType = response.optString("bannertype", "");
            if (bannerType.equalsIgnoreCase(kStaticBanner)) {
                createInhouseBanner(bannerView, bannerItem);
            } else if (bannerType.equalsIgnoreCase(kAerServeBanner) || bannerType.equalsIgnoreCase(kMoPubBanner)) {
                createMoPubBanner(bannerView, bannerItem);
            } else if (bannerType.equalsIgnoreCase(kGoogleBanner)) {
                createGoogleBanner(bannerView, bannerItem);
            } else if (bannerType.equalsIgnoreCase(kAdMobBanner)) {
                createGoogleBanner(bannerView, bannerItem);
            }
        } else {
            bannerItem.getObserver().bannerError(bannerItem.getBannerId());
        }
    }

    /**
     * Shows the in-house banner in the layout's WebView. It renders inline HTML when the response
     * has a non-empty html field, and otherwise loads the android_image URL directly. Nothing
     * happens unless the response's type equals BannerManagerConstants.kStaticBanner, which is a
     * separate constant from this class's kStaticBanner.
     */
    private void createInhouseBanner(View bannerView, final BannerItem bannerItem) {
        // A one-element array, so the anonymous WebViewClient can change it. It turns true once
        // the HTML page finishes and is read only on the HTML path.
        final boolean[] loaded = { false };
        final JSONObject response = bannerItem.getResponse();
        final WebView webview;

        if (response != null && response.optString("type", "").equalsIgnoreCase(BannerManagerConstants.kStaticBanner)) {
            webview = (WebView) bannerView.findViewById(R.id.bannerWebView);
            String bannerString;
            if (response.optString("html", "").length() > 0) {
                // Wraps the HTML in a page with a device-width viewport and a black body with no
                // margin or padding, centred in a div.
                bannerString = "<head><meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"background:black; margin:0; padding:0;\"><div align=\"center\">" + response.optString("html", "") + "</div></body>";
                webview.setInitialScale(1);
                webview.setWebChromeClient(new WebChromeClient());
                webview.getSettings().setAllowFileAccess(false);
                webview.getSettings().setPluginState(WebSettings.PluginState.ON);
                webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                webview.setWebViewClient(new WebViewClient());
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(true);
            } else {
                bannerString = response.optString("android_image", "");
                webview.getSettings().setAllowFileAccess(false);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setAppCacheEnabled(false);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(true);
            }

            // The same html test as above chooses the click handling: HTML content handles links
            // in the WebViewClient, and image content uses a touch listener instead.
            if (response.optString("html", "").length() > 0) {
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.v(TAG, "Webview started loading url for banner");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loaded[0] = true;
                        webview.setVisibility(View.VISIBLE);
                        bannerItem.getObserver().bannerLoaded(bannerItem.getBannerId(), bannerView);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Until the page finishes, loads made while rendering the HTML return
                        // false and go ahead in the WebView. After that, every navigation is
                        // treated as a tap and sent to LinkManager, and returning true stops the
                        // WebView from following it. isExternal is true only when the response's
                        // external field is "1".
                        if (loaded[0]) {
                            try {
                                Activity activity = Utils.getTopActivity();
                                boolean isExternal = response.optString("external", "0").equalsIgnoreCase("1");
                                if (activity != null) {
                                    LinkManager.getInstance().openLink(url, true, false, isExternal, ApplicationContext.get());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // loadData with no encoding reads the data as percent-encoded, so literal % and #
                // must be escaped. % is replaced first, otherwise the %23 made from # would become
                // %2523. Example: "50% #1" becomes "50%25 #1", then "50%25 %231".
                webview.loadData(bannerString.replace("%", "%25").replace("#", "%23"), "text/html", null);
            } else {
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.v(TAG, "Webview started loading url for banner");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webview.setVisibility(View.VISIBLE);
                        bannerItem.getObserver().bannerLoaded(bannerItem.getBannerId(), bannerView);
                    }
                });
                webview.loadUrl(bannerString);

                // Move events return early. When the finger lifts, the response's url field is
                // non-empty and there is a top activity, it logs a Firebase SELECT_CONTENT event
                // carrying the response's bannerid and opens the link. Returning false in every
                // case leaves the event to the WebView as well.
                webview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            String linkUrlStr = response.optString("url", "");
                            if (linkUrlStr.length() > 0) {
                                Activity activity = null;
                                try {
                                    activity = Utils.getTopActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (activity != null) {
                                    try {
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationContext.get());
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, response.optString("bannerid", ""));
                                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "click");
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "banner");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                        boolean isExternal = response.optString("external", "0").equalsIgnoreCase("1");
                                        LinkManager.getInstance().openLink(linkUrlStr, true, false, isExternal, ApplicationContext.get());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });

            }
        }
    }

    /**
     * Loads a Google ad into the layout's AdView with a default request. When the ad loads, the
     * view is shown and bannerLoaded is sent, and when it fails the view is hidden. An
     * IllegalStateException thrown during setup or loadAd is printed and dropped.
     */
    private void createGoogleBanner(View bannerView, final BannerItem bannerItem) {
        try {
            final AdRequest adRequest = new AdRequest.Builder().build();
            final AdView picksAdView = (AdView) bannerView.findViewById(R.id.googleAdView);

            picksAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    picksAdView.setVisibility(View.VISIBLE);
                    bannerItem.getObserver().bannerLoaded(bannerItem.getBannerId(), bannerView);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    picksAdView.setVisibility(View.GONE);
                }
            });

            picksAdView.loadAd(adRequest);
        } catch (IllegalStateException ilex) {
            ilex.printStackTrace();
        }
    }

    /**
     * Follows the same pattern with the layout's MoPubView: it is shown and reported when the
     * banner loads and hidden when it fails, while click, expand and collapse events are ignored.
     * removeBanner later destroys this view.
     */
    private void createMoPubBanner(View bannerView, final BannerItem bannerItem) {

        final MoPubView moPubView = (MoPubView) bannerView.findViewById(R.id.mopubView);
        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com

        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                banner.setVisibility(View.VISIBLE);
                bannerItem.getObserver().bannerLoaded(bannerItem.getBannerId(), bannerView);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }

        });

        moPubView.loadAd();
    }

    /**
     * Inflated from the application context with no parent, so each banner gets a fresh copy of
     * banner_view that stays detached until a caller adds it to a layout.
     */
    private View inflateBannerView() {
        Context context = ApplicationContext.get();
        LayoutInflater inflator = LayoutInflater.from(context);
        return inflator.inflate(context.getResources().getLayout(R.layout.banner_view), null);
    }
}
