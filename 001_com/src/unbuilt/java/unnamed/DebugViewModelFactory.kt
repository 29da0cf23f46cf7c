/*
 * Supplies the ads debug screen's view model. It passes along the repository and three callbacks:
 * two open debug screens and one shares logs from a file path.
 */
package unnamed

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

@StabilityInferred(parameters = 0)
internal class DebugViewModelFactory(
    private val repository: DebugRepository,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit,
    private val onShareLogs: (path: String) -> Unit,
) : ViewModelProvider.Factory {
    /**
     * modelClass and extras are not read; each call builds a new AdsDebugViewModel and casts it
     * unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return AdsDebugViewModel(
            repository = repository,
            onOpenApplovinDebug = onOpenApplovinDebug,
            onOpenApplovinCreativeDebug = onOpenApplovinCreativeDebug,
            onShareLogs = onShareLogs,
        ) as T
    }
}
