package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected.
 * Holds the state object itself, so expanding changes what every reader of that state sees.
 */
internal class ExpandTypeListAction(
    private val isTypeListExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        expand()
    }

    fun expand() {
        // Always writes true, so calling it again while expanded changes nothing.
        isTypeListExpanded.setIsTypeListExpanded(true)
    }

    fun expandTypeList() {
        isTypeListExpanded.setIsTypeListExpanded(true)
    }
}
