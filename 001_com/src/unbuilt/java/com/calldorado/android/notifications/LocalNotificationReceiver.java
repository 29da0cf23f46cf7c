/*
 * Turns a broadcast carrying a header and a phone number into a high-priority local notification
 * that opens CallerIdActivity when tapped. onReceive reads the extras and builds the activity
 * intent through getSearchIntent. It wraps that intent in a PendingIntent and passes it to
 * notificationBuilder, which styles the notification for each API level. The builder gets a
 * package name from a reflective call whose class and method names come from decodeString over the
 * static cipherData table, and uses the app icon, rendered by drawableToBitmap, as the large icon.
 */
package com.calldorado.android.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import localization.AppSettings;

import com.calldorado.android.XMLAttributes;
import com.calldorado.android.Logger2;
import com.calldorado.android.ui.CallerIdActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Byte table that decodeString walks. Only initCipherData assigns it, in the static
     * initializer, so it is filled before any method of this class can run.
     */
    private static byte[] cipherData;

    private static int cipherKey;

    private static final String TAG;

    static {
        // The table is filled first, so every later decodeString call reads a populated array.
        initCipherData();
        TAG = LocalNotificationReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These empty defaults apply when the intent or its extras are absent. A bundle
        // without the header key still yields a null header.
        String header = "";
        String phoneNumber = "";
        if (intent != null && intent.getExtras() != null) {
            header = intent.getStringExtra("HEADER");
            phoneNumber = intent.getStringExtra("PHONENUMBER");
            // String.replaceAll throws on a null replacement, so a missing number becomes empty
            // and the placeholder is simply removed.
            if (phoneNumber == null) {
                phoneNumber = "";
            }
        }
        Logger2.debug(TAG, "onReceive header " + header + ", phoneNumber" + phoneNumber);
        PendingIntent contentIntent = null;
        // Any runtime failure while building the intent, including one inside getSearchIntent,
        // leaves contentIntent null, and then no notification is posted.
        try {
            contentIntent = PendingIntent.getActivity(context, 0,
                    getSearchIntent(context, intent),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (RuntimeException e) {
        }

        if (contentIntent != null) {
            // The literal ### in the configured text is replaced by the number: "Call from ###"
            // with 12345 becomes "Call from 12345". The id is always 0, so a new notification
            // replaces the one shown before.
            notificationBuilder(context, contentIntent, header,
                    AppSettings.getInstance(context).localNotificationText
                            .replaceAll("###", phoneNumber), 0);
        }
    }


        /**
         * Posts only on Honeycomb and later; on older versions nothing is shown. Checked
         * exceptions from the reflective calls leave through rethrow unchanged, so callers get the
         * original exception type even though no throws clause is declared.
         */
        private void notificationBuilder(final Context context,
                                         PendingIntent contentIntent, String header,
                                         String description, int nid) {
            try {
            NotificationManager notificationmanager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Style the notification and create it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder notification;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O a notification needs a channel. Creating a channel whose id
                    // already exists does not add a second one, so this runs on every call.
                    String channelId = "local_notifications";
                    if (notificationmanager != null) {
                        notificationmanager.createNotificationChannel(new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH));
                    }
                    notification = new Notification.Builder(context, channelId);
                } else {
                    notification = new Notification.Builder(
                            context);
                }
                notification.setContentIntent(contentIntent);
                notification.setContentTitle(header)
                        .setContentText(description);
                // Auto cancel removes the notification once the user taps it.
                notification.setAutoCancel(true).setSmallIcon(
                        android.R.drawable.ic_dialog_info);

                // setColor exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    notification.setColor(XMLAttributes.getInstance(context).getNotificationColor());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Big text style shows the whole description when expanded instead of one
                    // truncated line.
                    notification.setStyle(new Notification.BigTextStyle()
                            .bigText(description));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Priority drives heads-up display before O; from O the channel's high
                    // importance plays that role.
                    notification
                            .setPriority(Notification.PRIORITY_HIGH);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification.setVisibility(Notification.VISIBILITY_PUBLIC);
                }

                Resources res = context.getResources();
                String logoName = XMLAttributes.getInstance(context).getLogoDrawableName();
                String packageName;
                // reflective lookup through encoded names
                try {
                    // The class name and the method name are decoded from fixed offsets in
                    // cipherData. The method is invoked with no arguments on context, and its
                    // String result is used as the package name for the resource lookup.
                    byte start = (byte) (cipherData[38] - 1);
                    Class targetClass = Class.forName(decodeString(start, (byte) -start, (byte) cipherData[38]));
                    byte nameStart = (byte) -cipherData[4];
                    byte nameSeed = (byte) cipherData[38];
                    packageName = (String) targetClass.getMethod(decodeString(nameStart, nameSeed, (byte) (nameSeed + 1)), null).invoke(context, null);
                } catch (Throwable e) {
                    // Reflection wraps a failure inside the invoked method in
                    // InvocationTargetException. Throwing its cause surfaces the method's own
                    // exception; otherwise the lookup failure itself is thrown.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                res.getIdentifier(logoName, "drawable", packageName);
                Drawable drawable = null;

                // Same reflective lookup, run on the application context. A NameNotFoundException
                // only skips the large icon; the notification is still posted.
                try {
                    PackageManager pm = context.getPackageManager();
                    Context applicationContext = context.getApplicationContext();
                    String applicationPackage;
                    // reflective lookup through encoded names
                    try {
                        byte start = (byte) (cipherData[38] - 1);
                        Class targetClass = Class.forName(decodeString(start, (byte) -start, (byte) cipherData[38]));
                        byte nameStart = (byte) -cipherData[4];
                        byte nameSeed = (byte) cipherData[38];
                        applicationPackage = (String) targetClass.getMethod(decodeString(nameStart, nameSeed, (byte) (nameSeed + 1)), null).invoke(applicationContext, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    drawable = pm.getApplicationIcon(applicationPackage);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (drawable != null) {
                    notification.setLargeIcon(drawableToBitmap(drawable));
                }

                // build() exists from Jelly Bean; Honeycomb up to Ice Cream Sandwich use
                // getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationmanager.notify(nid, notification.build());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    notificationmanager.notify(nid, notification.getNotification());
                }
            }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }


    /**
     * A BitmapDrawable's own bitmap is reused directly. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. Drawables with no intrinsic size, such as a
     * ColorDrawable that reports -1, get a 1x1 bitmap filled by drawing.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

         Bitmap bitmap = null;
         if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
         if (bitmapDrawable.getBitmap() != null) {
         return bitmapDrawable.getBitmap();
         }
         }

         if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
         bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
         // color
         // bitmap
         // will
         // be
         // created
         // of 1x1 pixel
         } else {
         bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
         drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
         }

         Canvas canvas = new Canvas(bitmap);
         // draw paints within the drawable's bounds, so they are set to cover the whole canvas
         // first.
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
         return bitmap;
    }

    /**
     * Builds the CallerIdActivity intent with all incoming extras plus three fixed ones.
     * Intent.getExtras returns a new Bundle, so the puts below do not change the received
     * broadcast.
     */
    private Intent getSearchIntent(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent searchIntent = new Intent(context, CallerIdActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // an activity.
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_FROM_BACKGROUND);

       bundle.putString("zone", "completed_not_in_phonebook_unknown_bottom");
       bundle.putInt("screen_type", 1);
         bundle.putBoolean("postLoading", true);

        for (String key : bundle.keySet()) {
        }
        searchIntent.putExtras(bundle);
        return searchIntent;
    }

    /**
     * Produces a string of 23 - 9*lengthFactor bytes. The first byte is 103 - 6*seed. Each later
     * byte is the previous one minus cipherData[position] minus 8, where position starts at start
     * + 5 and moves up one per byte. Example with made-up inputs: seed 1 and lengthFactor 1 give
     * 14 bytes starting at 97, and a table step of -10 would make the next byte 97 + 10 - 8 = 99.
     * A lengthFactor above 2 makes the length negative, and allocating the array then throws.
     */
    private static String decodeString(byte start, byte seed, short lengthFactor) {
        int position = start;
        position += 4;
        int value = 103 - 6 * seed;
        byte[] data = cipherData;
        int count = 0;
        int length;
        byte[] result = new byte[length = 23 - 9 * lengthFactor];
        int previous = 0;
        int step = 0;
        int emit;
        if (data == null) {
            previous = length;
            step = position;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                position++;
                result[count++] = (byte) value;
                if (count == length) {
                    // new String(bytes, 0) maps each byte to a char whose high byte is 0, so the
                    // stored bytes are read as values 0 to 255.
                    return new String(result, 0);
                }
                previous = value;
                step = data[position];
                emit = 0;
                continue;
            }
            // The arithmetic is done in int, and the byte cast on the next emit keeps only the low
            // 8 bits.
            value = previous + -step - 8;
            emit = 1;
        }
    }

    /**
     * The callers read offsets 4 and 38 and the runs decodeString walks, so the array must keep at
     * least that length.
     */
    private static void initCipherData() {
        cipherData = new byte[]{64, 43, 123, 89, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7,
                -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        cipherKey = 130;
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as it is. The
     * RuntimeException return type only lets callers write throw rethrow(...) so the compiler sees
     * the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
