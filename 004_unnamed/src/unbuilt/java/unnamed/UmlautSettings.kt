/*
 * Holds a UmlautConfig plus three boolean flags, with hand-written value semantics. equals and
 * hashCode both use all four fields, and toString lists them.
 */
package unnamed

class UmlautSettings(
    val umlautConfig: UmlautConfig,
    val isUmlautEnabled: Boolean,
    val isRunConditionAccepted: Boolean,
    val isCfgCalldoradoAccepted: Boolean
) {
    /**
     * The text is labelled Config(...), not UmlautSettings(...).
     */
    override fun toString(): String {
        return (
            "Config(umlautConfig=" +
                umlautConfig +
                ", isUmlautEnabled=" +
                isUmlautEnabled +
                ", isRunConditionAccepted=" +
                isRunConditionAccepted +
                ", isCfgCalldoradoAccepted=" +
                isCfgCalldoradoAccepted +
                ")"
            )
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31. It must cover the same fields equals compares, so a
        // new field needs adding to both methods.
        var result = umlautConfig.hashCode()
        result = 31 * result + isUmlautEnabled.hashCode()
        result = 31 * result + isRunConditionAccepted.hashCode()
        result = 31 * result + isCfgCalldoradoAccepted.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UmlautSettings) return false
        // Delegates to UmlautConfig's own equals, so settings equality depends on how that class
        // defines it.
        if (umlautConfig != other.umlautConfig) return false
        if (isUmlautEnabled != other.isUmlautEnabled) return false
        if (isRunConditionAccepted != other.isRunConditionAccepted) return false
        if (isCfgCalldoradoAccepted != other.isCfgCalldoradoAccepted) return false
        return true
    }
}
