package com.calldorado.ui.debug_dialog_items.adsdebug

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdConfigManager
import com.calldorado.ad.AdUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

class AdDebugController(val context: Context): AdDebugSettings {
    private val application = CalldoradoApplication.getInstance(context)
    private val hostAppConfig = application.configs.hostAppConfig
    private val debugConfig = application.configs.debugConfig
    private val aftercallConfig = application.configs.aftercallConfig
    private val adSharedPreferences = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)
    /**
     * All zone lookups in this class use the incoming placement zone.
     */
    private val defaultAdType = AdUtils.PlacementType.INCOMING.zoneValue
    private val adRepository = AdConfigManager(application, adSharedPreferences, hostAppConfig, debugConfig, aftercallConfig)

    // Ad unit id of the first profile in the incoming zone matching the provider prefix and, if given, the ad size
    private fun findAdUnitId(providerStartWith: String, adSize: String?): String {
        val adZone = adRepository.getAdZones().firstOrNull { it.name == defaultAdType }
        // A zone with fewer than two profiles yields an empty id, even when one of its profiles
        // would match.
        val zoneId = adZone?.adProfileList?.takeIf { it.size >= 2 }?: return ""
        // The first matching profile in list order wins. A null adSize matches any size, which is
        // how the AdMob lookup works.
        val adProfile = zoneId.firstOrNull { it.provider.startsWith(providerStartWith)
                && (adSize == null || it.adSize == adSize) }
        return adProfile?.adUnitId ?: ""
    }
    /**
     * A blank override means unset. The zone's applovin native profile is used instead, and the
     * result is "" when no profile matches.
     */
    override var applovinNativeKey: String
        get() = debugConfig.applovinNativeKey
            .takeIf { it.isNotBlank() } ?: findAdUnitId("applovin", "NATIVE")
        set(value) {
            // Each setter enables overrides, so a single edit activates the debug configuration.
            debugConfig.setOverrideEnabled(true)
            debugConfig.applovinNativeKey = value
        }
    override var applovinMrecKey: String
        get() = debugConfig.applovinMrecKey
            .takeIf { it.isNotBlank() } ?: findAdUnitId("applovin", "MEDIUM_RECTANGLE")
        set(value) {
            debugConfig.setOverrideEnabled(true)
            debugConfig.applovinMrecKey = value
        }
    override var gamNativeKey: String
        get() = debugConfig.gamNativeKey.takeIf { it.isNotBlank() } ?: findAdUnitId("dfp","NATIVE")
        set(value) {
            debugConfig.setOverrideEnabled(true)
            debugConfig.gamNativeKey = value
        }
    override var gamMrecKey: String
        get() = debugConfig.gamMrecKey.takeIf { it.isNotBlank() } ?: findAdUnitId("dfp", "MEDIUM_RECTANGLE")
        set(value) {
            debugConfig.setOverrideEnabled(true)
            debugConfig.gamMrecKey = value
        }

    override var adMobKey: String
        get() = debugConfig.adMobKey.takeIf { it.isNotBlank() } ?: findAdUnitId("admob", null)
        set(value) {
            debugConfig.setOverrideEnabled(true)
            debugConfig.adMobKey = value
        }

    override var isShouldFillAdMob: Boolean
        get() = debugConfig.shouldFillAdMob
        set(value) {
            debugConfig.shouldFillAdMob = value
            debugConfig.setOverrideEnabled(true)
        }

    override var isShouldFillApplovin: Boolean
        get() = debugConfig.shouldFillApplovin
        set(value) {
            debugConfig.shouldFillApplovin = value
            debugConfig.setOverrideEnabled(true)
        }

    override var isShouldFillGam: Boolean
        get() = debugConfig.shouldFillGam
        set(value) {
            debugConfig.shouldFillGam = value
            debugConfig.setOverrideEnabled(true)
        }

    override var isShouldFillMrec: Boolean
        get() = debugConfig.shouldFillMrec
        set(value) {
            debugConfig.shouldFillMrec = value
            debugConfig.setOverrideEnabled(true)
        }

    override var loadModeType: AdLoadingType
        get() = debugConfig.loadModeType
            ?: if (aftercallConfig.isAdsSdkLoadSequential) AdLoadingType.SEQUENTIAL
            else AdLoadingType.PARALLEL
        set(value) {
            debugConfig.loadModeType = value
            debugConfig.setOverrideEnabled(true)
        }

    override val bannerKeyTypes: List<AdProviderType>
        get() = AdProviderType.values().toList()
    override val slotTypes: List<AdLoadingType>
        get() = AdLoadingType.values().toList()

    override fun setLoadMode(shouldFill: Boolean) {
        debugConfig.loadMode = shouldFill
        debugConfig.setOverrideEnabled(true)
    }

    override fun isLoadMode(): Boolean = debugConfig.loadMode

    override fun setBannerKeyType(typeValue: AdProviderType) {
        debugConfig.primaryBannerKeyType = typeValue
        debugConfig.setOverrideEnabled(true)
    }

    override fun setBannerKeyTypeAlt(typeValue: AdProviderType) {
        debugConfig.secondaryBannerKeyType = typeValue
        debugConfig.setOverrideEnabled(true)
    }

    override fun getBannerKeyType(variant: SlotType): AdProviderType {
        val debugType = when (variant) {
            SlotType.PRIMARY -> debugConfig.primaryBannerKeyType
            SlotType.SECONDARY -> debugConfig.secondaryBannerKeyType
        }

        // A stored debug choice always takes precedence over the zone configuration.
        if (debugType != null) return debugType

        // The primary slot reads the zone's first profile and the secondary slot its second. A
        // missing profile gives AdProviderType.Null.
        val index = if (variant == SlotType.PRIMARY) 0 else 1

        val adZone = adRepository.getAdZones().firstOrNull { it.name == defaultAdType }
        val adZoneProfile = adZone?.adProfileList?.getOrNull(index) ?: return AdProviderType.Null

        return when {
            // Applovin and dfp profiles map by ad size, and any other size gives Null. AdMob maps
            // regardless of size.
            adZoneProfile.provider.startsWith("applovin") -> when (adZoneProfile.adSize) {
                "NATIVE" -> AdProviderType.APPLOVIN_NATIVE
                "MEDIUM_RECTANGLE" -> AdProviderType.APPLOVIN_MREC
                else -> AdProviderType.Null
            }
            adZoneProfile.provider.startsWith("dfp") -> when (adZoneProfile.adSize) {
                "NATIVE" -> AdProviderType.GAM_NATIVE
                "MEDIUM_RECTANGLE" -> AdProviderType.GAM_MREC
                else -> AdProviderType.Null
            }
            adZoneProfile.provider.startsWith("admob") -> AdProviderType.AdMob
            else -> AdProviderType.Null
        }
    }

    /**
     * Delays, thresholds and amounts are kept as text. A blank value falls back to the aftercall
     * value, e.g. 3 becomes "3".
     */
    override var initialBackFillDelay: String
        get() = debugConfig.initialBackFillDelay
            .takeIf { it.isNotBlank() } ?: aftercallConfig.initialBackFillDelay.toString()
        set(value) {
            debugConfig.initialBackFillDelay = value
            debugConfig.setOverrideEnabled(true)
        }

    override var backFillDelay: String
        get() = debugConfig.backFillDelay
            .takeIf { it.isNotBlank() } ?: aftercallConfig.backFillDelay.toString()
        set(value) {
            debugConfig.backFillDelay = value
            debugConfig.setOverrideEnabled(true)
        }

    override var failThreshold: String
        get() = debugConfig.failThreshold
            .takeIf { it.isNotBlank() } ?: aftercallConfig.failThreshold.toString()
        set(value) {
            debugConfig.failThreshold = value
            debugConfig.setOverrideEnabled(true)
        }

    override var preloadAmount: String
        get() = debugConfig.preloadAmount
            .takeIf { it.isNotBlank() } ?: aftercallConfig.preloadAmount.toString()
        set(value) {
            debugConfig.preloadAmount = value
            debugConfig.setOverrideEnabled(true)
        }

    override var isPreloadEnabled: Boolean
        get() = debugConfig.preloadState?.let {
            when (it) {
                ToggleState.ENABLED -> true
                ToggleState.DISABLED -> false
            }
        } ?: aftercallConfig.isAdsSdkReloadEnabled
        set(value) {
            debugConfig.preloadState =
                if (value) ToggleState.ENABLED else ToggleState.DISABLED
            debugConfig.setOverrideEnabled(true)
        }

    /**
     * The override flag is cleared first. Fill flags return to true, and text and enum overrides
     * return to blank or null, so the getters fall back to the zone and aftercall configuration.
     */
    override fun clearDebugOverrides() {
        debugConfig.setOverrideEnabled(false)
        debugConfig.shouldFillAdMob = true
        debugConfig.shouldFillGam = true
        debugConfig.loadMode = true
        debugConfig.shouldFillMrec = true
        debugConfig.applovinNativeKey = ""
        debugConfig.gamNativeKey = ""
        debugConfig.gamMrecKey = ""
        debugConfig.adMobKey = ""
        debugConfig.primaryBannerKeyType = null
        debugConfig.secondaryBannerKeyType = null
        debugConfig.loadModeType = null
        debugConfig.preloadAmount = ""
        debugConfig.failThreshold = ""
        debugConfig.backFillDelay = ""
        debugConfig.initialBackFillDelay = ""
        debugConfig.preloadState = null
    }

    /**
     * Unlimited buffering keeps trySend from failing on a full channel, so no log update is
     * dropped when the collector is slow.
     */
    override fun observeDebugLog(): Flow<String> = callbackFlow {
        val prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)

        // The current value is emitted first, so a new collector sees the log without waiting for
        // the next change.
        trySend(prefs.getString("adSdkDebugLog", "") ?: "")
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
            if (key == "adSdkDebugLog") {
                trySend(pref.getString(key, "") ?: "")
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)

        // This suspends until the collector cancels, then unregisters the listener so it no longer
        // fires into a closed channel.
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }.buffer(Channel.UNLIMITED)
}
