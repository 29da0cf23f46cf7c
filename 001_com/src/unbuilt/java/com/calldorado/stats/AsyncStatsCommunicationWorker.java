/*
 * Runs as a WorkManager coroutine worker that reads an action string from its input data and then
 * does one of three things: stores statistic events in a local event store, records active or
 * inactive user pings, or sends a batch of stored events to a configured stats URL over a shared
 * Volley queue. Storing goes through handleStringEventDispatch; bundle input is first flattened
 * into a ';key=value' string. Sending runs dispatchAndSetAlarm, handleEventTransmissionForRowIDs,
 * transmitEvents, postEvents, then the Volley callbacks reportSuccess or reportError. The dispatch
 * start time in the communication config works as a shared lock: postEvents sets it before
 * queuing, both callbacks reset it to zero, and a batch is fetched only when more than 30 seconds
 * have passed since it.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.android.volley.NetworkResponse;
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
import com.calldorado.util.AppUtils;
import com.calldorado.util.NotificationUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import kotlin.coroutines.Continuation;

import unnamed.ClogLogger;
import unnamed.LocalEventStore;
import unnamed.StatEvent;
import unnamed.PriorityChangeBroadcaster;

/**
 * doWork is the entry point, and every other method runs inside its call, except reportSuccess and
 * reportError. Volley calls those through its response delivery, which can be after doWork has
 * already returned its Result.
 */
public class AsyncStatsCommunicationWorker extends CoroutineWorker {

    private static final String TAG = "AsyncStatsCommunicationWorker";

    /**
     * Key of the input entry whose value selects the switch branch in doWork; a missing or empty
     * value makes the work fail.
     */
    private static final String ACTION = "action";
    private static final String ACTION_DISPATCH_STAT_EVENT = "com.calldorado.stats.action.dispatch_stat_event";
    private static final String ACTION_INSERT_STAT_WITH_BUNDLE_EVENT = "com.calldorado.stats.action.insert_stat_with_bundle_event";
    /**
     * Despite the DISPATCH in its name, doWork handles this action by storing a single event, and
     * dispatches only for critical stats.
     */
    private static final String ACTION_DISPATCH_STAT_EVENT_STRING = "com.calldorado.stats.action.insert_stat_event";
    private static final String ACTION_DISPATCH_STAT_ARRAY_EVENT_STRING = "com.calldorado.stats.action.dispatch_stat_array_event_string";
    private static final String ACTION_PING = "com.calldorado.stats.action.ping_event";
    private static final String ACTION_PING_INACTIVE = "com.calldorado.stats.action.inactive_ping_event";
    private static final String ACTION_TEST = "com.calldorado.stats.action.test";

    /**
     * These three keys carry the event text, time and ad unit; handleBundleEvent leaves them out
     * when it appends the remaining input entries as parameters.
     */
    private static final String EXTRA_EVENT_STRING = "com.calldorado.stats.receiver.extra.event_string";
    private static final String EXTRA_EVENT_ARRAY = "com.calldorado.stats.receiver.extra.event_array";
    private static final String EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";
    private static final String EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";

    public AsyncStatsCommunicationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * One queue per process, shared by every worker instance; it is only read or assigned inside
     * the synchronized getRequestQueue.
     */
    private static RequestQueue requestQueue = null;

    /**
     * The queue is created lazily, once per process, and shared by all worker instances. It returns
     * null if creation throws, and postEvents treats that as a failed dispatch.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        try {
            if (requestQueue == null) {
                ClogLogger.debug(TAG, "Creating new RequestQueue");
                // The application context is used so the long-lived static queue does not hold
                // this worker's context.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                requestQueue.start();
            }
            return requestQueue;
        } catch (Exception e) {
            ClogLogger.debug(TAG, "getRequestQueue Exception caught: " + e.getMessage());
        }
        return null;
    }

    /**
     * Starts a dispatch attempt and then reschedules the dispatch alarm; the alarm is set without
     * waiting for the HTTP result, because the request is only queued.
     */
    private void dispatchAndSetAlarm() {
        try {
            Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
            DebugConfig debugConfig = configs.getDebugConfig();
            // Both debug flags must be on to halt; this return also skips setDispatchAlarm, so no
            // further alarm is scheduled from here.
            if (debugConfig.isQwcbEnabled() && debugConfig.isDebugHaltStats()) {
                ClogLogger.debug(TAG, "dispatchAndSetAlarm: NOT sending stats. Halting enabled");
                return;
            }

            handleEventTransmissionForRowIDs();
            StatsManager.setDispatchAlarm(getApplicationContext());
        } catch (Exception e) {
            ClogLogger.debug(TAG, "dispatchAndSetAlarm Exception caught: " + e.getMessage());
        }
    }

    /**
     * Posts a debug notification only when both debug flags are on; the text shows the given
     * number together with the last activator name read from default shared preferences.
     */
    private void sendStatNotification(int x) {
        try {
            Configs configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
            if (configs.getDebugConfig().isQwcbEnabled() && configs.getDebugConfig().isStatsNotifications()) {
                String channelId = "Stat_debug";
                NotificationUtil.createNotificationChannel(getApplicationContext(), "Stat", "", channelId);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(R.drawable.cdo_ic_re_star)
                        .setContentTitle("Stat sent!")
                        .setContentText("Dispatching " + x + " stats from " + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("last_work_manager_activator", ""))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // A random id below 100000 means successive notifications usually appear
                // separately instead of replacing each other, though two can still share an id.
                notificationManager.notify(new Random().nextInt(100000), mBuilder.build());
            }
        } catch (Exception e) {
            ClogLogger.debug(TAG, "sendStatNotification Exception caught: " + e.getMessage());
        }
    }

    /**
     * Stores one event with the current session id. The insert result -1 counts as failure and is
     * retried by recursion while retry is below 3, so a call that starts at 1 runs with 1, 2 and
     * 3, which is three inserts at most.
     */
    private void handleStringEventDispatch(final String event, long timestamp, String adUnitID, int retry) {
        try {
            ClogLogger.debug(TAG, "Saving event to local db: " + event + ",    timestamp = " + timestamp + ",    adUnitID = " + adUnitID);
            if (event == null || TextUtils.isEmpty(event)) {
                return;
            }

            String session_id = CalldoradoApplication.getInstance(getApplicationContext()).getSessionId();
            StatEvent statEvent = new StatEvent(event, timestamp, adUnitID, session_id);
            long rowID = LocalEventStore.getInstance(getApplicationContext()).insertEvent(statEvent);

            if (rowID != -1) {
                final long rowIDFinal = rowID;
                ClogLogger.info(TAG, "handleStringEventDispatch for rowID = " + rowIDFinal);
            } else {
                if (retry < 3) {
                    handleStringEventDispatch(event, timestamp, adUnitID, ++retry);
                }
            }

            // A consent revocation is sent at once instead of waiting for the alarm; when that
            // batch succeeds, reportSuccess clears the app data.
            if ("user_consent_revoked_by_user".equals(event)) {
                ClogLogger.debug(TAG, "consent revoked by user -dispatching event");

                dispatchStatEvents(getApplicationContext(), "User revoke");
            }
        } catch (Exception e) {
            ClogLogger.debug(TAG, "handleStringEventDispatch Exception caught: " + e.getMessage());
        }
    }

    /**
     * Builds 'event;key=value;...' from every input entry except the three event keys and null
     * values, then stores it like a plain string event. The action key that doWork reads from the
     * same data is not excluded, so it is appended as well.
     */
    private void handleBundleEvent(Data Data) {
        if (Data == null) {
            return;
        }

        // A missing timestamp becomes 0 and is stored as is.
        long timeStamp = Data.getLong(EXTRA_EVENT_TIMESTAMP, 0L);
        String adUnitID = Data.getString(EXTRA_AD_UNIT_ID_STRING);

        String event = Data.getString(EXTRA_EVENT_STRING);
        if (event == null) {
            return;
        }

        StringBuilder eventBuilder = new StringBuilder(event);

        // The order of the appended parameters follows the map's iteration and is not fixed by
        // this code.
        Map<String, Object> params = Data.getKeyValueMap();
        for(String key : params.keySet()){
            if (!Objects.equals(key, EXTRA_EVENT_TIMESTAMP)
                    && !Objects.equals(key, EXTRA_AD_UNIT_ID_STRING)
                    && !Objects.equals(key, EXTRA_EVENT_STRING)
                    && params.get(key) != null) {

                Object paramValue = params.get(key);
                // A Double is printed with a dot separator and up to 15 fraction digits without an
                // exponent, so 1.5E-4 becomes 0.00015 and 2.0 becomes 2. Any other type, Float
                // included, uses its own toString.
                if (paramValue instanceof Double) {
                    // Plain decimal notation, no exponent
                    DecimalFormat precisionFormat = new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(Locale.US));
                    eventBuilder.append(";").append(key).append("=").append(precisionFormat.format(paramValue));
                } else {
                    eventBuilder.append(";").append(key).append("=").append(paramValue);
                }
            }
        }
        // The retry counter starts at 1, which allows the three insert attempts counted in
        // handleStringEventDispatch.
        handleStringEventDispatch(eventBuilder.toString(), timeStamp, adUnitID, 1);
    }

    /**
     * Fetches and sends one batch, but only when the network is up and no dispatch started in the
     * last 30 seconds. It returns once the request is queued; reportSuccess calls it again to send
     * the next batch.
     */
    private void handleEventTransmissionForRowIDs() {
        try {
            long lastSuccessfulDispatch = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getDispatchStartTime();
            long now = System.currentTimeMillis();
            boolean doDispatch;

            // Dispatch only if no dispatch was started within the last 30 seconds
            doDispatch = (now - lastSuccessfulDispatch) > 30000L;

            boolean hasNetwork = StatsManager.isNetworkAvailable(getApplicationContext());
            if (!hasNetwork) {
                doDispatch = false;
            }

            if (hasNetwork && doDispatch) {
                LocalEventStore localEventStore = LocalEventStore.getInstance(getApplicationContext());
                final int row_limit = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsRowLimit();

                ClogLogger.debug(TAG, "Row limit from server = " + row_limit);

                // Fetch at most row_limit stored events
                StatBatch statBatchList = localEventStore.getEventBatch(row_limit);

                // An empty store ends the dispatch cycle here, and this is the only place within
                // this chain where onDispatchFinished runs without a successful send.
                if (statBatchList.isEmpty()) {
                    StatsManager.onDispatchFinished(getApplicationContext());
                    ClogLogger.debug(TAG, "Rows are empty, returning");
                    return;
                }

                ClogLogger.debug(TAG, "Attempting to dispatch " + statBatchList.size() + " events");

                transmitEvents(statBatchList);
            } else {
                if (!hasNetwork) {
                    ClogLogger.debug(TAG, "handleEventTransmissionForRowIDs - No network available");
                } else {
                    ClogLogger.debug(TAG, "handleEventTransmissionForRowIDs - Dispatch in progress. Waiting....");
                }
            }
        } catch (Exception e) {
            ClogLogger.debug(TAG, "handleEventTransmissionForRowIDs Exception caught: " + e.getMessage());
        }
    }

    /**
     * The request body is the batch header from StatsManager followed by the batch's own stat
     * string. Any exception is only logged, and the dispatch start time is then left unchanged.
     */
    private void transmitEvents(final StatBatch statBatchList) {
        try {
            ClogLogger.info(TAG, "Async: Trying to dispatch " + statBatchList.size() + " event(s) in this batch");

            StringBuilder eventBuilder = new StringBuilder();
            eventBuilder.append(StatsManager.buildBatchHeader(getApplicationContext(), statBatchList));

            String allEvents = statBatchList.buildStatString();
            ClogLogger.debug(TAG, "allEvents = " + allEvents);
            eventBuilder.append(allEvents);

            postEvents(eventBuilder.toString(), statBatchList);
        } catch (Exception e) {
            ClogLogger.debug(TAG, "transmitEvents Exception caught: " + e.getMessage());
        }
    }

    /**
     * Posts the body to the stats URL from the communication config. Volley then calls either the
     * success or the error listener, and each of those records the batch result and clears the
     * start time.
     */
    private void postEvents(final String event, final StatBatch statBatchList) {
        ClogLogger.info(TAG, "Dispatching event: " + event);
        final String url = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().getStatsUrl();
        RequestQueue objRequestQueue = getRequestQueue(getApplicationContext());
        // Without a queue the batch is reported as failed right away, so the start time is cleared
        // and the next trigger can try again.
        if (objRequestQueue == null) {
            ClogLogger.debug(TAG, "objRequestQueue was null. Cannot dispatch");
            reportError(statBatchList);
            return;
        }

        // The response here is the status code string built in parseNetworkResponse, not the
        // server body.
        StringRequest objStringRequest = new StringRequest(StringRequest.Method.POST, url, response -> {
            ClogLogger.debug(TAG, "Volley Response");
            ClogLogger.debug(TAG, response.toString());
            reportSuccess(statBatchList);
        }, error -> {
            ClogLogger.debug(TAG, "Volley Error");
            ClogLogger.debug(TAG, error.toString());
            reportError(statBatchList);
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is the UTF-8 encoding of the full event string; Content-Length
                    // below is computed from the same encoding, so the two agree.
                    return event == null ? null : event.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", event, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    // Only the status code is kept, which is why a null response gives an empty
                    // string.
                    responseString = String.valueOf(response.statusCode);
                }
                ClogLogger.debug(TAG, "Volley HTTP response Code " + responseString);
                return Response.success(responseString,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("User-Agent", "Mozilla/5.0");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Content-Length", Integer.toString(event.getBytes(StandardCharsets.UTF_8).length));

                return params;
            }
        };

        // The start time is set before the request is queued, so a worker that runs within the
        // next 30 seconds skips the dispatch. If neither callback ever runs, the value blocks
        // dispatch only until those 30 seconds have passed.
        CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setDispatchStartTime(System.currentTimeMillis());
        objRequestQueue.add(objStringRequest);
    }

    /**
     * Clears the start time so a later trigger can retry at once, then marks a non-empty batch as
     * failed and passes it to StatsManager.saveBatchResult.
     */
    private void reportError(final StatBatch statBatchList) {

        try {
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setDispatchStartTime(0);

            if (!statBatchList.isEmpty()) {
                statBatchList.setBatchStatus(StatBatch.BatchStatus.STATUS_FAIL);

                ClogLogger.info(TAG, "Handle dispatch completed reportError for ids above");
                StatsManager.saveBatchResult(getApplicationContext(), statBatchList);
            } else {
                ClogLogger.warn(TAG, "ids = null in reportError");
            }
        } catch (Exception e) {
            ClogLogger.debug(TAG, "reportError Exception caught: " + e.getMessage());
        }
    }

    /**
     * Clears the start time, ends the dispatch cycle, shows the debug notification and records the
     * batch as a success. It then fetches the next batch, so the store keeps draining until it is
     * empty or a request fails.
     */
    private void reportSuccess(final StatBatch statBatchList) {

        try {
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setDispatchStartTime(0);

            StatsManager.onDispatchFinished(getApplicationContext());
            sendStatNotification(statBatchList.size());
            if (!statBatchList.isEmpty()) {
                statBatchList.setBatchStatus(StatBatch.BatchStatus.STATUS_SUCCESS);

                ClogLogger.debug(TAG, "Successfully dispatched " + statBatchList.size() + " events");
                ClogLogger.info(TAG, "Handle dispatch completed reportSuccess for ids above");
                StatsManager.saveBatchResult(getApplicationContext(), statBatchList);

                // Receivers get the data-cleared broadcast with the package name before the app
                // data is deleted.
                if (statBatchList.containsStat("user_consent_revoked_by_user")) {
                    Intent i = new Intent("com.calldorado.android.intent.DATA_CLEARED");
                    i.putExtra("packageName", getApplicationContext().getPackageName());
                    PriorityChangeBroadcaster.sendToReceivers(getApplicationContext(), i);

                    AppUtils.deleteAppData(getApplicationContext());
                }

                // This call passes the 30-second check because the start time was just reset to 0.
                handleEventTransmissionForRowIDs();
            } else {
                ClogLogger.warn(TAG, "statBatchList is empty in reportSuccess");
            }
        } catch (Exception e) {
            ClogLogger.debug(TAG, "reportSuccess Exception caught: " + e.getMessage());
        }
    }

    /**
     * Adds both an active-user stat and an active ping stat; an exception from either is only
     * logged.
     */
    private void addActiveUsersStatsOld() {
        try {
            StatsManager.addActiveUserStat(getApplicationContext());
            StatsManager.addActiveUserPingStat(getApplicationContext());
        } catch (Exception e) {
            ClogLogger.debug(TAG, "addActiveUsersStatsOld Exception caught: " + e.getMessage());
        }
    }

    /**
     * Same pattern as the active ping, with the inactive-user stat and inactive ping stat.
     */
    private void addInactiveUsersStats() {
        try {
            StatsManager.addInactiveUserStat(getApplicationContext());
            StatsManager.addInactiveUserPingStat(getApplicationContext());
        } catch (Exception e) {
            ClogLogger.debug(TAG, "addInactiveUsersStats Exception caught: " + e.getMessage());
        }
    }

    /**
     * Records the trigger name with StatsManager before dispatching; a null name is replaced by
     * the input entry 'from', which may itself be null.
     */
    public void dispatchStatEvents(Context context, String from) {
        try {
            if (from == null) {
                from = getInputData().getString("from");
            }
            StatsManager.setDispatchTrigger(context, from);
            dispatchAndSetAlarm();
        } catch (Exception e) {
            ClogLogger.debug(TAG, "dispatchStatEvents Exception caught: " + e.getMessage());
        }
    }


    @NonNull
    @Override
    public Object doWork(@NonNull Continuation continuation) {
        try {
            ClogLogger.debug(TAG, "doWork: START");
            // Disabled stats return success, so WorkManager does not reschedule the work.
            boolean serverEnabledStats = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().isStatsEnabled();
            if (!serverEnabledStats) {
                ClogLogger.debug(TAG, "Skipping event logging, disabled from server or locally. ServerEnabledStats=" + serverEnabledStats);
                return Result.success();
            }

            Data data = getInputData();

            final String action = data.getString(ACTION);
            if (action == null || action.isEmpty()) {
                return Result.failure();
            }
            switch (action) {
                case ACTION_DISPATCH_STAT_EVENT:
                    ClogLogger.debug(TAG, "ACTION_DISPATCH_STAT_EVENT");
                    dispatchAndSetAlarm();
                    break;
                // An invalid stat is dropped with success, while an exception thrown during
                // validation returns failure.
                case ACTION_DISPATCH_STAT_EVENT_STRING:
                    final String event = data.getString(EXTRA_EVENT_STRING);
                    try {
                        ClogLogger.debug(TAG, "event to insert = " + event);
                        boolean isValid = StatsManager.isValidStat(event);
                        if (!isValid) {
                            return Result.success();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.error(TAG, "onHandleWork: Stat is invalid! " + event);
                        return Result.failure();
                    }
                    handleStringEventDispatch(event, data.getLong(EXTRA_EVENT_TIMESTAMP, 0L), data.getString(EXTRA_AD_UNIT_ID_STRING), 1);

                    // Events in the critical stats list are sent at once after they are stored,
                    // with the event named as the dispatch trigger.
                    if (event != null && AutoGenStats.getCriticalStats() != null && AutoGenStats.getCriticalStats().contains(event)) {
                        ClogLogger.debug(TAG, "ACTION_DISPATCH_STAT_EVENT from critical");
                        StatsManager.setDispatchTrigger(getApplicationContext(), "Critical stat: " + event);
                        dispatchAndSetAlarm();
                    }
                    break;
                // Validation covers only the base event string; the appended parameters are not
                // checked.
                case ACTION_INSERT_STAT_WITH_BUNDLE_EVENT:
                    final String evtString = data.getString(EXTRA_EVENT_STRING);
                    if (evtString == null) {
                        return Result.failure();
                    }
                    try {
                        ClogLogger.debug(TAG, "event to insert = " + evtString);
                        boolean isValid = StatsManager.isValidStat(evtString);
                        if (!isValid) {
                            return Result.success();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ClogLogger.error(TAG, "onHandleWork: Stat is invalid! " + evtString);
                        return Result.failure();
                    }

                    handleBundleEvent(data);
                    break;
                // Each stat in the array is stored with the same timestamp and ad unit ID. A
                // validation exception ends the loop with failure, and the stats stored before it
                // stay in the store.
                case ACTION_DISPATCH_STAT_ARRAY_EVENT_STRING:
                    String stringArray[] = data.getStringArray(EXTRA_EVENT_ARRAY);

                    for (String stat : stringArray) {
                        try {
                            StatsManager.isValidStat(stat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClogLogger.error(TAG, "onHandleWork: Stat is invalid!");
                            return Result.failure();
                        }
                        ClogLogger.debug(TAG, "Stat = " + stat);

                        handleStringEventDispatch(stat, data.getLong(EXTRA_EVENT_TIMESTAMP, 0L), data.getString(EXTRA_AD_UNIT_ID_STRING), 1);
                        ClogLogger.info(TAG, "ACTION_PERMISSION_CLICK_EVENT: " + stat);
                    }

                    break;
                case ACTION_PING:
                    ClogLogger.debug(TAG, "ACTION_PING");
                    addActiveUsersStatsOld();
                    break;
                case ACTION_PING_INACTIVE:
                    ClogLogger.debug(TAG, "ACTION_PING_INACTIVE");
                    addInactiveUsersStats();
                    break;
                // The test action always ends the work as a failure.
                case ACTION_TEST:
                    return Result.failure();
                default:
                    ClogLogger.warn(TAG, "Default case...");
                    break;
            }
            ClogLogger.debug(TAG, "doWork: END");
            return Result.success();
        } catch (Exception e) {
            ClogLogger.debug(TAG, "doWork Exception caught: " + e.getMessage());
        }
        return Result.success();
    }

}
