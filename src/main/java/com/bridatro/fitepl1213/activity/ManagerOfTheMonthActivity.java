/*
 * Shows a web page inside a WebView that is added to a layout container, with a loading dialog on
 * top that closes when a page finishes loading. The URL comes from the launching Intent's URL_KEY
 * extra, in which case the home button is hidden. Without that extra, a built-in banner URL is
 * used. Links load in the same view, except tel: links, which open the dialer. Back steps through
 * the WebView history before finishing, and cancelling the loading dialog stops the load and
 * finishes.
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
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ManagerOfTheMonthActivity extends Activity {
	
	private Activity self;
	private WebView webview;
	private Dialog dialogLoading;
	private String url;
	public static final String URL_KEY = "URL_KEY";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back first walks the WebView history and finishes only when there is no earlier
			// page.
			if (webview.canGoBack()) {
				webview.goBack();
			} else
				finish();
			return true;
		}

		// Only Back is reported as handled; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		// requestFeature must run before setContentView, because Android rejects window features
		// requested after the content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.l_manager_of_the_month_banner);

		webview = new WebView(this);
		LinearLayout container = (LinearLayout) findViewById(R.id.browser_webview_container);
		container.addView(webview);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links go to the dialer through ACTION_DIAL and all other URLs load in this
				// view; returning true tells the WebView the app has handled the URL itself.
				if(url.startsWith("tel:")){  
				    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				    startActivity(intent);
				}
				else{
					webview.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This relies on dialogLoading having been created by showProgressDialog, which
				// onCreate calls right after loadUrl.
				dialogLoading.dismiss();
			}

		});
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView windows) {
				// Closing the window or hiding a custom view ends the whole activity.
				self.finish();
			};

			@Override
			public void onHideCustomView() {
				self.finish();
			}
		});

		Bundle b = getIntent().getExtras();
		// The extra must be present and contain URL_KEY; only then is the given URL used and the
		// home button hidden.
		if (b != null && b.containsKey(URL_KEY)) {
			url = b.getString(URL_KEY);
			findViewById(R.id.btn_title_home).setVisibility(View.INVISIBLE);
		}else{
			url = "http://banner.example/C.ashx?btag=BTAG_PLACEHOLDER&affid=AFFILIATE_ID&siteid=SITE_ID&adid=AD_ID&c=";
		}
		webview.loadUrl(url);
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
	}

	public void onHomeClick(View v) {
		finish();
	}

	public void showProgressDialog() {
		dialogLoading = new Dialog(this, R.style.NewDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_alertbox_loading, null);
		dialogLoading.setContentView(view);
		dialogLoading.setCancelable(true);
		// Cancelling, for example with Back while the dialog shows, stops the load and closes the
		// activity rather than just the dialog.
		dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				webview.stopLoading();
				dialogLoading.dismiss();
				ManagerOfTheMonthActivity.this.finish();
			}
		});
		dialogLoading.show();
	}

}
