/*
 * Static helpers turn app events into stats. Each one builds an Intent addressed to
 * StatsEventDispatcher with an event name (or a string array, or a Bundle), a millisecond
 * timestamp and sometimes an ad unit id, then hands it to a StatsEventDispatcher method along with
 * the application context. Some helpers first ask a LogFilter, built from the communication log
 * level in CalldoradoApplication's configs, whether a category such as "phonestate" or "adservice"
 * may be logged. Once-only stats and the daily and monthly active-user stats remember what was
 * sent through shared preferences and through timestamps stored in the communication config. As a
 * receiver, the class acts only on the daily alarm action.
 */
package com.calldorado.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.ConfigDefaults;
import com.calldorado.configs.DauGate;
import com.calldorado.log.ClogLogger;
import com.calldorado.log.LogFilter;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.UpgradeUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class StatsReceiver extends BroadcastReceiver
{
    private final static String TAG = "StatsReceiver";

    // Params
    public static final String PARAM_EXTRA_EVENT_STRING = "com.calldorado.stats.receiver.extra.event_string";
    /**
     * Holds the String array built by StatsHelper.toStringArray. The list-based senders route it
     * through dispatchEventArray, not dispatchEvent.
     */
    public static final String PARAM_EXTRA_EVENT_ARRAY = "com.calldorado.stats.receiver.extra.event_array";
    /**
     * Epoch milliseconds. Every sender sets it. broadCastActivityShown and broadCastAdShown pass
     * the caller's value, and all other senders use System.currentTimeMillis() at send time.
     */
    public static final String PARAM_EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";
    /**
     * Only broadcastStatWithBundle sets this extra, and it routes the intent through
     * dispatchBundleEvent.
     */
    public static final String PARAM_EXTRA_EVENT_BUNDLE = "PARAM_EXTRA_EVENT_BUNDLE";
    /**
     * Set by the ad-shown, ad click, ad loaded and fill-type senders, beside the event name.
     */
    public static final String PARAM_EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";

    //Ad provider names
    public static final String PROVIDER_NAME_APPLOVIN = "applovin_open_bidding";
    /**
     * Provider name strings. The ad click and ad loaded senders put whatever provider string they
     * are given into the event name.
     */
    public static final String PROVIDER_NAME_DFP = "dfp";
    public static final String PROVIDER_NAME_GAM_OB = "gam_open_bidding";
    public static final String PROVIDER_NAME_ADMOB = "admob";

    // Actions
    public static final String ZONE_UNKNOWN = ";zone=unknown";
    /**
     * The only action onReceive handles; any other non-null action matches no case and does
     * nothing.
     */
    public static final String ACTION_DAILY_ALARM = "ACTION_DAILY_ALARM";
    /**
     * When the running app's package name is in this list, broadcastStats sends every stat
     * whatever the logging level and log filter say. Nothing shown changes the list after it is
     * built.
     */
    private static ArrayList<String> packageNamesBypassList = new ArrayList<String>(
            Arrays.asList("net.skstudios.notes",
                    "hr.titaniumrecorder.android.free",
                    "com.email.email",
                    "call.blacklist.blocker",
                    "com.ztnstudio.notepad",
                    "com.korrisoft.ringtone.maker",
                    "callid.name.announcer",
                    "com.adaffix.publisher.tr.android",
                    "com.sappalodapps.callblocker",
                    "com.ciamedia.caller.id",
                    "embware.phoneblocker",
                    "call.blacklist.blocker",
                    "me.truecontact.free",
                    "com.concentriclivers.mms.com.android.mms",
                    "call.message.sms",
                    "callid.name.announcer",
                    "flash.caller.announcer.alert.block",
                    "com.caller.notes",
                    "com.notas.controlador",
                    "com.simplenotepad2",
                    "net.skstudios.notes",
                    "id.caller.email",
                    "com.email.email",
                    "info.myapp.allemailaccess",
                    "hr.titaniumrecorder.android.free",
                    "com.korrisoft.voice.recorder",
                    "com.korrisoft.ringtone.maker",
                    "mp3.audio.video.cutter.ringtone.maker",
                    "com.bestinspirational.quotes",
                    "com.reminder.todo",
                    "flashalerts.flashlight.calls.messages",
                    "com.cleanphone.cleanmasternew",
                    "callidentifier.record.voice",
                    "cleaner.booster.batterysaver",
                    "com.calldorado.manhattan"));

    /**
     * Sends ps_idle_end_call only when the configured log level lets the "phonestate" category
     * through. A null context, a missing app instance, missing configs or a null log level leaves
     * the filter null, so the stat is dropped and only a debug line is written.
     */
    public static void broadCastIdleEnd(final Context context)
    {
        LogFilter logFilter = null;
        if (context != null)
        {
            if (CalldoradoApplication.getInstance(context) != null
                    && CalldoradoApplication.getInstance(context).getConfigs() != null
                    && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel() != null)
            {
                logFilter = new LogFilter(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel());
            }
        }
        if (logFilter != null && logFilter.isLoggable("phonestate"))
        {
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_idle_end_call");
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);

        }
        else
        {
            ClogLogger.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Uses the same "phonestate" gating as broadCastIdleEnd, but sends ps_ringing_call.
     */
    public static void broadCastRinging(final Context context)
    {
        LogFilter logFilter = null;
        if (context != null)
        {
            if (CalldoradoApplication.getInstance(context) != null
                    && CalldoradoApplication.getInstance(context).getConfigs() != null
                    && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel() != null)
            {
                logFilter = new LogFilter(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel());
            }
        }
        if (logFilter != null && logFilter.isLoggable("phonestate"))
        {
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_ringing_call");
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);

        }
        else
        {
            ClogLogger.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Sends a notification stat at most once per country. The stat and the Firebase events are not
     * gated by the log level.
     */
    public static void broadcastNotificationsStats(Context context, String stats)
    {
        String country = ConfigDefaults.getInstance(context).getCountry();
        // With no country, nothing is sent and no flag is set, so a later call made once a country
        // is known can still send the stat.
        if (country.isEmpty())
            return;
        String statName = stats + "_" + country;
        // The flag is keyed by the full name and set before sending. For example, stats "a" with
        // country "se" marks "a_se", so the same stat for a different country is still sent once.
        if (!wasSend(context, statName))
        {
            setSend(context, statName);
            broadcastStats(context, statName, null);

            // Both Firebase events sit inside the once-only check, so each fires only with the
            // first send for that country. The return just skips the second comparison, which
            // could not match anyway.
            if (stats.equals("overlay_permission_notification_clicked_first"))
            {
                ClogLogger.logDebug(TAG, "firebase: Stat = notification_clicked_firebase");
                FirebaseAnalytics.getInstance(context).logEvent("notification_clicked_firebase", null);
                return;
            }
            if (stats.equals("overlay_permission_notification_overlay_accepted_first"))
            {
                ClogLogger.logDebug(TAG, "firebase: Stat = overlay_accepted_firebase");
                FirebaseAnalytics.getInstance(context).logEvent("overlay_accepted_firebase", null);
            }
        }
    }

    /**
     * Marks the name in the default shared preferences. apply() updates the in-memory value at
     * once and writes to disk asynchronously, so a wasSend call right after this sees true.
     */
    public static void setSend(Context context, String name)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(name, true).apply();
    }

    /**
     * Defaults to false, so a key that was never set counts as not yet sent.
     */
    public static boolean wasSend(Context context, String name)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, false);
    }

    /**
     * Uses the same "phonestate" gating as broadCastIdleEnd, but sends ps_start_activity_call.
     */
    public static void broadCastStartActivity(final Context context)
    {
        LogFilter logFilter = null;
        if (context != null)
        {
            if (CalldoradoApplication.getInstance(context) != null
                    && CalldoradoApplication.getInstance(context).getConfigs() != null
                    && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel() != null)
            {
                logFilter = new LogFilter(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel());
            }
        }
        if (logFilter != null && logFilter.isLoggable("phonestate"))
        {
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_start_activity_call");
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);

        }
        else
        {
            ClogLogger.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Uses the same "phonestate" gating as broadCastIdleEnd, but sends
     * ps_dont_start_activity_call.
     */
    public static void broadCastDontStartActivity(final Context context)
    {
        LogFilter logFilter = null;
        if (context != null)
        {
            if (CalldoradoApplication.getInstance(context) != null
                    && CalldoradoApplication.getInstance(context).getConfigs() != null
                    && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel() != null)
            {
                logFilter = new LogFilter(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel());
            }
        }
        if (logFilter != null && logFilter.isLoggable("phonestate"))
        {
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_dont_start_activity_call");
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);

        }
        else
        {
            ClogLogger.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Hands the ping straight to the dispatcher, with none of the stored-timestamp checks that
     * broadcastActiveUserPing makes.
     */
    public static void broadcastActiveUserOldPing(final Context context)
    {
        StatsEventDispatcher.dispatchActiveUserPing(context.getApplicationContext());
    }

    /**
     * Runs the daily check and then the monthly one. Each keeps its own timestamp in the
     * communication config, so either one can fire without the other.
     */
    public static void broadcastActiveUserPing(final Context context)
    {
        reportDau(context);
        reportMau(context);
    }

    /**
     * Checks the saved dau timestamp and when not from today it goes into the logic to report to server the dau
     */
    private static void reportDau(Context context){
        // If DAU hasn't been logged today, log it
        long lastDauMillis = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLatestDauTimestamp();
        // Days are compared by day of year and by year, in the device's default time zone. For
        // example, a stored value of 0 falls in 1970, so the years differ and the first call
        // always reports. Checking the year as well stops the same calendar day a year later from
        // counting as already reported.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastDauMillis);
        Calendar today = Calendar.getInstance();
        int todayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int lastLoggedDauOfYear = cal.get(Calendar.DAY_OF_YEAR);
        if (todayOfYear != lastLoggedDauOfYear || today.get(Calendar.YEAR) != cal.get(Calendar.YEAR))
        {
            // When DauGate calls for a check, the callback stores the timestamp whatever the
            // answer, so today's check is not repeated. The Firebase event and the ActiveUsers
            // stat go out only when the gate says no DAU was reported yet. The stored time is
            // "today", taken before the gate is asked.
            if(DauGate.shouldCheckDauReported(context)){
               DauGate.checkDauReported(context, wasDauReported -> {
                        // Log it to Settings
                        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig()
                                .setLatestDauTimestamp(today.getTimeInMillis());
                        if(!wasDauReported) {
                            IntentUtil.sendFirebaseEventIfPossible(context, "active_users_cdo", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "active_users_reported_once_a_day");
                            broadcastStats(context, "ActiveUsers", null);
                        }
                });
            } else {
                // Log it to Settings
                CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig()
                        .setLatestDauTimestamp(today.getTimeInMillis());
                // In this path the timestamp is already stored before either event is sent, so an
                // exception while sending does not lead to a second attempt the same day.
                IntentUtil.sendFirebaseEventIfPossible(context, "active_users_cdo", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "active_users_reported_once_a_day");
                broadcastStats(context, "ActiveUsers", null);
            }
        }
    }

    /**
     * Sends MonthlyActiveUsers at most once per calendar month, tracked by its own stored
     * timestamp.
     */
    private static void reportMau(Context context)
    {
        // Only do once a month
        long lastUsageMillis = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLatestMauTimestamp();
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastUsageMillis);

        // A stored 0 counts as never reported. Otherwise the month and the year must both match to
        // skip. For example, a value stored in month 2 with the current month 3 of the same year
        // sends the stat again.
        if (lastUsageMillis == 0 || cal.get(Calendar.MONTH) != today.get(Calendar.MONTH) || cal.get(Calendar.YEAR) != today.get(Calendar.YEAR))
        {
            // The current time is stored before sending. The stat goes through broadcastStats with
            // a null level, so it is dispatched whenever the context is non-null.
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLatestMauTimestamp(System.currentTimeMillis());

            broadcastStats(context, "MonthlyActiveUsers", null);
        }
    }

    /**
     * Hands the ping straight to the dispatcher, with no gating or stored state here.
     */
    public static void broadcastInactiveUserPing(final Context context)
    {
        StatsEventDispatcher.dispatchInactiveUserPing(context.getApplicationContext());
    }

    /**
     * Sends the Charging stat first, then retries the handshake. The stat goes out whether or not
     * the handshake is still missing.
     */
    public static void broadcastSystemCharge(final Context context)
    {
        ClogLogger.logDebug(TAG, "ACTION_SYSTEM_CHARGE. Dispatching stat events");

        StatsEventDispatcher.dispatchStatEvent(context.getApplicationContext(), "Charging");

        //try to handshake again in case it didnt succeed
        UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
    }

    /**
     * Sends two stats. ActivityShown carries the caller's timestamp and goes straight to
     * dispatchEvent. The incoming or outgoing variant goes through broadcastStats with a null
     * level and is stamped with the current time.
     */
    public static void broadCastActivityShown(Context context, long timestamp, boolean isIncoming)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ActivityShown");
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, timestamp);
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
        broadcastStats(context.getApplicationContext(), isIncoming ? "activityshown_incoming" : "activityshown_outgoing", null);
    }

    /**
     * Sends AdShown with the caller's timestamp and ad unit id, with no log-level gating.
     */
    public static void broadCastAdShown(Context context, long timestamp, String adUnitID)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);

        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "AdShown");
        STATS_EVENT.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, timestamp);
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * The caller's string is itself the event name. It is sent with the current time and no
     * gating.
     */
    public static void broadCastImpressionShownLessThan(Context context, String adImpressionTime)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);

        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, adImpressionTime);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Like broCastImpressionShownLessThan, the caller's string is sent as the event name with no
     * gating.
     */
    public static void broadCastNoShow(Context context, String noShowEvent)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);

        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, noShowEvent);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Sends the stat only when the "adservice" category is loggable. A null context leaves the
     * filter null, so the stat is dropped and a debug line is written.
     */
    public static void broadCastAdStats(Context context, String stat)
    {
        LogFilter logFilter = null;
        if (context != null)
        {
            logFilter = new LogFilter(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevel());
        }
        if (logFilter != null && logFilter.isLoggable("adservice"))
        {
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, stat);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
        }
        else
        {
            ClogLogger.logDebug(TAG, "Logging disabled for - adservice");
        }
    }

    /**
     * The general gated sender. An empty or null level sends the stat, and a non-empty level sends
     * it only if the LogFilter allows that category. The bypass list overrides both checks.
     */
    public static void broadcastStats(final Context context, final String statName,
                                      final String loggingLevel)
    {
        ClogLogger.logDebug(TAG, "broadcastStats: stat = " + statName + " ,loggingLevel = " + loggingLevel);

        // The bypass flag can only turn true once the context and its package name have been
        // checked as non-null.
        boolean bypassStats = false;
        if(context!=null && context.getPackageName()!=null){
        if (packageNamesBypassList.contains(context.getPackageName()))
        {
            bypassStats = true;
        }}

        // An empty logging level means the stat is always sent
        if (context != null && (TextUtils.isEmpty(loggingLevel)
                || new LogFilter(CalldoradoApplication.getInstance(context)
                        .getConfigs().getCommunicationConfig().getLogLevel()).isLoggable(loggingLevel))
                || bypassStats)
        {
            // This is reached with a non-null context: either the level check passed, or the
            // bypass flag, which needs a context, was set.
            final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, statName);
            STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
            StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
        }
        else
        {
            // When the level is null, this logs "Logging disabled for - null", which can happen
            // only with a null context.
            ClogLogger.logDebug(TAG, "Logging disabled for - " + loggingLevel);
        }
    }

    /**
     * Sends a stat together with an extras Bundle through dispatchBundleEvent. There is no
     * log-level gating, and only a null context stops it.
     */
    public static void broadcastStatWithBundle(final Context context, final String statName, final Bundle extras)
    {
        if (context == null)
        {
            ClogLogger.logDebug(TAG, "Context null, not sending stat: " + statName);
            return;
        }

        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, statName);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_BUNDLE, extras);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchBundleEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Adds the topic id to the stat name and sends it ungated. For example, name "n" and id "7"
     * give "n;topic-id=7".
     */
    public static void broadcastLiveNewsStats(Context context, String name, String id)
    {
        broadcastStats(context, name + ";topic-id=" + id, null);
    }

    /**
     * Builds the event name from the provider. For example, provider "dfp" gives
     * "ad_click_dfp;zone=unknown". The ad unit id travels as its own extra.
     */
    public static void broadCastAdsSdkAdClickEvent(Context context, String adProvider, String adUnitID)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ad_click_" + adProvider + ZONE_UNKNOWN);
        STATS_EVENT.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Uses the same naming as the click sender, with the prefix "ad_loaded_". For example,
     * provider "admob" gives "ad_loaded_admob;zone=unknown".
     */
    public static void broadCastAdsSdkAdLoadedEvent(Context context, String adProvider, String adUnitID)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, "ad_loaded_" + adProvider + ZONE_UNKNOWN);
        STATS_EVENT.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Sends a whole list of events in one intent as a String array, all with one shared timestamp.
     */
    public static void broadCastSettingsClickEvents(Context context, StatEventList statEventList)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_ARRAY, StatsHelper.toStringArray(statEventList));
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEventArray(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Wraps the single event in a one-element StatEventList, so it travels the same array path as
     * the list overload.
     */
    public static void broadCastSettingsClickEvents(Context context, String event)
    {
        StatEventList statEventList = new StatEventList();
        statEventList.add(event);
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_ARRAY, StatsHelper.toStringArray(statEventList));
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEventArray(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Uses the same array path as the settings senders, with one timestamp for every event in the
     * list.
     */
    public static void broadCastPermissionClickEvents(final Context context, StatEventList statEvents)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_ARRAY, StatsHelper.toStringArray(statEvents));
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEventArray(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Sends a widget click event unless the rule below drops it.
     */
    public static void broadCastWicClickEvent(final Context context, String wicClickEvent)
    {
        // An event is dropped only when enableWicStats is true, the name contains "wic_a" and it
        // is neither search event. For example, "wic_a_x" is dropped with the flag true and sent
        // with it false. The two search events and names without "wic_a" are always sent.
        if ((android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enableWicStats", false)
                && (!wicClickEvent.equals("wic_a_search_during_call") && !wicClickEvent.equals("wic_a_search_during_ring"))
                && wicClickEvent.contains("wic_a")))
        {
            return;
        }

        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, wicClickEvent);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Sends the after-call event as given, with the current time and no gating.
     */
    public static void broadCastAfterCallClickEvent(Context context, String event)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, event);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);
    }

    /**
     * Sends the fill type as the event name, together with the ad unit id, with no gating.
     */
    public static void broadCastFillType(Context context, String fillType, String adUnitID)
    {
        final Intent STATS_EVENT = new Intent(context, StatsEventDispatcher.class);

        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_STRING, fillType );
        STATS_EVENT.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        STATS_EVENT.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsEventDispatcher.dispatchEvent(context.getApplicationContext(), STATS_EVENT);

    }

    /**
     * Handles incoming broadcasts. A null action is logged as a warning and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        if (intent.getAction() == null)
        {
            ClogLogger.logWarn(TAG, "Stat action is null");
            return;
        }
        else
        {
            action = intent.getAction();
        }

        switch (action)
        {
            case ACTION_DAILY_ALARM:
                ClogLogger.logDebug(TAG, "ACTION_DAILY_ALARM. Dispatching stat events");

                // Passes the label "Alarm" to StatsHelper.checkStatsHandling, then retries the
                // handshake. Both steps run on every daily alarm.
                StatsHelper.checkStatsHandling(context, "Alarm");

                //try to handshake again in case it didnt succeed
                UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
                break;
        }
    }
}
