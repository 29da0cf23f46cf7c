// Stand-in for the maker's ads SDK (com.appvestor.adssdk): ad providers and loading modes. Not served.
package com.appvestor.adssdk.ads.model.ads

sealed class AdProvider
object APPLOVIN_NATIVE : AdProvider()
object APPLOVIN_MREC : AdProvider()
object GAM_NATIVE : AdProvider()
object GAM_MREC : AdProvider()
object ADMOB_NATIVE : AdProvider()

sealed class AdLoadingMode
object Sequential : AdLoadingMode()
object Parallel : AdLoadingMode()
