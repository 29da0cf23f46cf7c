/*
 * Posts an update notification when it receives a SHOW broadcast whose skipConditions extra is
 * true; without that extra the broadcast is ignored. The notificationId extra sets the
 * notification id and the request code of the delete PendingIntent. That PendingIntent sends
 * DISMISS back to this receiver, where it is only logged. The title is updateTitle unchanged, the
 * body is updateMessage with the host app name substituted, and tapping opens the app's launch
 * activity when one exists.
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
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.AppUtils;
import com.calldorado.util.xml.XMLAttributes;

import unnamed.LocalizedStrings;

public class UpdateNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateNotificationReceiver";
    public static final String CHANNEL_ID = "UpdateNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";

    private void notificationBuilder(Context context, int notificationId) {
        final String CHANNEL_ID = UpdateNotificationReceiver.CHANNEL_ID;
        try {
            XMLAttributes.getInstance(context);
            // Any Exception while decoding the logo or while building and posting is caught below
            // and logged, and no notification is shown.
            Bitmap icon = BitmapFactory.decodeByteArray(AppUtils.getAppLogo(context), 0, AppUtils.getAppLogo(context).length);

            // getActivityIntent returns null when the package has no launch activity, and the
            // notification is then posted without a content intent. Auto-cancel removes the
            // notification when a set content intent is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setLargeIcon(icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(LocalizedStrings.getInstance(context).updateTitle)
                    .setContentText(getMessage(context))
                    .setContentIntent(getActivityIntent(context))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getMessage(context)))
                    .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS))
                    .setAutoCancel(true);

            // Created before notify, because on Android 8.0 and later a notification on a channel
            // that does not exist is not shown.
            createNotificationChannel(context);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            ClogLogger.logError(TAG, e.getMessage());
        }
    }

    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TAG, importance);
            channel.setDescription(TAG);
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static String getMessage(Context context) {
        String messageStr = LocalizedStrings.getInstance(context).updateMessage;

        // The placeholder here is the plain text app_name, not the #APP_NAME used by the re-opt-in
        // receiver; a message without it is returned unchanged.
        return messageStr.replace("app_name",
                AppUtils.getHostAppName(context));
    }

    private static PendingIntent getBroadcastIntent(Context context, int notifId, String action) {
        Intent intent = new Intent(context, UpdateNotificationReceiver.class);
        intent.putExtra("notificationId", notifId);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);

        // A per-id request code keeps one dismiss PendingIntent per notification, and
        // FLAG_UPDATE_CURRENT refreshes its extras if an id is reused.
        return PendingIntent.getBroadcast(context,
                notifId,
                intent,
                PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getActivityIntent(Context context) {
        Intent intent;
        if ((intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())) != null) {
            ClogLogger.logDebug(TAG, "getActivityIntent: Could find a main activity for current package.");
            intent.putExtra("updateOptinFromNotification", true);
            // NEW_TASK lets the activity start from the notification's context, and CLEAR_TASK
            // clears the app's existing task first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // All update notifications share request code 0, so they reuse one activity
            // PendingIntent whose extras never change.
            return PendingIntent.getActivity(context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            ClogLogger.logDebug(TAG, "getActivityIntent: Could NOT find main activity for package.");
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ClogLogger.logInfo(TAG, "onReceive");
        // A null action returns early, so the equals checks below never see null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(NOTIFICATION_SHOW)) {
            if (intent.getBooleanExtra("skipConditions", false)) {
                // notificationId defaults to 0 when absent.
                int notifId = intent.getIntExtra("notificationId", 0);
                notificationBuilder(context, notifId);
            }
        }

        if (intent.getAction().equals(NOTIFICATION_DISMISS)) {
            ClogLogger.logInfo(TAG, "Notification dismissed");
        }
    }

}
