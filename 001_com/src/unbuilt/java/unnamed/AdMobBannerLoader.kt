/*
 * Builds a banner AdView for an ad profile and hands it to the AdLoader2 caller. loadAd stops when
 * the profile is marked no-fill; otherwise it builds and requests the view, and logs a request
 * event only when debug ad event logging is on. isLoaded and getAdView both read the one adView
 * field, which is set as soon as the view is built.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader2
import com.calldorado.ad.data_models.AdProfileModel
import com.google.android.gms.ads.AdView

class AdMobBannerLoader(context: Context, adProfile: AdProfileModel) :
    AdLoader2(context, adProfile) {
    companion object

    private var adView: AdView? = null
    override fun isLoaded(): Boolean {
        return adView != null
    }

    override fun loadAd(context: Context?) {
        ClogLogger.debug("BiddingBannerAdLoader", "requestAd: Started")
        // When the profile says not to fill, no view is built, so isLoaded stays false.
        if (!adProfile.isFill) {
            AdConfig2.log("Force no fill")
            return
        }
        loadAdView()

        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "dfp_open_bidding",
                    "ad_requested",
                    errorCode = null,
                    error = null,
                    adUnitId = adProfile.adUnitId,
                    adVendorMediation = null,
                    instanceId = adProfile.hashCode()
                )
            )
        }
    }

    fun loadAdView() {
        ClogLogger.debug("BiddingBannerAdLoader", "load: Start loading")
        adView = AdView(context).apply {
            val isAdMobTest = adProfile.isUseTestAdunit(context)
            // A fixed ad unit id replaces the profile's own when the profile reports test mode for
            // this context.
            adUnitId =
                if (isAdMobTest) "ca-app-pub-3940256099942544/6300978111"
                else adProfile.adUnitId

            setAdListener(AdEventListener(context, this@AdMobBannerLoader))
            ClogLogger.debug("BiddingBannerAdLoader", "LOAD NOW")

            loadAd(AdRequestFactory.buildAdRequest(context, adProfile))
        }
    }

    override fun getAdView(): ViewGroup? {
        return adView
    }

    override fun onAdEvent() {
        // The field keeps its reference after destroy, so isLoaded still returns true.
        adView?.destroy()
    }
}
