/*
 * Reports the AdProviderType bound at construction to onAdProviderTypeChange, then passes false to
 * setIsTypeListExpanded; ProviderTypeMenuContent builds one per menu item as its click handler.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType

internal class SelectProviderTypeAction(
    private val onAdProviderTypeChange: (AdProviderType) -> Unit,
    private val value: AdProviderType,
    private val isTypeListExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        selectProviderType()
    }

    fun selectProviderType() {
        onAdProviderTypeChange(value)
        isTypeListExpanded.setIsTypeListExpanded(false)
    }
}
