/*
 * Shows an ad inside a list card: it requests an ad through AdScreenObserver and places the result
 * in a FrameLayout wrapper, reporting each show or hide to the AdCardViewListener with its adapter
 * position. A spinner fills the card until setAd replaces it, and the card starts visible only
 * while the waterfall is running. Local broadcasts on the AD_BROADCAST_EVENT action switch
 * visibility as loading starts or ends with no fill. A VisibilityTracker on the ad view pauses or
 * resumes the click overlay. The receiver is registered in the constructor, so destroy must be
 * called to unregister it and reset the overlay.
 */
package com.calldorado.ui.aftercall.ad_card

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdResultSet
import com.calldorado.ad.AdScreenObserver
import com.calldorado.configs.AdConfig
import com.calldorado.ui.aftercall.AdClickOverlay
import java.util.Locale
import unnamed.AdLimitOverlay
import unnamed.ClogLogger
import unnamed.DisplayUtils
import unnamed.ProviderList

class CardAdView(
    context: Context,
    var position: Int,
    var positionInAdapter: Int,
    var mListener: AdCardViewListener
) : LinearLayout(context), VisibilityTracker.VisibilityListener {
    /**
     * Minimum card height, 266 dp converted to pixels, applied in init while only the spinner is
     * showing.
     */
    var mMinHeight = DisplayUtils.dpToPx(266)
    /**
     * Set once setAd places an ad; loadAd then returns without starting another request.
     */
    var adLoaded = false

    var mAdCLickOverlay: AdClickOverlay? = null


    var mAdWrapper: FrameLayout = FrameLayout(context)
    /**
     * Read from the ad config in init; it decides what the waterfall listener set in setAd does.
     */
    private var mAdClickBehaviour: AdConfig.AdClickBehaviour = AdConfig.AdClickBehaviour.DEFAULT

    /**
     * Only the start and no-fill extras are handled; any other value, or a missing extra, is
     * ignored.
     */
    private val adEventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra(
                "AD_BROADCAST_EVENT_EXTRA"
            )) {
                "AD_BROADCAST_START" -> this@CardAdView.onAdsLoadStart()
                "AD_BROADCAST_NO_FILL" -> this@CardAdView.onAdResultHasNoFills()
            }
        }
    }


    init {
        // Registered for the card's whole life; destroy is the only place it is unregistered.
        registerAdEventReceiver()
        val config = CalldoradoApplication.get(context).configs
        val isDarkTheme = config.communicationConfig.isDarkTheme
        mAdClickBehaviour = config.adConfig.adClickBehaviour
        setBackgroundColor(Color.parseColor(if (isDarkTheme) "#484848" else "#E4E4E4"))
        ClogLogger.debug("CardAdView", "init: $position")
        val waterfallIsRunning = CalldoradoApplication.get(context).isWaterfallRunning
        ClogLogger.debug("CardAdView", "waterfallIsRunning = $waterfallIsRunning")
        // Hidden when no waterfall is running, so an empty card takes no space until a start
        // broadcast or setAd shows it.
        visibility = if (waterfallIsRunning) VISIBLE else GONE

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        minimumHeight = mMinHeight
        gravity = Gravity.CENTER



        // Placeholder spinner; setAd clears it with removeAllViews.
        addView(ProgressBar(context))
    }


    /**
     * Looks up the filled ad's provider, lowercased, in the provider list and attaches a click
     * overlay to the wrapper only if a setting exists. Any exception is just printed, so the ad
     * still shows without an overlay.
     */
    private fun addOverlays(adResultSet: AdResultSet) {
        try {
            val list = ProviderList.loadProviders(context)
            val setting =
                list.findByProvider(adResultSet.profileModel.provider.lowercase(Locale.getDefault()))

            if (setting != null) {
                mAdCLickOverlay = AdClickOverlay(context.applicationContext, mAdWrapper, setting)
                mAdCLickOverlay?.waitForLayout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerAdEventReceiver() {
        val intentFilter = IntentFilter("AD_BROADCAST_EVENT")
        LocalBroadcastManager.getInstance(context).registerReceiver(adEventReceiver, intentFilter)
    }

    private fun unRegisterAdEventReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(adEventReceiver)
    }


    /**
     * Cards at position 0, or already holding an ad, return without requesting; otherwise the
     * result is delivered to setAd.
     */
    fun loadAd() {
        if (position == 0) {
            return
        }

        if (adLoaded) {
            return
        }
        ClogLogger.debug("CardAdView", "loadAd $position")
        AdScreenObserver(
            context,
            { adResultSet: AdResultSet? -> this@CardAdView.setAd(adResultSet) },
            AdScreenObserver.PlacementType.INCOMING,
            AdResultSet.LoadedFrom.CARD_LIST
        )
    }

    /**
     * A null result, a missing ad view or an unsuccessful fill hides the card and reports
     * onAdHidden. Otherwise the card reports onAdShown and shows the ad in the wrapper.
     */
    fun setAd(adResultSet: AdResultSet?) {
        ClogLogger.debug("CardAdView", "setAd: $adResultSet $position")


        removeAllViews()


        val adView = adResultSet?.adLoader?.getadView()

        if (adResultSet == null || adView == null) {
            mListener.onAdHidden(positionInAdapter)
            visibility = GONE
            return
        }
        if (!adResultSet.isFillSuccess) {
            visibility = GONE
            mListener.onAdHidden(positionInAdapter)
            return
        }

        // When the loader's waterfall listener fires, NO_AD_LOADING puts the spinner back,
        // PERMANENT_FULL_OVERLAY covers the wrapper, and DEFAULT does nothing.
        adResultSet.adLoader?.setWaterfallListener {
            when (mAdClickBehaviour) {
                AdConfig.AdClickBehaviour.NO_AD_LOADING -> {
                    removeAllViews()
                    addView(ProgressBar(context))
                }
                AdConfig.AdClickBehaviour.PERMANENT_FULL_OVERLAY -> {
                    AdLimitOverlay.showOverlay(context, mAdWrapper)
                }
                AdConfig.AdClickBehaviour.DEFAULT -> {}
            }
        }

        mListener.onAdShown(positionInAdapter)
        visibility = VISIBLE


        adLoaded = true

        // Starts tracking once the ad view is attached; onSeen fires after more than 1100 ms
        // counted as mostly visible.
        VisibilityTracker(this, 1100).attachToView(adView)

        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // A view can have only one parent, and addView throws if it already has one, so it is
        // first removed from any earlier container.
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }

        mAdWrapper.addView(adView, lp)

        addView(mAdWrapper)

        // Runs last because the overlay attaches to the wrapper that now holds the ad.
        addOverlays(adResultSet)
    }


    /**
     * post defers the visibility change and listener call to the view's message queue.
     */
    fun onAdsLoadStart() {
        ClogLogger.debug("CardAdView", "onAdsLoadStart: ")
        post {
            visibility = VISIBLE
            mListener.onAdShown(positionInAdapter)
        }

    }

    fun onAdResultHasNoFills() {
        ClogLogger.debug("CardAdView", "onAdResultHasNoFills: ")
        post {
            visibility = GONE
            mListener.onAdHidden(positionInAdapter)
        }
    }

    /**
     * Same effect as no fill, but the receiver never calls it; callers must invoke it directly.
     */
    fun onAdResultNoConnections() {
        ClogLogger.debug("CardAdView", "onAdResultNoConnections: ")
        post {
            visibility = GONE
            mListener.onAdHidden(positionInAdapter)
        }
    }

    /**
     * Call when the card is discarded, or the receiver registered in init stays registered.
     */
    fun destroy() {
        mAdCLickOverlay?.reset()
        unRegisterAdEventReceiver()
    }

    override fun onSeen() {
        ClogLogger.debug("CardAdView", "onSeen: $position")
    }

    /**
     * The overlay is paused while half or more of the ad is off screen and resumed in onVisible.
     */
    override fun onHidden() {
        super.onHidden()
        mAdCLickOverlay?.pause()
    }

    override fun onVisible() {
        super.onVisible()
        mAdCLickOverlay?.resume()
    }
}
