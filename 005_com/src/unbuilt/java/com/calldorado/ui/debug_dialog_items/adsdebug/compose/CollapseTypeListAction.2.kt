package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState

/**
 * Holds the state object itself, so collapsing changes what every reader of that state sees.
 */
class CollapseTypeListAction(private val isTypeListExpanded: MutableState<Boolean>) {
    fun collapseTypeList() {
        isTypeListExpanded.setIsTypeListExpandedValue(false)
    }
}
