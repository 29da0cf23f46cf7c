/*
 * Defines a closed set of configuration entries, each carrying a single payload: an ad slot type,
 * a native ad type, a string key or value, or a boolean flag. Three singleton states carry no
 * data.
 */
package unnamed

/**
 * Because the interface is sealed, a when over ConfigItem can be exhaustive without an else
 * branch.
 */
sealed interface ConfigItem {
    class TypeHolder(val type: AdSlotType) : ConfigItem
    class KeyHolder(val keyValue: String) : ConfigItem
    object NoneState : ConfigItem
    object IdleState : ConfigItem
    class NamedKey(val keyValue: String) : ConfigItem
    class ValueHolder(val value: String) : ConfigItem
    class TextValue(val value: String) : ConfigItem
    class KeyTag(val keyValue: String) : ConfigItem
    class KeyName(val keyValue: String) : ConfigItem
    class Label(val value: String) : ConfigItem
    class PreloadFlag(val shouldPreload: Boolean) : ConfigItem
    class Content(val value: String) : ConfigItem
    class PreloadConfig(val typeValue: NativeAdType) : ConfigItem
    object ReadyState : ConfigItem
    class FillConfig(val typeValue: NativeAdType) : ConfigItem
    class FillFlag(val shouldFill: Boolean) : ConfigItem
    class ShowFlag(val shouldFill: Boolean) : ConfigItem
    class FillSetting(val shouldFill: Boolean) : ConfigItem
    class FillToggle(val shouldFill: Boolean) : ConfigItem
}
