/*
 * Hosts a Compose ads debug page inside the layout that the base debug fragment inflates. The view
 * model receives the ad config repository plus two callbacks, which open the AppLovin mediation
 * debugger and the creative debugger. Each callback first checks that the application's ads SDK
 * exists; if it does not, it shows a toast asking for a call first.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.ui.debug_dialog_items.debug_fragments.BaseDebugFragment

/**
 * Debug page for the ads SDK. Its lateinit fields are set in onAttach, which runs before
 * getView builds the Compose content that reads them.
 */
class AdsSdkDebugFragment : BaseDebugFragment() {

    private lateinit var adsDebugRepository: AdConfigRepository
    private lateinit var calldoradoApplication: CalldoradoApplication
    private lateinit var appContext: Context

    override fun getFragmentName(): String {
        return "AdsSdk"
    }

    override fun setLayout(): Int {
        return R.layout.cdo_debug_ads_fragment
    }

    override fun getView(view: View): View {
        // The layout returned by setLayout must contain a view with the id compose_view, or
        // findViewById returns null here.
        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        // The composition is disposed when the view tree's lifecycle is destroyed, so it follows
        // the fragment view and not window attachment.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        // viewModel() only calls the factory when no view model is stored yet, so later
        // recompositions reuse the first instance and its captured callbacks.
        composeView.setContent {
            MaterialTheme {
                // Create ViewModel using the factory
                val adsDebugViewModel: AdConfigViewModel = viewModel(

                    factory = AdsDebugViewModelFactory(
                        adsDebugRepository,
                        { onOpenApplovinDebugActivity() },
                        { onOpenApplovinCreativeDebugActivity() }
                    )
                )

                // Pass ViewModel to the AdsDebugScreen

                AdsDebugScreen(
                    adsDebugViewModel,
                )
            }
        }
        return view
    }

    override fun layoutReady(layout: View) {}

    override fun onPageSelected() {}

    /**
     * Without a null check, calling into adsSdk before any call has started the SDK would fail.
     * This check and the toast let the page open safely at any time.
     */
    private fun onOpenApplovinDebugActivity() {
        if (calldoradoApplication.adsSdk == null) {
            Toast.makeText(
                appContext,
                "Please make a call first in order to start the ads sdk",
                Toast.LENGTH_LONG
            ).show()
        } else {
            calldoradoApplication.adsSdk.showApplovinMediationDebugger()
        }
    }

    private fun onOpenApplovinCreativeDebugActivity() {
        if (calldoradoApplication.adsSdk == null) {
            Toast.makeText(
                appContext,
                "Please make a call first in order to start the ads sdk",
                Toast.LENGTH_LONG
            ).show()
        } else {
            calldoradoApplication.adsSdk.showApplovinCreativeDebugger()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // AdKeyManager is the concrete AdConfigRepository that the view model reads and writes
        // through.
        adsDebugRepository = AdKeyManager(context)
        calldoradoApplication = CalldoradoApplication.getInstance(context)
        // The application context is kept for toasts so they do not hold on to the attaching
        // activity.
        appContext = context.applicationContext
    }
}
