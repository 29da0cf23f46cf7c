/*
 * Builds one encrypted request from the work input, sends it to a server and passes the reply on
 * to a follow-up worker. startWorker adds each request to a single WorkManager chain. doWork reads
 * the input Data, builds a nested JSON command with config, events and command-specific sections,
 * encrypts it with a fresh IV and form-encodes it. It then posts the request through either a
 * Volley queue or HttpURLConnection with retries. The instance fields response and commFailed
 * carry the outcome: HttpURLConnection hands it to CommunicationEndWorker at the end of
 * doCalldoradoCommunicationWork, while Volley does so later through finishWork, which its
 * listeners call.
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
import com.calldorado.util.UpgradeUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.InputStream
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
import java.util.HashMap
import java.util.Random
import java.util.Scanner
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ClogLogger
import unnamed.ClogLogger.debug
import unnamed.ClogLogger.perfLog
import unnamed.InvestigationUtil
import unnamed.ManualSearchHandler
import unnamed.StatsWorkScheduler

/**
 * Each instance serves one work item. The fields below are filled during that item's exchange and
 * read again by finishWork when Volley answers, so the two methods share state through them.
 */
class CalldoradoCommunicationWorker(
    val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    /**
     * Built lazily by requestQueue and stopped in finishWork, so a queue lives at most as long as
     * one worker instance.
     */
    private var mObjRequestQueue: RequestQueue? = null
    /**
     * Set at the start of doCalldoradoCommunicationWork. finishWork dereferences it with !!, so
     * finishWork must only run after that method has begun.
     */
    private var calldoradoApplication: CalldoradoApplication? = null
    /**
     * Gives access to the retry limit, the Volley switch and the error-reporting flag once it has
     * been set from the application singleton.
     */
    private var clientConfig: Configs? = null
    /**
     * Starts false and is reset to false only after a non-empty 200 body. A 200 with an empty body
     * leaves it as it was, so a fresh worker then reports success.
     */
    private var commFailed: Boolean = false
    /**
     * Holds the input's "indentifier" string and is refreshed at the start of each exchange.
     */
    var indentifierPhoneState: String? = null
    /**
     * The server reply. It first holds the raw body and then, when that body is non-empty, only
     * the text between <body> and </body>. It is stored in shared preferences for
     * CommunicationEndWorker. On the Volley path it is written from parseNetworkResponse.
     */
    @JvmField
    var response: String? = null
    /**
     * Returns the cached queue or builds a new one. Any exception while building yields null, and
     * the caller then switches that attempt to HttpURLConnection.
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
                // no queue available, the caller falls back to HttpURLConnection
            }
            return null
        }

    companion object {
        private const val TAG = "CalldoradoCommunication"

        /**
         * Copies the Intent into work Data through StatsWorkScheduler and appends the request to
         * the unique chain "cdo_comm_worker", so exchanges run one after another in the order they
         * were started. doWork returns success whenever it returns normally, so a failed exchange
         * does not stop later items in the chain.
         */
        fun startWorker(context: Context, intent: Intent) {
            OneTimeWorkRequest.Builder(CalldoradoCommunicationWorker::class.java)
                .setInputData(StatsWorkScheduler.intentToData(intent)).build().let {
                    WorkManager.getInstance(context)
                        .beginUniqueWork(
                            "cdo_comm_worker",
                            ExistingWorkPolicy.APPEND,
                            it
                        ).enqueue()
                }
        }
    }

    /**
     * Runs one exchange: it reads the input, assembles the JSON command, sends it and, on the
     * HttpURLConnection path, hands the reply on. syncTrigger is the input's "from" value and is
     * written to the communication config before anything else.
     */
    private fun doCalldoradoCommunicationWork(syncTrigger: String?) {
        calldoradoApplication = CalldoradoApplication.getInstance(applicationContext)

        clientConfig = calldoradoApplication!!.configs

        val bundle = inputData

        debug("CalldoradoCommunication", "onHandleWork: $bundle")
        debug("CalldoradoCommunication", "getSyncTrigger = $syncTrigger")

        syncTrigger?.let {
            CalldoradoApplication.getInstance(applicationContext)
                .configs.communicationConfig.setSyncTrigger(
                    it
                )
        }
        perfLog(TAG)
        // The number of extra attempts allowed after a thrown send error; the check is in the
        // inner catch of the send loop.
        val retryLimit = calldoradoApplication!!.configs
            .communicationConfig.retryLimit

        debug(TAG, "SEND SPAM")
        debug(TAG, "onHandleWork: service bundle = $bundle")
        // Chooses the transport. It becomes false when no Volley queue can be made or when the
        // outer catch runs, and its final value decides whether the handoff at the end of this
        // method runs.
        var volleyTestShared = CalldoradoApplication.getInstance(context).configs.communicationConfig.isVolleyEnabled()
        // A Worker's inputData is never null, so the !! here only narrows the type.
        var commandValue = bundle!!.getString("command")
        indentifierPhoneState = bundle.getString("indentifier")
        var methodValue = bundle.getString("method")
        // without an explicit method the default endpoint is used with chunked streaming
        var hasMethod = false
        if (methodValue != null) {
            hasMethod = true
        } else {
            methodValue = "/client"
        }
        var hostValue = bundle.getString("host")
        var packageValue = bundle.getString("package")
        var amValue = bundle.getString("am")
        var avValue = bundle.getString("av")
        var nameValue = bundle.getString("name")
        var pkidValue = bundle.getString("pkid")
        var settingValue = bundle.getString("setting")
        var diidValue = bundle.getString("diid")
        var fuidValue = bundle.getString("fuid")
        var acidValue = bundle.getString("acid")
        var saidValue = bundle.getString("said")
        var sdksValue = bundle.getString("sdks")
        var suidValue = bundle.getString("suid")
        var clidValue = bundle.getString("clid")
        var bnidValue = bundle.getString("bnid")
        var apidValue = bundle.getString("apid")
        var rseqValue = bundle.getString("rseq")
        var adidValue = bundle.getString("adid")
        var advidValue = bundle.getString("advid")
        var bpidValue = bundle.getString("bpid")
        var taidValue = bundle.getString("taid")
        // Missing booleans and ints fall back to the defaults given here, while missing strings
        // stay null and are passed on as null to JsonUtil.createConfigCommand.
        var premiumValue = bundle.getBoolean("premium", false)
        var mccValue = bundle.getString("mcc")
        var mncValue = bundle.getString("mnc")
        var spidValue = bundle.getString("spid")
        var addtValue = bundle.getBoolean("addt", false)
        var psidValue = bundle.getString("contact-manual-data")
        var xlidValue = bundle.getString("xlid")

        val changelist = bundle.getString("changelist")
        val googlereferral = bundle.getString("google_referral")
        val externalAdUnitId = bundle.getString("externalAdUnitId")
        val distributionPartnerId = bundle.getString("distributionPartnerId")
        val storeId = bundle.getString("store_id")
        // The "flag" int becomes sdkmode and is 0 when absent.
        val sdkmode = bundle.getInt("flag", 0)
        val tenjinCampaignId = bundle.getString("tenjinCampaignId")
        val appVersionName = bundle.getString("appVersionName")
        val appVersionCode = bundle.getInt("appVersionCode", 0)
        // When the input has no "api-level", the application's own apiLevel is used.
        val apiLevel = bundle.getInt("api-level", calldoradoApplication!!.apiLevel)
        debug(TAG, "appVersionName=$appVersionName, appVersionCode=$appVersionCode")

        val phone = bundle.getString("phone")
        // list_names and list_vers are paired by index to build the targeting list below.
        val listNames = bundle.getStringArray("list_names")
        val listVers = bundle.getStringArray("list_vers")

        debug(TAG, "processing command:$commandValue")
        var connection: HttpURLConnection? = null

        // Any Throwable from here on lands in the outer catch, which marks the exchange failed.
        // This includes a JSONException from a malformed setting, changelist or contact-manual
        // string, which is thrown before anything is sent.
        try {
            // Read once before sending. Its length later tells removeEvents how many events this
            // request carried.
            var allEventsAsJSON: JSONArray

            // Collects every section of the request. It is wrapped as {"command": itd} before
            // encryption and is handed to UpgradeUtil after a successful reply.
            val itd = JSONObject()
            itd.put("config", JsonUtil.createConfigCommand(
                nameValue,
                pkidValue,
                fuidValue,
                diidValue,
                acidValue,
                bnidValue,
                apidValue,
                suidValue,
                clidValue,
                mccValue,
                mncValue,
                adidValue,
                advidValue,
                bpidValue,
                spidValue,
                saidValue,
                taidValue,
                packageValue,
                addtValue,
                sdkmode,
                premiumValue,
                amValue,
                avValue,
                xlidValue,
                sdksValue,
                googlereferral,
                storeId,
                externalAdUnitId,
                distributionPartnerId,
                tenjinCampaignId,
                appVersionName,
                appVersionCode,
                apiLevel,
                applicationContext
            ))

            // Names [a, b] with versions [1, null] give [{"name":"a","version":"1"},{"name":"b"}].
            // Without list_vers, no entry gets a version, and the key is left out when list_names
            // is absent or empty.
            if (listNames != null && listNames.isNotEmpty()) {
                val targetingObjs = JSONArray()

                for (index in listNames.indices) {
                    val targetingObj = JSONObject()
                    targetingObj.put("name", listNames[index])
                    listVers?.get(index)?.let {
                        targetingObj.put("version", it)
                    }
                    targetingObjs.put(targetingObj)
                }

                itd.put("targeting-namelist", targetingObjs)
            }

            // Events stay in the store until a 200 reply arrives, so a failed exchange leaves them
            // to be read again by the next one.
            allEventsAsJSON = EventDao.getInstance(applicationContext)
                .allEventsAsJSON

            ClogLogger.info(
                CalldoradoCommunicationWorker::class.java.name,
                "EVENTS_LENGTH:" + allEventsAsJSON.length()
            )

            // The "event" key is left out entirely when the store is empty.
            if (allEventsAsJSON.length() > 0) {

                ClogLogger.info(CalldoradoCommunicationWorker::class.java.name, "Events: $allEventsAsJSON")

                itd.put("event", allEventsAsJSON)
            } else {
                debug(
                    CalldoradoCommunicationWorker::class.java.name,
                    "No events for now ..."
                )
            }

            // Only "contact-manual" and "search" add a command-specific section; any other command
            // value sends just the common parts.
            commandValue?.let {
                if (it == "contact-manual") {
                    if (psidValue != null) {
                        // The contact-manual-data string must parse as a JSON object; anything
                        // else throws into the outer catch.
                        val jsonContactManual = JSONObject(psidValue)
                        debug(TAG, "jsonContactManual = $jsonContactManual")
                        itd.put("contact-manual", jsonContactManual)
                    } else {
                        itd.put("contact-manuel", "")
                    }
                }

                if (it == "search") {
                    itd.put(
                        "search", JsonUtil.createSearchCommand(
                            phone,
                            bundle.getBoolean("isAb", false),
                            bundle.getBoolean("manualSearch", false)
                        )
                    )
                    // With error reporting on, the search handler is notified here, before the
                    // request goes out; failure notices come later from the catch blocks and the
                    // handoff.
                    if (clientConfig!!.communicationConfig.isErrorReportingEnabled) {
                        ManualSearchHandler.getInstance(applicationContext)
                            .notifySearchSent()
                    }
                }
            }

            // A single settings object is sent wrapped in a one-element array.
            if (settingValue != null) {
                val jsonArray = JSONArray()

                val json = JSONObject(settingValue)
                jsonArray.put(json)
                itd.put("settings", jsonArray)
                debug(TAG, json.toString())
            }

            if (changelist != null) {
                val jsonChangelist = JSONObject(changelist)
                itd.put("changelist", jsonChangelist)
                debug(TAG, jsonChangelist.toString())
            }

            // Adding host app specific keys
            val dynamicKeys = clientConfig!!.getHostAppConfig().dataConfig
            // The key is added only when the host app config has a data config; otherwise
            // "dynamic-config-put" is omitted.
            dynamicKeys?.let {
                val hostAppJSONObject = HostAppDataConfig.toJson(it)
                itd.put("dynamic-config-put", hostAppJSONObject)
                debug(TAG, "dynamic-config-put $hostAppJSONObject")
            }

            val jsonObject = JSONObject()
            jsonObject.put("command", itd)

            // The compact string is what gets encrypted; the indented form only goes to the log.
            val strRequest = jsonObject.toString()
            ClogLogger.info(TAG, "req=${jsonObject.toString(4)}")

            val result = StringBuilder()
            // A fresh IV is made for each request. It travels Base64-encoded in the "iv" form
            // field next to the ciphertext in "req".
            val iv = EncryptionUtil.generateIv()
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val bytes = strRequest.toByteArray()
            bytes.let {
                val encrypted = EncryptionUtil.encrypt(it, iv)
                encrypted.let {
                    // clid, bnid, apid and rseq are sent outside the encrypted payload, each only
                    // when present in the input.
                    val postData = HashMap<String, String>()
                    if (clidValue != null) {
                        postData["clid"] = clidValue
                    }
                    if (bnidValue != null) {
                        postData["bnid"] = bnidValue
                    }
                    if (apidValue != null) {
                        postData["apid"] = apidValue
                    }
                    if (rseqValue != null) {
                        postData["rseq"] = rseqValue
                    }
                    postData["iv"] = Base64Util.encodeBytes(iv)
                    postData["req"] =
                        Base64Util.encodeBytes(encrypted)

                    // Builds key=value pairs joined by &, each part URL-encoded as UTF-8, in
                    // HashMap iteration order rather than insertion order. For example, clid=1 and
                    // iv=ab/c= become clid=1&iv=ab%2Fc%3D in some order.
                    var first = true
                    for ((key, value1) in postData) {
                        if (first)
                            first = false
                        else
                            result.append("&")
                        result.append(URLEncoder.encode(key, "UTF-8"))
                        result.append("=")
                        if (value1 != null) {
                            result.append(URLEncoder.encode(value1, "UTF-8"))
                        } else {
                            ClogLogger.error(TAG, "URLEncoder  pair.getValue() is null!")
                        }
                    }

                    InvestigationUtil.recordTimeMark(context, "INVESTIGATION_KEY_NETWORK_COMM_START")
                }
            }

            // retryCount counts thrown attempt errors. continueProc means an attempt finished or
            // retries ran out, so the next pass should evaluate the result. responseCode stays 0
            // until HttpURLConnection reports one.
            var retryCount = 0
            var continueProc = false
            var responseCode = 0

            // The 30-second retry window is measured from here, across all attempts together.
            val startTimestamp = System.currentTimeMillis()
            // Each pass either evaluates a finished attempt and breaks, or makes one attempt. A
            // failed attempt that may retry loops back without setting continueProc.
            while (true) {
                if (continueProc) {
                    // On the Volley path nothing is evaluated here, because the listener does
                    // that; the loop simply breaks.
                    if (!volleyTestShared) {
                        // When retries ran out, responseCode is still 0, so this falls to the
                        // failure branch.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InvestigationUtil.recordTimeMark(context, "INVESTIGATION_KEY_NETWORK_COMM_END")

                            if (allEventsAsJSON.length() > 0) {
                                val eventsRemoved =
                                    EventDao.getInstance(applicationContext)
                                        .removeEvents(allEventsAsJSON.length())
                                debug(
                                    CalldoradoCommunicationWorker::class.java.name,
                                    "Events removed:$eventsRemoved"
                                )
                            }

                            val sb = StringBuilder()

                            debug(TAG, "continueProc=$continueProc")
                            // Reading the body sits outside the retry try, so a read error lands
                            // in the outer catch and marks the exchange failed without a retry.
                            val `in`: InputStream =
                                BufferedInputStream(connection!!.inputStream)
                            val isr = InputStreamReader(`in`, Charset.forName("UTF-8"))
                            // The \A delimiter makes the whole stream a single token. An empty
                            // stream yields no token, so the text becomes empty.
                            val scanner = Scanner(isr).useDelimiter("\\A")

                            val text = if (scanner.hasNext()) scanner.next() else ""
                            sb.append(text)

                            response = sb.toString()
                            // An empty body leaves commFailed as it was and skips UpgradeUtil.
                            if (response!!.isEmpty()) {
                            } else {

                                // Keeps only the text between the first <body> and the following
                                // </body>; 6 is the length of "<body>". For
                                // "<html><body>abc</body></html>", find_start is 6 and find_end is
                                // 15, so substring(12, 15) gives "abc".
                                val find_start = response!!.indexOf("<body>", 0, false)
                                val find_end =
                                    response!!.indexOf("</body>", find_start + 6, false)

                                response = response!!.substring(find_start + 6, find_end)
                                commFailed = false
                                // Receives the sent command object, and only after a non-empty 200
                                // reply.
                                UpgradeUtil.setValuesForSuccessfullResponse(context, itd)
                            }

                            `in`.close()
                            isr.close()
                            scanner.close()
                        } else {
                            debug(
                                TAG,
                                "ERROR http response code: $responseCode"
                            )
                            commFailed = true
                        }

                    }
                    break
                }

                try {
                    // The input's host and method (default "/client") are joined with no separator
                    // added.
                    val url = "$hostValue$methodValue"
                    debug(TAG, "url = $url")
                    if (volleyTestShared) {
                        // A null queue switches this same attempt to HttpURLConnection, because
                        // volleyTestShared is checked again right after this block.
                        val mQueue = requestQueue
                        if (mQueue == null) {
                            volleyTestShared = false
                        } else {
                            // Runs when the request succeeds, on Volley's delivery thread. It gets
                            // the status code string from parseNetworkResponse, while response
                            // already holds the raw body. Every branch ends by calling finishWork.
                            val listener: Response.Listener<String> =
                                Response.Listener { strVolleyResponse ->
                                    try {
                                        debug(TAG, "Volley Response")
                                        debug(TAG, strVolleyResponse)

                                        // Only exactly 200 counts as success; any other code takes
                                        // the else branch and sets commFailed.
                                        if (strVolleyResponse.toInt() == HttpURLConnection.HTTP_OK) {
                                            InvestigationUtil.recordTimeMark(context, "INVESTIGATION_KEY_NETWORK_COMM_END")

                                            if (allEventsAsJSON.length() > 0) {
                                                val eventsRemoved =
                                                    EventDao.getInstance(applicationContext)
                                                        .removeEvents(allEventsAsJSON.length())
                                                debug(
                                                    CalldoradoCommunicationWorker::class.java.name,
                                                    "Events removed:$eventsRemoved"
                                                )
                                            }

                                            debug(TAG, "continueProc=$continueProc")

                                            response?.let {

                                                if (response!!.isEmpty()) {
                                                } else {

                                                    val find_start =
                                                        response!!.indexOf("<body>", 0, false)
                                                    val find_end =
                                                        response!!.indexOf(
                                                            "</body>",
                                                            find_start + 6,
                                                            false
                                                        )

                                                    response =
                                                        response!!.substring(find_start + 6, find_end)
                                                    commFailed = false
                                                    UpgradeUtil.setValuesForSuccessfullResponse(
                                                        context,
                                                        itd
                                                    )
                                                }
                                            }
                                        } else {
                                            debug(
                                                TAG,
                                                "ERROR http response code: $strVolleyResponse"
                                            )

                                            commFailed = true
                                        }
                                        finishWork()
                                    } catch (e: Exception) {
                                        debug(TAG, e.message)
                                        commFailed = true
                                        finishWork()
                                    }
                                }

                            // Errors that Volley reports end here. The body is not read, so
                            // response keeps whatever it held before.
                            val errorListener = Response.ErrorListener { error ->
                                debug(TAG, "Volley Error")
                                debug(TAG, error.toString())
                                commFailed = true
                                finishWork()
                            }

                            // Posts the same form-encoded string in result that the
                            // HttpURLConnection path writes.
                            val stringReq: StringRequest = object : StringRequest(
                                Method.POST,
                                url,
                                listener,
                                errorListener
                            ) {
                                override fun getBodyContentType(): String {
                                    return "text/plain; charset=utf-8"
                                }

                                /**
                                 * @return body of the POST request.
                                 */
                                override fun getBody(): ByteArray? {
                                    // result is complete before the loop starts, so Volley can
                                    // read it whenever it builds the request.
                                    return try {
                                        result.toString().toByteArray()
                                    } catch (uee: UnsupportedEncodingException) {
                                        null
                                    }
                                }

                                // Runs on Volley's network thread. It stores the raw body in
                                // response and passes the status code on as the success value, so
                                // the listener compares codes rather than bodies.
                                override fun parseNetworkResponse(objResponse: NetworkResponse): Response<String> {
                                    val responseCode = objResponse.statusCode.toString()
                                    val rs = String(
                                        objResponse.data,
                                        Charsets.UTF_8
                                    )
                                    response = rs
                                    debug(
                                        TAG,
                                        "Volley HTTP response Code $responseCode"
                                    )

                                    return Response.success(
                                        responseCode,
                                        HttpHeaderParser.parseCacheHeaders(objResponse)
                                    )
                                }

                                // Content-Length is the character count of result, which equals
                                // its byte count because URL-encoded text is ASCII.
                                override fun getHeaders(): Map<String, String> {
                                    val hashMap = HashMap<String, String>()

                                    hashMap["User-Agent"] = "Mozilla/5.0"
                                    hashMap["Content-Type"] = "application/x-www-form-urlencoded"
                                    hashMap["Content-Length"] = result.toString().length.toString()

                                    return hashMap
                                }
                            }

                            // Once the request is queued, continueProc makes the next pass break.
                            // The reply is handled by the listeners after this method has
                            // returned.
                            mQueue.add(stringReq)
                            continueProc = true
                        }
                    }

                    // Reached on every attempt when Volley is off, and also when building the
                    // queue failed in this same pass.
                    if (!volleyTestShared) {

                        val urlMethod = hostValue + methodValue
                        // A malformed or relative address throws here, and the catch below treats
                        // that like any other attempt error.
                        val url = URI(urlMethod).toURL()
                        connection = url.openConnection() as HttpURLConnection
                        // Each attempt may wait up to 10 seconds to connect and up to 10 more for
                        // each read.
                        connection.connectTimeout = 10000
                        connection.readTimeout = 10000
                        connection.useCaches = false

                        connection.doOutput = true
                        connection.requestMethod = "POST"
                        if (!hasMethod) {
                            connection.setChunkedStreamingMode(0)
                        }
                        connection.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded"
                        )
                        // The body is written and the stream closed before connect().
                        // getOutputStream already opens the connection, so connect() adds nothing
                        // after it.
                        val os: OutputStream =
                            BufferedOutputStream(connection.outputStream)

                        val writer =
                            BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                        writer.write(result.toString())

                        writer.flush()
                        writer.close()
                        os.close()

                        connection.connect()

                        debug(
                            TAG,
                            "Con timeout " + connection.connectTimeout + ", getReadTimeout " + connection.readTimeout
                        )
                        // Blocks until the status line arrives; a timeout here throws and leads to
                        // a retry.
                        responseCode = connection.responseCode
                        continueProc = true
                    }
                } catch (e: Exception) {
                    ClogLogger.error(TAG, "Exception message " + e.message)
                    e.printStackTrace()
                    // Example with retryLimit 2: failures 1 and 2 each sleep one second and retry,
                    // while failure 3 gives retryCount 3 > 2 and ends the loop. Any failure 30 or
                    // more seconds after startTimestamp also ends it, whatever the count.
                    retryCount++
                    if (clientConfig!!.communicationConfig.isErrorReportingEnabled)
                        // When error reporting is on, a failure notice is sent for every failed
                        // attempt, not only the last.
                        ManualSearchHandler.getInstance(context)
                            .notifySearchFailed("ERROR_SERVER_COMM_FAILED")

                    val diffInSec =
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimestamp)

                    ClogLogger.warn(TAG, "RetryCount = $retryCount diffInSec = $diffInSec")
                    if (retryCount <= retryLimit && diffInSec < 30) {
                        // Drops the failed connection before the next attempt opens a new one.
                        connection?.disconnect()
                        Thread.sleep(1000)
                    } else {
                        ClogLogger.error(TAG, "Retry limit reached.")
                        InvestigationUtil.setTimeMark(
                            context,
                            "INVESTIGATION_KEY_NETWORK_COMM_END",
                            -1
                        )
                        connection?.disconnect()
                        // responseCode is still 0 here, so the next pass records the failure and
                        // breaks.
                        continueProc = true
                    }
                }
            }
        } catch (t: Throwable) {
            // Clearing volleyTestShared lets the handoff below run and report this failure.
            commFailed = true
            volleyTestShared = false
            ClogLogger.error(TAG, stack2string(t))
        }

        // When a Volley request was queued it is still pending here. Its listener calls
        // finishWork, which does the same failure report and handoff.
        if (!volleyTestShared) {
            // The same handoff as finishWork, run inline for the HttpURLConnection path.
            if (commFailed) {
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled)
                    ManualSearchHandler.getInstance(context)
                        .notifySearchFailed("ERROR_NETWORK")
            }

            try {
                // The reply goes into default shared preferences under a random key, and only the
                // index travels in the work Data, which WorkManager caps in size. An index of -42,
                // for example, gives the key cdo_server_reply_-42.
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                val r = Random()
                val replyIndx = r.nextInt()
                sharedPrefs.edit().putString("cdo_server_reply_$replyIndx", response).apply()

                // errorString is "communication error" when commFailed is set and null otherwise.
                // senderClidInit is copied from the client config.
                val responseBundle = Data.Builder()
                    .putString("replyIdx", replyIndx.toString())
                    .putString(
                        "errorString",
                        if (commFailed) "communication error" else null
                    )
                    .putString(
                        "senderClidInit",
                        calldoradoApplication!!.configs.clientConfig.clidInit
                    )

                // searchFromWic is forwarded only for search commands and defaults to false.
                if (commandValue != null && commandValue == "search") {
                    responseBundle.putBoolean(
                        "searchFromWic",
                        bundle.getBoolean("searchFromWic", false)
                    )
                }

                if (calldoradoApplication != null) {
                    val mrBuilder =
                        OneTimeWorkRequest.Builder(
                            CommunicationEndWorker::class.java
                        )
                            .setInputData(responseBundle.build())
                            .build()
                    // APPEND on "cdo_comm_end_worker" queues reply processing in the same order in
                    // which the exchanges finished.
                    WorkManager.getInstance(applicationContext)
                        .beginUniqueWork(
                            "cdo_comm_end_worker",
                            ExistingWorkPolicy.APPEND,
                            mrBuilder
                        ).enqueue()
                }
            } catch (t: Throwable) {
                // A failure while storing or queueing the reply is reported as a processing error,
                // not a network one.
                ClogLogger.error(TAG, stack2string(t))
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled)
                    ManualSearchHandler.getInstance(context)
                        .notifySearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
            }
        }
    }

    /**
     * Turns a stack trace into one string framed by dashed lines ending in CRLF, for a single log
     * entry. If printing fails, it returns a fixed placeholder.
     */
    private fun stack2string(e: Throwable): String {
        return try {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            "------\r\n" + sw.toString() + "------\r\n"
        } catch (e2: Exception) {
            "bad stack2string"
        }

    }

    /**
     * Runs the exchange only when the input has a "from" value; without one, nothing is sent and
     * no CommunicationEndWorker is queued. It returns success in every case where it returns
     * normally, and failures travel on in errorString.
     */
    override fun doWork(): Result {

        inputData.getString("from")?.let {
            doCalldoradoCommunicationWork(
                it
            )
        }

        return Result.success()
    }

    /**
     * Volley-path counterpart of the handoff at the end of doCalldoradoCommunicationWork, called
     * from the success or error listener. It relies on clientConfig and calldoradoApplication
     * having been set by that method.
     */
    fun finishWork() {

        try {
            val bundle = inputData

            // The command is read again from the input because the sending method's local values
            // are not reachable here.
            val commandValue = bundle.getString("command")

            if (commFailed) {
                if (clientConfig!!.communicationConfig.isErrorReportingEnabled)
                    ManualSearchHandler.getInstance(context)
                        .notifySearchFailed("ERROR_NETWORK")
            }
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val r = Random()
            val replyIndx = r.nextInt()
            sharedPrefs.edit().putString("cdo_server_reply_$replyIndx", response).apply()

            val responseBundle = Data.Builder()
                .putString("replyIdx", replyIndx.toString())
                .putString(
                    "errorString",
                    if (commFailed) "communication error" else null
                )
                .putString(
                    "senderClidInit",
                    calldoradoApplication!!.configs.clientConfig.clidInit
                )

            if (commandValue != null && commandValue == "search") {
                responseBundle.putBoolean(
                    "searchFromWic",
                    bundle.getBoolean("searchFromWic", false)
                )
            }

            if (calldoradoApplication != null) {
                val mrBuilder =
                    OneTimeWorkRequest.Builder(
                        CommunicationEndWorker::class.java
                    )
                        .setInputData(responseBundle.build())
                        .build()
                WorkManager.getInstance(applicationContext)
                    .beginUniqueWork(
                        "cdo_comm_end_worker",
                        ExistingWorkPolicy.APPEND,
                        mrBuilder
                    ).enqueue()
            }
        } catch (t: Throwable) {
            ClogLogger.error(TAG, stack2string(t))
            if (clientConfig!!.communicationConfig.isErrorReportingEnabled)
                ManualSearchHandler.getInstance(context)
                    .notifySearchFailed("ERROR_SERVER_FAILED_TO_PROCESS_RESPONSE")
        }
        // Stops the queue after the handoff; the field still refers to the stopped queue.
        mObjRequestQueue?.stop()
    }
}
