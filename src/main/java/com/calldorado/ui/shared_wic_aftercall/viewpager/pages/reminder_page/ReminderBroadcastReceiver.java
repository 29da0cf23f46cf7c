/*
 * Turns a reminder broadcast into a notification. When the alarm fires, onReceive reads the
 * reminder text from the intent's REMINDER_CONTENT extra and takes the title from the localized
 * strings. On Android O and later it makes sure the reminder channel exists, then posts a
 * notification that opens CallerIdActivity in a fresh task when tapped.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.Random;

import unnamed.LocalizedStrings;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
    public static final String REMINDER_ID = "reminder_id";
    public static final String REMINDER_CONTENT = "reminder_content";

    public static final String CHANNEL_ID = "reminder_channel_id";
    private static final String CHANNEL_NAME = "Reminders";
    /**
     * Set at the start of each onReceive so that createNotificationChannel can reach the system
     * service; it must be assigned before that call.
     */
    private Context context;

    /**
     * Registering an existing channel id again does not create a duplicate, so this is called on
     * every broadcast.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Create reminders easily.";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the notification permission the broadcast is dropped silently and nothing is
        // shown.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.context = context;
        String title = LocalizedStrings.getInstance(context).reminderTitle;
        String content = intent.getStringExtra(REMINDER_CONTENT);

        createNotificationChannel();

        Intent callerIdIntent = new Intent(context, CallerIdActivity.class);

        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK drops any
        // existing task, so the caller screen opens on its own.
        callerIdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,callerIdIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.cdo_ic_reminder)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A random id keeps each reminder from replacing an earlier notification that is still
        // shown.
        int randomId = new Random().nextInt(Integer.MAX_VALUE);
        notificationManager.notify(randomId, builder.build());
    }
}
