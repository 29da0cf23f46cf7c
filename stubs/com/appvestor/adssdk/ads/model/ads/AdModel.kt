// Stand-in for the maker's ads SDK (com.appvestor.adssdk): the ad models it hands out. Not served; only what the SDK calls.
package com.appvestor.adssdk.ads.model.ads

import android.view.View
import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.nativead.NativeAd

sealed class AdModel(open val adUnit: String)

/** What the manager hands out when no network filled. */
object NoAdAvailable : AdModel("")

class ApplovinNativeAdModel(val view: View?, val ad: MaxAd?, override val adUnit: String = "") : AdModel(adUnit)

class ApplovinMrecAdModel(val adView: View?, override val adUnit: String = "") : AdModel(adUnit)

class GamNativeAdModel(val ad: NativeAd?, override val adUnit: String = "") : AdModel(adUnit)

class GamMrecAdModel(val adManagerAdView: View?, override val adUnit: String = "") : AdModel(adUnit)

class AdMobNativeAdModel(val ad: NativeAd?, override val adUnit: String = "") : AdModel(adUnit)
