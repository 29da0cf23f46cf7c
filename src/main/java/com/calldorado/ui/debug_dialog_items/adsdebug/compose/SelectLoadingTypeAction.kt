/*
 * Reports the AdLoadingType bound at construction to onAdLoadingTypeChanged, then passes false to
 * setIsTypeListExpanded on the shared state; invoking the instance runs select.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType

internal class SelectLoadingTypeAction(
    private val onAdLoadingTypeChanged: (AdLoadingType) -> Unit,
    private val value: AdLoadingType,
    private val isTypeListExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        select()
    }

    fun select() {
        // The choice is reported before the list state changes.
        onAdLoadingTypeChanged(value)
        isTypeListExpanded.setIsTypeListExpanded(false)
    }
}
