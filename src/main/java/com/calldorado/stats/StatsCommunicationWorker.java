/*
 * Receives stat events through WorkManager input data, stores them in a local stats database, and
 * uploads the pending rows to the configured stats server in batches. doWork reads an "action"
 * string and routes to the insert, ping or dispatch paths. A dispatch reads up to the server-set
 * row limit from StatsDbHelper, prefixes a header from StatsHelper, and POSTs the text. The result
 * is then reported back through StatsHelper.handleDispatchCompleted. After a successful upload the
 * worker reads the next batch again, so one run keeps sending until the table is empty or a post
 * fails.
 */
package com.calldorado.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.configs.DebugConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.AppUtils;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NotificationUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import kotlin.coroutines.Continuation;

/**
 * Each instance handles one unit of work, whose kind is chosen by the "action" key in its input
 * Data; the instance itself holds no state between calls beyond that input.
 */
public class StatsCommunicationWorker extends CoroutineWorker {

    private static final String TAG = "StatsCommunicationWorker";

    public StatsCommunicationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Both debug flags must be on to halt; when halted, no rows are read and no new stat alarm is
     * scheduled either. Otherwise the alarm is rescheduled only after dispatchPendingRows returns,
     * which includes any chain of follow-up batches.
     */
    private void dispatchAndSetAlarm() {
        DebugConfig debugConfig = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getDebugConfig();
        if (debugConfig.isQwcbEnabled() && debugConfig.isDebugHaltStats()) {
            ClogLogger.logDebug(TAG, "dispatchAndSetAlarm: NOT sending stats. Halting enabled");
            return;
        }
        dispatchPendingRows();

        StatsHelper.scheduleStatAlarm(getApplicationContext());
    }

    /**
     * Debug-only: posts a local notification per successful batch when both debug flags allow it,
     * and does nothing otherwise.
     */
    private void notifyDispatched(int size) {
        Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
        if (configs.getDebugConfig().isQwcbEnabled()) {
            if (configs.getDebugConfig().isStatsNotifications()) {
                // The channel is created before building the notification so the "Stat_debug"
                // channel id exists on platforms that require channels.
                NotificationUtil.createNotificationChannel(getApplicationContext(), "Stat", "", "Stat_debug");

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Stat_debug")
                        .setSmallIcon(R.drawable.cdo_ic_re_star)
                        .setContentTitle("Stat sent!")
                        .setContentText("Dispatching " + size + " stats from " + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_work_manager_activator", ""))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // A random id below 100000 is used, so successive notifications usually stack
                // instead of replacing each other; ids can collide occasionally.
                notificationManager.notify(new Random().nextInt(100000), notificationBuilder.build());
            }
        }
    }

    /**
     * Null or empty event strings are ignored. The app version is attached to each stored row via
     * StatModel.
     */
    private void saveEventToDb(String eventString, long timestamp, String adUnitIDString, int numberOfTries) {
        ClogLogger.logDebug(TAG, "Saving event to local db: " + eventString + ",    timestamp = " + timestamp + ",    adUnitID = " + adUnitIDString);
        if (eventString != null
                && !TextUtils.isEmpty(eventString)) {

            String version = CalldoradoApplication.getInstance(getApplicationContext()).getVersion();
            long id = StatsDbHelper.getInstance(getApplicationContext()).insertEvent(new StatModel(eventString, timestamp, adUnitIDString, version));

            // insertEvent returning -1 is treated as a failed insert. Starting with numberOfTries
            // = 1, failures retry at 2 and then 3, so at most three inserts are attempted.
            if (id != -1) {
                ClogLogger.logInfo(TAG, "handleStringEventDispatch for rowID = " + id);
            } else if (numberOfTries < 3) {
                saveEventToDb(eventString, timestamp, adUnitIDString, ++numberOfTries);
            }

            // Saving a consent revocation triggers an immediate upload instead of waiting for the
            // next scheduled alarm, so the revocation reaches the server promptly.
            if ("user_consent_revoked_by_user".equals(eventString)) {
                ClogLogger.logDebug(TAG, "consent revoked by user -dispatching event");
                enqueueStatSubmission(getApplicationContext(), "User revoke");
            }

        }
    }

    /**
     * Reads one batch of at most the server-configured row limit. An empty batch still counts as a
     * dispatch and updates the last-dispatch time, so nothing is posted but the scheduling state
     * moves forward.
     */
    private void dispatchPendingRows() {
        StatsDbHelper statsDbHelper = StatsDbHelper.getInstance(getApplicationContext());
        getMemoryInfo();

        int dispatchLimit = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getSendStatsLimit();
        ClogLogger.logDebug(TAG, "Row limit from server = " + dispatchLimit);
        // Rows returned here stay in the database until handleDispatchCompleted is called with the
        // batch and its status.
        StatBatch statBatch = statsDbHelper.getEvents(dispatchLimit);
        if (statBatch.isEmpty()) {
            StatsHelper.saveLastDispatchTime(getApplicationContext());

            ClogLogger.logDebug(TAG, "Rows are empty, returning");
            return;
        }
        dispatchBatch(statBatch);
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo;
    }

    /**
     * Builds one stored event from the input Data: the event string followed by every remaining
     * key. For event "call_end" with an extra key "dur" holding 5, the stored string is
     * "call_end;dur=5". The "action" key read by doWork is not excluded, so it is appended too.
     */
    private void dispatchInputEvent(Data data) {
        if (data == null) {
            return;
        }
        // A missing timestamp defaults to 0, and a missing ad unit id stays null; both are passed
        // to saveEventToDb unchanged.
        long eventTimestamp = data.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0);
        String adUnitIDString = data.getString("PARAM_EXTRA_AD_UNIT_ID_STRING");
        String stringEvent = data.getString("com.calldorado.stats.receiver.extra.event_string");
        if (stringEvent == null) {
            return;
        }
        StringBuilder argsData = new StringBuilder(stringEvent);
        Map<String, Object> stringObjectMap = data.getKeyValueMap();
        Set<String> parameterKeys = stringObjectMap.keySet();

        // Every extra key besides the fixed ones is appended as ";key=value"
        for (String key : parameterKeys) {
            if (!(Objects.equals(key, "PARAM_EXTRA_EVENT_TIMESTAMP") ||
                    Objects.equals(key, "PARAM_EXTRA_AD_UNIT_ID_STRING") ||
                    Objects.equals(key, "com.calldorado.stats.receiver.extra.event_string"))) {

                // Keys whose value is null are skipped, so no ";key=null" fragment is written.
                if (stringObjectMap.get(key) != null) {
                    argsData.append(";").append(key).append("=").append(stringObjectMap.get(key));
                }
            }
        }
        // Starts the insert with try count 1, giving the full three insert attempts.
        saveEventToDb(argsData.toString(), eventTimestamp, adUnitIDString, 1);
    }

    /**
     * The request body is the StatsHelper header built from the batch followed directly by the
     * batch's own stat string, with no separator added here.
     */
    private void dispatchBatch(StatBatch statBatchList) {
        ClogLogger.logInfo(TAG, "Trying to dispatch " + statBatchList.size() + " event(s) in this batch");
        StringBuilder allEvents = new StringBuilder();
        allEvents.append(StatsHelper.buildStatHeader(getApplicationContext(), statBatchList));
        String allEventString = statBatchList.toStatString();

        ClogLogger.logDebug(TAG, "allEvents = " + allEventString);
        allEvents.append(allEventString);
        postEvents(allEvents.toString(), statBatchList);
    }

    /**
     * Success means only an HTTP 200 response. Any other code, a timeout, or any other exception
     * leaves success false. The batch is reported only after the finally block has logged the
     * response and disconnected.
     */
    private void postEvents(String allEvents, StatBatch statBatchList) {
        ClogLogger.logInfo(TAG, "Dispatching event: " + allEvents);

        boolean success = false;
        HttpURLConnection connection = null;

        try {
            String baseUrl = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsUrl();
            ClogLogger.logDebug(TAG, "url = " + baseUrl);

            URL url = new URI(baseUrl).toURL();

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is taken from the UTF-8 bytes, matching the encoding used by the writer
            // below, not from the character count.
            connection.setRequestProperty("Content-Length", Integer.toString(allEvents.getBytes(StandardCharsets.UTF_8).length));
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            // Tags this thread's network traffic for TrafficStats accounting; the finally block
            // clears the tag on every path.
            TrafficStats.setThreadStatsTag(3520);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(allEvents);
            writer.flush();
            writer.close();
            out.close();
            connection.connect();

            ClogLogger.logDebug(TAG, statBatchList.size()  + " event(s) strings dispatched");
            // getResponseCode blocks until the server answers or the 10-second read timeout
            // expires, which then lands in the SocketTimeoutException branch.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                success = true;
                ClogLogger.logInfo(TAG, "Successfully dispatched " + statBatchList.size() + " event(s) with the following rowIds " + statBatchList.toString());

            } else {
                ClogLogger.logError(TAG, "Failed to dispatch " + statBatchList.size() + " event(s)");
            }
        } catch (SocketTimeoutException socketException) {
            ClogLogger.logWarn(TAG, "Stat transmission failed because of a SocketTimeoutException! The batch of " + statBatchList.size() + " events not sent this round.");
        } catch (Exception ex) {
            ClogLogger.logWarn(TAG, "Stat transmission failed! The batch of " + statBatchList.size() + " events not sent this round.      exception = " + ex.getMessage());
        } finally {
            if (connection != null) {
                try {
                    // The response code is queried again only for logging; if the connection never
                    // opened, this throws and is swallowed, so the cleanup still reaches
                    // disconnect.
                    int requestStatusCode = connection.getResponseCode();
                    String requestStatusMessage = connection.getResponseMessage();
                    ClogLogger.logDebug(TAG, "Statserver: requestStatusCode = " + requestStatusCode + ", requestStatusMessage = " + requestStatusMessage);
                } catch (Exception e) {
                    ClogLogger.logDebug(TAG, "Exception on response message and code");
                }
                connection.disconnect();
            } else {
                ClogLogger.logError(TAG, "connection is null");
            }
            TrafficStats.clearThreadStatsTag();
        }
        if (success) {
            reportBatchSuccess(statBatchList);
        } else {
            reportBatchFailure(statBatchList);
        }
    }

    /**
     * Empty batches are only logged; otherwise the batch is passed on with a fail status, and
     * whatever happens to those rows is decided in StatsHelper.
     */
    private void reportBatchFailure(StatBatch statBatchList) {
        if (!statBatchList.isEmpty()) {
            statBatchList.setStatus(StatBatch.BatchStatus.STATUS_FAIL);
            ClogLogger.logInfo(TAG, "Handle dispatch completed reportError for ids above");
            StatsHelper.handleDispatchCompleted(getApplicationContext(), statBatchList);
        } else {
            ClogLogger.logWarn(TAG, "ids = null in reportError");
        }
    }

    /**
     * Records the dispatch time and posts the debug notification before the database is updated.
     * Then it checks the batch for a consent revocation and finally starts the next batch.
     */
    private void reportBatchSuccess(StatBatch statBatch) {
        StatsHelper.saveLastDispatchTime(getApplicationContext());

        notifyDispatched(statBatch.size());

        if (!statBatch.isEmpty()) {

            statBatch.setStatus(StatBatch.BatchStatus.STATUS_SUCCESS);
            ClogLogger.logInfo(TAG, "Handle dispatch completed reportSuccess for ids above");

            StatsHelper.handleDispatchCompleted(getApplicationContext(), statBatch);

            // When the uploaded batch contained a consent revocation, matching receivers are told
            // the data was cleared before the local app data is deleted. Receivers therefore hear
            // of it while this app's data still exists.
            if (statBatch.containsStat("user_consent_revoked_by_user")) {
                Intent intent = new Intent("com.calldorado.android.intent.DATA_CLEARED");
                intent.putExtra("packageName", getApplicationContext().getPackageName());

                IntentUtil.broadcastToMatchingReceiverComponents(getApplicationContext(), intent);
                AppUtils.deleteAppData(getApplicationContext());

            }

            // Recursing here drains the table batch by batch; the chain stops at the first empty
            // read or the first failed post.
            dispatchPendingRows();
        } else {
            ClogLogger.logWarn(TAG, "statBatchList is empty in reportSuccess");
        }
    }

    /**
     * Logs daily and monthly active-user stats; nothing is uploaded here, so they wait for a later
     * dispatch.
     */
    private void pingStats() {
        StatsHelper.logDailyActiveUsers(getApplicationContext());
        StatsHelper.logMonthlyActiveUsers(getApplicationContext());
    }

    private void pingInactive() {
        StatsHelper.logDailyInactiveUsers(getApplicationContext());
        StatsHelper.logMonthlyInactiveUsers(getApplicationContext());
    }


    /**
     * A null value is replaced by the "from" input key, so callers can leave the activator label
     * to the work request. The label is saved before dispatching; the debug notification later
     * shows the "last_work_manager_activator" preference.
     */
    public void enqueueStatSubmission(Context context, String value) {

        if(value == null){
           value = getInputData().getString("from");
        }
        StatsHelper.saveLastWorkManagerActivator(context, value);

        dispatchAndSetAlarm();
    }

    @Override
    public Object doWork(Continuation continuation) {
        ClogLogger.logDebug(TAG, "doWork: START");
        boolean statsEnabled = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().isStatsEnabled();
        if (!statsEnabled) {
            ClogLogger.logDebug(TAG, "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + statsEnabled);
            return Result.success();
        }

        Data data = this.getInputData();


        String action = data.getString("action");
        if (action != null && !action.isEmpty()) {

            switch (action) {
                case "com.calldorado.stats.action.dispatch_stat_event":
                    ClogLogger.logDebug(TAG, "ACTION_DISPATCH_STAT_EVENT");

                    dispatchAndSetAlarm();
                    break;
                case "com.calldorado.stats.action.ping_event":
                    ClogLogger.logDebug(TAG, "ACTION_PING");
                    pingStats();
                    break;
                case "com.calldorado.stats.action.inactive_ping_event":
                    ClogLogger.logDebug(TAG, "ACTION_PING_INACTIVE");
                    pingInactive();
                    break;
                // A stat that validates as false is dropped with success, while a validation
                // exception returns failure. The stored event has no extra parameters, unlike the
                // bundle case.
                case "com.calldorado.stats.action.insert_stat_event":

                    String stringEvent = data.getString("com.calldorado.stats.receiver.extra.event_string");

                    boolean isValidStat;
                    try {
                        isValidStat = StatsHelper.validateStat(stringEvent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.logError(TAG, "onHandleWork: Stat is invalid! " + stringEvent);
                        return Result.failure();
                    }
                    if (!isValidStat) {
                        return Result.success();
                    }

                    long atTimestamp = data.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0);
                    String adUnitIDString = data.getString("PARAM_EXTRA_AD_UNIT_ID_STRING");
                    saveEventToDb(stringEvent, atTimestamp, adUnitIDString, 1);
                    // Events in the critical list are uploaded right away, with the activator
                    // recorded as "Critical stat: " plus the event name.
                    if (stringEvent != null
                            && AutoGenStats.getCriticalStats() != null
                            && AutoGenStats.getCriticalStats().contains(stringEvent)) {
                        ClogLogger.logDebug(TAG, "ACTION_DISPATCH_STAT_EVENT from critical");
                        StatsHelper.saveLastWorkManagerActivator(getApplicationContext(), "Critical stat: " + stringEvent);

                        dispatchAndSetAlarm();
                    }

                    break;
                // Here a null event string returns failure before validation. The stat is then
                // stored through dispatchInputEvent, which appends the other input keys as
                // parameters.
                case "com.calldorado.stats.action.insert_stat_with_bundle_event":
                    String event = data.getString("com.calldorado.stats.receiver.extra.event_string");
                    if (event == null) {
                        return Result.failure();
                    }
                    try {
                        ClogLogger.logDebug(TAG, "event to insert = " + event);
                        boolean isvalid = StatsHelper.validateStat(event);
                        if(!isvalid){
                            return Result.success();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.logError(TAG, "onHandleWork: Stat is invalid! " + event);
                        return Result.failure();
                    }

                    dispatchInputEvent(data);

                    break;
                case "com.calldorado.stats.action.dispatch_stat_array_event_string":
                    // Each array entry shares the same timestamp and ad unit id from the input. If
                    // validating an entry throws, the work fails, but earlier entries have already
                    // been saved. A false result from validateStat does not skip the entry.
                    String[] arrayEvent = data.getStringArray("com.calldorado.stats.receiver.extra.event_array");
                    for (String stat : arrayEvent) {
                        try {
                            StatsHelper.validateStat(stat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClogLogger.logError(TAG, "onHandleWork: Stat is invalid!");
                            return Result.failure();
                        }
                        ClogLogger.logDebug(TAG, "Stat = " + stat);
                        long timeOfStat = data.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0);
                        String adUnitID = data.getString("PARAM_EXTRA_AD_UNIT_ID_STRING");
                        saveEventToDb(stat, timeOfStat, adUnitID, 1);
                        ClogLogger.logInfo(TAG, "ACTION_PERMISSION_CLICK_EVENT: " + stat);
                    }

                    break;
                // This action always reports failure without touching the database or network.
                case "com.calldorado.stats.action.test":

                    return Result.failure();
                default:
                    ClogLogger.logWarn(TAG, "Default case...");
                    break;

            }

            ClogLogger.logDebug(TAG, "doWork: END");
            return Result.success();
        } else {
            return Result.failure();
        }
    }
}
