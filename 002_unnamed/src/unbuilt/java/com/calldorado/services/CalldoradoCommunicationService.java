/*
 * Builds one request to a remote configuration server from the extras of a queued work intent,
 * sends it, and hands the reply to a follow-up worker. The request is a JSON object made from
 * device and app identifiers, the pending events in a local database, an optional command section
 * and optional settings and host app data. That JSON is encrypted with a fresh IV and sent as
 * form-encoded POST parameters, with retries bounded by a retry count and a 30-second budget. A
 * 200 reply deletes the sent events and keeps the text between body tags. The reply text goes to
 * default shared preferences under a random index, and a uniquely named WorkManager chain gets the
 * index plus error and caller details.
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
import com.calldorado.util.KUtilsKt;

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

import unnamed.DebugLog;
import unnamed.PrefsHelper;
import unnamed.SearchController;

/**
 * Runs each queued intent on the base class's worker thread; state read in onCreate is shared by
 * every call, and the fields below keep values from one call to the next.
 */
public class CalldoradoCommunicationService extends JobIntentServiceCDO2 {
    private static final String LOG_TAG = "CalldoradoCommunicationService";
    private Configs configs;
    private CalldoradoApplication application;
    /**
     * Set true on a non-200 reply or any thrown error; it is reset to false only when a 200 reply
     * has a non-empty body, and it decides the error string passed on.
     */
    private boolean hasError = false;
    /**
     * Holds the text between the body tags of the last 200 reply; it is what is stored in
     * preferences for the end worker.
     */
    private String responseBody;
    /**
     * Overwritten on every call from the request's "indentifier" extra, null when the extra is
     * absent.
     */
    public static String identifier;


    /**
     * Frames the stack trace in dashed lines for one log entry; if printing the trace throws, a
     * fixed text is returned instead.
     */
    private static String stackTraceToString(Throwable t) {
        try {
            StringWriter s = new StringWriter();
            t.printStackTrace(new PrintWriter(s));
            return "------\r\n" + s.toString() + "------\r\n";
        } catch (Exception e) {
            return "bad stack2string";
        }
    }

    @Override
    public void onCreate() {
        // Both fields are read throughout onHandleWork, so they must be set here before any work
        // runs.
        super.onCreate();

        application = CalldoradoApplication.getInstance(getApplicationContext());
        configs = application.getConfigs();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.d(LOG_TAG, "onHandleWork: " + intent);
        String fromTrigger = intent.getStringExtra("from");
        DebugLog.d(LOG_TAG, "getSyncTrigger = " + fromTrigger);

        if (fromTrigger != null) {
            // The trigger is saved to settings before the request is built, so it is recorded even
            // if sending later fails.
            CalldoradoApplication.getInstance(getApplicationContext()).getConfigs().getSettings().setSyncTrigger(fromTrigger);
        }

        InputStream is = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        InputStreamReader reader = null;
        Scanner scanner = null;

        DebugLog.d(LOG_TAG);

        // The retry limit is read once, so a change to settings during this call does not affect
        // the loop below.
        int missedCallsInitial = application.getConfigs().getSettings().getRetryCount();
        DebugLog.d(LOG_TAG, "SEND SPAM");
        Bundle bundle = intent.getExtras();
        // A missing extras bundle becomes an empty one, so each getString below returns null
        // instead of throwing.
        if (bundle == null) bundle = new Bundle();
        DebugLog.d(LOG_TAG, "onHandleWork: service bundle = " + bundle.toString());

        String command = bundle.getString("command");
        identifier = bundle.getString("indentifier");

        String path_url = "/client";
        boolean b_staging_traffic = false;
        // The debug system property switches to the staging path, and later it also cuts the
        // encrypted body down to two fields and changes the Content-Type.
        if (KUtilsKt.getSystemDebugProperty("debug.staging.traffic.calldorado")) {
            b_staging_traffic = true;
            path_url = "/config/fetch";
        }

        // A caller-supplied method path also disables chunked streaming
        boolean compression_mode = false;
        if(bundle.getString("method") != null) {
            path_url = bundle.getString("method");
            compression_mode = true;
        }
        String host_url = bundle.getString("host");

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
        // Absent boolean and int extras read as false and 0; api-level alone falls back to the
        // application's own value.
        Boolean hasAddt = bundle.getBoolean("addt");
        String contact_manual_data = bundle.getString("contact-manual-data");
        String xlid = bundle.getString("xlid");
        String google_referral = bundle.getString("google_referral");
        String externalAdUnitId = bundle.getString("externalAdUnitId");
        String distributionPartnerId = bundle.getString("distributionPartnerId");
        String store_id = bundle.getString("store_id");
        int cdoFlag = bundle.getInt("flag");
        String appVersionName = bundle.getString("appVersionName");
        long firstInstallTime = bundle.getLong("first-install-time");
        long lastUpdateTime = bundle.getLong("last-update-time");
        int appVersionCode = bundle.getInt("appVersionCode");
        int apiLevel = bundle.getInt("api-level", application.getApiLevel());
        DebugLog.d(LOG_TAG, "appVersionName=" +appVersionName+", appVersionCode="+appVersionCode);

        String phone = bundle.getString("phone");
        ArrayList<String> namelist = bundle.getStringArrayList("list_names");
        ArrayList<String> versions = bundle.getStringArrayList("list_vers");

        DebugLog.d(LOG_TAG, "processing command:" + command);

        try {
            JSONObject jData = new JSONObject();
            // The identifiers above, null ones included, are handed to JsonUtil to build the
            // "config" section.
            JSONObject postData = JsonUtil.createConfigCommand(name, fuid, diid, acid, bnid, apid,
                    suid, clid, mcc, mnc, adid, advid, bpid, said, taid, packageName, hasAddt, cdoFlag,
                    premium, am, av, xlid, sdks, google_referral, store_id, externalAdUnitId,
                    distributionPartnerId, appVersionName, firstInstallTime, lastUpdateTime,
                    appVersionCode, apiLevel, getApplicationContext());

            jData.put("config", postData);

            // Names and versions pair up by index; a versions list shorter than the names makes
            // get throw, and the outer catch turns that into an error.
            if (namelist != null && !namelist.isEmpty()) {
                JSONArray nameArray = new JSONArray();
                for (int i = 0; i < namelist.size(); i++) {
                    JSONObject temp = new JSONObject();
                    temp.put("name", namelist.get(i));
                    if (versions != null && versions.get(i) != null) {
                        temp.put("version", versions.get(i));
                    }
                    nameArray.put(temp);
                }
                jData.put("targeting-namelist", nameArray);
            }

            // All stored events are sent; after a 200 reply the same count is removed, so events
            // added during the call are not sent this time.
            JSONArray events = EventDao.getInstance(getApplicationContext()).getAllEventsAsJSON();
            DebugLog.i(this.getClass().getName(), "EVENTS_LENGTH:" + events.length());
            if (events.length() > 0) {
                DebugLog.i(this.getClass().getName(), "Events: " + events.toString());
                jData.put("event", events);
            } else {
                DebugLog.d(this.getClass().getName(), "No events for now ...");
            }

            JSONObject jSearch;

            // Each recognised command adds a section keyed by its own name, e.g. "search" adds a
            // "search" object; an unknown command adds nothing.
            if (command != null) {
                if (command.equals("contact-manual")) {
                    if (contact_manual_data != null) {
                        // Malformed contact JSON throws a JSONException, which the outer catch
                        // records as an error.
                        JSONObject jsonContactManual = new JSONObject(contact_manual_data);
                        DebugLog.d(LOG_TAG, "jsonContactManual = " + jsonContactManual);
                        jData.put(command, jsonContactManual);
                    } else {
                        jData.put("contact-manuel", "");
                    }
                }

                if (command.equals("search")) {

                    jSearch = JsonUtil.createSearchCommand(phone, bundle.getBoolean("isAb"),
                            bundle.getBoolean("manualSearch"));

                    jData.put(command, jSearch);
                    // In debug mode the search controller is told a search has started, for its
                    // own reporting.
                    if (configs.getSettings().isDebugEnabled()) {
                        SearchController.getInstance(getApplicationContext()).startSearch();
                    }

                }
                if (command.equals("livenews-headline-list")) {
                    jData.put(command, JsonUtil.createArticlesCommand(getApplicationContext()));
                }
                if (command.equals("livenews-article-list")) {
                    jData.put(command, JsonUtil.createContentCommand(bundle.getString("headlines-id")));
                }
            }

            if (setting != null) {
                JSONArray jSettings = new JSONArray();
                // The settings string must be one JSON object; it is sent wrapped in a one-element
                // array.
                JSONObject setobj = new JSONObject(setting);
                jSettings.put(setobj);
                jData.put("settings", jSettings);
                DebugLog.d(LOG_TAG, setobj.toString());
            }

            HostAppDataConfig hostAppDataConfig = configs.getHostAppDataStore().getHostAppDataConfig();
            if (hostAppDataConfig != null) {
                JSONObject hostAppDataConfigJSON = HostAppDataConfig.toJson(hostAppDataConfig);
                jData.put("dynamic-config-put", hostAppDataConfigJSON);
                DebugLog.d(LOG_TAG, "dynamic-config-put " + hostAppDataConfigJSON.toString());
            }

            JSONObject jObj = new JSONObject();

            // For staging only the ad id and package are encrypted; otherwise the whole payload is
            // nested under "command".
            if(b_staging_traffic)
            {
                jObj.put("advid", advid);
                jObj.put("package", packageName);
            }
            else
            {
                jObj.put("command", jData);
            }

            String _reqPlain = jObj.toString();

            DebugLog.i(LOG_TAG + "req", jObj.toString(4));
            // A new IV is made for each request and sent with the ciphertext, both Base64 encoded,
            // so the server can decrypt it.
            byte[] iv = EncryptionUtil.generateIv();
            byte[] _req = EncryptionUtil.encrypt(_reqPlain.getBytes(), iv);

            // Set up parameters
            Map<String, String> params = new HashMap<String, String>();

            // Optional ids are added only when present, while iv and req are always sent.
            if (clid != null) {
                params.put("clid", clid);
            }

            if (bnid != null) {
                params.put("bnid", bnid);
            }

            if (apid != null) {
                params.put("apid", apid);
            }

            if (rseq != null) {
                params.put("rseq", rseq);
            }

            params.put("iv", Base64Util.encodeBytes(iv));
            params.put("req", Base64Util.encodeBytes(_req));


            // Build parameters
            StringBuilder paramsBuild = new StringBuilder();
            // The flag skips the "&" before the first pair; e.g. {clid=a, iv=b} gives
            // "clid=a&iv=b", though HashMap may give them in either order.
            boolean _mutliple = true;
            for (Map.Entry<String, String> pair : params.entrySet()) {
                if (_mutliple)
                    _mutliple = false;
                else {
                    paramsBuild.append("&");
                }

                paramsBuild.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                paramsBuild.append("=");

                // A null value leaves the key with an empty value, as in "key=".
                if (pair.getValue() != null) {
                    paramsBuild.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                } else {
                    DebugLog.e(LOG_TAG, "URLEncoder  pair.getValue() is null!");
                }
            }

            // Setup url
            URL url;
            HttpURLConnection turl = null;

            int responseCode = 0;
            int retryCount = 0;
            boolean bRetry = false;

            // The start time sets the 30-second budget measured in the catch block.
            long execTime = System.currentTimeMillis();
            PrefsHelper.recordCurrentTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_START");

            // bRetry means "stop looping": it turns true once any response code is read or once
            // the limits are reached.
            while (!bRetry) {
                try {
                    DebugLog.d(LOG_TAG, "url = " + host_url + path_url);
                    url = new URI(host_url + path_url).toURL();

                    turl = (HttpURLConnection) url.openConnection();
                    // Each attempt can wait 10 seconds to connect and 10 more to read, so one slow
                    // attempt uses much of the 30-second budget.
                    turl.setConnectTimeout(10000);
                    turl.setReadTimeout(10000);

                    // Set up request configs
                    turl.setUseCaches(false);
                    turl.setDoOutput(true);
                    turl.setRequestMethod("POST");

                    if(compression_mode == false) {
                        // A chunk length of 0 lets the connection pick its default; a caller-given
                        // method path sends without chunking.
                        turl.setChunkedStreamingMode(0);
                    }

                    if(b_staging_traffic)
                        turl.setRequestProperty("Content-Type", "application/json");
                    else
                        turl.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


                    // Getting the output stream opens the connection, so the body is written and
                    // closed before connect, which then has no more to do.
                    os = new BufferedOutputStream(turl.getOutputStream());
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(paramsBuild.toString());
                    writer.flush();
                    writer.close();
                    os.close();

                    turl.connect();
                    DebugLog.d(LOG_TAG, "Con timeout " + turl.getConnectTimeout() + ", getReadTimeout " + turl.getReadTimeout());
                    // Any code, 500 included, ends the loop; only thrown exceptions cause a retry.
                    responseCode = turl.getResponseCode();
                    bRetry = true;
                } catch (Exception ex) {
                    DebugLog.e(LOG_TAG, "Exception message " + ex.getMessage());
                    ex.printStackTrace();

                    retryCount++;

                    if (configs.getSettings().isDebugEnabled()) {
                        SearchController.getInstance(this).reportError("ERROR_SERVER_COMM_FAILED");
                    }

                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - execTime;
                    long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);

                    DebugLog.w(LOG_TAG, "RetryCount = " + retryCount + " diffInSec = " + diffInSec);
                    // With a retry count of 3 the fourth failure gives 4 > 3 and stops, unless 30
                    // seconds passed earlier; responseCode then stays 0.
                    if (retryCount > missedCallsInitial || diffInSec >= 30) {
                        DebugLog.e(LOG_TAG, "Retry limit reached.");
                        bRetry = true;
                        // -1 stored as the end time marks a failed exchange in the investigation
                        // prefs.
                        PrefsHelper.saveInvestigationLong(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END", -1L);
                        if (turl != null) {
                            turl.disconnect();
                        }
                    } else {
                        if (turl != null) {
                            turl.disconnect();
                        }
                        // The one-second pause runs inside the catch block, so an interrupt here
                        // escapes to the outer catch.
                        Thread.sleep(1000);
                    }
                }
            }
            // Only 200 counts as success; any other code, including 0 after failed retries, sets
            // the error flag.
            if (responseCode == 200) {
                PrefsHelper.recordCurrentTime(getBaseContext(), "INVESTIGATION_KEY_NETWORK_COMM_END");
                if (events.length() > 0) {
                    // The sent events are now delivered, so as many as were sent are removed.
                    int eventsDeleted = EventDao.getInstance(getApplicationContext()).removeEvents(events.length());
                    DebugLog.d(this.getClass().getName(), "Events removed:" + eventsDeleted);
                }
                StringBuilder sb = new StringBuilder();
                DebugLog.d(LOG_TAG, "continueProc=" + bRetry);

                is = new BufferedInputStream(turl.getInputStream());

                reader = new InputStreamReader(is, Charset.forName("UTF-8"));
                // The "\A" delimiter makes the whole stream one token; an empty stream gives "".
                scanner = new Scanner(reader).useDelimiter("\\A");

                sb.append(scanner.hasNext() ? scanner.next() : "");

                responseBody = sb.toString();

                if (responseBody != null && !responseBody.isEmpty()) {
                    // For "<html><body>X</body></html>", i_from is 6, then 12 after adding the tag
                    // length, i_to is 13, giving "X"; a reply without both tags makes substring
                    // throw and ends as an error.
                    int i_from = responseBody.indexOf("<body>");
                    int i_to = responseBody.indexOf("</body>", i_from + "<body>".length());
                    i_from += 6;
                    responseBody = responseBody.substring(i_from, i_to);
                    hasError = false;
                }
                is.close();
                reader.close();
                scanner.close();
            } else {
                DebugLog.d(LOG_TAG, "ERROR http response code: " + responseCode);
                hasError = true;
            }
        } catch (Throwable t) {
            hasError = true;
            DebugLog.e(LOG_TAG, stackTraceToString(t));
        }

        // In debug mode each failed exchange is also reported to the search controller.
        if (hasError) {
            if (configs.getSettings().isDebugEnabled()) {
                SearchController.getInstance(this).reportError("ERROR_NETWORK");
            }
        }

        try {
            // The intent only gathers the reply fields; the request bundle placed on it is not
            // copied into the work data.
            Intent responseIntent = new Intent();
            responseIntent.putExtra("replyList", responseBody);
            responseIntent.putExtra("errorString", hasError ? "communication error" : null);
            responseIntent.putExtra("requestBundle", bundle);
            responseIntent.putExtra("senderClidInit", application.getConfigs().getIdentity().getClid());
            if (command != null) {
                if (command.equals("search")) {
                    // searchFromWic is set only for search commands, so the data reads false for
                    // all others.
                    responseIntent.putExtra("searchFromWic", intent.getBooleanExtra("searchFromWic", false));
                }
            }
            // Work takes Data, not an Intent. The reply goes into preferences under an index, as
            // work data is limited in size, and the end worker reads it back from there.
            int replyIdx = new Random().nextInt();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("cdo_server_reply_" + replyIdx, responseIntent.getStringExtra("replyList")).apply();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CommunicationEndWorker.class);
            builder.setInputData(new Data.Builder()
                    .putString("replyIdx", String.valueOf(replyIdx))
                    .putString("errorString", responseIntent.getStringExtra("errorString"))
                    .putString("senderClidInit", responseIntent.getStringExtra("senderClidInit"))
                    .putBoolean("searchFromWic", responseIntent.getBooleanExtra("searchFromWic", false))
                    .build());
            // The fixed unique name with APPEND queues each end worker after the previous one in
            // the chain, so replies are handled in order.
            WorkManager.getInstance(getApplicationContext())
                    .beginUniqueWork("cdo_comm_end_worker",
                            ExistingWorkPolicy.APPEND,
                            builder.build())
                    .enqueue();
        } catch (Throwable t) {
            // Failures while handing off the reply are only logged and, in debug mode, reported;
            // the reply is then not passed on.
            DebugLog.e(LOG_TAG, stackTraceToString(t));
            if (configs.getSettings().isDebugEnabled()) {
                SearchController.getInstance(this).reportError("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE");
            }
        }
    }
}
