package com.calldorado.ui.aftercall.fragments

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.calldorado.CalldoradoApplication
// PARKED(aftercall:AdResultSet) import com.calldorado.ad.AdResultSet
import com.calldorado.android.R
import com.calldorado.configs.AdConfig
import com.calldorado.configs.Configs
import com.calldorado.ui.aftercall.AdClickOverlay
import com.calldorado.ui.aftercall.fragments.AftercallViewModel.AftercallEvent
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.DeviceUtil
import com.calldorado.util.ViewUtil
import kotlinx.coroutines.launch
import com.calldorado.ui.aftercall.AdLimitOverlay
import com.calldorado.log.ClogLogger
import unnamed.ProviderList
import unnamed.SettingEntry
import java.util.Locale

class AftercallFragment : Fragment() {
    private val tag: String = "AftercallFragment"
    private val mViewModel: AftercallViewModel by activityViewModels()
    private var mAdClickOverlay: AdClickOverlay? = null
    internal lateinit var mAftercallViewPager: WicAftercallViewPager
    private lateinit var mAdParentContainerLayout: FrameLayout
    private lateinit var mAdLayoutContainer: FrameLayout
    private lateinit var mConfigs: Configs

    private fun setupUi() {
        // When ads are off, or the host is the caller-id activity, the whole ad area is hidden. In
        // the caller-id case the ad is handed to the cards page instead.
        if (!mConfigs.adConfig.isShowAds || mConfigs.aftercallConfig.isInCallerIdActivity) {
            mAdParentContainerLayout.visibility = View.GONE
        }

        ViewUtil.setId(mAdLayoutContainer)
    }

    private fun observeAftercallEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Events are collected only while the fragment is resumed. Collection stops on pause
            // and restarts on the next resume, so the pager and ad container are never touched
            // from a paused fragment.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mViewModel.events.collect { event ->
                    when (event) {
                        is AftercallEvent.NotifyDarkModeChanged -> mAftercallViewPager.onDarkModeChanged(event.isDarkMode)
                        is AftercallEvent.OnPermissionResult -> mAftercallViewPager.onPermissionResult(event.requestCode, event.permissions, event.grantResults)
                        is AftercallEvent.OnSearchResult -> mAftercallViewPager.update(event.search)
                        is AftercallEvent.Dismissed -> onNotifyAftercallDestroyed()
                        // PARKED(aftercall:AdShown) is Event.AdShown -> mAftercallViewPager.updateAfterAdShown()
                        is AftercallEvent.NotifyAdReady -> onAdReady(event.adView)
                        is AftercallEvent.LayoutAdjust -> adjustLayoutAfterAdLoad()
                        is AftercallEvent.OnGlobalLayout -> onGlobalLayout(event.layoutListener, mConfigs.adConfig.isShowAds, event.maxLayoutHeight, event.minLayoutHeight, event.onScroll)
                        else -> {}
                    }
                }
            }
        }
    }

    // PARKED(aftercall:AdResultSet) private fun onToggleOverlay(adResultSet: AdResultSet?) {
        // PARKED(aftercall:AdResultSet) if (mConfigs.aftercallConfig.isInCallerIdActivity) return
        // PARKED(aftercall:AdResultSet) if (adResultSet == null) return
        // PARKED(aftercall:AdResultSet) var adOverlayModel: SettingEntry? = null
// PARKED(aftercall:AdResultSet) 
        // PARKED(aftercall:AdResultSet) // Attaches the click overlay once the ad container has been laid out
        // PARKED(aftercall:AdResultSet) mAdLayoutContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            // PARKED(aftercall:AdResultSet) ViewTreeObserver.OnGlobalLayoutListener {
            // PARKED(aftercall:AdResultSet) override fun onGlobalLayout() {
                // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "adoverlay onGlobalLayout()")
                // PARKED(aftercall:AdResultSet) val adOverlayList = ProviderList.load(requireContext())
// PARKED(aftercall:AdResultSet) 
                // PARKED(aftercall:AdResultSet) if (adOverlayList == null) {
                    // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "adoverlay onGlobalLayout: adOverlayList is null")
                // PARKED(aftercall:AdResultSet) } else if (adOverlayList.isEmpty()) {
                    // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "adoverlay onGlobalLayout: adOverlayList is empty")
                // PARKED(aftercall:AdResultSet) } else {
                    // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "adoverlay onGlobalLayout: adOverlayList is ok")
                    // PARKED(aftercall:AdResultSet) val provider = adResultSet.profileModel?.provider
                    // PARKED(aftercall:AdResultSet) if (provider != null) {
                        // PARKED(aftercall:AdResultSet) // Providers are looked up by the ad profile's provider name, lowercased
                        // PARKED(aftercall:AdResultSet) // with the device locale.
                        // PARKED(aftercall:AdResultSet) adOverlayModel = adOverlayList.findByProvider(provider.lowercase(Locale.getDefault()))
                    // PARKED(aftercall:AdResultSet) } else {
                        // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "adoverlay onGlobalLayout: adResultset null or adprofilemodel invalid")
                    // PARKED(aftercall:AdResultSet) }
                // PARKED(aftercall:AdResultSet) }
// PARKED(aftercall:AdResultSet) 
                // PARKED(aftercall:AdResultSet) // Returning here leaves the listener registered, so the provider lookup runs again
                // PARKED(aftercall:AdResultSet) // on the next layout pass until a model is found.
                // PARKED(aftercall:AdResultSet) adOverlayModel ?: run {
                    // PARKED(aftercall:AdResultSet) ClogLogger.logDebug(tag, "onGlobalLayout: Ad Overlay model is null")
                    // PARKED(aftercall:AdResultSet) return
                // PARKED(aftercall:AdResultSet) }
// PARKED(aftercall:AdResultSet) 
                // PARKED(aftercall:AdResultSet) try {
                    // PARKED(aftercall:AdResultSet) val model = adOverlayModel
                    // PARKED(aftercall:AdResultSet) if (model != null) {
                        // PARKED(aftercall:AdResultSet) val clickOverlayRaw: String = model.value
                        // PARKED(aftercall:AdResultSet) // An empty overlay value also returns before the listener is removed.
                        // PARKED(aftercall:AdResultSet) if (TextUtils.isEmpty(clickOverlayRaw)) return
// PARKED(aftercall:AdResultSet) 
                        // PARKED(aftercall:AdResultSet) mAdClickOverlay =
                            // PARKED(aftercall:AdResultSet) AdClickOverlay(requireContext(), mAdLayoutContainer, model)
                        // PARKED(aftercall:AdResultSet) mAdClickOverlay?.waitForLayout()
                    // PARKED(aftercall:AdResultSet) }
                // PARKED(aftercall:AdResultSet) } catch (e: Exception) {
                    // PARKED(aftercall:AdResultSet) e.printStackTrace()
                // PARKED(aftercall:AdResultSet) }
                // PARKED(aftercall:AdResultSet) // Reached only after an overlay attempt, so a successful attach happens once per
                // PARKED(aftercall:AdResultSet) // listener.
                // PARKED(aftercall:AdResultSet) mAdLayoutContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // PARKED(aftercall:AdResultSet) }
        // PARKED(aftercall:AdResultSet) })
    // PARKED(aftercall:AdResultSet) }

    private fun onAftercallAdClicked(adClickBehaviour: AdConfig.AdClickBehaviour) {
        if (mConfigs.aftercallConfig.isInCallerIdActivity) return
        when (adClickBehaviour) {
            AdConfig.AdClickBehaviour.PERMANENT_FULL_OVERLAY -> {
                AdLimitOverlay.showAdLimitOverlay(requireContext(), mAdLayoutContainer)
            }
            AdConfig.AdClickBehaviour.NO_AD_LOADING -> {
                mAdLayoutContainer.removeAllViews()
            }
            else -> {}
        }
    }

    internal fun adjustLayoutAfterAdLoad() {
        if (!mConfigs.aftercallConfig.isInCallerIdActivity) {
            mAdParentContainerLayout.visibility = View.VISIBLE
        }
    }

    internal fun onAdReady(adView: View) {
        (adView.parent as? ViewGroup)?.removeAllViews()
        mAdLayoutContainer.removeAllViews()
        mAdLayoutContainer.addView(adView)
        mAdParentContainerLayout.isClickable = false
    }

    // PARKED(aftercall:AdResultSet) private fun onAdReady(adView: View, adResultSet: AdResultSet) {
    // PARKED(aftercall:AdResultSet)     ClogLogger.logDebug(tag, "adView=$adView")
    // PARKED(aftercall:AdResultSet)     ClogLogger.logDebug(tag, "adView dim = ${adView.width}, ${adView.height}")
    // PARKED(aftercall:AdResultSet)     (adView.parent as? ViewGroup)?.removeAllViews()
    // PARKED(aftercall:AdResultSet)     mAdLayoutContainer.removeAllViews()
    // PARKED(aftercall:AdResultSet)     if (mConfigs.aftercallConfig.isInCallerIdActivity) {
    // PARKED(aftercall:AdResultSet)         ClogLogger.logDebug(tag, "run: In CallerIdActivity sending the view to the card")
    // PARKED(aftercall:AdResultSet)         // The first page is expected to be the cards page. If it is not, the cast yields null
    // PARKED(aftercall:AdResultSet)         // and the loaded ad is not shown anywhere.
    // PARKED(aftercall:AdResultSet)         val cardsViewPage = mAftercallViewPager.pages[0] as? CardsViewPage
    // PARKED(aftercall:AdResultSet)         cardsViewPage?.onAdLoaded(adResultSet)
    // PARKED(aftercall:AdResultSet)     } else {
    // PARKED(aftercall:AdResultSet)         mAdLayoutContainer.addView(adView)
    // PARKED(aftercall:AdResultSet)     }
    // PARKED(aftercall:AdResultSet)     mAdParentContainerLayout.isClickable = false
    // PARKED(aftercall:AdResultSet) }

    private fun onNotifyFeatureRect(isAdSet: Boolean) {
        // Sizes need requireContext(), which throws once the fragment is detached.
        if (!isAdded) return
        // Builds the on-screen rect in which features count as visible. It runs from the scroll
        // view's top to the screen bottom, minus 250dp reserved for the ad when one is set. For
        // example, with the scroll view at y=300 on a 1080x2340 screen at density 3, 250dp is
        // 750px, giving Rect(0, 300, 1080, 1590).
        val location = IntArray(2)
        mAftercallViewPager.scrollView.getLocationOnScreen(location)
        val left = 0
        val top = location[1]
        val right = DeviceUtil.getScreenWidth(requireContext())
        val bottom = if (isAdSet) {
            DeviceUtil.getScreenHeight(requireContext()) - CustomizationUtil.dpToPx(requireContext(), 250)
        } else {
            DeviceUtil.getScreenHeight(requireContext())
        }
        val rect = Rect(left, top, right, bottom)
        mAftercallViewPager.setVisibleRect(rect)
    }


    internal fun onNotifyAftercallDestroyed() {
        mAdClickOverlay?.reset()
        mAftercallViewPager.onNotifyAftercallDestroyed()
    }

    internal fun onGlobalLayout(layoutListener: ViewTreeObserver.OnGlobalLayoutListener, isAdSet: Boolean, layoutMaxHeight: Int, layoutMinHeight: Int, onScroll: (Int) -> Unit) {
        if (!isAdded) return
        // The caller's listener is removed so this setup runs once per registration. After that,
        // the visible rect is recomputed on every scroll.
        mAftercallViewPager.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        onNotifyFeatureRect(isAdSet)
        mAftercallViewPager.scrollView.viewTreeObserver.addOnScrollChangedListener {
            onNotifyFeatureRect(isAdSet)
            mAftercallViewPager.onNotifyFeaturesScroll()
        }

        mAftercallViewPager.addOnScrollListener(layoutMaxHeight, layoutMinHeight) { onScroll(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configs must be loaded here, before onCreateView calls setupUi(), because every ad
        // decision reads them.
        mConfigs = CalldoradoApplication.getInstance(requireContext()).configs
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.cdo_aftercall_fragment,
            container,
            false
        )
        mAftercallViewPager = view.findViewById(R.id.aftercall_view_pager)
        mAdParentContainerLayout = view.findViewById(R.id.ad_container_ll)
        mAdLayoutContainer = view.findViewById(R.id.ad_container)

        mAftercallViewPager.setWeatherCardClickListener {
            mViewModel.dismiss()
        }
        mAftercallViewPager.setNewsCardClickListener {
            mViewModel.selectTopic(it)
        }
        mAftercallViewPager.setup()
        setupUi()

        // Started after the lateinit views are assigned, since every event handler uses them.
        observeAftercallEvents()
        return view
    }

    override fun onPause() {
        super.onPause()
        // The click overlay is paused and resumed together with the fragment.
        mAdClickOverlay?.pause()
        mAftercallViewPager.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdClickOverlay?.resume()
        mAftercallViewPager.updateUI()
        mAftercallViewPager.onResume()
    }
}
