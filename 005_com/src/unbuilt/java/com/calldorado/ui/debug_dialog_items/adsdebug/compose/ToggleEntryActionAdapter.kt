package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugAction

/**
 * Wraps each Boolean in a ToggleFlagAction and passes it to onAction unchanged.
 */
internal class ToggleEntryActionAdapter(
    private val onAction: (AdsSdkDebugAction) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        dispatch(value)
    }

    fun dispatch(value: Boolean) {
        onAction(AdsSdkDebugAction.ToggleFlagAction(value))
    }
}
