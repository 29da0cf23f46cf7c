package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugAction

/**
 * Wraps each Boolean in a ToggleEnabledAction; the class name does not set the action type.
 */
internal class ToggleSwitchActionAdapter(
    private val onAction: (AdsSdkDebugAction) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        dispatch(value)
    }

    fun dispatch(value: Boolean) {
        onAction(AdsSdkDebugAction.ToggleEnabledAction(value))
    }
}
