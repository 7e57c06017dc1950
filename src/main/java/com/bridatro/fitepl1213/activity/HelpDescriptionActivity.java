/*
 * Shows one of eleven help articles in a WebView and lets the user step through them in a ring.
 * onCreate reads the starting index from the launching intent, and that index is kept in
 * helpItemPosition, the only state the methods share. setContentUI turns an index into an article
 * address and loads it. onPrevClick and onNextClick move the index by one, wrapping between 0 and
 * 10, and call setContentUI again on the same WebView.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import com.bridatro.fitepl1213.R;

public class HelpDescriptionActivity extends Activity
{
	/**
	 * Index of the article on screen, 0 to 10. Each case in setContentUI covers one value, so the
	 * wrap bounds in onPrevClick and onNextClick must match the last case.
	 */
	private int helpItemPosition;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_help_description);
		// The activity expects to be started with extras; a missing helpItemPosition key falls
		// back to article 0.
		Bundle bundle = this.getIntent().getExtras();
		this.helpItemPosition = bundle.getInt("helpItemPosition", 0);
		
		// Set the content
		this.setContentUI(this.helpItemPosition);
    }


	// This method sets up the web page to load
	private void setContentUI(int position)
	{
		String contentHTMLString = "";
		// Each case fills the %s slot with one article file name, e.g. position 3 gives an address
		// ending in help_article_transfers.html; a position outside 0 to 10 matches no case and
		// leaves the string empty.
		String urlFormat = "https://help-content.example/helpimages/android/%s";
		
		switch (position)
		{
			case 0:
				try
				{
					contentHTMLString = String.format(urlFormat, "help_article_welcome.html");
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 1:
				try
				{
					contentHTMLString = String.format(urlFormat, "help_article_chooseyouriteam.html");
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 2:
				try
				{
					contentHTMLString = String.format(urlFormat, "help_article_minileagues.html");
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 3:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_transfers.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 4:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_scoring.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 5:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_competitions.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}	
				break;
				
			case 6:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_specialfeatures.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}
				break;
				
			case 7:
				try{
					contentHTMLString = String.format(urlFormat, "help_article_faq.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}	
				break;				
				
			case 8:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_tandc.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}	
				break;
				
			case 9:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_privacypolicy.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}	
				break;
				
			case 10:
				try	{
					contentHTMLString = String.format(urlFormat, "help_article_cookies.html");
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
					System.gc();
				}	
				break;

		}
		
		final String htmlString = contentHTMLString;
		
        WebView webView = (WebView)findViewById(R.id.web_help_description);
        
        // The same WebView is looked up and reused on every call, so these settings are applied
        // again each time the user pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl(htmlString);
		
	}

	
	// The method for loading the previous web page 
	public void onPrevClick(View view)
	{
		// Stepping back from the first article wraps to the last, e.g. 0 becomes 10 while 4
		// becomes 3.
		if(this.helpItemPosition == 0)
			this.helpItemPosition = 10;
		else
			--this.helpItemPosition;
		
		// Load the content
		this.setContentUI(this.helpItemPosition);
	}
	
	// The method for loading the next web page
	public void onNextClick(View view)
	{
		// Stepping forward from the last article wraps to the first, e.g. 10 becomes 0 while 4
		// becomes 5.
		if(this.helpItemPosition == 10)
			this.helpItemPosition = 0;
		else
			++this.helpItemPosition;
		
		// Load the content
		this.setContentUI(this.helpItemPosition);
	}
}
