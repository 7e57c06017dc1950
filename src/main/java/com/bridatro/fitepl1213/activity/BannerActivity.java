/*
 * Loads the URL from the intent extra "url" into a zoomable WebView with a transparent background.
 * The initial scale makes a 640 px wide page span the display width.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

public class BannerActivity extends Activity
{
	private final static String TAG = BannerActivity.class.getCanonicalName();
	private WebView image;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_banner_help);
		image = (WebView)findViewById(R.id.imgwebview_about);
		
		// The launching intent must carry extras holding "url".
		String url = getIntent().getExtras().getString("url");
		
		image.setBackgroundColor(0);
		image.loadUrl(url);
		image.getSettings().setBuiltInZoomControls(true);
		image.setInitialScale(getScale());
		image.setVisibility(View.VISIBLE);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	// Initial zoom in percent so that a 640 px wide page fills the screen width
	private int getScale()
	{
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    int width = display.getWidth();
	    // Example: a 1080 px wide display gives 1080/640 = 1.6875, then 168.75, which intValue
	    // truncates to 168.
	    Double val = new Double(width)/new Double(640);
	    val = val * 100d;
	    return val.intValue();
	}
	
	
}
