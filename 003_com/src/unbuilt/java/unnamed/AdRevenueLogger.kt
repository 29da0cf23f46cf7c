/*
 * Turns ad revenue callbacks from two ad SDKs into analytics and stats events. logAdRevenuePaid is
 * the entry point: it picks a path by the concrete log type, logAdRevenue for MaxAd data or
 * logGoogleAdRevenue for Google AdValue data. Both paths build the same keyed Bundle through
 * buildAdBundle. A valid revenue is sent five times under numbered event names and once to the
 * stats dispatcher as av_ad_impression. An unusable precision only produces
 * av_ad_impression_error. logImpressionEvent is a separate path that sends one ad_impression event
 * with a smaller bundle.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.applovin.mediation.MaxAd
import com.appvestor.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.appvestor.adssdk.ads.model.logs.adshown.GamAdLog
import com.appvestor.android.stats.CalldoradoStats
import com.calldorado.util.IntentUtil
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd

object AdRevenueLogger {

    fun logImpressionEvent(context: Context, ad: MaxAd) {
        // Negative revenue is reported as 0.0 rather than dropped, so this event is always sent;
        // logAdRevenue treats the same case as an error instead.
        val revenue = if (ad.revenue < 0) {
            0.0
        } else {
            ad.revenue
        }
        // Any network name containing admob in any letter case is collapsed to the single source
        // admob; other names pass through unchanged.
        val adSource = if (ad.networkName.contains("admob", ignoreCase = true)) {
            "admob"
        } else {
            ad.networkName
        }
        val eventBundle = bundleOf(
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
            eventBundle
        )
    }

    fun logAdRevenue(context: Context, ad: MaxAd) {
        val revenue = ad.revenue
        val precision = ad.revenuePrecision
        val adSource = if (ad.networkName.contains("admob", ignoreCase = true)) {
            "admob"
        } else {
            ad.networkName
        }
        // The bundle is built before validation so the error event carries the same fields as a
        // successful one.
        val eventBundle = buildAdBundle(
            adPlatform = "appLovin",
            adSource = adSource,
            adFormat = ad.format.label,
            adUnit = ad.adUnitId,
            value = revenue,
            precision = precision,
            currency = "USD",
        )

        // Error case is a null, blank or literal undefined precision, or revenue below zero; only
        // av_ad_impression_error is dispatched and no numbered events are sent.
        if (precision == null || precision.isBlank() || precision == "undefined" || revenue < 0) {
            CalldoradoStats.dispatchCDOEvent(
                context,
                "av_ad_impression_error",
                false,
                eventBundle.toMap()
            )
            return
        }
        sendImpressionEvents(context, eventBundle)
        CalldoradoStats.dispatchCDOEvent(
            context,
            "av_ad_impression",
            false,
            eventBundle.toMap()
        )
    }

    // Copies the bundle without the SDK version entry
    private fun Bundle.toMap(): Map<String, Any?> {
        // Works on a copy so the caller's bundle keeps its version entry.
        val bundle = Bundle(this)
        bundle.remove("appvestor_version")
        val map = mutableMapOf<String, Any?>()
        bundle.keySet().forEach { key ->
            map[key] = bundle[key]
        }
        return map
    }

    private fun sendImpressionEvents(context: Context, eventBundle: Bundle) {
        // Sends the same bundle five times: i = 0 gives av_ad_impression, and i = 1 to 4 give
        // av_ad_impression_2 through av_ad_impression_5.
        for (i in 0 until 5) {
            val event = if (i == 0) {
                "av_ad_impression"
            } else {
                "av_ad_impression_${i + 1}"
            }
            IntentUtil.sendFirebaseEventIfPossibleExtended(
                context,
                event,
                null,
                eventBundle
            )
        }
    }

    /**
     * Value and currency are each written under two keys, and two fixed source keys are added;
     * toMap strips appvestor_version before stats dispatch.
     */
    fun buildAdBundle(
        adPlatform: String,
        adSource: String,
        adFormat: String,
        adUnit: String,
        value: Double,
        precision: String,
        currency: String,
    ): Bundle = bundleOf(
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
        "appvestor_version" to "9.0.3.4172",
    )

    fun logGoogleAdRevenue(
        context: Context,
        googleAdType: GoogleAdType,
        adValue: AdValue?,
        googleNativeAd: NativeAd?,
        filledAdUnitId: String?,
        type: String?
    ) {
        // Without an AdValue there is nothing to log, so no event of any kind is sent.
        adValue ?: return
        // The source name comes from the native ad's loaded adapter when present, otherwise from a
        // fixed label chosen by googleAdType.
        val name = googleNativeAd?.responseInfo
            ?.loadedAdapterResponseInfo
            ?.adSourceName
            ?: when (googleAdType) {
                GoogleAdType.GAM -> "Gam Network"
                GoogleAdType.ADMOB -> "AdMob Network"
            }
        val precision = precisionName(adValue.precisionType)

        // valueMicros is in millionths of the currency unit, so 1_500_000 becomes 1.5; a missing
        // format or ad unit id becomes an empty string.
        val eventBundle = buildAdBundle(
            adPlatform = googleAdType.value,
            adSource = name,
            adFormat = type ?: "",
            adUnit = filledAdUnitId ?: "",
            value = adValue.valueMicros.toDouble() / 1_000_000,
            precision = precision,
            currency = adValue.currencyCode,
        )

        // Only an UNKNOWN precision counts as an error here; the revenue value itself is not
        // checked.
        if (precision == "UNKNOWN") {
            CalldoradoStats.dispatchCDOEvent(
                context,
                "av_ad_impression_error",
                false,
                eventBundle.toMap()
            )
            return
        }
        sendImpressionEvents(context, eventBundle)
        CalldoradoStats.dispatchCDOEvent(
            context,
            "av_ad_impression",
            false,
            eventBundle.toMap()
        )
    }

    /**
     * Any int outside the four listed constants also yields UNKNOWN, which logGoogleAdRevenue then
     * reports as an error.
     */
    fun precisionName(value: Int): String {
        return when (value) {
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            else -> "UNKNOWN"
        }
    }

    fun logAdRevenuePaid(
        context: Context,
        adRevenuePaidLog: AdRevenuePaidLog?
    ) {
        // A null log is ignored; the other branches forward the log's ad data, ad unit and format
        // unchanged.
        when (adRevenuePaidLog) {
            is ApplovinAdLog -> {
                logAdRevenue(context, adRevenuePaidLog.data)
            }
            is GamAdLog -> {
                logGoogleAdRevenue(
                    context = context,
                    googleAdType = GoogleAdType.GAM,
                    adValue = adRevenuePaidLog.adValue,
                    googleNativeAd = adRevenuePaidLog.ad,
                    filledAdUnitId = adRevenuePaidLog.adUnit,
                    type = adRevenuePaidLog.format,
                )
            }
            is AdMobAdLog -> {
                logGoogleAdRevenue(
                    context = context,
                    googleAdType = GoogleAdType.ADMOB,
                    adValue = adRevenuePaidLog.adValue,
                    googleNativeAd = adRevenuePaidLog.ad,
                    filledAdUnitId = adRevenuePaidLog.adUnit,
                    type = adRevenuePaidLog.format,
                )
            }
            null -> {}
        }
    }
}
