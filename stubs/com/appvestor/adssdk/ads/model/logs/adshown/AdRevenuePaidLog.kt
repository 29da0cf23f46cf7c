// Stand-in for the maker's ads SDK (com.appvestor.adssdk): the paid-impression logs it hands to the host. Not served.
package com.appvestor.adssdk.ads.model.logs.adshown

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd

sealed class AdRevenuePaidLog

class ApplovinAdLog(val data: MaxAd) : AdRevenuePaidLog()

class GamAdLog(val adValue: AdValue?, val ad: NativeAd?, val adUnit: String?, val format: String?) : AdRevenuePaidLog()

class AdMobAdLog(val adValue: AdValue?, val ad: NativeAd?, val adUnit: String?, val format: String?) : AdRevenuePaidLog()
