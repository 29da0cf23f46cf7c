/*
 * Holds settings for one ad; only zone can change after construction.
 */
package unnamed

data class AdProfile(
    val id: String = "",
    val provider: String = "",
    val adSize: String = "",
    val adUnitId: String = "",
    var zone: String = "",
    val adTimeout: Long = 3600000
)
