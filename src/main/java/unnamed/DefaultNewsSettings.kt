package unnamed

/**
 * Adds nothing of its own; all behaviour comes from LocalizedStrings.Base.
 */
internal class DefaultNewsSettings : LocalizedStrings.Base()
