/*
 * Builds a CdoAdsSdkDebugViewModel from one repository and three callbacks that open debug screens
 * or share a log string.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class DebugViewModelFactory(
    private val repository: AdConfig2,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit,
    private val onShareLogs: (String) -> Unit
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The same debug view model is built whatever modelClass is requested, then cast to T.
        @Suppress("UNCHECKED_CAST")
        return CdoAdsSdkDebugViewModel(repository, onOpenApplovinDebug, onOpenApplovinCreativeDebug, onShareLogs) as T
    }
}
