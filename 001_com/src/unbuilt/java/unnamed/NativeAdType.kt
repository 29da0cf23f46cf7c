package unnamed

/**
 * Native ad kinds with display labels. findByLabel matches on the label, so "Gam Native" gives
 * GAM_NATIVE, while an unknown label gives null rather than Null.
 */
enum class NativeAdType private constructor(val label: String) {
    APPLOVIN_NATIVE("Applovin Native"),
    GAM_NATIVE("Gam Native"),
    GAM_MREC("Gam Mrec"),
    AdMob("AdMob"),
    Null("Null");

    companion object {
        @JvmStatic
        fun findByLabel(name: String): NativeAdType? {
            return entries.find { it.label == name }
        }
    }
}
