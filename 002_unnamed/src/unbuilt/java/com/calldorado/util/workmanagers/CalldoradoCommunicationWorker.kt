/*
 * Runs one request and reply exchange with a server inside a WorkManager worker. startWorker turns
 * an intent into input Data and queues the worker on a serial unique chain. doWork then calls
 * doCalldoradoCommunicationWork, which builds a JSON command from the input, stored events and
 * in-app config, encrypts it, form-encodes it and posts it through either a Volley queue or
 * HttpURLConnection with retries. The reply, cut to its <body> content, is stored in default
 * shared preferences under a random key, and that key goes to CommunicationEndWorker on its own
 * serial chain. On the Volley path that hand-off runs later in finishWork, so the fields response
 * and commFailed carry state between the two phases.
 */
package com.calldorado.util.workmanagers

import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.Configs
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.receivers.chain.CommunicationEndWorker
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDao
import com.calldorado.util.Base64Util
import com.calldorado.util.EncryptionUtil
import com.calldorado.util.JsonUtil
import com.calldorado.util.getSystemDebugProperty

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Random
import java.util.Scanner
import java.util.concurrent.TimeUnit

import unnamed.DebugLog
import unnamed.ErrorReporter
import unnamed.IntentDataConverter
import unnamed.PrefsHelper

import org.json.JSONArray
import org.json.JSONObject

/**
 * Worker that sends the client's request to the server and hands the reply on to
 * CommunicationEndWorker. Its input data is built from an intent by [Companion.startWorker].
 */
class CalldoradoCommunicationWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    private val TAG = "CalldoradoCommunication"
    /**
     * Created on first use by the requestQueue getter and stopped at the end of finishWork; it
     * stays null on the HttpURLConnection path.
     */
    private var mObjRequestQueue: RequestQueue? = null
    /**
     * Written by both send paths: first the raw reply text, then only the part between <body> and
     * </body>. It stays null when no reply was read, and that null is what gets stored in
     * preferences.
     */
    private var response: String? = null
    /**
     * Set true on any non-200 status, send exception or processing error. It is read when the
     * reply is handed on, where it decides whether ERROR_NETWORK is reported and whether
     * errorString is filled.
     */
    private var commFailed = false

    /**
     * Both are assigned at the start of doCalldoradoCommunicationWork. finishWork dereferences
     * them with !!, so it relies on that method having run first in the same worker.
     */
    private var calldoradoApplication: CalldoradoApplication? = null
    private var clientConfig: Configs? = null
    /**
     * Holds the input value under the key "indentifier", copied in doCalldoradoCommunicationWork.
     */
    var indentifierPhoneState: String? = null


    /**
     * Lazily builds and starts the Volley queue on first access and reuses it afterwards. Any
     * exception during creation yields null, which makes the send loop switch useVolley off and
     * fall back to HttpURLConnection.
     */
    private val requestQueue: RequestQueue?
        get() {
            try {
                if (mObjRequestQueue == null) {
                    mObjRequestQueue = Volley.newRequestQueue(applicationContext)
                    mObjRequestQueue!!.start()
                }
                return mObjRequestQueue
            } catch (e: Exception) {
            }
            return null
        }

    /**
     * Builds, sends and processes one server request from the worker's input Data. On the
     * HttpURLConnection path the whole exchange, including storing the reply and queuing
     * CommunicationEndWorker, finishes before this returns. On the Volley path it only enqueues
     * the request and returns; finishWork completes the exchange from the Volley callbacks.
     */
    private fun doCalldoradoCommunicationWork(from: String?) {
        calldoradoApplication = CalldoradoApplication.getInstance(applicationContext)
        clientConfig = calldoradoApplication!!.getConfigs()


        val data = inputData

        DebugLog.d(TAG, "onHandleWork: $data")
        DebugLog.d(TAG, "getSyncTrigger = $from")

        // A non-null trigger is written into the server config before the request is built, so
        // later readers of the config see what started this sync.
        from?.let {
            CalldoradoApplication.getInstance(applicationContext).getConfigs().getServerConfig()
                .setSyncTrigger(it)
        }

        DebugLog.mark(TAG)

        // Maximum number of failed attempts in the retry loop below. The loop gives up once the
        // failure count exceeds this value, so a limit of 2 allows three failed attempts.
        val failLimit = calldoradoApplication!!.getConfigs().getServerConfig().getRetryLimit()

        DebugLog.d(TAG, "SEND SPAM")

        DebugLog.d(TAG, "onHandleWork: service bundle = $data")

        // A var because it is switched off at run time: when no Volley queue can be created, or
        // when any Throwable escapes the send. Once off, the reply is handled inline at the end of
        // this method instead of in finishWork.
        var useVolley = CalldoradoApplication.getInstance(context).getConfigs().getServerConfig().isVolleyEnabled()
        val command = data.getString("command")
        indentifierPhoneState = data.getString("indentifier")
        var debugMethod = false
        var method = data.getString("method")
        // When this debug system property is set, the request carries only advid and package as
        // JSON, goes to /config/fetch by default, and is sent unencrypted through Volley.
        val isTrafficStagingEnabled = getSystemDebugProperty("debug.staging.traffic.calldorado")
        val defaultMethod = if (isTrafficStagingEnabled) "/config/fetch" else "/client"
        // An explicit method in the input marks the call as a debug request; the HttpURLConnection
        // path then leaves chunked streaming off.
        if (method != null) {
            debugMethod = true
        } else {
            method = defaultMethod
        }
        val host = data.getString("host")
        val pkg = data.getString("package")
        val am = data.getString("am")
        val av = data.getString("av")
        val name = data.getString("name")
        val setting = data.getString("setting")
        val diid = data.getString("diid")
        val fuid = data.getString("fuid")
        val acid = data.getString("acid")
        val said = data.getString("said")
        val sdks = data.getString("sdks")
        val suid = data.getString("suid")
        val clid = data.getString("clid")
        val bnid = data.getString("bnid")
        val apid = data.getString("apid")
        val rseq = data.getString("rseq")
        val adid = data.getString("adid")
        val advid = data.getString("advid")
        val bpid = data.getString("bpid")
        val taid = data.getString("taid")
        val premium = data.getBoolean("premium", false)
        val mcc = data.getString("mcc")
        val mnc = data.getString("mnc")
        val addt = data.getBoolean("addt", false)
        val manualContact = data.getString("contact-manual-data")
        val xlid = data.getString("xlid")
        val googleReferral = data.getString("google_referral")
        val externalAdUnitId = data.getString("externalAdUnitId")
        val distributionPartnerId = data.getString("distributionPartnerId")
        val storeId = data.getString("store_id")
        // The input key "flag" is read into dpVersion and passed to createConfigCommand; a missing
        // key gives 0.
        val dpVersion = data.getInt("flag", 0)

        val appVersionName = data.getString("appVersionName")
        val appVersionCode = data.getInt("appVersionCode", 0)
        val firstInstallTime = data.getLong("first-install-time", 0L)
        val lastUpdateTime = data.getLong("last-update-time", 0L)
        // When the input has no "api-level", the application's own API level is used.
        val apiLevel = data.getInt("api-level", calldoradoApplication!!.getApiLevel())

        DebugLog.d(TAG, "appVersionName=$appVersionName, appVersionCode=$appVersionCode")
        val phone = data.getString("phone")
        // The two arrays are read as parallel: entry i of list_vers is the version for entry i of
        // list_names.
        val listNames = data.getStringArray("list_names")
        val listVersions = data.getStringArray("list_vers")
        DebugLog.d(TAG, "processing command:$command")
        try {
            val jobj: JSONObject

            jobj = JSONObject()
            jobj.put(
                "config", JsonUtil.createConfigCommand(
                    name, fuid, diid, acid, bnid, apid,
                    suid, clid, mcc, mnc, adid,
                    advid, bpid, said, taid,
                    pkg, addt, dpVersion,
                    premium, am, av, xlid, sdks, googleReferral, storeId,
                    externalAdUnitId, distributionPartnerId,
                    appVersionName, firstInstallTime, lastUpdateTime, appVersionCode,
                    apiLevel, applicationContext
                )
            )


            // Each name becomes an object {"name": ..., "version": ...}, with version added only
            // when a matching non-null entry exists. The array is sent as "targeting-namelist"; an
            // empty or missing name array leaves the key out.
            if (listNames != null && listNames.isNotEmpty()) {
                val jLists = JSONArray()
                for (i in listNames.indices) {
                    val jListObj = JSONObject()
                    jListObj.put("name", listNames[i])
                    if (listVersions != null && listVersions[i] != null) {
                        jListObj.put("version", listVersions[i])
                    }
                    jLists.put(jListObj)
                }
                jobj.put("targeting-namelist", jLists)
            }

            // Takes a snapshot of all stored events at build time. Its length is reused after a
            // 200 reply to remove that many events, so events added while the request is in flight
            // are not counted in this removal.
            val eventDao = EventDao.getInstance(applicationContext)
            val events = eventDao.allEventsAsJSON
            DebugLog.i(
                CalldoradoCommunicationWorker::class.java.name,
                "EVENTS_LENGTH:" + events.length()
            )
            if (events.length() > 0) {
                DebugLog.i(CalldoradoCommunicationWorker::class.java.name, "Events: $events")
                jobj.put("event", events)
            } else {
                DebugLog.d(
                    CalldoradoCommunicationWorker::class.java.name, "No events for now ..."
                )
            }

            // Each recognised command adds its own key to the command object. An unknown or null
            // command sends only config, lists, events, settings and dynamic config.
            if (command != null) {
                if (command == "contact-manual") {
                    if (manualContact != null) {
                        // The manual contact input must be a valid JSON object string; a parse
                        // error escapes to the outer catch and marks the communication failed
                        // before anything is sent.
                        val jsonContactManual = JSONObject(manualContact)
                        DebugLog.d(TAG, "jsonContactManual = $jsonContactManual")
                        jobj.put("contact-manual", jsonContactManual)
                    } else {
                        jobj.put("contact-manuel", "")
                    }
                }
                if (command == "search") {
                    // Search flags default to false when absent. The ErrorReporter search hook
                    // only runs when error reporting is enabled in the server config.
                    val isAb = data.getBoolean("isAb", false)
                    val manualSearch = data.getBoolean("manualSearch", false)
                    jobj.put("search",
                        JsonUtil.createSearchCommand(phone, isAb, manualSearch))
                    if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                        ErrorReporter.getInstance(applicationContext).onSearch()
                    }
                }
                if (command == "livenews-headline-list") {

                    jobj.put(
                        "livenews-headline-list", JsonUtil.createArticlesCommand(applicationContext)
                    )
                }
                if (command == "livenews-article-list") {
                    val headlinesId = data.getString("headlines-id")
                    jobj.put(
                        "livenews-article-list", JsonUtil.createContentCommand(headlinesId)
                    )

                }
            }
            // The setting input is parsed as one JSON object and sent wrapped in a one-element
            // "settings" array.
            if (setting != null) {
                val jsonarr = JSONArray()
                val jsonSetting = JSONObject(setting)
                jsonarr.put(jsonSetting)
                jobj.put("settings", jsonarr)
                DebugLog.d(TAG, "settings: $jsonSetting")
            }
            // Host app data config, when present, is serialised and sent as "dynamic-config-put"
            // alongside the command.
            val config = clientConfig!!.getInAppConfig().getHostAppDataConfig()

            if (config != null) {
                val jDynamicConfig = HostAppDataConfig.toJson(config)
                jobj.put("dynamic-config-put", jDynamicConfig)
                DebugLog.d(TAG, "dynamic-config-put $jDynamicConfig")
            }
            val req = JSONObject()
            // Normal mode wraps the built object as {"command": {...}}. Staging mode discards it
            // and sends only advid and package, so none of the keys added above reach the server
            // in that mode.
            if (!isTrafficStagingEnabled) {

                req.put("command", jobj)
            } else {
                req.put("advid", advid)
                req.put("package", pkg)
            }
            val req_str = req.toString()
            DebugLog.i(TAG, "req=" + req.toString(4))
            DebugLog.d("NewsDebug", "doCalldoradoCommunicationWork: config request = ${req.toString(4)}")
            // A fresh IV is generated for each request. It is sent in the form body next to the
            // ciphertext so the receiver can decrypt with it.
            val enIv = EncryptionUtil.generateIv()
            val enBody = EncryptionUtil.encrypt(req_str.toByteArray(), enIv)
            // Plain form fields: clid, bnid, apid and rseq are included only when present in the
            // input, while iv and req are always added. HashMap gives no fixed field order.
            val enUrlBody = HashMap<String, String>()
            if (clid != null) {
                enUrlBody["clid"] = clid
            }
            if (bnid != null) {
                enUrlBody["bnid"] = bnid
            }
            if (apid != null) {
                enUrlBody["apid"] = apid
            }
            if (rseq != null) {
                enUrlBody["rseq"] = rseq
            }

            enUrlBody["iv"] = Base64Util.encodeBytes(enIv)
            enUrlBody["req"] = Base64Util.encodeBytes(enBody)
            // Builds an application/x-www-form-urlencoded body such as "iv=...&req=...", with each
            // key and value URL-encoded as UTF-8. The same string is reused unchanged on every
            // retry.
            val result = StringBuilder()
            var first = true
            for ((key, value) in enUrlBody) {
                if (first) {
                    first = false
                } else {
                    result.append("&")
                }
                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                if (value != null) {
                    result.append(URLEncoder.encode(value, "UTF-8"))
                } else {
                    DebugLog.e(TAG, "URLEncoder  pair.getValue() is null!")
                }
            }

            // State shared by the retry loop: responseCode stays 0 unless the server answers,
            // counts holds failed attempts, and startTimeMs anchors the 30-second overall cap.
            var responseCode = 0
            var urlConnection: HttpURLConnection? = null
            var success = false
            var counts = 0
            val startTimeMs = System.currentTimeMillis()

            //Mark the start of the communication
            PrefsHelper
                .recordCurrentTime(context, "INVESTIGATION_KEY_NETWORK_COMM_START")

            // Retries until an attempt succeeds or a limit is hit. Enqueuing a Volley request
            // counts as success at once. On the HttpURLConnection path each failure sleeps one
            // second and opens a new connection. For example, with a retry limit of 2 the third
            // failure makes counts 3, which is greater than 2, and the loop stops.
            do {
                try {
                    val url = "$host$method"

                    DebugLog.d(TAG, "url = $url")
                    // Tries Volley first when it is enabled. If the queue is unavailable, the flag
                    // is cleared and the same iteration falls through to the HttpURLConnection
                    // block below.
                    if (useVolley) {
                        val queue = requestQueue
                        if (queue == null) {
                            useVolley = false
                        } else {
                            // The staging request posts the JSON object directly with JSON
                            // headers. Its listeners only log, so finishWork is not called and no
                            // reply is handed on in this mode.
                            if (isTrafficStagingEnabled) {
                                val postRequest: JsonObjectRequest =
                                    object : JsonObjectRequest(Method.POST, url, req,
                                        Response.Listener<JSONObject> { response ->
                                            DebugLog.d(TAG, "res=$response")
                                        },
                                        Response.ErrorListener { error ->
                                            DebugLog.e(
                                                TAG,
                                                "Volley error " + error.networkResponse?.statusCode
                                            )
                                        }) {
                                        override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
                                            return super.parseNetworkResponse(response)
                                        }

                                        override fun getHeaders(): Map<String, String> {
                                            val headers = HashMap<String, String>()
                                            headers["Content-Type"] = "application/json"
                                            headers["Accept"] = "application/json"
                                            headers["User-Agent"] = "android/staging"
                                            return headers
                                        }

                                        override fun getBody(): ByteArray {
                                            val body = super.getBody()
                                            DebugLog.d(TAG, "Body: " + String(body ?: byteArrayOf()))
                                            return body
                                        }

                                        override fun getUrl(): String {
                                            val url = super.getUrl()
                                            DebugLog.d(TAG, "URL: $url")
                                            return url
                                        }
                                    }
                                // Add the request to the RequestQueue.
                                queue.add(postRequest)
                            } else {
                                // The normal Volley request posts the form body.
                                // parseNetworkResponse stores the raw reply text in the worker's
                                // response field and passes the HTTP status code on as the
                                // response string. The listener then parses that string back to an
                                // int and checks for 200.
                                val postRequest: StringRequest =
                                    object : StringRequest(
                                        Method.POST, url,
                                        Response.Listener { response ->
                                            try {
                                                DebugLog.d(TAG, "Volley Response")
                                                DebugLog.d(TAG, response)
                                                val responseCode = response.toInt()
                                                if (responseCode == HttpURLConnection.HTTP_OK) {

                                                    //Mark the end of the communication
                                                    PrefsHelper.recordCurrentTime(
                                                        context,
                                                        "INVESTIGATION_KEY_NETWORK_COMM_END"
                                                    )

                                                    // On 200, as many stored events are removed as were
                                                    // included in this request.
                                                    if (events.length() > 0) {
                                                        val removed = EventDao.getInstance(
                                                            applicationContext
                                                        ).removeEvents(events.length())
                                                        DebugLog.d(
                                                            CalldoradoCommunicationWorker::class.java.name,
                                                            "Events removed:$removed"
                                                        )
                                                    }

                                                    DebugLog.d(TAG, "continueProc=$success")
                                                    // keep only the content between <body> and </body>
                                                    if (this.response != null && this.response!!.isNotEmpty()) {
                                                        val sTag = "<body>"
                                                        val i1 = this.response!!.indexOf(sTag) + sTag.length
                                                        val i2 = this.response!!.indexOf("</body>", i1)
                                                        this.response = this.response!!.substring(i1, i2)
                                                        commFailed = false
                                                    }
                                                } else {
                                                    DebugLog.d(
                                                        TAG, "ERROR http response code: $response"
                                                    )
                                                    commFailed = true
                                                }
                                                // Every outcome of the listener, whether success,
                                                // bad status or exception, ends in finishWork, which
                                                // stores the reply and queues
                                                // CommunicationEndWorker.
                                                finishWork()
                                            } catch (ex: Exception) {
                                                DebugLog.d(TAG, ex.message)
                                                commFailed = true
                                                finishWork()
                                            }
                                        },
                                        Response.ErrorListener { error ->
                                            DebugLog.d(TAG, "Volley Error")
                                            DebugLog.d(TAG, "$error")
                                            commFailed = true
                                            finishWork()
                                        }) {
                                        // The content type reported to Volley depends on the
                                        // staging flag, but the getHeaders override below also
                                        // sets its own Content-Type of form-urlencoded.
                                        override fun getBodyContentType(): String {
                                            return if (isTrafficStagingEnabled) "application/json; charset=utf-8" else "text/plain; charset=utf-8"
                                        }

                                        // Sends the same form-encoded string as the
                                        // HttpURLConnection path.
                                        override fun getBody(): ByteArray? {
                                            return try {
                                                result.toString().toByteArray(charset("utf-8"))
                                            } catch (e: UnsupportedEncodingException) {
                                                null
                                            }
                                        }

                                        override fun parseNetworkResponse(objResponse: NetworkResponse): Response<String> {
                                            val statuscode =
                                                objResponse.statusCode.toString()
                                            response = String(objResponse.data, charset("utf-8"))
                                            DebugLog.d(
                                                TAG, "Volley HTTP response Code $statuscode"
                                            )
                                            return Response.success(
                                                statuscode,
                                                HttpHeaderParser.parseCacheHeaders(objResponse)
                                            )
                                        }

                                        override fun getHeaders(): Map<String, String> {
                                            val headers = HashMap<String, String>()
                                            headers["User-Agent"] = "Mozilla/5.0"
                                            headers["Content-Type"] =
                                                "application/x-www-form-urlencoded"
                                            headers["Content-Length"] = result.toString().length.toString()
                                            return headers
                                        }
                                    }
                                // Add the request to the RequestQueue.
                                queue.add(postRequest)
                            }
                            // Enqueuing ends the retry loop right away. Network errors on this
                            // path are not retried here; they arrive later in the ErrorListener as
                            // a failed communication.
                            success = true
                        }
                    }
                    // Opens a new connection for each attempt, with 10-second connect and read
                    // timeouts, caching off and POST output on.
                    if (!useVolley) {
                        urlConnection = URI(host + method).toURL().openConnection() as HttpURLConnection
                        urlConnection.connectTimeout = 10000
                        urlConnection.readTimeout = 10000
                        urlConnection.useCaches = false
                        urlConnection.doOutput = true
                        urlConnection.requestMethod = "POST"
                        if (!debugMethod) {
                            urlConnection.setChunkedStreamingMode(0)
                        }
                    }
                } catch (e: Exception) {
                    // Only failures while opening the connection are handled here; write and
                    // connect failures are handled in the second catch below. Both catches apply
                    // the same count-and-time limit.
                    DebugLog.e(TAG, "Exception message " + e.message)
                    e.printStackTrace()
                    // count this failed attempt
                    counts++

                    //Marking error to be reported
                    if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                        ErrorReporter.getInstance(
                            context
                        ).report("ERROR_SERVER_COMM_FAILED")
                    }

                    // get how much time the communication attempts took so far
                    val diffInSec = TimeUnit.MILLISECONDS.toSeconds(
                        System.currentTimeMillis() - startTimeMs
                    )
                    DebugLog.w(
                        TAG,
                        "RetryCount = $counts diffInSec = $diffInSec"
                    )
                    // Stops once the failure count exceeds the retry limit or 30 seconds have
                    // passed since the first attempt. Setting success to true is just what lets
                    // the loop exit. responseCode stays 0, so the code after the loop treats this
                    // as a failed communication.
                    if (counts > failLimit || diffInSec >= 30) {
                        /*
                        Check which limit has been exceeded
                         */
                        DebugLog.e(
                            TAG,
                            "Retry limit reached."
                        )

                        //Mark the end of the communication
                        PrefsHelper
                            .saveInvestigationTime(
                                context,
                                "INVESTIGATION_KEY_NETWORK_COMM_END",
                                -1L
                            )

                        /*
                        Bundle the error message for investigation.
                         */
                        val sErrorMsg = StringBuilder().apply {
                            // The stored message starts with the exception text and adds which
                            // limit ended the attempts; the count check wins when both apply.
                            append(e.message?.trim()).append("\n")
                            if (counts > failLimit) {
                                append("Max retry exceeded.").append("\n")
                            } else if (diffInSec >= 30) {
                                append("Timeout exceeded - $diffInSec seconds.").append("\n")
                            }
                        }.toString()

                        //save error message
                        PrefsHelper.saveInvestigationString(context,
                            "INVESTIGATION_KEY_NETWORK_COMM_END_ERROR_MESSAGE",
                            sErrorMsg)

                        urlConnection?.disconnect()
                        success = true
                        break
                    }
                    // Below the limit, the connection is dropped and the next attempt starts after
                    // one second.
                    urlConnection?.disconnect()
                    Thread.sleep(1000)
                    continue
                }
                // Writes the form body, connects and reads the status code. Any status the server
                // returns ends the loop: a non-200 code such as 500 is not retried, but marks the
                // communication failed after the loop.
                if (!success && urlConnection != null) {
                    try {
                        // The content type follows the staging flag, but the body written is the
                        // form-encoded string in both cases.
                        if (isTrafficStagingEnabled) {
                            urlConnection!!.setRequestProperty(
                                "Content-Type",
                                "application/json"
                            )
                        } else {
                            urlConnection!!.setRequestProperty(
                                "Content-Type",
                                "application/x-www-form-urlencoded"
                            )
                        }
                        val os = BufferedOutputStream(urlConnection.outputStream)
                        val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                        writer.write(result.toString())
                        writer.flush()
                        writer.close()
                        os.close()
                        urlConnection!!.connect()
                        DebugLog.d(
                            TAG,
                            "Con timeout " + urlConnection!!.connectTimeout + ", " + "getReadTimeout " + urlConnection!!.readTimeout
                        )
                        responseCode = urlConnection!!.responseCode
                        success = true
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "Exception message " + e.message)
                        e.printStackTrace()
                        // count this failed attempt
                        counts++

                        //Marking error to be reported
                        if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                            ErrorReporter.getInstance(
                                context
                            ).report("ERROR_SERVER_COMM_FAILED")
                        }

                        // get how much time the communication attempts took so far
                        val diffInSec = TimeUnit.MILLISECONDS.toSeconds(
                            System.currentTimeMillis() - startTimeMs
                        )
                        DebugLog.w(
                            TAG,
                            "RetryCount = $counts diffInSec = $diffInSec"
                        )
                        // Same limits as the first catch: the failure count above the retry limit,
                        // or 30 seconds since the first attempt.
                        if (counts > failLimit || diffInSec >= 30) {
                            /*
                            Check which limit has been exceeded
                             */
                            DebugLog.e(
                                TAG,
                                "Retry limit reached."
                            )

                            //Mark the end of the communication
                            PrefsHelper
                                .saveInvestigationTime(
                                    context,
                                    "INVESTIGATION_KEY_NETWORK_COMM_END",
                                    -1L
                                )

                            /*
                            Bundle the error message for investigation.
                             */
                            val sErrorMsg = StringBuilder().apply {
                                append(e.message?.trim()).append("\n")
                                if (counts > failLimit) {
                                    append("Max retry exceeded.").append("\n")
                                } else if (diffInSec >= 30) {
                                    append("Timeout exceeded - $diffInSec seconds.").append("\n")
                                }
                            }.toString()

                            //save error message
                            PrefsHelper.saveInvestigationString(context,
                                "INVESTIGATION_KEY_NETWORK_COMM_END_ERROR_MESSAGE",
                                sErrorMsg)

                            urlConnection?.disconnect()
                            success = true
                            break
                        }
                        // Below the limit, this connection is dropped and success stays false, so
                        // the loop opens a fresh connection after one second.
                        urlConnection?.disconnect()
                        Thread.sleep(1000)
                    }
                }
            } while (!success)
            // Only the HttpURLConnection path reads the reply here; on the Volley path the
            // listener does this work.
            if (!useVolley) {
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    //Mark the end of the communication
                    PrefsHelper.recordCurrentTime(context, "INVESTIGATION_KEY_NETWORK_COMM_END")

                    if (events.length() > 0) {
                        val removed = EventDao.getInstance(applicationContext).removeEvents(events.length())
                        DebugLog.d(
                            CalldoradoCommunicationWorker::class.java.name,
                            "Events removed:$removed"
                        )
                    }
                    val response = StringBuilder()
                    DebugLog.d(TAG, "continueProc=$success")
                    // A Scanner with the \A delimiter returns the whole stream as one token, so
                    // the complete reply body is read in one call. An empty stream leaves the
                    // builder empty.
                    val `is` = BufferedInputStream(
                        urlConnection!!.inputStream
                    )
                    val isr = InputStreamReader(`is`, Charset.forName("UTF-8"))
                    val scanner = Scanner(isr).useDelimiter("\\A")
                    if (scanner.hasNext()) response.append(scanner.next())

                    this.response = response.toString()
                    // keep only the content between <body> and </body>
                    if (this.response != null && this.response!!.isNotEmpty()) {
                        val sTag = "<body>"
                        val i1 = this.response!!.indexOf(sTag) + sTag.length
                        val i2 = this.response!!.indexOf("</body>", i1)
                        this.response = this.response!!.substring(i1, i2)
                        commFailed = false
                    }
                    `is`.close()
                    isr.close()
                    scanner.close()
                } else {
                    DebugLog.d(TAG, "ERROR http response code: $responseCode")
                    commFailed = true
                }
            }
        } catch (e: Throwable) {
            commFailed = true
            useVolley = false
            DebugLog.e(TAG, stack2string(e))
        }
        // The inline hand-off, used when Volley was not used or was abandoned. It mirrors
        // finishWork: stores the reply and queues CommunicationEndWorker with the key.
        if (!useVolley) {

            // store the reply and hand it on to CommunicationEndWorker
            if (commFailed) {
                if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                    ErrorReporter.getInstance(
                        context
                    ).report("ERROR_NETWORK")
                }
            }
            try {
                val pref =
                    PreferenceManager.getDefaultSharedPreferences(context)
                // The reply is stored under "cdo_server_reply_" plus a random number from 0 to
                // 999999, and only that number is passed on. Data passed to WorkManager has a size
                // limit, so only the key travels with the work request. apply() writes
                // asynchronously.
                val rand = Random().nextInt(1000000)
                pref.edit().putString(
                    "cdo_server_reply_$rand", response
                ).apply()

                // Output for CommunicationEndWorker: the reply key, an error string only when the
                // exchange failed, and the clid current at send time.
                val outputData = Data.Builder()
                    .putString("replyIdx", rand.toString())
                    .putString("errorString", if (commFailed) "communication error" else null)
                    .putString("senderClidInit", calldoradoApplication!!.getConfigs().getIdConfig().getClid())
                // For search commands the searchFromWic input flag is forwarded, defaulting to
                // false.
                if (command != null) {
                    if (command == "search") {
                        outputData.putBoolean(
                            "searchFromWic",
                            data.getBoolean("searchFromWic", false)
                        )
                    }
                }
                if (calldoradoApplication != null) {
                    val worker = OneTimeWorkRequest.Builder(CommunicationEndWorker::class.java)
                        .setInputData(
                            outputData.build()
                        ).build()

                    // Unique work appended to "cdo_comm_end_worker", so reply processing runs one
                    // at a time in the order the replies are handed on.
                    WorkManager
                        .getInstance(applicationContext)
                        .beginUniqueWork(
                            "cdo_comm_end_worker", ExistingWorkPolicy.APPEND, worker
                        ).enqueue()
                }
            } catch (e: Throwable) {
                DebugLog.e(TAG, stack2string(e))
                if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                    ErrorReporter.getInstance(context)
                        .report("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
                }
            }
        }
    }

    /**
     * Renders the full stack trace between dashed lines separated by CRLF, for logging; it falls
     * back to a fixed string if printing fails.
     */
    private fun stack2string(e: Throwable): String {
        try {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            return "------\r\n$sw------\r\n"
        } catch (e2: Exception) {
            return "bad stack2string"
        }
    }

    /**
     * Runs the exchange only when the input has a "from" trigger. It returns success in every
     * case, including failed communication and Volley requests still in flight. Returning success
     * is what keeps later work appended to the serial chain from being cancelled.
     */
    override fun doWork(): Result {
        val cmd = inputData.getString("from")
        if (cmd != null) {
            doCalldoradoCommunicationWork(cmd)
        }
        return Result.success()
    }

    /**
     * Completes a Volley exchange from its callbacks, which Volley delivers on the main thread by
     * default. It reports ERROR_NETWORK when commFailed is set, stores the reply under a random
     * key, queues CommunicationEndWorker, and finally stops the Volley queue.
     */
    fun finishWork() {
        try {
            val data = inputData
            val command = data.getString("command")
            // store the reply and hand it on to CommunicationEndWorker
            if (commFailed) {
                if (clientConfig!!.getServerConfig()
                        .isErrorReportingEnabled()
                ) {
                    ErrorReporter.getInstance(
                        context
                    )
                        .report("ERROR_NETWORK")
                }
            }

            val pref =
                PreferenceManager.getDefaultSharedPreferences(context)
            val rand = Random().nextInt(1000000)
            pref.edit().putString(
                "cdo_server_reply_$rand", response
            ).apply()


            val outputData = Data.Builder()
                .putString("replyIdx", rand.toString())
                .putString("errorString", if (commFailed) "communication error" else null)
                .putString("senderClidInit", calldoradoApplication!!.getConfigs().getIdConfig().getClid())
            if (command != null) {
                if (command == "search") {
                    outputData.putBoolean("searchFromWic", data.getBoolean("searchFromWic", false))
                }
            }

            if (calldoradoApplication != null) {
                val worker = OneTimeWorkRequest.Builder(
                    CommunicationEndWorker::class.java
                ).setInputData(outputData.build()).build()

                WorkManager
                    .getInstance(applicationContext)
                    .beginUniqueWork(
                        "cdo_comm_end_worker", ExistingWorkPolicy.APPEND, worker
                    ).enqueue()

            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, stack2string(e))
            if (clientConfig!!.getServerConfig().isErrorReportingEnabled()) {
                ErrorReporter.getInstance(context)
                    .report("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
            }
        }
        // Stops the queue even if storing or queuing failed, so each Volley exchange ends with its
        // queue stopped.
        mObjRequestQueue?.stop()
    }


    companion object {

        /**
         * Entry point for callers: copies the intent's extras into work input Data through
         * IntentDataConverter and queues this worker.
         */
        fun startWorker(context: Context, intent: Intent) {

            val data = IntentDataConverter.intentToData(intent)

            val serviceWork = OneTimeWorkRequest.Builder(CalldoradoCommunicationWorker::class.java)
                .setInputData(data)
                .build()
            // APPEND on the unique name "cdo_comm_worker" makes requests run one after another
            // rather than in parallel. doWork always returns success, so one failed exchange does
            // not cancel the requests queued after it.
            WorkManager
                .getInstance(context)
                .beginUniqueWork(
                    "cdo_comm_worker",
                    ExistingWorkPolicy.APPEND,
                    serviceWork
                )
                .enqueue()
        }
    }
}
