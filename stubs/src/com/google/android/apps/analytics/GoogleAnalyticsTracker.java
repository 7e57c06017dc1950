// Stand-in for the legacy Google Analytics for Android SDK's GoogleAnalyticsTracker (not served by
// Maven Central). Only the members GAntTracker calls; its service is not reachable here, so hits
// are counted and dropped on dispatch.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;
	private String accountId;
	private int pending;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void setDebug(boolean debug) {
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String path) {
		pending++;
	}

	public void trackEvent(String category, String action, String label, int value) {
		pending++;
	}

	public boolean dispatch() {
		// Nothing to send to: a dispatch with no session or no hits reports false.
		boolean sent = accountId != null && pending > 0;
		pending = 0;
		return sent;
	}

	public void stopSession() {
		accountId = null;
	}
}
