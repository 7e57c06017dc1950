package com.bridatro.fitepl1213.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns Firebase Cloud Messaging data messages into notifications that open SplashActivity.
 */
public class FiTFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FiTFirebaseMessaging";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

            // Only data payloads are shown, and messages without data are ignored. "title" or
            // "message" is null when its key is absent.
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title   - Title of the notification.
     * @param message - Message to display within the notification.
     */
    private void sendNotification(String title, String message) {

        //Create the notification channel, for Oreo api 26, and onward
        createNotificationChannel();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashActivity.class);
        // With NEW_TASK plus CLEAR_TASK, a tap starts SplashActivity in a fresh task and removes
        // any screens already open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The current time cast to int is the request code, so each notification gets its own
        // PendingIntent. The cast keeps only the low 32 bits and can be negative.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                0);

        //Some style/meta data for the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, FiTConfig.kNotificationChannelId)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        //Notification view style, content and summary for the large expanded view.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        // The summary line is shown under the expanded text.
        bigTextStyle.setSummaryText(getString(R.string.goalfantasyfootball));
        notificationBuilder.setStyle(bigTextStyle);

        if (notificationManager != null) {
            // The same time-based id means a new notification does not replace an earlier one. Two
            // posted in the same millisecond share an id.
            notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Create the notification channel if, and only if, we are on api 26, or greater (Oreo)
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Runs for every message, and creating a channel with an id that already exists is
            // allowed.
            NotificationChannel notificationChannel = new NotificationChannel(FiTConfig.kNotificationChannelId, name, importance);
            notificationChannel.setDescription(description);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Get the notification icon for the various OS level versions.
     *
     * @return Icon resource id (@Integer)
     */
    private int getNotificationIcon() {
        // From Lollipop on, the small icon is R.drawable.notification_icon. Earlier releases use
        // the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.mipmap.ic_launcher;
    }

    /**
     * Refresh the FCM token on the db
     *
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.v(TAG, "Refreshed token: " + token);

        // Send the new token to the backend
        Utils.sendRegistrationIdToBackend(token, this);
    }
}
