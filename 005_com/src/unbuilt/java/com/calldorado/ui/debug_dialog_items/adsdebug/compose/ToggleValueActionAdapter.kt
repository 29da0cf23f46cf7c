package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugAction

/**
 * Wraps each Boolean in a ToggleSwitchAction and passes it to onAction unchanged.
 */
internal class ToggleValueActionAdapter(
    private val onAction: (AdsSdkDebugAction) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        dispatch(value)
    }

    fun dispatch(value: Boolean) {
        onAction(AdsSdkDebugAction.ToggleSwitchAction(value))
    }
}
