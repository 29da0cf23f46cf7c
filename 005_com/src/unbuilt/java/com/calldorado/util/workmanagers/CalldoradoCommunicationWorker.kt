/*
 * Sends one request to a remote server in the background and hands the reply to a follow-up
 * worker. startWorker turns an Intent into WorkManager input and queues this worker under a unique
 * name, and doWork runs the exchange only when the input carries a "from" value. The exchange
 * builds a JSON command from the input fields, stored events and host-app settings, encrypts it
 * with a fresh IV and posts it as a URL-encoded form, either through a Volley queue or through a
 * blocking HttpURLConnection with retries. The reply body, cut to the text inside its body tag, is
 * saved in shared preferences and its key is passed to CommunicationEndWorker. The blocking path
 * does that hand-off at the end of doCalldoradoCommunicationWork, while the Volley path does it in
 * finishWork from the callbacks, with the commFailed and response fields carrying the outcome
 * between those stages.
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
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.Configs
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.log.ClogLogger
import com.calldorado.receivers.chain.CommunicationEndWorker
import com.calldorado.search.manual_search.ManualSearchController
import com.calldorado.stats.StatsEventDispatcher
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase
import com.calldorado.ui.debug_dialog_items.DebugUtils
import com.calldorado.util.Base64Util
import com.calldorado.util.EncryptionUtil
import com.calldorado.util.JsonUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Random
import java.util.Scanner
import java.util.concurrent.TimeUnit

/**
 * Each instance handles one queued exchange; the outcome fields below are written by whichever
 * path completes the exchange and are read when the result is handed on.
 */
class CalldoradoCommunicationWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Created lazily by the requestQueue getter and stopped in finishWork once a Volley exchange
     * has ended.
     */
    private var mObjRequestQueue: RequestQueue? = null
    /**
     * Set to false only when a 200 reply with a non-empty body is processed, and set to true on a
     * non-200 code, a Volley error, an exception or exhausted retries. It starts false, so a 200
     * reply with an empty body still counts as success.
     */
    private var commFailed = false

    /**
     * Both this and calldoradoApplication are filled at the start of
     * doCalldoradoCommunicationWork; finishWork and the catch blocks dereference them with !!, and
     * the Volley request is queued only after they are set.
     */
    private var clientConfig: Configs? = null
    private var calldoradoApplication: CalldoradoApplication? = null

    /**
     * Raw reply text, later trimmed to its body content. On the Volley path parseNetworkResponse
     * fills it before the listener reads it. It is stored as-is, possibly null, in shared
     * preferences for the next worker.
     */
    private var response: String? = null

    /**
     * Holds the input string under "indentifier", assigned once per run.
     */
    var indentifierPhoneState: String? = null


    /**
     * Returns the Volley queue, creating and starting it on first use; any exception while
     * creating it yields null, which makes the caller fall back to HttpURLConnection.
     */
    private val requestQueue: RequestQueue?
        get() {

            try {
                if (mObjRequestQueue == null) {
                    mObjRequestQueue = Volley.newRequestQueue(applicationContext)
                    mObjRequestQueue?.start()
                }
                return mObjRequestQueue
            } catch (e: Exception) {
                return null
            }
        }

    /**
     * Renders a throwable's stack trace between two dashed separator lines for logging; if
     * printing the trace itself fails, a fixed marker string is returned instead, so this helper
     * does not throw.
     */
    private fun stack2string(e: Throwable): String {
        return try {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            "------\r\n$sw" + "------\r\n"
        } catch (e2: Exception) {
            "bad stack2string"
        }
    }


    /**
     * Runs one request-reply exchange: reads the fields from inputData, builds the JSON command,
     * encrypts and form-encodes it, then loops sending it until a reply is read or the retry
     * budget runs out. On the blocking path it ends by publishing the reply to
     * CommunicationEndWorker itself; on the Volley path it returns right after queuing the request
     * and leaves publishing to the callbacks.
     */
    private fun doCalldoradoCommunicationWork(getSyncTrigger: String?) {
        calldoradoApplication = CalldoradoApplication.getInstance(applicationContext)
        clientConfig = calldoradoApplication!!.configs
        val inputData = inputData
        ClogLogger.logDebug("CalldoradoCommunication", "onHandleWork: $inputData")
        ClogLogger.logDebug("CalldoradoCommunication", "getSyncTrigger = $getSyncTrigger")
        // The trigger is saved in the settings before the request is built, so it is recorded even
        // when the exchange later fails.
        if (getSyncTrigger != null) {
            CalldoradoApplication.getInstance(applicationContext).configs.settings.setSyncTrigger(
                getSyncTrigger
            )
        }



        ClogLogger.togglePerformanceTimer("CalldoradoCommunication")
        // Upper bound for retryCount in the send loop; with maxRetries = 2 a blocking request is
        // tried up to three times, within the 30-second window.
        val maxRetries = calldoradoApplication!!.configs.settings.maxRetries

        ClogLogger.logDebug("CalldoradoCommunication", "SEND SPAM")
        ClogLogger.logDebug("CalldoradoCommunication", "onHandleWork: service bundle = $inputData")

        // Chooses the transport. It is a var because it flips to false when no Volley queue can be
        // created or when a Throwable escapes the main try block, which routes the final hand-off
        // to the blocking-path code at the end.
        var useVolley = CalldoradoApplication.getInstance(context).configs.settings.isVolleyEnabled
        // Selects which optional section is added to the command; null sends only the common
        // parts.
        val command = inputData.getString("command")
        indentifierPhoneState = inputData.getString("indentifier")
        var method = inputData.getString("method")
        // Records whether the caller supplied a path; without one the default path is used and the
        // blocking connection switches to chunked streaming.
        val validMethod = method != null
        if (method == null) {
            method = "/client"
        }
        val host = inputData.getString("host")
        val pkg = inputData.getString("package")
        val am = inputData.getString("am")
        val av = inputData.getString("av")
        val mname = inputData.getString("name")
        val setting = inputData.getString("setting")
        val diid = inputData.getString("diid")
        val fuid = inputData.getString("fuid")
        val acid = inputData.getString("acid")
        val said = inputData.getString("said")
        val sdks = inputData.getString("sdks")
        val suid = inputData.getString("suid")
        val clid = inputData.getString("clid")
        val bnid = inputData.getString("bnid")
        val apid = inputData.getString("apid")
        val rseq = inputData.getString("rseq")
        val adid = inputData.getString("adid")
        val advid = inputData.getString("advid")
        val bpid = inputData.getString("bpid")
        val taid = inputData.getString("taid")
        val premium = inputData.getBoolean("premium", false)
        val mcc = inputData.getString("mcc")
        val mnc = inputData.getString("mnc")
        val addt = inputData.getBoolean("addt", false)
        val contactManualData = inputData.getString("contact-manual-data")
        val xlid = inputData.getString("xlid")
        val googleReferral = inputData.getString("google_referral")
        val externalAdUnitId = inputData.getString("externalAdUnitId")
        val distributionPartnerId = inputData.getString("distributionPartnerId")


        val storeId = inputData.getString("store_id")
        val flag = inputData.getInt("flag", 0)
        val appVersionName = inputData.getString("appVersionName")
        val appVersionCode = inputData.getInt("appVersionCode", 0)
        // Defaults to the application's own API level when the input lacks the value.
        val apiLevel = inputData.getInt("api-level", calldoradoApplication!!.apiLevel)
        ClogLogger.logDebug(
            "CalldoradoCommunication",
            "appVersionName=$appVersionName, appVersionCode=$appVersionCode"
        )

        val phone = inputData.getString("phone")
        // list_names and list_vers are parallel arrays: entry i of list_vers is the version for
        // entry i of list_names.
        val list_names: Array<String?>? = inputData.getStringArray("list_names")
        val list_version: Array<String?>? = inputData.getStringArray("list_vers")


        ClogLogger.logDebug("CalldoradoCommunication", "processing command:$command")
        var continueProc = false
        // Everything from building the payload to reading the reply is inside this try; any
        // Throwable marks the exchange failed and forces the blocking-path hand-off below.
        try {
            val payload: String
            val confData = JSONObject()
            // The config object, built from the identifiers and app data read above, is present in
            // every request; command-specific sections are added beside it.
            confData.put(
                "config", JsonUtil.createConfigCommand(
                    mname,
                    fuid,
                    diid,
                    acid,
                    bnid,
                    apid,
                    suid,
                    clid,
                    mcc,
                    mnc,
                    adid,
                    advid,
                    bpid,
                    said,
                    taid,
                    pkg,
                    addt,
                    flag,
                    premium,
                    am,
                    av,
                    xlid,
                    sdks,
                    googleReferral, storeId,
                    externalAdUnitId,
                    distributionPartnerId,
                    appVersionName,
                    appVersionCode,
                    apiLevel,
                    applicationContext


                )
            )
            // Builds one name/version object per name, omitting version when the matching entry is
            // null or list_vers is absent. list_vers must be at least as long as list_names
            // because it is indexed with the same i; a shorter array throws into the outer handler
            // as a failed exchange. Example: names [a, b] with versions [1, null] give
            // [{"name":"a","version":"1"},{"name":"b"}].
            if (list_names != null && list_names.isNotEmpty()) {
                val jsonListNames = JSONArray()
                for (i in list_names.indices) {
                    val obj = JSONObject()
                    obj.put("name", list_names[i])

                    if (list_version != null && list_version[i] != null)
                        obj.put("version", list_version[i])

                    jsonListNames.put(obj)
                }
                confData.put("targeting-namelist", jsonListNames)
            }
            // events
            val events = EventDatabase.getInstance(applicationContext).getAllEventsAsJSON()
            ClogLogger.logInfo(
                CalldoradoCommunicationWorker::class.java.name,
                "EVENTS_LENGTH:" + events.length()
            )
            // The events snapshot read just above is attached only when non-empty. Its length is
            // reused after a 200 reply as the count passed to removeEvents, so the number removed
            // matches the number sent.
            if (events.length() > 0) {
                ClogLogger.logInfo(
                    CalldoradoCommunicationWorker::class.java.name,
                    "Events: $events"
                )
                confData.put("event", events)

            } else {
                ClogLogger.logDebug(
                    CalldoradoCommunicationWorker::class.java.name,
                    "No events for now ..."
                )
            }
            // Only the four commands below add a section; any other value sends just the config,
            // events, settings and dynamic-config parts.
            if (command != null) {
                if (command == "contact-manual") {
                    // contactManualData must be valid JSON text, since a parse error throws into
                    // the outer handler; when it is missing, an empty string is placed under the
                    // key shown instead.
                    if (contactManualData != null) {
                        val jsonContactManual = JSONObject(contactManualData)
                        ClogLogger.logDebug("CalldoradoCommunication", "jsonContactManual = $jsonContactManual")
                        confData.put("contact-manual", jsonContactManual)

                    } else {
                        confData.put("contact-manuel", "")

                    }
                }

                // A search adds the phone number with the isAb and manualSearch flags; in
                // manual-search debug mode the debug controller is told the search was sent before
                // any network traffic happens.
                if (command == "search") {
                    confData.put(
                        "search", JsonUtil.createSearchCommand(
                            phone,
                            inputData.getBoolean("isAb", false),
                            inputData.getBoolean("manualSearch", false)
                        )
                    )
                    if (clientConfig!!.settings.isManualSearchDebug()) {
                        ManualSearchController.getInstance(applicationContext)
                            .notifySearchSent()
                    }
                }
                if (command == "livenews-headline-list") {
                    confData.put(
                        "livenews-headline-list",
                        JsonUtil.createArticlesCommand(applicationContext)
                    )
                }
                // The headline id comes straight from input under "headlines-id" and may be null.
                if (command == "livenews-article-list") {
                    confData.put(
                        "livenews-article-list",
                        JsonUtil.createContentCommand(inputData.getString("headlines-id"))
                    )
                }
            }
            // The setting input is the text of one JSON object, wrapped in a one-element array
            // under "settings"; malformed text throws into the outer handler.
            if (setting != null) {
                val settings = JSONArray()
                val settings_data = JSONObject(setting)
                settings.put(settings_data)
                confData.put("settings", settings)
                ClogLogger.logDebug("CalldoradoCommunication", "settings: $settings_data")
            }
            // Host-app data config, when present, is serialised under "dynamic-config-put", so it
            // accompanies every request regardless of command.
            val hostAppDataConfig = clientConfig!!.hostAppConfig.hostAppDataConfig
            if (hostAppDataConfig != null) {
                val dynConfig = HostAppDataConfig.toJson(hostAppDataConfig)
                confData.put("dynamic-config-put", dynConfig)
                ClogLogger.logDebug("CalldoradoCommunication", "dynamic-config-put $dynConfig")
            }

            // The final plaintext has the shape {"command": confData}, and this string is what
            // gets encrypted.
            val req = JSONObject()
            req.put("command", confData)
            payload = req.toString()
            ClogLogger.logInfo("CalldoradoCommunication", "req=" + req.toString(4))
            ClogLogger.logDebug(
                "NewsDebug",
                "doCalldoradoCommunicationWork: config request = " + req.toString(4)
            )
            // A fresh IV is generated per request and sent Base64-encoded beside the ciphertext,
            // so the receiver gets both in the same form body.
            val iv = EncryptionUtil.generateIv()
            val payloadBytes = payload.toByteArray()
            val encryptTest = EncryptionUtil.encrypt(payloadBytes, iv)

            // Form fields: the four optional values are sent unencrypted only when present, while
            // iv and req are added in every request. The map is a HashMap, so the order of pairs
            // in the body is not fixed.
            val postData: MutableMap<String, String?> = HashMap()
            if (clid != null) {
                postData["clid"] = clid
            }
            if (bnid != null) {
                postData["bnid"] = bnid
            }
            if (apid != null) {
                postData["apid"] = apid
            }
            if (rseq != null) {
                postData["rseq"] = rseq
            }
            postData["iv"] = Base64Util.encodeBytes(iv)
            postData["req"] = Base64Util.encodeBytes(encryptTest)

            // Joins the pairs as key=value separated by &, URL-encoding both sides in UTF-8; the
            // first flag keeps a leading & off. Example: clid "a b" and iv "x/y" become
            // clid=a+b&iv=x%2Fy. A null value leaves "key=" with nothing after it and logs an
            // error.
            val sbPostData = StringBuilder()
            var first = true

            for ((key, value) in postData) {

                if (first) {
                    first = false
                } else {
                    sbPostData.append("&")
                }
                sbPostData.append(URLEncoder.encode(key, "UTF-8"))
                sbPostData.append("=")
                if (value != null) {
                    sbPostData.append(URLEncoder.encode(value, "UTF-8"))
                } else {
                    ClogLogger.logError(
                        "CalldoradoCommunication",
                        "URLEncoder  pair.getValue() is null!"
                    )
                }
            }

            // Declared outside the loop so the retry path can disconnect a half-used connection
            // and the reply step can read from the one that succeeded.
            var connection: HttpURLConnection? = null
            // Stays 0 until a blocking send returns a code; when retries are exhausted it is still
            // 0, so the reply step reports a failure.
            var responseCode = 0


                // Counts failed attempts; together with startTime it bounds the loop by both
                // maxRetries and a 30-second window.
                var retryCount = 0
                val startTime = System.currentTimeMillis()
                var hasMoreRetries: Boolean
                // Marks the start of network communication for the debug timing records; the
                // matching end mark is written on a 200 reply, or as -1 when retries run out.
                DebugUtils.saveCurrentTime(
                    context,
                    "INVESTIGATION_KEY_NETWORK_COMM_START"
                )

            // Each pass either sends (continueProc false) or, once a send has completed or been
            // abandoned, processes the outcome and breaks. A failed send leaves continueProc
            // false, so the next pass sends again after the retry checks in the catch block.
            while (true) {
                if (continueProc) {
                    // Only the blocking path reads the reply here; for Volley the same work
                    // happens later in the listener, and this pass just leaves the loop.
                    if (!useVolley) {

                        when (responseCode) {
                            // On 200 the sent events are removed before the body is read, so they
                            // are cleared even if reading the body then fails.
                            200 -> {
                                DebugUtils.saveCurrentTime(
                                    context,
                                    "INVESTIGATION_KEY_NETWORK_COMM_END"
                                );
                                if (events.length() > 0) {
                                    val remove =
                                        EventDatabase.getInstance(applicationContext)
                                            .removeEvents(events.length())
                                    ClogLogger.logDebug(
                                        CalldoradoCommunicationWorker::class.java.name,
                                        "Events removed:$remove"
                                    )
                                }

                                val stream = StringBuilder()
                                ClogLogger.logDebug("CalldoradoCommunication", "continueProc=$continueProc")

                                // connection is non-null here because a code of 200 can only come
                                // from a completed blocking send in this run.
                                val `in` = BufferedInputStream(connection!!.inputStream)
                                val readStream = InputStreamReader(`in`, Charset.forName("UTF-8"))
                                // The \\A delimiter makes next() return the whole stream as one
                                // token; an empty stream has no token, which gives the empty
                                // string.
                                val scanner = Scanner(readStream).useDelimiter("\\A")

                                val content: String = if (scanner.hasNext()) {
                                    scanner.next()
                                } else {
                                    ""
                                }
                                stream.append(content)
                                response = stream.toString()
                                // Keeps only the text between the first <body> tag and the
                                // following </body>. Example: "<html><body>OK</body></html>" gives
                                // start 6 + 6 = 12 and end 14, so response becomes "OK". Only a
                                // non-empty reply resets commFailed here.
                                if (response!!.isNotEmpty()) {
                                    // Keep only the content between <body> and </body>
                                    val body = "<body>"
                                    val body_end = "</body>"
                                    val result_body_start =
                                        response!!.indexOf(body) + body.length
                                    val result_body_end =
                                        response!!.indexOf(body_end, result_body_start)
                                    response =
                                        response!!.substring(result_body_start, result_body_end)
                                    commFailed = false
                                }
                                `in`.close()
                                readStream.close()
                                scanner.close()
                            }

                            else -> {
                                // Any non-200 code, including the 0 left after exhausted retries,
                                // marks the exchange failed without reading a body.
                                ClogLogger.logDebug(
                                    "CalldoradoCommunication",
                                    "ERROR http response code: $responseCode"
                                )
                                commFailed = true
                            }
                        }
                    } else {
                        // Using Volley, dealt with in callback.
                    }
                    // Both transports leave the loop here after one completed or abandoned
                    // attempt.
                    break
                }
                try {
                    // Host and method are joined with no separator added, e.g. host value h and
                    // method "/client" give "h/client".
                    val urlStr = "$host$method"
                    ClogLogger.logDebug(
                        "CalldoradoCommunication",
                        "url = $urlStr"
                    )
                    // With Volley the request is queued and continueProc set at once; the send
                    // happens on Volley's threads, and the listener or error listener ends the
                    // exchange by calling finishWork.
                    if (useVolley) {
                        val requestQueue = requestQueue
                        if (requestQueue != null) {
                            val sr: StringRequest =
                                object : StringRequest(Request.Method.POST, urlStr,
                                    Response.Listener<String> { strVolleyResponse ->
                                        try {
                                            ClogLogger.logDebug(
                                                "CalldoradoCommunication",
                                                "Volley Response"
                                            )
                                            ClogLogger.logDebug(
                                                "CalldoradoCommunication",
                                                strVolleyResponse
                                            )
                                            // The listener receives the status code as text from
                                            // parseNetworkResponse rather than the body; the body
                                            // is already stored in response.
                                            if (strVolleyResponse.toInt() == 200) {
                                                // The end-time mark and event removal mirror the
                                                // blocking path's 200 branch.
                                                DebugUtils.saveCurrentTime(
                                                    context,
                                                    "INVESTIGATION_KEY_NETWORK_COMM_END"
                                                )
                                                if (events.length() > 0) {
                                                    val remove =
                                                        EventDatabase.getInstance(
                                                            applicationContext
                                                        )
                                                            .removeEvents(events.length())
                                                    ClogLogger.logDebug(
                                                        CalldoradoCommunicationWorker::class.java.name,
                                                        "Events removed:$remove"
                                                    )
                                                }

                                                ClogLogger.logDebug(
                                                    "CalldoradoCommunication",
                                                    "continueProc=$continueProc"
                                                )


                                                // Same body-tag trimming as the blocking path,
                                                // applied to the text parseNetworkResponse saved; a
                                                // null or empty reply leaves commFailed as it was.
                                                if (response != null) {
                                                    if (response!!.length != 0) {
                                                        // Keep only the content between <body> and </body>
                                                        val body = "<body>"
                                                        val body_end = "</body>"
                                                        val result_body_start =
                                                            response!!.indexOf(body) + body.length
                                                        val result_body_end =
                                                            response!!.indexOf(
                                                                body_end,
                                                                result_body_start
                                                            )

                                                        response = response!!.substring(
                                                            result_body_start,
                                                            result_body_end
                                                        )

                                                        commFailed = false
                                                    }
                                                }
                                            } else {
                                                ClogLogger.logDebug(
                                                    "CalldoradoCommunication",
                                                    "ERROR http response code: $strVolleyResponse"
                                                )
                                                commFailed = true
                                            }
                                            // finishWork runs on every outcome of this listener,
                                            // including when trimming or event removal throws, so
                                            // one hand-off is queued per delivered Volley reply.
                                            finishWork()
                                        } catch (e: Exception) {
                                            ClogLogger.logDebug(
                                                "CalldoradoCommunication",
                                                e.message
                                            )
                                            commFailed = true
                                            finishWork()
                                        }
                                    }, Response.ErrorListener { error ->
                                ClogLogger.logDebug(
                                    "CalldoradoCommunication",
                                    "Volley Error"
                                )
                                ClogLogger.logDebug(
                                    "CalldoradoCommunication",
                                    error.toString()
                                )
                                // Errors reported by Volley skip the body entirely and hand off a
                                // failure.
                                commFailed = true
                                finishWork()
                            }) {
                                    override fun getBodyContentType(): String {
                                        return "text/plain; charset=utf-8"
                                    }

                                    // The body is the same URL-encoded form text the blocking path
                                    // writes.
                                    override fun getBody(): ByteArray? {
                                        return try {
                                            sbPostData.toString()
                                                .toByteArray(Charsets.UTF_8)
                                        } catch (e: UnsupportedEncodingException) {
                                            null
                                        }
                                    }

                                    // Runs on a Volley thread before the listener: stores the raw
                                    // body, decoded as UTF-8, in the response field and delivers
                                    // the status code as the result string.
                                    override fun parseNetworkResponse(objResponse: NetworkResponse): Response<String> {
                                        val responseString: String
                                        responseString =
                                            objResponse.statusCode.toString()
                                        response = String(objResponse.data)
                                        ClogLogger.logDebug(
                                            "CalldoradoCommunication",
                                            "Volley HTTP response Code $responseString"
                                        )
                                        return Response.success(
                                            responseString,
                                            HttpHeaderParser.parseCacheHeaders(objResponse)
                                        )
                                    }

                                    // Content-Length is the character count of the form text,
                                    // which equals its byte count because URL-encoded text is
                                    // ASCII.
                                    override fun getHeaders(): Map<String, String> {
                                        val headers: MutableMap<String, String> =
                                            HashMap()
                                        headers["User-Agent"] = "Mozilla/5.0"
                                        headers["Content-Type"] =
                                            "application/x-www-form-urlencoded"
                                        headers["Content-Length"] =
                                            sbPostData.toString().length.toString() + ""
                                        return headers
                                    }
                                }
                            // Adding to the queue returns at once; the loop's next pass sees
                            // continueProc and exits without waiting for the reply.
                            requestQueue.add(sr)
                            continueProc = true
                        } else {
                            // Volley request queue is unavailable, fall back to HttpURLConnection
                            useVolley = false
                        }
                    }
                    // Reached when Volley is off, or in the same pass right after the queue could
                    // not be created above.
                    if (!useVolley) {
                        val `object` =
                            URI(host + method).toURL()
                        connection = `object`.openConnection() as HttpURLConnection
                        // Connect and read each time out after 10 seconds; a timeout throws into
                        // the retry handler below.
                        connection.setConnectTimeout(10000)
                        connection.setReadTimeout(10000)
                        connection.setUseCaches(false)
                        connection.setDoOutput(true)
                        connection.setRequestMethod("POST")
                        // Chunked mode with the default chunk size is used only when no method
                        // path came with the input.
                        if (!validMethod) {
                            connection.setChunkedStreamingMode(0)
                        }
                        connection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded"
                        )
                        val out: OutputStream = BufferedOutputStream(
                            connection.getOutputStream()
                        )
                        val writer = BufferedWriter(
                            OutputStreamWriter(out, "UTF-8")
                        )
                        // The form body is written and the streams closed before connect();
                        // getResponseCode then waits for the server's reply.
                        writer.write(sbPostData.toString())
                        writer.flush()
                        writer.close()
                        out.close()
                        connection.connect()
                        ClogLogger.logDebug(
                            "CalldoradoCommunication",
                            "Con timeout " + connection.getConnectTimeout() + ", getReadTimeout " + connection.getReadTimeout()
                        )
                        responseCode = connection.getResponseCode()
                        continueProc = true
                    }
                } catch (e: Exception) {
                    ClogLogger.logError(
                        "CalldoradoCommunication",
                        "Exception message " + e.message
                    )
                    e.printStackTrace()
                    // Each failed attempt counts once. Example with maxRetries = 2: failures give
                    // retryCount 1 and 2, both ≤ 2, so the loop sleeps one second and tries again;
                    // the third failure gives 3 and ends the loop, unless 30 seconds pass first.
                    retryCount++
                    if (clientConfig!!.settings.isManualSearchDebug()) {
                        ManualSearchController.getInstance(context).notifySearchFailed(
                            "ERROR_SERVER_COMM_FAILED"
                        )
                    }
                    // Elapsed time is measured from before the first attempt, so slow failures can
                    // end retrying before the count is used up; e.g. three 10-second timeouts
                    // reach roughly 30 seconds.
                    val endTime = System.currentTimeMillis()
                    val diffInSec =
                        TimeUnit.MILLISECONDS.toSeconds(endTime - startTime)
                    ClogLogger.logWarn(
                        "CalldoradoCommunication",
                        "RetryCount = $retryCount diffInSec = $diffInSec"
                    )
                    hasMoreRetries = retryCount <= maxRetries
                    // Retrying disconnects the old connection and sleeps one second. Giving up
                    // records -1 as the end time and sets continueProc so the next pass leaves the
                    // loop; on the blocking path the zero response code then marks the exchange
                    // failed.
                    if (hasMoreRetries && diffInSec < 30) {
                        if (connection != null) {
                            connection.disconnect()
                        }
                        Thread.sleep(1000)
                    } else {
                        ClogLogger.logError(
                            "CalldoradoCommunication",
                            "Retry limit reached."
                        )

                        DebugUtils.saveTimestamp(
                            context,
                            "INVESTIGATION_KEY_NETWORK_COMM_END",
                            -1
                        )
                        if (connection != null) {
                            connection.disconnect()
                        }
                        continueProc = true
                    }
                }
            }

        } catch (th2: Throwable) {
            // Any failure while building the request or reading the reply lands here. The failure
            // is then passed to CommunicationEndWorker below, as no Volley request is pending.
            commFailed = true
            // Forcing the blocking-path ending makes the code below hand the failure to
            // CommunicationEndWorker, since no Volley callback is relied on after this point.
            useVolley = false
            ClogLogger.logError("CalldoradoCommunication", stack2string(th2))
        }

        // Publishes the outcome for the blocking path with the same steps finishWork performs for
        // Volley replies.
        if (!useVolley) {

            if (commFailed) {
                if (clientConfig!!.settings.isManualSearchDebug()) {
                    ManualSearchController.getInstance(context).notifySearchFailed(
                        "ERROR_NETWORK"
                    )
                }
            }
            try {
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                // A random int forms the preference key cdo_server_reply_<n> that holds the reply;
                // only n is passed on, so the next worker reads the reply back from shared
                // preferences.
                val reponseId = Random().nextInt()
                sp.edit().putString("cdo_server_reply_$reponseId", response).apply()
                // errorString is null on success and a fixed message on failure; senderClidInit is
                // read from the client config at hand-off time.
                val data = Data.Builder()
                    .putString("replyIdx", reponseId.toString())
                    .putString("errorString", if (commFailed) "communication error" else null)
                    .putString(
                        "senderClidInit",
                        calldoradoApplication!!.configs.clientConfig.clidInit
                    )
                // Only search replies carry searchFromWic, copied from this worker's input with
                // false as default.
                if (command == "search") {
                    data.putBoolean(
                        "searchFromWic",
                        inputData.getBoolean(
                            "searchFromWic",
                            false
                        )
                    )
                }

                val workManager = WorkManager.getInstance(applicationContext)
                if (calldoradoApplication != null) {
                    val request = OneTimeWorkRequest.Builder(CommunicationEndWorker::class.java)
                        .setInputData(data.build())
                        .build()
                    // APPEND under one unique name chains hand-offs, so end workers run in the
                    // order the exchanges finished.
                    workManager.beginUniqueWork(
                        "cdo_comm_end_worker", ExistingWorkPolicy.APPEND,
                        request
                    ).enqueue()
                }
            } catch (e: Throwable) {
                ClogLogger.logError(
                    "CalldoradoCommunication",
                    stack2string(e)
                )
                // A failure while storing or queuing the reply is logged and, in manual-search
                // debug mode, reported with its own error code.
                if (clientConfig!!.settings.isManualSearchDebug()) {
                    ManualSearchController.getInstance(context).notifySearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
                }
            }
        }
    }


    /**
     * Runs the exchange only when a "from" trigger is present and, whenever it returns normally,
     * reports success even for failed communication; on the Volley path it returns before the
     * reply arrives.
     */
    override fun doWork(): Result {
        val getSyncTrigger = inputData.getString("from")

        if (getSyncTrigger != null) {
            doCalldoradoCommunicationWork(getSyncTrigger)
        }

        return Result.success()
    }

    /**
     * Publishes a Volley outcome with the same steps as the end of doCalldoradoCommunicationWork,
     * reading commFailed and response as the callbacks left them, then stops the request queue.
     */
    fun finishWork() {
        try {
            val inputData = inputData
            val command = inputData.getString("command")
            if (commFailed) {
                if (clientConfig!!.settings.isManualSearchDebug()) {
                    ManualSearchController.getInstance(context).notifySearchFailed(
                        "ERROR_NETWORK"
                    )
                }
            }
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            val reponseId = Random().nextInt()
            sp.edit().putString("cdo_server_reply_$reponseId", response).apply()
            val data = Data.Builder()
                .putString("replyIdx", reponseId.toString())
                .putString("errorString", if (commFailed) "communication error" else null)
                .putString("senderClidInit", calldoradoApplication!!.configs.clientConfig.clidInit)
            if (command == "search") {
                data.putBoolean("searchFromWic", inputData.getBoolean("searchFromWic", false))
            }

            val workManager = WorkManager.getInstance(applicationContext)
            if (calldoradoApplication != null) {
                val request = OneTimeWorkRequest.Builder(CommunicationEndWorker::class.java)
                    .setInputData(data.build())
                    .build()
                workManager.beginUniqueWork(
                    "cdo_comm_end_worker", ExistingWorkPolicy.APPEND,
                    request
                ).enqueue()
            }
        } catch (e: Throwable) {
            ClogLogger.logError(
                "CalldoradoCommunication",
                stack2string(e)
            )
            if (clientConfig!!.settings.isManualSearchDebug()) {
                ManualSearchController.getInstance(context).notifySearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
            }
        }
        // The queue is stopped after every Volley outcome, whether or not the hand-off succeeded.
        mObjRequestQueue?.stop()
    }

    companion object {
        /**
         * Converts the Intent to WorkManager Data through StatsEventDispatcher and queues the
         * worker under the unique name cdo_comm_worker with APPEND, so exchanges run one after
         * another in the order requested.
         */
        fun startWorker(context: Context, intent: Intent) {
            val data = StatsEventDispatcher.intentToData(intent)

            val workManager = WorkManager.getInstance(context)
            val workRequest = OneTimeWorkRequest.Builder(CalldoradoCommunicationWorker::class.java)
                .setInputData(data)
                .build()
            workManager.beginUniqueWork(
                "cdo_comm_worker",
                ExistingWorkPolicy.APPEND, workRequest
            )
                .enqueue()
        }
    }
}
