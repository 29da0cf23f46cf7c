// Stand-in for the maker's ads SDK (com.appvestor.adssdk): per-network unit ids. Not served.
package com.appvestor.adssdk.ads.model.config.providers

data class ApplovinConfig(val sdkKey: String, val nativeAdUnitId: String?, val bannerAdUnitId: String?, val mrecAdUnitId: String?)

data class GamConfig(val nativeAdUnitId: String?, val bannerAdUnitId: String?, val mrecAdUnitId: String?)

data class AdMobConfig(val nativeAdUnitId: String?, val splashAdUnitId: String?)
