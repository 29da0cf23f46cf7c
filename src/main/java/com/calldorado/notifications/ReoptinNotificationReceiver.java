/*
 * Shows a re-opt-in notification when a SHOW broadcast arrives, re-optin is enabled in the
 * permissions config, and the user either has not accepted or has all call types disabled. The
 * notificationId extra becomes both the notification id and the request code of the delete
 * PendingIntent. That PendingIntent sends DISMISS back to this same receiver, where it is only
 * logged. Title, body and button texts come from LocalizedStrings and switch wording based on
 * PermissionsUtil, and tapping the body or the button opens the app's launch activity.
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

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.AppUtils;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.xml.XMLAttributes;

import unnamed.LocalizedStrings;
import unnamed.SettingsHandler;

public class ReoptinNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "ReoptinNotificationReceiver";
    public static final String CHANNEL_ID = "ReoptinNotificationReceiver";
    /**
     * These action strings are identical to those in UpdateNotificationReceiver, so the explicit
     * class set in getBroadcastIntent decides which receiver a PendingIntent reaches.
     */
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";

    private void notificationBuilder(Context context, int notificationId) {
        final String CHANNEL_ID = ReoptinNotificationReceiver.CHANNEL_ID;
        try {
            XMLAttributes.getInstance(context);
            // The logo bytes are fetched twice, once for the data and once for the length. Any
            // Exception thrown while building or posting is caught at the end and only logged, and
            // no notification is posted.
            Bitmap icon = BitmapFactory.decodeByteArray(AppUtils.getAppLogo(context), 0, AppUtils.getAppLogo(context).length);

            // No auto-cancel is set, so tapping leaves the notification in place until it is
            // swiped away or cleared.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setLargeIcon(icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(LocalizedStrings.getInstance(context).reoptinTitle.replace("#APP_NAME", AppUtils.getHostAppName(context)))
                    .setContentText(getMessage(context))
                    .setContentIntent(getActivityIntent(context))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .addAction(android.R.drawable.ic_menu_directions, getButtonMessage(context), getActivityIntent(context))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getMessage(context)))
                    .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS));

            // The channel must exist before notify on Android 8.0 and later, otherwise the
            // notification is not shown.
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
            // Calling this on each show is allowed: recreating an existing channel id keeps its
            // importance and only updates name and description.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TAG, importance);
            channel.setDescription(TAG);
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static CharSequence getButtonMessage(Context context) {
        String messageStr = LocalizedStrings.getInstance(context).reoptinButtonText;

        if (PermissionsUtil.isCalldoradoAccepted(context)) {
            messageStr = LocalizedStrings.getInstance(context).acceptedButtonText;
        }
        return messageStr;
    }

    private static String getMessage(Context context) {
        String messageStr = LocalizedStrings.getInstance(context).reoptinMessage;

        if (PermissionsUtil.isCalldoradoAccepted(context)) {
            messageStr = LocalizedStrings.getInstance(context).acceptedMessage;
        }
        // Only the message gets #APP_NAME replaced; the button text from getButtonMessage is used
        // as is.
        return messageStr.replace("#APP_NAME",
                AppUtils.getHostAppName(context));
    }

    private static PendingIntent getBroadcastIntent(Context context, int notifId, String action) {
        Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
        intent.putExtra("notificationId", notifId);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);

        // The notification id is the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when an id is reused.
        return PendingIntent.getBroadcast(context,
                notifId,
                intent,
                PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getActivityIntent(Context context) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        intent.putExtra("reOptinFromNotification", true);

        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops the
        // app's existing task so the launch activity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and no update flag, every re-opt-in notification shares one activity
        // PendingIntent, whose extras are the same each time.
        return PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (intent == null || !configs.getPermissionsConfig().isReOptinEnable()) {
            return;
        }

        if (intent.getAction().equals(NOTIFICATION_SHOW)) {
            // This reduces to: not accepted, or all call types disabled. For example, accepted
            // with a call type still enabled gives false || (true && false), so nothing is shown.
            if (!PermissionsUtil.isCalldoradoAccepted(context) || (PermissionsUtil.isCalldoradoAccepted(context) &&
                    SettingsHandler.getInstance(context).areAllCallTypesDisabled()))
            {
                // A missing notificationId extra falls back to 0.
                int notifId = intent.getIntExtra("notificationId", 0);
                notificationBuilder(context, notifId);
            }
        }

        if (intent.getAction().equals(NOTIFICATION_DISMISS)) {
            ClogLogger.logInfo(TAG, "Notification dismissed");
        }
    }
}
