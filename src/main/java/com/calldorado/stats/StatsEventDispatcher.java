/*
 * Turns stats requests into intents tagged with an action string, flattens each intent's action
 * and extras into WorkManager Data, and enqueues a one-time request under the unique name
 * "cdo_stats_comm_worker". A communication-config flag picks AsyncStatsCommunicationWorker or
 * StatsCommunicationWorker. Only the action and extras reach the worker, so the component set on
 * the ping intents plays no part. Any failure while building or enqueueing is swallowed.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;

public abstract class StatsEventDispatcher
{

    private static final String TAG = "StatsEventDispatcher";
    private final static CharSequence marker = "first";

    /**
     * Adds no extras, so the worker's Data holds only the "action" key.
     */
    public static void dispatchActiveUserPing(Context context)
    {
        Intent intent = new Intent(context, StatsEventDispatcher.class);
        intent.setAction("com.calldorado.stats.action.ping_event");
        ClogLogger.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    public static void dispatchInactiveUserPing(Context context)
    {
        Intent intent = new Intent(context, StatsEventDispatcher.class);
        intent.setAction("com.calldorado.stats.action.inactive_ping_event");
        ClogLogger.logDebug(TAG, "insertStatEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    /**
     * Changes the caller's intent in place, overwriting any action it had; the event name is
     * expected under the "com.calldorado.stats.receiver.extra.event_string" extra.
     */
    public static void dispatchEvent(Context context, Intent intent)
    {
        intent.setAction("com.calldorado.stats.action.insert_stat_event");
        ClogLogger.logDebug(TAG, "insertStatEvent = " + intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string"));
        enqueueWork(context, intent);
    }

    /**
     * Extra values nested under "PARAM_EXTRA_EVENT_BUNDLE" are lifted to top-level keys by
     * intentToData.
     */
    public static void dispatchBundleEvent(Context context, Intent intent)
    {
        intent.setAction("com.calldorado.stats.action.insert_stat_with_bundle_event");
        ClogLogger.logDebug(TAG, "insertStatEvent = " + intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string"));
        enqueueWork(context, intent);
    }

    public static void dispatchEventArray(Context context, Intent intent)
    {
        intent.setAction("com.calldorado.stats.action.dispatch_stat_array_event_string");
        ClogLogger.logDebug(TAG, "insertStatArrayEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    /**
     * The "from" value becomes a Data entry with the same key.
     */
    public static void dispatchStatEvent(Context context, String from)
    {
        Intent intent = new Intent(context, StatsEventDispatcher.class);
        intent.setAction("com.calldorado.stats.action.dispatch_stat_event");
        intent.putExtra("from", from);
        enqueueWork(context, intent);
    }

    /**
     * Top-level extras are copied first and the nested event bundle second, so a nested key
     * overwrites a top-level one with the same name. For example, extras {event_string="x",
     * PARAM_EXTRA_EVENT_BUNDLE={count=3}} give Data {action, event_string="x", count=3}. Returns
     * null if reading the extras throws.
     */
    public static Data intentToData(Intent intent) {
        Data.Builder dataBuilder = new Data.Builder().putString("action", intent.getAction());

        try {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                dataBuilder = putBundleValues(dataBuilder, extras);

                // The bundle itself is not stored, because putBundleValues drops Bundle values, so
                // its contents must be copied here.
                if (extras.containsKey("PARAM_EXTRA_EVENT_BUNDLE")) {
                    Bundle eventBundle = extras.getBundle("PARAM_EXTRA_EVENT_BUNDLE");
                    if (eventBundle != null) {
                        dataBuilder = putBundleValues(dataBuilder, eventBundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
        return dataBuilder.build();
    }

    /**
     * Copies only String, Boolean, Long, Double, Integer and String[] values; null values and any
     * other type, such as Float or Bundle, are dropped silently. Returns the builder it was given.
     */
    private static Data.Builder putBundleValues(Data.Builder dataBuilder, Bundle bundle) {
        if (bundle != null && dataBuilder != null) {
            // put all values from bundle into dataBuilder

            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                if (value instanceof String) {
                    dataBuilder.putString(key, (String)value);
                } else if (value instanceof Boolean) {
                    dataBuilder.putBoolean(key, (Boolean)value);
                } else if (value instanceof Long) {
                    dataBuilder.putLong(key, (Long)value);
                } else if (value instanceof Double) {
                    dataBuilder.putDouble(key, (Double)value);
                } else if (value instanceof Integer) {
                    dataBuilder.putInt(key, (Integer)value);
                }  else if (value instanceof String[]) {
                    dataBuilder.putStringArray(key, (String[])value);
                }
            }
        }
        return dataBuilder;
    }

    /**
     * Any exception while reading the config or building the request returns before anything is
     * enqueued.
     */
    public static void enqueueWork(Context context, Intent intent)
    {
        Data inputData;
        OneTimeWorkRequest.Builder commWorkBuilder;
        try {
            boolean useAsync = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isLogAsync();
            // The async branch returns right after enqueueing and skips the event-name validation
            // below.
            if (useAsync) {
                inputData = intentToData(intent);
                ClogLogger.logDebug(TAG, "async enqueue: " + intent.getAction());
                commWorkBuilder = new OneTimeWorkRequest.Builder(AsyncStatsCommunicationWorker.class);
                if (inputData != null) {
                    commWorkBuilder.setInputData(inputData);
                }
                // APPEND_OR_REPLACE chains each request behind any pending one with the same name,
                // so stats run one at a time in enqueue order. A chain whose last request failed (an
                // invalid stat) is replaced, so the stats after it still run.
                WorkManager.getInstance(context).beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND_OR_REPLACE, commWorkBuilder.build()).enqueue();
                return;
            }

            inputData = intentToData(intent);
            ClogLogger.logDebug(TAG, "sync enqueue: " + intent.getAction());
            commWorkBuilder = new OneTimeWorkRequest.Builder(StatsCommunicationWorker.class);
            if (inputData != null) {
                commWorkBuilder.setInputData(inputData);
            }
        } catch (Exception e) {
            // This is reached when, for example, the application configs cannot be read.
            return;
        }

        try {
            // A false result only skips the verbose log; the request is still enqueued below.
            if (StatsHelper.validateStat(inputData.getString("com.calldorado.stats.receiver.extra.event_string"))) {
                ClogLogger.logVerbose(TAG, "event to insert " + inputData.getString("com.calldorado.stats.receiver.extra.event_string"));
            }
        } catch (Exception e) {
            // without input data nothing is enqueued
            try {
                // When inputData exists but validateStat threw, this logs and falls through to
                // enqueue; only a second exception returns early.
                ClogLogger.logError(TAG, "onHandleWork: Stat is invalid! " + inputData.getString("com.calldorado.stats.receiver.extra.event_string"));
            } catch (Exception e2) {
                return;
            }
        }

        try {
            // Uses the same unique name as the async branch, so sync and async requests join one
            // chain if the flag changes between calls; enqueue failures are ignored.
            WorkManager.getInstance(context).beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND_OR_REPLACE, commWorkBuilder.build()).enqueue();
        } catch (Exception e) {
        }
    }
}
