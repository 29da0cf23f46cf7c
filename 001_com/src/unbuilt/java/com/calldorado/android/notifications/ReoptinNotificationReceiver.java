/*
 * Posts a reminder asking the user to opt in again and logs when the user dismisses it. onReceive
 * acts only when the client config enables the feature, then dispatches on the two action
 * constants. notificationBuilder takes its texts from AppSettings with #APP_NAME replaced. The tap
 * and the action button open the app's launch activity through getActivityIntent, and swiping away
 * broadcasts NOTIFICATION_DISMISS back here through getBroadcastIntent. Both helpers get the
 * package name from a reflective call whose names decodeString produces from the static cipherData
 * table.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import localization.AppSettings;

import com.calldorado.Calldorado;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.Logger2;
import com.calldorado.util.ViewUtils;

public class ReoptinNotificationReceiver extends BroadcastReceiver {
    private static final String TAG;
    /**
     * The same id is used to create the channel and to build the notification; on O and later they
     * must match or the notification is not shown.
     */
    public static final String CHANNEL_ID = "ReoptinNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";

    private static byte[] cipherData;

    private static int cipherKey;

    static {
        initCipherData();
        TAG = ReoptinNotificationReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        // With no intent, or with the feature disabled in the client config, the broadcast is
        // ignored.
        if (intent == null || !clientConfig.isReoptinNotificationEnabled()) {
            return;
        }
        // Shown when the user is not opted in, or is opted in but has every setting disabled.
        if (intent.getAction().equals(NOTIFICATION_SHOW) && (!ViewUtils.isUserOptedIn(context) || (ViewUtils.isUserOptedIn(context) && Calldorado.getUserSettings(context).isAllDisabled()))){
            // The id comes from the extra, with 0 as the default; getBroadcastIntent puts the same
            // id back into the dismiss intent.
            notificationBuilder(context, intent.getIntExtra("notificationId", 0));
        }
        if(intent.getAction().equals(NOTIFICATION_DISMISS)) {
            Logger2.info(TAG, "Notification dismissed");
        }
    }

    /**
     * Any exception is logged and swallowed, so a failure simply posts nothing. getLogoBytes is
     * called twice, once for the data and once for its length.
     */
    private void notificationBuilder(final Context context, int nid) {
        try {
            XMLAttributes attributes = XMLAttributes.getInstance(context);
            Bitmap largeIcon = BitmapFactory.decodeByteArray(attributes.getLogoBytes(), 0, attributes.getLogoBytes().length);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(17301659)
                    .setContentTitle(AppSettings.getInstance(context).reoptinNotificationTitle.replace("#APP_NAME", ViewUtils.getAppName(context)))
                    .setContentText(getMessage(context))
                    .setContentIntent(getActivityIntent(context))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .addAction(17301565, getButtonMessage(context), getActivityIntent(context))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getMessage(context)))
                    .setDeleteIntent(getBroadcastIntent(context, nid, NOTIFICATION_DISMISS));

            // The channel is created before notify, so on O and later the notification has a
            // channel to go to.
            createNotificationChannel(context);
            NotificationManager notificationmanager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationmanager.notify(nid, builder.build());
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = TAG;
            String description = TAG;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Picks the opted-in variant of the button text when the user is opted in, and the default
     * text otherwise.
     */
    private static CharSequence getButtonMessage(Context context) {
        String buttonMessage = AppSettings.getInstance(context).reoptinButtonText;
        if (ViewUtils.isUserOptedIn(context)) {
            buttonMessage = AppSettings.getInstance(context).reoptinButtonTextOptedIn;
        }
        return buttonMessage;
    }

    private static String getMessage(Context context) {
        String message = AppSettings.getInstance(context).reoptinNotificationMessage;
        if (ViewUtils.isUserOptedIn(context)) {
            message = AppSettings.getInstance(context).reoptinNotificationMessageOptedIn;
        }

        // Replaces the literal #APP_NAME: "Back to #APP_NAME" with the app name MyApp becomes
        // "Back to MyApp".
        return message.replace("#APP_NAME", ViewUtils.getAppName(context));
    }

    /**
     * Builds an explicit broadcast to this receiver, limited to the reflected package name and
     * carrying the notification id. Using the id as the request code gives each id its own
     * PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one with that id so its extras
     * are current.
     */
    private static PendingIntent getBroadcastIntent(Context context, int notificationId, String action){
        try {
        Intent buttonIntent = new Intent(context, ReoptinNotificationReceiver.class);
        buttonIntent.putExtra("notificationId", notificationId);
        String packageName;
        // reflective lookup through encoded names
        try {
            byte start = (byte) (cipherData[8] - 1);
            byte seed = (byte) cipherData[38];
            Class targetClass = Class.forName(decodeString(start, seed, (byte) (seed + 1)));
            byte nameStart = (byte) cipherData[38];
            packageName = (String) targetClass.getMethod(decodeString(nameStart, (byte) (nameStart + 1), (byte) cipherData[38]), null).invoke(context, null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
        buttonIntent.setPackage(packageName);
        buttonIntent.setAction(action);
        PendingIntent buttonPressPendingIntent = PendingIntent.getBroadcast(context, notificationId, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return buttonPressPendingIntent;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Opens the launch activity of the reflected package with reOptinFromNotification set;
     * CLEAR_TASK together with NEW_TASK starts it as a fresh task. Request code 0 with no flags
     * returns any existing matching PendingIntent, which keeps its original extras.
     */
    private static PendingIntent getActivityIntent(Context context){
        try {
        PackageManager packageManager = context.getPackageManager();
        String packageName;
        // reflective lookup through encoded names
        try {
            byte start = (byte) (cipherData[8] - 1);
            byte seed = (byte) cipherData[38];
            Class targetClass = Class.forName(decodeString(start, seed, (byte) (seed + 1)));
            byte nameStart = (byte) cipherData[38];
            packageName = (String) targetClass.getMethod(decodeString(nameStart, (byte) (nameStart + 1), (byte) cipherData[38]), null).invoke(context, null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
        Intent i = packageManager
                .getLaunchIntentForPackage(packageName);
        i.putExtra("reOptinFromNotification", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, i, 0);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Produces a string of 9*lengthFactor + 14 bytes. The first byte is 6*seed + 97. Each later
     * byte is the previous one plus cipherData[position] minus 8, reading from 26 - 22*start
     * upward. Example with made-up inputs: seed 0 and lengthFactor 0 give 14 bytes starting at 97.
     * A lengthFactor below -1 makes the length negative, and allocating the array then throws.
     */
    private static String decodeString(short start, short seed, int lengthFactor) {
        int count = 0;
        int value = 6 * seed;
        value += 97;
        int length = 9 * lengthFactor;
        length += 14;
        int position = 25 - 22 * start;
        byte[] data = cipherData;
        byte[] result = new byte[length];
        int previous = 0;
        int step = 0;
        int emit;
        if (data == null) {
            previous = length;
            step = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                result[count++] = (byte) value;
                position++;
                if (count == length) {
                    return new String(result, 0);
                }
                previous = value;
                step = data[position];
                emit = 0;
                continue;
            }
            // The step is added here, whereas LocalNotificationReceiver's decoder subtracts it, so
            // each table is laid out for its own decoder.
            value = previous + step - 8;
            emit = 1;
        }
    }

    /**
     * The helpers read offsets 8 and 38 and the runs decodeString walks, so the array must keep at
     * least that length.
     */
    private static void initCipherData() {
        cipherData = new byte[]{50, 67, 37, -117, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7,
                27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        cipherKey = 184;
    }

    /**
     * Throws the given Throwable unchanged through an erased unchecked cast. The return type lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
