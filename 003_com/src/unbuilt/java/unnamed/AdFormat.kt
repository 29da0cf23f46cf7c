/*
 * Pairs each ad format with a display label and looks a format up by its exact label.
 */
package unnamed

enum class AdFormat(val displayedName: String) {
    APPLOVIN_NATIVE("Applovin Native"),
    APPLOVIN_MREC("Applovin Mrec"),
    GAM_NATIVE("Gam Native"),
    GAM_MREC("Gam Mrec"),
    GAM_ADAPTIVE("Gam Adaptive"),
    ADMOB_NATIVE("AdMob Native"),
    ADMOB_ADAPTIVE("AdMob Adaptive"),
    ADMOB_MREC("AdMob Mrec"),
    /**
     * An ordinary entry, unlike the null returned when no label matches.
     */
    Null("Null");

    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): AdFormat? {
            return entries.find { it.displayedName == name }
        }
    }
}
