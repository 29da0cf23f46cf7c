/*
 * A mutable data holder pairing a zone name with its AdProfile list.
 */
package unnamed

data class AdZone(
    var name: String = "",
    var adProfileList: List<AdProfile> = emptyList()
)
