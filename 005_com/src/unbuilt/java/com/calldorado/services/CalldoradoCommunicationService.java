/*
 * Builds one JSON request from the intent extras, the stored event records and the host-app data
 * config, encrypts it with a fresh IV and posts it form-encoded to host plus endpoint, retrying on
 * exceptions. On HTTP 200 it deletes as many stored events as it sent and keeps the text between
 * the body tags of the reply. Any other response code, or any thrown error, sets hasError. It then
 * saves the reply in default shared preferences under a random index and appends a
 * CommunicationEndWorker carrying that index and the error text to one unique work chain. onCreate
 * must run first, because onHandleWork reads the application and configs it sets.
 */
package com.calldorado.services;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.chain.CommunicationEndWorker;
import com.calldorado.search.manual_search.ManualSearchTracker;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs each request on the work thread of its JobIntentServiceCDO2 base, one onHandleWork call per
 * enqueued intent.
 */
public class CalldoradoCommunicationService extends JobIntentServiceCDO2 {
    private static final String TAG = "CalldoradoCommunicationService";

    private Configs configs;
    private CalldoradoApplication application;
    /**
     * Holds the body text taken from a 200 reply; it is read when the end-of-communication work is
     * built.
     */
    private String replyBody;
    /**
     * Set on a non-200 code or any thrown error; it decides the error string passed to the end
     * worker.
     */
    private boolean hasError = false;
    /**
     * Static, so the value from the most recently handled bundle can be read through the class.
     */
    public static String identifier;

    /**
     * Prints the trace into a string between dashed lines for the error log, and returns fixed
     * text if printing itself throws.
     */
    private static String stackTraceToString(Throwable t) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            return "------\r\n" + sw.toString() + "------\r\n";
        } catch (Exception e) {
            return "bad stack2string";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every path in onHandleWork reads configs, including the error handlers, so these must be
        // set before any work is handled.
        application = CalldoradoApplication.getInstance(getApplicationContext());
        configs = (application.getConfigs());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ClogLogger.logDebug(TAG, "onHandleWork: " + intent);
        String syncTrigger = intent.getStringExtra("from");
        ClogLogger.logDebug(TAG, "getSyncTrigger = " + syncTrigger);
        // The sync trigger is stored in the general config only when the "from" extra is present,
        // before the request is built.
        if (syncTrigger != null)
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getGeneralConfig().setSyncTrigger(syncTrigger);


        ClogLogger.togglePerformanceTimer(TAG);
        // The send loop stops once retryCount exceeds this value; with a limit of 2, the third
        // failed attempt ends it.
        int retryLimit = application.getConfigs().getGeneralConfig().getMaxRetries();

        ClogLogger.logDebug(TAG, "SEND SPAM");
        Bundle bundle = intent.getExtras();
        // An empty bundle makes every lookup below return null or its default, and it can still be
        // attached to the end intent.
        if (bundle == null) {
            bundle = new Bundle();
        }
        ClogLogger.logDebug(TAG, "onHandleWork: service bundle = " + bundle.toString());
        String command;


        command = bundle.getString("command");
        identifier = bundle.getString("indentifier");

        String endpoint;
        boolean hasEndpoint = false;
        // An explicit "method" extra selects the endpoint and turns off chunked streaming further
        // down; without it "/client" is used.
        endpoint = bundle.getString("method");
        if (endpoint != null) {
            hasEndpoint = true;
        } else {
            endpoint = "/client";
        }
        String host = bundle.getString("host");
        String packageName = bundle.getString("package");
        String am = bundle.getString("am");
        String av = bundle.getString("av");
        String name = bundle.getString("name");
        String setting = bundle.getString("setting");
        String diid = bundle.getString("diid");
        String fuid = bundle.getString("fuid");
        String acid = bundle.getString("acid");
        String said = bundle.getString("said");
        String sdks = bundle.getString("sdks");
        String suid = bundle.getString("suid");
        String clid = bundle.getString("clid");
        String bnid = bundle.getString("bnid");
        String apid = bundle.getString("apid");
        String rseq = bundle.getString("rseq");
        String adid = bundle.getString("adid");
        String advid = bundle.getString("advid");
        String bpid = bundle.getString("bpid");
        String taid = bundle.getString("taid");
        boolean premium = bundle.getBoolean("premium");
        String mcc = bundle.getString("mcc");
        String mnc = bundle.getString("mnc");
        // Missing boolean extras read as false, while a missing api-level falls back to the
        // application's own value.
        Boolean addt = bundle.getBoolean("addt");

        String contactManualData = bundle.getString("contact-manual-data");
        String xlid = bundle.getString("xlid");
        String partnerId = bundle.getString("google_referral");
        String externalAdUnitId = bundle.getString("externalAdUnitId");
        String distributionPartnerId = bundle.getString("distributionPartnerId");
        String storeId = bundle.getString("store_id");
        int flag = bundle.getInt("flag");
        String appVersionName = bundle.getString("appVersionName");
        int appVersionCode = bundle.getInt("appVersionCode");
        int apiLevel = bundle.getInt("api-level", application.getApiLevel());
        ClogLogger.logDebug(TAG, "appVersionName=" + appVersionName + ", appVersionCode=" + appVersionCode);

        String searchNumber = bundle.getString("phone");
        ArrayList<String> listNames = bundle.getStringArrayList("list_names");
        ArrayList<String> listVersions = bundle.getStringArrayList("list_vers");

        ClogLogger.logDebug(TAG, "processing command:" + command);
        try {
            // The labeled block lets a non-200 response jump past reply parsing straight to error
            // tracking and end-worker scheduling.
            error:
            {
                JSONObject jsonCommand = new JSONObject();
                JSONObject jsonRoot = new JSONObject();

                jsonCommand.put("config", JsonUtil.createConfigCommand(name, fuid, diid, acid, bnid, apid, suid, clid, mcc, mnc, adid, advid, bpid, said, taid, packageName, addt, flag, premium,
                        am, av, xlid, sdks, partnerId, storeId, externalAdUnitId, distributionPartnerId, appVersionName, appVersionCode, apiLevel, getApplicationContext()));

                // Names and versions are paired by index. For example, names [a, b] with versions
                // [1, null] give [{name:a, version:1}, {name:b}].
                if (listNames != null && !listNames.isEmpty()) {
                    JSONArray jsonListTargeting = new JSONArray();
                    for (int i = 0; i < listNames.size(); i++) {
                        JSONObject jsonNameList = new JSONObject();
                        jsonNameList.put("name", listNames.get(i));
                        if (listVersions != null && listVersions.get(i) != null) {
                            jsonNameList.put("version", listVersions.get(i));
                        }
                        jsonListTargeting.put(jsonNameList);
                    }

                    jsonCommand.put("targeting-namelist", jsonListTargeting);
                }

                // Events are read before sending; their count is reused after a 200 reply to
                // remove the same number from the database.
                JSONArray events = EventDatabase.getInstance(getApplicationContext()).getAllEventsAsJSON();
                ClogLogger.logInfo(getClass().getName(),"EVENTS_LENGTH:" + events.length());

                if (events.length() > 0) {
                    ClogLogger.logInfo(getClass().getName(),"Events: " + events.toString());
                    jsonCommand.put("event", events);
                } else {
                    ClogLogger.logDebug(getClass().getName(),"No events for now ...");
                }

                // Each comparison is independent, but a command string can match only one of them,
                // so it adds at most one section.
                if (command != null) {
                    if (command.equals("contact-manual")) {
                        JSONObject jsonContactManual;
                        if (contactManualData != null) {
                            jsonContactManual = new JSONObject(contactManualData);
                            ClogLogger.logDebug(TAG, "jsonContactManual = " + jsonContactManual);

                            jsonCommand.put("contact-manual", jsonContactManual);
                        } else {
                            jsonCommand.put("contact-manuel", "");
                        }
                    }
                    if (command.equals("search")) {
                        jsonCommand.put("search", JsonUtil.createSearchCommand(searchNumber,
                                bundle.getBoolean("isAb"), bundle.getBoolean("manualSearch")));

                        // Marks the start of a search for the tracker; failures further down log
                        // events to the same tracker.
                        if (configs.getGeneralConfig().isManualSearchTrackingEnabled()) {
                            ManualSearchTracker.getInstance(getApplicationContext()).onSearchStarted();
                        }
                    }
                    if (command.equals("livenews-headline-list")) {
                        jsonCommand.put("livenews-headline-list", JsonUtil.createArticlesCommand(getApplicationContext()));
                    }
                    if (command.equals("livenews-article-list")) {
                        jsonCommand.put("livenews-article-list", JsonUtil.createContentCommand(bundle.getString("headlines-id")));
                    }
                }

                // The setting extra must be one JSON object, which is wrapped in a one-element
                // array. Malformed JSON throws and ends in the outer Throwable handler with
                // hasError set.
                if (setting != null) {
                    JSONArray settings = new JSONArray();
                    JSONObject jsonSetting = new JSONObject(setting);
                    settings.put(jsonSetting);
                    jsonCommand.put("settings", settings);
                    ClogLogger.logDebug(TAG, jsonSetting.toString());
                }

                // When host app data is configured, it travels with every request, not only with
                // particular commands.
                HostAppDataConfig hostAppDataConfig = configs.getInAppConfig().getHostAppDataConfig();
                if (hostAppDataConfig != null){
                    JSONObject hostAppJSON = HostAppDataConfig.toJson(hostAppDataConfig);
                    jsonCommand.put("dynamic-config-put",hostAppJSON);
                    ClogLogger.logDebug(TAG,"dynamic-config-put " + hostAppJSON.toString());
                }

                jsonRoot.put("command", jsonCommand);

                // The whole root object is encrypted. getBytes here uses the platform default
                // charset.
                String jsonRequestString = jsonRoot.toString();
                ClogLogger.logInfo(TAG + "req", jsonRoot.toString(4));
                // A new IV is made per request and sent in Base64 next to the ciphertext so the
                // receiver can decrypt it.
                byte[] iv = EncryptionUtil.generateIv();
                byte[] ciphertext = EncryptionUtil.encrypt(jsonRequestString.getBytes(), iv);

                // These four ids are added only when present, while iv and req are always sent.
                // Because this is a HashMap, the field order in the body is not fixed.
                Map<String, String> urlPostMap = new HashMap<>();
                if (clid != null) {
                    urlPostMap.put("clid", clid);
                }
                if (bnid != null) {
                    urlPostMap.put("bnid", bnid);
                }
                if (apid != null) {
                    urlPostMap.put("apid", apid);
                }
                if (rseq != null) {
                    urlPostMap.put("rseq", rseq);
                }
                urlPostMap.put("iv", Base64Util.encodeBytes(iv));
                urlPostMap.put("req", Base64Util.encodeBytes(ciphertext));


                // Joins URL-encoded key=value pairs with "&". For example, clid "a b" and iv "x+"
                // give "clid=a+b&iv=x%2B", in either order.
                boolean first = true;

                StringBuilder sb = new StringBuilder();

                for (Map.Entry<String, String> pair : urlPostMap.entrySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }

                    sb.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                    sb.append("=");

                    if (pair.getValue() != null) {
                        sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    } else {
                        ClogLogger.logError(TAG, "URLEncoder  pair.getValue() is null!");
                    }

                }


                // code stays 0 if every attempt throws, which sends the flow into the non-200
                // error branch.
                int code = 0;
                HttpURLConnection urlConnection = null;
                OutputStream out;
                BufferedOutputStream bufferedOut;
                boolean continueProc = false;
                int retryCount = 0;

                // The start time enforces a 30-second overall cap, checked only between attempts.
                long startTimestamp = System.currentTimeMillis();

                DebugUtils.saveCurrentTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_START");

                // Each pass opens a fresh connection. Success leaves via break; a failure counts a
                // retry, checks the limits, disconnects and sleeps one second.
                while (!continueProc) {
                    try {
                        ClogLogger.logDebug(TAG, "url = " + host + endpoint);
                        URL url = new URI(host + endpoint).toURL();

                        urlConnection = (HttpURLConnection) url.openConnection();

                        // Connect and read timeouts of 10 s each apply per attempt, so a single
                        // stalled attempt can run past the 30-second check.
                        int duration = 10000;
                        urlConnection.setConnectTimeout(duration);
                        urlConnection.setReadTimeout(duration);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("POST");


                        if (!hasEndpoint) {
                            // Chunked mode applies only to the default endpoint; with an explicit
                            // method, HttpURLConnection buffers the body to size it.
                            urlConnection.setChunkedStreamingMode(0);
                        }
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // Closing the writer and the stream completes the body before the response
                        // code is requested. getOutputStream has already connected, so connect()
                        // adds nothing.
                        out = bufferedOut = new BufferedOutputStream(urlConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bufferedOut, "UTF-8"));
                        writer.write(sb.toString());
                        writer.flush();
                        writer.close();
                        out.close();
                        urlConnection.connect();

                        ClogLogger.logDebug(TAG, "Con timeout " + urlConnection.getConnectTimeout() + ", getReadTimeout " + urlConnection.getReadTimeout());
                        // Any response code, including an error code, ends the loop; only thrown
                        // exceptions lead to a retry.
                        code = urlConnection.getResponseCode();
                        continueProc = true;
                        break;

                    } catch (Exception e) {
                        ClogLogger.logError(TAG, "Exception message " + e.getMessage());
                        e.printStackTrace();
                        // Only exceptions count toward the retry limit.
                        retryCount++;
                        if (configs.getGeneralConfig().isManualSearchTrackingEnabled()) {
                            ManualSearchTracker.getInstance(this).logEvent("ERROR_SERVER_COMM_FAILED");
                        }
                    }


                    long timeDiff = System.currentTimeMillis() - startTimestamp;
                    long timeDiffSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);


                    ClogLogger.logWarn(TAG, "RetryCount = " + retryCount + " diffInSec = " + timeDiffSeconds);
                    // With retryLimit 3, the fourth failure makes retryCount 4 > 3 and stops.
                    // Setting continueProc and continuing exits the loop with code still 0.
                    if (retryCount > retryLimit || timeDiffSeconds >= 30) {
                        ClogLogger.logError(TAG, "Retry limit reached.");
                        DebugUtils.saveTimestamp(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END", -1L);
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        continueProc = true;
                        continue;
                    }

                    //Wait a second before trying again
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // The sleep can throw InterruptedException, which the outer Throwable handler
                    // catches as a communication error.
                    Thread.sleep(1000);
                }


                if (code == 200) {
                    DebugUtils.saveCurrentTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END");
                    if (events.length() > 0) {
                        // Removal is by count, matching the number of events that went out in this
                        // request.
                        int eventsRemoved = EventDatabase.getInstance(getApplicationContext()).removeEvents(events.length());
                        ClogLogger.logDebug(getClass().getName(),"Events removed:" + eventsRemoved);
                    }
                    final StringBuilder dataReceived = new StringBuilder();
                    ClogLogger.logDebug(TAG, "continueProc=" + continueProc);
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader isr = new InputStreamReader(in, Charset.forName("UTF-8"));
                    // The "\A" delimiter makes the Scanner return the whole stream as one token,
                    // and an empty stream yields "".
                    Scanner s = new Scanner(isr).useDelimiter("\\A");
                    dataReceived.append(s.hasNext() ? s.next() : "");


                    replyBody = dataReceived.toString();

                    if (replyBody != null && !replyBody.isEmpty()) {
                        // Keeps only the text inside the body tags. For
                        // "<html><body>xyz</body></html>", start is 6+6=12 and end is 15, giving
                        // "xyz".
                        int start = replyBody.indexOf("<body>") + "<body>".length();
                        int end = replyBody.indexOf("</body>", start);
                        replyBody = replyBody.substring(start, end);
                        hasError = false;
                    }
                    // The streams are closed only after the reply is fully read into the string.
                    in.close();
                    isr.close();
                    s.close();
                } else {
                    ClogLogger.logDebug(TAG, "ERROR http response code: " + code);
                    // No reply is parsed here, and replyBody keeps whatever value it already held.
                    hasError = true;
                    break error;
                }
            }
        } catch (Throwable t) {
            // This catches JSON, encryption, I/O and interruption errors alike, so scheduling the
            // end worker below still runs.
            hasError = true;
            ClogLogger.logError(TAG, stackTraceToString(t));
        }
        if (hasError && configs.getGeneralConfig().isManualSearchTrackingEnabled()) {
            ManualSearchTracker.getInstance(this).logEvent("ERROR_NETWORK");
        }
        try {
            // This intent is not sent. It only gathers values that are then copied into the work
            // input data.
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("replyList", replyBody);
            broadcastIntent.putExtra("errorString", hasError ? "communication error" : null);
            broadcastIntent.putExtra("requestBundle", bundle);
            broadcastIntent.putExtra("senderClidInit", application.getConfigs().getClientConfig().getClid());

            if (command != null && command.equals("search")) {
                // For other commands this extra is absent, and the copy into work data below reads
                // it as false.
                broadcastIntent.putExtra("searchFromWic", intent.getBooleanExtra("searchFromWic", false));
            }

            // Work takes Data, not an Intent. The reply goes into preferences under an index, as
            // work data is limited in size, and the end worker reads it back from there.
            final int replyIdx = new Random().nextInt();
            // The index can be negative, giving a key such as "cdo_server_reply_-42". A null reply
            // stores nothing, because putString with null removes the key.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("cdo_server_reply_" + replyIdx, broadcastIntent.getStringExtra("replyList")).apply();

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CommunicationEndWorker.class);
            // The worker receives the index as a string, not the reply itself, together with the
            // error text, the clid and the search flag.
            builder.setInputData(new Data.Builder()
                    .putString("replyIdx", String.valueOf(replyIdx))
                    .putString("errorString", broadcastIntent.getStringExtra("errorString"))
                    .putString("senderClidInit", broadcastIntent.getStringExtra("senderClidInit"))
                    .putBoolean("searchFromWic", broadcastIntent.getBooleanExtra("searchFromWic", false))
                    .build());

            // APPEND makes each new end worker wait for the earlier ones in the
            // "cdo_comm_end_worker" chain, so replies are handled in enqueue order.
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("cdo_comm_end_worker", ExistingWorkPolicy.APPEND, builder.build()).enqueue();

        } catch (Throwable t) {
            // A failure here means no end worker is enqueued for this request; it is only logged
            // and, if tracking is on, recorded as an event.
            ClogLogger.logError(TAG, stackTraceToString(t));
            if (configs.getGeneralConfig().isManualSearchTrackingEnabled()) {
                ManualSearchTracker.getInstance(this).logEvent("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }

        }
    }


}
