/*
 * Pairs each on/off state with a label and looks states up by that exact label.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class ToggleState(private val displayName: String) {
    ENABLED("Enabled"),
    DISABLED("Disabled");

    fun getDisplayName(): String {
        return displayName
    }

    companion object {
        @JvmStatic
        fun findByDisplayName(name: String): ToggleState? {
            // No match, including a difference in case, yields null.
            return entries.firstOrNull { it.displayName == name }
        }
    }
}
