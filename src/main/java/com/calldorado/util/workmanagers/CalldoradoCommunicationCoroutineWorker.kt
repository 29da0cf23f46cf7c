/*
 * Runs one exchange with the server as a WorkManager coroutine job. startWorker packs a command
 * into input data and queues it under one unique name, with a network constraint and exponential
 * backoff. doWork then takes the staging path or the production path, depending on a debug system
 * property. The production path builds a JSON request from a config part, stored events and a
 * command payload. It encrypts the request with a fresh IV, posts it as a form and cuts out the
 * text between body tags. processResponse decodes, decrypts and parses that text and hands it on.
 * Each failure goes through onCommunicationFailed, which records and reports it, then wakes
 * threads waiting on SettingsLock. Server 5xx replies and network exceptions return retry, while
 * other failures return failure. The event flags are set while the request is built and are read
 * once the reply arrives.
 */
package com.calldorado.util.workmanagers

import android.content.Context
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.appvestor.logging.sdk.ALog
import com.calldorado.CalldoradoApplication
import com.calldorado.CalldoradoEventsManager
import com.calldorado.configs.Configs
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase
import com.calldorado.util.Base64Util
import com.calldorado.util.EncryptionUtil
import com.calldorado.util.IntentUtil
import com.calldorado.util.JsonUtil
import com.calldorado.util.UpgradeUtil
import com.calldorado.util.getSystemDebugProperty
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.ContactManual
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.LiveNewsArticleList
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.CalldoradoCommunicationStartCommand.Search
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.await
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.createServerRequestJson
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.parseJsonReply
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils.processServerReply
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import com.calldorado.ui.debug_dialog_items.DebugUtils
import com.calldorado.search.manual_search.ManualSearchController
import unnamed.SettingsLock

/**
 * One instance handles one queued command, so its fields hold state for a single doWork run only.
 */
class CalldoradoCommunicationCoroutineWorker(
    appContext: Context,
    params: WorkerParameters,
) :
    CoroutineWorker(
        appContext, params
    ) {

    companion object {

        private const val TAG = "CalldoradoCommunicationCoroutineWorker"
        private const val WORKER_NAME = "cdo_comm_worker"

        /**
         * The command subtype decides which extra keys are written. Subtypes other than
         * ContactManual, LiveNewsArticleList and Search carry only "command" and "from".
         * attachExtraPayloadByCommand reads these same keys back, so the key names must match on
         * both sides.
         */
        fun startWorker(
            context: Context,
            startCommand: CalldoradoCommunicationStartCommand
        ) {
            val inputData = Data.Builder().apply {
                putString("command", startCommand.command)
                putString("from", startCommand.trigger)

                // Copying the command into a local val lets each when branch smart-cast it and
                // read the subtype's fields.
                val cmdArg = startCommand
                when (cmdArg) {
                    is ContactManual -> {
                        putString("contact-manual-data", cmdArg.contactManualData)
                    }
                    is LiveNewsArticleList -> {
                        putString("headlines-id", cmdArg.headlinesId)
                    }
                    is Search -> {
                        putString("phone", cmdArg.phone)
                        putBoolean("isAb", cmdArg.isAb)
                        putBoolean("manualSearch", cmdArg.isManualSearch)
                        putBoolean("searchFromWic", cmdArg.isSearchFromWic)
                    }
                    else -> {
                        // No op
                    }
                }

            }.build()
            // WorkManager holds the job until a connected network is available, so doWork does not
            // start while the device is offline.
            val networkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // After each retry result, the next attempt is delayed by an interval that starts at
            // one minute and grows exponentially.
            val request =
                OneTimeWorkRequestBuilder<CalldoradoCommunicationCoroutineWorker>()
                    .setConstraints(networkConstraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        1,
                        TimeUnit.MINUTES
                    )
                    .setInputData(inputData)
                    .build()

            // APPEND_OR_REPLACE chains each request after the ones already queued under this name,
            // so commands run one at a time in order. If the existing chain has failed or been
            // cancelled, it is replaced by a new chain starting with this request.
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    WORKER_NAME,
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    request
                ).enqueue()
        }
    }

    /**
     * This property is read once per worker. doWork uses it to choose the endpoint, and
     * processResponse uses the same field to skip decryption, so both steps agree on the reply
     * format.
     */
    private val mIsTrafficStagingEnabled: Boolean = getSystemDebugProperty(
        "debug.staging.traffic.calldorado"
    )
    private val mCalldoradoApplication: CalldoradoApplication
    /**
     * The client is built lazily because mCalldoradoApplication is assigned only in the init block
     * below. A plain initializer at this point would run first, in declaration order, and read the
     * field before it is set.
     */
    private val mHttp: OkHttpClient by lazy {
        OkHttpClientFactory.create(
            appContext,
            mCalldoradoApplication.getConfigs().getDebugConfig().isDebugConfig()
        )
    }
    private val mConfigs: Configs
    /**
     * Set by attachEventsIfNeeded while the request is built. It tells the reply handler to delete
     * the sent events once a non-blank reply arrives.
     */
    private var mAreEventsAttached = false
    /**
     * Holds the number of events read into the request, so only that many are removed later.
     */
    private var mAttachedEventCount = 0
    /**
     * Taken from the input data in doWork and passed to processServerReply.
     */
    private var mIsSearchFromWic: Boolean = false

    init {
        mCalldoradoApplication = CalldoradoApplication.getInstance(appContext)
        mConfigs = mCalldoradoApplication.getConfigs()
    }

    /**
     * The trigger is stored in the communication config before any request is made, so it is
     * recorded even when the request fails. The staging path does not use the trigger.
     */
    override suspend fun doWork(): Result {
        ALog.d(TAG, "requesting config")
        val trigger = inputData.getString("from")

        mIsSearchFromWic = inputData.getBoolean("searchFromWic", false)

        // A missing "from" key leaves the stored sync trigger unchanged.
        trigger?.let { mConfigs.communicationConfig.setSyncTrigger(trigger) }

        DebugUtils.saveCurrentTime(applicationContext, "INVESTIGATION_KEY_NETWORK_COMM_START")
        return if (mIsTrafficStagingEnabled) {
            networkRequestToStaging()
        } else {
            networkRequestToProduction(inputData, trigger)
        }
    }

    /**
     * Builds, encrypts and posts the request, then maps each HTTP or network outcome to retry or
     * failure. Only text found between the body tags goes on to processResponse.
     */
    private suspend fun networkRequestToProduction(data: Data, trigger: String?): Result {
        // A missing command becomes an empty string. No payload branch matches it, but the config
        // part is still sent.
        val command = data.getString("command") ?: ""
        val request =
            JSONObject().apply {
                put(
                    "command",
                    getCommandJson(data, command, trigger)
                )
            }
        ALog.i(TAG, "req=" + request.toString(4))
        // The config part is read back from the finished request, because the form's rseq and the
        // target host must match the values it was built with.
        val requestConfig = request.getJSONObject("command").getJSONObject("config")
        // A new IV is made for each request and sent as the base64 "iv" field next to the base64
        // ciphertext in "req".
        val iv: ByteArray = EncryptionUtil.generateIv()
        val encryptedReqStr = EncryptionUtil.encrypt(
            request.toString().toByteArray(), iv
        )

        val formBuilder = FormBody.Builder().apply {
            // Client fields that are null are left out of the form rather than sent empty.
            mConfigs.clientConfig.guid?.let {
                add("clid", it)
            }
            mCalldoradoApplication.bundleId?.let {
                add("bnid", it)
            }
            mConfigs.clientConfig.appId?.let {
                add("apid", it)
            }
            // The rseq and host the config part was built with (each read there advances them).
            requestConfig.optString("rseq").let {
                add("rseq", it)
            }
            add("iv", Base64Util.encodeBytes(iv))
            add("req", Base64Util.encodeBytes(encryptedReqStr))
        }

        val formBody = formBuilder.build()

        val url = "${requestConfig.getString("host")}/client"
        val httpRequest = Request.Builder()
            .url(
                url
            )
            .post(formBody)
            .build()

        val encrypted: String

        encrypted = try {
            // await suspends until OkHttp delivers the response. use closes the response on every
            // path out of the block, including the early returns.
            mHttp.newCall(httpRequest).await().use { resp ->
                if (!resp.isSuccessful) {
                    // Server errors (500–599) are treated as temporary and retried. Every other
                    // non-success code, such as 4xx, ends the job as failed.
                    when (resp.code) {
                        in 500..599 -> {
                            onCommunicationFailed(
                                CommunicationFailedData.UnsuccessfulResponse(
                                    resp.code
                                )
                            )
                            ALog.d(
                                TAG,
                                "networkRequestToProduction: CommunicationFailedData, will retry"
                            )
                            return Result.retry()
                        }
                        else -> {
                            onCommunicationFailed(
                                CommunicationFailedData.UnsuccessfulResponse(
                                    resp.code
                                )
                            )
                            ALog.d(
                                TAG,
                                "networkRequestToProduction: request failure"
                            )
                            return Result.failure()
                        }
                    }
                }

                // A missing body becomes an empty string, which the blank check below reports as
                // EmptyResponseBody.
                resp.body?.string() ?: ""
            }
        } catch (c: kotlinx.coroutines.CancellationException) {
            throw c
        } catch (e: SocketTimeoutException) {
            ALog.d(
                TAG,
                "Timeout: " + e.message + ", will retry"
            )
            onCommunicationFailed(
                CommunicationFailedData.TimeoutException(
                    e.message ?: ""
                )
            )
            return Result.retry()
        } catch (e: UnknownHostException) {
            ALog.d(
                TAG,
                "UnknownHostException: " + e.message + ", will retry"
            )
            onCommunicationFailed(
                CommunicationFailedData.UnknownHostException(
                    e.message ?: ""
                )
            )

            return Result.retry()
        } catch (e: IOException) {
            ALog.d(
                TAG,
                "Network error: " + e.message + ", will retry",
                e
            )
            onCommunicationFailed(
                CommunicationFailedData.IOException(
                    e.message ?: ""
                )
            )
            return Result.retry()
        } catch (e: Exception) {
            ALog.d(
                TAG,
                "Unexpected error, request failure",
                e
            )
            onCommunicationFailed(
                CommunicationFailedData.Exception(
                    e.message ?: ""
                )
            )
            return Result.failure()
        }

        if (encrypted.isBlank()) {
            ALog.d(
                TAG,
                "Network error: response is empty, request failure"
            )
            onCommunicationFailed(
                CommunicationFailedData.EmptyResponseBody
            )
            return Result.failure()
        }


        // The events sent are deleted as soon as any non-blank reply arrives, and events stored
        // since they were read stay for the next request. This happens before the body tag,
        // decryption and JSON are checked, so a reply rejected later still drops them.
        if (mAreEventsAttached) {
            val eventsRemoved = EventDatabase
                .getInstance(applicationContext).removeEvents(mAttachedEventCount)
            ALog.d(
                TAG,
                "Events removed:$eventsRemoved"
            )
            mAreEventsAttached = false
        }

        val startTag = "<body>"
        val endTag = "</body>"

        // If the start tag is missing, indexOf receives -1, which is treated as 0, and the start <
        // 0 check rejects the reply. For "<body>abc</body>": start=0, end=9 and 9 > 0+6, so the
        // text is substring(6, 9) = "abc".
        var start = encrypted.indexOf(startTag)
        var end = encrypted.indexOf(endTag, start)
        // the content between the tags must not be empty
        if (start < 0 || end <= start + startTag.length) {
            ALog.d(
                TAG,
                "Network error: no body found in response, request failure"
            )
            onCommunicationFailed(
                CommunicationFailedData.NoBodyTagInResponse
            )
            return Result.failure()
        }

        start += startTag.length
        return processResponse(encrypted.substring(start, end))
    }

    /**
     * Sends the advertising id and package name as plain JSON without encryption. Any HTTP error
     * or exception becomes an empty reply, which processResponse then fails as MalformedJSON, so
     * this path never returns retry.
     */
    private suspend fun networkRequestToStaging(): Result {
        val url = "https://staging-traffic.examplevendor.example/config/fetch"

        val content = JSONObject().apply {
            // If the advertising id is null, JSONObject.put removes the key instead of sending a
            // null value.
            put("advid", mConfigs.adConfig.advertisingId)
            put("package", applicationContext.packageName)
        }.toString()

        val body = content.toByteArray(charset("UTF-8")).toRequestBody("application/json".toMediaType())

        val httpRequest =
            Request.Builder()
                .url(url)
                .post(body)
                .build()
        val reply: String = try {
            mHttp.newCall(httpRequest).await().use { resp ->
                if (resp.isSuccessful) {
                    resp.body?.string() ?: ""
                } else {
                    ALog.d(
                        CalldoradoCommunicationCoroutineWorker.TAG,
                        "networkRequestToStaging: unsuccessful response, code = " + resp.code
                    )
                    ""
                }
            }
        } catch (e: Exception ) {
            ALog.d(
                CalldoradoCommunicationCoroutineWorker.TAG,
                "networkRequestToStaging: exception = " + e.message
            )
            ""
        }


        return processResponse(reply)
    }

    /**
     * Shared by both paths. It turns reply text into a parsed server reply, and a parse failure is
     * recorded through onCommunicationFailed. lastSuccessfulConfigRequest is updated only when
     * every step succeeds.
     */
    private suspend fun processResponse(replyStr: String): Result {
        DebugUtils.saveCurrentTime(applicationContext, "INVESTIGATION_KEY_NETWORK_COMM_END")

        val reply: String? = if (mIsTrafficStagingEnabled) {
            replyStr
        } else {
            // On the production path, the body text is base64-decoded and then decrypted. A null
            // result from decrypt is reported as NullDecodedReply.
            EncryptionUtil.decrypt(Base64Util.decode(replyStr.toByteArray()))
        }

        if (reply == null) {
            ALog.d(
                TAG,
                "processResponse: decoded reply is null, request failure"
            )
            onCommunicationFailed(
                CommunicationFailedData.NullDecodedReply
            )
            return Result.failure()
        }
        // Parse json
        val json = try {
            JSONObject(reply)
        } catch (e: Throwable) {
            ALog.d(
                TAG,
                "processResponse: json exception = " + e.message + ", request failure"
            )
            onCommunicationFailed(
                CommunicationFailedData.MalformedJSON(
                    e.message ?: ""
                )
            )
            return Result.failure()
        }

        ALog.i(
            TAG,
            "res=" + json.toString(4)
        )

        // Process response from server
        val serverReply = try {
            // parseJsonReply errors are a separate failure kind, ReplyParseException, so a reply
            // that is valid JSON but has an unexpected shape can be told apart from malformed
            // JSON.
            parseJsonReply(applicationContext, json)
        } catch (e: Throwable) {
            ALog.d(
                TAG,
                "processResponse: parsing reply exception = " + e.message + ", request failure"
            )
            onCommunicationFailed(
                CommunicationFailedData.ReplyParseException(
                    e.message ?: ""
                )
            )
            return Result.failure()
        }

        // The pending failure count is reset as soon as a reply parses, before it is applied. A
        // later processServerReply error therefore does not raise the count again, because that
        // path goes through handleServerReplyError, not onCommunicationFailed.
        mConfigs.communicationConfig.resetPendingCommFailed()

        DebugUtils.saveCurrentTime(applicationContext, "INVESTIGATION_KEY_SERVER_RESULT")
        try {
            processServerReply(
                applicationContext,
                serverReply,
                mIsSearchFromWic
            )
        } catch (e: Throwable) {
            handleServerReplyError(e)
            ALog.d(
                TAG,
                "processResponse: request failure, message = " + e.message
            )
            return Result.failure()
        }
        ALog.d(
            TAG,
            "processResponse: request successful"
        )
        // This timestamp is written only after processServerReply returns without throwing.
        mConfigs.clientConfig.lastSuccessfulConfigRequest = System.currentTimeMillis()
        return Result.success()
    }

    /**
     * For a ServerReplyException, the return code is mapped to a message. Code 99 uses the
     * server's own error string, and unknown codes give an empty message. The message is reported
     * and shown as a toast. Any other Exception reports only its message, and a Throwable that is
     * not an Exception is neither reported nor shown.
     */
    private suspend fun handleServerReplyError(e: Throwable) {
        when (e) {
            is ServerReplyException -> {
                val message = when (e.returnCode) {
                    11 -> {
                        "Invalid binary id"
                    }
                    13 -> "Package name already in use by another examplevendor account!"
                    14 -> "Invalid account id"
                    15 -> "Invalid distributor id"
                    16 -> "Tampering detected!"
                    99 -> e.errorString
                    else -> ""
                }
                IntentUtil.sendFirebaseEventIfPossibleExtended(
                    applicationContext,
                    "server_config_error",
                    null,
                    bundleOf(Pair("message", message), Pair("code", e.returnCode))
                )

                // Toast must be created on a thread with a Looper, so the call switches to the
                // main dispatcher from the worker's background context.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        applicationContext,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            is Exception -> {
                IntentUtil.sendFirebaseEventIfPossibleExtended(
                    applicationContext,
                    "server_config_error",
                    null,
                    bundleOf(
                        Pair("message", e.message)
                    )
                )
            }
        }
    }

    /**
     * Every recorded failure takes the same steps in order: store the description in
     * lastNetworkError, log and report it, flag a failed first handshake, notify a pending manual
     * search, and then update shared state under SettingsLock.
     */
    private fun onCommunicationFailed(
        reason: CommunicationFailedData
    ) {
        // This when has no else branch, so it must cover every CommunicationFailedData kind.
        // Adding a new kind needs a branch here before the code compiles.
        val errorDescription: String = when (reason) {
            CommunicationFailedData.EmptyResponseBody -> {
                "Empty response body"
            }
            is CommunicationFailedData.Exception -> {
                "Exception, message = " + reason.errorMessage
            }
            is CommunicationFailedData.IOException -> {
                "IOException, message = " + reason.errorMessage
            }
            is CommunicationFailedData.NoBodyTagInResponse -> {
                "No body tag in network response"
            }
            is CommunicationFailedData.TimeoutException -> {
                "Server timeout, message = " + reason.errorMessage
            }
            is CommunicationFailedData.UnknownHostException -> {
                "Unknown host exception, message = " + reason.errorMessage
            }
            is CommunicationFailedData.UnsuccessfulResponse -> {
                "Unsuccessful network response, code = " + reason.networkCode
            }
            is CommunicationFailedData.MalformedJSON -> {
                "Malformed json, message = " + reason.errorMessage
            }
            is CommunicationFailedData.NullDecodedReply -> {
                "Error decoding server reply"
            }
            is CommunicationFailedData.ReplyParseException -> {
                "Reply parsing error, message = " + reason.errorMessage
            }
        }

        mConfigs.clientConfig.lastNetworkError = errorDescription

        ALog.d(
            TAG,
            "onCommunicationFailed: " + reason.name + ", message = " + errorDescription
        )

        IntentUtil.sendFirebaseEventIfPossibleExtended(
            applicationContext,
            "cdo_network_error",
            "communication failed",
            bundleOf(
                Pair("error_type", reason.name),
                Pair("extra_message", errorDescription)
            )
        )
        // The handshake flag is set once, so a new user's repeated failures report the first-try
        // event only one time.
        if (UpgradeUtil.isNewUser(applicationContext) && !mConfigs.clientConfig.isServerHandshakeFailed) {
            mConfigs.clientConfig.isServerHandshakeFailed = true
            IntentUtil.sendFirebaseEventIfPossible(
                applicationContext,
                "clid_0_server_handshake_failed_first_try",
                "no handshake to server on first try"
            )
        }
        // Uses the manual-search flag from the config, the same source that decided whether
        // notifySearchSent was called.
        if (mConfigs.communicationConfig.isManualSearch) {
            ManualSearchController.getInstance(applicationContext).notifySearchFailed("ERROR_NETWORK")
        }

        // The counter update, the active flag and the loading-error callback all happen while
        // holding the lock. notifyAll is called inside the same synchronized block, because
        // calling it without holding the monitor throws IllegalMonitorStateException. The cast is
        // needed because Kotlin's Any does not expose notifyAll.
        val lock = SettingsLock.lock
        synchronized(lock) {
            mConfigs.communicationConfig.incrementPendingCommFailed()
            SettingsLock.active = false
            CalldoradoEventsManager.getInstance().onLoadingError(
                reason.javaClass.simpleName, applicationContext
            )

            (lock as java.lang.Object).notifyAll()
        }
    }

    /**
     * The config part is created first, then stored events and the command payload are added as
     * sibling keys. Events are attached before the payload, and the flags they set are what the
     * reply handler later reads.
     */
    private fun getCommandJson(data: Data, command: String, trigger: String?): JSONObject {
        val commandJson = JSONObject().apply {
            put(
                "config",
                createServerRequestJson(applicationContext, command, trigger)
            )
        }

        attachEventsIfNeeded(commandJson)
        attachExtraPayloadByCommand(
            command,
            data,
            commandJson,
            mConfigs.communicationConfig.isManualSearch
        )

        return commandJson
    }

    /**
     *  attaches any action's related data to  current http request's body
     */
    private fun attachExtraPayloadByCommand(
        command: String?,
        data: Data,
        json: JSONObject,
        isManualSearch: Boolean
    ) {
        // Command strings that no branch names add nothing beyond the config and events.
        command?.let {

            when (command) {
                "livenews-article-list" -> {
                    json.put(
                        "livenews-article-list",
                        JsonUtil.createContentCommand(data.getString("headlines-id"))
                    )
                }
                "livenews-headline-list" -> {
                    json.put("livenews-headline-list",
                        JsonUtil.createArticlesCommand(applicationContext))
                }
                "search" -> {
                    // The payload's manual flag comes from the input data, while the notification
                    // below depends on the config's isManualSearch.
                    json.put(
                        "search", JsonUtil.createSearchCommand(
                            data.getString("phone"),
                            data.getBoolean("isAb", false),
                            data.getBoolean("manualSearch", false)
                        )
                    )
                    if (isManualSearch) {
                        ManualSearchController.getInstance(applicationContext).notifySearchSent()
                    }
                }
                "contact-manual" -> {
                    // When no contact data was queued, the key is still sent, with an empty string
                    // as its value.
                    val contactManual = data.getString("contact-manual-data")
                    if (contactManual != null) {
                        val jsonContactManual = JSONObject(contactManual)
                        ALog.d(
                            TAG,
                            "jsonContactManual = $jsonContactManual"
                        )
                        json.put("contact-manual", jsonContactManual)
                    } else {
                        json.put("contact-manual", "")
                    }
                }
            }

        }
    }

    /**
     * attaches stored events to current http request's body
     */
    private fun attachEventsIfNeeded(json: JSONObject) {
        // The count taken here is the number later passed to removeEvents. Events stored after
        // this read are not counted, so they stay in the database for a later request.
        val eventsAsJSON = EventDatabase.getInstance(applicationContext).getAllEventsAsJSON()
        if (eventsAsJSON.length() > 0) {
            mAreEventsAttached = true
            mAttachedEventCount = eventsAsJSON.length()

            ALog.d(
                TAG,
                "Events: $eventsAsJSON"
            )
            json.put("event", eventsAsJSON)
        } else {
            ALog.d(
                TAG,
                "No events for now ..."
            )
        }
    }

}
