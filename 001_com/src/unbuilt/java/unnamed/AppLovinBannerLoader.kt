/*
 * Loads an AppLovin MAX MREC banner for one ad profile and reports its life cycle to the
 * surrounding ad code. loadAd starts a coroutine that asks the shared AppLovinHolder to
 * initialize, and its callback runs createAndLoadBanner, which checks the unit id and SDK state,
 * builds the MaxAdView, sizes it and starts the load. The loader registers itself as the view's
 * listener, so the SDK's callbacks arrive at the overrides below, which notify adListener, send
 * broadcasts and, when debug ad-event logging is on, record AdEvent entries. The maxAdView field
 * is the state shared by isLoaded, getAdView and the load path.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader2
import com.calldorado.ad.AdStatsHelper
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.util.IntentUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLovinBannerLoader(context: Context, adProfileModel: AdProfileModel) :
    AdLoader2(context, adProfileModel), MaxAdViewAdListener {
    /**
     * Null until createAndLoadBanner passes its checks. Each successful run replaces it with a new
     * view.
     */
    private var maxAdView: MaxAdView? = null

    /**
     * True as soon as the view object exists, which is before onAdLoaded and also after
     * onAdLoadFailed. It does not mean an ad has been received.
     */
    override fun isLoaded(): Boolean {
        return maxAdView != null
    }

    /**
     * The banner is built on a background coroutine, and only after the shared AppLovin holder
     * calls back from initialize. isLoaded stays false until createAndLoadBanner assigns
     * maxAdView.
     */
    override fun loadAd(context: Context) {
        // A new scope is made on each call and is not stored, so this class keeps no handle to the
        // launched work.
        CoroutineScope(Dispatchers.Default).launch {
            AppLovinHolder.instance
                .initialize(context) { createAndLoadBanner(context) }
        }
    }

    /**
     * Three checks run in order: unit id, SDK present, SDK initialized. Each failure logs, calls
     * onAdFailed with the same text and returns without touching maxAdView, so a view from an
     * earlier run is kept.
     */
    private fun createAndLoadBanner(context: Context) {
        // An empty ad unit id ends the load without creating a view, and the listener is told of
        // the failure.
        if (adProfile.adUnitId.isEmpty()) {
            AdConfig2.log("No ad unit ID for ApplovinBannerLoader")
            adListener?.onAdFailed("No ad unit ID for ApplovinBannerLoader")
            return
        }

        val instance = AppLovinHolder.instance
        // A null or uninitialized SDK also ends the load with no view created, and reports the
        // failure.
        if (instance.sdk == null) {
            AdConfig2.log("loading with a null applovin instance")
            adListener?.onAdFailed("loading with a null applovin instance")
            return
        }

        // The null case has already returned above, so this block always runs here, and a return
        // inside it leaves createAndLoadBanner.
        instance.sdk?.let {
            if (!it.isInitialized) {
                AdConfig2.log("loading with an uninitialized applovin instance")
                adListener?.onAdFailed("loading with an uninitialized applovin instance")
                return
            }
            // The format is MREC, so the layout params below are fixed at 300 x 250 dp to match
            // it.
            maxAdView =
                MaxAdView(adProfile.adUnitId, MaxAdFormat.MREC, it, context).apply {
                    // With the loader as listener, this view's SDK events reach the
                    // MaxAdViewAdListener overrides below.
                    setListener(this@AppLovinBannerLoader)
                    // A negative revenue is sent as 0.0, so -1.0 becomes 0.0, while 0.0021 passes
                    // unchanged. The currency is always sent as "USD".
                    setRevenueListener { ad ->
                        val revenue = if (ad.revenue < 0) 0.0 else ad.revenue
                        // Any network name that contains "admob" in any case is reported as
                        // "admob". For example, "Google AdMob" becomes "admob".
                        IntentUtil.sendFirebaseEventIfPossibleExtended(
                            context,
                            "ad_impression",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                            null,
                            bundleOf(
                                "ad_platform" to "appLovin",
                                "ad_source" to if (ad.networkName.contains(
                                        "admob",
                                        true
                                    )
                                ) "admob" else ad.networkName,
                                "ad_format" to ad.format.label,
                                "ad_unit_name" to ad.adUnitId,
                                "value" to revenue,
                                "currency" to "USD"
                            )
                        )
                    }
                }

            // Calculate ad view width in pixels
            val widthPixels = AppLovinSdkUtils.dpToPx(context, 300)

            // For MREC ads, we set the height to 250 dp.
            val heightPixels = AppLovinSdkUtils.dpToPx(context, 250)

            // dpToPx scales by screen density. At density 2.0 this gives 600 x 500 px.
            maxAdView?.layoutParams = FrameLayout.LayoutParams(widthPixels, heightPixels)

            // Load the ad.
            maxAdView?.loadAd()
                ?: AdConfig2.log("Error occurred.")
        }
    }

    /**
     * Returns the same view that isLoaded tests, so it can be non-null before any ad has filled
     * it.
     */
    override fun getAdView(): ViewGroup? {
        return maxAdView
    }

    //------------------------------------------ MaxAdViewAdListener ------------------------------------------

    override fun onAdLoaded(ad: MaxAd) {
        // The listener is told first, then the loaded broadcasts are sent.
        adListener?.onAdLoaded()
        // On this path a null zone is sent as an empty string. The failure path passes the zone as
        // it is.
        broadcastAdCallback(
            context, adProfile, "ad_loaded", "applovin_open_bidding",
            adProfile?.adUnitId, adProfile?.zone ?: ""
        )
        AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")

        // When ad.waterfall is null, the string template yields the text "null" rather than a null
        // value.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            // Every listener callback below records events only when debug ad-event logging is
            // enabled. The unit id falls back to the loader's own id when the ad reports none.
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_success",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Only a debug event is written here. No broadcast or listener call is made on display.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_impression",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    /**
     * A hide only writes a debug event.
     */
    override fun onAdHidden(ad: MaxAd) {
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_hidden",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    override fun onAdClicked(ad: MaxAd) {
        // The shown counter is advanced here, on click, while onAdDisplayed only logs.
        AdStatsHelper.incrementShownCount(CalldoradoApplication.getInstance(context))
        // This runs after the shown count is incremented and before the click broadcast and click
        // log, all once for each click.
        notifyWaterfall()
        broadcastAdClick(
            context,
            adProfile,
            "applovin_open_bidding",
            adProfile?.adUnitId ?: "",
            adProfile?.zone
        )
        logClickEvent(context, "applovin_open_bidding")

        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_click",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    /**
     * The adUnitId parameter shadows the loader's property, so the failure event carries the id
     * the SDK reports.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdConfig2.log(error.message)
        // When the profile's unit id is null, an empty string is sent. For code 204 and message
        // "No fill", the event broadcast that follows reads "onAdFailedToLoad#204#No fill".
        broadcastAdCallback(
            context, adProfile, "ad_failed", "applovin_open_bidding",
            adProfile?.adUnitId ?: "", adProfile?.zone
        )
        // Failure broadcasts are encoded as "onAdFailedToLoad#code#message".
        AdRequestFactory.sendAdEventBroadcast(
            context,
            "onAdFailedToLoad#${error.code}#${error.message}"
        )
        // The listener hears of the failure only after both broadcasts, which is the reverse of
        // onAdLoaded.
        adListener?.onAdFailed(error.message)

        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            // This is the only event that carries the error code and message. Its mediation field
            // is null because no MaxAd is given on a load failure.
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_failed",
                    error.code,
                    error.message,
                    adUnitId = adUnitId,
                    adVendorMediation = null,
                    instanceId = hashCode()
                )
            )
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // The MaxError is not recorded. The event has null code and message, and nothing is
        // broadcast or sent to the listener.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_impression_failed",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    override fun onAdExpanded(ad: MaxAd) {
        // An expand is broadcast as "onAdOpened", while a collapse only logs.
        AdRequestFactory.sendAdEventBroadcast(context, "onAdOpened")
        // The debug event is named "ad_opened", matching the broadcast name rather than the SDK's
        // callback name.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_opened",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }

    override fun onAdCollapsed(ad: MaxAd) {
        // A collapse is recorded under the name "ad_closed".
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isAdEventLoggingEnabled()) {
            addError(
                AdEvent(
                    "applovin_open_bidding",
                    "ad_closed",
                    errorCode = null,
                    error = null,
                    adUnitId = ad.adUnitId ?: adUnitId,
                    adVendorMediation = "${ad.waterfall?.let { ApplovinWaterfallInfo(it).toJson() }}",
                    instanceId = hashCode()
                )
            )
        }
    }
}
