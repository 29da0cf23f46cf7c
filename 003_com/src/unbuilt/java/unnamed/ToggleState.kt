package unnamed

/**Type enum with utility for display name lookup*/
enum class ToggleState(val displayedName: String) {
	ENABLED("Enabled"),
	DISABLED("Disabled");

	companion object {
		@JvmStatic
		fun fromDisplayName(name: String): ToggleState? {
			// Exact, case-sensitive match; any other text, including "enabled", yields null.
			return entries.find { it.displayedName == name }
		}
	}
}
