/*
 * Builds Google ad requests for an ad profile and sends in-app ad event broadcasts. buildAdRequest
 * creates a fresh builder and lets applyAdRequestSettings add the npa network extra and keywords
 * from KeywordProvider, then builds it. The settings step reads the application configuration and
 * may also broadcast a waterfall stat.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.calldorado.CalldoradoApplication
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.stats.StatsReceiver
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdRequestFactory {
    fun buildAdRequest(context: Context, adProfileModel: AdProfileModel): AdRequest {
        val adRequestBuilder = AdRequest.Builder()
        applyAdRequestSettings(context, adRequestBuilder, adProfileModel)
        val adRequest = adRequestBuilder.build()

        return adRequest
    }

    fun applyAdRequestSettings(
        context: Context,
        adRequestBuilder: AdRequest.Builder,
        adProfileModel: AdProfileModel
    ) {
        // Any exception skips the remaining steps but keeps what was already added, so the caller
        // still gets a request it can use, possibly without keywords or the npa extra.
        try {
            val configs = CalldoradoApplication.getInstance(context).configs
            if (!configs.adConfig.isNpaAllowed())
                StatsReceiver.broadCastWaterfallEventProvider(
                    context, adProfileModel,
                    "ad_dfp_npa_requested", adProfileModel.zone
                )

            if (CalldoradoApplication.getInstance(context).isNpaFeatureEnabled() &&
                !configs.clientConfig.isNpaHidden()
            ) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            KeywordProvider.load(context)
            val keywords = KeywordProvider.getKeywords(context)

            if (keywords != null && keywords.isNotEmpty()) {
                // A value such as "news,sports" becomes two keywords. Pieces are not trimmed, so
                // spaces around commas stay part of the keyword.
                val keywordsArray = keywords.split(",".toRegex()).toTypedArray()
                for (k in keywordsArray)
                    adRequestBuilder.addKeyword(k)
            }
        } catch (exception: Exception) {
            // The request is used without the optional settings
        }
    }

    fun sendAdEventBroadcast(context: Context, adEvent: String) {
        val intent = Intent()
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.packageName)
        intent.action = "com.sdk.event.ad"
        intent.putExtra("adEvent", adEvent)
        context.sendBroadcast(intent)
    }
}
