/*
 * Immutable value holder grouping preload and failure counts, two backfill delays and two ad unit
 * strings.
 */
package com.calldorado

data class CdoAdManagerConfig(
    val preloadAmount: Int,
    val failThreshold: Int,
    val backFillDelay: Long,
    val initialBackFillDelay: Long,
    val applovinAdUnit: String,
    val gamAdUnit: String,
)
