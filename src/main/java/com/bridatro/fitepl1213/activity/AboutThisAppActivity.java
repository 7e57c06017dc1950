/*
 * Shows a remote about page in a WebView with JavaScript enabled and the app cache off. It logs a
 * page view with GAntTracker on each resume.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridatro.fitepl1213.GAntTracker;

public class AboutThisAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_about_this_app);
		String url = "http://content.footballgame.example/helpimages/android/0/help_article_about.html";
		WebView myWebView = (WebView) findViewById(R.id.web_help_about);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setAppCacheEnabled(false);
		myWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Because this runs in onResume, returning to the screen counts as a new view.
		GAntTracker.trackPage("/Android_EPLAbout");
	}

}
