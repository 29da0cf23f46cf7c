/*
 * Keeps the ad zone list persisted in shared preferences and turns it into an AdManagerConfig for
 * the ads SDK. setAdZones caches the list in memory, writes it as JSON under "adZones", and then
 * derives the in-app zones, which are saved to the host app config and signal inAppAdsFetched.
 * getAdZones reloads the list lazily from preferences whenever the cache is empty. The provider
 * and key lookups all read the incoming zone from that list, and debug config values override them
 * when debug mode is enabled. The public methods that read or write cached state are synchronized
 * on the instance.
 */
package unnamed

import android.content.SharedPreferences
import androidx.core.content.edit
import com.appvestor.adssdk.ads.model.ads.AdProvider
import com.appvestor.adssdk.ads.model.ads.Parallel
import com.appvestor.adssdk.ads.model.ads.Sequential
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.config.BackFillDelayConfig
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.AmazonConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.AppConfig
import com.calldorado.configs.DebugConfig
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

class AdZoneManager(private val application: CalldoradoApplication, private val preferences: SharedPreferences, private val hostAppConfig: AppConfig, private val debugConfig: DebugConfig, private val aftercallConfig: AftercallConfig) {

    /**
     * An empty list means the zones are not loaded yet, so getAdZones re-reads preferences on each
     * call for as long as it stays empty.
     */
    private var adZones: List<AdZone> = emptyList()
    private var inAppAdZones: List<AdZone> = emptyList()
    private var bpid: String = "0"

    /**
     * A debug provider type takes priority when debug is enabled; otherwise the first item of the
     * incoming zone is used.
     */
    private fun getPrimaryProvider(): AdProvider? {
        if (AdZoneMapper.isDebugEnabled(debugConfig)) {
            debugConfig.primaryAdProviderType?.let {
                return AdZoneMapper.toAdProvider(it)
            }
        }
        // The result is null when the incoming zone has no items.
        return AdZoneMapper.findZone(getAdZones(), AdZoneMapper.ZoneType.INCOMING.value).getItems().firstOrNull()?.let {
            AdZoneMapper.toAdProvider(it)
        }
    }

    /**
     * For example, items [applovin, amazon, admob] contain amazon, so index 2 gives admob, while
     * [applovin, admob] gives admob at index 1; [applovin, amazon] yields null because index 2
     * does not exist.
     */
    private fun getSecondaryProvider(): AdProvider? {
        if (AdZoneMapper.isDebugEnabled(debugConfig)) {
            debugConfig.secondaryAdProviderType?.let {
                return AdZoneMapper.toAdProvider(it)
            }
        }
        val items = AdZoneMapper.findZone(getAdZones(), AdZoneMapper.ZoneType.INCOMING.value).getItems()
        // With fewer than two items there is no secondary provider.
        if (items.size < 2) return null
        // An amazon entry takes up a slot, so the secondary provider sits one index further
        val secondIndex = if (items.any { it.providerName == "amazon" }) 2 else 1
        return items.getOrNull(secondIndex)?.let(AdZoneMapper::toAdProvider)
    }

    /**
     * A null or empty input, after nulls are dropped, leaves the stored in-app zones and the
     * fetched signal untouched.
     */
    private fun storeInAppZones(adZones: List<AdZone>?) {
        val adZoneList = adZones?.filterNotNull()
        if (adZoneList.isNullOrEmpty()) return
        val zoneKeys = listOf(
            "in_app_one",
            "in_app_interstitial",
            "in_app_open_app",
            "in_app_splash",
        )
        val inAppZones = mutableListOf<AdZone>()
        val jsonObject = JSONObject()
        // Each of the four keys adds whatever findZone returns, so inAppZones keeps the order of
        // zoneKeys.
        zoneKeys.forEach { key ->
            val zone = AdZoneMapper.findZone(adZoneList, key)
            inAppZones.add(zone)
            jsonObject.putJsonSafely(key, AdZoneMapper.toJsonValue(zone))
        }
        // The JSON can only be empty if every putJsonSafely call failed; in that case nothing is
        // stored and inAppAdsFetched stays incomplete.
        if (jsonObject.length() != 0) {
            hostAppConfig.inAppAdsSdkAdZone = jsonObject.toString()
            this.inAppAdZones = inAppZones
            // Completing this signal lets code waiting on the in-app zones proceed.
            application.inAppAdsFetched.complete(null)
        }
    }

    private enum class AdProviderKeyType {
        APPLOVIN_NATIVE,
        APPLOVIN_MREC,
        GAM_NATIVE,
        GAM_MREC,
        ADMOB_NATIVE,
        ADMOB_ADAPTIVE,
        ADMOB_MREC,
        APPLOVIN_AMAZON
    }

    /**
     * In debug mode, a disabled fill flag returns the "nofilll" marker and a non-empty debug key
     * is returned as is, while an empty debug key falls through to the zone lookup. Otherwise the
     * method scans the first items of the incoming zone for one whose provider name starts with
     * the matching provider prefix and whose adSize fits the requested format. It returns that
     * item's ad unit id, or an empty string when nothing matches.
     */
    private fun getProviderKey(cdoAdProviderKeyType: AdProviderKeyType): String {
        if (AdZoneMapper.isDebugEnabled(debugConfig)) {
            when (cdoAdProviderKeyType) {
                AdProviderKeyType.APPLOVIN_NATIVE -> {
                    val key = debugConfig.applovinDebugKey
                    if (!debugConfig.isApplovinFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.APPLOVIN_MREC -> {
                    val key = debugConfig.applovinMrecDebugKey
                    if (!debugConfig.isApplovinMrecFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.GAM_NATIVE -> {
                    val key = debugConfig.gamDebugKey
                    if (!debugConfig.isGamFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.GAM_MREC -> {
                    val key = debugConfig.gamMrecDebugKey
                    if (!debugConfig.isGamMrecFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.ADMOB_NATIVE -> {
                    val key = debugConfig.adMobNativeDebugKey
                    if (!debugConfig.isAdMobNativeFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.APPLOVIN_AMAZON -> {
                    val key = debugConfig.amazonDebugSlotId
                    if (!debugConfig.isAmazonFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.ADMOB_ADAPTIVE -> {
                    val key = debugConfig.adMobDynamicDebugKey
                    if (!debugConfig.isAdMobDynamicFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }

                AdProviderKeyType.ADMOB_MREC -> {
                    val key = debugConfig.adMobMrecDebugKey
                    if (!debugConfig.isAdMobMrecFill) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
            }
        }
        val items = AdZoneMapper.findZone(getAdZones(), AdZoneMapper.ZoneType.INCOMING.value).getItems()
        if (items.isEmpty()) return ""
        // Maps each format to the provider name prefix it must match.
        val provider = when (cdoAdProviderKeyType) {
            AdProviderKeyType.APPLOVIN_NATIVE,
            AdProviderKeyType.APPLOVIN_MREC -> "applovin"

            AdProviderKeyType.GAM_NATIVE,
            AdProviderKeyType.GAM_MREC -> "dfp"

            AdProviderKeyType.ADMOB_NATIVE,
            AdProviderKeyType.ADMOB_MREC,
            AdProviderKeyType.ADMOB_ADAPTIVE -> "admob"

            AdProviderKeyType.APPLOVIN_AMAZON -> "amazon"
        }
        // An amazon entry widens the scan by one slot. For example, [amazon, applovin NATIVE,
        // admob MEDIUM_RECTANGLE, dfp NATIVE] scans three items, so GAM_NATIVE finds nothing at
        // index 3 and returns "".
        val totalCount = if (items.any { it.providerName == "amazon" }) 3 else 2
        val count = min(totalCount, items.size)
        val takeItems = items.take(count)
        takeItems.forEach { item ->
            if (!item.providerName.startsWith(provider)) return@forEach
            val adSize = item.adSize
            val returnMe = when (provider) {
                "applovin" -> (cdoAdProviderKeyType == AdProviderKeyType.APPLOVIN_NATIVE && adSize == "NATIVE") || (cdoAdProviderKeyType == AdProviderKeyType.APPLOVIN_MREC && adSize == "MEDIUM_RECTANGLE")
                "admob" -> (cdoAdProviderKeyType == AdProviderKeyType.ADMOB_NATIVE && adSize == "NATIVE") || (cdoAdProviderKeyType == AdProviderKeyType.ADMOB_MREC && adSize == "MEDIUM_RECTANGLE") || (cdoAdProviderKeyType == AdProviderKeyType.ADMOB_ADAPTIVE && adSize == "ADAPTIVE")
                "dfp" -> (cdoAdProviderKeyType == AdProviderKeyType.GAM_NATIVE && adSize == "NATIVE") || (cdoAdProviderKeyType == AdProviderKeyType.GAM_MREC && adSize == "MEDIUM_RECTANGLE")
                "amazon" -> {
                    item.adUnitId.split("&").first()
                    false
                }

                else -> true
            }
            if (returnMe) {
                return item.adUnitId
            }
        }
        // No scanned item matched both the provider and the size.
        return ""
    }

    // The amazon slot id is the part after '&' in the amazon ad unit id
    private fun getAmazonSlotId(): String {
        // A missing incoming zone or a missing amazon item gives "". The last segment after
        // splitting is used, so "a&b&c" gives "c".
        val incomingZone = getAdZones().find { it.zoneType == AdZoneMapper.ZoneType.INCOMING.value } ?: return ""
        val amazonItem = incomingZone.getItems().find { it.providerName == "amazon" } ?: return ""
        val split = amazonItem.adUnitId.split("&")
        return if (split.size > 1) split.last() else ""
    }

    /**
     * Prints and swallows put failures so that one bad value does not abort the rest of the in-app
     * JSON.
     */
    private fun JSONObject.putJsonSafely(key: String, value: Any) {
        try {
            put(key, value)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    @Synchronized
    fun getAdZones(): List<AdZone> {
        // A blank stored value leaves the list empty. Malformed stored JSON makes JSONArray throw,
        // and that exception propagates to the caller.
        if (adZones.isEmpty()) {
            val adZoneJson = preferences.getString("adZones", "")
            if (!adZoneJson.isNullOrBlank()) {
                this.adZones = AdZoneMapper.parseAdZones(JSONArray(adZoneJson))
            }
        }
        return adZones
    }

    @Synchronized
    fun setAdZones(adZones: List<AdZone>) {
        // The in-memory list is replaced before the write, so later reads use it without touching
        // preferences; storeInAppZones runs last and works from the same list.
        this.adZones = adZones
        preferences.edit {
            putString("adZones", AdZoneMapper.toJsonArray(adZones).toString())
        }
        storeInAppZones(adZones)
    }

    @Synchronized
    fun getInAppAdZones(): List<AdZone> {
        // Rebuilds the list from the JSON saved by storeInAppZones, one zone per key. A parse
        // failure is printed, and the cached list stays empty so that it is retried on the next
        // call.
        if (inAppAdZones.isEmpty() && hostAppConfig.inAppAdsSdkAdZone.isNotBlank()) {
            runCatching { JSONObject(hostAppConfig.inAppAdsSdkAdZone) }
                .onSuccess { adZonesJson ->
                    val inAppAdZones: MutableList<AdZone> = ArrayList()
                    for (key in adZonesJson.keys()) {
                        inAppAdZones.add(AdZoneMapper.parseAdZone(adZonesJson.optJSONObject(key)))
                    }
                    this.inAppAdZones = inAppAdZones
                }
                .onFailure { e ->
                    e.printStackTrace()
                }
        }
        return inAppAdZones
    }

    @Synchronized
    fun getBpid(): String {
        // Reads preferences on every call and falls back to "0" when the value is missing or null.
        return preferences.getString("bpid", "0") ?: "0"
    }

    @Synchronized
    fun setBpid(bpid: String) {
        this.bpid = bpid
        preferences.edit {
            putString("bpid", bpid)
        }
    }

    /**
     * Builds a new config on each call, re-running every lookup against the current zones and
     * debug settings. Empty key strings mean no matching ad unit was found.
     */
    fun getAdManagerConfig(): AdManagerConfig {
        return AdManagerConfig(
            AdZoneMapper.getPreloadAmount(debugConfig, aftercallConfig),
            AdZoneMapper.getFailThreshold(debugConfig, aftercallConfig),
            BackFillDelayConfig(
                AdZoneMapper.getInitialBackFillDelay(debugConfig, aftercallConfig),
                AdZoneMapper.getBackFillDelay(debugConfig, aftercallConfig)
            ),
            ApplovinConfig(
                "YOUR_APPLOVIN_SDK_KEY",
                getProviderKey(AdProviderKeyType.APPLOVIN_NATIVE),
                null,
                getProviderKey(AdProviderKeyType.APPLOVIN_MREC)
            ),
            GamConfig(
                getProviderKey(AdProviderKeyType.GAM_NATIVE),
                null,
                getProviderKey(AdProviderKeyType.GAM_MREC)
            ),
            AdMobConfig(
                getProviderKey(AdProviderKeyType.ADMOB_NATIVE),
                null,
                getProviderKey(AdProviderKeyType.ADMOB_MREC),
                getProviderKey(AdProviderKeyType.ADMOB_ADAPTIVE),
                null
            ),
            AmazonConfig(
                getAmazonSlotId(),
                getProviderKey(AdProviderKeyType.APPLOVIN_AMAZON)
            ),
            null,
            null,
            true,
            debugConfig.isCfgQwcb,
            AdZoneMapper.isInAppEnabled(debugConfig, aftercallConfig),
            getPrimaryProvider(),
            getSecondaryProvider(),
            if (AdZoneMapper.isSequential(debugConfig, aftercallConfig)) Sequential else Parallel,
            "cdo config"
        )
    }

}
