package unnamed

enum class ExecutionMode(private val displayName: String) {
    SEQUENTIAL("Sequential"),
    PARALLEL("Parallel");

    fun getDisplayName(): String = displayName

    /**
     * Exact, case-sensitive display-name match; returns null when no entry matches.
     */
    companion object Lookup {
        @JvmStatic
        fun fromDisplayName(name: String): ExecutionMode? =
            entries.firstOrNull { it.getDisplayName() == name }
    }
}
