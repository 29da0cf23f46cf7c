/*
 * Turns stored ad zone data and debug overrides into the ads SDK configuration. Zones are cached
 * in memory and saved as a JSON array in shared preferences under "adZones". setAdZones writes
 * both, then republishes four in-app zones to the host config. The provider and key lookups read
 * the incoming placement zone through getAdZones, but an active debug override in DebugConfig is
 * checked first and can replace them. buildAdManagerConfig combines these with limits and delays
 * resolved by AdUtils into one AdManagerConfig.
 */
package com.calldorado.ad

import android.content.SharedPreferences
import com.appvestor.adssdk.ads.model.ads.AdLoadingMode
import com.appvestor.adssdk.ads.model.ads.AdProvider
import com.appvestor.adssdk.ads.model.ads.Parallel
import com.appvestor.adssdk.ads.model.ads.Sequential
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.config.BackFillDelayConfig
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig
import com.appvestor.adssdk.ads.model.config.providers.interconfigs.InterConfig
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.DebugConfig
import com.calldorado.configs.HostAppConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdConfigManager(
    private val calldoradoApplication: CalldoradoApplication,
    private val sharedPreferences: SharedPreferences,
    private val hostAppConfig: HostAppConfig,
    private val debugConfig: DebugConfig,
    private val aftercallConfig: AftercallConfig
) {
    
    /**
     * In-memory cache of the zones. An empty list counts as not yet loaded, so getAdZones rereads
     * preferences on every call until a non-empty list is loaded or set.
     */
    private var adZones: List<AdZone> = emptyList()
    private var bpid: String = "0"
    
    /**
     * Selects which unit key getProviderKey resolves; each value pairs a provider with an ad size.
     */
    private enum class AdProviderKeyType {
        APPLOVIN_NATIVE,
        APPLOVIN_MREC,
        GAM_NATIVE,
        GAM_MREC,
        ADMOB_NATIVE
    }
    
    /**
     * Picks the primary provider. It uses the debug primary type when the override is on and that
     * type is set, otherwise the first profile of the incoming zone, or null when that zone has no
     * profiles.
     */
    private fun getFirstAdProvider(): AdProvider? {
        if (AdUtils.isDebugOverrideActive(debugConfig)) {
            val debugProvider = debugConfig.getPrimaryAdProviderType()
            if (debugProvider != null) {
                return AdUtils.toAdProviderFromDebug(debugProvider)
            }
        }
        
        val incomingZone = AdUtils.findAdZone(getAdZones(), AdUtils.PlacementType.INCOMING.zoneValue)
        val adProfileList = incomingZone.adProfileList
        
        if (adProfileList.isEmpty()) {
            return null
        }
        
        return AdUtils.toAdProvider(adProfileList[0])
    }

    /**
     * Same lookup as getFirstAdProvider for the secondary slot, using the second incoming profile;
     * a zone with only one profile yields null.
     */
    private fun getSecondAdProvider(): AdProvider? {
        if (AdUtils.isDebugOverrideActive(debugConfig)) {
            val debugProvider = debugConfig.getSecondaryAdProviderType()
            if (debugProvider != null) {
                return AdUtils.toAdProviderFromDebug(debugProvider)
            }
        }

        val incomingZone = AdUtils.findAdZone(getAdZones(), AdUtils.PlacementType.INCOMING.zoneValue)
        val adProfileList = incomingZone.adProfileList

        return if (adProfileList.size >= 2) {
            AdUtils.toAdProvider(adProfileList[1])
        } else {
            null
        }
    }
    
    /**
     * Publishes four in-app zones to the host config as one JSON object keyed by zone name, then
     * notifies the application. A null list, or one holding only nulls, is ignored.
     */
    private fun pushAdZoneKeys(adZoneList: List<AdZone>?) {
        if (adZoneList == null || adZoneList.filterNotNull().isEmpty()) return
        
        val zoneNames = listOf("in_app_one", "in_app_interstitial", "in_app_open_app", "in_app_splash")
        val finalJson = JSONObject()
        
        for (zoneName in zoneNames) {
            val adZone = AdUtils.findAdZone(adZoneList, zoneName)
            val zoneJson = AdUtils.adZoneToJson(adZone)
            // A JSONException here only prints its trace, so a failing zone is left out without
            // stopping the others.
            finalJson.putJsonSafely(zoneName, zoneJson)
        }
        
        // The host config is overwritten and the callback fired only when at least one zone was
        // added.
        if (finalJson.length() != 0) {
            hostAppConfig.setInAppAdsSdkAdZone(finalJson.toString())
            calldoradoApplication.onInAppAdsFetched()
        }
    }
    
    /**
     * Returns the unit id for one provider and size pair, or an empty string when nothing matches.
     */
    private fun getProviderKey(cdoAdProviderKeyType: AdProviderKeyType): String {
        // In debug mode a disabled provider yields the no-fill key, an enabled one its non-empty debug key
        if (AdUtils.isDebugOverrideActive(debugConfig)) {
            when (cdoAdProviderKeyType) {
                AdProviderKeyType.APPLOVIN_NATIVE -> {
                    val key = debugConfig.getApplovinDebugKey()
                    if (!debugConfig.isShouldApplovinFill()) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
                
                AdProviderKeyType.APPLOVIN_MREC -> {
                    val key = debugConfig.getApplovinMrecDebugKey()
                    if (!debugConfig.isShouldApplovinMrecFill()) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
                
                AdProviderKeyType.GAM_NATIVE -> {
                    val key = debugConfig.getGamDebugKey()
                    if (!debugConfig.isShouldGamFill()) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
                
                AdProviderKeyType.GAM_MREC -> {
                    val key = debugConfig.getGamMrecDebugKey()
                    if (!debugConfig.isShouldGamMrecFill()) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
                
                AdProviderKeyType.ADMOB_NATIVE -> {
                    val key = debugConfig.getAdMobDebugKey()
                    if (!debugConfig.isShouldAdMobFill()) return "nofilll"
                    if (key.isNotEmpty()) return key
                }
            }
        }
        
        // Reached when the debug override is off, or when fill is enabled but the debug key is
        // empty.
        val incomingZone = AdUtils.findAdZone(getAdZones(), AdUtils.PlacementType.INCOMING.zoneValue)
        val adProfileList = incomingZone.adProfileList
        
        if (adProfileList.isEmpty()) {
            return ""
        }
        
        // Provider strings are matched by prefix against these values, and ad sizes by exact
        // string.
        val providerPrefix = when (cdoAdProviderKeyType) {
            AdProviderKeyType.APPLOVIN_NATIVE, AdProviderKeyType.APPLOVIN_MREC -> "applovin"
            AdProviderKeyType.GAM_NATIVE, AdProviderKeyType.GAM_MREC -> "dfp"
            AdProviderKeyType.ADMOB_NATIVE -> "admob"
        }
        
        // Only the first two incoming profiles are considered
        val profileLimit = minOf(2, adProfileList.size)
        
        // For example, with profiles [applovin/NATIVE, dfp/MEDIUM_RECTANGLE, admob/NATIVE],
        // GAM_MREC returns the second id. APPLOVIN_MREC finds nothing and returns "". ADMOB_NATIVE
        // also returns "" because the third profile is never checked.
        for (adProfile in adProfileList.take(profileLimit)) {
            if (adProfile.provider.startsWith(providerPrefix)) {
                // AdMob profiles match on the provider prefix alone, whatever their ad size.
                when (providerPrefix) {
                    "applovin" -> {
                        val adSize = adProfile.adSize
                        if ((cdoAdProviderKeyType == AdProviderKeyType.APPLOVIN_NATIVE && adSize == "NATIVE") ||
                            (cdoAdProviderKeyType == AdProviderKeyType.APPLOVIN_MREC && adSize == "MEDIUM_RECTANGLE")) {
                            return adProfile.adUnitId
                        }
                    }
                    
                    "dfp" -> {
                        val adSize = adProfile.adSize
                        if ((cdoAdProviderKeyType == AdProviderKeyType.GAM_NATIVE && adSize == "NATIVE") ||
                            (cdoAdProviderKeyType == AdProviderKeyType.GAM_MREC && adSize == "MEDIUM_RECTANGLE")) {
                            return adProfile.adUnitId
                        }
                    }
                    
                    else -> return adProfile.adUnitId
                }
            }
        }
        
        return ""
    }
    
    /**
     * Wraps JSONObject.put so that its checked JSONException is logged instead of thrown.
     */
    private fun JSONObject.putJsonSafely(key: String, value: Any) {
        try {
            this.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    
    /**
     * Synchronized so the lazy load and setAdZones cannot interleave on the cache. Malformed
     * stored JSON makes JSONArray throw JSONException to the caller.
     */
    @Synchronized
    fun getAdZones(): List<AdZone> {
        if (adZones.isEmpty()) {
            val adZonesString = sharedPreferences.getString("adZones", "")
            
            if (!adZonesString.isNullOrBlank()) {
                val adZonesJson = JSONArray(adZonesString)
                adZones = AdUtils.adZonesFromJson(adZonesJson)
            }
        }
        
        return adZones
    }
    
    /**
     * Updates the cache, the preferences and the pushed in-app keys, in that order. apply writes
     * the preference asynchronously.
     */
    @Synchronized
    fun setAdZones(value: List<AdZone>) {
        adZones = value
        val adZonesJson = AdUtils.adZonesToJson(value)
        sharedPreferences.edit().putString("adZones", adZonesJson.toString()).apply()
        pushAdZoneKeys(value)
    }
    
    @Synchronized
    fun getBpid(): String {
        return sharedPreferences.getString("bpid", "0") ?: "0"
    }
    
    @Synchronized
    fun setBpid(value: String) {
        bpid = value
        sharedPreferences.edit().putString("bpid", value).apply()
    }
    
    /**
     * Each call resolves every value again, and the five key lookups each scan the incoming zone
     * through getAdZones.
     */
    fun buildAdManagerConfig(): AdManagerConfig {
        val adsSdkMaxAdRequestLimit = AdUtils.resolvePreloadAmount(debugConfig, aftercallConfig)
        val adsSdkMaxAdRetryLimit = AdUtils.resolveFailThreshold(debugConfig, aftercallConfig)
        
        // The repeat delay is converted to Long; the initial delay is passed as AdUtils returns
        // it.
        val backFillDelayConfig = BackFillDelayConfig(
            AdUtils.resolveBackFillDelay(debugConfig, aftercallConfig).toLong(),
            AdUtils.resolveInitialBackFillDelay(debugConfig, aftercallConfig)
        )
        
        val applovinConfig = ApplovinConfig(
            "YOUR_APPLOVIN_SDK_KEY",
            getProviderKey(AdProviderKeyType.APPLOVIN_NATIVE),
            null,
            getProviderKey(AdProviderKeyType.APPLOVIN_MREC)
        )
        
        val gamConfig = GamConfig(
            getProviderKey(AdProviderKeyType.GAM_NATIVE),
            null,
            getProviderKey(AdProviderKeyType.GAM_MREC)
        )
        
        val adMobConfig = AdMobConfig(
            getProviderKey(AdProviderKeyType.ADMOB_NATIVE),
            null
        )
        
        val backFillBaseUrl: String? = null
        val interConfig: InterConfig? = null
        val debugMode = true
        // Whether the SDK is enabled depends only on this debug config flag.
        val enabled = debugConfig.isQwcbEnabled()
        val adsSdkReload = AdUtils.resolveAdsSdkReloadEnabled(debugConfig, aftercallConfig)
        val firstProvider = getFirstAdProvider()
        val secondProvider = getSecondAdProvider()
        // AdUtils decides between sequential and parallel loading from the debug and aftercall
        // configs.
        val adLoadingMode: AdLoadingMode = if (AdUtils.resolveLoadSequential(debugConfig, aftercallConfig)) {
            Sequential
        } else {
            Parallel
        }
        val adSdkConfigSource = "cdo config"
        
        return AdManagerConfig(
            adsSdkMaxAdRequestLimit,
            adsSdkMaxAdRetryLimit,
            backFillDelayConfig,
            applovinConfig,
            gamConfig,
            adMobConfig,
            backFillBaseUrl,
            interConfig,
            debugMode,
            enabled,
            adsSdkReload,
            firstProvider,
            secondProvider,
            adLoadingMode,
            adSdkConfigSource
        )
    }
}
