/*
 * Shows an ads debug screen, built with Compose, inside a debug dialog fragment. onAttach must run
 * first: it builds the debug settings, fetches the application instance and keeps the application
 * context. setupComposeView then fills the layout's ComposeView with AdsDebugScreen. The screen's
 * view model gets the settings and two callbacks. Each callback opens an AppLovin debugger, or
 * shows a toast while no ad manager exists.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.ui.debug_dialog_items.adsdebug.AdDebugController
import com.calldorado.ui.debug_dialog_items.adsdebug.AdDebugSettings
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModel
import com.calldorado.ui.debug_dialog_items.adsdebug.AdsDebugViewModelFactory
import com.calldorado.ui.debug_dialog_items.adsdebug.compose.AdsDebugScreen

class AdsSdkDebugFragment : BaseDebugFragment() {

    private lateinit var calldoradoApplication: CalldoradoApplication

    /**
     * Settings source handed to the view model factory, built as an AdDebugController from the
     * attaching context.
     */
    private lateinit var adsDebugRepository: AdDebugSettings

    /**
     * Application context rather than the attaching activity, used only for the toasts in the
     * debugger callbacks.
     */
    private lateinit var appContext: Context

    override fun getLayoutResId(): Int {
        return R.layout.cdo_debug_ads_fragment // make sure this XML contains a ComposeView
    }

    /**
     * Nothing to do here, because all content is set in setupComposeView.
     */
    override fun onLayoutReady(layout: View) {

    }

    override fun getTitle(): String {
        return "AdsSdk"
    }

    override fun onPostCreate() {

    }

    /**
     * Reads adManager on each press, so the mediation debugger opens as soon as the manager
     * exists. Until then a long toast asks the user to make a call.
     */
    private fun onOpenApplovinDebugActivity() {
        if (calldoradoApplication.adManager == null) {
            Toast.makeText(
                appContext,
                "Please make a call first in order to start the ads sdk",
                Toast.LENGTH_LONG
            ).show()
        } else {
            calldoradoApplication.adManager.showApplovinMediationDebugger()
        }
    }

    /**
     * Same null check as the mediation path, but opens the creative debugger.
     */
    private fun onOpenApplovinCreativeDebugActivity() {
        if (calldoradoApplication.adManager == null) {
            Toast.makeText(
                appContext,
                "Please make a call first in order to start the ads sdk",
                Toast.LENGTH_LONG
            ).show()
        } else {
            calldoradoApplication.adManager.showApplovinCreativeDebugger()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These fields are set here so they exist before setupComposeView and the debugger
        // callbacks read them; reading either lateinit earlier throws.
        adsDebugRepository = AdDebugController(context)
        calldoradoApplication = CalldoradoApplication.getInstance(context)
        appContext = context.applicationContext
    }

    override fun setupComposeView(view: View): View {

        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        // Ties disposal of the composition to the view tree's lifecycle, so the content is torn
        // down with the fragment's view.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            MaterialTheme {

                // viewModel() returns the stored instance for this owner when one exists. The
                // factory and its bound callbacks are used only when the model is first created.
                val viewModel: AdsDebugViewModel = viewModel(
                    factory = AdsDebugViewModelFactory(
                        adsDebugRepository,
                        ::onOpenApplovinDebugActivity,
                        ::onOpenApplovinCreativeDebugActivity
                    )
                )

                AdsDebugScreen(viewModel)

            }
        }

        // Returns the same view it was given, now with the ComposeView filled.
        return view
    }


}
