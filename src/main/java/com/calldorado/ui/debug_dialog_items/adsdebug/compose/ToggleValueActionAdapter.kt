package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugActions

/**
 * Wraps each Boolean in an AdmobShouldFillToggled and passes it to onAction unchanged.
 */
internal class ToggleValueActionAdapter(
    private val onAction: (AdsSdkDebugActions) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        dispatch(value)
    }

    fun dispatch(value: Boolean) {
        onAction(AdsSdkDebugActions.AdmobShouldFillToggled(value))
    }
}
