/*
 * A two-state toggle with display labels; fromDisplayName returns null for unmatched text.
 */
package unnamed

enum class ToggleState(val displayedName: String) {
    ENABLED("Enabled"),
    DISABLED("Disabled");

    companion object {
        @JvmStatic
        fun fromDisplayName(name: String): ToggleState? {
            return values().firstOrNull { it.displayedName == name }
        }
    }
}
