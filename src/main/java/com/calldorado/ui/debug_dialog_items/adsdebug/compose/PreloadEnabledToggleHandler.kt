/*
 * Relays each preload on/off toggle value unchanged to the callback given at construction.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose

class PreloadEnabledToggleHandler(private val onIsPreloadEnabledToggle: (Boolean) -> Unit) {
    fun handlePreloadToggle(enabled: Boolean) {
        onIsPreloadEnabledToggle(enabled)
    }
}
