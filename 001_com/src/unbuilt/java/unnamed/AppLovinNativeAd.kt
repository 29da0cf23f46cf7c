/*
 * Loads one native ad through the AppLovin MAX native loader and shows it inside a FrameLayout
 * that this loader owns. loadAd runs on a background coroutine and hands control to loadAd2 once
 * the shared SDK holder reports back. loadAd2 checks the ad unit ID, the fill flag and the SDK
 * state, then builds the MaxNativeAdLoader, attaches the listeners and requests an ad. On success
 * the listener picks a layout template from the media aspect ratio, renders the ad into it and
 * swaps it into adContainer2, which isLoaded and getAdView both read. The failure and click
 * callbacks report through adListener, broadcasts and optional custom events.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader2
import com.calldorado.ad.AdStatsHelper
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.util.IntentUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class AppLovinNativeAd(context: Context, adProfileModel: AdProfileModel) :
    AdLoader2(context, adProfileModel) {

    companion object

    /**
     * Set only in loadAd2. The listener that uses it is registered on this same loader, so it is
     * always initialized before any callback runs.
     */
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * Holds the ad currently on screen so the next successful load can destroy it before replacing
     * it.
     */
    private var currentAd: MaxAd? = null
    /**
     * The one view handed to hosts across reloads. Its child count is the loaded flag.
     */
    private val adContainer2 = FrameLayout(context)
    private val nativeAdListener = object : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            // Starts as the view supplied by the SDK. It is replaced by a template view only when
            // the ad carries native assets, and may stay null.
            var nativeAdView1 = nativeAdView

            // Destroys the previous ad before the new one is stored further down, so only one ad
            // is kept alive at a time.
            if (currentAd != null) {
                nativeAdLoader.destroy(currentAd)
            }

            ad.nativeAd?.let {
                var mediaContentAspectRatio = it.mediaContentAspectRatio
                ClogLogger.debug(
                    TAG,
                    "onNativeAdLoaded: media content aspect ratio = $mediaContentAspectRatio"
                )

                // The SDK may report the ratio as NaN or 0. In that case it is taken as width /
                // height of the main image drawable (600 high and 1200 wide gives 2.0), or 1.9 when
                // either size is missing. If that throws, the NaN or 0 stays.
                if (mediaContentAspectRatio.isNaN() || mediaContentAspectRatio == 0f) {
                    mediaContentAspectRatio = try {
                        val intrinsicHeight =
                            it.mainImage?.drawable?.intrinsicHeight?.toFloat() ?: 0f
                        val intrinsicWidth = it.mainImage?.drawable?.intrinsicWidth?.toFloat() ?: 0f
                        if (intrinsicHeight > 0f && intrinsicWidth > 0f) {
                            val ret = intrinsicWidth / intrinsicHeight
                            ClogLogger.debug(
                                TAG,
                                "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic height = $intrinsicHeight"
                            )
                            ClogLogger.debug(
                                TAG,
                                "onNativeAdLoaded: aspect ratio is nan or 0f, intrinsic width = $intrinsicWidth"
                            )
                            ret
                        } else
                            1.9f
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mediaContentAspectRatio
                    }
                }
                // A ratio that is still NaN or 0 is passed as 0f, which rounds to 0.0, matches no
                // range and selects the default 1.91 template.
                nativeAdView1 = if (mediaContentAspectRatio.isNaN() || mediaContentAspectRatio == 0f) {
                    createNativeAdView(0f)
                } else {
                    createNativeAdView(mediaContentAspectRatio)
                }
                // Binds the ad's assets into the freshly inflated template.
                nativeAdLoader.render(nativeAdView1, ad)
            }

            // Typed as TextView, so clicks on this privacy element open the network's site instead
            // of doing nothing.
            val sponsoredAdsBtn: TextView? =
                nativeAdView1?.findViewById(R.id.native_ad_privacy_information_icon_image)

            sponsoredAdsBtn?.setOnClickListener {
                openAppLovinSite(context, it)
            }

            broadcastAdCallback(
                context,
                adProfileModel,
                "ad_loaded",
                "applovin_open_bidding",
                adProfileModel.adunitID,
                adProfileModel.zone ?: ""
            )

            AdRequestFactory.sendAdEventBroadcast(context, "onAdLoaded")

            // Recorded only after the old ad has been destroyed. The network name is stored in the
            // shared ad config for later use.
            currentAd = ad
            val adConfig =
                CalldoradoApplication.getInstance(context).configs.adConfig
            adConfig.setAdNetwork(currentAd?.networkName)
            // Clearing first keeps at most one ad view in the container. If nativeAdView1 is null
            // the container stays empty, so isLoaded returns false even though onAdLoaded is
            // called next.
            adContainer2.removeAllViews()
            adContainer2.setBackgroundColor(Color.WHITE)
            nativeAdView1?.let { adContainer2.addView(it) }

            adListener.onAdLoaded()

            // With custom reporting on, the waterfall details are turned into JSON, or null when
            // absent, and sent as mediaUrl. refreshId is this listener object's hash code.
            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                val infoJson = try{
                    val info = ad.waterfall
                    if (info != null) {
                        ApplovinWaterfallInfo(info).toJson()
                    } else {
                        null
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }

                addError(AdEvent("applovin_open_bidding", "ad_success", adUnitId = adUnitId, mediaUrl = infoJson?.toString(), refreshId = hashCode()))
            }
        }

        private fun openAppLovinSite(context: Context, view: View) {
            try {
                val playStoreIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.applovin.com")
                )
                // NEW_TASK is needed because the context may not be an Activity. Any failure to
                // start the browser is caught and printed.
                playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(playStoreIntent)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            super.onNativeAdLoadFailed(adUnitId, error)

            broadcastAdCallback(
                context,
                adProfileModel,
                "ad_failed",
                "applovin_open_bidding",
                adProfileModel.adunitID ?: "",
                adProfileModel.zone
            )

            // A null message becomes "Unknown". The broadcast joins code and message with '#', so
            // code 3 with message "x" gives "onAdFailedToLoad#3#x".
            adListener.onAdFailed(error.message ?: "Unknown")
            AdRequestFactory.sendAdEventBroadcast(
                context,
                "onAdFailedToLoad#" + error.code + "#" + error.message
            )


            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                val infoJson = try{
                    val info = error.waterfall
                    if (info != null) {
                        ApplovinWaterfallInfo(info).toJson()
                    } else {
                        null
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
                ClogLogger.debug(TAG, "info as json = $infoJson")

                // The outer adUnitId is qualified here because the callback's adUnitId parameter
                // shadows it.
                addError(AdEvent("applovin_open_bidding", "ad_failed", error.code, error.message, this@AppLovinNativeAd.adUnitId, mediaUrl = infoJson?.toString(), refreshId = hashCode()))
            }
        }

        // A click increments the shared shown count, notifies the waterfall, broadcasts the click
        // and logs it, in that order.
        override fun onNativeAdClicked(maxAd: MaxAd) {
            super.onNativeAdClicked(maxAd)
            AdStatsHelper.incrementShownCount(CalldoradoApplication.getInstance(context))
            notifyWaterfall()
            broadcastAdClick(
                context,
                adProfileModel,
                "applovin_open_bidding",
                adProfileModel.adunitID ?: "",
                adProfileModel.zone
            )

            logClickEvent(context, "applovin_open_bidding")

            if (CalldoradoApplication.getInstance(context).configs.adConfig.isCustomAdReporting) {
                val infoJson  = try {
                    val info = maxAd.waterfall
                    if (info != null) {
                        ApplovinWaterfallInfo(info).toJson()
                    } else {
                        null
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }

                addError(AdEvent("applovin_open_bidding", "ad_click", adUnitId = adUnitId, mediaUrl = infoJson?.toString(), refreshId = hashCode()))
            }
        }
    }

    /**
     * Each early exit calls onAdFailed once and returns without creating a loader. The checks run
     * in order: empty unit ID first, then the fill flag, then the SDK instance and whether it is
     * initialized.
     */
    private fun loadAd2(context: Context) {
        if (adProfileModel.adunitID.isEmpty()) {
            adListener.onAdFailed("No ad unit ID for ApplovinNativeLoader")
            return
        }
        if (adProfileModel.isFill) {
            if (AppLovinHolder.instance.sdk == null) {
                adListener.onAdFailed("loading with a null applovin instance")
                return
            } else if (!AppLovinHolder.instance.sdk!!.isInitialized) {
                adListener.onAdFailed("loading with an uninitialized applovin instance")
                return
            } else {
                nativeAdLoader = MaxNativeAdLoader(adProfileModel.adunitID, AppLovinHolder.instance.sdk!!, context)
                nativeAdLoader.let {
                    // Set before loadAd so that every paid impression of this loader is forwarded
                    // to sendImpressionEvent.
                    it.setRevenueListener {
                        sendImpressionEvent(context, it)
                    }
                    it.setNativeAdListener(nativeAdListener)
                    it.loadAd()
                }
            }
        } else {
            adListener.onAdFailed("Force no fill")
        }
    }

    /**
     * Rounds the ratio to three decimals and picks the layout template whose range contains it.
     * Because of that rounding, the ranges leave no gaps from 0.001 to 1.4. For example, 1.25
     * selects the 1.3 template, 0.8 selects the 1 template and 0.5 selects the 0.5 template.
     * Values above 1.4, as well as 0 or negative values, fall to the 1.91 template. The media
     * container is then sized to the same ratio.
     */
    private fun createNativeAdView(ratio: Float): MaxNativeAdView {
        // Ratio rounded to three decimals
        val roundedRation = try {
            (ratio * 1000.0).roundToInt() / 1000.0
        }catch (e: Exception){
            // roundToInt throws on NaN, so a NaN ratio ends up here as 0.0 and gets the default
            // template.
            e.printStackTrace()
            0.0
        }
        ClogLogger.debug(TAG, "getDynamicAdViewFromRation: rounded ratio = $roundedRation")

        @LayoutRes
        val template = if (roundedRation in 1.201..1.4) {
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1.3")
            R.layout.cdo_applovin_native_template_1_3 //1.3X aspect ration
        } else if (roundedRation in 0.7..1.2) {
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 1")
            R.layout.cdo_applovin_native_template_1 //1X aspect ration
        } else if (roundedRation in 0.001..0.699) {
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template 0.5")
            R.layout.cdo_applovin_native_template_0_5 //0.5X aspect ration
        } else {
            ClogLogger.debug(TAG, "getDynamicAdViewFromRation: template default, 1.91")
            R.layout.cdo_applovin_native_custom_ad_view_1_91 //1.9X aspect ration
        }

        val binder =
            MaxNativeAdViewBinder.Builder(template).setOptionsContentViewGroupId(R.id.ad_options_view)
                .setTitleTextViewId(R.id.title_text_view).setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.cta_button).build()
        // Inflates the chosen template and maps its views to the ad's assets through the binder
        // IDs.
        val maxNativeAdView = MaxNativeAdView(binder, context)

        val adViewMediaViewContainer =
            maxNativeAdView.findViewById<LinearLayout>(R.id.media_view_container)
        maxNativeAdView.titleTextView.setTextColor(context.getColor(android.R.color.black))
        maxNativeAdView.bodyTextView.setTextColor(context.getColor(android.R.color.black))
        // ConstraintLayout reads the string as width to height, so "2.0" makes the media area half
        // as tall as it is wide.
        val layoutParams = adViewMediaViewContainer.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.dimensionRatio = roundedRation.toString()
        adViewMediaViewContainer.layoutParams = layoutParams

        return maxNativeAdView
    }

    /**
     * Clamps negative revenue to 0. Any network whose name contains "admob", in any case, is
     * reported as "admob". The result is sent as an ad_impression event in USD.
     */
    private fun sendImpressionEvent(context: Context, ad: MaxAd) {
        var value: Double = ad.revenue
        if (value < 0) {
            value = 0.0
        }
        val network = ad.networkName
        val source = if (network.contains("admob", true)) "admob" else ad.networkName

        val bundle = Bundle().apply {
            putString("ad_platform", "appLovin")
            putString("ad_source", source)
            putString(
                "ad_format",
                ad.format.label
            )
            putString("ad_unit_name", ad.adUnitId)
            putDouble("value", value)
            putString("currency", "USD")
        }

        IntentUtil.sendFirebaseEventIfPossibleExtended(context, "ad_impression",
            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, null, bundle)
    }

    override fun loadAd(context: Context) {
        // Runs on the Default dispatcher. loadAd2 executes only inside the callback passed to the
        // holder's initialize.
        CoroutineScope(Dispatchers.Default).launch {
            AppLovinHolder.instance.initialize(context) {
                ClogLogger.debug(TAG, "requestAd: requesting ad")
                loadAd2(context)
            }
        }
    }

    /**
     * True once an ad view has been added to the container by onNativeAdLoaded.
     */
    override fun isLoaded(): Boolean {
        return adContainer2.childCount > 0;
    }

    /**
     * Returns the same container even before any ad loads, so hosts can attach it once and have
     * later ads swap in.
     */
    override fun getAdView(): ViewGroup? {
        return adContainer2
    }
}
