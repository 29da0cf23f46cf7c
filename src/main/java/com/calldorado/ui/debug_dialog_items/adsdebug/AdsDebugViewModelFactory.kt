/*
 * Supplies a ViewModelProvider with an AdsDebugViewModel built from the stored settings and the
 * two debug callbacks.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class AdsDebugViewModelFactory(
    private val repository: AdDebugSettings,
    private val onOpenApplovinDebug: () -> Unit,
    private val onOpenApplovinCreativeDebug: () -> Unit
) : ViewModelProvider.Factory{
    /**
     * modelClass is ignored; an AdsDebugViewModel is always returned and cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        AdsDebugViewModel(repository, onOpenApplovinDebug, onOpenApplovinCreativeDebug) as T
}
