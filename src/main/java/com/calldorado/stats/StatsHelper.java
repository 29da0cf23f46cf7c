/*
 * Static helpers that build, validate, schedule and prune stat events. buildStatHeader and
 * buildStatEvent produce the semicolon-separated key=value text that StatBatch.toStatString
 * assembles for sending, and handleDispatchCompleted then deletes a batch's rows through the
 * StatsDbHelper singleton only when the batch is marked successful. Sending is throttled by the
 * default SharedPreferences key "last_stats_dispatch": saveLastDispatchTime writes it, and
 * hoursSinceLastDispatch reads it when checkStatsHandling decides whether to dispatch before it
 * always (re)registers the periodic WorkManager job. The daily and monthly user methods write one
 * marker row per period, each guarded by its own timestamp slot in StatsDbHelper.
 */
package com.calldorado.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.SdkConfig;
import com.calldorado.log.ClogLogger;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A collection of helper methods
 */
public abstract class StatsHelper
{
    private static final String TAG = "StatsHelper";

    /**
     * Look if device is currently connected to internet and return true or false
     *
     * @param context
     * @return true or false
     */
    public static boolean isNetworkConnected(Context context)
    {
        // A null context short-circuits to false before any system service lookup.
        if (context == null)
        {
            return false;
        } else
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isWifi = false;
            boolean isMobile = false;

            // Only entries whose type name is WIFI or MOBILE, compared case-insensitively, are
            // counted; one connected entry of either type is enough for true, and any other type
            // is ignored.
            for (NetworkInfo info : connMgr.getAllNetworkInfo())
            {
                if (info.getTypeName().equalsIgnoreCase("WIFI"))
                {
                    if (info.isConnected())
                    {
                        isWifi = true;
                    }
                }

                if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                {
                    if (info.isConnected())
                    {
                        isMobile = true;
                    }
                }
            }

            return isWifi || isMobile;
        }
    }

    /**
     * Return current country code, the configured override if set and not empty, else the network country
     *
     * @param context
     * @return lower case country code, or an empty string if unavailable
     */
    public static String getCountryCode(Context context)
    {
        // A non-empty debug override wins and is returned exactly as configured, without the
        // lowercasing applied to the network value.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCountryCode() != null
                && !CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCountryCode().isEmpty())
        {
            return CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCountryCode();
        }

        String countryCode = "";

        try
        {
            // Get country from SIM
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context
                    .TELEPHONY_SERVICE);

            if (tm != null) {
                // Locale.ENGLISH keeps the lowercasing independent of the device language. Any
                // exception, like a missing telephony service, leaves the result as an empty
                // string.
                countryCode = tm.getNetworkCountryIso().toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e)
        {
            countryCode = "";
        }

        return countryCode;
    }

    /**
     * Builds the semicolon-separated stat header
     *
     * @param context
     * @param statBatchList
     * @return generated header
     */

    public static String buildStatHeader(Context context, StatBatch statBatchList)
    {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context.getApplicationContext());
        Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

        String packageName = context.getPackageName();
        String country = getCountryCode(context.getApplicationContext());
        String version = "";

        // The version is taken from the batch's first model so the header matches the events being
        // sent; with a null or empty batch the running app version is used instead.
        if (statBatchList != null && !statBatchList.isEmpty())
        {
            version = statBatchList.get(0).getCdoVersion();

        } else
        {
            version = app.getVersion();
        }

        String bnid = app.getBundleId();
        String clid = configs.getClientConfig().getGuid();
        String apid = configs.getClientConfig().getAppId();
        String adid = app.getConfigs().getCommunicationConfig().getAdid();

        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(Build.VERSION.SDK_INT);
        String osVersion = builder.toString();
        String appVersion = null;
        String appVersionCode = null;

        // If the package lookup fails, appVersion and appVersionCode stay null and the header then
        // contains the literal text "app-version=null" and "app-version-code=null".
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            builder = new StringBuilder();
            builder.append("");
            builder.append(pInfo.versionName);
            appVersion = builder.toString();
            builder = new StringBuilder();
            builder.append("");
            builder.append(pInfo.versionCode);
            appVersionCode = builder.toString();
            ClogLogger.logDebug(TAG, "appVersionCode = " + appVersionCode);
            ClogLogger.logDebug(TAG, "appVersion = " + appVersion);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The resource is looked up by name at runtime; 0 means the host app has no such string,
        // and optin-version is then sent empty.
        int optinResId = context.getResources().getIdentifier("OPTIN_VERSION_ID", "string", context
                .getPackageName());
        String optinversion = "";
        if (optinResId != 0)
        {
            optinversion = context.getResources().getString(optinResId);
        }

        // Keys always appear in this fixed order, each pair ending in ';'. Null values are
        // concatenated as the text "null", e.g. "adid=null;".
        return "package=" + packageName + ";" +
                "adid=" + adid + ";" +
                "bnid=" + bnid + ";" +
                "clid=" + clid + ";" +
                "country=" + country + ";" +
                "version=" + version + ";" +
                "apid=" + apid + ";" +
                "os-version=" + osVersion + ";" +
                "app-version=" + appVersion + ";" +
                "manufacturer=" + manufacturer + ";" +
                "model=" + model + ";" +
                "app-version-code=" + appVersionCode + ";" +
                "optin-version=" + optinversion + ";";
    }

    /**
     * Builds the semicolon-separated event string, skipping null values and a timestamp of -1
     *
     * @param statEvent
     * @param timestamp
     * @param adUnitID
     * @param cdoVersion
     * @return the event string
     */
    public static String buildStatEvent(String statEvent, long timestamp, String
            adUnitID, String cdoVersion)
    {
        // Each field is written only when present. For example ("call", 123, "unit", null) gives
        // "event=call;time=123;adunitid=unit;", and a timestamp of -1 drops the time pair
        // entirely.
        ClogLogger.logDebug(TAG, " Timestamp added before server transmit: " + timestamp);

        StringBuilder sb = new StringBuilder();
        if (statEvent != null)
        {
            sb.append("event=").append(statEvent).append(";");
        }
        if (timestamp != -1)
        {
            sb.append("time=").append(timestamp).append(";");
        }
        if (adUnitID != null)
        {
            sb.append("adunitid=").append(adUnitID).append(";");
        }
        if (cdoVersion != null)
        {
            sb.append("version=").append(cdoVersion).append(";");
        }


        return sb.toString();
    }

    public static void handleDispatchCompleted(Context context, StatBatch
            statBatchList)
    {
        // Only a successful batch has its rows deleted; a failed batch is left in the database so
        // the next batch picks the same events up again.
        if (statBatchList != null && !statBatchList.isEmpty())
        {
            switch (statBatchList.getStatus())
            {
                case STATUS_SUCCESS:
                    ClogLogger.logDebug(TAG, "Completed " + statBatchList.size() + " events in " +
                            "string dispatch");
                    StatsDbHelper.getInstance(context).deleteEvents(statBatchList);
                    break;

                case STATUS_FAIL:
                    ClogLogger.logDebug(TAG, "Error did not send stat batch. " + statBatchList
                            .size() + " events stay in the database until nex batch");
                    break;

                default:
                    ClogLogger.logWarn(TAG, "No status on batch");
                    break;
            }
        } else
        {
            ClogLogger.logWarn(TAG, "statBatchList = null or empty in" +
                    " handleServiceDispatchCompletedCall");
        }
    }


    /**
     * Copies a list of strings into an array
     *
     * @param strings
     * @return the array, empty for a null or empty list
     */
    public static String[] toStringArray(List strings)
    {
        // Each element is cast to String, so the list must hold only Strings or a
        // ClassCastException is thrown.
        if (strings != null && !strings.isEmpty())
        {
            String[] arr = new String[strings.size()];
            for (int i = 0; i < strings.size(); i++)
            {
                arr[i] = (String) strings.get(i);
            }

            return arr;
        }

        return new String[0];
    }

    /**
     * Add stat once per day showing active users, checks also if date has changed
     *
     * @param context
     */
    public static void logDailyActiveUsers(Context context)
    {
        Calendar today = Calendar.getInstance();
        Calendar prevDateDaily = Calendar.getInstance();

        // Slot 0 holds the last write time for this marker. A row is added when nothing was stored
        // yet (0) or when the day of month or the month differs from today; e.g. last write on 5
        // March and today 5 April differ in month, so a row is written.
        long timestamp = StatsDbHelper.getInstance(context).getActiveUserTimestamp(context, 0);
        prevDateDaily.setTimeInMillis(timestamp);

        if (timestamp == 0 || (prevDateDaily.get(Calendar.DATE) != today.get(Calendar.DATE)) ||
                prevDateDaily.get(Calendar.MONTH) != today.get(Calendar.MONTH))
        {
            String userId = CalldoradoApplication.getInstance(context).getVersion();
            StatModel statModel = new StatModel("ActiveUsersOld", System.currentTimeMillis(),
                    null, userId);
            long rowID = StatsDbHelper.getInstance(context).insertEvent(statModel);
            // The slot is updated only after the insert returns a row id other than -1, so a
            // failed insert is retried on the next call.
            if (rowID != -1)
            {
                StatsDbHelper.getInstance(context).setActiveUserTimestamp(context, 0, today
                        .getTimeInMillis());
                ClogLogger.logInfo(TAG, "addDailyActiveUsersStat for rowID = " + rowID);
            } else
            {
                ClogLogger.logError(TAG, "addDailyActiveUsersStat for rowID = " + rowID);

            }
        }
    }

    /**
     * Add stat once per day for inactive users, checks also if date has changed
     *
     * @param context
     */
    public static void logDailyInactiveUsers(Context context)
    {
        Calendar today = Calendar.getInstance();
        Calendar prevDateDaily = Calendar.getInstance();

        // Same once-per-day rule as logDailyActiveUsers, but with its own slot 2 so the two
        // markers are tracked independently.
        long timestamp = StatsDbHelper.getInstance(context).getActiveUserTimestamp(context, 2);
        prevDateDaily.setTimeInMillis(timestamp);

        if (timestamp == 0 || (prevDateDaily.get(Calendar.DATE) != today.get(Calendar.DATE)) ||
                prevDateDaily.get(Calendar.MONTH) != today.get(Calendar.MONTH))
        {
            String userId = CalldoradoApplication.getInstance(context).getVersion();
            StatModel statModel = new StatModel("InactiveUsers", System.currentTimeMillis(),
                    null, userId);
            long rowID = StatsDbHelper.getInstance(context).insertEvent(statModel);
            if (rowID != -1)
            {
                StatsDbHelper.getInstance(context).setActiveUserTimestamp(context, 2, today
                        .getTimeInMillis());
                ClogLogger.logInfo(TAG, "addDailyInactiveUsersStat for rowID = " + rowID);
            } else
            {
                ClogLogger.logError(TAG, "addDailyInactiveUsersStat for rowID = " + rowID);
            }
        }
    }

    /**
     * Add stat once per month for active users, checks also if date has changed
     *
     * @param context
     */
    public static void logMonthlyActiveUsers(Context context)
    {
        Calendar today = Calendar.getInstance();
        Calendar prevDateMonthly = Calendar.getInstance();

        long timestamp = StatsDbHelper.getInstance(context).getActiveUserTimestamp(context, 1);
        prevDateMonthly.setTimeInMillis(timestamp);

        // Slot 1; comparing month together with year means the same month in a different year
        // still counts as a new period.
        if (timestamp == 0 || (prevDateMonthly.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                || (prevDateMonthly.get(Calendar.YEAR)) != today.get
                (Calendar.YEAR)))
        {
            String userId = CalldoradoApplication.getInstance(context).getVersion();
            StatModel statModel = new StatModel("MonthlyActiveUsersOld", System.currentTimeMillis(),
                    null, userId);

            long rowID = StatsDbHelper.getInstance(context).insertEvent(statModel);
            if (rowID != -1)
            {
                StatsDbHelper.getInstance(context).setActiveUserTimestamp(context, 1, today
                        .getTimeInMillis());
                ClogLogger.logInfo(TAG, "addMonthlyActiveUsersStat for rowID = " + rowID);
            } else
            {
                ClogLogger.logError(TAG, "addMonthlyActiveUsersStat for rowID = " + rowID);
            }
        }

    }

    /**
     * Add stat once per month for inactive users, checks also if date has changed
     *
     * @param context
     */
    public static void logMonthlyInactiveUsers(Context context)
    {
        Calendar today = Calendar.getInstance();
        Calendar prevDateMonthly = Calendar.getInstance();

        long timestamp = StatsDbHelper.getInstance(context).getActiveUserTimestamp(context, 3);
        prevDateMonthly.setTimeInMillis(timestamp);

        // Same once-per-month rule as logMonthlyActiveUsers, tracked in its own slot 3.
        if (timestamp == 0 || (prevDateMonthly.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                || (prevDateMonthly.get(Calendar.YEAR)) != today.get
                (Calendar.YEAR)))
        {
            String userId = CalldoradoApplication.getInstance(context).getVersion();
            StatModel statModel = new StatModel("MonthlyInactiveUsers", System.currentTimeMillis(),
                    null, userId);

            long rowID = StatsDbHelper.getInstance(context).insertEvent(statModel);
            if (rowID != -1)
            {
                StatsDbHelper.getInstance(context).setActiveUserTimestamp(context, 3, today
                        .getTimeInMillis());
                ClogLogger.logInfo(TAG, "addMonthlyInactiveUsersStat for rowID = " + rowID);
            } else
            {
                ClogLogger.logError(TAG, "addMonthlyInactiveUsersStat for rowID = " + rowID);
            }
        }
    }

    /**
     * Setup Alarm manager to Dispatch stats, used from every stat dispatch instance
     *
     * @param context
     */
    public static void scheduleStatAlarm(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context
                .ALARM_SERVICE);

        long current = Calendar.getInstance().getTimeInMillis();

        SdkConfig reportConfig = CalldoradoApplication.getInstance(context).getConfigs()
                .getCommunicationConfig();
        long interval;


        // A non-zero offset is used directly as the millisecond delay before the first alarm;
        // otherwise the first alarm waits one dispatch interval, e.g. 24 hours gives 24 × 60 × 60
        // × 1000 = 86,400,000 ms.
        if (reportConfig.getStatsAlarmOffset() == 0)
        {
            interval = (reportConfig.getDispatchEventsInterval() * 60 * 60 * 1000);
        } else
        {
            interval = reportConfig.getStatsAlarmOffset();
        }

        Intent alarmIntent = new Intent(context, StatsReceiver.class);
        alarmIntent.setAction("ACTION_DAILY_ALARM");
        // The fixed request code and action with FLAG_UPDATE_CURRENT make every call address the
        // same PendingIntent, so setRepeating replaces the existing alarm instead of adding
        // another.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent
                .FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null
        )
        {
            // Only the first trigger uses the offset; the repeat period is always the dispatch
            // interval converted from hours to milliseconds.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, current + interval, reportConfig
                    .getDispatchEventsInterval() * 60 * 60 * 1000, pIntent);
            ClogLogger.logDebug(TAG, "Stat alarm set/updated");
        } else
        {
            ClogLogger.logWarn(TAG, "AlarmManager was null - postponing stats");
        }
    }


    public static void setupStatsWorker(final Context context)
    {
        try
        {
            int sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            int workerInterval;
            // The debug flag forces a 15-minute period; otherwise the configured interval is
            // converted from hours to minutes, e.g. 12 becomes 720.
            if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDispatchEvery15Min())
            {
                workerInterval = 15;
            } else
            {
                workerInterval = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getWorkManagerInterval() * 60;
            }

            ClogLogger.logDebug(TAG, "setupStatsWorker: interval = " + workerInterval);

            Data inputData = new Data.Builder().putString("from", "stats_verifier").build();
            // Request periodic worker
            Constraints constraints = new Constraints.Builder()
                    .setRequiresBatteryNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();


            // Each run needs a connected network, while a low battery does not block it; "from" =
            // "stats_verifier" is passed to SendStatsWorker as input data.
            PeriodicWorkRequest verifierRequest = new PeriodicWorkRequest.Builder(SendStatsWorker.class, workerInterval, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .addTag("stats_verifier")
                    .setInputData(inputData)
                    .build();

            // With KEEP, an already enqueued "stats_verifier" job stays as it is and this request,
            // including any new interval, is discarded. Any exception during setup is printed and
            // swallowed.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("stats_verifier", ExistingPeriodicWorkPolicy.KEEP, verifierRequest);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void checkStatsHandling(Context context, String from)
    {
        // The worker is (re)registered after the dispatch check, whether or not a dispatch was
        // started.
        if (shouldDispatchStats(context))
        {
            ClogLogger.logDebug(TAG, "checkStatsHandling: from = " + from);
            StatsEventDispatcher.dispatchStatEvent(context, from);
        }
        setupStatsWorker(context);

    }


    static long hoursSinceLastDispatch(Context context)
    {
        long now = System.currentTimeMillis();
        // With no saved dispatch time the default is now, which yields 0 hours. Division
        // truncates, so 5,399,999 ms counts as 1 hour.
        long dispatchTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_stats_dispatch", now);
        return (now - dispatchTime) / 3600000L;
    }


    private static boolean shouldDispatchStats(Context context)
    {
        boolean should = false;
        // When configs are null, no dispatch happens.
        if (CalldoradoApplication.getInstance(context).getConfigs() != null)
        {
            int minHoursBetweenDispatch = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getStatSendingInterval();
            long hoursSinceDispatch = hoursSinceLastDispatch(context);
            // E.g. a minimum of 6 hours and 7 hours elapsed gives true; exactly 6 hours also
            // passes.
            should = hoursSinceDispatch >= minHoursBetweenDispatch;
        }


        return should;
    }

    /**
     * Saves unix timestamp in ms on last dispatch
     *
     * @param context
     */
    static void saveLastDispatchTime(Context context)
    {
        // Writes the key read by hoursSinceLastDispatch; apply stores it asynchronously, so a read
        // right after may come from the in-memory copy.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong
                ("last_stats_dispatch", System.currentTimeMillis()).apply();
    }

    /**
     * Save which WorkManager will send stats
     *
     * @param context
     */
    static void saveLastWorkManagerActivator(Context context, String from)
    {
        // Records the caller's tag under its own key; nothing in this class reads it back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString
                ("last_work_manager_activator", from).apply();
    }

    /**
     * Validates the Stat before it will be used
     *
     * @param stat - the stat to be used
     * @return true if the stat can be used
     * @throws Exception - throws stat with message indicating why it failed
     */
    public static boolean validateStat(String stat) throws Exception
    {
        boolean valid = false;

        // Stats carrying a topic-id or zone skip validation
        if (stat.contains(";topic-id=") || stat.contains(";zone="))
        {
            valid = true;
        } else
        {
            // Checks run in order: characters, then length, then ASCII, and the first failure
            // throws with its reason. The method therefore returns true or throws, never false.
            // E.g. "call_started" passes, while "call-started" throws for illegal chars.
            if (!containsIllegalChars(stat))
            {
                if (!isStatTooLong(stat))
                {
                    if (isAsciiOnly(stat))
                    {
                        valid = true;
                    } else
                    {
                        String msg = "Stat is invalid. " + stat + " is non-ASCII, only ASCII is allowed";
                        ClogLogger.logDebug(TAG, msg);
                        throw new Exception(msg);
                    }
                } else
                {
                    String msg = "Stat is invalid. " + stat + " has illegal length";
                    ClogLogger.logDebug(TAG, msg);
                    throw new Exception(msg);
                }
            } else
            {
                String msg = "Stat is invalid. " + stat + " has illegal chars";
                ClogLogger.logDebug(TAG, msg);
                throw new Exception(msg);
            }
        }

        return valid;
    }

    /**
     * Checks if a stat is longer than 70 chars
     *
     * @param stat
     * @return true if stat is longer than 70 chars
     */
    private static boolean isStatTooLong(String stat)
    {
        // The limit is inclusive: 70 characters pass and 71 fail.
        return stat.length() > 70;
    }

    /**
     * Checks if a stat contains any character that isn't part of the standard ASCII
     *
     * @param stat
     * @return true if all characters in the stat is part of the standard ascii character set
     */
    private static boolean isAsciiOnly(String stat)
    {
        boolean asciiOnly = true;
        // Below KitKat the encoder check is not made and every stat counts as ASCII.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            asciiOnly = StandardCharsets.US_ASCII.newEncoder().canEncode(stat);
        }
        return asciiOnly;
    }

    /**
     * Checks if a stat contains any special characters
     *
     * @param stat
     * @return true if the stat has characters other than letters, digits and underscores
     */
    private static boolean containsIllegalChars(String stat)
    {
        // The + quantifier requires at least one character, so an empty stat counts as having
        // illegal chars.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9_]+$");
        return !pattern.matcher(stat).matches();
    }

    public static void deleteStatsOlderThan(Context context, int hours)
    {
        // The age limit is passed in hours straight to the database helper.
        StatsDbHelper.getInstance(context).deleteEventsOlderThan(hours);
    }

    /**
     * Keeps at most maxCount stored stats; the oldest go first.
     */
    public static void limitStats(Context context, int maxCount)
    {
        // Loads every stored event and acts only when there are more than maxCount; after an
        // ascending sort by timestamp the leading surplus is deleted, e.g. 120 events with a limit
        // of 100 delete the 20 oldest.
        StatBatch events = StatsDbHelper.getInstance(context).getAllEvents();
        if (events.size() > maxCount)
        {
            events.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
            StatBatch oldest = new StatBatch();
            oldest.addAll(events.subList(0, events.size() - maxCount));
            StatsDbHelper.getInstance(context).deleteEvents(oldest);
        }
    }


    /**
     * Closes the stats database
     *
     * @param context
     */
    public static void closeDB(Context context)
    {
        // Closes the database held by the StatsDbHelper singleton for every caller that shares it.
        StatsDbHelper.getInstance(context).closeDb();
        ClogLogger.logDebug(TAG, "closeDB: for stats");
    }
}
