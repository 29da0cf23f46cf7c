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
import com.calldorado.ad.AdResultSet
import com.calldorado.android.R
import com.calldorado.configs.AdConfig
import com.calldorado.configs.Configs
import com.calldorado.ui.aftercall.AdClickOverlay
import com.calldorado.ui.aftercall.fragments.AftercallViewModel.Event
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage
import com.calldorado.util.CustomizationUtil
import com.calldorado.util.DeviceUtil
import com.calldorado.util.ViewUtil
import kotlinx.coroutines.launch
import unnamed.AdLimitOverlay
import unnamed.ClogLogger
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
        lifecycleScope.launch {
            // Events are collected only while the fragment is resumed. Collection stops on pause
            // and restarts on the next resume, so the pager and ad container are never touched
            // from a paused fragment.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mViewModel.events.collect { event ->
                    when (event) {
                        is Event.DarkModeChanged -> mAftercallViewPager.onDarkModeChanged(event.isDarkMode)
                        is Event.PermissionResult -> mAftercallViewPager.onPermissionResult(event.requestCode, event.permissions, event.grantResults)
                        is Event.Update -> mAftercallViewPager.update(event.data)
                        is Event.NotifyDestroyed -> onNotifyAftercallDestroyed()
                        is Event.AdShown -> mAftercallViewPager.updateAfterAdShown()
                        is Event.AdReady -> onAdReady(event.adView)
                        is Event.LayoutAdjust -> adjustLayoutAfterAdLoad()
                        is Event.GlobalLayout -> onGlobalLayout(event.layoutListener, event.isAdSet, event.layoutMaxHeight, event.layoutMinHeight, event.onScroll)
                    }
                }
            }
        }
    }

    private fun onToggleOverlay(adResultSet: AdResultSet?) {
        if (mConfigs.aftercallConfig.isInCallerIdActivity) return
        if (adResultSet == null) return
        var adOverlayModel: SettingEntry? = null

        // Attaches the click overlay once the ad container has been laid out
        mAdLayoutContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                ClogLogger.debug(tag, "adoverlay onGlobalLayout()")
                val adOverlayList = ProviderList.loadProviders(requireContext())

                if (adOverlayList == null) {
                    ClogLogger.debug(tag, "adoverlay onGlobalLayout: adOverlayList is null")
                } else if (adOverlayList.isEmpty()) {
                    ClogLogger.debug(tag, "adoverlay onGlobalLayout: adOverlayList is empty")
                } else {
                    ClogLogger.debug(tag, "adoverlay onGlobalLayout: adOverlayList is ok")
                    val provider = adResultSet.profileModel?.provider
                    if (provider != null) {
                        // Providers are looked up by the ad profile's provider name, lowercased
                        // with the device locale.
                        adOverlayModel = adOverlayList.findByProvider(provider.lowercase(Locale.getDefault()))
                    } else {
                        ClogLogger.debug(tag, "adoverlay onGlobalLayout: adResultset null or adprofilemodel invalid")
                    }
                }

                // Returning here leaves the listener registered, so the provider lookup runs again
                // on the next layout pass until a model is found.
                adOverlayModel ?: run {
                    ClogLogger.debug(tag, "onGlobalLayout: Ad Overlay model is null")
                    return
                }

                try {
                    val model = adOverlayModel
                    if (model != null) {
                        val clickOverlayRaw: String = model.value
                        // An empty overlay value also returns before the listener is removed.
                        if (TextUtils.isEmpty(clickOverlayRaw)) return

                        mAdClickOverlay =
                            AdClickOverlay(requireContext(), mAdLayoutContainer, model)
                        mAdClickOverlay?.waitForLayout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached only after an overlay attempt, so a successful attach happens once per
                // listener.
                mAdLayoutContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun onAftercallAdClicked(adClickBehaviour: AdConfig.AdClickBehaviour) {
        if (mConfigs.aftercallConfig.isInCallerIdActivity) return
        when (adClickBehaviour) {
            AdConfig.AdClickBehaviour.PERMANENT_FULL_OVERLAY -> {
                AdLimitOverlay.showOverlay(requireContext(), mAdLayoutContainer)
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

    private fun onAdReady(adView: View, adResultSet: AdResultSet) {
        ClogLogger.debug(tag, "adView=$adView")
        ClogLogger.debug(tag, "adView dim = ${adView.width}, ${adView.height}")
        (adView.parent as? ViewGroup)?.removeAllViews()
        mAdLayoutContainer.removeAllViews()
        if (mConfigs.aftercallConfig.isInCallerIdActivity) {
            ClogLogger.debug(tag, "run: In CallerIdActivity sending the view to the card")
            // The first page is expected to be the cards page. If it is not, the cast yields null
            // and the loaded ad is not shown anywhere.
            val cardsViewPage = mAftercallViewPager.pages[0] as? CardsViewPage
            cardsViewPage?.onAdLoaded(adResultSet)
        } else {
            mAdLayoutContainer.addView(adView)
        }
        mAdParentContainerLayout.isClickable = false
    }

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
            mViewModel.onWeatherCardClicked()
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
