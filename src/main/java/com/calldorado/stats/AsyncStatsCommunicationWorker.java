/*
 * Stores analytics events in a local database and uploads them in batches over HTTP, as a
 * WorkManager coroutine worker. doWork reads an "action" string from its input data and then logs
 * active or inactive user pings, saves one or several events, or starts a dispatch. A dispatch
 * runs dispatchPendingStats, transmitPendingRows, transmitBatch and sendBatchRequest, which posts
 * through one process-wide Volley queue. The Volley callbacks pass the batch to reportBatchSuccess
 * or reportBatchFailure, and a success calls transmitPendingRows again. The last-dispatch time in
 * the communication config acts as a 30-second gate: it is set just before a request is queued and
 * reset to 0 when that request finishes.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.configs.DebugConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.AppUtils;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NotificationUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import kotlin.coroutines.Continuation;

/**
 * doWork returns its Result without waiting for the network, so the upload outcome is handled in
 * Volley callbacks that can run after the work has already been reported finished.
 */
public class AsyncStatsCommunicationWorker extends CoroutineWorker {
    
    /**
     * Shared by every instance of this worker in the process. It is only read or assigned inside
     * the synchronized getRequestQueue and is never cleared once created.
     */
    private static RequestQueue requestQueue = null;

    public AsyncStatsCommunicationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    
    /**
     * The queue is created lazily, once per process, and then reused by every worker. On any
     * exception this returns null, and sendBatchRequest treats null as a failed batch.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        try {
            if (requestQueue == null) {
                ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Creating new RequestQueue");
                // The application context is used so the long-lived static queue does not keep a
                // reference to this worker's context.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                requestQueue.start();
            }
            return requestQueue;
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "getRequestQueue Exception caught: " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * We check for various flags, if all's well then we go ahead and dispatch the stats
     */
    private void dispatchPendingStats() {
        try {
            DebugConfig debugConfig;
            
            debugConfig = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getDebugConfig();
            
            // Halting needs both debug flags. When it applies, nothing is sent and the next stat
            // alarm is not scheduled either.
            if (debugConfig.isQwcbEnabled() && debugConfig.isDebugHaltStats()) {
                ClogLogger.logDebug("AsyncStatsCommunicationWorker", "dispatchAndSetAlarm: NOT sending stats. Halting enabled");
                return;
            }
            // Only queues the HTTP request, so the alarm below is scheduled before any server
            // response arrives.
            transmitPendingRows();   // Handles communication to our stats servers
    
            StatsHelper.scheduleStatAlarm(getApplicationContext());
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "dispatchAndSetAlarm Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Lets the user know that a stat was sent. Mostly used for debugging purposes.
     */
    private void sendDispatchNotification(int batchNumEvents) {
        try {
            Configs configs;
            configs = CalldoradoApplication.getInstance(getApplicationContext())
                    .getConfigs();
            // Shown only when both debug flags are on; otherwise the method does nothing.
            if (configs.getDebugConfig().isQwcbEnabled() && configs.getDebugConfig().isStatsNotifications()) {
                String debugChannelId = "Stat_debug";
                // The channel is created on every call before posting, so the notification has a
                // channel even on a first run.
                NotificationUtil.createNotificationChannel(
                        getApplicationContext(),
                        "Stat",
                        "",
                        debugChannelId);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), debugChannelId)
                                .setSmallIcon(R.drawable.cdo_ic_re_star)
                                .setContentTitle("Stat sent!")
                                .setContentText("Dispatching " + batchNumEvents + " stats from " + PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext())
                                        .getString("last_work_manager_activator", ""))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(getApplicationContext());
    
                // A random id from 0 to 99999 lets successive notifications usually stack instead
                // of replacing one another.
                notificationManager.notify(
                        new Random().nextInt(100000), notificationBuilder.build());
            }
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "sendStatNotification Exception caught: " + ex.getMessage());
        }
        
    }
    
    /**
     * Saves an event string in the local db
     */
    private void saveEvent(@Nullable String event, long timestamp, @Nullable String adUnitID, int retry) {
        long rowID;
        try {
            
            ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                    "Saving event to local db: " + event + ",    timestamp = " + timestamp + ",    adUnitID = " + adUnitID);
            
            // Null and empty events are dropped without touching the database, and the consent
            // check further down is skipped for them too.
            if (event == null) {
                return;
            }
            
            if (TextUtils.isEmpty(event)) {
                return;
            }
            
            String cdoVersion = CalldoradoApplication.getInstance(getApplicationContext())
                    .getVersion();
            
            StatModel statModel = new StatModel(event,
                    timestamp, adUnitID,
                    cdoVersion);
            // The stored model carries the current SDK version taken from the application object,
            // alongside the event, timestamp and ad unit id.
            rowID = StatsDbHelper.getInstance(getApplicationContext())
                    .insertEvent(statModel);
            
            // A row id of -1 means the insert failed. Callers start with retry = 1, so a failing
            // insert is tried with 1, 2 and 3 and then given up: three attempts in all.
            if (rowID == -1) {
                if (retry < 3) {
                    retry++;
                    saveEvent(event, timestamp, adUnitID, retry);
                }
            } else {
                ClogLogger.logInfo("AsyncStatsCommunicationWorker",
                        "handleStringEventDispatch for rowID = " + rowID);
            }
            
            // A revocation event is sent at once instead of waiting for the next scheduled
            // dispatch. The non-null "User revoke" label means dispatchStatEvents does not read
            // the input data.
            if ("user_consent_revoked_by_user".equals(event)) {
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "consent revoked by user -dispatching event");
                dispatchStatEvents(getApplicationContext(), "User revoke");
            }
            
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "handleStringEventDispatch Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Builds the stored event string for the bundle action from the event name plus every extra
     * key in the input data, then saves it through saveEvent.
     */
    private void buildEventFromData(Data inputData) {
        
        if (inputData == null) {
            return;
        }
        // A missing timestamp is stored as 0.
        long timestamp = inputData.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0L);
        String adUnitID = inputData.getString("PARAM_EXTRA_AD_UNIT_ID_STRING");
        String event = inputData.getString("com.calldorado.stats.receiver.extra.event_string");
        if (event == null) {
            return;
        }
        // Every other non-null entry is appended as ";key=value", in the map's iteration order.
        // For event "call_end" with extras duration=2.5 and count=3 the result is
        // "call_end;duration=2.5;count=3" or the same pairs in another order.
        StringBuilder builder = new StringBuilder(event);
        Map<String,Object> extras = inputData.getKeyValueMap();
        for (String key : extras.keySet()) {
            // The three keys that already feed the event name, timestamp and ad unit id are left
            // out, so they are not repeated in the string.
            if ((Objects.equals(key, "PARAM_EXTRA_EVENT_TIMESTAMP"))
                    || (Objects.equals(key, "PARAM_EXTRA_AD_UNIT_ID_STRING"))
                    || (Objects.equals(key, "com.calldorado.stats.receiver.extra.event_string"))) {
                // Skip
            } else {
                if (extras.get(key) != null) {
                    Object value = extras.get(key);
                    if (value instanceof Double) {
                        // Doubles are written with US symbols, without an exponent and with at
                        // most 15 decimals. So 1.0E-4 becomes "0.0001" and 2.0 becomes "2",
                        // independent of the device locale.
                        final Format format = new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(Locale.US));
                        builder.append(";").append(key).append("=").append(format.format(value));
                    } else {
                        builder.append(";").append(key).append("=").append(value);
                    }
                }
            }
        }
        // Starts the insert retry count at 1, the same as the other callers.
        saveEvent(builder.toString(), timestamp, adUnitID, 1);
    }
    
    /**
     * Reads up to the server's row limit of stored events and
     * transmits them as one batch when network is available and
     * enough time has passed since the last request.
     */
    private void transmitPendingRows() {
        try {
            StatBatch statBatch;
            boolean isServerReadyForScheduling;
            
            int rowLimit;
            
            // Open only when more than 30000 ms have passed since the stored dispatch time.
            // Because sendBatchRequest sets that time before queuing and both callbacks reset it
            // to 0, a value under 30 s old means a request is probably still in flight, while 0
            // always passes.
            isServerReadyForScheduling = (System.currentTimeMillis()
                    - CalldoradoApplication.getInstance(getApplicationContext()).getConfigs()
                    .getCommunicationConfig()
                    .getLastLogDispatch()) > 30000L;
            // Do we have network?
            boolean isNetworkAvailable = StatsHelper.isNetworkConnected(getApplicationContext());
            
            // Can we send our stats now?
            if (isNetworkAvailable && isServerReadyForScheduling) {
                StatsDbHelper dbHelper;
                dbHelper = StatsDbHelper.getInstance(getApplicationContext());
                
                // The batch size comes from the server-provided communication config and is passed
                // straight to getEvents.
                rowLimit = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig()
                        .getSendStatsLimit();
                ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Row limit from server = " + rowLimit);
                statBatch = dbHelper.getEvents(rowLimit);
                
                // An empty database still records a dispatch time through StatsHelper. This is
                // also where the success-driven loop from reportBatchSuccess ends.
                if (statBatch.isEmpty()) {
                    StatsHelper.saveLastDispatchTime(getApplicationContext());
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                            "Rows are empty, returning");
                    return;
                }
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "Attempting to dispatch " + statBatch.size() + " events");
                
                // At most one batch is sent per call; further batches follow only from the success
                // callback.
                transmitBatch(statBatch);
                
            } else if (!isNetworkAvailable) {
                // Network is checked first, so the "in progress" message below appears only when
                // the network is up but the 30-second gate is closed.
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "handleEventTransmissionForRowIDs - No network available");
                
            } else {
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "handleEventTransmissionForRowIDs - Dispatch in progress. Waiting....");
            }
            
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "handleEventTransmissionForRowIDs Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Receives a batch of stats, converts it to a string and sends it to the statBatch handler
     */
    private void transmitBatch(StatBatch statBatch) {
        try {
            
            ClogLogger.logInfo("AsyncStatsCommunicationWorker",
                    "Async: Trying to dispatch " + statBatch.size() + " event(s) in this batch");
            StringBuilder sb = new StringBuilder();
            // The request body is the header built by StatsHelper followed directly by the batch's
            // event string, with no separator added here.
            sb.append(StatsHelper.buildStatHeader(getApplicationContext(), statBatch));
            String allEvents = statBatch.toStatString();
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "allEvents = " + allEvents);
            sb.append(allEvents);
            sendBatchRequest(sb.toString(), statBatch);
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "transmitEvents Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Receives an event string and posts it to the stats url via Volley
     */
    private void sendBatchRequest(final String event, StatBatch statBatch) {
        ClogLogger.logInfo("AsyncStatsCommunicationWorker", "Dispatching event: " + event);
        
        RequestQueue objRequestQueue;
        String url =
                CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsUrl();
        // A null queue means creating it threw. That is treated as a failed batch, which also
        // reopens the dispatch gate.
        objRequestQueue = getRequestQueue(getApplicationContext());
        
        if (objRequestQueue == null) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "objRequestQueue was null. Cannot dispatch");
            reportBatchFailure(statBatch);
            return;
        }
        
        StringRequest strRequest = new StringRequest(
                Request.Method.POST, url,
                response -> {
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Volley Response");
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", response.toString());
                    reportBatchSuccess(statBatch);
                },
                error -> {
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Volley Error");
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", error.toString());
                    reportBatchFailure(statBatch);
                }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=utf-8";
            }
            
            @Override
            public byte[] getBody() {
                try {
                    // The body is the whole header-plus-events string as UTF-8 bytes, matching the
                    // charset declared in getBodyContentType.
                    return event == null ? null : event.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            event, "utf-8");
                }
                return null;
            }
            
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                // Only the HTTP status code is kept; the response body is discarded. A null
                // response yields an empty string.
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }
                ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Volley HTTP response Code " + responseString);
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
            
            @Override
            public Map getHeaders() {
                // Content-Length is the UTF-8 byte count, not the character count, so it matches
                // getBody; a "é" counts as 2.
                Map headers = new HashMap();
                headers.put("User-Agent", "Mozilla/5.0");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Content-Length", Integer.toString(event.getBytes(StandardCharsets.UTF_8).length));
                return headers;
            }
        };
        
        // Mark the request time before the request is queued
        CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig()
                .setLastLogDispatch(System.currentTimeMillis());
        // The dispatch time was stored just before this add, so a transmitPendingRows call made
        // while this request is pending finds the 30-second gate closed.
        objRequestQueue.add(strRequest);
    }
    
    /**
     * Handles the event of a stat batch transmission failing
     */
    private void reportBatchFailure(StatBatch statBatch) {
        // Resetting the dispatch time to 0 lets the next transmitPendingRows call send again at
        // once instead of waiting out the 30 s.
        try {
            // The last time we tried to send stats, failed so reset to 0 so it can be picked up again
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig()
                    .setLastLogDispatch(0L);
            
            // The batch is marked failed and handed to StatsHelper.handleDispatchCompleted, which
            // decides what happens to its stored rows.
            if (!statBatch.isEmpty()) {
                statBatch.setStatus(StatBatch.BatchStatus.STATUS_FAIL);
                ClogLogger.logInfo("AsyncStatsCommunicationWorker",
                        "Handle dispatch completed reportError for ids above");
                StatsHelper.handleDispatchCompleted(getApplicationContext(), statBatch);
            } else {
                ClogLogger.logWarn("AsyncStatsCommunicationWorker",
                        "ids = null in reportError");
            }
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "reportError Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Handles the event of a stat batch transmission success
     */
    private void reportBatchSuccess(StatBatch statBatch) {
        // Runs from the Volley response listener. Reopening the gate first is what lets the
        // transmitPendingRows call at the end send the next batch without waiting.
        try {
            // Reset the request time so the next batch can be sent right away
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setLastLogDispatch(0L);
            
            StatsHelper.saveLastDispatchTime(getApplicationContext());
    
            // The debug notification is posted before the empty check, so an empty batch still
            // produces one that reports 0 stats.
            sendDispatchNotification(statBatch.size());
            if (!statBatch.isEmpty()) {
                statBatch.setStatus(StatBatch.BatchStatus.STATUS_SUCCESS);
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "Successfully dispatched " + statBatch.size() + " events");
                ClogLogger.logInfo("AsyncStatsCommunicationWorker",
                        "Handle dispatch completed reportSuccess for ids above");
                // The batch is marked successful and handed to StatsHelper before the revocation
                // check and before the next batch is read.
                StatsHelper.handleDispatchCompleted(getApplicationContext(), statBatch);
    
                // The consent was revoked!
                if (statBatch.containsStat("user_consent_revoked_by_user")) {
                    // The data-cleared broadcast, with this package's name, goes out first; the
                    // app data is deleted only after it has been sent.
                    Intent intent = new Intent("com.calldorado.android.intent.DATA_CLEARED");
                    intent.putExtra("packageName", getApplicationContext().getPackageName());
                    IntentUtil.broadcastToMatchingReceiverComponents(getApplicationContext(), intent);
                    AppUtils.deleteAppData(getApplicationContext());
                }
    
                // Continues the chain: each success reads and posts the next batch until getEvents
                // returns nothing, the network drops, or a request fails.
                transmitPendingRows();  // Keep dispatching the rows until the db is empty
            } else {
                ClogLogger.logWarn("AsyncStatsCommunicationWorker",
                        "statBatchList is empty in reportSuccess");
            }
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "reportSuccess Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * adds the daily and monthly active user stats
     */
    private void addActiveUsersStats() {
        try {
            // Daily is logged before monthly. An exception in the daily call skips the monthly
            // one, because both share one try block.
            StatsHelper.logDailyActiveUsers(getApplicationContext());
            StatsHelper.logMonthlyActiveUsers(getApplicationContext());
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "addActiveUsersStatsOld Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * adds the daily and monthly inactive user stats
     */
    private void addInactiveUsersStats() {
        try {
            // Same order and shared try block as the active-user version: a daily failure skips
            // the monthly inactive log.
            StatsHelper.logDailyInactiveUsers(getApplicationContext());
            StatsHelper.logMonthlyInactiveUsers(getApplicationContext());
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "addInactiveUsersStats Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Called when we are ready to dispatch events from the DB.
     */
    public void dispatchStatEvents(Context context, String from) {
        try {
            // A null label falls back to the "from" value in this worker's input data, which may
            // itself be null.
            if (from == null) {
                from = getInputData().getString("from");
            }
            // The label is saved before dispatching so the debug notification sent on success can
            // name what started this dispatch.
            StatsHelper.saveLastWorkManagerActivator(context, from);
            dispatchPendingStats();   // Handles communication to our stats servers
        } catch (Exception ex) {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "dispatchStatEvents Exception caught: " + ex.getMessage());
        }
    }
    
    /**
     * Handles the action passed in the input data
     */
    @Nullable
    @Override
    public Object doWork(Continuation continuation) {
        
        try {
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "doWork: START");
            boolean serverEnabledStats;
            
            // With stats disabled the worker reports success, so WorkManager treats the work as
            // done and does not retry it.
            serverEnabledStats = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs()
                    .getCommunicationConfig().isStatsEnabled();
            
            if (!serverEnabledStats) {
                ClogLogger.logDebug("AsyncStatsCommunicationWorker",
                        "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + serverEnabledStats);
                return Result.success();
            }
            final Data inputData = getInputData();
            String action = inputData.getString(
                    "action");
            // A missing or empty action is the only input check that makes the whole work fail
            // before the switch.
            if (action == null || action.isEmpty()) {
                return Result.failure();
            }
            
            switch (action) {
                case "com.calldorado.stats.action.ping_event":
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "ACTION_PING");
                    
                    addActiveUsersStats();
                    break;
                case "com.calldorado.stats.action.inactive_ping_event":
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "ACTION_PING_INACTIVE");
                    
                    addInactiveUsersStats();
                    break;
                case "com.calldorado.stats.action.dispatch_stat_event":
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "ACTION_DISPATCH_STAT_EVENT");
                    dispatchPendingStats();   // Handles communication to our stats servers
                    break;
                // Requires the event name in the input data. A validation exception fails the
                // work, while a false result returns success so the event is dropped without a
                // retry.
                case "com.calldorado.stats.action.insert_stat_with_bundle_event": {
                    String event = inputData.getString("com.calldorado.stats.receiver.extra.event_string");
                    if (event == null) {
                        return Result.failure();
                    }
                    
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "event to insert = " + event);
                    boolean isValid;
                    try {
                        isValid = StatsHelper.validateStat(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.logError("AsyncStatsCommunicationWorker",
                                "onHandleWork: Stat is invalid! " + event);
                        return Result.failure();
                    }
                    if (!isValid) {
                        return Result.success();
                    }
                    
                    // buildEventFromData reads the event name from the same input data again and
                    // adds the remaining extras to it.
                    buildEventFromData(inputData);
                    break;
                }
                case "com.calldorado.stats.action.insert_stat_event": {
                    // Unlike the bundle action, a missing event is not rejected here; it goes to
                    // validateStat as null, and saveEvent ignores a null event.
                    String event = inputData.getString("com.calldorado.stats.receiver.extra.event_string");
                    ClogLogger.logDebug("AsyncStatsCommunicationWorker", "event to insert = " + event);
                    boolean isValid;
                    try {
                        isValid = StatsHelper.validateStat(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.logError("AsyncStatsCommunicationWorker",
                                "onHandleWork: Stat is invalid! " + event);
                        return Result.failure();
                    }
                    if (!isValid) {
                        return Result.success();
                    }
                    
                    saveEvent(event, inputData.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0L),
                            inputData.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);

                    // Events listed as critical start a dispatch at once, with the event name
                    // saved as the activator label, instead of waiting for the next alarm.
                    if (event != null && AutoGenStats.getCriticalStats() != null &&
                            AutoGenStats.getCriticalStats().contains(event)) {
                        ClogLogger.logDebug("AsyncStatsCommunicationWorker", "ACTION_DISPATCH_STAT_EVENT from critical");
                        StatsHelper.saveLastWorkManagerActivator(getApplicationContext(), "Critical stat: "+event);
                        dispatchPendingStats();   // Handles communication to our stats servers
                    }
                    break;
                }
                case "com.calldorado.stats.action.dispatch_stat_array_event_string": {
                    String event;
                    String[] eventArray;
                    // A missing array makes the length read below throw. The outer catch then logs
                    // it and the work still returns success.
                    eventArray = inputData.getStringArray("com.calldorado.stats.receiver.extra.event_array");
                    int eventSize = eventArray.length;
                    for (int i = 0; i < eventSize; i++) {
                        event = eventArray[i];
                        try {
                            // Only an exception rejects an event here; the boolean result is not
                            // checked. One rejected event fails the work, but the events before it
                            // in the array have already been saved.
                            StatsHelper.validateStat(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClogLogger.logError("AsyncStatsCommunicationWorker",
                                    "onHandleWork: Stat is invalid!");
                            return Result.failure();
                        }
                        ClogLogger.logDebug("AsyncStatsCommunicationWorker", "Stat = " + event);
                        
                        // Every event in the array is saved with the same timestamp and ad unit id
                        // from the input data.
                        saveEvent(event, inputData.getLong("PARAM_EXTRA_EVENT_TIMESTAMP", 0L),
                                inputData.getString("PARAM_EXTRA_AD_UNIT_ID_STRING"), 1);
                        
                        ClogLogger.logInfo("AsyncStatsCommunicationWorker",
                                "ACTION_PERMISSION_CLICK_EVENT: " + event);
                    }
                    break;
                }
                case "com.calldorado.stats.action.test":

                    // This action always fails the work and does nothing else.
                    return Result.failure();

                default:
                    // An unknown action is logged and falls through to the success result.
                    ClogLogger.logWarn("AsyncStatsCommunicationWorker", "Default case...");
                    break;
            }
            
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "doWork: END");
            return Result.success();
        } catch (Exception ex) {
            // Any exception raised in doWork is logged and still reported as success at the end,
            // so WorkManager does not retry the work.
            ClogLogger.logDebug("AsyncStatsCommunicationWorker", "doWork Exception caught: " + ex.getMessage());
        }
        
        return Result.success();
    }
}
