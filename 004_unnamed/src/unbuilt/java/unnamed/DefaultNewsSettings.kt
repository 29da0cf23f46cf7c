package unnamed

/**
 * Adds nothing of its own; all behaviour comes from SettingsBaseImpl.
 */
internal class DefaultNewsSettings : SettingsBase.SettingsBaseImpl()
