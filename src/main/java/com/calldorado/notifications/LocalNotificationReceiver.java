/*
 * Posts a high-priority local notification whose tap opens CallerIdActivity with the broadcast's
 * extras plus fixed values. onReceive reads HEADER and PHONENUMBER and builds the activity
 * PendingIntent through getSearchIntent. It then gives notificationBuilder the localized message
 * with "###" replaced by the number. notificationBuilder creates the channel on O and later,
 * styles the notification, adds the app icon as the large icon and posts it. If the PendingIntent
 * cannot be built, no notification appears.
 */
package com.calldorado.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.aftercall.CallerIdActivity;

import unnamed.LocalizedStrings;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";

    /**
     * onReceive always passes id 0, so each new notification replaces the one before it.
     */
    private void notificationBuilder(Context context, PendingIntent pendingIntent, String header, String content, int id_notify) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Everything below runs only on HONEYCOMB or later; older versions post nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder notibuilder ;
                // From O onward the builder needs a channel id, so the high-importance channel is
                // created before the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "local_notifications";
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH));
                    }
                    notibuilder = new Notification.Builder(context, channelId);
                } else {
                    notibuilder = new Notification.Builder(context);
                }

            notibuilder.setContentIntent(pendingIntent);
            notibuilder.setContentTitle(header).setContentText(content);
            notibuilder.setAutoCancel(true).setSmallIcon(android.R.drawable.ic_menu_info_details);



            Drawable d = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notibuilder.setColor(Color.parseColor("#f2f3f4"));
            }


            notibuilder.setStyle(new Notification.BigTextStyle().bigText(content));
            notibuilder.setPriority(Notification.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notibuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // If the app's own icon cannot be found, d stays null and the notification has no
            // large icon.
            try {
                d = context.getPackageManager().getApplicationIcon(context.getApplicationContext().getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (d != null)
                notibuilder.setLargeIcon(drawableToBitmap(d));


            if (notificationManager != null) {
                notificationManager.notify(id_notify, notibuilder.build());
            }
        }

    }

    /**
     * Reuses the bitmap of a BitmapDrawable directly. Any other drawable is drawn at its intrinsic
     * size, or at 1x1 when it reports no positive size, as drawables without a fixed size report
     * -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Copies the broadcast's extras and then overrides zone, screen_type and postLoading. With no
     * extras, b is null and putString throws; onReceive catches that RuntimeException and posts
     * nothing.
     */
    private Intent getSearchIntent(Context ctx, Intent intent) {

        Bundle b = intent.getExtras();

        Intent testIntent = new Intent(ctx, CallerIdActivity.class);
        testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_FROM_BACKGROUND);


        b.putString("zone", "completed_not_in_phonebook_unknown_bottom");
        b.putInt("screen_type", 1);
        b.putBoolean("postLoading", true);
        for (String k : b.keySet()) {
        }


        testIntent.putExtras(b);

        return testIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Serves as both the PendingIntent request code and the notification id.
        int id_notify = 0;
        String title = "";
        String desc = "";

        if (intent != null && intent.getExtras() != null) {
            // title becomes null when HEADER is missing; only desc is defaulted to an empty
            // string.
            title = intent.getStringExtra("HEADER");
            desc = intent.getStringExtra("PHONENUMBER");
            if (desc == null) {
                desc = "";
            }

        }

        ClogLogger.logDebug(TAG, "onReceive header " + title + ", phoneNumber" + desc);

        PendingIntent activity = null;
        try {
            // With a constant request code, FLAG_UPDATE_CURRENT overwrites the extras of the one
            // shared PendingIntent, so the tap target always carries the latest broadcast's data.
            activity = PendingIntent.getActivity(context, id_notify, getSearchIntent(context, intent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (RuntimeException e) {
        }

        if (activity != null) {
            // Example: a message template "Call ### back" with desc "555" becomes "Call 555 back";
            // a missing number removes the placeholder.
            notificationBuilder(context, activity, title, LocalizedStrings.getInstance(context).localNotificationMessage.replaceAll("###", desc), id_notify);
        }

    }


}
