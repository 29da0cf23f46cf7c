/*
 * Turns a SHOW broadcast carrying a JSON search into a notification and removes that notification
 * on DISMISS. For SHOW, onReceive parses the search, builds the text from the display name and
 * phone, and settles the screen name. It then loads a contact avatar asynchronously; the avatar
 * callback, or the app-icon fallback, passes a bitmap to notificationBuilder, which registers the
 * channel and posts. Tapping the notification opens CallerIdActivity with the search and
 * phone-state data. Swiping it away sends DISMISS back here with the same notification id. Once
 * parsing succeeds, the search is also stored in the communication config, even when no
 * notification is posted.
 */
package com.calldorado.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.views.ContactImageLoader;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalizedStrings;

public class CallReminderNotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String CHANNEL_ID = "CallReminderNotificationReceiver";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";
    private static final String TAG = "CallReminderNotificationReceiver";

    /**
     * Written by the avatar callbacks just before notificationBuilder runs; it holds the last icon
     * used.
     */
    private Bitmap bitmapIcon;
    private String name;
    /**
     * Set in onReceive and read later, when an avatar callback fires, because the anonymous
     * callback refers to this field rather than to a local copy.
     */
    private String screenName;

    /**
     * The phone argument is the full contact line (name plus number when a name exists) and is
     * used as both the text and the expanded text. Any exception while building or posting is
     * logged at error level and otherwise dropped.
     */
    private void notificationBuilder(int notificationId, Bitmap bitmapIcon,  Search search, String phoneStateData, String phone, String screenName, int screenType, Context context) {

        try {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setLargeIcon(bitmapIcon)
                            .setSmallIcon(android.R.drawable.ic_menu_call)
                            .setContentTitle(screenName)
                            .setContentText(phone)
                            .setContentIntent(getActivityIntent(context, Search.toJson(search).toString(), phoneStateData, screenType, notificationId))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(phone))
                            .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS));


            // On Android O and later a notification is not shown without its channel, so the
            // channel is registered before notify on every post.
            createNotificationChannel(context);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
            ClogLogger.logError(TAG, e.getMessage());
        }

    }

    /**
     * Creates the setting of the notification
     * Requires SDK version >= 26 in accordance to oreo specification
     */
    private void createNotificationChannel(Context context) {
        // Below API 26 no channel exists, and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = TAG;
            String description = TAG;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Uses the notification id as the request code, so each notification gets its own delete
     * intent; FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused. The explicit
     * component and package send the broadcast only to this receiver.
     */
    private PendingIntent getBroadcastIntent(Context context, int notificationId, String action) {
        Intent intent = new Intent(context, CallReminderNotificationReceiver.class);
        intent.putExtra("notificationId", notificationId);
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code comes from the current time masked to its low 28 bits, which keeps the int
     * cast non-negative. Codes taken at different moments keep each notification's tap intent
     * separate instead of replacing an earlier one.
     */
    private PendingIntent getActivityIntent(Context context, String searchString,
                                            String phoneStateStr, int screenType, int notificationId) {
        ClogLogger.logDebug(TAG, "getActivityIntent: " + searchString);
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtra("aftercallFromNotification", true);
        intent.putExtra("search", searchString);
        intent.putExtra("phoneStateData", phoneStateStr);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("screen_type", screenType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_FROM_BACKGROUND);
        return PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 268435455), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses the layout-param width and height as the exact pixel size, so both must be positive
     * explicit values. MATCH_PARENT and WRAP_CONTENT are negative, and createBitmap rejects them.
     * onReceive sets 50 dp params before this runs.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        ClogLogger.logDebug(TAG, "onReceive: starts");
        if (intent != null) {

            // -1 marks a missing id; it blocks both posting a notification and removing one on
            // dismiss.
            int notificationId = intent.getIntExtra("notificationId", -1);
            final String searchString = intent.getStringExtra("search");
            final String phoneStateStr = intent.getStringExtra("phoneStateData");
            screenName = intent.getStringExtra("screenName");
            // A missing screen_type falls back to 1.
            final int screenType = intent.getIntExtra("screen_type", 1);

            if (intent.getAction().equals(NOTIFICATION_SHOW)) {

                try {

                    // Malformed JSON jumps to the JSONException handler, which skips the whole
                    // SHOW path, including storing the search.
                    final Search finalSearch = Search.fromJson(new JSONObject(searchString));
                    ClogLogger.logDebug(TAG, "onReceive: search phone" + finalSearch.toString());
                    String name = finalSearch.getDisplayName(context);
                    String phone = finalSearch.getPhoneFormatted();

                    // Falls back to the raw number when no formatted form is available.
                    if (TextUtils.isEmpty(phone)) {
                        phone = finalSearch.getPhoneNumber();
                    }

                    final String contactInfo;
                    // Example: name "Ann" and phone "+45 1234" give "Ann +45 1234"; an empty name
                    // gives just "+45 1234".
                    if(!TextUtils.isEmpty(name)){
                        ClogLogger.logDebug(TAG, "notificationBuilder: Name on");
                        contactInfo = name + " " + phone;
                        this.name = name;
                    } else {
                        ClogLogger.logDebug(TAG, "notificationBuilder: No name");
                        contactInfo = phone;
                    }

                    // The screen name is kept only when it equals one of the two localized names;
                    // any other value is replaced by the default name.
                    if (!(screenName.equals(LocalizedStrings.getInstance(context).reminderScreenName))) {
                        if (!(screenName.equals(LocalizedStrings.getInstance(context).alternateScreenName))) {
                            ClogLogger.logInfo(TAG, "screenType " + screenType);
                            screenName = LocalizedStrings.getInstance(context).defaultScreenName;
                        }
                    }


                    // A notification is posted only with a valid id, accepted terms, notifications
                    // enabled for the app and a non-empty phone; otherwise nothing is shown.
                    if (notificationId != -1 && PermissionsUtil.isCalldoradoAccepted(context)) {

                        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            if (!TextUtils.isEmpty(phone)) {
                                final ContactImageLoader contactImageLoader = new ContactImageLoader(context);
                                final View contactImage = contactImageLoader.getAvatarView();
                                // The fixed 50 dp square gives loadBitmapFromView the positive
                                // size it needs.
                                contactImage.setLayoutParams(new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(50, context), CustomizationUtil.convertDpToPixel(50, context)));
                                contactImageLoader.setCallback(new ContactImageLoader.ContactImageCallback() {
                                    @Override
                                    public void onImageLoaded(View view) {
                                        bitmapIcon = loadBitmapFromView(view);
                                        notificationBuilder(notificationId, bitmapIcon, finalSearch, phoneStateStr, contactInfo, screenName, screenType, context);
                                    }

                                    @Override
                                    public void onImageFailed() {
                                        // Falls back to the app icon when the avatar fails. If
                                        // even that lookup fails, a 1x1 blank bitmap is used so
                                        // the notification is still posted.
                                        try {
                                            Drawable imgDrawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
                                            bitmapIcon = ViewUtil.getBitmapFromDrawable(imgDrawable);
                                            notificationBuilder(notificationId, bitmapIcon,  finalSearch, phoneStateStr, contactInfo, screenName, screenType, context);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            bitmapIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                            notificationBuilder(notificationId, bitmapIcon,  finalSearch, phoneStateStr, contactInfo, screenName, screenType, context);
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                contactImageLoader.bind(finalSearch, 6);
                            }
                        }
                    }

                    // Runs whether or not the avatar path above started.
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSearch(finalSearch, TAG);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // A separate check rather than an else: an action matches at most one of the two
            // constants.
            if (intent.getAction().equals(NOTIFICATION_DISMISS)) {
                ClogLogger.logInfo(TAG, "Notification dismissed");
                if (notificationId != -1) {
                    // Removes the shown notification and then updates the stored notification list
                    // for this id.
                    NotificationUtil.removeExistingNotification(context, notificationId);
                    NotificationUtil.updateNotificationList(context, "none:0", notificationId);

                }
            }
        }
    }
}
