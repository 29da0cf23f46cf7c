package com.calldorado.ui.debug_dialog_items.adsdebug.compose

import com.calldorado.ui.debug_dialog_items.adsdebug.AdsSdkDebugActions

/**
 * Wraps each String in a GamNativeAdUnitIdChanged. The text is passed on as is, even when empty.
 */
internal class TextInputActionAdapter(
    private val onAction: (AdsSdkDebugActions) -> Unit,
) : (String) -> Unit {

    override fun invoke(value: String) {
        dispatch(value)
    }

    fun dispatch(value: String) {
        onAction(AdsSdkDebugActions.GamNativeAdUnitIdChanged(value))
    }
}
