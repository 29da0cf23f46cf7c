/*
 * Forwards each back-fill delay text change, unparsed, to the callback supplied at construction.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

class BackFillDelayHandler(private val onBackFillDelayChanged: (String) -> Unit) {
    fun handleBackFillDelayChange(value: String) {
        onBackFillDelayChanged(value)
    }
}
