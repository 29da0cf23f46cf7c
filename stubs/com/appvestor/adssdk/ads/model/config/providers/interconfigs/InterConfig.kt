// Stand-in for the maker's ads SDK (com.appvestor.adssdk): interstitial unit ids. Not served.
package com.appvestor.adssdk.ads.model.config.providers.interconfigs

data class InterConfig(val applovinInterAdUnitId: String?, val gamInterAdUnitId: String?, val reload: Boolean)
