package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected.
 * Holds the state object itself, so collapsing changes what every reader of that state sees.
 */
internal class CollapseTypeListAction(
    private val isTypeListExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        collapse()
    }

    fun collapse() {
        // Always writes false, so repeated calls leave the list collapsed.
        isTypeListExpanded.setIsTypeListExpanded(false)
    }

    fun collapseTypeList() {
        isTypeListExpanded.setIsTypeListExpanded(false)
    }
}
