package unnamed

/**
 * Data class representing an ad profile
 *
 * @property id The ID of the ad profile
 * @property provider The ad provider
 * @property adSize The ad size
 * @property adUnitId The ad unit ID
 * @property zone The zone of the ad profile
 * @property adTimeout The timeout for the ad
 */
data class AdProfile(
    val id: String = "",
    val provider: String = "",
    val adSize: String = "",
    val adUnitId: String = "",
    var zone: String = "",
    val adTimeout: Long = 3600000
)
