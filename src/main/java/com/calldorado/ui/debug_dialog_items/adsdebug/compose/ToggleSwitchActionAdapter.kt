package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugActions

/**
 * Wraps each Boolean in a GamMrecShouldFillToggled; the class name does not set the action type.
 */
internal class ToggleSwitchActionAdapter(
    private val onAction: (AdsSdkDebugActions) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        dispatch(value)
    }

    fun dispatch(value: Boolean) {
        onAction(AdsSdkDebugActions.GamMrecShouldFillToggled(value))
    }
}
