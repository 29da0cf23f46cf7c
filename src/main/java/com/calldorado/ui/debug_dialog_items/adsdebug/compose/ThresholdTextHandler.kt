/*
 * Forwards each text unchanged to onFailThresholdChanged, with no parsing or checks; invoke and
 * emit behave the same.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

internal class ThresholdTextHandler(
    private val onFailThresholdChanged: (String) -> Unit,
) : (String) -> Unit {

    override fun invoke(text: String) {
        emit(text)
    }

    fun emit(text: String) {
        onFailThresholdChanged(text)
    }
}
