/*
 * Lists the ad kinds, each with the label that getDisplayName returns.
 */
package unnamed

enum class AdType(private val displayedName: String) {
    APPLOVIN("Applovin"),
    GAM("Gam"),
    ADMOB("AdMob"),
    APP_OPEN("AppOpen"),
    INTERSTITIAL("Interstitial")
    ;
    fun getDisplayName(): String = displayedName

    companion object
}
