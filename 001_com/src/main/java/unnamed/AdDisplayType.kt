package unnamed

/**
 * displayedName is the lookup key for fromDisplayName, so values must stay unique.
 */
enum class AdDisplayType(val displayedName: String) {
    APPLOVIN_NATIVE("Applovin Native"),
    APPLOVIN_MREC("Applovin Mrec"),
    GAM_NATIVE("Gam Native"),
    GAM_MREC("Gam Mrec"),
    AdMob("AdMob"),
    Null("Null");

    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): AdDisplayType? {
            return entries.find { it.displayedName == name }
        }
    }
}
