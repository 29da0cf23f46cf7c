/*
 * Exposes ad SDK debug settings as one AdConfig2 object that reads through to stored config on
 * every access. Each key, string, toggle and mode comes from a DebugConfig override first, and
 * only when that is blank or null does it come from the incoming zone's ad profiles (via
 * BannerRepository) or from AftercallConfig and AdConfig values. Every setter writes only to
 * DebugConfig and then marks it changed, leaving the remote values untouched. reset blanks those
 * overrides so the getters fall back again, sets each fill flag to true and clears the changed
 * flag.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.AdConfig
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.DebugConfig
import com.calldorado.configs.HostAppConfig
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer

/**
 * Holds only references to config objects and preference files, so each getter reflects the
 * current stored state rather than a snapshot taken at construction.
 */
class BannerAdSettings(val context: Context) :
    AdConfig2 {

    /**
     * Declared first because the config fields further down are initialised from it, and Kotlin
     * runs property initialisers in declaration order.
     */
    private val application = CalldoradoApplication.getInstance(context)

    // Each key falls back to the matching ad profile of the incoming zone (only when it has at least two profiles).
    override var applovinNativeKey: String
        get() = debugConfig.getApplovinNativeKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("applovin") && it.adSize == "NATIVE" }?.adUnitId.orEmpty()
        set(value) {
            // Storing a blank value here acts as clearing the override, since the getter treats
            // blank as unset and returns to the zone profile lookup.
            debugConfig.setChanged(true)
            debugConfig.setApplovinNativeKey(value)
        }
    /**
     * Matches the first profile whose provider starts with applovin and whose adSize is
     * MEDIUM_RECTANGLE; for zone profiles [applovin NATIVE, applovin MEDIUM_RECTANGLE] this
     * returns the second profile's adUnitId, while a one-profile zone yields an empty string.
     */
    override var applovinMrecKey: String
        get() = debugConfig.getApplovinMrecKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("applovin") && it.adSize == "MEDIUM_RECTANGLE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setApplovinMrecKey(value)
        }
    /**
     * The GAM keys match profiles whose provider starts with dfp, each narrowed further by adSize
     * MEDIUM_RECTANGLE, NATIVE or ADAPTIVE.
     */
    override var gamMrecKey: String
        get() = debugConfig.getGamMrecKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("dfp") && it.adSize == "MEDIUM_RECTANGLE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setGamMrecKey(value)
        }
    override var gamKey: String
        get() = debugConfig.getGamKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("dfp") && it.adSize == "NATIVE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setGamKey(value)
        }
    override var gamAdaptiveKey: String
        get() = debugConfig.getGamAdaptiveKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("dfp") && it.adSize == "ADAPTIVE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setGamAdaptiveKey(value)
        }
    /**
     * The AdMob keys follow the same lookup with the admob provider prefix.
     */
    override var adMobNativeKey: String
        get() = debugConfig.getAdMobNativeKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("admob") && it.adSize == "NATIVE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setAdMobNativeKey(value)
        }
    override var adMobAdaptiveKey: String
        get() = debugConfig.getAdMobAdaptiveKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("admob") && it.adSize == "ADAPTIVE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setAdMobAdaptiveKey(value)
        }
    override var adMobMrecKey: String
        get() = debugConfig.getAdMobMrecKey().takeIf { it.isNotBlank() } ?: adZones.firstOrNull { it.name == incoming }?.adProfiles?.takeIf { it.size >= 2 }?.firstOrNull { it.provider.startsWith("admob") && it.adSize == "MEDIUM_RECTANGLE" }?.adUnitId.orEmpty()
        set(value) {
            debugConfig.setChanged(true)
            debugConfig.setAdMobMrecKey(value)
        }
    /**
     * Without an override this returns the string form of aftercallConfig.preloadAmount, so a
     * preloadAmount of 3 yields "3".
     */
    override var appId: String
        get() = debugConfig.getAppId().takeIf { it.isNotBlank() } ?: aftercallConfig.preloadAmount.toString()
        set(value) {
            debugConfig.setAppId(value)
            debugConfig.setChanged(true)
        }
    /**
     * This and the following string properties share one pattern: a non-blank DebugConfig value
     * wins, otherwise a numeric AftercallConfig or AdConfig field is converted with toString.
     */
    override var userId: String
        get() = debugConfig.getUserId().takeIf { it.isNotBlank() } ?: aftercallConfig.failThreshold.toString()
        set(value) {
            debugConfig.setUserId(value)
            debugConfig.setChanged(true)
        }
    override var sessionToken: String
        get() = debugConfig.getSessionToken().takeIf { it.isNotBlank() } ?: aftercallConfig.backFillDelay.toString()
        set(value) {
            debugConfig.setSessionToken(value)
            debugConfig.setChanged(true)
        }
    override var displayName: String
        get() = debugConfig.getDisplayName()
            .takeIf { it.isNotBlank() } ?: aftercallConfig.initialBackFillDelay.toString()
        set(value) {
            debugConfig.setDisplayName(value)
            debugConfig.setChanged(true)
        }
    override var analyticsId: String
        get() = debugConfig.getAnalyticsId()
            .takeIf { it.isNotBlank() } ?: adConfig.adMobReloadDelay.toString()
        set(value) {
            debugConfig.setAnalyticsId(value)
            debugConfig.setChanged(true)
        }
    override var privacyUrl: String
        get() = debugConfig.getPrivacyUrl()
            .takeIf { it.isNotBlank() } ?: aftercallConfig.adaptiveAdHeightPercentage.toString()
        set(value) {
            debugConfig.setPrivacyUrl(value)
            debugConfig.setChanged(true)
        }

    // Emits the current ad SDK debug log and every later change of it.
    override val logFlow: Flow<String>
        get() = callbackFlow {
            // Each collector runs this block separately, so every collection reads the file afresh
            // and registers its own listener.
            val sp = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)

            val initialValue = sp.getString("adSdkDebugLog", "").orEmpty()
            // The current value is sent before the listener is registered, so a collector always
            // gets one item even if the log never changes.
            trySend(initialValue)

            val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                if (key == "adSdkDebugLog") {
                    val newValue = sharedPreferences.getString(key, "").orEmpty()
                    trySend(newValue)
                }
            }

            // The listener object is referenced by the awaitClose lambda, which keeps it reachable
            // for as long as the flow is collected.
            sp.registerOnSharedPreferenceChangeListener(listener)

            // Suspends until the collector cancels, then unregisters; with the unlimited buffer,
            // trySend from the listener does not drop values while a collector is slow.
            awaitClose {
                sp.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.buffer(Channel.UNLIMITED)

    /**
     * Tri-state: ENABLED or DISABLED is an override, while null defers to
     * aftercallConfig.isAdsSdkReloadEnabled. The setter can only store a non-null state, so only
     * reset brings back the null fallback.
     */
    override var isPreloadEnabled: Boolean
        get() = when (debugConfig.getPreloadToggle()) {
            ToggleState.ENABLED -> true
            ToggleState.DISABLED -> false
            null -> aftercallConfig.isAdsSdkReloadEnabled
        }
        set(value) {
            debugConfig.setPreloadToggle(if (value) ToggleState.ENABLED else ToggleState.DISABLED)
            debugConfig.setChanged(true)
        }
    /**
     * Same tri-state as isPreloadEnabled, falling back to adConfig.adMobReloadEnabled when no
     * toggle is stored.
     */
    override var isAdMobReloadEnabled: Boolean
        get() = when (debugConfig.getAdMobReloadToggle()) {
            ToggleState.ENABLED -> true
            ToggleState.DISABLED -> false
            null -> adConfig.adMobReloadEnabled
        }
        set(value) {
            debugConfig.setAdMobReloadToggle(if (value) ToggleState.ENABLED else ToggleState.DISABLED)
            debugConfig.setChanged(true)
        }

    /**
     * Fill flags have no remote fallback; they are read straight from DebugConfig, and reset sets
     * every one of them to true.
     */
    override var isAdMobNativeFill: Boolean
        get() = debugConfig.isAdMobNativeFill()
        set(value) {
            debugConfig.setAdMobNativeFill(value)
            debugConfig.setChanged(true)
        }
    override var isApplovinNativeFill: Boolean
        get() = debugConfig.isApplovinNativeFill()
        set(value) {
            debugConfig.setApplovinNativeFill(value)
            debugConfig.setChanged(true)
        }
    override var isApplovinMrecFill: Boolean
        get() = debugConfig.isApplovinMrecFill()
        set(value) {
            debugConfig.setApplovinMrecFill(value)
            debugConfig.setChanged(true)
        }

    override var isAdMobMrecFill: Boolean
        get() = debugConfig.isAdMobMrecFill()
        set(value) {
            debugConfig.setAdMobMrecFill(value)
            debugConfig.setChanged(true)
        }
    override var isGamMrecFill: Boolean
        get() = debugConfig.isGamMrecFill()
        set(value) {
            debugConfig.setGamMrecFill(value)
            debugConfig.setChanged(true)
        }
    override var isGamFill: Boolean
        get() = debugConfig.isGamFill()
        set(value) {
            debugConfig.setGamFill(value)
            debugConfig.setChanged(true)
        }
    override var isGamAdaptiveFill: Boolean
        get() = debugConfig.isGamAdaptiveFill()
        set(value) {
            debugConfig.setGamAdaptiveFill(value)
            debugConfig.setChanged(true)
        }


    /**
     * Delegates directly to DebugConfig with no fallback.
     */
    override val isConfigured: Boolean
        get() = debugConfig.isConfigured()
    /**
     * Returns every AdFormat entry, independent of what addTypeValue or removeTypeValue have
     * stored.
     */
    override val typeValues: List<AdFormat>
        get() = AdFormat.entries
    override val adTypes: List<ExecutionMode>
        get() = ExecutionMode.entries

    /**
     * Delegates storage to DebugConfig, then marks the settings as changed like every other
     * setter.
     */
    override fun addTypeValue(typeValue: AdFormat) {
        debugConfig.addTypeValue(typeValue)
        debugConfig.setChanged(true)
    }

    override fun removeTypeValue(typeValue: AdFormat) {
        debugConfig.removeTypeValue(typeValue)
        debugConfig.setChanged(true)
    }

    /**
     * Resolves the ad format for a priority slot. A stored override is used first; otherwise the
     * PRIMARY slot reads profile 0 and SECONDARY reads profile 1 of the incoming zone, and the
     * provider prefix plus adSize are mapped to an AdFormat. For example, profiles [admob
     * ADAPTIVE, dfp NATIVE] give ADMOB_ADAPTIVE for PRIMARY and GAM_NATIVE for SECONDARY.
     */
    override fun findTypeValue(variant: Priority): AdFormat {
        val savedValue = when (variant) {
            Priority.PRIMARY -> debugConfig.getPrimaryTypeValue()
            Priority.SECONDARY -> debugConfig.getSecondaryTypeValue()
        }
        if (savedValue != null)
        {
            return savedValue
        }
        val adIndex = if (variant == Priority.PRIMARY)
        {
            0
        } else {
            1
        }
        // Unlike the key getters, there is no minimum of two profiles here, so a one-profile zone
        // still resolves PRIMARY while SECONDARY gets a null profile.
        val adProfiles = adZones.firstOrNull { it.name == incoming }?.adProfiles
        val profile = adProfiles?.getOrNull(adIndex)
        // A missing zone, a missing profile, an unknown provider prefix or an unlisted adSize all
        // end in AdFormat.Null; for example, applovin with ADAPTIVE returns Null from the inner
        // when.
        if (profile != null) {
            when {
                profile.provider.startsWith("applovin") -> {
                    val adSize = when (profile.adSize) {
                        "NATIVE" -> AdFormat.APPLOVIN_NATIVE
                        "MEDIUM_RECTANGLE" -> AdFormat.APPLOVIN_MREC
                        else -> AdFormat.Null
                    }
                    return adSize
                }
                profile.provider.startsWith("dfp") -> {
                    val adSize = when (profile.adSize) {
                        "MEDIUM_RECTANGLE" -> AdFormat.GAM_MREC
                        "ADAPTIVE" -> AdFormat.GAM_ADAPTIVE
                        "NATIVE" -> AdFormat.GAM_NATIVE
                        else -> AdFormat.Null
                    }
                    return adSize
                }
                profile.provider.startsWith("admob") -> {
                    val adSize = when (profile.adSize) {
                        "MEDIUM_RECTANGLE"  -> AdFormat.ADMOB_MREC
                        "ADAPTIVE" -> AdFormat.ADMOB_ADAPTIVE
                        "NATIVE" -> AdFormat.ADMOB_NATIVE
                        else -> AdFormat.Null
                    }
                    return adSize
                }
            }
        }
        return AdFormat.Null
    }

    /**
     * A stored mode wins; with none stored, the isAdsSdkLoadSequential flag of AftercallConfig
     * chooses SEQUENTIAL, otherwise PARALLEL.
     */
    override var adType: ExecutionMode
        get() =  debugConfig.getExecutionMode() ?: if(aftercallConfig.isAdsSdkLoadSequential) ExecutionMode.SEQUENTIAL else ExecutionMode.PARALLEL
        set(value) {
            debugConfig.setExecutionMode(value)
            debugConfig.setChanged(true)
        }

    /**
     * The AdMob adaptive fill flag is only written through this method, with no matching property
     * getter in this class.
     */
    override fun setAdMobAdaptiveFill(shouldFill: Boolean) {
        debugConfig.setAdMobAdaptiveFill(shouldFill)
        debugConfig.setChanged(true)
    }

    /**
     * Clears the changed flag first; every later call is a plain DebugConfig write and none of
     * them sets it back to true.
     */
    override fun reset() {
        debugConfig.setChanged(false)
        debugConfig.setAdMobAdaptiveFill(true)
        debugConfig.setAdMobNativeFill(true)
        debugConfig.setGamAdaptiveFill(true)
        debugConfig.setApplovinNativeFill(true)
        debugConfig.setApplovinMrecFill(true)
        debugConfig.setAdMobMrecFill(true)
        debugConfig.setGamFill(true)
        debugConfig.setGamMrecFill(true)
        debugConfig.setApplovinNativeKey("")
        debugConfig.setApplovinMrecKey("")
        debugConfig.setGamKey("")
        debugConfig.setGamMrecKey("")
        debugConfig.setGamAdaptiveKey("")
        debugConfig.setAdMobNativeKey("")
        debugConfig.setAdMobAdaptiveKey("")
        debugConfig.setAdMobMrecKey("")
        debugConfig.addTypeValue(null)
        debugConfig.removeTypeValue(null)
        // Null mode makes adType fall back to AftercallConfig again.
        debugConfig.setExecutionMode(null)
        debugConfig.setAppId("")
        debugConfig.setUserId("")
        debugConfig.setSessionToken("")
        debugConfig.setDisplayName("")
        debugConfig.setAnalyticsId("")
        debugConfig.setPrivacyUrl("")
        // Null toggles restore the remote fallbacks of isPreloadEnabled and isAdMobReloadEnabled.
        debugConfig.setPreloadToggle(null)
        debugConfig.setAdMobReloadToggle(null)
    }

    /**
     * Used only to build bannerRepository.
     */
    private val hostAppConfig: HostAppConfig =
        application.baseConfig.hostAppConfig


    private val debugConfig: DebugConfig =
        application.baseConfig.debugConfig


    private val aftercallConfig: AftercallConfig =
        application.baseConfig.aftercallConfig


    private val adConfig: AdConfig =
        application.baseConfig.adConfig


    /**
     * A separate preference file that is handed to BannerRepository and not read directly in this
     * class.
     */
    private val adSharedPreferences: SharedPreferences =
        context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)


    /**
     * The zone name that every profile lookup in this class filters on.
     */
    private val incoming = AdUtils.ZonePlacement.INCOMING.zoneValue
    /**
     * Must stay below the config fields it receives; declared earlier, it would get those fields
     * before they are initialised.
     */
    private val bannerRepository = BannerRepository(application, adSharedPreferences, hostAppConfig, debugConfig, aftercallConfig)
    /**
     * A getter rather than a stored value, so each key lookup and each findTypeValue call asks the
     * repository for its zones again.
     */
    private val adZones
        get() = bannerRepository.adZones

}
