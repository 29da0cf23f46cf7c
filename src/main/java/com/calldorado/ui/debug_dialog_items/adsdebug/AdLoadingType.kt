/*
 * Lists the ad loading modes the debug screen offers, each paired with the label shown for it.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdLoadingType(private val displayName: String) {
    SEQUENTIAL("Sequential"),
    PARALLEL("Parallel");

    /**
     * The label is private, so this getter is the only way to read it.
     */
    fun getDisplayName(): String = displayName

    /**
     * Exact, case-sensitive display-name match; returns null when no entry matches.
     */
    companion object Lookup {
        @JvmStatic
        fun fromDisplayName(name: String): AdLoadingType? =
            entries.firstOrNull { it.getDisplayName() == name }
    }
}
