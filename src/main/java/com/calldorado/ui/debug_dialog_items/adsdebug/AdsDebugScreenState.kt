/*
 * Holds an immutable snapshot of everything the ads debug screen shows. AdsDebugViewModel replaces
 * it with a changed copy on each edit.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

/**
 * These defaults hold only until readSettings fills every field except debugOutput, which only the
 * log flow sets.
 */
data class AdsDebugScreenState(
    val applovinNativeAdUnitId: String = "",
    val applovinNativeShouldFill: Boolean = true,
    val applovinMrecAdUnitId: String = "",
    val applovinMrecShouldFill: Boolean = true,
    val gamNativeAdUnitId: String = "",
    val gamNativeShouldFill: Boolean = true,
    val gamMrecAdUnitId: String = "",
    val gamMrecShouldFill: Boolean = true,
    val admobAdUnitId: String = "",
    val admobShouldFill: Boolean = true,
    val primaryProviderType: AdProviderType = AdProviderType.Null,
    val secondaryProviderType: AdProviderType = AdProviderType.Null,
    val preloadAmount: String = "",
    val failThreshold: String = "",
    val backFillDelay: String = "",
    val initialBackFillDelay: String = "",
    val isPreloadEnabled: Boolean = false,
    val selectedAdLoadingType: AdLoadingType = AdLoadingType.SEQUENTIAL,
    val debugOutput: String = ""
)
