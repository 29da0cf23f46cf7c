/*
 * Holds the umlaut settings together with flags for enablement and accepted conditions.
 */
package unnamed

data class Config(
    val umlautConfig: UmlautConfig,
    val isUmlautEnabled: Boolean,
    val isRunConditionAccepted: Boolean,
    val isCfgCalldoradoAccepted: Boolean
)
