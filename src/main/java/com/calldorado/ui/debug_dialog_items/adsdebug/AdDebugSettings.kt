/*
 * AdsDebugViewModel reads every member into its screen state at start and on reset, and writes one
 * member back on each edit. The two lists give the choices for the provider and loading-mode
 * pickers.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import kotlinx.coroutines.flow.Flow

/**
 * The ads debug screen's view of the ad settings: each value is the debug override when one is
 * set, else the value from the config. Setting a value stores it as an override.
 */
interface AdDebugSettings {
    /**
     * Ad unit ids as free text, stored exactly as entered.
     */
    var applovinNativeKey: String
    var applovinMrecKey: String
    var gamNativeKey: String
    var gamMrecKey: String
    var adMobKey: String

    var isShouldFillAdMob: Boolean
    var isShouldFillApplovin: Boolean
    var isShouldFillGam: Boolean
    var isShouldFillMrec: Boolean

    /**
     * Read into selectedAdLoadingType and written on AdLoadingTypeChanged.
     */
    var loadModeType: AdLoadingType
    val bannerKeyTypes: List<AdProviderType>
    val slotTypes: List<AdLoadingType>

    /** Fill flag of the AppLovin MREC unit. */
    fun setLoadMode(shouldFill: Boolean)
    fun isLoadMode(): Boolean

    /**
     * The view model uses this for the PRIMARY slot and setBannerKeyTypeAlt for SECONDARY, then
     * reads both back through getBannerKeyType.
     */
    fun setBannerKeyType(typeValue: AdProviderType)
    fun setBannerKeyTypeAlt(typeValue: AdProviderType)
    fun getBannerKeyType(variant: SlotType): AdProviderType

    /**
     * Number settings kept as raw strings, so nothing here parses or checks them.
     */
    var initialBackFillDelay: String
    var backFillDelay: String
    var failThreshold: String
    var preloadAmount: String
    var isPreloadEnabled: Boolean

    /**
     * After this call the getters fall back to config values, which is why Reset reads everything
     * again.
     */
    fun clearDebugOverrides()
    /**
     * Each emission becomes the screen's whole debugOutput text.
     */
    fun observeDebugLog(): Flow<String>
}
