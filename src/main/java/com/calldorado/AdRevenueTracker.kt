/*
 * Turns ad revenue callbacks from AppLovin MAX and Google ads into Firebase events and stat
 * broadcasts. trackAdRevenue picks the reporter by log type. reportMaxImpression and
 * reportGoogleImpression both build their bundle with buildImpressionBundle and check its revenue
 * precision. On success they send five numbered Firebase impression events plus an
 * av_ad_impression stat; otherwise they send only an av_ad_impression_error stat. Stat broadcasts
 * carry a copy with the version key removed, while Firebase events get the full bundle.
 * reportMaxFirebaseImpression is a separate path that sends one ad_impression event.
 */
package com.calldorado

import android.content.Context
import android.os.Bundle

import androidx.core.os.bundleOf

import com.applovin.mediation.MaxAd
import com.appvestor.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.GamAdLog
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.IntentUtil
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import unnamed.AdProvider

object AdRevenueTracker {

    fun reportMaxFirebaseImpression(context: Context, ad: MaxAd) {
        // Negative revenue is reported as zero, so -1.0 becomes 0.0. Zero and positive values pass
        // through unchanged.
        val revenue = ad.revenue.takeUnless { it < 0.0 } ?: 0.0
        // A network name containing admob in any letter case is reported as plain admob. Other
        // networks keep their own name.
        val adSource = if (ad.networkName.contains("admob", ignoreCase = true)) {
            "admob"
        } else {
            ad.networkName
        }
        val bundle = bundleOf(
            "ad_platform" to "appLovin",
            "ad_source" to adSource,
            "ad_format" to ad.format.label,
            "ad_unit_name" to ad.adUnitId,
            "value" to revenue,
            "currency" to "USD"
        )
        IntentUtil.sendFirebaseEventIfPossibleExtended(
            context,
            "ad_impression",
            null,
            bundle
        )
    }

    fun reportMaxImpression(context: Context, ad: MaxAd) {
        val revenue = ad.revenue
        val precision = ad.revenuePrecision
        val adSource = if (ad.networkName.contains("admob", ignoreCase = true)) {
            "admob"
        } else {
            ad.networkName
        }
        val bundle = buildImpressionBundle(
            adPlatform = "appLovin",
            adSource = adSource,
            adFormat = ad.format.label,
            adUnit = ad.adUnitId,
            value = revenue,
            precision = ad.revenuePrecision,
            currency = "USD"
        )
        // Success needs a non-blank precision other than "undefined" and revenue that is not
        // negative. A revenue of 0.0 with any such precision passes, while -0.5 goes to the error
        // stat.
        if (!precision.isNullOrBlank() && precision != "undefined" && !(revenue < 0.0)) {
            sendImpressionEvents(context, bundle)
            StatsReceiver.broadcastStatWithBundle(
                context,
                "av_ad_impression",
                bundle.copyWithoutVersion()
            )
        } else {
            StatsReceiver.broadcastStatWithBundle(
                context,
                "av_ad_impression_error",
                bundle.copyWithoutVersion()
            )
        }
    }

    private fun Bundle.copyWithoutVersion(): Bundle {
        // Bundle(this) copies the mappings, so removing the key leaves the caller's bundle
        // unchanged, and that bundle is still the one sent to Firebase.
        return Bundle(this).apply { remove("appvestor_version") }
    }

    private fun sendImpressionEvents(context: Context, eventBundle: Bundle) {
        // The five iterations send av_ad_impression, then av_ad_impression_2 through
        // av_ad_impression_5, all with the same bundle.
        repeat(5) {
            val event = if (it == 0) {
                "av_ad_impression"
            } else {
                "av_ad_impression_${it + 1}"
            }
            IntentUtil.sendFirebaseEventIfPossibleExtended(
                context,
                event,
                null,
                eventBundle
            )
        }
    }

    fun buildImpressionBundle(
        adPlatform: String,
        adSource: String,
        adFormat: String,
        adUnit: String,
        value: Double,
        precision: String,
        currency: String
    ): Bundle {
        // Revenue and currency are stored twice, under the plain keys and under the av_ prefixed
        // keys.
        return bundleOf(
            "ad_platform" to adPlatform,
            "ad_source" to adSource,
            "ad_format" to adFormat,
            "ad_unit_name" to adUnit,
            "value" to value,
            "av_revenue" to value,
            "precision" to precision,
            "currency" to currency,
            "av_currency" to currency,
            "appvestor_source" to "caller_sdk",
            "appvestor_version" to "8.1.7.3831"
        )
    }

    fun reportGoogleImpression(
        context: Context,
        googleAdType: AdProvider,
        adValue: AdValue?,
        gamNativeAd: NativeAd?,
        filledAdUnitId: String?,
        type: String?
    ) {
        // Without an AdValue there is nothing to report, so neither an event nor a stat is sent.
        adValue ?: return
        // Empty when no native ad is given or when it carries no loaded adapter info.
        val adSource =
            gamNativeAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: ""
        val precision = precisionTypeName(adValue.precisionType)
        // Values arrive in micros, so 2500000 becomes 2.5 in the currency the AdValue carries.
        val bundle = buildImpressionBundle(
            adPlatform = googleAdType.label,
            adSource = adSource,
            adFormat = type.orEmpty(),
            adUnit = filledAdUnitId.orEmpty(),
            value = adValue.valueMicros.toDouble() / 1000000,
            precision = precision,
            currency = adValue.currencyCode
        )
        // UNKNOWN covers code 0 and every code outside 0 to 3. It always leads to the error stat
        // only.
        if (precision == "UNKNOWN") {
            StatsReceiver.broadcastStatWithBundle(
                context,
                "av_ad_impression_error",
                bundle.copyWithoutVersion()
            )
        } else {
            sendImpressionEvents(context, bundle)
            StatsReceiver.broadcastStatWithBundle(
                context,
                "av_ad_impression",
                bundle.copyWithoutVersion()
            )
        }
    }

    fun precisionTypeName(value: Int): String {
        return when (value) {
            0 -> "UNKNOWN"
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "UNKNOWN"
        }
    }

    @JvmStatic
    fun trackAdRevenue(context: Context, adRevenuePaidLog: AdRevenuePaidLog?) {
        // Null logs and any other log type are ignored. GAM and AdMob logs differ only in the
        // provider they pass on.
        when (adRevenuePaidLog) {
            is ApplovinAdLog -> reportMaxImpression(
                context,
                adRevenuePaidLog.data
            )

            is GamAdLog -> reportGoogleImpression(
                context,
                AdProvider.GAM,
                adRevenuePaidLog.adValue,
                adRevenuePaidLog.ad,
                adRevenuePaidLog.adUnit,
                adRevenuePaidLog.format
            )

            is AdMobAdLog -> reportGoogleImpression(
                context,
                AdProvider.ADMOB,
                adRevenuePaidLog.adValue,
                adRevenuePaidLog.ad,
                adRevenuePaidLog.adUnit,
                adRevenuePaidLog.format
            )

            else -> {}
        }
    }
}

