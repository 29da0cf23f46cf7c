// Stand-in for the maker's ads SDK (com.appvestor.adssdk): its configuration classes. Not served; fields as the SDK's callers pass them.
package com.appvestor.adssdk.ads.model.config

import com.appvestor.adssdk.ads.model.ads.AdLoadingMode
import com.appvestor.adssdk.ads.model.ads.AdProvider
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig
import com.appvestor.adssdk.ads.model.config.providers.interconfigs.InterConfig

data class BackFillDelayConfig(val backFillDelay: Long, val initialBackFillDelay: Int)

data class AdManagerConfig(
    val preloadAmount: Int,
    val failThreshold: Int,
    val backFillDelayConfig: BackFillDelayConfig,
    val applovinConfig: ApplovinConfig,
    val gamConfig: GamConfig,
    val adMobConfig: AdMobConfig,
    val appOpenAdUnitId: String?,
    val interConfig: InterConfig?,
    val startMuted: Boolean,
    val debug: Boolean,
    val adReload: Boolean,
    val firstProvider: AdProvider?,
    val secondProvider: AdProvider?,
    val adLoadingMode: AdLoadingMode,
    val source: String
)
