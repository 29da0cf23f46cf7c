/*
 * Schedules and removes this app's notifications, and keeps the records for aftercall reminders in
 * two config strings. Re-optin alarms are exact AlarmManager broadcasts with ids of show-day times
 * 11, and update-optin ids are 101 plus the timestamp index. The overlay notification is a
 * high-importance notification that opens CallerIdActivity. Aftercall reminders use a
 * comma-separated slot list of "type:time" entries, where the slot index becomes both the
 * notification id and the PendingIntent request code, plus a ';'-separated list of per-number
 * records. initAftercallNotificationList must fill the slot list before addNotificationToList can
 * find or evict a slot. Cancelling works because each cancel path rebuilds the same component,
 * action and request code, and PendingIntent matching ignores extras.
 */
package com.calldorado.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.notifications.CallReminderNotificationReceiver;
import com.calldorado.notifications.ReoptinNotificationReceiver;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.SettingsHandler;
import unnamed.LocalizedStrings;

/**
 * Every member is static and the class holds no mutable state of its own; all shared state lives
 * in the Configs strings it reads and rewrites.
 */
public class NotificationUtil {

    public static final String TAG = "NotificationUtil";
    /**
     * Multiplied by a show-day to give the notification id and request code, so day 3 becomes id
     * 33; scheduling and both cancel-all paths use the same product, which keeps their ids
     * matching.
     */
    private static final int REOPTIN_FACTOR = 11;
    private static final int REMINDER_FACTOR = 1;
    /**
     * Marks an unused aftercall slot; it also parses as type "none" with time 0, but free slots
     * are always taken before eviction is considered, so eviction logic never has to pick one.
     */
    public static final String FREE_SLOT= "none:0";
    /**
     * Serves as the notification id and, as the string "14423", as the channel id, so each new
     * overlay notification replaces the previous one.
     */
    public static final int OVERLAY_NOTIFICATION_ID = 14423;

    /**
     * Scheduling again with the same id reuses the matching PendingIntent, so AlarmManager
     * replaces the earlier alarm instead of adding a second one; FLAG_UPDATE_CURRENT refreshes its
     * extras.
     */
    public static void scheduleReoptinNotification(Context context, int notificationID, long timeInMillis) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", notificationID);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC_WAKEUP with exact-while-idle fires at the given wall-clock time even while
                // the device is dozing; if the system throws here, the catch below only logs it
                // and no alarm is set.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
                ALog.INSTANCE.i(TAG, "scheduleReoptinNotification id = " +notificationID);
            }

        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    public static void sendOverlayNotification(Context context) {

        // The channel has to exist before notify, because the builder below posts to channel id
        // "14423" and on Android O and later a notification on an unknown channel is not shown.
        createOverlayNotificationChannel(context);
        // Creating a callerIdActivity Intent
        final String title = LocalizedStrings.getInstance(context).overlayNotificationTitle;
        Intent callerIdActivityIntent = new Intent(context, CallerIdActivity.class);
        callerIdActivityIntent.putExtra("overlayNotification", true);
        callerIdActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 without FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
        // returned as it was first created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,
                callerIdActivityIntent, PendingIntent.FLAG_IMMUTABLE);

        //Setting data for the notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, String.valueOf(OVERLAY_NOTIFICATION_ID))
                .setContentTitle(title)
                .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        //sending pendingIntent as a fullscreenIntent

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 34 a full-screen intent needs a permission the user can revoke; without it the
        // intent is attached as the tap action, so the notification still opens the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (notificationManager.canUseFullScreenIntent()) {
                builder.setFullScreenIntent(pendingIntent, true);
            } else {
                ALog.INSTANCE.w(TAG, "Can't use FSIP");
                builder.setContentIntent(pendingIntent);
            }
        } else {
            builder.setFullScreenIntent(pendingIntent, true);
        }
        // The notification is always posted; the enabled check that follows only decides whether
        // the "shown" stats and analytics event are sent.
        notificationManager.notify(OVERLAY_NOTIFICATION_ID, builder.build());
        if (notificationManager.areNotificationsEnabled()) {

            ALog.INSTANCE.d(TAG, "sendOverlayNotification: Notify");
            StatsReceiver.broadcastNotificationsStats(context, "overlay_permission_notification_shown_first");
            IntentUtil.sendFirebaseEventIfPossible(context, "WB_Notification_Displayed","");
            ALog.INSTANCE.d("STATS BABY", "overlay_permission_notification_shown_first");
        }
    }

    /**
     * Registers a channel with default importance, e.g. the stats debug channel "Stat_debug".
     */
    public static void createNotificationChannel(Context context, String name, String description, String channelId) {
        // Channels exist only from Android O, so older devices skip this; re-creating an existing
        // channel id updates its name and description but keeps the importance the user already
        // has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * IMPORTANCE_HIGH lets the notification show as heads-up or full-screen; the badge is turned
     * off for this channel.
     */
    private static void createOverlayNotificationChannel(Context context) {

        CharSequence name = "Caller ID Channel";
        String description = "Get call information results in the end of every call";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // This id must equal the builder's channel id in sendOverlayNotification, or the overlay
        // notification lands on no channel.
        NotificationChannel channel = new NotificationChannel(String.valueOf(OVERLAY_NOTIFICATION_ID), name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the intent exactly as scheduleReoptinNotification does, with the same receiver,
     * action and request code, so an alarm scheduled there under this id is the one removed.
     */
    public static void cancelScheduledUpdateoptinNotification(Context context, int id) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", id);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // cancel removes any alarm whose intent matches and does nothing when there is
                // none, so cancelling an id that was never scheduled is harmless.
                alarmManager.cancel(pendingIntent);
                ALog.INSTANCE.i(TAG, "cancelScheduledReoptinNotification id = " +id);
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Used by cancelAllScheduledReoptinNotifications with ids of day times 11; the extras put here
     * play no part in matching the pending alarm.
     */
    public static void cancelScheduledReoptinNotification(Context context, int id) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", id);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                ALog.INSTANCE.i(TAG, "cancelScheduledReoptinNotification id = " +id);
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Ids are recomputed from the currently configured show days with the same rule as scheduling,
     * so days 1 and 3 cancel ids 11 and 33.
     */
    public static void cancelAllScheduledReoptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            ArrayList<Integer> showDays = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());
            for (int d : showDays) {
                int notificationId = d * REOPTIN_FACTOR;
                cancelScheduledReoptinNotification(context, notificationId);

            }
            ALog.INSTANCE.i(TAG, "cancelAllScheduledReoptinNotifications");
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Uses the same day-times-11 ids, but for notifications already posted;
     * removeExistingNotification also drops number-list records that carry each id.
     */
    public static void removeAllExistingReoptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            ArrayList<Integer> showDays = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());
            for (int d : showDays) {
                int notificationId = d * REOPTIN_FACTOR;
                removeExistingNotification(context, notificationId);
            }
            ALog.INSTANCE.i(TAG, "removeAllExistingReoptinNotifications");
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Update-optin ids are 101 plus the index into the comma-separated timestamp list, so three
     * timestamps give 101, 102 and 103; an empty string still splits into one element, so id 101
     * is always tried.
     */
    public static void cancelAllScheduledUpdateOptinNotifications(Context context){
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            for (int i = 0; i< configs.getCommunicationConfig().getUpdateOptinTimestamps().split(",").length; i++) {
                int notificationId = i + 101;
                cancelScheduledUpdateoptinNotification(context, notificationId);
            }
            ALog.INSTANCE.i(TAG, "cancelAllScheduledReoptinNotifications");
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Same 101-plus-index ids as the cancel path above, applied to posted notifications and their
     * number-list records.
     */
    public static void removeAllExistingUpdateOptinNotifications(Context context){
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            int length = configs.getCommunicationConfig().getUpdateOptinTimestamps().split(",").length;
            for (int i = 0; i< length; i++) {
                int notificationId = i + 101;
                removeExistingNotification(context, notificationId);

            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Cancels one posted notification and removes from the aftercall number list each record whose
     * second comma-separated field equals the id; records with fewer than two fields are kept.
     */
    public static void removeExistingNotification(Context context, int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
                String newString = "";
                boolean hasToUpdate = false;
                List<String> notifications = new ArrayList<>();
                // Copied into an ArrayList because Arrays.asList is fixed-size and iterator.remove
                // on it would throw; split also drops trailing empty strings, so the trailing ';'
                // written below never yields an empty record.
                notifications.addAll(Arrays.asList(configs.getAftercallConfig().getAftercallNotificationNumberList().split(";")));
                for (Iterator<String> iterator = notifications.iterator(); iterator.hasNext(); ) {
                    String item = iterator.next();
                    // Any entry whose stored id equals notificationId is dropped. The rest are
                    // rejoined with a ';' after each, e.g. removing "b" from "a;b" stores "a;".
                    String[] itemPieces = item.split(",");
                    if (itemPieces.length > 1 && itemPieces[1].equals(Integer.toString(notificationId))) {
                        iterator.remove();
                        hasToUpdate = true;
                    } else {
                        newString += item + ";";
                    }
                }
                // The config is rewritten only when a record was removed, but the system
                // notification is cancelled either way.
                if (hasToUpdate) {
                    configs.getAftercallConfig().setAftercallNotificationNumberList(newString);
                }
                notificationManager.cancel(notificationId);
                ALog.INSTANCE.i(TAG, "removeExistingNotification id = " +notificationId);
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * cancelAll clears every notification this app has posted, not only the ones created here, and
     * leaves the stored slot and number lists as they are.
     */
    public static void removeAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
                ALog.INSTANCE.i(TAG, "removeAllNotifications");
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * Schedules one alarm per show-hour and show-day pair, taken from the re-optin conditions when
     * the user has not accepted, or from the re-activate conditions when the user has accepted but
     * all call types are disabled. Because the id depends only on the day, hours [9, 18] with day
     * [1] both use id 11, and the 18:00 alarm replaces the 9:00 one.
     */
    public static void scheduleReoptinNotifications(Context context) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getPermissionsConfig().isReOptinEnable()) {

            // A not-accepted user is scheduled only when the current sync trigger is "install" or
            // "update" and that trigger is activated in the re-optin conditions.
            if (!PermissionsUtil.isCalldoradoAccepted(context)) {
                if ((configs.getCommunicationConfig().getSyncTrigger().equals("install") && PermissionsUtil
                        .isTriggerActivated(configs.getPermissionsConfig().getReOptinNotificationConditions(), "install"))
                        || (configs.getCommunicationConfig().getSyncTrigger().equals("update") && PermissionsUtil
                        .isTriggerActivated(configs.getPermissionsConfig().getReOptinNotificationConditions(), "update"))) {
                    ArrayList<Integer> showHours = PermissionsUtil
                            .getShowHours(configs.getPermissionsConfig().getReOptinNotificationConditions());
                    for (int h : showHours) {
                        ArrayList<Integer> showDays = PermissionsUtil
                                .getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());
                        for (int d : showDays) {
                            // Starting from now at 14:30, with d = 1 and h = 9, this gives
                            // tomorrow at 09:00:00 plus the current milliseconds, since
                            // milliseconds are not reset. With d = 0 and an hour already past, the
                            // time lies in the past, and AlarmManager fires such an alarm at once.
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_MONTH, d);
                            calendar.set(Calendar.HOUR_OF_DAY, h);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            final int notificationId = d * REOPTIN_FACTOR;
                            scheduleReoptinNotification(context, notificationId, calendar.getTimeInMillis());
                            ALog.INSTANCE.d(TAG, "scheduleReoptinNotification id = " + notificationId
                                    + " when = " + calendar.getTime().toString());
                        }
                    }
                }

            } else {
                // An accepted user is scheduled only when every call type is disabled and the sync
                // trigger is "settings" or "update" and activated in the re-activate conditions;
                // these alarms share the day-times-11 ids with re-optin ones.
                if (SettingsHandler.getInstance(context).areAllCallTypesDisabled() &&
                        ((configs.getCommunicationConfig().getSyncTrigger().equals("settings")
                                && PermissionsUtil.isTriggerActivated(
                                configs.getPermissionsConfig().getReActivateNotificationConditions(), "settings"))
                        || (configs.getCommunicationConfig().getSyncTrigger().equals("update")
                        && PermissionsUtil.isTriggerActivated(
                        configs.getPermissionsConfig().getReActivateNotificationConditions(), "update")))) {

                    ArrayList<Integer> showHours = PermissionsUtil
                            .getShowHours(configs.getPermissionsConfig().getReActivateNotificationConditions());
                    for (int h : showHours) {
                        ArrayList<Integer> showDays = PermissionsUtil
                                .getShowDays(configs.getPermissionsConfig().getReActivateNotificationConditions());
                        for (int d : showDays) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_MONTH, d);
                            calendar.set(Calendar.HOUR_OF_DAY, h);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            final int notificationId = d * REOPTIN_FACTOR;
                            scheduleReoptinNotification(context, notificationId, calendar.getTimeInMillis());
                            ALog.INSTANCE.d(TAG, "scheduleReoptinNotification id = " + notificationId
                                    + " when = " + calendar.getTime().toString());
                        }
                    }
                }
            }
        }
    }

    public static void initAftercallNotificationList(Configs configs){
        // Slot count comes from the "limit" setting; 0 when it is missing or unparsable.
        int allowed = getItensAllowedPerTime(configs.getAftercallConfig().getAftercallNotificationsSetup());
        String list = configs.getAftercallConfig().getAftercallNotificationsList();
        // Existing entries are kept and only missing slots are appended, so "missed:123" with
        // allowed 3 becomes "missed:123,none:0,none:0"; a list already longer than allowed is
        // never shortened.
        String[] listPieces = list.split(",");
        //Check if it is not initialized
        if(list.isEmpty() || listPieces.length < allowed){
            // An empty list starts at i = 0 and slot 0 is written without a leading comma.
            // With an empty list and allowed = 3 the result is
            // "none:0,none:0,none:0". With allowed = 0 the empty list is stored unchanged.
            for(int i = list.isEmpty() ? 0 : listPieces.length; i < allowed; i++){
                if(i == 0){
                    list = list.concat(FREE_SLOT);
                }
                else{
                    list = list.concat(",").concat(FREE_SLOT);
                }
            }
            configs.getAftercallConfig().setAftercallNotificationsList(list);
            ALog.INSTANCE.d(TAG,"initAftercallNotificationList = " + list);
        }

    }

    /**
     * The steps run in a fixed order: compute the fire time, check the delay and type settings,
     * reserve a slot, check priority against this number's earlier records, record the number,
     * then set the alarm. The slot is already written when the priority check returns early, so a
     * suppressed reminder still occupies its slot. Any exception, for example a missing extras
     * bundle, is only logged.
     */
    public static void scheduleAfterCallNotification(Context context, Search s, Bundle extras) {
        try {

            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            int delayInMinutes = getDelayInMinutes(configs.getAftercallConfig().getAftercallNotificationsSetup());
            Calendar calendar = Calendar.getInstance();
            // A debug flag fires the alarm now by adding no time at all; otherwise the configured
            // delay is added in minutes.
            if(configs.getDebugConfig().isNotificationDelayDisabled()) {
                calendar.add(Calendar.MILLISECOND, 0);
            } else {
                calendar.add(Calendar.MINUTE, delayInMinutes);
            }
            long timeInMillis = calendar.getTimeInMillis();
            // Bundle.getInt returns 0 when "screen_type" is absent, which maps to the "last" key.
            int screenType = extras.getInt("screen_type");
            boolean isTypeEnabled = isTypeEnabled(configs.getAftercallConfig().getAftercallNotificationsSetup(), screenType);

            //Check configs, if settings are not configured, notification should not appear
            if(!(delayInMinutes >=0 && isTypeEnabled)){
                ALog.INSTANCE.e(TAG,"Notification not scheduled -> delay = " + delayInMinutes
                        + " typeEnabled = " + isTypeEnabled);
                return;
            }

            long aftercallTime= extras.getLong("aftercallTime");
            // The returned slot index becomes the notification id and request code, so ids run
            // from 0 to the slot limit minus one, and -1 means no slot was free or evictable.
            int notificationId = addNotificationToList(context, screenType, String.valueOf(aftercallTime));
            if(notificationId == -1){
                ALog.INSTANCE.e(TAG,"Notification not scheduled -> no slot available");
                return;
            }
            // May cancel an earlier reminder for the same number when the new screen type outranks
            // it; see hasNotificationPriority.
            boolean shouldShow = checkIfNotificationShouldShow(context, s, screenType);
            //Skip when an existing notification for this number takes priority or there is no search
            if(!shouldShow || s == null){
                return;
            }

            //Record the scheduled notification for this number
            String vendor = s.getPhoneFormatted();
            // Records that this number now owns this notification id and type, so later calls for
            // the same number can compare against it.
            configs.getAftercallConfig().addNotificationNumber(vendor, notificationId, screenType);

            Intent intent = new Intent(context, CallReminderNotificationReceiver.class);
            intent.putExtra("screen_type", screenType);
            intent.putExtra("notificationId", notificationId);
            // The Search is sent as a JSON string; the receiver has to parse it back.
            intent.putExtra("search", Search.toJson(s).toString());
            intent.putExtra("screenName", extras.getString("screenName"));
            intent.putExtra("phoneStateData", extras.getString("phoneStateData"));

            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            // With FLAG_UPDATE_CURRENT a reused slot id replaces the extras of the pending alarm,
            // and the new alarm time replaces the old one for that slot.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }
            else{
                ALog.INSTANCE.e(TAG,"Notification not scheduled -> alarmManager = null");
                return;
            }

            ALog.INSTANCE.i(TAG, "callDuration " + extras.getLong("callDuration"));
            ALog.INSTANCE.i(TAG, "screenType " + screenType+ " " + extras.getString("screenName"));
            ALog.INSTANCE.i(TAG, "aftercallTime " + new Date(extras.getLong("aftercallTime")).toString());
            ALog.INSTANCE.i(TAG, "scheduleAfterCallNotification id = " + notificationId);

        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
    }

    //Notification show priority - missed ones have more priority than redial
    //returns boolean if the new Notification should be scheduled
    private static boolean checkIfNotificationShouldShow(Context context, Search search, int newNotificationType){

        boolean shouldShow = true;
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        List<String> notifications = Arrays.asList(configs.getAftercallConfig().getAftercallNotificationNumberList().split(";"));
        for (String item : notifications) {

            if (search != null && item.contains(search.getPhoneFormatted() ) ) {
                shouldShow = false;
                String []pieces = item.split(",");
                if(pieces.length > 2 && hasNotificationPriority(newNotificationType, Integer.parseInt(pieces[2]))){
                    shouldShow = true;
                    removeExistingNotification(context,Integer.parseInt(pieces[1]));
                }
            }
        }
        return shouldShow;
    }

    /**
     * Missed (3) replaces any other type; redial (4) replaces anything but missed or redial; every
     * other type never replaces. Equal types never replace each other, so a second redial for the
     * same number is suppressed.
     */
    private static boolean hasNotificationPriority(int newNotificationType, int oldNotificationType){

        // 3 = missed call, 4 = redial
        if(newNotificationType == 3
                && oldNotificationType != 3){
            return true;
        }
        else{
            if(newNotificationType == 4){
                if(oldNotificationType != 4
                        && oldNotificationType != 3 ){
                    return true;
                }
            }
        }
        return false;
    }

    //Check if a screen type should show the notification
    public static boolean isTypeEnabled(String mediumType, int screenType){
        try {
            for (String str : mediumType.split(";")) {
                if (str.contains("types")) {
                    if (str.contains(convertScreenTypeToKey(screenType))) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e){
            ALog.INSTANCE.e(TAG, e.getMessage());
            return false;
        }
    }

    //Get the number of aftercall notifications allowed at the same time
    public static int getItensAllowedPerTime(String mediumType){
        try {
            for (String str : mediumType.split(";")) {
                if (str.contains("limit")) {
                    return Math.abs(Integer.parseInt(str.split("=")[1]));
                }
            }
            return 0;
        }catch (Exception e){
            ALog.INSTANCE.e(TAG, e.getMessage());
            return 0;
        }
    }

    //Get the delay setting for the aftercall notification
    public static int getDelayInMinutes(String mediumType){
        try {
            for (String str : mediumType.split(";")) {
                if (str.contains("delay")) {
                    return Integer.parseInt(str.split("=")[1]);
                }
            }
            return -1;
        }catch (Exception e){
            ALog.INSTANCE.e(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * Rebuilds the slot list with the slot at index notificationId replaced by entry; an index
     * outside the list, such as -1, rewrites the list unchanged. Replacing slot 1 in "a,b,c" with
     * "x" stores "a,x,c".
     */
    public static void updateNotificationList(Context context, String entry, int notificationId){
        try {

            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            String[] notificationList = configs.getAftercallConfig().getAftercallNotificationsList().split(",");
            ArrayList<String> newList = new ArrayList<>();
            for(int i = 0; i< notificationList.length; i++) {
                if(i == notificationId){
                    newList.add(entry);
                }
                else{
                    newList.add(notificationList[i]);
                }
            }
            String list = "";
            for(int i = 0; i< newList.size(); i++){
                if(i == 0){
                    list = list.concat(newList.get(i));
                }
                else {
                    list = list.concat(",").concat(newList.get(i));
                }
            }
            configs.getAftercallConfig().setAftercallNotificationsList(list);
            ALog.INSTANCE.d(TAG,"updateNotificationList = " + list);
        }catch (Exception e){
            ALog.INSTANCE.e(TAG, e.getMessage());
        }

    }
    /**
     * Takes the first "none:0" slot, otherwise asks getIndexToBeReplaced which slot to evict, then
     * writes "key:time" there. The list must be initialized first: an empty string splits to a
     * single "" that has no ':' part, the eviction lookup throws, and -1 is returned.
     */
    public static int addNotificationToList(Context context, int screenType, String time){
        int notificationId = -1;
        try {

            String[] notificationList = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallNotificationsList().split(",");
            String key = convertScreenTypeToKey(screenType);
            ArrayList<String> typeList = new ArrayList<>();
            for(int i = 0; i< notificationList.length; i++) {
                typeList.add(notificationList[i]);
            }
            if(typeList.contains(FREE_SLOT)){
                notificationId = typeList.indexOf(FREE_SLOT);
            }
            else{
                notificationId = getIndexToBeReplaced(notificationList, key);
            }
            ALog.INSTANCE.d(TAG,"notificationId with less priority = " + notificationId);
            updateNotificationList(context,key.concat(":").concat(time), notificationId);
        }catch (Exception e){
            ALog.INSTANCE.e(TAG, e.getMessage());
        }
        return notificationId;
    }

    //Get the index on the notification list that should be overwritten
    //Lower priority types are replaced first, oldest entry of that type
    private static int getIndexToBeReplaced(String[] notificationList, String placement){
        ArrayList<String> typeList = new ArrayList<>() ;
        ArrayList<Long> timeList = new ArrayList<>();
        long[] timeListOrdered = new long[notificationList.length];
        int notificationId = -1;

        for(int i = 0; i< notificationList.length; i++) {
            String []pieces = notificationList[i].split(":");
            typeList.add(pieces[0]);
            // Each slot must hold "type:number"; a malformed entry throws here, and the caller
            // catches it and gets -1.
            timeListOrdered[i] = Long.valueOf(pieces[1]);
            timeList.add(timeListOrdered[i]);
        }

        // Ascending order puts the oldest times first, so the first match of a type is its oldest
        // entry.
        Arrays.sort(timeListOrdered);

        switch (placement){
            case "missed":
                if(typeList.contains("last")){
                      notificationId  = getOldestIndexFromScreen("last", timeListOrdered,timeList, typeList);
                    return notificationId;
                }
                else{
                    if(typeList.contains("redial")){
                        notificationId = getOldestIndexFromScreen("redial", timeListOrdered,timeList, typeList);
                        return notificationId;
                    }
                    else {
                        if(typeList.contains("missed")){
                            notificationId = getOldestIndexFromScreen("missed", timeListOrdered,timeList, typeList);
                           return notificationId;
                        }
                    }
                }
                break;
            case "redial":
                if(typeList.contains("last")){
                    notificationId  = getOldestIndexFromScreen("last", timeListOrdered,timeList, typeList);
                    return notificationId;
                }
                else{
                    if(typeList.contains("redial")){
                        notificationId = getOldestIndexFromScreen("redial", timeListOrdered,timeList, typeList);
                        return notificationId;
                    }
                }
                break;
            case "last":
                if(typeList.contains("last")){
                    notificationId  = getOldestIndexFromScreen("last", timeListOrdered,timeList, typeList);
                    return notificationId;
                }
                break;
        }
        return notificationId;
    }

    /**
     * Walks the times from oldest to newest and maps each one back to its slot with indexOf, which
     * returns the lowest slot holding that time, so two slots with equal times always resolve to
     * the lower one. Returns -1 when the type is absent, though callers only ask for types they
     * found.
     */
    private static int getOldestIndexFromScreen(String type, long[] timeListOrdered, ArrayList<Long> timeList, ArrayList<String> typeList){

        for(int i = 0; i< timeListOrdered.length; i++) {
            int index = timeList.indexOf(timeListOrdered[i]);
            if(type.equals(typeList.get(index))){
               return index;
            }
        }
        return -1;
    }

    /**
     * 4 maps to "redial" and 3 to "missed"; every other value, including 0 for a missing extra,
     * maps to "last".
     */
    private static String convertScreenTypeToKey(int type){
        String typeKey = "last";
        switch (type){
            case 4:
                typeKey = "redial";
                break;
            case 3:
                typeKey = "missed";
                break;
        }
        return typeKey;
    }

    /**
     * The reverse of convertScreenTypeToKey: "redial" gives 4, "missed" gives 3, and any other key
     * gives 9.
     */
    private static int convertScreenKeyToType(String typeKey){
        int typeValue = 9;
        switch (typeKey){
            case "redial":
                typeValue = 4;
                break;
            case "missed":
                typeValue = 3;
                break;
        }
        return typeValue;
    }

}
