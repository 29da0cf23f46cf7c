// Stand-in for the maker's ads SDK (com.appvestor.adssdk) manager. Not served. No ad network is reachable
// here: every load ends in NoAdAvailable.
package com.appvestor.adssdk.ads.manager

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import com.appvestor.adssdk.ads.model.config.AdManagerConfig

class AdManager(context: Context, val config: AdManagerConfig) {
    private val ads = MutableLiveData<List<AdModel>>(emptyList())

    init {
        loadNativeAd()
    }

    fun getAdList(): LiveData<List<AdModel>> = ads

    fun loadNativeAd() {
        ads.postValue(listOf(NoAdAvailable))
    }

    fun getNativeAd(): AdModel = NoAdAvailable

    fun destroyAd(adModel: AdModel) {
        ads.postValue(ads.value.orEmpty() - adModel)
    }

    fun renderCustomTemplate(view: MaxNativeAdView, ad: MaxAd) {}

    fun showApplovinMediationDebugger() {}

    fun showApplovinCreativeDebugger() {}
}
