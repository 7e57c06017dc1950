/*
 * Shows a help page in a WebView, loading the URL passed in the launching intent and logging when
 * each page starts and finishes loading. Closing goes through finish, which empties the window
 * first; onDestroy then releases the WebView.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.bridatro.fitepl1213.R;

public class HelpWeb extends Activity
{
	private WebView mWebview;
	
	private static final String TAG = HelpWeb.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_web);
		
		Intent intent = this.getIntent();
		String helpUrl = intent.getStringExtra("url");
		
		mWebview  = (WebView)findViewById(R.id.helpWebview);

		// set it to use the cache
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				Log.v(TAG, "Started loading page");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				Log.v(TAG, "Finished loading page");
			}
		});
		
		// Nothing is loaded when the url extra is absent or empty, leaving the WebView blank.
		if (helpUrl != null && helpUrl.length() > 0)
			mWebview.loadUrl(helpUrl);
	}
	
	@Override
	public void finish()
	{
	    // Detach all views from the window before finishing
	    ViewGroup  view = (ViewGroup) getWindow().getDecorView();
	    view.removeAllViews();
	    super.finish();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// mWebview is still held after finish removed it from the window, so it can be destroyed
		// here once the activity's own teardown has run.
		mWebview.destroy();
	}
	
	public void helpCloseBtnPressed(View view)
	{
		this.finish();
	}
	
	
}
