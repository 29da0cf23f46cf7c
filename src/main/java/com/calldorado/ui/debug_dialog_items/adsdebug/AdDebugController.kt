/*
 * Backs an ad debug screen. Each property reads a debug override from the debug config. When no
 * override is set, it falls back to a live value: either an ad unit id or provider type taken from
 * the incoming zone's profiles, or an aftercall setting. Every setter writes its override and also
 * switches ads debug mode on. clearDebugOverrides switches the mode off and resets the overrides
 * to their "unset" values. observeDebugLog streams a log string kept in a separate preferences
 * file.
 */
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
    /**
     * These "calldorado.banners" preferences go to AdConfigManager, which is where getAdZones
     * reads the ad zones from.
     */
    private val adSharedPreferences = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)
    /**
     * The incoming placement's zone is the only zone that findAdUnitId and getBannerKeyType
     * search.
     */
    private val defaultAdType = AdUtils.PlacementType.INCOMING.zoneValue
    private val adRepository = AdConfigManager(application, adSharedPreferences, hostAppConfig, debugConfig, aftercallConfig)

    // Ad unit id of the first profile in the incoming zone matching the provider prefix and, if given, the ad size
    private fun findAdUnitId(providerStartWith: String, adSize: String?): String {
        val adZone = adRepository.getAdZones().firstOrNull { it.name == defaultAdType }
        // A zone with fewer than two profiles returns "" without searching, so a one-profile zone
        // gives no fallback key even when its profile would match.
        val adProfiles = adZone?.adProfileList?.takeIf { it.size >= 2 }?: return ""
        // Providers match by prefix, and the first match wins. A null adSize accepts any size, so
        // the admob lookup takes the first "admob..." profile whatever its size.
        val adProfile = adProfiles.firstOrNull { it.provider.startsWith(providerStartWith)
                && (adSize == null || it.adSize == adSize) }
        return adProfile?.adUnitId ?: ""
    }
    /**
     * A blank override (empty or whitespace) counts as unset. The getter then falls back to the
     * first applovin NATIVE unit id. Setting "" restores that fallback, but debug mode stays on.
     */
    override var applovinNativeKey: String
        get() = debugConfig.applovinDebugKey
            .takeIf { it.isNotBlank() } ?: findAdUnitId("applovin", "NATIVE")
        set(value) {
            debugConfig.setAdsDebugModeEnabled(true)
            debugConfig.applovinDebugKey = value
        }
    override var applovinMrecKey: String
        get() = debugConfig.applovinMrecDebugKey
            .takeIf { it.isNotBlank() } ?: findAdUnitId("applovin", "MEDIUM_RECTANGLE")
        set(value) {
            debugConfig.setAdsDebugModeEnabled(true)
            debugConfig.applovinMrecDebugKey = value
        }
    override var gamNativeKey: String
        get() = debugConfig.gamDebugKey.takeIf { it.isNotBlank() } ?: findAdUnitId("dfp","NATIVE")
        set(value) {
            debugConfig.setAdsDebugModeEnabled(true)
            debugConfig.gamDebugKey = value
        }
    override var gamMrecKey: String
        get() = debugConfig.gamMrecDebugKey.takeIf { it.isNotBlank() } ?: findAdUnitId("dfp", "MEDIUM_RECTANGLE")
        set(value) {
            debugConfig.setAdsDebugModeEnabled(true)
            debugConfig.gamMrecDebugKey = value
        }

    /**
     * Unlike the applovin and dfp keys, the AdMob fallback ignores ad size.
     */
    override var adMobKey: String
        get() = debugConfig.adMobDebugKey.takeIf { it.isNotBlank() } ?: findAdUnitId("admob", null)
        set(value) {
            debugConfig.setAdsDebugModeEnabled(true)
            debugConfig.adMobDebugKey = value
        }

    override var isShouldFillAdMob: Boolean
        get() = debugConfig.isShouldAdMobFill
        set(value) {
            debugConfig.isShouldAdMobFill = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    override var isShouldFillApplovin: Boolean
        get() = debugConfig.isShouldApplovinFill
        set(value) {
            debugConfig.isShouldApplovinFill = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    override var isShouldFillGam: Boolean
        get() = debugConfig.isShouldGamFill
        set(value) {
            debugConfig.isShouldGamFill = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    override var isShouldFillMrec: Boolean
        get() = debugConfig.isShouldGamMrecFill
        set(value) {
            debugConfig.isShouldGamMrecFill = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * A null debug selection means there is no override. In that case the aftercall sequential
     * flag picks SEQUENTIAL when true and PARALLEL otherwise.
     */
    override var loadModeType: AdLoadingType
        get() = debugConfig.debugSelectedAdLoadingType
            ?: if (aftercallConfig.isAdsSdkLoadSequential) AdLoadingType.SEQUENTIAL
            else AdLoadingType.PARALLEL
        set(value) {
            debugConfig.debugSelectedAdLoadingType = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * Lists every enum constant in declaration order, as the choices the screen can offer.
     */
    override val bannerKeyTypes: List<AdProviderType>
        get() = AdProviderType.values().toList()
    override val slotTypes: List<AdLoadingType>
        get() = AdLoadingType.values().toList()

    override fun setLoadMode(shouldFill: Boolean) {
        debugConfig.isShouldApplovinMrecFill = shouldFill
        debugConfig.setAdsDebugModeEnabled(true)
    }

    override fun isLoadMode(): Boolean = debugConfig.isShouldApplovinMrecFill

    override fun setBannerKeyType(typeValue: AdProviderType) {
        debugConfig.primaryAdProviderType = typeValue
        debugConfig.setAdsDebugModeEnabled(true)
    }

    override fun setBannerKeyTypeAlt(typeValue: AdProviderType) {
        debugConfig.secondaryAdProviderType = typeValue
        debugConfig.setAdsDebugModeEnabled(true)
    }

    /**
     * Returns the slot's override when one is set. Otherwise it maps the incoming zone's profile
     * at index 0 for PRIMARY or index 1 for SECONDARY.
     */
    override fun getBannerKeyType(variant: SlotType): AdProviderType {
        val debugType = when (variant) {
            SlotType.PRIMARY -> debugConfig.primaryAdProviderType
            SlotType.SECONDARY -> debugConfig.secondaryAdProviderType
        }

        if (debugType != null) return debugType

        val index = if (variant == SlotType.PRIMARY) 0 else 1

        val adZone = adRepository.getAdZones().firstOrNull { it.name == defaultAdType }
        // A missing zone, or a list too short for the index, gives Null. For example, the
        // SECONDARY slot of a zone with one profile is Null.
        val adZoneProfile = adZone?.adProfileList?.getOrNull(index) ?: return AdProviderType.Null

        // The prefix tests run top to bottom. For example, provider "applovin..." with size
        // "MEDIUM_RECTANGLE" gives APPLOVIN_MREC. An applovin or dfp profile with any other size
        // gives Null. An admob profile maps to AdMob regardless of size.
        return when {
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
     * The override string is returned as stored, without parsing. The fallback is the aftercall
     * number turned into text with toString.
     */
    override var initialBackFillDelay: String
        get() = debugConfig.debugInitialBackFillDelay
            .takeIf { it.isNotBlank() } ?: aftercallConfig.initialBackFillDelay.toString()
        set(value) {
            debugConfig.debugInitialBackFillDelay = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * Works the same way as initialBackFillDelay: a blank override falls back to the aftercall
     * value as text.
     */
    override var backFillDelay: String
        get() = debugConfig.debugBackFillDelay
            .takeIf { it.isNotBlank() } ?: aftercallConfig.backFillDelay.toString()
        set(value) {
            debugConfig.debugBackFillDelay = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * A blank override falls back to the aftercall fail threshold as text.
     */
    override var failThreshold: String
        get() = debugConfig.debugFailThreshold
            .takeIf { it.isNotBlank() } ?: aftercallConfig.failThreshold.toString()
        set(value) {
            debugConfig.debugFailThreshold = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * A blank override falls back to the aftercall preload amount as text.
     */
    override var preloadAmount: String
        get() = debugConfig.debugPreloadAmount
            .takeIf { it.isNotBlank() } ?: aftercallConfig.preloadAmount.toString()
        set(value) {
            debugConfig.debugPreloadAmount = value
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * The override has three states. ENABLED and DISABLED force the result, and null defers to the
     * aftercall reload flag.
     */
    override var isPreloadEnabled: Boolean
        get() = debugConfig.debugIsPreloadEnabled?.let {
            when (it) {
                ToggleState.ENABLED -> true
                ToggleState.DISABLED -> false
            }
        } ?: aftercallConfig.isAdsSdkReloadEnabled
        set(value) {
            debugConfig.debugIsPreloadEnabled =
                if (value) ToggleState.ENABLED else ToggleState.DISABLED
            debugConfig.setAdsDebugModeEnabled(true)
        }

    /**
     * After this runs, every getter above reads "no override" and returns its live fallback. Keys
     * and number strings become "", and selections become null. The fill flags, however, are set
     * back to true rather than cleared.
     */
    override fun clearDebugOverrides() {
        debugConfig.setAdsDebugModeEnabled(false)
        debugConfig.isShouldAdMobFill = true
        debugConfig.isShouldApplovinFill = true
        debugConfig.isShouldGamFill = true
        debugConfig.isShouldApplovinMrecFill = true
        debugConfig.isShouldGamMrecFill = true
        debugConfig.applovinDebugKey = ""
        debugConfig.applovinMrecDebugKey = ""
        debugConfig.gamDebugKey = ""
        debugConfig.gamMrecDebugKey = ""
        debugConfig.adMobDebugKey = ""
        debugConfig.primaryAdProviderType = null
        debugConfig.secondaryAdProviderType = null
        debugConfig.debugSelectedAdLoadingType = null
        debugConfig.debugPreloadAmount = ""
        debugConfig.debugFailThreshold = ""
        debugConfig.debugBackFillDelay = ""
        debugConfig.debugInitialBackFillDelay = ""
        debugConfig.debugIsPreloadEnabled = null
    }

    override fun observeDebugLog(): Flow<String> = callbackFlow {
        // This file is separate from the banners preferences used by the ad zone lookup.
        val prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)

        // The current log is sent first, so a collector gets a value straight away, before any
        // change happens. A missing entry is sent as "".
        trySend(prefs.getString("adSdkDebugLog", "") ?: "")
        // Only changes to "adSdkDebugLog" are forwarded. Changes to other keys in the file are
        // ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
            if (key == "adSdkDebugLog") {
                trySend(pref.getString(key, "") ?: "")
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)

        // The listener is unregistered when the collector cancels or the channel closes. Until
        // then, this lambda keeps a reference to it.
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }.buffer(Channel.UNLIMITED)
}
