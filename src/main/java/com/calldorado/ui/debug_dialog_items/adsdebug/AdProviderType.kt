/*
 * Lists the ad providers that a banner slot can be set to, each with its label.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

/**
 * displayedName is the lookup key for fromDisplayName, so values must stay unique.
 */
enum class AdProviderType(val displayedName: String) {
    APPLOVIN_NATIVE("Applovin Native"),
    APPLOVIN_MREC("Applovin Mrec"),
    GAM_NATIVE("Gam Native"),
    GAM_MREC("Gam Mrec"),
    AdMob("AdMob"),
    /**
     * Null is the screen state's default for both provider slots until the settings are read.
     */
    Null("Null");

    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): AdProviderType? {
            return entries.find { it.displayedName == name }
        }
    }
}
