/*
 * Builds the JSON body sent to the SDK backend and applies the backend's reply to the SDK's stored
 * configs. createServerRequestJson gathers identity, consent, ad, version and pending host-data
 * fields from the shared Configs of CalldoradoApplication. parseJsonReply turns the reply's
 * command object into a list whose first item is always the ServerConfig; it handles some sections
 * on the spot and queues others. processServerReply then walks that list in order and dispatches
 * each item by type to the private process methods. The referral fields and pending host data go
 * out with every request until a reply acknowledges them, so the two halves share state through
 * Configs.
 */
package com.calldorado.util.workmanagers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import com.appvestor.android.stats.CalldoradoStats
import com.appvestor.logging.sdk.ALog
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.CalldoradoEventsManager
import com.calldorado.services.GoogleSyncService
import com.calldorado.configs.SdkConfig
import com.calldorado.configs.Configs
import com.calldorado.configs.HostAppConfig
import com.calldorado.configs.ServerConfig
import com.calldorado.configs.in_app.HostAppData
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.data.ServerAddress
import com.calldorado.util.AppUtils
import com.calldorado.util.CampaignUtil
import com.calldorado.util.IntentUtil
import com.calldorado.util.NotificationUtil
import com.calldorado.util.UpgradeUtil
import com.calldorado.util.firstInstallTime
import com.calldorado.util.getCountry
import com.calldorado.util.lastUpdateTime
import com.calldorado.util.history.HistoryUtil
import com.calldorado.util.xml.CalldoradoXML
import com.calldorado.util.xml.XMLAttributes
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import com.calldorado.ad.AdUtils
import com.calldorado.ui.news.NewsHelper
import com.calldorado.ui.settings.data_models.Setting
import com.calldorado.ui.settings.data_models.SettingFlag
import com.calldorado.ui.news.data.HeadlineUtil
import com.calldorado.ui.news.data.NewsTopicSync
import unnamed.ContentUtilKotlin
import unnamed.NewsSharedPrefUtilKotlin
import unnamed.ScreenSet
import unnamed.ScreenSettingEntry
import com.calldorado.search.manual_search.ManualSearchController
import unnamed.SettingsLock

/**
 * Holds no state of its own; the methods read and write the Configs of CalldoradoApplication,
 * shared preferences and SettingsLock.
 */
object NetworkWorkManagerUtils {

    const val TAG = "CalldoradoCommunication"


    /**
     * Action of the explicit broadcasts that processGetHostAppData sends, one to each receiver
     * that declares it, after the server's host data has been stored.
     */
    const val THIRD_PARTY_BROADCAST_INTENT_NAME = "com.calldorado.thirdparties.configs"
    /**
     * Firebase event that processConfig sends once, when a handshake succeeds after clientConfig
     * has recorded an earlier failure.
     */
    const val CLID_0_REESTABLISHED_FB_EVENT_NAME = "clid_0_server_handshake_reestablished"
    const val CLID_0_FIRST_TRY_FIREBASE_EVENT =
        "clid_0_server_handshake_failed_first_try"
    const val NETWORK_ERROR_FIREBASE_EVENT = "cdo_network_error"
    const val SERVER_CONFIG_ERROR_EVENT =
        "server_config_error"
    const val NETWORK_ERROR_FIREBASE_EVENT_TYPE_KEY = "error_type"
    const val NETWORK_ERROR_FIREBASE_EVENT_EXTRA_KEY = "extra_message"
    const val START_TAG = "<body>"
    const val END_TAG = "</body>"
    const val MESSAGE_KEY = "message"
    const val CODE_KEY = "code"
    /**
     * Preference file and key for the one-time first_sdk_start_call event in processConfig; the
     * key is committed before the event is dispatched, so a crash in between does not lead to a
     * resend.
     */
    const val CDO_TEST_PREF_FILE_NAME = "cdo_test_converstion_stat"
    /**
     * Preference file and key for the one-time sdk_first_handshake event, which is sent only to
     * new users.
     */
    const val CDO_CONVERSION_PREF_FILE_NAME = "conversion_prefs"
    const val CDO_CONVERSION_FIRST_HANDSHAKE_SENT_KEY = "firstHandshakeSent"
    const val CDO_TEST_PREF_KEY_NAME = "first_init_start_call"
    /**
     * Field names of the request JSON; several of them are also section names in the reply's
     * command object that parseJsonReply reads.
     */
    const val HOST_KEY = "host"
    const val FROM_KEY = "from"
    const val PACKAGE_KEY = "package"
    const val ANDROID_MODEL_MANUFACTURER_KEY = "am"
    const val ANDROID_VERSION_KEY = "av"
    const val DISTRIBUTOR_ID_KEY = "diid"
    const val ACCOUNT_ID_KEY = "acid"
    const val APP_NAME_KEY = "name"
    const val ANDROID_API_LEVEL_KEY = "api-level"
    const val CLID_KEY = "clid"
    const val BNID_KEY = "bnid"
    const val APID_KEY = "apid"
    const val RSEQ_KEY = "rseq"
    const val ADID_KEY = "adid"
    const val IV_KEY = "iv"
    const val REQ_KEY = "req"
    const val ADVERTISING_ID_KEY = "advid"
    const val BPID_KEY = "bpid"
    const val SERVER_ADDRESSES_ID_KEY = "said"
    const val PREMIUM_KEY = "premium"
    const val ACCEPTED_CONDITIONS_KEY = "accepted-conditions"
    const val ADS_CONSENT_KEY = "ads-consent"
    const val BILLING_SKU_ID_KEY = "suid"
    const val FOLLOW_UP_LIST_ID_KEY = "fuid"
    const val MCC_KEY = "mcc"
    const val MNC_KEY = "mnc"
    const val COMMAND_KEY = "command"
    const val SETTING_KEY = "settings"
    const val XLID_KEY = "xlid"
    const val STORE_ID_KEY = "store_id"
    const val DYNAMIC_CONFIG_PUT_KEY = "dynamic-config-put"
    const val DYNAMIC_CONFIG_GET_KEY = "dynamic-config-get"
    const val SERVER_ADDRESS_KEY = "server-address"
    const val BANNER_PRIORITY_KEY = "banner-priority"
    const val SCREEN_PRIORITY_KEY = "screen-priority"
    const val FOLLOW_UP_KEY = "follow-up"
    const val REFERRAL_KEY = "referral"
    const val XML_KEY = "xml"
    const val SKU_KEY = "sku"
    const val RET_KEY = "ret"
    const val LN_TOPIC_LIST_KEY = "livenews-topic-list"
    const val LN_ARTICLE_REMOVAL_KEY = "livenews-article-removal"
    const val LIVE_NEWS_ARTICLE_LIST_KEY = "livenews-article-list"
    const val LIVE_NEWS_HEADLINE_LIST_KEY = "livenews-headline-list"
    const val KILL_STAGING_KEY = "kill-staging"
    const val APP_VERSION_NAME_KEY = "app-version-name"
    const val APP_VERSION_CODE_KEY = "app-version-code"
    const val GOOGLE_REFERRAL_KEY = "google_referral"
    const val EXTERNAL_AD_UNIT_ID_KEY = "auid"
    const val DISTRIBUTION_PARTNER_ID_KEY = "dpid"
    const val LN_TOPIC_LIST_ID_KEY = "ln-topic-list-id"
    const val LN_COUNTRY_ID_KEY = "ln-country-id"
    const val LN_LOCALE_ID_KEY = "ln-locale-id"
    const val CONTACT_MANUAL_DATA_KEY = "contact-manual-data"
    const val CONFIG_KEY = "config"
    const val EVENT_KEY = "event"
    const val SEARCH_KEY = "search"
    const val HEADLINES_ID_KEY = "headlines-id"
    const val PHONE_KEY = "phone"
    const val IS_AB_KEY = "isAb"
    const val IS_MANUAL_SEARCH_KEY = "manualSearch"
    const val IS_SEARCH_FROM_WIC_KEY = "searchFromWic"
    const val CONTACT_MANUAL_KEY = "contact-manual"
    /**
     * A client id that starts with this prefix is treated like a missing or "0" id: the request
     * falls back to guidInit and adds the device fields, and the settings array is left out.
     */
    const val LOCAL_CLID_PREFIX = "bx-"
    /**
     * Command names for the sealed classes below; createServerRequestJson writes the chosen name
     * under COMMAND_KEY.
     */
    const val LIVE_NEWS_HEADLINE_LIST_COMMAND = "livenews-headline-list"
    const val CONTACT_MANUAL_COMMAND = "contact-manual"
    const val REVIEW_COMMAND = "review"
    const val LIVE_NEWS_ARTICLE_LIST_COMMAND = "livenews-article-list"
    const val SEARCH_COMMAND = "search"
    const val SPAM_ADD_COMMAND = "spam-add"
    const val CONFIG_COMMAND = "config"

    const val STAGING_ENDPOINT = "https://staging-traffic.sdk-backend.example/config/fetch"
    const val PRODUCTION_ENDPOINT = "/client"

    /**
     * Each subclass fixes the command name from the constants above and carries the payload that
     * command needs, for example the phone number and search flags of Search; the caller supplies
     * trigger.
     */
    sealed class CalldoradoCommunicationStartCommand(
        val command: String,
        val trigger: String
    ) {
        class Config(trigger: String) : CalldoradoCommunicationStartCommand(
            CONFIG_COMMAND,
            trigger
        )

        class ContactManual(trigger: String, val contactManualData: String) :
            CalldoradoCommunicationStartCommand(
                CONTACT_MANUAL_COMMAND,
                trigger
            )

        class LiveNewsArticleList(trigger: String, val headlinesId: String) :
            CalldoradoCommunicationStartCommand(
                LIVE_NEWS_ARTICLE_LIST_COMMAND,
                trigger
            )

        class LiveNewsHeadlineList(trigger: String) : CalldoradoCommunicationStartCommand(
            LIVE_NEWS_HEADLINE_LIST_COMMAND,
            trigger
        )

        class Review(trigger: String) : CalldoradoCommunicationStartCommand(
            REVIEW_COMMAND,
            trigger
        )

        class Search(
            trigger: String,
            val phone: String,
            val isAb: Boolean,
            val isManualSearch: Boolean,
            val isSearchFromWic: Boolean
        ) : CalldoradoCommunicationStartCommand(
            SEARCH_COMMAND,
            trigger
        )

        class SpamAdd(trigger: String) : CalldoradoCommunicationStartCommand(
            SPAM_ADD_COMMAND,
            trigger
        )
    }

    /**
     * Suspends until the enqueued OkHttp call answers: a response resumes the coroutine, and an
     * IOException resumes it by throwing. Non-2xx statuses still arrive as a Response, so the
     * caller must check the code and close the body.
     */
    suspend fun Call.await(): Response {
        return suspendCancellableCoroutine { continuation ->
            enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    continuation.resume(response)
                }

            })
            // If the coroutine is cancelled while the call is in flight, the OkHttp call is
            // cancelled as well; a later resume of the already cancelled continuation is ignored.
            continuation.invokeOnCancellation { cancel() }
        }
    }

    /**
     * Builds the request body for one command from the current Configs. Fields whose value is null
     * are dropped, because org.json's put removes the key in that case. The method also writes
     * isAppVersionSent, so it changes state as well as reading it.
     */
    @JvmStatic
    fun createServerRequestJson(
        context: Context,
        command: String?, trigger: String?
    ): JSONObject {

        val app = CalldoradoApplication.getInstance(context.applicationContext)
        val configs: Configs = app.configs

        val json = JSONObject()

        json.put(
            HOST_KEY,
            UpgradeUtil.getHost(
                context
            )
        )
        json.put(
            FROM_KEY,
            trigger
        )

        // Falls back to guidInit when no server-assigned id is stored. Example: guid "bx-4f"
        // starts with LOCAL_CLID_PREFIX, so clid becomes guidInit, and package, model, OS version,
        // distributor, account, app name and API level are added.
        var clid = configs.clientConfig.guid
        if (clid == null || "0" == clid || clid.startsWith(LOCAL_CLID_PREFIX)) {
            // If the client id hasn't been set yet
            clid = configs.clientConfig.guidInit
            ALog.d(
                UpgradeUtil.TAG,
                "createDataBuilder CLID (guid) = $clid"
            )
            json.put(
                PACKAGE_KEY,
                context.packageName
            )
            json.put(
                ANDROID_MODEL_MANUFACTURER_KEY,
                app.modelManufacturer
            )
            json.put(
                ANDROID_VERSION_KEY,
                app.androidVersion
            )
            json.put(
                DISTRIBUTOR_ID_KEY,
                configs.clientConfig.clientKey
            )
            json.put(
                ACCOUNT_ID_KEY,
                configs.clientConfig.accountId
            )
            json.put(
                APP_NAME_KEY,
                AppUtils.getHostAppName(context)
            )
            json.put(
                ANDROID_API_LEVEL_KEY,
                app.apiLevel
            )
        }

        // clid is now either the stored guid or guidInit, and the settings rule below checks it
        // again.
        json.put(
            CLID_KEY,
            clid
        )
        json.put(
            BNID_KEY,
            app.bundleId
        )
        json.put(
            APID_KEY,
            configs.clientConfig.appId
        )
        json.put(
            RSEQ_KEY,
            configs.communicationConfig.nextRseq
        )
        json.put(
            ADID_KEY,
            configs.communicationConfig.adid
        )
        json.put(
            ADVERTISING_ID_KEY,
            configs.adConfig.advertisingId
        )
        // bpid echoes the value that the last banner-priority reply section stored through
        // setBpid.
        json.put(
            BPID_KEY,
            app.adConfigManager.getBpid()
        )
        json.put(
            SERVER_ADDRESSES_ID_KEY,
            configs.communicationConfig.serverAddressKey
        )
        // premium is the inverse of isShowAds: a user who is shown no ads is reported as premium.
        json.put(
            PREMIUM_KEY,
            !configs.adConfig.isShowAds
        )
        // The host's consent: the conditions the user accepted ("eula,privacy,") and the ads consent.
        json.put(
            ACCEPTED_CONDITIONS_KEY,
            configs.permissionsConfig.acceptedConditions
        )
        json.put(
            ADS_CONSENT_KEY,
            configs.adConfig.isConsentGiven
        )
        json.put(
            BILLING_SKU_ID_KEY,
            configs.communicationConfig.billingId
        )
        // fuid comes from the follow-up lists that a follow-up reply section stored through
        // setFollowUpLists.
        json.put(
            FOLLOW_UP_LIST_ID_KEY,
            configs.aftercallConfig.followUpLists.fuid
        )
        json.put(
            MCC_KEY,
            app.getMcc(context.applicationContext)
        )
        json.put(
            MNC_KEY,
            app.getMnc(context.applicationContext)
        )
        json.put(
            COMMAND_KEY,
            command
        )
        json.put(
            "first-install-time",
            context.firstInstallTime()
        )
        json.put(
            "last-update-time",
            context.lastUpdateTime()
        )
        // A settings entry is sent only when cstid, which processConfig sets from the reply,
        // differs from sstid and clid has more than 3 characters without the local prefix.
        // Example: clid "bx-7" has length 4, but take(3) is "bx-", so no entry is added.
        if (configs.communicationConfig.cstid != configs.communicationConfig.sstid && clid != null && clid.length > 3 && clid.take(3) != LOCAL_CLID_PREFIX) {
            val settingsWhiteListEntry = ScreenSettingEntry().apply {
                setCstid(configs.communicationConfig.cstid)
                setClid(clid)
                setActive(true)
                setScreen(configs.hostAppConfig.setting)
            }

            // The entry goes through its own toJson, and the string is parsed again into a
            // JSONObject so that it can sit inside the settings array.
            val settingsObject =
                JSONObject(ScreenSettingEntry.toJson(settingsWhiteListEntry).toString())
            val settingsJson: JSONArray =
                JSONArray().put(
                    settingsObject
                )
            json.put(SETTING_KEY, settingsJson)
            ALog.d("CalldoradoCommunication", "settings: $settingsObject")
        }
        // xlid stays "0" when XMLAttributes has no instance; otherwise it takes the stored value,
        // and a null value drops the key.
        var xlid: String? = "0"
        val attr = XMLAttributes.getInstance(
            context
        )
        if (attr != null) {
            xlid = attr.xlid
        }
        json.put(XLID_KEY, xlid)

        json.put(
            STORE_ID_KEY,
            configs.clientConfig.storeId
        )

        // Version name and code are sent while either flag is unset. isAppVersionSent is set here,
        // before any reply. The referral flag is set only when a reply holds a referral section,
        // so until then every request carries the version fields.
        if (!configs.communicationConfig.isAppVersionSent || !configs.communicationConfig.isGooglePlayReferralSent) {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = info.versionName
            val versionCode = info.versionCode
            json.put(APP_VERSION_NAME_KEY, versionName)
            json.put(APP_VERSION_CODE_KEY, versionCode)
            configs.communicationConfig.isAppVersionSent = true
        }

        // The referral block repeats av and api-level; put replaces the values the device block
        // may already have written, so each key appears once.
        if (!configs.communicationConfig.isGooglePlayReferralSent) {
            json.put(GOOGLE_REFERRAL_KEY, configs.communicationConfig.googlePlayReferral)
            json.put(ANDROID_VERSION_KEY, app.androidVersion)
            json.put(ANDROID_API_LEVEL_KEY, app.apiLevel)
        }

        val externalAdUnitId = configs.adConfig.externalAdUnitId

        if (externalAdUnitId != null) {
            json.put(EXTERNAL_AD_UNIT_ID_KEY, externalAdUnitId)
        }
        if (configs.communicationConfig.distributionPartnerId != null) {
            json.put(
                DISTRIBUTION_PARTNER_ID_KEY,
                configs.communicationConfig.distributionPartnerId
            )
        }
        // The live news country and language keys are attached only when NewsHelper reports that a
        // refresh is due; otherwise all three keys are absent.
        if (NewsHelper.isRefreshDue(context)) {
            json.put(
                LN_TOPIC_LIST_ID_KEY,
                ""
            )
            json.put(
                LN_COUNTRY_ID_KEY,
                getCountry(context)
            )
            json.put(
                LN_LOCALE_ID_KEY,
                Locale.getDefault().language
            )
        }
        // Pending host data is resent with every request until a reply acknowledges
        // dynamic-config-put. processPutHostAppData then merges it and clears
        // tempHostAppDataConfig.
        configs.hostAppConfig.tempHostAppDataConfig?.let {
            val configJson = HostAppDataConfig.toJson(it)
            json.put(
                DYNAMIC_CONFIG_PUT_KEY,
                configJson
            )
            ALog.d(TAG, "dynamic-config-put $configJson")
        }
        return json
    }

    // this code will merge the data that is retrieved from the data with the one that the host app has updated
    // to have the latest up-to-date used there in the SDK.
    private fun processPutHostAppData(hostAppConfig: HostAppConfig) {
        // Merges the pending host data into the stored list by key. Both the stored config and the
        // pending one must exist; otherwise nothing changes and the pending data stays for the
        // next request. Example: stored [a=1, b=2] and pending [b=5, c=3] give [a=1, b=5, c=3].
        val hostConfig = hostAppConfig.hostAppDataConfig
        if (hostConfig == null) {
            ALog.w(TAG, "processPutHostAppData: hostAppDataConfig is null; cannot merge")
            return
        }

        // host payload to be merged
        val incoming = hostAppConfig.tempHostAppDataConfig
        if (incoming == null) {
            ALog.d(TAG, "processPutHostAppData: no pending tempHostAppDataConfig")
            return
        }
        // The merge works on a copy so the stored list can be cleared and refilled at the end. The
        // map points each key to its position; if stored keys repeat, only the last index is kept,
        // so only that entry gets updated.
        val base: MutableList<HostAppData> = hostConfig.list.toMutableList()
        val indexByKey: HashMap<String, Int> = HashMap(base.size)
        for ((index, data) in base.withIndex()) {
            val k = data.key
            if (k != null) indexByKey[k] = index
        }
        for (toMerge in incoming.list) {
            // Pending entries without a key are skipped; stored entries without a key stay in
            // place but can never be matched.
            val key = toMerge.key ?: continue
            val idx = indexByKey[key]
            if (idx != null) {
                // Existing key: the existing item takes over the incoming value

                base[idx].value = toMerge.value

            } else {
                // append new key found in "incoming" (incoming key not found in "base")
                base.add(toMerge)
                // Indexing the appended entry means that a later pending entry with the same key
                // updates it instead of adding a second copy.
                indexByKey[key] = base.lastIndex
            }
        }
        // Clearing the original is safe because base is a separate copy. The pending slot is
        // cleared last, so the merge is not repeated on a later acknowledgement.
        hostConfig.list.clear()
        hostConfig.list.addAll(base)
        hostAppConfig.hostAppDataConfig = hostConfig
        hostAppConfig.tempHostAppDataConfig = null
    }

    private fun processGetHostAppData(
        context: Context,
        incoming: HostAppDataConfig,
        hostConfig: HostAppConfig
    ) {
        // The reply data replaces the stored host data as a whole, with no merge. It is stored
        // before any broadcast, so a failure while broadcasting does not undo it.
        hostConfig.hostAppDataConfig = incoming
        try {
            // One Intent is reused: its component is set again before each send, so every declared
            // receiver gets its own explicit broadcast. Since API 26, Android delivers custom
            // actions to manifest receivers only when the broadcast is explicit.
            val changeIntent = Intent(THIRD_PARTY_BROADCAST_INTENT_NAME)
            val pm = context.packageManager
            val broadcastReceivers = pm.queryBroadcastReceivers(changeIntent, 0)
            for (resolveInfo in broadcastReceivers) {
                val activityInfo = resolveInfo.activityInfo
                val componentName = ComponentName(
                    activityInfo.applicationInfo.packageName,
                    activityInfo.name
                )
                changeIntent.component = componentName
                context.sendBroadcast(changeIntent)
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so the rest of the reply list is still processed.
            e.printStackTrace()
            ALog.d(TAG, "processGetHostAppData: exception = ${e.message}")
        }
    }

    private fun processCalldoradoXML(context: Context, xml: CalldoradoXML) {
        ALog.d(TAG, "return code:  " + xml.ret)
        // Only a reply with ret 0 is applied, and a null ret is ignored. The XML is stored on the
        // attributes before they parse it.
        if (xml.ret != null && xml.ret == 0) {
            val xmlAttrs = XMLAttributes.getInstance(context)
            xmlAttrs.setXml(context, xml)
            xmlAttrs.parseXML(xml)
        }
    }

    private fun processServerAddress(
        addresses: ServerAddress,
        communicationConfig: SdkConfig
    ) {
        // A non-empty address list replaces the stored one and restarts at its first entry. An
        // empty or missing list leaves the choice to updateServerAddress(false).
        if (addresses.addresses != null && !addresses.addresses.isEmpty()) {
            communicationConfig.serverAddress = addresses
            communicationConfig.serverAddressPointer = 0
        } else {
            communicationConfig.updateServerAddress(false)
        }
    }

    /**
     * Applies a search result in one of two ways. A manual search stores or forwards the result
     * and reports success or failure to ManualSearchController. An automatic search runs under
     * SettingsLock.lock and wakes any thread waiting on it.
     */
    private fun processSearch(
        context: Context, search: com.calldorado.search.Search,
        isSearchFromWic: Boolean
    ) {
        val app = CalldoradoApplication.getInstance(context)
        val configs: Configs = app.configs
        // The raw number from phoneState is applied first and the formatted number is copied back
        // into phoneState. If the search still has no raw number, the branches below apply the
        // formatted number instead.
        com.calldorado.search.Search.applyRawPhone(app.phoneState.phoneNumber, search)
        app.phoneState.setFormattedNumber(search.phoneFormatted)
        ALog.d(TAG, "cfg.isManualSearch()=" + configs.communicationConfig.isManualSearch)
        if (configs.communicationConfig.isManualSearch) {
            if (search.phoneNumber == null || search.phoneNumber.length == 0) {
                com.calldorado.search.Search.applyRawPhone(
                    search.phoneFormatted, search
                )
            }
            // In a manual search the result goes either to the WIC config or to
            // communicationConfig and its listeners, never to both.
            if (isSearchFromWic) {
                ALog.d(TAG, "searchFromWic=true")
                configs.wicConfig.requestSearch(
                    search,
                    "CalldoradoCommunication 1"
                )
            } else {
                configs.communicationConfig.setSearch(
                    search,
                    "CalldoradoCommunication 1"
                )
                com.calldorado.search.Search.notifyListeners(search)
            }
            // The waiting flag is cleared here without taking the lock, and no notify is sent on
            // this path.
            SettingsLock.active = false
            // ret 0 counts as a hit; any other value, null included, is reported as
            // ERROR_SERVER_NO_RESULT.
            if (search.ret != null && search.ret == 0) {
                ALog.d(TAG, "search.getRet() == 0")
                CalldoradoStats.dispatchCDOEvent(
                    context, "call_identify_success", false
                )
                ManualSearchController.getInstance(context).notifySearchSuccess(isSearchFromWic)
            } else {
                ManualSearchController.getInstance(context).notifySearchFailed("ERROR_SERVER_NO_RESULT")
            }
        } else {
            // The automatic path holds SettingsLock.lock, so notifyAll in notifyThread runs while
            // the monitor is owned, as Object.notifyAll requires. Unlike the manual path, a WIC
            // search is stored in both places here.
            synchronized(SettingsLock.lock) {
                if (search.phoneNumber == null || search.phoneNumber.length == 0) {
                    com.calldorado.search.Search.applyRawPhone(
                        search.phoneFormatted, search
                    )
                }
                if (isSearchFromWic) configs.wicConfig.requestSearch(
                    search,
                    "CalldoradoCommunication 2"
                )
                configs.communicationConfig.setSearch(
                    search,
                    "CalldoradoCommunication 2"
                )
                com.calldorado.search.Search.notifyListeners(search)
                if (SettingsLock.active) {
                    notifyThread(context)
                }
            }
        }
    }

    /**
     * Stores every value of a successful config reply across the config sections, then fires the
     * one-time start and handshake events. A non-zero return code throws ServerReplyException. The
     * exception escapes processServerReply and skips the rest of the reply list, because the
     * config is its first item.
     */
    private fun processConfig(
        context: Context, config: ServerConfig
    ) {
        ALog.d(TAG, "return code: " + config.returnCode)
        if (config.returnCode == 0) {
            val app = CalldoradoApplication.getInstance(
                context
            )
            val configs: Configs = app.configs
            val clientConfig = configs.clientConfig
            val communicationConfig = configs.communicationConfig
            val featuresConfig = configs.featuresConfig
            val aftercallConfig = configs.aftercallConfig
            val adConfig = configs.adConfig
            val wicConfig = configs.wicConfig
            val permissionsConfig = configs.permissionsConfig
            val hostAppConfig = configs.hostAppConfig
            val debugConfig = configs.debugConfig
            // With a debug config set on the device, the whole reply is dropped after the return
            // code check, so configLoaded is not completed either.
            if (debugConfig.isDebugConfig) {
                ALog.e(
                    TAG,
                    "Debug config is set in the debug dialog and a new conf is received from the server, the new conf is ignored"
                )
                return
            }
            clientConfig.guid = config.clientId
            // A blank apId counts as absent, so the stored appId is replaced only by a non-blank
            // value.
            var apId = config.apId
            if (apId != null && apId.isBlank()) {
                apId = null
            }
            if (apId != null) {
                clientConfig.appId = apId
            }
            // cstId arrives as text, and anything that does not parse becomes 0. Zero is then
            // raised to 1, so the stored cstid is never 0 after a reply. Example: "abc" gives 0
            // and then 1, while "7" stays 7.
            communicationConfig.setCstid(config.cstId?.toIntOrNull() ?: 0)
            communicationConfig.googlePlayReferral = config.ctx
            communicationConfig.setCalltime(config.callTime)
            communicationConfig.setSearchThrottle(config.searchThrottle)
            if (communicationConfig.cstid == 0) {
                communicationConfig.setCstid(1)
            }
            communicationConfig.setEndTiming(System.currentTimeMillis())
            communicationConfig.isServerForceDefaultUI = config.forceDefaultUi
            communicationConfig.isUmlautEnabled = config.umlautEnabled
            communicationConfig.isUmlautConnectivityTest = config.connectivityTest
            communicationConfig.isUmlautCoverageMapper = config.coverageMapper
            communicationConfig.isUmlautVoice = config.voice
            communicationConfig.isUmlautAppUsage = config.appUsage
            communicationConfig.isUmlautTrafficAnalyzer =
                config.trafficAnalyzer
            communicationConfig.isUmlautWifiScan = config.wifiScan
            communicationConfig.isUmlautTraceRoute = config.traceroute
            communicationConfig.isUmlautBackgroundTest = config.backgroundTest
            communicationConfig.newsFetchInterval = config.newsFetchInterval

            // The quotes cache is only seeded from the server reply for English while it is still empty
            if ((featuresConfig.quotesCache == null || featuresConfig.quotesCache
                    .length() == 0) && Locale.getDefault().language == "en"
            ) {
                featuresConfig.setQuotesCache(config.quotes)
            }
            featuresConfig.setWicPagerItems(config.wicPagerItems)
            featuresConfig.setAftercallPagerItems(config.aftercallPagerItems)
            // The debug default layout overrides the server's pager lists set just above, so these
            // two lines must stay after them.
            if (debugConfig.isDefaultPagerLayout) {
                featuresConfig.setWicPagerItems("calendarlauncher,sms,native,reminder,mutemic,muteringtone")
                featuresConfig.setAftercallPagerItems("native,cards,sms,native,reminder,more")
            }
            wicConfig.setStartAnimationCounter(config.startAnimationCounter)
            wicConfig.setWicType(config.wicType)
            aftercallConfig.setNativeAction(config.nativeAction)
            aftercallConfig.setCarouselItems(config.carouselItems)
            aftercallConfig.setAftercallFeatureTimer(
                config.featureCardviewTimes
            )
            aftercallConfig.setGameZopUrl(config.gamezopCardUrl)
            aftercallConfig.setShouldShowSystemNavUI(config.systemKeysEnabled)
            aftercallConfig.setSwipingEnabled(config.swipingEnabled)
            aftercallConfig.setWeatherAPIKey(config.weatherApiKey)
            aftercallConfig.setWeatherFetchInterval(
                config.weatherFetchInterval
            )
            aftercallConfig.setShouldShowFullArticle(config.showFullArticle)
            aftercallConfig.setIsAdsSdkLoadSequential(
                config.adsSdkLoadSequential
            )
            aftercallConfig.setCallInfoCache(config.adsSdkReload)
            aftercallConfig.setPreloadAmount(config.adsSdkPreloadAmount)
            aftercallConfig.setFailThreshold(config.adsSdkFailThreshold)
            aftercallConfig.setBackFillDelay(config.adsSdkBackFillDelay)
            aftercallConfig.setInitialBackFillDelay(
                config.adsSdkInitialBackFillDelay
            )
            aftercallConfig.setAdaptiveAdHeightPercentage(
                config.adsSdkAdaptiveHeightPercent
            )
            aftercallConfig.setIsInListAds(config.inListAds)
            aftercallConfig.setBrandingEnabled(config.brandingEnabled)
            aftercallConfig.setAmountOfArticles(config.amountOfArticles)
            aftercallConfig.setAftercallNotificationsSetup(
                config.aftercallNotificationsSetup
            )
            adConfig.setExternalAdUnitId(config.externalAdUnitId)
            adConfig.setTimeForAccidentalAdClick(config.accidentalAdClickTime)
            adConfig.setTimeForAccidentalAdClickOne(
                config.accidentalAdClickTimeOne
            )
            adConfig.setTimeForAccidentalAdClickTwo(
                config.accidentalAdClickTimeTwo
            )
            adConfig.setAdMobReloadEnabled(config.admobReloadEnabled)
            adConfig.loadType = config.loadType
            adConfig.setAdMobReloadDelay(config.admobReloadDelay)
            permissionsConfig.setReOptinEnable(config.reoptinEnable)
            permissionsConfig.setReOptinNotificationConditions(
                config.reoptinNotificationConditions
            )
            permissionsConfig.setReActivateNotificationConditions(
                config.reactivateNotificationConditions
            )
            hostAppConfig.setBadgeEnabled(config.badgeEnabled)
            hostAppConfig.setSupportEmailAddress(config.supportEmailAddress)
            hostAppConfig.setInAppPreloadAmount(
                config.inAppAdsSdkPreloadAmount
            )
            hostAppConfig.setInAppBackFillDelay(
                config.inAppAdsSdkBackFillDelay
            )
            hostAppConfig.setInAppInitialBackFillDelay(
                config.inAppAdsSdkInitialBackFillDelay
            )
            hostAppConfig.setInAppFailThreshold(
                config.inAppAdsSdkFailThreshold
            )
            hostAppConfig.setInAppAdsSdkLoadSequential(
                config.inAppAdsSdkLoadSequential
            )
            hostAppConfig.setInAppAdsSdkReloadEnabled(
                config.inAppAdsSdkReload
            )
            hostAppConfig.setInAppAdsSdkStartedMuted(
                config.inAppAdsSdkStartMuted
            )
            hostAppConfig.setInAppAdsSdkInterstitialReloadEnabled(
                config.inAppAdsSdkInterstitialReload
            )
            hostAppConfig.setInAppAdsSdkConfigReceived(
                config.inAppAdsParsed
            )
            // configLoaded is completed only after every value above is stored, so anything
            // waiting on it sees the new config.
            app.configLoaded.complete(null)
            val conversionPrefs = context.getSharedPreferences(
                CDO_TEST_PREF_FILE_NAME, Context.MODE_PRIVATE
            )
            if (!conversionPrefs.getBoolean(
                    CDO_TEST_PREF_KEY_NAME,
                    false
                )
            ) {
                val editor = conversionPrefs.edit()
                editor.putBoolean(CDO_TEST_PREF_KEY_NAME, true)
                editor.commit()
                var isNewUser = true
                if (HistoryUtil.hasUserBeenOnLowerVersionsThanTarget(
                        context, "8.6.0.0"
                    )
                ) {
                    isNewUser =
                        UpgradeUtil.isNewUser(
                            context
                        )
                }
                if (isNewUser) {
                    CalldoradoStats.dispatchCDOEvent(
                        context, "first_sdk_start_call", true
                    )
                    IntentUtil.sendFirebaseEventIfPossible(
                        context, "first_sdk_start_call", null
                    )
                }
            }

            // The handshake block runs once, because isSrvHandshake is set at its start.
            if (config.returnCode == 0 && !clientConfig.isSrvHandshake) {
                // first handshake has been done.
                clientConfig.isSrvHandshake = true

                // only dispatch the fb event if your request failed before
                if (clientConfig.isServerHandshakeFailed && !clientConfig.isServerHandshakeReestablish) {
                    // Setting this flag first keeps the reestablished event to a single dispatch,
                    // even if a handshake fails again later.
                    clientConfig.isServerHandshakeReestablish = true
                    IntentUtil.sendFirebaseEventIfPossible(
                        context,
                        CLID_0_REESTABLISHED_FB_EVENT_NAME,
                        "handshake to server reestablished"
                    )
                }
                clientConfig.isSdkInitialized = true
                val eventManager =
                    CalldoradoEventsManager.getInstance()
                eventManager.finishedLoadingSDK(context)
                val conversionStats = context.getSharedPreferences(
                    CDO_CONVERSION_PREF_FILE_NAME, Context.MODE_PRIVATE
                )
                // sdk_first_handshake is sent once and only for new users; non-organic users also
                // get the campaign variant first. The dark mode stat is sent only inside this same
                // one-time branch.
                if (!conversionStats.getBoolean(
                        CDO_CONVERSION_FIRST_HANDSHAKE_SENT_KEY, false
                    )
                    && UpgradeUtil.isNewUser(context)
                ) {
                    if (!CampaignUtil.isOrganicUser(context)) {
                        CalldoradoStats.dispatchCDOEvent(
                            context, "sdk_first_handshake_campaign", true
                        )
                    }
                    CalldoradoStats.dispatchCDOEvent(
                        context, "sdk_first_handshake", true
                    )
                    val editor = conversionStats.edit()
                    editor.putBoolean(CDO_CONVERSION_FIRST_HANDSHAKE_SENT_KEY, true)
                    editor.commit()
                    if ((context.resources.configuration.uiMode
                                and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    ) {
                        Calldorado.sendStat(
                            context, "dark_mode_enabled"
                        )
                    }
                }
            }

            // These steps run after every successful config, not only the first one.
            NotificationUtil.scheduleReoptinNotifications(context)
            communicationConfig.setSyncTrigger("")
            NotificationUtil.initAftercallNotificationList(configs)
            // Both flags are only ever set to true here; a reply without them leaves the earlier
            // values in place.
            if (config.isEulaAccepted) {
                clientConfig.setEeaTermsAccepted(true)
            }
            if (config.isUseTestAdOnly) {
                clientConfig.isTestAdServerForced = true
            }

        } else {
            throw ServerReplyException(
                config.returnCode,
                config.errorString
            )
        }
    }

    /**
     * The apps on the device that share the call screens, in priority order. This app's entry
     * gives its settings; while several apps share the screens they are flagged 4.
     */
    private fun processScreenPriority(context: Context, value: JSONObject) {
        // A reply without priorities returns before setAppPriority and keeps the earlier value.
        // When the array is present, appPriority becomes true only if this package is listed.
        val priorities = value.optJSONArray("priorities") ?: return
        val configs = CalldoradoApplication.getInstance(context).configs
        var found = false
        for (i in 0 until priorities.length()) {
            val screenPriority = priorities.getJSONObject(i)
            // Package names match without regard to case, and each matching entry saves its screen
            // settings. Example: a single entry naming this package gives SettingFlag.NO_FLAG.
            if (context.packageName.equals(screenPriority.optString("package"), ignoreCase = true)) {
                found = true
                val flag = SettingFlag(if (priorities.length() > 1) 4 else SettingFlag.NO_FLAG)
                configs.hostAppConfig.saveSettingFlags(Setting.createSetting(screenPriority.getJSONArray("screen")), flag)
            }
        }
        configs.clientConfig.setAppPriority(found)
    }

    /**
     * Must be called while holding SettingsLock.lock, as processSearch does; otherwise notifyAll
     * throws IllegalMonitorStateException. It clears active, broadcasts the search update and then
     * wakes all waiting threads.
     */
    private fun notifyThread(context: Context) {
        if (SettingsLock.active) {
            SettingsLock.active = false
            com.calldorado.search.Search.broadcastSearchUpdate(context)
            // Kotlin's Any has no notifyAll, so the lock is cast to java.lang.Object to reach it.
            val lock = SettingsLock.lock as java.lang.Object
            lock.notifyAll()
        }
    }

    /**
     * Turns the reply into an ordered list for processServerReply. The command object and its
     * config are required, and either one missing throws NullPointerException. Sections whose
     * value is not a JSON object are skipped, and keys with no branch, config itself included,
     * fall through the when.
     */
    fun parseJsonReply(
        context: Context, json: JSONObject
    ): List<Any> {

        val ret: MutableList<Any> = ArrayList()
        val command: JSONObject = json.optJSONObject(COMMAND_KEY)
            ?: throw NullPointerException("Command object not found in reply json")
        val config: JSONObject = command.optJSONObject(CONFIG_KEY)
            ?: throw NullPointerException("Config object not found in reply json")

        ret.add(ServerConfig.FACTORY.create(config))

        val iterator = command.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = command.optJSONObject(key) ?: continue
            when (key) {

                // Live news topics, article removals, headlines and articles are written at once,
                // before the config is applied, and only when their ret is 0. A missing ret reads
                // as -1 and is ignored.
                LN_TOPIC_LIST_KEY -> {
                    val status = value.optInt(RET_KEY, -1)
                    if (status == 0) NewsTopicSync.insertOrUpdateTopics(
                        value,
                        context
                    )
                }
                LN_ARTICLE_REMOVAL_KEY -> {
                    val status = value.optInt(RET_KEY, -1)
                    if (status == 0) NewsSharedPrefUtilKotlin.saveSettingsAsync(
                        value,
                        context
                    )
                }
                // Follow-up, XML, search and server-address sections are only parsed here;
                // processServerReply applies them in list order.
                FOLLOW_UP_KEY -> ret.add(ScreenSet.fromJson(value))
                XML_KEY -> ret.add(
                    CalldoradoXML.processCalldoradoXML(value)
                )
                // Billing info is stored at parse time, and then GoogleSyncService is started.
                // startService can throw, for example on a background start under newer Android
                // versions, and the error is only printed.
                SKU_KEY -> {
                    CalldoradoApplication.getInstance(context).configs.communicationConfig.setBillingInfo(value)
                    // The server's SKU list is in: GoogleSyncService checks the user's purchases against it.
                    try {
                        context.startService(Intent(context, GoogleSyncService::class.java))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // This marker string must match the check in processServerReply, which then marks
                // the referral as sent.
                REFERRAL_KEY -> ret.add("referral")
                SEARCH_KEY -> ret.add(
                    com.calldorado.search.Search.fromJson(
                        value
                    )
                )
                LIVE_NEWS_HEADLINE_LIST_KEY -> {
                    val newsStatus = value.optInt(RET_KEY, -1)
                    if (newsStatus == 0) HeadlineUtil.insert(
                        value,
                        context
                    )
                }
                LIVE_NEWS_ARTICLE_LIST_KEY -> {
                    val retValue = value.optInt(RET_KEY, -1)
                    if (retValue == 0) ContentUtilKotlin.fetchArticles(
                        value,
                        context
                    )
                }
                SERVER_ADDRESS_KEY -> ret.add(ServerAddress.fromJson(value))
                // A dynamic-config-get with ret 0 queues the server's full host data, which
                // processGetHostAppData stores in place of the local list.
                DYNAMIC_CONFIG_GET_KEY -> {
                    val status = value.optInt(RET_KEY, -1)
                    if (status == 0) ret.add(HostAppDataConfig.create(value))
                }
                // Only the acknowledgement is queued here; the merge of the pending data happens
                // when processServerReply reaches this marker.
                DYNAMIC_CONFIG_PUT_KEY -> {
                    val status = value.optInt(RET_KEY, -1)
                    if (status == 0) ret.add(DYNAMIC_CONFIG_PUT_KEY)
                }
                // Applied by processServerReply after the config, so the host's in-app ads listener
                // gets the in-app values of the same reply.
                BANNER_PRIORITY_KEY -> ret.add(Runnable {
                    // The Runnable captures value and context, so the bpid and ad zones are parsed
                    // only when processServerReply runs it.
                    val adConfigManager = CalldoradoApplication.getInstance(context).adConfigManager
                    adConfigManager.setBpid(value.optString(BPID_KEY))
                    adConfigManager.setAdZones(AdUtils.parseAdZones(value))
                })
                SCREEN_PRIORITY_KEY -> processScreenPriority(context, value)

                CONTACT_MANUAL_KEY -> ret.add(
                    com.calldorado.search.contact.data_models.ContactManual.createContactManual(value)
                )
            }
        }
        return ret
    }

    /**
     * Applies the items in list order, so the config is handled before anything queued after it.
     * Items of other types are ignored, as are strings that match no marker. isSearchFromWic is
     * used only for Search items.
     */
    fun processServerReply(context: Context, replyList: List<Any>, isSearchFromWic: Boolean) {
        val configs: Configs = CalldoradoApplication.getInstance(
            context
        ).configs

        for (obj in replyList) {

            if (obj is ServerConfig) {
                processConfig(context, obj)
            }
            else if (obj is com.calldorado.search.Search) {
                processSearch(context, obj, isSearchFromWic)
            }
            else if (obj is ServerAddress) {
                processServerAddress(obj, configs.communicationConfig)
            }
            else if (obj is CalldoradoXML) {
                processCalldoradoXML(context, obj)
            }
            else if (obj is ScreenSet) {
                configs.aftercallConfig.setFollowUpLists(obj)
            }
            else if (obj is Runnable) {
                // Runnables come from banner-priority sections and run at their place in the list,
                // after the config.
                obj.run()
            }
            else if (obj is HostAppDataConfig) {
                processGetHostAppData(context, obj, configs.hostAppConfig)
            }
            else if (obj is String) {
                // Strings are markers. referral sets the flag that stops the request from
                // resending the referral and version fields, and dynamic-config-put starts the
                // merge of the pending host data.
                if ("referral".equals(obj, ignoreCase = true)) {
                    configs.communicationConfig.isGooglePlayReferralSent = true
                    ALog.d(TAG, "ReferrerTrack = received by server")
                } else if ("kill-staging".equals(obj, ignoreCase = true)) {
                    configs.communicationConfig.isKillStaging =
                        !configs.communicationConfig.isKillStaging
                } else if (DYNAMIC_CONFIG_PUT_KEY == obj) {
                    processPutHostAppData(configs.hostAppConfig)
                }
            }
        }
    }

}
