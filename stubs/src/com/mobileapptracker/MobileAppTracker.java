// Stand-in for the MobileAppTracker (MAT) SDK (not served by Maven Central). Only the member
// ManagerDetailsActivity calls. Nothing here sets an advertising id, so it is null.
package com.mobileapptracker;

public class MobileAppTracker {

	private static MobileAppTracker instance;
	private String googleAdvertisingId;

	public static synchronized MobileAppTracker getInstance() {
		if (instance == null) {
			instance = new MobileAppTracker();
		}
		return instance;
	}

	public String getGoogleAdvertisingId() {
		return googleAdvertisingId;
	}
}
