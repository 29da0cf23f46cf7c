/*
 * Exposes ad debug settings through AdConfigRepository. Overrides stored in the debug config sit
 * on top of values from the aftercall config or from the incoming placement's ad zone profiles.
 * Each getter checks its override first, treating a blank string or null as unset, and only then
 * falls back to the defaults. Each setter writes its override and switches debug mode on, while
 * resetConfig clears the overrides and switches it off. observeDebugLog streams the debug log text
 * kept in shared preferences.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdContainer
import com.calldorado.ad.AdScreenObserver
import com.calldorado.ad.AdStatsHelper
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.DebugConfig
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

class AdKeyManager(context: Context) :
    AdConfigRepository {
    val context: Context = context
    /**
     * Debug overrides are read and written here, while defaultConfig is only read, as the fallback
     * when an override is blank or null.
     */
    private val adConfig: DebugConfig = CalldoradoApplication.getInstance(context).configs.debugConfig
    private val defaultConfig: AftercallConfig = CalldoradoApplication.getInstance(context).configs.aftercallConfig
    /**
     * Computed once at construction, and resolveAdType and all key getters look up the ad zone
     * under this incoming placement key.
     */
    private val incomingAdType: String = AdStatsHelper.getPlacementKey(AdScreenObserver.PlacementType.INCOMING)
    private val adContainer: AdContainer = AdContainer(context)

    /**
     * Stores the type as the primary slot override, which resolveAdType returns for AdSlot.PRIMARY
     * before any profile lookup; removeTypeValue does the same for the secondary slot.
     */
    override fun addTypeValue(typeValue: NativeAdType) {
        adConfig.setPrimaryAdProviderType(typeValue)
        adConfig.adsDebugModeEnabled = true
    }

    override fun removeTypeValue(typeValue: NativeAdType) {
        adConfig.setSecondaryAdProviderType(typeValue)
        adConfig.adsDebugModeEnabled = true
    }

    // A debug override wins; otherwise the type is derived from the incoming zone's profile at the slot's position.
    override fun resolveAdType(variant: AdSlot): NativeAdType {

        (when (variant) {
            // The return inside let leaves resolveAdType at once when an override is set, and a
            // null override falls through to the profile lookup below.
            AdSlot.PRIMARY -> (adConfig.primaryAdProviderType?.let { return it})
            AdSlot.SECONDARY -> (adConfig.secondaryAdProviderType?.let { return it})
        })


        val index = when (variant) {
            AdSlot.PRIMARY -> 0
            AdSlot.SECONDARY -> 1
        }

        // A missing zone list, zone or profile list, or a slot index past the list's end, yields
        // null and so NativeAdType.Null, for example SECONDARY against a zone with a single
        // profile.
        val adProfile = adContainer.adZoneList?.findZone(incomingAdType)?.adProfiles?.getOrNull(index)

        if (adProfile != null) {
            // Providers are matched by prefix and, for "dfp", also by ad size: provider
            // "dfp_native" with adSize "MEDIUM_RECTANGLE" maps to GAM_MREC, while "dfp" with any
            // other size maps to Null.
            return when {
                adProfile.provider.startsWith("applovin") -> NativeAdType.APPLOVIN_NATIVE
                adProfile.provider.startsWith("dfp") -> when {
                    adProfile.adSize.equals("NATIVE") -> NativeAdType.GAM_NATIVE
                    adProfile.adSize.equals("MEDIUM_RECTANGLE") -> NativeAdType.GAM_MREC
                    else -> NativeAdType.Null
                }
                adProfile.provider.startsWith("admob") -> NativeAdType.AdMob
                else -> NativeAdType.Null
            }
        }
        return NativeAdType.Null
    }

    /**
     * A non-blank debug key wins; otherwise the first profile in the incoming zone whose provider
     * starts with "applovin" supplies its ad unit id, and the empty string means no key was found.
     * The other key getters follow this pattern with their own provider and size filters.
     */
    override var applovinKey: String
        get() {
            val override = adConfig.applovinDebugKey
            if (override.isNotBlank()) return override
            val adProfileList = adContainer.adZoneList?.findZone(incomingAdType)?.adProfiles
            // Profiles are searched only when the zone holds at least two, so a zone with a single
            // matching profile still returns the empty string.
            if (adProfileList != null && adProfileList.size >= 2) {
                val applovinAdProfile = adProfileList.find { it.provider.startsWith("applovin") }
                if (applovinAdProfile != null) return applovinAdProfile.adUnitId
            }
            return ""
        }
        set(key) {
            adConfig.adsDebugModeEnabled = true
            adConfig.applovinDebugKey = key
        }

    override var gamKey: String
        get() {
            val override = adConfig.gamDebugKey
            if (override.isNotBlank()) return override
            val adProfileList = adContainer.adZoneList?.findZone(incomingAdType)?.adProfiles
            if (adProfileList != null && adProfileList.size >= 2) {
                val gamProfile = adProfileList.find { it.provider.startsWith("dfp") && it.adSize.equals("NATIVE") }
                if (gamProfile != null) return gamProfile.adUnitId
            }
            return ""
        }
        set(key) {
            adConfig.adsDebugModeEnabled = true
            adConfig.gamDebugKey = key
        }

    override var gamMrecKey: String
        get() {
            val override = adConfig.gamMrecDebugKey
            if (override.isNotBlank()) return override
            val adProfileList = adContainer.adZoneList?.findZone(incomingAdType)?.adProfiles
            if (adProfileList != null && adProfileList.size >= 2) {
                val gamProfile = adProfileList.find { it.provider.startsWith("dfp") && it.adSize.equals("MEDIUM_RECTANGLE") }
                if (gamProfile != null) return gamProfile.adUnitId
            }
            return ""
        }
        set(key) {
            adConfig.adsDebugModeEnabled = true
            adConfig.gamMrecDebugKey = key
        }

    override var adMobKey: String
        get() {
            val override = adConfig.adMobDebugKey
            if (override.isNotBlank()) return override
            val adProfileList = adContainer.adZoneList?.findZone(incomingAdType)?.adProfiles
            if (adProfileList != null && adProfileList.size >= 2) {
                val admobProfile = adProfileList.find { it.provider.startsWith("admob") }
                if (admobProfile != null) return admobProfile.adUnitId
            }
            return ""
        }
        set(key) {
            adConfig.adsDebugModeEnabled = true
            adConfig.adMobDebugKey = key
        }

    /**
     * Each fill flag maps to one provider-named flag in the debug config: this one to
     * shouldApplovinFill, the next three to shouldAdMobFill, shouldGamFill and shouldGamMrecFill.
     */
    override var fillOnFirstLoad: Boolean
        get() = adConfig.shouldApplovinFill
        set(state) {
            adConfig.shouldApplovinFill = state
            adConfig.adsDebugModeEnabled = true
        }

    override var fillOnRefresh: Boolean
        get() = adConfig.shouldAdMobFill
        set(state) {
            adConfig.shouldAdMobFill = state
            adConfig.adsDebugModeEnabled = true
        }

    override var fillOnBackFill: Boolean
        get() = adConfig.shouldGamFill
        set(state) {
            adConfig.shouldGamFill = state
            adConfig.adsDebugModeEnabled = true
        }

    override var fillOnPreload: Boolean
        get() = adConfig.shouldGamMrecFill
        set(state) {
            adConfig.shouldGamMrecFill = state
            adConfig.adsDebugModeEnabled = true
        }

    /**
     * Both lists hold every enum constant in declaration order, built fresh on each read.
     */
    override val typeValues: List<NativeAdType>
        get() = NativeAdType.values().toList()

    override val variants: List<AdSlotType>
        get() = AdSlotType.values().toList()

    /**
     * Kept as a string so that blank means unset: with an empty override and a default
     * preloadAmount of 3 the getter returns "3". The three numeric settings below work the same
     * way.
     */
    override var debugPreloadAmount: String
        get() {
            val override = adConfig.debugPreloadAmount
            if (override.isNotBlank()) return override
            return defaultConfig.preloadAmount.toString()
        }
        set(preloadAmount) {
            adConfig.debugPreloadAmount = preloadAmount
            adConfig.adsDebugModeEnabled = true
        }

    override var debugFailThreshold: String
        get() {
            val override = adConfig.debugFailThreshold
            if (override.isNotBlank()) return override
            return defaultConfig.failThreshold.toString()
        }
        set(threshold) {
            adConfig.debugFailThreshold = threshold
            adConfig.adsDebugModeEnabled = true
        }

    override var debugBackFillDelay: String
        get() {
            val override = adConfig.debugBackFillDelay
            if (override.isNotBlank()) return override
            return defaultConfig.backFillDelay.toString()
        }
        set(delay) {
            adConfig.debugBackFillDelay = delay
            adConfig.adsDebugModeEnabled = true
        }

    override var debugInitialBackFillDelay: String
        get() {
            val override = adConfig.debugInitialBackFillDelay
            if (override.isNotBlank()) return override
            return defaultConfig.initialBackFillDelay.toString()
        }
        set(delay) {
            adConfig.debugInitialBackFillDelay = delay
            adConfig.adsDebugModeEnabled = true
        }

    override var preloadEnabled: Boolean
        get() {
            // The toggle has three states: ENABLED or DISABLED override the default, and null
            // falls back to isAdsSdkReloadEnabled.
            return adConfig.debugIsPreloadEnabled?.let {
                when (it) {
                    ToggleState.ENABLED  -> true
                    ToggleState.DISABLED -> false
                }
            } ?: defaultConfig.isAdsSdkReloadEnabled
        }
        set(enabled) {
            adConfig.debugIsPreloadEnabled = if (enabled) ToggleState.ENABLED else ToggleState.DISABLED
            adConfig.adsDebugModeEnabled = true
        }

    override var loadMode: AdSlotType
        get() {
            // A stored loading type wins; otherwise the default's sequential flag selects
            // SEQUENTIAL when true and PARALLEL when false.
            adConfig.debugSelectedAdLoadingType?.let { return it }
            val loadSequential = defaultConfig.isAdsSdkLoadSequential
            return if (loadSequential) AdSlotType.SEQUENTIAL else AdSlotType.PARALLEL
        }
        set(mode) {
            adConfig.debugSelectedAdLoadingType = mode
            adConfig.adsDebugModeEnabled = true
        }

    /**
     * Each collector gets its own preferences listener, receives the current log first and then
     * each later value of the key, and the unlimited buffer keeps updates from being dropped when
     * collection lags behind writes.
     */
    override fun observeDebugLog(): Flow<String> = callbackFlow {
        val prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)
        // The current value is sent before the listener is registered, so a collector sees the log
        // even if it never changes, and a missing value arrives as the empty string.
        trySend(prefs.getString("adSdkDebugLog", "") ?: "")
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
            if (key == "adSdkDebugLog") trySend(sp.getString(key, "") ?: "")
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Suspends until the collector cancels or the flow closes, then unregisters the listener
        // so preferences stop calling into a closed channel.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.buffer(Channel.UNLIMITED)

    /**
     * Returns the debug config to its unset state: blank keys and numbers and null types and
     * toggles make every getter above fall back to profile or default values, and all fill flags
     * go back to true.
     */
    override fun resetConfig() {
        adConfig.adsDebugModeEnabled = false
        adConfig.shouldApplovinFill = true
        adConfig.shouldGamFill = true
        adConfig.shouldGamMrecFill = true
        adConfig.shouldAdMobFill = true
        adConfig.applovinDebugKey = ""
        adConfig.gamDebugKey = ""
        adConfig.gamMrecDebugKey = ""
        adConfig.adMobDebugKey = ""
        adConfig.primaryAdProviderType = null
        adConfig.secondaryAdProviderType = null
        adConfig.debugSelectedAdLoadingType = null
        adConfig.debugPreloadAmount = ""
        adConfig.debugFailThreshold = ""
        adConfig.debugBackFillDelay = ""
        adConfig.debugInitialBackFillDelay = ""
        adConfig.debugIsPreloadEnabled = null
    }
}
