/*
 * Posts a notification when a reminder broadcast arrives, but only if the app holds the
 * notification permission; otherwise the broadcast is ignored. The title comes from the localized
 * strings and the text from the REMINDER_CONTENT extra. The reminder channel is created before
 * each notification is posted. Tapping the notification opens CallerIdActivity in a fresh task.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.Random;

import unnamed.LocalizedStrings;

/**
 * This is a BroadcastReceiver that will be used to receive and show Notification message
 * for the events set on the events ReminderPage when they are hit
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver
{


    public static final String CHANNEL_ID = "reminder_channel_id";
    public static final String REMINDER_ID = "reminder_id";
    public static final String REMINDER_CONTENT = "reminder_content";
    private static final String CHANNEL_NAME = "Reminders";

    private Context context;

    @SuppressLint({"LaunchActivityFromNotification", "MissingPermission"})
    @Override
    public void onReceive(final Context context, final Intent intent)
    {

        // checking permissions
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Stored because createNotificationChannel reads the field, so it must be set before that
        // call.
        this.context = context;
        String title = LocalizedStrings.getInstance(context).title;
        // If the extra is missing this is null, and the notification shows only its title.
        String reminderContent = intent.getStringExtra(REMINDER_CONTENT);

        // A channel must exist before posting on Android 8.0 and later. Creating a channel with an
        // existing id again does not add a second one.
        createNotificationChannel();
        Intent goToAppIntent = new Intent(context, CallerIdActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK replaces
        // any task the activity already has.
        goToAppIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and an equal intent mean every reminder notification shares the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                goToAppIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // creating The notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.cdo_ic_reminder)
                .setContentTitle(title)
                .setContentText(reminderContent)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification id is random, so successive reminders usually show as separate
        // notifications instead of replacing each other.
        notificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), notificationBuilder.build());
    }

    /**
     * Registers the reminder channel at default importance with launcher badges turned off.
     */
    private void createNotificationChannel()
    {
        NotificationChannel channel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Create reminders easily.");
        channel.setShowBadge(false);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
