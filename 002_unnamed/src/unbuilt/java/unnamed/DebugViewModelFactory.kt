/*
 * Supplies ViewModelProvider with a DebugViewModel that receives this factory's repository and
 * three callbacks unchanged.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class DebugViewModelFactory(
    private val repository: DebugRepository,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit,
    private val onShareLogs: (String) -> Unit
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and extras and builds a DebugViewModel for every request.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        DebugViewModel(repository, onOpenApplovinDebug, onOpenApplovinCreativeDebug, onShareLogs) as T
}
