package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugAction

/**
 * Wraps each String in a TextValueAction. The text is passed on as is, even when empty.
 */
internal class TextValueActionAdapter(
    private val onAction: (AdsSdkDebugAction) -> Unit,
) : (String) -> Unit {

    override fun invoke(value: String) {
        dispatch(value)
    }

    fun dispatch(value: String) {
        onAction(AdsSdkDebugAction.TextValueAction(value))
    }
}
