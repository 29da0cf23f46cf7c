/*
 * Posts an "update" notification when a show broadcast arrives with its skipConditions extra set
 * to true, and only logs when the matching dismiss broadcast comes back. notificationBuilder
 * decodes the app logo and uses a localized title and a message in which "app_name" is replaced by
 * the host app's name. It makes sure the channel exists and then posts under the id carried by the
 * incoming intent. Tapping the notification opens the app's launch activity with an extra flag.
 * Swiping it away sends a dismiss broadcast with the same id back to this receiver. Any exception
 * while building is caught and logged, so a failure posts nothing.
 */
package com.calldorado.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.AppUtils;
import com.calldorado.util.xml.XMLAttributes;

import unnamed.LocalizedStrings;

public class UpdateNotificationReceiver extends BroadcastReceiver {
    /**
     * Shared by the builder and createNotificationChannel, so the notification is always posted to
     * the channel this class creates.
     */
    public static final String CHANNEL_ID = "UpdateNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";
    private static final String TAG = "UpdateNotificationReceiver";

    private void notificationBuilder(Context context, int notificationId) {
        try {

            XMLAttributes.getInstance(context);
            // getAppLogo is called twice, once for the bytes and once for the length; a null
            // result throws here and lands in the catch below, so no notification is shown.
            Bitmap logo = BitmapFactory.decodeByteArray(AppUtils.getAppLogo(context), 0, AppUtils.getAppLogo(context).length);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setLargeIcon(logo)
                            .setSmallIcon(17301659)
                            .setContentTitle(LocalizedStrings.getInstance(context).updateTitle)
                            .setContentText(getMessage(context))
                            .setContentIntent(getActivityIntent(context))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getMessage(context)))
                            .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS))
                            .setAutoCancel(true);

            // Runs on every show; creating a channel whose id already exists does not add a second
            // channel.
            createNotificationChannel(context);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting again with an id already in use replaces that notification instead of adding
            // another.
            manager.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Name and description are both the tag, and the badge is turned off.
     */
    private static void createNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(TAG);
        channel.setShowBadge(false);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private static String getMessage(Context mContext) {
        String message = LocalizedStrings.getInstance(mContext).updateMessage;
        // String.replace swaps every occurrence, so "Open app_name to update app_name" with host
        // name "Foo" becomes "Open Foo to update Foo".
        message = message.replace("app_name", AppUtils.getHostAppName(mContext));

        return message;
    }

    private static PendingIntent getBroadcastIntent(Context context, int notificationId, String action) {
        Intent broadcastIntent = new Intent(context, UpdateNotificationReceiver.class);

        broadcastIntent.putExtra("notificationId", notificationId);
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.setAction(action);

        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        return PendingIntent.getBroadcast(context, notificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getActivityIntent(Context context) {
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (mIntent != null) {
            ALog.INSTANCE.d(TAG, "getActivityIntent: Could find a main activity for current package.");
            mIntent.putExtra("updateOptinFromNotification", true);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 is fixed, so every content intent built here shares one PendingIntent
            // slot.
            return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            ALog.INSTANCE.d(TAG, "getActivityIntent: Could NOT find main activity for package.");
        }
        // A null result leaves the notification without a tap action.
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ALog.INSTANCE.i(TAG, "onReceive");
        // Broadcasts without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(NOTIFICATION_SHOW)) {
            // Without skipConditions set to true, a show broadcast builds nothing; a missing id
            // defaults to 0.
            if (intent.getBooleanExtra("skipConditions", false)) {
                notificationBuilder(context, intent.getIntExtra("notificationId", 0));
            }
        }
        if (intent.getAction().equals(NOTIFICATION_DISMISS)) {
            ALog.INSTANCE.i(TAG, "Notification dismissed");
        }
    }

}
