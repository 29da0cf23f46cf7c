/*
 * Passes each initial back-fill delay string straight to the construction-time callback, without
 * parsing or checks.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

class InitialBackFillDelayHandler(private val onInitialBackFillDelayChanged: (String) -> Unit) {
    fun handleInitialBackFillDelayChange(value: String) {
        onInitialBackFillDelayChanged(value)
    }
}
