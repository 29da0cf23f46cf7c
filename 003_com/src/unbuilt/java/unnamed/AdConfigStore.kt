/*
 * Serves ad unit keys and ad debug settings by layering per-field overrides kept in DebugConfig
 * over values from the ad zones of BannerRepository and from HostAppConfig. Each key getter
 * returns a non-blank override as is; otherwise it finds a zone by name, then a profile in it by
 * provider prefix and ad size, and returns that profile's adUnitId, or "" if either is missing.
 * Setters store the override and mark the debug config as edited, and reset clears the overrides
 * so the getters fall back again. debugLogFlow watches a separate preferences file and streams a
 * log string from it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.DebugConfig
import com.calldorado.configs.HostAppConfig
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * Keeps no values of its own: every getter rereads DebugConfig, and key getters call getAdZones on
 * each read, so results follow whatever the repository returns at that moment.
 */
class AdConfigStore(val appContext: Context) : AdKeyProvider {

    /**
     * The three config objects are taken once here, so the store reads and writes the same
     * DebugConfig instance for its whole lifetime.
     */
    private val application: CalldoradoApplication = CalldoradoApplication.getInstance(appContext)
    private val hostAppConfig: HostAppConfig = application.configs.hostAppConfig
    private val debugConfig: DebugConfig = application.configs.debugConfig
    private val aftercallConfig: AftercallConfig = application.configs.aftercallConfig
    /**
     * This private preferences file is only handed to BannerRepository; this class never reads it
     * directly.
     */
    private val adSharedPreferences: SharedPreferences =
        appContext.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)

    /**
     * Built eagerly in the constructor from the same application and config objects the getters
     * use.
     */
    private val bannerRepository = BannerRepository(
        application, adSharedPreferences, hostAppConfig, debugConfig, aftercallConfig
    )

    /**
     * Each setter also sets the edited flag to true; within this class only reset sets it back to
     * false.
     */
    override fun setApplovinNativeKey(applovinNativeKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setApplovinNativeKey(applovinNativeKey)
    }

    // A debug override wins; otherwise the key comes from the matching ad zone profile.
    override val applovinNativeKey: String
        get() {
            // ifBlank treats an override of only spaces as unset too. Example: with an empty
            // override and zone in_app_one holding profiles admob/NATIVE then applovin_x/NATIVE,
            // the applovin_x adUnitId is returned; with no applovin NATIVE profile the result is
            // "".
            return debugConfig.applovinNativeKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_one" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("applovin") && it.adSize == "NATIVE" }
                    ?.adUnitId ?: ""
            }
        }

    override fun setGamNativeKey(gamNativeKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setGamNativeKey(gamNativeKey)
    }

    override val gamNativeKey: String
        get() {
            // GAM keys match providers starting with "dfp"; this one and gamAdaptiveKey read the
            // same zone and differ only in the required ad size.
            return debugConfig.gamNativeKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_one" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("dfp") && it.adSize == "NATIVE" }
                    ?.adUnitId ?: ""
            }
        }

    override fun setGamAdaptiveKey(gamAdaptiveKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setGamAdaptiveKey(gamAdaptiveKey)
    }

    override val gamAdaptiveKey: String
        get() {
            // Same zone and prefix as gamNativeKey but requires ad size ADAPTIVE, so a single dfp
            // zone can supply both keys.
            return debugConfig.gamAdaptiveKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_one" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("dfp") && it.adSize == "ADAPTIVE" }
                    ?.adUnitId ?: ""
            }
        }

    override fun setAdMobNativeKey(adMobNativeKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setAdMobNativeKey(adMobNativeKey)
    }

    override val adMobNativeKey: String
        get() {
            return debugConfig.adMobNativeKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_one" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("admob") && it.adSize == "NATIVE" }
                    ?.adUnitId ?: ""
            }
        }

    override fun setAdMobBannerKey(adMobBannerKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setAdMobBannerKey(adMobBannerKey)
    }

    override val adMobBannerKey: String
        get() {
            return debugConfig.adMobBannerKey.ifBlank {
                // Unlike the in_app_one keys, this reads zone in_app_splash and takes the first
                // admob profile of any ad size.
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_splash" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("admob") }
                    ?.adUnitId ?: ""
            }
        }

    override fun setAdMobAdaptiveKey(adMobAdaptiveKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setAdMobAdaptiveKey(adMobAdaptiveKey)
    }

    override val adMobAdaptiveKey: String
        get() {
            return debugConfig.adMobAdaptiveKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_one" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("admob") && it.adSize == "ADAPTIVE" }
                    ?.adUnitId ?: ""
            }
        }

    override fun setAppOpenKey(appOpenKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setAppOpenKey(appOpenKey)
    }

    override val appOpenKey: String
        get() {
            // Reads zone in_app_open_app and takes the first dfp profile regardless of ad size.
            return debugConfig.appOpenKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_open_app" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("dfp") }
                    ?.adUnitId ?: ""
            }
        }

    override fun setApplovinInterstitialKey(applovinInterstitialKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setApplovinInterstitialKey(applovinInterstitialKey)
    }

    override val applovinInterstitialKey: String
        get() {
            // Both interstitial keys share zone in_app_interstitial and are told apart only by
            // provider prefix, applovin here and dfp below.
            return debugConfig.applovinInterstitialKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_interstitial" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("applovin") }
                    ?.adUnitId ?: ""
            }
        }

    override fun setGamInterstitialKey(gamInterstitialKey: String) {
        debugConfig.setEdited(true)
        debugConfig.setGamInterstitialKey(gamInterstitialKey)
    }

    override val gamInterstitialKey: String
        get() {
            return debugConfig.gamInterstitialKey.ifBlank {
                bannerRepository.getAdZones()
                    .find { it.name == "in_app_interstitial" }
                    ?.adProfiles
                    ?.find { it.provider.startsWith("dfp") }
                    ?.adUnitId ?: ""
            }
        }

    override fun setBannerFill(shouldFill: Boolean) {
        debugConfig.setBannerFill(shouldFill)
        debugConfig.setEdited(true)
    }

    /**
     * Fill flags have no fallback: getters return the stored debug value directly, and reset sets
     * every one of them to true.
     */
    override val isBannerFill: Boolean
        get() = debugConfig.isBannerFill

    override fun setInterstitialFill(shouldFill: Boolean) {
        debugConfig.setInterstitialFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isInterstitialFill: Boolean
        get() = debugConfig.isInterstitialFill

    override fun setNativeFill(shouldFill: Boolean) {
        debugConfig.setNativeFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isNativeFill: Boolean
        get() = debugConfig.isNativeFill

    override fun setAdaptiveFill(shouldFill: Boolean) {
        debugConfig.setAdaptiveFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isAdaptiveFill: Boolean
        get() = debugConfig.isAdaptiveFill

    override fun setAppOpenFill(shouldFill: Boolean) {
        debugConfig.setAppOpenFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isAppOpenFill: Boolean
        get() = debugConfig.isAppOpenFill

    override fun setGamFill(shouldFill: Boolean) {
        debugConfig.setGamFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isGamFill: Boolean
        get() = debugConfig.isGamFill

    override fun setAdMobFill(shouldFill: Boolean) {
        debugConfig.setAdMobFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isAdMobFill: Boolean
        get() = debugConfig.isAdMobFill

    override fun setRewardFill(shouldFill: Boolean) {
        debugConfig.setRewardFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isRewardFill: Boolean
        get() = debugConfig.isRewardFill

    override fun setVideoFill(shouldFill: Boolean) {
        debugConfig.setVideoFill(shouldFill)
        debugConfig.setEdited(true)
    }

    override val isVideoFill: Boolean
        get() = debugConfig.isVideoFill

    /**
     * These three lists return every constant of their enum in declaration order.
     */
    override val bannerTypes: List<AdProviderType>
        get() = AdProviderType.entries

    override val preloadTypes: List<ExecutionMode>
        get() = ExecutionMode.entries

    override val showModes: List<AdType>
        get() = AdType.entries

    /**
     * Stores a type override; reset passes null here to clear it.
     */
    override fun setBannerType(typeValue: AdProviderType) {
        debugConfig.setBannerType(typeValue)
        debugConfig.setEdited(true)

    }

    override fun setInterstitialType(typeValue: AdProviderType) {
        debugConfig.setInterstitialType(typeValue)
        debugConfig.setEdited(true)
    }

    /**
     * A non-null configured type wins. Otherwise the variant picks a profile of zone in_app_one by
     * position and maps provider prefix plus ad size to a type. Example: SECONDARY with a single
     * profile makes getOrNull(1) null, and the return inside run exits the whole method with Null;
     * a profile "dfp_x" with ADAPTIVE gives GAM_ADAPTIVE. Applovin maps only NATIVE; any other
     * size or prefix gives Null.
     */
    override fun getTypeForVariant(variant: Priority): AdProviderType {
        val configured = when (variant) {
            Priority.PRIMARY -> debugConfig.primaryType
            Priority.SECONDARY -> debugConfig.secondaryType
        }

        return configured ?: run {
            // Primary uses the first profile of the zone, secondary the second one.
            val index = when (variant) {
                Priority.PRIMARY -> 0
                Priority.SECONDARY -> 1
            }
            val profile = bannerRepository.getAdZones()
                .find { it.name == "in_app_one" }
                ?.adProfiles
                ?.getOrNull(index) ?: return AdProviderType.Null

            when {
                profile.provider.startsWith("applovin") -> {
                    if (profile.adSize == "NATIVE") AdProviderType.APPLOVIN_NATIVE
                    else AdProviderType.Null
                }

                profile.provider.startsWith("dfp") -> {
                    when (profile.adSize) {
                        "NATIVE" -> AdProviderType.GAM_NATIVE
                        "ADAPTIVE" -> AdProviderType.GAM_ADAPTIVE
                        else -> AdProviderType.Null
                    }
                }

                profile.provider.startsWith("admob") -> {
                    when (profile.adSize) {
                        "NATIVE" -> AdProviderType.ADMOB_NATIVE
                        "ADAPTIVE" -> AdProviderType.ADMOB_ADAPTIVE
                        else -> AdProviderType.Null
                    }
                }

                else -> AdProviderType.Null
            }
        }
    }

    override fun setHostAppId(value: String) {
        debugConfig.setHostAppId(value)
        debugConfig.setEdited(true)
    }

    /**
     * A blank override falls back to the host config's inAppPreloadAmount converted with toString,
     * for example 3 becomes "3".
     */
    override val hostAppId: String
        get() {
            return debugConfig.hostAppId.ifBlank {
                hostAppConfig.inAppPreloadAmount.toString()
            }
        }

    override fun setDebugLogTag(value: String) {
        debugConfig.setDebugLogTag(value)
        debugConfig.setEdited(true)
    }

    /**
     * A blank override falls back to inAppFailThreshold converted to text.
     */
    override val hostAppName: String
        get() {
            return debugConfig.hostAppName.ifBlank {
                hostAppConfig.inAppFailThreshold.toString()
            }
        }

    override fun setHostAppName(value: String) {
        debugConfig.setHostAppName(value)
        debugConfig.setEdited(true)
    }

    /**
     * A blank override falls back to inAppBackFillDelay converted to text.
     */
    override val hostAppVersion: String
        get() {
            return debugConfig.hostAppVersion.ifBlank {
                hostAppConfig.inAppBackFillDelay.toString()
            }
        }

    override fun setHostAppVersion(value: String) {
        debugConfig.setHostAppVersion(value)
        debugConfig.setEdited(true)
    }

    override val debugLogTag: String
        get() {
            // A blank override falls back to inAppInitialBackFillDelay converted to text.
            return debugConfig.debugLogTag.ifBlank {
                hostAppConfig.inAppInitialBackFillDelay.toString()
            }
        }

    override fun setBannerPreloadEnabled(isPreloadEnabled: Boolean) {
        // The Boolean is stored as a ToggleState, because null in the config means "not set";
        // reset writes null here.
        debugConfig.setBannerPreload(if (isPreloadEnabled) ToggleState.ENABLED else ToggleState.DISABLED)
        debugConfig.setEdited(true)

    }

    override val isAppOpenPreloadEnabled: Boolean
        get() {
            // A null appOpenPreload defers to the host flag; ENABLED gives true and any other
            // stored state gives false.
            return debugConfig.appOpenPreload?.let {
                it == ToggleState.ENABLED
            } ?: hostAppConfig.isInAppAdsSdkReloadEnabled
        }

    override fun setInterstitialPreloadEnabled(isPreloadEnabled: Boolean) {
        debugConfig.setInterstitialPreload(if (isPreloadEnabled) ToggleState.ENABLED else ToggleState.DISABLED)
        debugConfig.setEdited(true)
    }

    override val isNativePreloadEnabled: Boolean
        get() {
            // Same rule with nativePreload: null defers to isInAppAdsSdkInterstitialReloadEnabled,
            // ENABLED gives true, any other state gives false.
            return debugConfig.nativePreload?.let {
                it == ToggleState.ENABLED
            } ?: hostAppConfig.isInAppAdsSdkInterstitialReloadEnabled
        }

    override fun setLoadingType(type: ExecutionMode) {
        debugConfig.setLoadingType(type)
        debugConfig.setEdited(true)

    }

    override val loadingType: ExecutionMode
        get() {
            // A null override picks SEQUENTIAL when the host config asks for sequential loading,
            // PARALLEL otherwise.
            return debugConfig.loadingType ?: when {
                hostAppConfig.isInAppAdsSdkLoadSequential -> ExecutionMode.SEQUENTIAL
                else -> ExecutionMode.PARALLEL
            }
        }

    override fun reset() {
        // Clears the edited flag, turns every fill flag back on, empties each key and text
        // override so the getters fall back to zones and host config, and nulls the type, loading
        // and preload overrides.
        debugConfig.setEdited(false)
        debugConfig.setBannerFill(true)
        debugConfig.setInterstitialFill(true)
        debugConfig.setNativeFill(true)
        debugConfig.setAdaptiveFill(true)
        debugConfig.setAppOpenFill(true)
        debugConfig.setGamFill(true)
        debugConfig.setAdMobFill(true)
        debugConfig.setRewardFill(true)
        debugConfig.setVideoFill(true)
        debugConfig.setApplovinNativeKey("")
        debugConfig.setGamNativeKey("")
        debugConfig.setGamAdaptiveKey("")
        debugConfig.setAdMobNativeKey("")
        debugConfig.setAdMobBannerKey("")
        debugConfig.setAdMobAdaptiveKey("")
        debugConfig.setAppOpenKey("")
        debugConfig.setApplovinInterstitialKey("")
        debugConfig.setGamInterstitialKey("")
        debugConfig.setHostAppId("")
        debugConfig.setDebugLogTag("")
        debugConfig.setHostAppName("")
        debugConfig.setHostAppVersion("")
        debugConfig.setBannerType(null)
        debugConfig.setInterstitialType(null)
        debugConfig.setLoadingType(null)
        debugConfig.setBannerPreload(null)
        debugConfig.setInterstitialPreload(null)

    }

    override val debugLogFlow: Flow<String>
        get() = callbackFlow {
            val prefs = appContext.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)
            
            // The current value is sent first, so collectors start with the log as it is; a
            // missing value arrives as "".
            trySend(prefs.getString("inAppAdSdkDebugLog", "") ?: "")
            
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
                if (key == "inAppAdSdkDebugLog") {
                    trySend(p.getString(key, "") ?: "")
                }
            }
            // SharedPreferences holds listeners weakly; the awaitClose block below references this
            // listener, keeping it reachable while the flow is collected.
            prefs.registerOnSharedPreferenceChangeListener(listener)
            
            // Suspends until the collector cancels or the channel closes, then unregisters so the
            // preferences file no longer calls into a finished flow.
            awaitClose {
                prefs.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.buffer(Int.MAX_VALUE)

}
