package com.bridatro.fitepl1213;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a 
 * partial wake lock for your app. It passes off the work of processing the GCM 
 * message to an {@code IntentService}, while ensuring that the device does not go 
 * back to sleep in the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * The service is named by string. It must match GcmIntentService's package and class name, or
	 * the intent reaches no service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                "com.bridatro.fitepl1213.GcmIntentService");
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success as this receiver's result for the ordered broadcast.
        setResultCode(Activity.RESULT_OK);
	}
}
