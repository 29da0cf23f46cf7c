/*
 * Handles two broadcast actions for call reminder notifications. For NOTIFICATION_SHOW it parses
 * the search JSON from the extras and takes a phone number and name from the first search item, or
 * from the extras when there is none. It then settles the title and posts a notification. Tapping
 * it opens CallerIdActivity with the call details, and removing it sends NOTIFICATION_DISMISS back
 * to this receiver. For NOTIFICATION_DISMISS it cancels that notification and saves the state
 * "none:0" for its id. The name field carries the contact name from onReceive to
 * notificationBuilder, which draws it into the large icon.
 */
package com.calldorado.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import config.AppSettings;

import com.calldorado.Calldorado;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.Logger2;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.data.Search;
import com.calldorado.util.ViewUtils;
import com.calldorado.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Shows a call reminder notification for a call and handles the dismissal of that notification.
 */
public class CallReminderNotificationReceiver extends BroadcastReceiver {
    /**
     * Tag value used in Logging
     */
    private static final String TAG = CallReminderNotificationReceiver.class.getSimpleName();
    /**
     * Used both when building notifications and when registering the channel on Android 8.0 and
     * later.
     */
    public static final String CHANNEL_ID = "CallReminderNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";


    /**
     * Assigned only when a contact name is found and never cleared, so notificationBuilder sees
     * null unless this same instance set it earlier.
     */
    private String name;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger2.debug(TAG, "onReceive: starts");
        if (intent != null) {
            // -1 means no id was sent, and both branches below then do nothing to the
            // notification.
            int notificationId = intent.getIntExtra("notificationId", -1);
            String searchString = intent.getStringExtra("search");
            String title = intent.getStringExtra("screenName");
            // Defaults when the extras are absent: screen type 1, the current time for
            // aftercallTime, and 0 for the call duration.
            int screenType = intent.getIntExtra("screen_type", 1);
            long aftercallTime = intent.getLongExtra("aftercallTime", System.currentTimeMillis());
            long callLOgTime = intent.getLongExtra("callDuration", 0L);
            boolean incoming = intent.getBooleanExtra("isIncoming", false);
            Search search;
            String contactName;
            String phoneNumber;
            String text;
            if (intent.getAction().equals(NOTIFICATION_SHOW)) {
                try {
                    // A null or malformed search extra throws JSONException, which is caught
                    // below, so no notification is posted.
                    JSONObject searchJson = new JSONObject(searchString);
                    search = Search.fromJson(searchJson);
                    Logger2.debug(TAG, "onReceive: " + searchJson);
                    phoneNumber = null;
                    contactName = null;
                    boolean completedCall = intent.getBooleanExtra("completedCall", false);
                    // Only the first search item is used, and its first phone only when its phone
                    // list is non-empty. Otherwise the number and name come from the extras.
                    if (search != null && search.getItems().size() > 0) {
                        Logger2.debug(TAG, "onReceive: search phone" + search.getItems().get(0).getPhones());
                        if(search.getItems().get(0).getPhones() != null && search.getItems().get(0).getPhones().size() > 0)
                            phoneNumber = search.getItems().get(0).getPhones().get(0).getNumber();

                        contactName = search.getItems().get(0).getName();

                    } else {
                        phoneNumber = intent.getStringExtra("phoneNumber");
                        contactName = intent.getStringExtra("contactViewName");
                    }

                    // the formatted number is only shown, the raw number goes to the notification
                    String formattedNumber = phoneNumber;
                    if (!TextUtils.isEmpty(phoneNumber) && search != null) {
                        formattedNumber = ViewUtils.formatPhoneNumber(context, phoneNumber,
                                search, false);
                    }


                    // With name "Ann" the text is "Ann " followed by the formatted number. Without
                    // a name it is the formatted number alone.
                    if (!TextUtils.isEmpty(contactName)) {
                        Logger2.debug(TAG, "notificationBuilder: Name on");
                        text = contactName + " " + formattedNumber;
                        name = contactName;

                    } else {
                        Logger2.debug(TAG, "notificationBuilder: No name");
                        text = formattedNumber;
                    }

                    // Any title other than the two configured reminder titles is replaced by the
                    // default reminder title.
                    if (!title.equals(AppSettings.getInstance(context).reminderTitle) &&
                            !title.equals(AppSettings.getInstance(context).alternativeReminderTitle)
                    ) {
                        Logger2.info(TAG, "screenType " + screenType);
                        title = AppSettings.getInstance(context).defaultReminderTitle;
                    }
                    // Posts only when an id was sent, the system check and the user setting both
                    // allow notifications, and a raw number exists. A name alone is not enough.
                    if(notificationId != -1 &&
                            ViewUtils.canShowNotifications(context) && Calldorado.getUserSettings(context).isNotificationsEnabled() &&
                            !TextUtils.isEmpty(phoneNumber)) {
                        notificationBuilder(notificationId, incoming, completedCall, phoneNumber, text, title, searchString, screenType, aftercallTime,callLOgTime, context);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (intent.getAction().equals(NOTIFICATION_DISMISS)) {
                Logger2.info(TAG, "Notification dismissed");
                if(notificationId != -1) {
                    NotificationHelper.removeNotification(context, notificationId);
                    // Records "none:0" for this id after the notification is removed.
                    NotificationHelper.saveNotificationState(context, "none:0", notificationId);
                }
            }
        }
    }

    /**
     * Asks for ads with the "NOTIFICATION_INTENT" action. From Android 6.0 on this goes through a
     * scheduled job, and below that it starts the service directly.
     */
    private void adLoader(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            AdLoadingJobService.scheduleAdLoadingJob(context, "NOTIFICATION_INTENT");
        } else{
            AdLoadingService.startWithAction(context, "NOTIFICATION_INTENT");
        }
    }


    /**
     * Builds the Notification that we show to the User
     *
     * @param notificationId this is the notification id that we save and later compare to when notification
     *                       is dismissed.
     * @param incoming       set to true if the call we are showing notification for was an incoming call
     * @param completedCall  only set to true if the call we are showing the notification for was a complete call (ie we
     *                       we didnt miss the call or not pick it up.
     * @param phonenumber    the phone number if the call, uses this for the icon letter
     * @param text           this is the text displayed under the title of the notification
     * @param title          the title of the notification
     * @param searchString   this is a stringified json object representing a search that we perform before creating the notification
     * @param context        the context param from the broadcast receiver
     */
    private void notificationBuilder(int notificationId, boolean incoming, boolean completedCall, String phonenumber, String text, String title, String searchString, int screenType, long aftercallTime, long callLogTime
            , Context context) {
        // Any exception while drawing the icon or posting is logged, and the notification is then
        // not shown.
        try {
            CalldoradoCircleImageViewHelper calldoradoCircleImageViewHelper = new CalldoradoCircleImageViewHelper(context);
            // Uses the phone number and the name field to draw the circle avatar that becomes the
            // large icon.
            calldoradoCircleImageViewHelper.setView(false, false, phonenumber, name, 6);

            Bitmap bitmap = loadBitmapFromView(calldoradoCircleImageViewHelper.getCircleImageView());

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                            CHANNEL_ID)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(17301558)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getActivityIntent(context, incoming, completedCall, phonenumber, searchString, screenType, aftercallTime, callLogTime, notificationId))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS));

            // Runs before every notify so the channel exists on Android 8.0 and later before the
            // first post.
            createNotificationChannel(context);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting again with the same id replaces the earlier notification. The same id is
            // also the request code of the delete intent, which ties a dismissal to this
            // notification.
            mNotificationManager.notify(notificationId, notificationBuilder.build());

        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    private void createNotificationChannel(Context context) {
        // Below Android 8.0 there are no channels, so nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = CallReminderNotificationReceiver.TAG;
            String description = CallReminderNotificationReceiver.TAG;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = null;

            channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Builds a broadcast to this receiver that carries the notification id and the given action.
     * It is limited to the package string returned by the reflective call below. The request code
     * is the notification id and FLAG_CANCEL_CURRENT is set, so a new intent for the same id
     * cancels the previous one.
     */
    private PendingIntent getBroadcastIntent(Context context, int notificationId, String action) {
        try {
            Intent i = new Intent(context, CallReminderNotificationReceiver.class);
            i.putExtra("notificationId", notificationId);

            String packageName = null;
            try {
                // looks up the package name of the context by reflection
                Method packageNameMethod = Class.forName(decodeString((byte) (encodedBytes[8] - 1), (byte) encodedBytes[38], (byte) encodedBytes[38])).getMethod(decodeString((byte) encodedBytes[38], (byte) (encodedBytes[38] + 1), (byte) (encodedBytes[38] + 1)), (Class[]) null);

                packageName = (String) packageNameMethod.invoke(context, (Object[]) null);

            } catch (Throwable e) {
                // Reflection wraps failures of the invoked method, so the cause is rethrown when
                // present to surface the underlying exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                } else {
                    throw e;
                }
            }

            i.setPackage(packageName);
            i.setAction(action);

            PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_CANCEL_CURRENT);

            return pi;
        } catch (Throwable undeclared) {
            // Rethrows any Throwable, checked ones included, unchanged and without declaring it.
            // The caller then sees the original exception.
            throw sneakyThrow(undeclared);
        }
    }


    private PendingIntent getActivityIntent(Context context, boolean wasIncoming, boolean completedCall, String phonenumber, String searchString, int screen_type, long aftercallTime, long callLogTime, int notificationId) {
        Log.d(TAG, "getActivityIntent: " + searchString);
        Intent i = new Intent(context, CallerIdActivity.class);
        i.putExtra("aftercallFromNotification", true);
        i.putExtra("search", searchString);
        i.putExtra("notificationId", notificationId);
        i.putExtra("aftercallTime", aftercallTime);
        i.putExtra("callDuration", callLogTime);
        i.putExtra("phoneNumber", phonenumber);
        i.putExtra("isIncoming", wasIncoming);
        i.putExtra("completedCall", completedCall);
        i.putExtra("screen_type", screen_type);

        // NEW_TASK is needed because the start comes from a notification rather than an activity.
        // CLEAR_TOP reuses an existing CallerIdActivity, and the task stays out of recents.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_FROM_BACKGROUND);

        // The request code keeps the low 28 bits of the current time, so it is never negative and
        // differs for intents made at different milliseconds. Each tap intent therefore keeps its
        // own extras instead of matching an earlier one.
        PendingIntent pi = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), i, 0);
        return pi;
    }

    public static Bitmap loadBitmapFromView(View v) {
        // The layout params width and height are used as pixel sizes, so both must be positive
        // exact values. createBitmap rejects zero or negative sizes such as MATCH_PARENT.
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at the origin at that size so draw renders it onto the bitmap without
        // it ever being attached to a window.
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    /**
     * Decodes a string from the encoded byte table; each character is the previous one plus the next table value minus 8.
     */
    private static String decodeString(short offsetSeed, int lengthSeed, int startSeed) {
        // Output length, starting table index and first character each come from a linear formula
        // on one of the seeds.
        int len = 23 - 9 * lengthSeed;
        int i = 0;
        byte[] key = encodedBytes;
        int j = 25 - 22 * offsetSeed;
        int k = 6 * startSeed + 97;
        byte[] data = new byte[len];
        // len now holds the last index, so the loop returns right after writing it.
        len--;
        int previous = 0;
        int step = 0;
        boolean emit;
        if (key == null) {
            previous = k;
            step = len;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                j++;
                data[i] = (byte) k;
                if (i == len) {
                    // This String constructor turns each byte into a char whose high byte is 0.
                    return new String(data, 0);
                }
                previous = k;
                step = key[j];
                i++;
                emit = false;
                continue;
            }
            k = previous + step - 8;
            emit = true;
        }
    }

    private static byte[] encodedBytes;
    private static int encodedKey;
    private static void initEncodedData(){
        encodedBytes = new byte[]{44, 29, -72, 18, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17,
                14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        encodedKey = 172;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs at class initialization, so the table is filled before decodeString or
        // getBroadcastIntent can use it.
        initEncodedData();
    }
}
