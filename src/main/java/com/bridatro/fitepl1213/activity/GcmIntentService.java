/*
 * Turns incoming cloud messages into a single status-bar notification. Work runs on the
 * IntentService worker thread. When the extras are not empty and the message type is "gcm", the
 * "title", "message" and "location" extras are passed to sendNotification. That method picks the
 * activity the tap opens and posts under the fixed NOTIFICATION_ID, so each new message replaces
 * the one shown before. Every intent, handled or not, ends by releasing the wake lock through
 * GcmBroadcastReceiver.
 */
package com.bridatro.fitepl1213.activity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bridatro.fitepl1213.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	/**
	 * One id is shared by every message, so only the latest notification stays visible.
	 */
	public static final int NOTIFICATION_ID = 1234;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	private static final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * 
	 * Function title: sendNotification Function description: Function sends
	 * notification. Location specifies where you would land when pressed on
	 * notification.
	 * 
	 */
	private void sendNotification(final String title, final String msg, final String location) {
		PendingIntent contentIntent = null;
		
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// "mgr", "hth" and "hthb" choose the screen opened on tap. The literal comes first in each
		// equals call, so a null location does not throw.
		if ("mgr".equals(location)) {
			contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, ManagerActivity.class), 0);
		}
		else if ("hth".equals(location)){
			contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, H2HChallengesActivity.class), 0);
		}
		else if ("hthb".equals(location)){
			contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, BonusH2HActivity.class), 0);
		}
		else {
			// Any other location, including null or a missing extra, opens the home screen.
			contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, FiTHomeScreen.class), 0);
		}
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setSmallIcon(R.drawable.application_icon);
		mBuilder.setContentTitle(title);
		// BigTextStyle shows the whole message when expanded. setContentText supplies the one-line
		// collapsed text.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		mBuilder.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty() && "gcm".equals(messageType)) { // has effect of unparcelling Bundle

			// Bundle.getString returns null for a missing key, so absent extras reach the builder
			// as null text.
			sendNotification(extras.getString("title"),
					extras.getString("message"),
					extras.getString("location"));

		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
