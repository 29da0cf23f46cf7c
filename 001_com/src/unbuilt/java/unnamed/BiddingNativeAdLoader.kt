/*
 * Loads one native ad through the Google ads SDK for an ad profile and shows it inside a
 * LinearLayout that exists from construction on. loadAd checks the fill flag, starts loadBiddingAd
 * and may record a requested event. The SDK then calls the companion's onNativeAdLoaded, which
 * stores the ad and draws it with renderNativeAd. onAdEvent sets the destroyed flag shared with
 * that callback, so an ad that arrives afterwards is destroyed instead of shown.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil

import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdLoader2
import com.calldorado.ad.data_models.AdProfileModel
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoNativeAdLayout2Binding
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.ViewUtil
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class BiddingNativeAdLoader(context: Context, adProfileModel: AdProfileModel) :
    AdLoader2(context, adProfileModel) {
    /**
     * Returned as adView. Callers can attach it before the ad arrives because rendering replaces
     * its children in place.
     */
    private val container: LinearLayout
    /**
     * Set only by onNativeAdLoaded and destroyed in onAdEvent.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Written by onAdEvent and read in onNativeAdLoaded to drop ads that land after teardown.
     */
    private var destroyed = false
    /**
     * Reports true whether or not nativeAd has been set.
     */
    override val isLoaded: Boolean
        get() = true

    init {
        container = LinearLayout(context)
    }

    override fun loadAd(context: Context?) {
        // A profile without fill returns before any network request is made or any event is
        // recorded.
        if (!adProfile.isFill) {
            AdLoaderBase2.log("Force no fill")
            return
        }
        loadBiddingAd()
        // The requested event is added only after the load starts and only when open bidding is
        // on. The profile's hash code ties the event to this profile.
        if (CalldoradoApplication.getInstance(context).configs.adConfig.isOpenBiddingEnabled()) addToEvents(
            AdEvent(
                "dfp_open_bidding",
                "ad_requested", null, null, adProfile.adUnitId,
                null, adProfile.hashCode()
            )
        )
    }

    fun loadBiddingAd() {
        DebugLogger.debug(TAG, "load: started")
        // When the test flag is set, a fixed ad unit replaces the profile's own one.
        val adUnitId: String? = if (adProfile.isUseTestAdunit(context)) {
            "ca-app-pub-3940256099942544/2247696110"
        } else {
            adProfile.adUnitId
        }
        val builder = AdLoader.Builder(context, adUnitId)
        // The loaded ad goes through the companion helper, so the destroyed check runs before
        // rendering.
        builder.forNativeAd { onLoad: NativeAd ->
            onNativeAdLoaded(
                this,
                onLoad
            )
        }
        val adLoader = builder.withAdListener(AdEventListener(context, this))
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build()
            )
            .build()
        // Errors thrown while building or starting the request are only logged and produce no
        // event here. Failures reported later by the SDK go to the AdEventListener set above.
        try {
            DebugLogger.debug(TAG, "LOADE NOW")
            adLoader.loadAd(AdRequestFactory.buildAdRequest(context, adProfile))
        } catch (exception: Exception) {
            DebugLogger.debug(
                TAG, "load: Error occurred while trying to load"
            )
        }
    }

    override val adView: ViewGroup
        get() = container

    override fun onAdEvent() {
        destroyed = true
        // Releases the ad currently shown. The flag set above makes later arrivals get destroyed
        // too.
        if (nativeAd != null) nativeAd!!.destroy()
    }

    private fun renderNativeAd() {
        DebugLogger.debug(
            TAG, "displayNativeAd: parent = " + container + ", native = "
                    + nativeAd + ", provider = " + nativeAd?.responseInfo?.mediationAdapterClassName
        )
        val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val nativeAdBinding = DataBindingUtil.inflate<CdoNativeAdLayout2Binding>(
            inflater, R.layout.cdo_native_ad_layout_2, null,
            false
        )
        val app = CalldoradoApplication.getInstance(context)
        var accentColor: Int

        // Falls back to black when the application or its color customization is missing.
        accentColor = app?.colorCustomization?.getAccentColor(context) ?: Color.BLACK

        // White text is kept unless it barely contrasts with the accent. A black accent gives a
        // contrast of about 21 and gets white text. A pure yellow accent gives about 1.07 and gets
        // black text.
        val accentTextColor = if (ColorUtils.calculateContrast(
                Color.WHITE,
                accentColor
            ) > 1.5
        ) Color.WHITE else Color.BLACK

        // Title -----------------------------------------------------------------------------------
        nativeAdBinding.nativeTemplate1TitleTv.text = nativeAd?.headline
        nativeAdBinding.nativeTemplateRoot.headlineView =
            nativeAdBinding.nativeTemplate1TitleTv

        // Provider -----------------------------------------------------------------------------------
        if (!nativeAd?.advertiser.isNullOrEmpty()) {
            nativeAdBinding.nativeTemplate1SponsoredTv.text = nativeAd?.advertiser
            nativeAdBinding.nativeTemplateRoot.advertiserView =
                nativeAdBinding.nativeTemplate1SponsoredTv
        } else {
            nativeAdBinding.nativeTemplate1SponsoredTv.visibility = View.GONE
        }

        // Body -----------------------------------------------------------------------------------
        nativeAdBinding.nativeTemplate1BodyTv.text = nativeAd?.body
        nativeAdBinding.nativeTemplateRoot.bodyView = nativeAdBinding.nativeTemplate1BodyTv

        // CTA button -----------------------------------------------------------------------------
        nativeAdBinding.nativeTemplate1CtaBtn.text = nativeAd?.callToAction
        nativeAdBinding.nativeTemplate1CtaBtn.setTextColor(accentTextColor)
        // The pressed state uses the color manipulateColor returns for the accent with factor 0.7.
        // All other states use the accent itself.
        nativeAdBinding.nativeTemplate1CtaBtn.background = createPressedStateDrawable(
            accentColor,
            CustomizationUtil.manipulateColor(accentColor, 0.7f)
        )
        nativeAdBinding.nativeTemplateRoot.callToActionView =
            nativeAdBinding.nativeTemplate1CtaBtn

        // Media -----------------------------------------------------------------------------------
        val mediaContent = nativeAd?.mediaContent
        // Without media content the media view stays unregistered.
        if (mediaContent != null) {
            nativeAdBinding.nativeTemplate1Media.setMediaContent(mediaContent)
            nativeAdBinding.nativeTemplateRoot.mediaView =
                nativeAdBinding.nativeTemplate1Media
        }

        // Attribution -----------------------------------------------------------------------------
        ViewUtil.changeDrawableColor(
            nativeAdBinding.nativeTemplateDfpAttributionTv.background,
            accentColor
        )
        nativeAdBinding.nativeTemplateDfpAttributionTv.setTextColor(accentTextColor)

        // DFP -------------------------------------------------------------------------------------
        if (nativeAd?.responseInfo?.mediationAdapterClassName == "com.google.ads.mediation.admob.AdMobAdapter") {
            DebugLogger.debug(TAG, "buildNativeLayout: DFP layout")
            nativeAdBinding.nativeTemplateTopSpaceView.visibility = View.GONE
        }
        // The ad is bound only after all asset views above have been assigned to the root.
        nativeAd?.let { nativeAdBinding.nativeTemplateRoot.setNativeAd(it) }
        // Clearing first means a second render leaves only one ad layout in the container.
        container.removeAllViews()
        container.addView(nativeAdBinding.root)
    }

    private fun createPressedStateDrawable(colorNormal: Int, colorPressed: Int): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first entry that matches, and the empty state set matches any
        // state. The pressed entry must therefore be added before it.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(colorPressed))
        stateListDrawable.addState(intArrayOf(), ColorDrawable(colorNormal))
        return stateListDrawable
    }

    companion object {
        private const val TAG = "BiddingAdLoader"

        // An ad that arrives after the loader was destroyed is released right away
        private fun onNativeAdLoaded(nativeAdLoader: BiddingNativeAdLoader, nativeAd: NativeAd) {
            if (nativeAdLoader.destroyed) {
                nativeAd.destroy()
                return
            }
            nativeAdLoader.nativeAd = nativeAd
            nativeAdLoader.renderNativeAd()
        }
    }
}
