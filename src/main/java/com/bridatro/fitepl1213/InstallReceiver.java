/*
 * Handles the broadcast it is registered for by reporting an app open to MoPub conversion
 * tracking, then passing the same context and intent on to Branch's InstallListener.
 */
package com.bridatro.fitepl1213;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mopub.mobileads.MoPubConversionTracker;

import io.branch.referral.InstallListener;

public class InstallReceiver extends BroadcastReceiver {
	public InstallReceiver() { }

	@Override
	public void onReceive(Context context, Intent intent) {
        MoPubConversionTracker tracker = new MoPubConversionTracker(context);
        tracker.reportAppOpen();

		new InstallListener().onReceive(context, intent);
	}
	
}
