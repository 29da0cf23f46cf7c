/*
 * Holds one immutable snapshot of ad SDK debug settings: preload and backfill numbers, ad unit
 * ids, per-unit fill switches, the loading strategy and the primary and secondary providers.
 * Changes go through the data class copy, which yields a new state that differs only in the named
 * fields.
 */
package unnamed

/**
 * Numeric settings are kept as strings, so readers must parse them. Ad unit keys default to the
 * text "null", which is not Kotlin null and so passes a null check.
 */
data class InAppAdsSdkDebugState(

    // Preload and backfill settings
    val preloadAmount: String = "1",
    val failThreshold: String = "2",
    val backFillDelay: String = "1000",
    val initialBackFillDelay: String = "3000",

    // Log text
    val logText: String = "",

    // AdUnitIds
    val applovinNativeKey: String = "null",
    val gamNativeKey: String = "null",
    val gamAdaptiveKey: String = "null",
    val adMobNativeKey: String = "null",
    val adMobBannerKey: String = "null",
    val adMobAdaptiveKey: String = "null",
    val appOpenKey: String = "null",
    val applovinInterstitialKey: String = "null",
    val gamInterstitialKey: String = "null",

    // Preloading switches
    val isPreloadEnabled: Boolean = true,
    val isInterstitialPreloadEnabled: Boolean = true,

    // Fill switches
    val shouldApplovinNativeFill: Boolean = true,
    val shouldGamNativeFill: Boolean = true,
    val shouldGamAdaptiveFill: Boolean = true,
    val shouldAdMobNativeFill: Boolean = true,
    val shouldAdMobBannerFill: Boolean = true,
    val shouldAdMobAdaptiveFill: Boolean = true,
    val shouldAppOpenFill: Boolean = true,
    val shouldApplovinInterstitialFill: Boolean = true,
    val shouldGamInterstitialFill: Boolean = true,

    // Loading strategy
    val selectedAdLoadingType: AdLoadingType = AdLoadingType.PARALLEL,

    // Ad Providers
    val primaryAdProviderType: AdProviderType = AdProviderType.APPLOVIN_NATIVE,
    val secondaryAdProviderType: AdProviderType = AdProviderType.GAM_NATIVE,


    )
