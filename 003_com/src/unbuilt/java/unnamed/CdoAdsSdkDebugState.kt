package unnamed

// Holds the editable values of the ads SDK debug screen.
data class CdoAdsSdkDebugState(
    val preloadAmount: String = "1",
    val failThreshold: String = "2",
    val backFillDelay: String = "1000",
    val initialBackFillDelay: String = "3000",
    val adaptiveAdHeightPercentage: String = "60",
    val adMobReloadDelay: String = "60",
    val isAdaptiveAdHeightInputValid: Boolean = true,
    val logText: String = "",

    // Ad unit keys, kept as strings
    val applovinNativeKey: String = "null",
    val applovinMrecKey: String = "null",
    val gamNativeKey: String = "null",
    val gamMrecKey: String = "null",
    val gamAdaptiveKey: String = "null",
    val adMobNativeKey: String = "null",
    val adMobAdaptiveKey: String = "null",
    val adMobMrecKey: String = "null",

    // Toggles
    val isPreloadEnabled: Boolean = true,
    val shouldApplovinNativeFill: Boolean = true,
    val isAdMobReloadEnabled: Boolean = false,
    val shouldApplovinMrecFill: Boolean = true,
    val shouldGamNativeFill: Boolean = true,
    val shouldGamMrecFill: Boolean = true,
    val shouldGamAdaptiveFill: Boolean = true,
    val shouldAdMobNativeFill: Boolean = true,
    val shouldAdMobAdaptiveFill: Boolean = true,
    val shouldAdMobMrecFill: Boolean = true,

    // Ad loading type and provider order
    val selectedAdLoadingType: ExecutionMode = ExecutionMode.PARALLEL,
    val primaryAdProviderType: AdFormat = AdFormat.APPLOVIN_NATIVE,
    val secondaryAdProviderType: AdFormat = AdFormat.GAM_NATIVE
)
