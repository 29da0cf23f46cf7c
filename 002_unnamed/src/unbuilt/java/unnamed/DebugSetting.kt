/*
 * Defines a closed set of debug settings. Most variants carry a single value: a loading or
 * provider type, a string, or a boolean flag. Three are singletons with no value. Because the
 * interface is sealed, a `when` over DebugSetting can be exhaustive without an `else`, and adding
 * a variant makes every such `when` handle it.
 */
package unnamed

sealed interface DebugSetting {
    /**
     * These are plain classes rather than data classes, so two instances holding the same value
     * are not equal. Match them with `is` and read the field, not by comparing instances.
     */
    class TypeSetting(val type: AdLoadingType) : DebugSetting

    class KeyValueSetting(val keyValue: String): DebugSetting

    class KeySetting(val keyValue: String): DebugSetting

    class ValueSetting(val keyValue: String): DebugSetting

    class NameSetting(val keyValue: String): DebugSetting

    /**
     * As an object it is a single instance, so a `when` can match it directly without `is`.
     */
    object ResetSetting : DebugSetting

    object ClearSetting : DebugSetting

    class UrlSetting(val keyValue: String): DebugSetting

    class PathSetting(val keyValue: String): DebugSetting

    class TextSetting(val value: String) : DebugSetting

    class LabelSetting(val value: String) : DebugSetting

    class TokenSetting(val keyValue: String): DebugSetting

    class IdSetting(val keyValue: String): DebugSetting

    class CodeSetting(val keyValue: String): DebugSetting

    class StringSetting(val value: String): DebugSetting

    class PreloadToggle(val shouldPreload: Boolean) : DebugSetting

    class PreloadOption(val shouldPreload: Boolean) : DebugSetting

    class FormatSetting(val value: String) : DebugSetting

    class TypedValueSetting(val typeValue: AdProviderType) : DebugSetting

    object ExitSetting : DebugSetting

    class TypedSetting(val typeValue: AdProviderType) : DebugSetting

    class LogSetting(val logs: String) : DebugSetting

    class FillToggle(val shouldFill: Boolean): DebugSetting

    class FillOption(val shouldFill: Boolean): DebugSetting

    class FillSwitch(val shouldFill: Boolean): DebugSetting

    class FillMode(val shouldFill: Boolean): DebugSetting

    class FillChoice(val shouldFill: Boolean): DebugSetting

    class FillState(val shouldFill: Boolean): DebugSetting

    class FillSelection(val shouldFill: Boolean): DebugSetting

    class FillFlag(val shouldFill: Boolean): DebugSetting

    class FillOverride(val shouldFill: Boolean): DebugSetting
}
