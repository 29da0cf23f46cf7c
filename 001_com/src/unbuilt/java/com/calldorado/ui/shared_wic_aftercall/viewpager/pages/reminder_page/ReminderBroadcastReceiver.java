/*
 * Posts a notification when a reminder broadcast arrives. The title comes from the localized
 * strings and the text from the REMINDER_CONTENT extra, and tapping it opens CallerIdActivity in a
 * fresh task. The channel is created on every receive before posting, because on API 26 and later
 * a notification needs an existing channel. A random id keeps several reminders from replacing one
 * another.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.Random;

import unnamed.LocalizedStrings;

public class ReminderBroadcastReceiver extends BroadcastReceiver {

    public static final String REMINDER_CONTENT = "reminder_content";
    public static final String REMINDER_ID = "reminder_id";
    public static final String CHANNEL_ID = "reminder_channel_id";
    private static final String CHANNEL_NAME = "Reminders";
    /**
     * Set in onReceive before createNotificationChannel runs, since that method reads it.
     */
    private Context context;

    private void createNotificationChannel() {
        // Notification channels only exist on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Re-creating a channel with the same id does not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription("Create reminders easily.");
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String title = LocalizedStrings.getInstance(context).reminderTitle;
        String content = intent.getStringExtra(REMINDER_CONTENT);

        createNotificationChannel();

        Intent launchIntent = new Intent(context, CallerIdActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
        // replaces any task the activity already has.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        // Request code 0 with the same intent means every reminder shares one PendingIntent.
        // FLAG_IMMUTABLE is mandatory when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.cdo_ic_reminder)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // nextInt(Integer.MAX_VALUE) yields a non-negative id.
        notificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), builder.build());
    }
}
