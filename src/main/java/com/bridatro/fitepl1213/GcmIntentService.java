package com.bridatro.fitepl1213;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.bridatro.fitepl1213.GcmBroadcastReceiver;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.SplashActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the
 * service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Every notification posted here uses this one id, so a new message replaces the notification
	 * already shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private String TAG = GcmIntentService.class.getCanonicalName();
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// A message with no extras is ignored, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Error", "Send error: " + extras.toString());

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted", "Deleted messages on server: " + extras.toString());

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				
				// Either key may be missing. getString then returns null, and the notification is
				// posted with a null title or text.
				String title = extras.getString("title");
				String msg = extras.getString("message");

				sendNotification(title, msg);
				
				Log.i(TAG, "Received: " + extras.toString());
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification(String title, String msg) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, SplashActivity.class);
		// Tapping the notification starts SplashActivity in a new task and clears any task the app
		// already had.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// Vibration pattern in ms: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] pattern = { 0, 100, 200, 300 };
		Uri sound = Uri.parse("android.resource://" + getPackageName() + "/2131034112");
		// The big text style shows the whole message when expanded, and the content text gives the
		// collapsed line. LED is green, 300 ms on and 1000 ms off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.application_icon)
				.setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg)
				.setVibrate(pattern).setLights(Color.GREEN, 300, 1000).setSound(sound);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
