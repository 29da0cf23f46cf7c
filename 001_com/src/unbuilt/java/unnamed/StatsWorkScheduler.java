/*
 * Packs stats events into Intents that carry an action string and extras, converts them to
 * WorkManager Data, and enqueues a one-time worker. Each insert or dispatch method sets the
 * action, on a new Intent or on the caller's, and calls enqueueWork. enqueueWork picks the async
 * or the sync worker class from the communication config, and both kinds go into the same unique
 * work chain, so requests run one after another in enqueue order. Here the Intent only carries
 * data into intentToData.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.stats.AsyncStatsCommunicationWorker;
import com.calldorado.stats.StatsCommunicationWorker;
import com.calldorado.stats.StatsManager;

public abstract class StatsWorkScheduler {

    private static final String TAG = "lIG";

    public static void insertPingEvent(Context context) {
        Intent nightIntent = new Intent(context, StatsWorkScheduler.class);
        nightIntent.setAction("com.calldorado.stats.action.ping_event");
        ClogLogger.debug(TAG, "insertStatEvent - intent=" + nightIntent.toString());
        enqueueWork(context, nightIntent);
    }

    public static void insertInactivePingEvent(Context context) {
        Intent nightIntent = new Intent(context, StatsWorkScheduler.class);
        nightIntent.setAction("com.calldorado.stats.action.inactive_ping_event");
        ClogLogger.debug(TAG, "insertStatEvent - intent=" + nightIntent.toString());
        enqueueWork(context, nightIntent);
    }

    /**
     * Reuses the caller's Intent and overwrites its action; the event string extra is copied into
     * the worker data by intentToData.
     */
    public static void insertStatEvent(Context context, Intent intent) {
        intent.setAction("com.calldorado.stats.action.insert_stat_event");
        ClogLogger.debug(TAG, "insertStatEvent = " + intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string"));
        enqueueWork(context, intent);
    }

    public static void insertStatWithBundleEvent(Context context, Intent intent) {
        intent.setAction("com.calldorado.stats.action.insert_stat_with_bundle_event");
        ClogLogger.debug(TAG, "insertStatEvent = " + intent.getStringExtra("com.calldorado.stats.receiver.extra.event_string"));
        enqueueWork(context, intent);
    }


    public static void insertStatArrayEvent(Context context, Intent intent) {
        intent.setAction("com.calldorado.stats.action.dispatch_stat_array_event_string");
        ClogLogger.debug(TAG, "insertStatArrayEvent - intent=" + intent.toString());
        enqueueWork(context, intent);
    }

    /**
     * The from extra names the caller and reaches the worker as a string under "from".
     */
    public static void dispatchStatEvent(Context context, String from) {
        Intent nightIntent = new Intent(context, StatsWorkScheduler.class);
        nightIntent.setAction("com.calldorado.stats.action.dispatch_stat_event");
        nightIntent.putExtra("from", from);
        enqueueWork(context, nightIntent);
    }

    public static Data intentToData(Intent intent) {
        Data.Builder data = new Data.Builder().putString("action", intent.getAction());
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Top-level extras are copied first and then those of the nested event bundle, so
                // a nested key with the same name overwrites the top-level value.
                data = copyBundle(data, bundle);
                if (bundle.containsKey("PARAM_EXTRA_EVENT_BUNDLE")) {
                    Bundle extras = bundle.getBundle("PARAM_EXTRA_EVENT_BUNDLE");
                    if (extras != null) {
                        data = copyBundle(data, extras);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure null is returned, and enqueueWork skips setInputData when it gets null.
            return null;
        }
        return data.build();
    }

    private static Data.Builder copyBundle(Data.Builder data, Bundle bundle) {
        if (bundle != null && data != null) {
            for (String key : bundle.keySet()) {
                String key1 = key;
                Object value = bundle.get(key);
                // Null values and types other than the six below, such as nested Bundles, int
                // arrays or Parcelables, are skipped without notice; intentToData copies the
                // nested event bundle separately.
                if (value == null) continue;
                if (value instanceof String) {
                    data.putString(key1, (String) value);
                } else if (value instanceof Boolean) {
                    data.putBoolean(key1, (Boolean) value);
                } else if (value instanceof Long) {
                    data.putLong(key1, (Long) value);
                } else if (value instanceof Double) {
                    data.putDouble(key1, (Double) value);
                } else if (value instanceof Integer) {
                    data.putInt(key1, (Integer) value);
                } else if (value instanceof String[]) {
                    data.putStringArray(key1, (String[]) value);
                }
            }
        }
        return data;
    }

    private static final CharSequence firstLabel = "first";

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // The flag is read on every call, so changing the config changes which worker class
            // later events go to.
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isAsyncStatsEnabled()) {
                Data workerData = intentToData(intent);
                ClogLogger.debug(TAG, "async enqueue: " + intent.getAction());
                OneTimeWorkRequest.Builder _worker = new OneTimeWorkRequest.Builder(AsyncStatsCommunicationWorker.class);
                if (workerData != null) {
                    _worker.setInputData(workerData);
                }
                WorkManager workManager = WorkManager.getInstance(context);
                // APPEND queues new work behind unfinished work of the same unique name, so async
                // and sync requests share one ordered chain.
                workManager.beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND, _worker.build()).enqueue();
            } else {
                Data workerData = intentToData(intent);
                ClogLogger.debug(TAG, "sync enqueue: " + intent.getAction());
                OneTimeWorkRequest.Builder _worker = new OneTimeWorkRequest.Builder(StatsCommunicationWorker.class);
                if (workerData != null) {
                    _worker.setInputData(workerData);
                }
                try {
                    // This check only decides which log line is written; the request is enqueued
                    // whether or not the event passes.
                    if (StatsManager.isValidEvent(workerData.getString("com.calldorado.stats.receiver.extra.event_string")))
                        ClogLogger.verbose(TAG, "event to insert " + workerData.getString("com.calldorado.stats.receiver.extra.event_string"));
                } catch (Exception ex) {
                    ClogLogger.error(TAG, "onHandleWork: Stat is invalid! " + workerData.getString("com.calldorado.stats.receiver.extra.event_string"));
                }
                WorkManager workManager = WorkManager.getInstance(context);
                try {
                    workManager.beginUniqueWork("cdo_stats_comm_worker", ExistingWorkPolicy.APPEND, _worker.build()).enqueue();
                } catch (Exception ex) {
                    // enqueue failures are ignored
                }
            }
        } catch (Exception exception) {
            // failures while preparing the work are ignored
        }
    }
}
