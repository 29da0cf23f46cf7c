/*
 * Queues analytics events for StatsCommunicationService and asks it to dispatch what is queued.
 * Most static helpers build an Intent aimed at that service with an event name (or a list of names
 * under a separate key), a timestamp and sometimes an ad unit id, then hand it over through
 * enqueueEvent or enqueueEvents with the application context. Some helpers first check a feature
 * toggle ("phonestate", "adservice" or a caller-named feature) from the app config and only log
 * when it is off. As a receiver, the class reacts only to ACTION_DAILY_ALARM; the boot and charge
 * helpers request the same dispatch.
 */
package com.calldorado.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.FeatureToggles;
import com.calldorado.android.Logger2;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class StatsReceiver extends BroadcastReceiver {

    private static final String TAG = "com.calldorado.StatsReceiver";
    /**
     * Extra keys shared with StatsCommunicationService: a single event name goes under the string
     * key, a list of names under the array key, and every Intent built here also carries the
     * timestamp key.
     */
    public static final String PARAM_EXTRA_EVENT_STRING = "com.calldorado.stats.receiver.extra.event_string";
    public static final String PARAM_EXTRA_EVENT_ARRAY = "com.calldorado.stats.receiver.extra.event_array";
    public static final String PARAM_EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";
    public static final String PARAM_EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";

    /**
     * The only action onReceive acts on; any other non-null action is ignored without logging.
     */
    public static final String ACTION_DAILY_ALARM = "ACTION_DAILY_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a null String throws NullPointerException, so a null action has to be
        // caught here and is only logged.
        if (intent.getAction() == null) {
            Logger2.warn(TAG, "Stat action is null");
        } else {
            switch (intent.getAction()) {
                case ACTION_DAILY_ALARM:
                    Logger2.debug(TAG, "ACTION_DAILY_ALARM. Dispatching stat events");
                    StatsCommunicationService.dispatchEvents(context);
                    break;
            }
        }
    }

    public static void broadCastIdleEnd(Context context) {

        // Stays null unless every link from context to feature settings is non-null; a null value
        // is then treated like a disabled toggle, so missing config suppresses the event instead
        // of throwing.
        FeatureToggles featureToggles = null;

        if (context != null && CalldoradoApplication.getInstance(context) != null &&
                CalldoradoApplication.getInstance(context).getConfig() != null &&
                CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings() != null) {
            featureToggles = new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings());
        }

        // Only the "phonestate" toggle gates these call-state events; the timestamp is taken now,
        // when the event is queued.
        if (featureToggles != null && featureToggles.isEnabled("phonestate")) {
            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ps_idle_end_call");
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            // The application context goes to the service rather than the caller's context.
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same gating and payload as broadCastIdleEnd, with the event name "ps_ringing_call".
     */
    public static void broadCastRinging(Context context) {

        FeatureToggles featureToggles = null;

        if (context != null && CalldoradoApplication.getInstance(context) != null &&
                CalldoradoApplication.getInstance(context).getConfig() != null &&
                CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings() != null) {
            featureToggles = new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings());
        }

        if (featureToggles != null && featureToggles.isEnabled("phonestate")) {
            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ps_ringing_call");
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same pattern again, with the event name "ps_start_activity_call".
     */
    public static void broadCastStartActivity(Context context) {

        FeatureToggles featureToggles = null;

        if (context != null && CalldoradoApplication.getInstance(context) != null &&
                CalldoradoApplication.getInstance(context).getConfig() != null &&
                CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings() != null) {
            featureToggles = new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings());
        }

        if (featureToggles != null && featureToggles.isEnabled("phonestate")) {
            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ps_start_activity_call");
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same pattern again, with the event name "ps_dont_start_activity_call".
     */
    public static void broadCastDontStartActivity(Context context) {

        FeatureToggles featureToggles = null;

        if (context != null && CalldoradoApplication.getInstance(context) != null &&
                CalldoradoApplication.getInstance(context).getConfig() != null &&
                CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings() != null) {
            featureToggles = new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings());
        }

        if (featureToggles != null && featureToggles.isEnabled("phonestate")) {
            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ps_dont_start_activity_call");
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - phonestate");
        }
    }

    public static void broadcastActiveUserPing(Context context) {

        // Unlike the phonestate helpers, nothing here is null-checked, so a non-null context with
        // a loaded config is required.
        long lastPing = CalldoradoApplication.getInstance(context).getConfig().getLastActivePing();
        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(lastPing);
        Calendar now = Calendar.getInstance();
        // The new time is saved before the comparison, but tmp already holds the previous value,
        // so the check still compares against the last ping.
        CalldoradoApplication.getInstance(context).getConfig().setLastActivePing(now.getTimeInMillis());

        // Compares only the day of the month: last ping on the 3rd and now the 4th logs the
        // Firebase event; two pings on the same 3rd log nothing.
        if (now.get(Calendar.DAY_OF_MONTH) != tmp.get(Calendar.DAY_OF_MONTH)) {
            ViewUtils.logAnalyticsEvent(context, "active_users_cdo", ViewUtils.AnalyticsTarget.firebase, "active_users_reported_once_a_day");
        }
        // The service ping goes out on every call, whether or not the daily Firebase event was
        // logged.
        StatsCommunicationService.sendActiveUserPing(context.getApplicationContext());

    }

    public static void broadcastInactiveUserPing(Context context) {

        StatsCommunicationService.sendInactiveUserPing(context.getApplicationContext());
    }


    /**
     * Boot, charge and the daily alarm all lead to the same dispatch of queued events.
     */
    public static void broadcastSystemBoot(Context context) {
        Logger2.debug(TAG, "ACTION_SYSTEM_BOOTED. Dispatching stat events");
        StatsCommunicationService.dispatchEvents(context.getApplicationContext());
    }

    public static void broadcastSystemCharge(Context context) {
        Logger2.debug(TAG, "ACTION_SYSTEM_CHARGE. Dispatching stat events");
        StatsCommunicationService.dispatchEvents(context.getApplicationContext());
    }

    /**
     * Uses the caller's timestamp instead of the current time, so the event keeps the moment the
     * activity was shown.
     */
    public static void broadCastActivityShown(Context context, long timeStamp) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ActivityShown");
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, timeStamp);
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    /**
     * Like broadCastActivityShown, the caller supplies the timestamp.
     */
    public static void broadCastAdShown(Context context, long timeStamp) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "AdShown");
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, timeStamp);
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    /**
     * The parameter itself is the event name; no prefix or toggle check is applied.
     */
    public static void broadCastImpressionShownLessThan(Context context, String adImpressionTime) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, adImpressionTime);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastNoShow(Context context, String noshowevent) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, noshowevent);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastAdStats(Context context, String adStat) {

        // A null context falls to the else branch and is logged as "disabled" too; with a non-null
        // context the config and its feature settings must exist.
        if (context != null &&
                new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings()).isEnabled("adservice")) {

            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, adStat);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - adservice");
        }
    }

    public static void broadcastStats(Context context, String stat, String featurename) {

        // An empty or null featurename skips the toggle check: ("x", null) is always queued, ("x",
        // "adservice") only when that toggle is on. A null context takes the else branch.
        if (context != null && (TextUtils.isEmpty(featurename) || new FeatureToggles(CalldoradoApplication.getInstance(context).getConfig().getFeatureSettings()).isEnabled(featurename))) {

            Intent intent = new Intent(context, StatsCommunicationService.class);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, stat);
            intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
        } else {
            Logger2.debug(TAG, "Logging disabled for - " + featurename);
        }
    }

    public static void broadCastAdClickEventProvider(Context context, String adProviderName) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        // The provider name is appended after an underscore: "dfp" gives "ad_click_dfp", and a
        // null name gives "ad_click_null" through string concatenation.
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "ad_click" + "_" + adProviderName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastAdCallbackEventProvider(Context context, String broadcastString, String adProviderName) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        // Same naming rule as above, with a caller-chosen prefix: ("ad_loaded", "x") gives
        // "ad_loaded_x".
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, broadcastString + "_" + adProviderName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastSettingsClickEvents(Context context, ArrayList<String> brodcastList) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        // Lists go under the array key and through enqueueEvents, while single names use the
        // string key and enqueueEvent.
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_ARRAY, brodcastList);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvents(context.getApplicationContext(), intent);
    }

    public static void broadcastApiEvents(Context context, String broadcastString) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, broadcastString);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastSettingsClickEvents(Context context, String tag) {

        // A single tag is wrapped in a one-element list, so it takes the same array path as the
        // list overload.
        ArrayList<String> statsEvents = new ArrayList<>();
        statsEvents.add(tag);

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_ARRAY, statsEvents);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvents(context.getApplicationContext(), intent);
    }

    public static void broadCastPermissionClickEvents(Context context, ArrayList<String> statsEvents) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_ARRAY, statsEvents);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvents(context.getApplicationContext(), intent);
    }

    /**
     * With "enableWicStats" unset (default true), "wic_a_open" is dropped,
     * "wic_a_search_during_ring" is sent, and "wic_b_open" is sent because it does not contain
     * "wic_a"; with the preference false, every name is sent.
     */
    public static void broadCastWicClickEvent(Context context, String eventName) {

        // While "enableWicStats" is set, "wic_a" events other than the two search events are not sent
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("enableWicStats", true) && !eventName.equals("wic_a_search_during_call") &&
                !eventName.equals("wic_a_search_during_ring") && eventName.contains("wic_a")) {
            return;
        }
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, eventName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }


    public static void broadCastOptinClickEvent(Context context, String eventName) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, eventName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastAfterCallClickEvent(Context context, String onclickEvent) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, onclickEvent);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastFillType(Context context, String fillType, String adUnitID) {
        Intent intent = new Intent(context, StatsCommunicationService.class);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, fillType);
        // The only helper that adds the ad unit id extra next to the event name.
        intent.putExtra(StatsReceiver.PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastReengagementClicked(Context context, String adProviderName) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        // The provider name is appended directly: "x" gives "reengagement_clicked_x".
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "reengagement_clicked_" + adProviderName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }

    public static void broadCastReengagementShown(Context context, String adProviderName) {

        Intent intent = new Intent(context, StatsCommunicationService.class);
        // Same naming as the clicked event, with the prefix "reengagement_shown_".
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_STRING, "reengagement_shown_" + adProviderName);
        intent.putExtra(StatsReceiver.PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsCommunicationService.enqueueEvent(context.getApplicationContext(), intent);
    }
}
