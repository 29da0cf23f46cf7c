/*
 * Hosts a Compose-based ads SDK debug screen inside a debug fragment layout. onAttach creates the
 * two repositories and keeps the application and app context, so these must be set before getView
 * builds the composition that reads them. Each of the two view models is built by a factory that
 * gets a repository plus callbacks into the fragment for opening the mediation and creative
 * debuggers and for sharing logs. When the ads SDK instance is null, the debugger actions only
 * show a toast.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R

class AdsSdkDebugFragment : DebugFragment() {

    private lateinit var cdoAdsDebugRepository: AdConfig2
    private lateinit var inAppAdsDebugRepositoryImpl: AdKeyProvider
    private lateinit var calldoradoApplication: CalldoradoApplication
    private lateinit var appContext: Context
    protected override val layoutId = R.layout.cdo_debug_ads_fragment
    override val title = "AdsSdk"

    /**
     * Both hooks do nothing because the content is built in getView instead.
     */
    protected override fun bindViews(layout: View) = Unit

    override fun setup() = Unit

    override fun onAttach(context: Context) {
        super.onAttach(context)
        cdoAdsDebugRepository = BannerAdSettings(context)
        inAppAdsDebugRepositoryImpl = AdConfigStore(context)
        calldoradoApplication = CalldoradoApplication.getInstance(context)
        // Stored so the toasts use the application context rather than the fragment's attached
        // context.
        appContext = context.applicationContext
    }

    protected override fun getView(view: View): View {
        val composeView: ComposeView = view.findViewById(R.id.compose_view)
        // Disposes the composition when the view tree's lifecycle is destroyed, so it follows the
        // fragment's view rather than the window.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent { AdsSdkDebugScreen(this) }
        return view
    }

    private fun onOpenApplovinDebugActivity() {
        // When getAdsSdk() returns null, only a long toast is shown and no debugger opens.
        if(calldoradoApplication.getAdsSdk() == null){
            Toast.makeText(appContext, "Please make a call first in order to start the ads sdk", Toast.LENGTH_LONG).show()
        }else{
            calldoradoApplication.getAdsSdk().showApplovinMediationDebugger()
        }
    }

    private fun onOpenApplovinCreativeDebugActivity() {
        if(calldoradoApplication.getAdsSdk() == null){
            Toast.makeText(appContext, "Please make a call first in order to start the ads sdk", Toast.LENGTH_LONG).show()
        }else{
            calldoradoApplication.getAdsSdk().showApplovinCreativeDebugger()
        }
    }

    private fun onShareLogs(logs: String) {
        // Plain-text send intent, wrapped in a chooser so the user picks the target app.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, logs)
        }
        startActivity(Intent.createChooser(intent, "Share via"))
    }

    companion object {

        @Composable
        private fun AdsSdkDebugScreen(fragment: AdsSdkDebugFragment) {
            MaterialTheme {
                AdsDebugContent(fragment)
            }
        }

        @Composable
        private fun AdsDebugContent(fragment: AdsSdkDebugFragment) {
            val repository = fragment.cdoAdsDebugRepository
            // viewModel returns the instance already held by the owner across recompositions, so
            // the factory and its callbacks matter only on first creation.
            val adsViewModel: AdsDebugViewModel = viewModel(
                factory = DebugViewModelFactory(
                    repository = repository,
                    onOpenMediationDebugger = remember(fragment) { { fragment.onOpenApplovinDebugActivity() } },
                    onOpenCreativeDebugger = remember(fragment) { { fragment.onOpenApplovinCreativeDebugActivity() } },
                    onShareLogs = remember(fragment) { { logs -> fragment.onShareLogs(logs) } }
                )
            )

            val inAppAdsRepository = fragment.inAppAdsDebugRepositoryImpl
            val inAppAdsViewModel: InAppAdsDebugViewModel = viewModel(
                factory = InAppAdsDebugViewModelFactory(
                    repository = inAppAdsRepository,
                    onOpenMediationDebugger = remember(fragment) { { fragment.onOpenApplovinDebugActivity() } },
                    onOpenCreativeDebugger = remember(fragment) { { fragment.onOpenApplovinCreativeDebugActivity() } },
                    onShareLogs = remember(fragment) { { logs -> fragment.onShareLogs(logs) } }
                )
            )

            // Both view models drive one combined screen.
            AdsDebugScreen(
                cdoAdsSdkDebugViewModel = adsViewModel,
                inAppAdsSdkDebugViewModel = inAppAdsViewModel
            )
        }
    }
}
