/*
 * Fetches a promotional banner from the server and shows it in the hosting activity.
 * getBannerForView starts a background task that calls ClientOperation.getBanner. Back on the UI
 * thread, a successful JSON reply goes to setBannerData, which finds or inflates the banner views,
 * fills them and may shrink parentLayout to make room. The URL from the reply is kept so that
 * onBannerClicked can open it in FiTBetWebview. getHeight and getBannerLayout read bannerContents,
 * so they only work after setBannerData has run.
 */
package com.bridatro.fitepl1213.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.activity.FiTBetWebview;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// ** custom banner shown inside a screen layout
public class BetfredBanner {
	
	/**
	 * Null until setBannerData runs.
	 */
	public View bannerContents;
	public LinearLayout parentLayout;
	public ViewGroup parentV;
	/**
	 * Must be set before the banner data arrives. It decides whether an existing container is
	 * reused and whether parentLayout is resized.
	 */
	public boolean isBannerIncludedInView = false;
	private String bannerUrl;
	private static final String TAG = "BetfredBanner";

	private Activity mContext;

	public BetfredBanner(Activity context, ViewGroup parentView, LinearLayout layout) {
				
		mContext = context;
		parentV = parentView;
		this.parentLayout = layout;		
	}
	
	public void setIsBannerIncludedInView(boolean isBannerIncludedInView) {
		this.isBannerIncludedInView = isBannerIncludedInView;
	}
	
	public void setParentLayout(LinearLayout layout) {
		this.parentLayout = layout;
	}
	
	public int getHeight() {
		return this.bannerContents.getHeight();
	}
				
	public LinearLayout getBannerLayout() {
		return (LinearLayout)this.bannerContents.findViewById(R.id.banner_container);
	}

	public void getBannerForView(String pageid, String playerid, String fixtureid) {
		
		// The three ids are packed in this order and unpacked by position in doInBackground.
		final String[] args = {pageid, playerid, fixtureid};

		GetBannerTask getBannerTask = new GetBannerTask();
		getBannerTask.execute(args);
	}
	
	
	// makes the text font size small enough to fit in the label
	private static synchronized void refitText(TextView textView, float maxFontSize) {

	    // Shrinks the text size in 0.1px steps until the measured text is narrower than the
	    // available width and the size is no more than maxFontSize, which is compared in pixels.
	    // For example, a 20px text with a limit of 16 loops about 40 times even when it already
	    // fits.
	    String text = textView.getText().toString();
	 
	    Log.d(TAG, "text to refit:"+text);
	    
	    int textWidth = textView.getLayoutParams().width;
	    
	    // Only a fixed pixel width is handled. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
	    // negative, so the text is left as it is.
	    if(textWidth > 0) {
	        float availableWidth = textWidth - textView.getTotalPaddingLeft() - textView.getPaddingRight();
	        TextPaint tp = textView.getPaint();
	 
	        Rect rect = new Rect();
	        tp.getTextBounds(text, 0, text.length(), rect);
	        float size = rect.width();
	        
	        while (size >= availableWidth || textView.getTextSize() > maxFontSize) {
	            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 0.1f);
	 
	            // The paint is read again so the bounds are measured at the new size.
	            tp = textView.getPaint();
	            tp.getTextBounds(text, 0, text.length(), rect);
	            size = rect.width();
	        }
	    }
	}
	
	public void setBannerData(JSONObject dict) throws JSONException {
		
		// The type "st" marks an image-only banner. Any other type is shown as text in
		// banner_type.
		String type = dict.getString("type");
		String image;
		String title, event, odds;
		
		LayoutInflater inflater = mContext.getLayoutInflater();

		if (this.isBannerIncludedInView) { 
			// Reuses a container that is already part of parentLayout's hierarchy.
			bannerContents = parentLayout.findViewById(R.id.banner_container);
		}
		else {	
			// When inflating with attachToRoot set to true, the call returns parentV itself. So
			// bannerContents is then the whole parent, and getHeight reports the parent's height.
			bannerContents = inflater.inflate(R.layout.l_banner, parentV, true);
		}

	    TextView bannerType, bannerTitle, bannerEvent, bannerOdds;

		// getString throws JSONException when any of these keys is missing. By this point the
		// layout has already been inflated, so it stays in place with no content.
		image = dict.getString("image");
		title = dict.getString("title");
		event = dict.getString("event");
		odds = dict.getString("odds");
		bannerUrl = dict.getString("url");
		
		ImageView view = (ImageView) bannerContents.findViewById(R.id.banner_image);

		if(!type.equals("st")) { //st is static and just uses an image
	
			bannerType = (TextView) bannerContents.findViewById(R.id.banner_type);
			bannerTitle = (TextView) bannerContents.findViewById(R.id.banner_title);
			bannerEvent = (TextView) bannerContents.findViewById(R.id.banner_event);
			bannerOdds = (TextView) bannerContents.findViewById(R.id.banner_odds);

			bannerType.setText(type);
			bannerTitle.setText(title);
			bannerEvent.setText(event);
			refitText(bannerEvent, 16);
			refitText(bannerType, 18);
			
			bannerOdds.setText(odds);
			refitText(bannerOdds, 28);
			
		} else {
			Log.d(TAG, "Static banner");
			
			AQuery aq = new AQuery(bannerContents);
			// AQuery loads the URL into banner_image with the memory cache off and the file cache
			// on.
			aq.id(R.id.banner_image).image(image, false, true);			
		}
			// need to change the parent height to fit
			if (!this.isBannerIncludedInView) {
				// Only a freshly inflated banner takes space away from parentLayout.
				resizeParentLayout(parentLayout);
			}
	}
	
	public float pixelsToDips(float px) {
		Resources r = mContext.getResources();
		// For example, 90px at a density of 2.0 gives 45dp.
		return px / (r.getDisplayMetrics().density);
	}
	
	public void resizeParentLayout(LinearLayout layout) {
		//get the params of the parent
		FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) layout.getLayoutParams();

		// 45dp converted to pixels. At a density of 2.0 this is 90px, so a 600px-high layout is
		// set to 510px. The cast above requires parentLayout to sit in a FrameLayout.
		float px = 45.0f * mContext.getResources().getDisplayMetrics().density;
		
		//get the height of the kit view subtract the height of the banner
		parentParams.height = layout.getHeight() - (int) px;
		//set it back
		layout.setLayoutParams(parentParams);
	}
	
	public void resizeViewLayout(View view) {
		//get the params of the view
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Gives the same 45dp amount as resizeParentLayout, but works with any LayoutParams type.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, mContext.getResources().getDisplayMetrics());
		//get the height of the kit view subtract the height of the banner
		params.height = view.getHeight() - (int)px;
				
		//set it back
		view.setLayoutParams(params);
	}
	
	public String getBannerUrl() {
		return bannerUrl;
	}
	
	public void onBannerClicked(View v) {
		Intent intent = new Intent(mContext, FiTBetWebview.class);
		// bannerUrl is still null if no banner data has loaded yet.
		intent.putExtra("bannerurl", bannerUrl);
		mContext.startActivity(intent);
		GAntTracker.trackPage("/Android_EPLBetfredBanner");
	}
	
	// uses AsyncTask to get banner from API
	private class GetBannerTask extends AsyncTask<String[], Void, String> {
		@Override
		protected void onPreExecute() {}

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
		 * write visible on the UI thread.
		 */
		private ClientError err;

		@Override
		protected String doInBackground(String[]... params) {
			String res = null;

			final String[] args = params[0];

			final String pageid = args[0];
			final String playerid = args[1]; 
			final String fixtureid = args[2];  

			try {
				// On either failure res stays null, and only err records what happened.
				res = ClientOperation.getInstance().getBanner(pageid, playerid, fixtureid);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}

			return res;
		}

		@Override
		protected void onPostExecute(String data) {
			JSONTokener tokener = new JSONTokener(data);
			JSONObject dict;

			// Only NO_ERROR fills the banner. After either error the views are left unchanged.
			switch (err) {
				case NO_ERROR:

					try {
						dict = (JSONObject) tokener.nextValue();
						setBannerData(dict);
		
					} catch (JSONException e) {
						e.printStackTrace();		
					}
	
					break;
				case WRONG_SERVER_RESPONCE:

					break;
				case CONNECTION_ERROR:

					break;
				}

		}
	}
	
	

}
