/*
 * Static wrapper around the GoogleAnalyticsTracker singleton. startTracker opens a session under
 * ACCOUNT_ID and should run before pages or events are tracked; stopTracker ends it. trackPage
 * records a page view and sends it at once. Errors in the first three methods are printed and
 * swallowed, but sendStartupAnalytivs has no try block, so its exceptions reach the caller.
 */
package com.bridatro.fitepl1213;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GAntTracker {

	/**
	 * Filled lazily by getTracker.
	 */
	public static GoogleAnalyticsTracker gTrackerInstance;
	private static final String ACCOUNT_ID = "UA-XXXXXXXX-X";
	private static final String TAG = "GAntTracker";

	public static GoogleAnalyticsTracker getTracker() {
		if (gTrackerInstance == null) {
			gTrackerInstance = GoogleAnalyticsTracker.getInstance();
		}
		// Debug mode is set again on every call.
		gTrackerInstance.setDebug(true);
		return gTrackerInstance;
	}

	// Starts a tracking session
	public static void startTracker(Context context) {
		try {
			getTracker().startNewSession(ACCOUNT_ID, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Tracks a page view and dispatches it
	public static void trackPage(String path) {
		Log.d(TAG, "trackPage:" + path);
		try {
			getTracker().trackPageView(path);
			// Sends queued hits now instead of waiting for a later dispatch.
			getTracker().dispatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stops the tracking session
	public static void stopTracker() {
		Log.d(TAG, "Stop Tracker session");
		try {
			getTracker().stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reports device id, device name and OS version
	public static void sendStartupAnalytivs(String userId) {
		String dev = Build.DEVICE;
		String version = Build.VERSION.RELEASE;
		Log.d(TAG, "startupEvent:" + userId + ", " + dev + ", " + version);
		// The data is carried in the label; each event's value is -1.
		getTracker().trackEvent(GAntConstants.kEPLStartup, "deviceid", userId, -1);
		getTracker().trackEvent(GAntConstants.kEPLStartup, "devicename", dev, -1);
		getTracker().trackEvent(GAntConstants.kEPLStartup, "osversion", version, -1);
	}

}
