/*
 * Declares a settings contract in which each value is written through a setter method and read
 * back through a read-only property. It covers ad unit keys and fill flags for each network and
 * format, a list of AdFormat values, an execution mode, app and user identity strings and a few
 * switches. Storage, defaults and what reset clears are left to the implementation, and logFlow
 * lets callers collect log strings.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

interface AdConfig2 {

	/**
	 * Each key setter pairs with the val that follows it, and because those vals are read-only,
	 * callers can change a value only through the setter.
	 */
	fun setApplovinNativeKey(applovinNativeKey: String)

	val applovinNativeKey: String

	fun setApplovinMrecKey(applovinMrecKey: String)

	val applovinMrecKey: String

	fun setGamKey(gamKey: String)

	val gamKey: String

	fun setGamMrecKey(gamMrecKey: String)

	fun setGamAdaptiveKey(gamAdaptiveKey: String)

	val gamMrecKey: String

	val gamAdaptiveKey: String

	fun setAdMobNativeKey(adMobNativeKey: String)

	val adMobNativeKey: String

	fun setAdMobAdaptiveKey(adMobAdaptiveKey: String)

	val adMobAdaptiveKey: String

	fun setAdMobMrecKey(adMobMrecKey: String)

	val adMobMrecKey: String

	fun setApplovinNativeFill(shouldFill: Boolean)

	val isApplovinNativeFill: Boolean

	fun setApplovinMrecFill(shouldFill: Boolean)

	val isApplovinMrecFill: Boolean

	fun setGamFill(shouldFill: Boolean)

	val isGamFill: Boolean

	fun setGamMrecFill(shouldFill: Boolean)

	fun setGamAdaptiveFill(shouldFill: Boolean)

	val isGamMrecFill: Boolean

	val isGamAdaptiveFill: Boolean

	fun setAdMobNativeFill(shouldFill: Boolean)

	val isAdMobNativeFill: Boolean

	fun setAdMobAdaptiveFill(shouldFill: Boolean)

	val isAdMobAdaptiveFill: Boolean

	fun setAdMobMrecFill(shouldFill: Boolean)

	val isAdMobMrecFill: Boolean

	fun reset()

	val logFlow: Flow<String>

	/** All configured type values */
	fun getTypeValues(): List<AdFormat>

	fun getAdTypes(): List<ExecutionMode>

	fun addTypeValue(typeValue: AdFormat)

	fun removeTypeValue(typeValue: AdFormat)

	/** Looks up the type value for the given variant */
	fun findTypeValue(variant: Priority): AdFormat

	fun setAppId(value: String)

	val appId: String

	fun setUserId(value: String)

	val userId: String

	fun setSessionToken(value: String)

	val sessionToken: String

	fun setDisplayName(value: String)

	val displayName: String

	fun setPreloadEnabled(isPreloadEnabled: Boolean)

	val isPreloadEnabled: Boolean

	/**
	 * Sets a single ExecutionMode, whereas getAdTypes returns a list of them.
	 */
	fun setAdType(type: ExecutionMode)

	val adType: ExecutionMode

	fun setPrivacyUrl(value: String)

	val privacyUrl: String

	fun setAdmobReloadEnabled(isAdMobReloadEnabledState: Boolean)

	val isAdmobReloadEnabled: Boolean

	fun setAnalyticsId(value: String)

	val analyticsId: String
}
