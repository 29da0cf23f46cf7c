package unnamed

/**
 * Declaration order gives PRIMARY ordinal 0 and SECONDARY ordinal 1.
 */
enum class Priority {
    PRIMARY,
    SECONDARY
}
