/*
 * Named zone with ordered profiles; the first two set primary and secondary providers.
 */
package com.calldorado.ad

data class AdZone(
    var name: String = "",
    var adProfileList: List<AdProfile> = emptyList()
)
