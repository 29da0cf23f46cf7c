/*
 * Holds a named ad zone and its mutable list of ad profiles, both defaulting to empty.
 */
package unnamed

data class AdZone(
    var name: String = "",
    var adProfileList: List<AdProfile> = emptyList()
)
