/*
 * Runs as background work that builds one JSON request to the server from the intent's extras,
 * encrypts it, posts it as form data and hands the reply on to a chained worker. onCreate caches
 * the application and its Configs, which onHandleWork reads for retry limits, error reporting and
 * host app data. onHandleWork assembles config, target lists, queued events, a command-specific
 * section, settings, changelist and host app data, then posts them with retries. On HTTP 200 it
 * deletes the events it sent and keeps the body text. Finally it stores the reply in shared
 * preferences and enqueues CommunicationEndWorker; hasError and responseBody carry the outcome
 * from the network phase to that handoff.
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
import com.calldorado.receivers.chain.CommunicationEndWorker;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDao;
import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.JsonUtil;
import com.calldorado.util.UpgradeUtil;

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

import unnamed.ClogLogger;
import unnamed.InvestigationUtil;
import unnamed.ManualSearchHandler;

public class CalldoradoCommunicationService extends JobIntentServiceCDO2 {

    private static final String TAG = "CalldoradoCommunicationService";
    /**
     * Set true on a non-200 code or on any Throwable in the request phase, and false after a
     * non-empty 200 reply; it decides errorString and the ERROR_NETWORK notice.
     */
    private boolean hasError = false;
    /**
     * Set from the body of a 200 reply and cut to its <body> content when non-empty; handed to the
     * end worker through preferences.
     */
    private String responseBody;
    private CalldoradoApplication application;
    private Configs configs;
    /**
     * Static, so the "indentifier" extra from the latest run is what any reader of this class
     * sees.
     */
    public static String identifier;

    /**
     * Wraps the trace in dashed lines for the log; if printing the trace throws, a fixed marker
     * string is returned instead.
     */
    private static String stackTraceToString(Throwable input) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            input.printStackTrace(printWriter);

            return "------\r\n" + writer.toString() + "------\r\n";
        } catch (Exception err) {
            return "bad stack2string";
        }
    }

    /**
     * Caches the application and its Configs before any work is handled; onHandleWork reads
     * configs for error reporting and host app data.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = CalldoradoApplication.getInstance(getApplicationContext());
        configs = application.getConfigs();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ClogLogger.debug(TAG, "onHandleWork: " + intent);
        final String from = intent.getStringExtra("from");
        ClogLogger.debug(TAG, "getSyncTrigger = " + from);

        final int numRetryMax;

        // A null "from" leaves the previously stored sync trigger unchanged.
        if (from != null) {
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getCommunicationConfig().setSyncTrigger(from);
        }

        ClogLogger.perfLog(TAG);

        // Read once per run; the loop allows this many failures plus one, so a value of 3 gives up
        // to 4 attempts.
        numRetryMax = application.getConfigs().getCommunicationConfig().getMaxRetries();

        Bundle serviceBundle;

        ClogLogger.debug(TAG, "SEND SPAM");


        boolean continueProc = false;
        HttpURLConnection urlConnection = null;
        serviceBundle = intent.getExtras();
        // A missing extras bundle becomes empty, so the lookups below return null, false or 0
        // instead of throwing.
        if (serviceBundle == null) {
            serviceBundle = new Bundle();
        }

        ClogLogger.debug(TAG, "onHandleWork: service bundle = " + serviceBundle.toString());


        final String command = serviceBundle.getString("command");
        identifier = serviceBundle.getString("indentifier");
        String method = serviceBundle.getString("method");
        // A caller-given method path marks the request as fast, which skips chunked streaming
        // below; otherwise the path defaults to "/client".
        int fast = 0;
        if (method != null) {
            fast = 1;
        } else {
            method = "/client";
        }

        final Boolean isAb;
        String host = serviceBundle.getString("host");
        final String thePackage = serviceBundle.getString("package");
        String am = serviceBundle.getString("am");
        String av = serviceBundle.getString("av");
        final String name = serviceBundle.getString("name");
        final String pkid = serviceBundle.getString("pkid");
        final String setting = serviceBundle.getString("setting");
        final String diid = serviceBundle.getString("diid");
        final String fuid = serviceBundle.getString("fuid");
        final String acid = serviceBundle.getString("acid");
        final String said = serviceBundle.getString("said");
        final String sdks = serviceBundle.getString("sdks");
        final String suid = serviceBundle.getString("suid");

        final String clid = serviceBundle.getString("clid");
        final String bnid = serviceBundle.getString("bnid");
        final String apid = serviceBundle.getString("apid");
        final String rseq = serviceBundle.getString("rseq");
        final String adid = serviceBundle.getString("adid");
        final String advid = serviceBundle.getString("advid");
        final String bpid = serviceBundle.getString("bpid");
        final String taid = serviceBundle.getString("taid");
        boolean premium = serviceBundle.getBoolean("premium");

        String mcc = serviceBundle.getString("mcc");
        String mnc = serviceBundle.getString("mnc");
        String spid = serviceBundle.getString("spid");
        Boolean addt = serviceBundle.getBoolean("addt");
        String contactManualData = serviceBundle.getString("contact-manual-data");
        final String xlid = serviceBundle.getString("xlid");
        String changelist = serviceBundle.getString("changelist");
        String googleReferral = serviceBundle.getString("google_referral");
        String externalAdUnitId = serviceBundle.getString("externalAdUnitId");
        String distributionPartnerId = serviceBundle.getString("distributionPartnerId");
        String storeId = serviceBundle.getString("store_id");
        int flag = serviceBundle.getInt("flag");
        String tenjinCampaignId = serviceBundle.getString("tenjinCampaignId");
        String appVersionName = serviceBundle.getString("appVersionName");
        int appVersionCode = serviceBundle.getInt("appVersionCode");
        // Falls back to the application's own API level when the bundle has none.
        int apiLevel = serviceBundle.getInt("api-level", application.getApiLevel());

        ClogLogger.debug(TAG, "appVersionName=" + appVersionName + ", appVersionCode=" + appVersionCode);

        String pt = serviceBundle.getString("phone");
        ArrayList<String> listNames = serviceBundle.getStringArrayList("list_names");
        ArrayList<String> listVersions = serviceBundle.getStringArrayList("list_vers");

        ClogLogger.debug(TAG, "processing command:" + command);

        try {
            JSONObject req = new JSONObject();
            JSONObject command2 = new JSONObject();

            JSONObject config = JsonUtil.createConfigCommand(name, pkid, fuid, diid, acid, bnid, apid, suid, clid, mcc, mnc, adid, advid, bpid,
                    spid, said, taid, thePackage, addt, flag, premium, am, av, xlid, sdks, googleReferral,
                    storeId, externalAdUnitId, distributionPartnerId, tenjinCampaignId, appVersionName, appVersionCode, apiLevel, getApplicationContext());
            command2.put("config", config);

            // listVersions is read by the same index, so when present it must be at least as long
            // as listNames; a shorter list throws and the outer catch marks the run as failed. A
            // null version leaves the entry with only a name.
            if (listNames != null && !listNames.isEmpty()) {
                JSONArray listsArray = new JSONArray();
                for (int j = 0; j < listNames.size(); j++) {
                    JSONObject lists = new JSONObject();

                    lists.put("name", listNames.get(j));

                    if (listVersions != null && listVersions.get(j) != null) {
                        lists.put("version", listVersions.get(j));
                    }
                    listsArray.put(lists);
                }
                command2.put("targeting-namelist", listsArray);
            }

            // add events to communication
            JSONArray events = EventDao.getInstance(getApplicationContext()).getAllEventsAsJSON();
            ClogLogger.info(getClass().getName(), "EVENTS_LENGTH:" + events.length());
            // The same events array is used after a 200 reply to delete exactly events.length()
            // stored events.
            if (events.length() > 0) {
                ClogLogger.info(getClass().getName(), "Events: " + events.toString());
                command2.put("event", events);
            } else {
                ClogLogger.debug(getClass().getName(), "No events for now ...");
            }

            // Each known command name adds its own section; a null or unmatched command sends only
            // the shared sections.
            if (command != null) {
                if (command.equals("contact-manual")) {
                    if (contactManualData != null) {
                        // The manual contact data arrives as a JSON string and is parsed here;
                        // malformed text throws and the run is marked failed.
                        JSONObject jsonContactManual = new JSONObject(contactManualData);
                        ClogLogger.debug(TAG, "jsonContactManual = " + jsonContactManual);
                        command2.put("contact-manual", jsonContactManual);
                    } else {
                        command2.put("contact-manuel", "");
                    }
                }
                // LoadingActivity registers its listener on this same ManualSearchHandler;
                // notifySearchSent is called only with error reporting enabled, after the search
                // section is built and before it is posted.
                if (command.equals("search")) {
                    isAb = serviceBundle.getBoolean("isAb");
                    boolean isManualSearch = serviceBundle.getBoolean("manualSearch");
                    JSONObject search = JsonUtil.createSearchCommand(pt, isAb, isManualSearch);
                    command2.put("search", search);

                    if(configs.getCommunicationConfig().isErrorReportingEnabled()) {
                        ManualSearchHandler.getInstance(getApplicationContext()).notifySearchSent();
                    }
                }
                if (command.equals("livenews-headline-list")) {
                    JSONObject articles = JsonUtil.createArticlesCommand(getApplicationContext());
                    command2.put("livenews-headline-list", articles);
                }

                if (command.equals("livenews-article-list")) {
                    String headlineid = serviceBundle.getString("headlines-id");
                    JSONObject articleList = JsonUtil.createContentCommand(headlineid);
                    command2.put("livenews-article-list", articleList);
                }
            }

            // The setting string is parsed as one JSON object and sent as a one-element "settings"
            // array.
            if (setting != null) {
                JSONArray settingArray = new JSONArray();
                JSONObject obj = new JSONObject(setting);
                settingArray.put(obj);
                command2.put("settings", settingArray);
                ClogLogger.debug(TAG, obj.toString());
            }

            if (changelist != null) {
                JSONObject changelistJSON = new JSONObject(changelist);
                command2.put("changelist", changelistJSON);
                ClogLogger.debug(TAG, changelistJSON.toString());
            }

            HostAppDataConfig theHostAppConfig = configs.getHostAppConfig().getCurrentConfig();
            if (theHostAppConfig != null) {
                JSONObject hostAppDataJSON = HostAppDataConfig.toJson(theHostAppConfig);
                command2.put("dynamic-config-put", hostAppDataJSON);
                ClogLogger.debug(TAG, "dynamic-config-put " + hostAppDataJSON.toString());
            }

            // The final request has the shape {"command": {...}}, with every section built above
            // inside command2.
            req.put("command", command2);
            String data = req.toString();

            ClogLogger.info(TAG + "req", req.toString(4));

            // A fresh IV is made for each run and sent beside the ciphertext as the "iv"
            // parameter, both Base64-encoded.
            byte[] ivBytes = EncryptionUtil.generateIv();
            byte[] encodedReq = EncryptionUtil.encrypt(data.getBytes(), ivBytes);

            // HashMap order is unspecified, so the parameters can appear in any order in the form
            // body; only non-null ids are added.
            Map<String, String> postDataParams = new HashMap<>();

            if (clid != null) {
                postDataParams.put("clid", clid);
            }
            if (bnid != null) {
                postDataParams.put("bnid", bnid);
            }
            if (apid != null) {
                postDataParams.put("apid", apid);
            }
            if (rseq != null) {
                postDataParams.put("rseq", rseq);
            }
            postDataParams.put("iv", Base64Util.encodeBytes(ivBytes));
            postDataParams.put("req", Base64Util.encodeBytes(encodedReq));

            String postData;
            StringBuilder builder = new StringBuilder();
            boolean first = true;
            // Builds key=value pairs joined by "&", each part URL-encoded as UTF-8; for example
            // clid "a b" becomes clid=a+b.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("=");
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } else {
                    ClogLogger.error(TAG, "URLEncoder  pair.getValue() is null!");
                }
            }
            postData = builder.toString();

            // code stays 0 unless a status is read, so when retries run out the switch takes the
            // default branch and sets hasError.
            int code = 0;
            int tries = 0;
            long initialTime = System.currentTimeMillis();
            InvestigationUtil.recordTimeMark(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_START");
            // retries until a response code arrives or the retry/time limit is hit; code stays 0 on failure
            while (!continueProc) {
                try {
                    ClogLogger.debug(TAG, "url = " + host + method);
                    // host is joined directly to method, so it must be a full base URL with its
                    // scheme.
                    URL url = new URI(host + method).toURL();
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setReadTimeout(10 * 1000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    // Chunked mode with 0 uses the default chunk length, so the body size need not
                    // be known in advance; fast requests let the connection buffer the body and
                    // send its length.
                    if (fast == 0) {
                        urlConnection.setChunkedStreamingMode(0);
                    }
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postData);
                    writer.flush();
                    writer.close();
                    os.close();

                    urlConnection.connect();
                    ClogLogger.debug(TAG, "Con timeout " + urlConnection.getConnectTimeout() + ""
                            + ", getReadTimeout " + urlConnection.getReadTimeout());
                    // Blocks until the status arrives or the 10 s read timeout throws; any status,
                    // including error codes, ends the loop.
                    code = urlConnection.getResponseCode();


                    continueProc = true;
                } catch (Exception e) {
                    ClogLogger.error(TAG, "Exception message " + e.getMessage());
                    e.printStackTrace();
                    // With error reporting on, each failed attempt sends a failure notice, even
                    // when a later retry succeeds.
                    tries++;
                    if(configs.getCommunicationConfig().isErrorReportingEnabled()) {
                        ManualSearchHandler.getInstance(this).notifySearchFailed("ERROR_SERVER_COMM_FAILED");
                    }

                    // Elapsed milliseconds since the first attempt, cut to whole seconds; for
                    // example 30999 ms gives 30, which stops retrying.
                    long elapsedInSec = System.currentTimeMillis() - initialTime;
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(elapsedInSec);

                    ClogLogger.warn(TAG, "RetryCount = " + tries + " diffInSec = " + diffInSec);

                    // Stops after numRetryMax + 1 failures or 30 seconds, whichever comes first;
                    // the connection is closed in both branches.
                    if (tries > numRetryMax || diffInSec >= 30) {
                        ClogLogger.error(TAG, "Retry limit reached.");
                        InvestigationUtil.setTimeMark(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END", -1);
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        continueProc = true;
                    } else {

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        // Waits one second before reopening; continue skips the status switch
                        // because no code was read.
                        Thread.sleep(1 * 1000);
                        continue;
                    }
                }

                // Reached once a code is read or retries run out; continueProc is true in both
                // cases, so this switch runs at most once per run.
                switch (code) {
                    case 200:
                        InvestigationUtil.recordTimeMark(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END");
                        //Request succeeded, now remove the events sent
                        if (events.length() > 0) {
                            // Deletes as many stored events as were sent; this runs only after a
                            // 200, so the events stay queued for a later request when the post
                            // fails.
                            int result = EventDao.getInstance(getApplicationContext()).removeEvents(events.length());
                            ClogLogger.debug(getClass().getName(), "Events removed:" + result);
                        }

                        final StringBuilder sb = new StringBuilder();
                        ClogLogger.debug(TAG, "continueProc=" + continueProc);
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        final InputStreamReader reader = new InputStreamReader(in, Charset.forName("UTF-8"));

                        // The \A delimiter makes the whole stream one token; an empty body gives
                        // "".
                        Scanner scan = new Scanner(reader).useDelimiter("\\A");
                        final String result = scan.hasNext() ? scan.next() : "";

                        sb.append(result);

                        responseBody = sb.toString();


                        // For "<html><body>ok</body>" the start index is 6 + 6 = 12 and the next
                        // "</body>" is at 14, so the kept body is "ok"; a reply with no "</body>"
                        // after "<body>" throws and the outer catch marks the run failed.
                        if (responseBody != null && !responseBody.isEmpty()) {

                            // keep only the content between <body> and </body>
                            responseBody = responseBody.substring(
                                    responseBody.indexOf("<body>") + 6,
                                    responseBody.indexOf("</body>",
                                            responseBody.indexOf("<body>") + 6));

                            hasError = false;

                            // Receives the command object that was just sent, so it sees exactly
                            // which sections went out.
                            UpgradeUtil.setValuesForSuccessfullResponse(this, command2);
                        }

                        in.close();
                        reader.close();
                        scan.close();

                        break;
                    // Any other status, such as 404 or 500, leaves responseBody unchanged and
                    // marks the run as failed.
                    default:
                        ClogLogger.debug(TAG, "ERROR http response code: " + code);
                        hasError = true;
                        break;

                }

            }


        } catch (Throwable t) {
            // Catches JSON parse errors, encryption errors, body-slicing errors and an interrupted
            // sleep alike, so none of them stops the handoff below.
            hasError = true;
            ClogLogger.error(TAG, stackTraceToString(t));
        }

        // ERROR_NETWORK is sent in addition to any per-attempt ERROR_SERVER_COMM_FAILED notices
        // from the loop.
        if (hasError) {
            if (configs.getCommunicationConfig().isErrorReportingEnabled()) {
                ManualSearchHandler.getInstance(this).notifySearchFailed("ERROR_NETWORK");
            }
        }

        try {
            // The Intent only gathers the extras; its values are copied into work Data below and
            // the Intent itself is not sent anywhere.
            final Intent i = new Intent();
            i.putExtra("replyList", responseBody);
            i.putExtra("errorString", hasError ? "communication error" : null);
            i.putExtra("requestBundle", serviceBundle);
            // Client id read at handoff time and passed on as senderClidInit.
            i.putExtra("senderClidInit", application.getConfigs().getClientConfig().getClid());

            // searchFromWic is forwarded only for search commands; other commands pass false
            // through the Data default.
            if (command != null && command.equals("search")) {
                i.putExtra("searchFromWic", intent.getBooleanExtra("searchFromWic", false));
            }

            // Work takes Data, not an Intent. The reply goes into preferences under an index, as
            // work data is limited in size, and the end worker reads it back from there.
            final int replyIdx = new Random().nextInt();
            // A random int can be negative, so a key such as "cdo_server_reply_-42" is normal; a
            // null reply leaves no value under the key.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("cdo_server_reply_" + replyIdx, i.getStringExtra("replyList")).apply();

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CommunicationEndWorker.class);
            builder.setInputData(new Data.Builder()
                    .putString("replyIdx", String.valueOf(replyIdx))
                    .putString("errorString", i.getStringExtra("errorString"))
                    .putString("senderClidInit", i.getStringExtra("senderClidInit"))
                    .putBoolean("searchFromWic", i.getBooleanExtra("searchFromWic", false))
                    .build());
            OneTimeWorkRequest communicationEndWorkRequest = builder.build();

            // APPEND under the unique name "cdo_comm_end_worker" queues each end worker behind any
            // that are still pending, so replies are handled in the order the runs finish.
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("cdo_comm_end_worker", ExistingWorkPolicy.APPEND, communicationEndWorkRequest).enqueue();

        } catch (Throwable t) {
            // Failures in the handoff are only logged and, with error reporting on, reported as a
            // processing failure; a reply already written stays in preferences.
            ClogLogger.error(TAG, stackTraceToString(t));

            if(configs.getCommunicationConfig().isErrorReportingEnabled()) {
                ManualSearchHandler.getInstance(this).notifySearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }
        }
    }
}
