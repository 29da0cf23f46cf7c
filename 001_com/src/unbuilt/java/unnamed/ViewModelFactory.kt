/*
 * Builds the ad configuration view model from a shared repository and two callbacks that open
 * AppLovin debug screens.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(
    private val repository: AdConfigRepository,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // modelClass and extras are ignored, so every request returns an AdConfigViewModel cast to
        // T.
        @Suppress("UNCHECKED_CAST")
        return AdConfigViewModel(repository, onOpenApplovinDebug, onOpenApplovinCreativeDebug) as T
    }
}
