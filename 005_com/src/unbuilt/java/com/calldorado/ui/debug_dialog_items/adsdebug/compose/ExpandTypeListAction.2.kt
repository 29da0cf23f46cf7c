package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import androidx.compose.runtime.MutableState

/**
 * Holds the state object itself, so expanding changes what every reader of that state sees.
 */
class ExpandTypeListAction(private val isTypeListExpanded: MutableState<Boolean>) {
    fun expandTypeList() {
        isTypeListExpanded.setIsTypeListExpandedValue(true)
    }
}
