/*
 * Turns a received bundle into a single system notification. The two entry points differ only in
 * which bundle key supplies the body text, and both feed showNotification. That method creates the
 * channel where needed, builds a tap action carrying the whole bundle, and posts the notification.
 * Failures are printed and no notification appears.
 */
package com.pelmevia.dev.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelmevia.dev.activities.KaHOMainActivity;
import com.pelmevia.dev.activities.R;

/**
 * Shows a pushed message or a meeting reminder as a notification; a tap opens the app at its
 * start screen. The bundle carries title, message, event_type and, for alarms, reminder_message.
 */
public class ReceiverHandler {

    private static final String CHANNEL_ID = "kaho_notifications";

    private Context mContext;
    private Bundle mBundle;

    public ReceiverHandler(Context context, Bundle bundle) {
        mContext = context;
        mBundle = bundle;
    }

    public void handleGCMReceiver() {
        // Pushed messages use "message" for the body; a missing key gives a null body.
        showNotification(mBundle.getString("title"), mBundle.getString("message"));
    }

    public void handleAlarmService() {
        // Reminders use "reminder_message" instead of "message".
        showNotification(mBundle.getString("title"), mBundle.getString("reminder_message"));
    }

    private void showNotification(String title, String message) {
        try {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Needed from Android O on; calling this again for an existing id does not create
                // a second channel. The channel is named after the app's label.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }

            Intent intent = new Intent(mContext, KaHOMainActivity.class);
            // The full bundle travels as extras, so the opened activity can read the event
            // details.
            intent.putExtras(mBundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Truncating the current time to int gives a fresh value per call, used as both the
            // PendingIntent request code and the notification id, so a new notification does not
            // replace an earlier one.
            int requestId = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            manager.notify(requestId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
