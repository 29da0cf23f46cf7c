/*
 * Relays Google Mobile Ads lifecycle callbacks for one AdLoader2 into debug logs, waterfall
 * broadcasts tagged "dfp_open_bidding", app-wide ad-event broadcasts and, when the ad config
 * enables event logging, AdEvent records added to the loader. The adClosed flag links the
 * callbacks. onAdClosed sets it and onAdImpression clears it. While it is set, click, open and
 * close skip their logs and broadcasts but still record AdEvents.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader2
import com.calldorado.ad.BaseAdLoader
import com.calldorado.util.IntentUtil
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Provides callbacks for receiving ad events.
 * @see [com.google.android.gms.ads.AdListener]
 */
@StabilityInferred(parameters = 0)
class AdEventListener(
    private val context: Context,
    private val loader: AdLoader2
) : AdListener() {

    private val logTag: String? = AdEventListener::class.simpleName
    /**
     * Starts false. It becomes true only at the end of onAdClosed and false only in
     * onAdImpression.
     */
    private var adClosed = false

    override fun onAdLoaded() {
        (loader as? AdMobBannerLoader)?.let {
            // Runs only for AdMobBannerLoader and logs which mediation adapter served the ad. It
            // casts loader.adView to AdView.
            ClogLogger.debug(
                loader.javaClass.simpleName, "onAdLoded: " + (loader.adView as AdView).responseInfo?.mediationAdapterClassName
            )
        }

        ClogLogger.debug(loader.javaClass.simpleName, "onAdLoaded: ")
        // When the loader has no profile, the ad unit id argument is an empty string.
        loader.broadcastWaterfallEvent(
            context, loader.adProfile, "ad_loaded", "dfp_open_bidding",
            if (loader.adProfile == null) "" else loader.adProfile!!.adUnitId,
            loader.adProfile!!.zone
        )

        AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")
        // The loader's own listener is told of success only after both broadcasts have gone out.
        loader.adListener.onAdEvent()
        // The trailing loader.hashCode() ties each recorded event to this loader instance. The
        // null code and message mark a success event.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_success",
                null,
                null,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }


    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        ClogLogger.debug(
            loader.javaClass.simpleName,
            "onAdFailedToLoad: " + adError.message
        )

        // Logs one line per mediation adapter response, and nothing when there is no response info
        // or adapter list.
        adError.responseInfo?.adapterResponses?.forEach {
            ClogLogger.debug(
                loader.javaClass.simpleName,
                "onAdFailedToLoad: Adapter = " + it.adapterClassName + ", error = " + it.adError?.message
            )
        }
        // The Google error code is compared with the errorCode of the Facebook AdError.NO_FILL. On
        // a match the loader records only ERROR_NO_FILL. Any other code records ERROR_GENERIC and
        // also sends a waterfall error broadcast and a Firebase event of crashlytics type.
        if (adError.code == AdError.NO_FILL.errorCode) {
            loader.addError(BaseAdLoader.ProviderError.ERROR_NO_FILL)
        } else {
            loader.addError(BaseAdLoader.ProviderError.ERROR_GENERIC)
            loader.broadcastWaterfallError(
                context, loader.adProfile, "waterfall_nofill_error",
                loader.adProfile!!.zone
            )
            IntentUtil.sendFirebaseEventIfPossible(
                context,
                "waterfall_nofill_error",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                if (loader.adProfile == null) "" else loader.adProfile!!.adUnitId
            )
        }
        // Sent on both the no-fill and the generic path.
        loader.broadcastWaterfallEvent(
            context, loader.adProfile, "ad_failed", "dfp_open_bidding",
            if (loader.adProfile == null) "" else loader.adProfile!!.adUnitId,
            loader.adProfile!!.zone
        )

        // Code and response info are joined with '#'. For example, code 3 with null responseInfo
        // gives "onAdFailedToLoad#3#null".
        AdRequestFactory.sendAdEventBroadcast(
            context, "onAdFailedToLoad#" + adError.code + "#" + adError.responseInfo
        )
        // The loader's listener gets the failure only after the errors and broadcasts above have
        // been recorded.
        loader.adListener.onAdFailed(adError.message)
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            // Unlike the success event, this one carries the error code and message.
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_failed",
                adError.code,
                adError.message,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }


    }

    override fun onAdClicked() {
        // Once the ad has closed, click logging and broadcasts are suppressed until the next
        // impression.
        if (!adClosed) {
            ClogLogger.debug(
                loader.javaClass.simpleName,
                "onAdClicked  " + Thread.currentThread()
            )
            loader.broadcastAdClick(
                context, loader.adProfile, "dfp_open_bidding",
                if (loader.adProfile == null) "" else loader.adProfile!!.adUnitId,
                loader.adProfile!!.zone
            )
            // The click is recorded on the loader as well as broadcast.
            loader.logClickEvent(context, "dfp_open_bidding")
            AdRequestFactory.sendAdEventBroadcast(context, "onAdClicked")
        }
        // Recorded whether or not the ad has closed.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_click",
                null,
                null,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }
    }

    override fun onAdOpened() {
        if (!adClosed) {
            ClogLogger.debug(
                loader.javaClass.simpleName,
                "onAdOpened  " + Thread.currentThread()
            )
            AdRequestFactory.sendAdEventBroadcast(context, "onAdOpened")
            // An open counts as a click. While not closed, one open gives both click and open
            // broadcasts, and with logging on it records ad_click before ad_opened.
            onAdClicked()

        }
        // Recorded even after close, when the block above is skipped.
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_opened",
                null,
                null,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }
    }

    override fun onAdClosed() {
        // Only the first close after an impression broadcasts "ad_closed". Later closes only
        // record the AdEvent.
        if (!adClosed) {
            ClogLogger.debug(loader.javaClass.simpleName, "onAdClosed  " + Thread.currentThread())
            loader.broadcastWaterfallEvent(
                context, loader.adProfile, "ad_closed", "dfp_open_bidding",
                if (loader.adProfile == null) "" else loader.adProfile!!.adUnitId,
                loader.adProfile!!.zone
            )
            AdRequestFactory.sendAdEventBroadcast(context, "onAdClosed")
        }
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_closed",
                null,
                null,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }
        // Set after the broadcasts so the current close still sends them.
        adClosed = true
    }


    override fun onAdImpression() {
        ClogLogger.debug(
            loader.javaClass.simpleName,
            "onAdImpression  " + Thread.currentThread() + loader.adProfile!!.loadedFrom
        )
        AdRequestFactory.sendAdEventBroadcast(context, "onAdImpression")
        // A new impression re-arms the click, open and close broadcasts.
        adClosed = false

        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isAdEventLoggingEnabled()) {
            val aid = AdEvent(
                "dfp_open_bidding",
                "ad_impression",
                null,
                null,
                loader.adUnitId,
                null,
                loader.hashCode()
            )
            loader.addAdEvent(aid)
        }
    }
}
