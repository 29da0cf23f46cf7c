package com.calldorado

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.fragment.app.FragmentManager
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.calldorado.configs.in_app.HostAppDataConfig
import com.calldorado.log.ClogLogger
import com.calldorado.permissions.CalldoradoPermissionHandler
import com.calldorado.search.manual_search.CDOPhoneNumber
import com.calldorado.search.manual_search.CDOSearchProcessListener
import com.calldorado.ui.settings.data_models.Setting
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView
import com.calldorado.ui.views.custom.CalldoradoCustomView
import com.calldorado.util.CampaignUtil
import com.calldorado.util.LegislationUtil
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner
import com.calldorado.util.third_party.ThirdPartyListener

/**
 * Main public Calldorado SDK entry points and customization APIs.
 * This object exposes setup, permission helpers, Aftercall UI controls, theming
 * and consent management.
 */
object Calldorado {
    /**
     * A const val is inlined into calling code at compile time, so changing this value only
     * reaches integrators after they recompile.
     */
    const val NATIVE_FIELD_ACTIVITY_RESULT = 2880

    const val deprecatedStartMessage = "This is the legacy function, please use start instead"

    const val deprecatedSettingsMessage = "This is the legacy function, please use createSettingsActivity instead"

    const val messageDeprecatedReenagagement = "Use a customview instead on the Aftercall by setting setAftercallCustomView"

    /**
     * Import used in the [ReplaceWith] hints of the deprecated functions.
     */
    const val import = "com.calldorado.Calldorado"
    /**
     * The tag is the simple class name and is used for every logged failure in this object.
     */
    private val TAG: String = Calldorado::class.java.getSimpleName()

    /**
     * Deprecated alias for [setSettings]. Applies the same
     * settings-toggle updates.
     *
     * @param context Android context.
     * @param settingsMap Settings map keyed by [SettingsToggle] entries.
     */
    @JvmStatic
    @Deprecated(
        message = "Use new function: setSettings",
        replaceWith = ReplaceWith("setSettings"),
        level = DeprecationLevel.WARNING
    )
    /**
     * At DeprecationLevel.WARNING, this alias still compiles for Kotlin callers and only warns. It
     * forwards the map unchanged.
     */
    fun setCalldoradoSettings(context: Context, settingsMap: MutableMap<SettingsToggle?, Boolean?>?) {
        setSettings(context, settingsMap)
    }

    /**
     * Applies setting toggles by the integrating app. The integrating app can selectively
     * choose which settings would like to turn on/off in the Calldorado Settings
     */
    @JvmStatic
    fun setSettings(context: Context, settingsMap: MutableMap<SettingsToggle?, Boolean?>?) {
        // The map and its entries may be null and are forwarded as-is to applySettingsToggles.
        CalldoradoHelper.applySettingsToggles(context, settingsMap)
    }

    /**
     * Reports through the listener whether the user is organic.
     *
     * @param organicListener listener for the callback of the function
     */
    @JvmStatic
    fun isOrganicUser(context: Context, organicListener: OrganicListener) {
        CampaignUtil.isOrganicUser(context, organicListener)
    }

    /**
     * Sets and saves whether the user accepts the EULA or the Privacy Policy within Calldorado.
     *
     * @param context   android `Context`
     * @param conditionsMap accepted values keyed by [Condition]
     */
    @JvmStatic
    fun acceptConditions(context: Context, conditionsMap: MutableMap<Condition?, Boolean?>?) {
        // The accepted values are keyed by Condition, such as EULA or PRIVACY_POLICY, and the map
        // is passed through unchanged.
        CalldoradoHelper.applyConditions(context, conditionsMap)
    }

    /**
     * Returns the last value User accepted or not while on Calldorado
     *
     * @param context android [Context]
     * @return accepted EULA or Privacy Policy shown in Calldorado
     */
    @JvmStatic
    fun getAcceptedConditions(context: Context): MutableMap<Condition?, Boolean?> {
        // Returns the helper's map directly. Keys are Condition entries.
        return CalldoradoHelper.getConditionsMap(context) as MutableMap<Condition?, Boolean?>
    }

    /**
     * This method tells if the SDK runs in EEA mode.
     *
     * @return true if EEA mode, false otherwise
     */
    @JvmStatic
    fun isEEAMode(context: Context): Boolean {
        // Reads isEeaMode from the application instance on every call, with nothing cached here.
        return CalldoradoApplication.getInstance(context).isEeaMode
    }

    /**
     * Deprecated alias for [setFeatureView].
     *
     * @param context context is a getApplicationContext object
     * @param view specifies a feature which is added as a native Android view in the Aftercall
     */
    @JvmStatic
    @Deprecated(
        message = "Use new function: setFeatureView",
        replaceWith = ReplaceWith("setFeatureView"),
        level = DeprecationLevel.WARNING
    )
    fun setCalldoradoFeatureView(context: Context, view: CalldoradoFeatureView) {
        // Identical to setFeatureView; only the name differs.
        setFeatureView(context, view)
    }

    /**
     * Allows setting the custom featured view.
     *
     * @param context context is a getApplicationContext object
     * @param view specifies a feature which is added as a native Android view in the Aftercall
     */
    @JvmStatic
    fun setFeatureView(context: Context, view: CalldoradoFeatureView) {
        // The view is stored on the application instance and later used by
        // showLastCallScreen(context, nativeView).
        CalldoradoApplication.getInstance(context).setFeatureView(view)
    }

    /**
     * Sets the Aftercall card's (WIC) actionCustomView
     *
     * @param context context is a getApplicationContext object
     * @param view specifies what needs to be added as a native View
     */
    @JvmStatic
    fun setWicActionCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setWicActionCustomView(view)
    }

    /**
     * Sets custom view for the card in Aftercall
     *
     * @param context context is a getApplicationContext object
     * @param view sets the custom native afterCallCustomView
     */
    @JvmStatic
    fun setAftercallCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setAftercallCustomView(view)
    }

    /**
     * Returns a Setting item containing all the current user settings
     *
     * @param mContext context is a getApplicationContext object
     */
    @JvmStatic
    fun getUserSettings(mContext: Context): Setting? {
        try {
            // The chain is read on every call, so the returned Setting reflects the store at the
            // moment of the call.
            return CalldoradoApplication.getInstance(mContext).configs.hostAppConfig.setting
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
        // This is reached only when reading the settings throws. Callers must treat null as
        // "settings unavailable", not as empty settings.
        return null
    }

    /**
     * Updates the data sell preference used by the SDK.
     */
    @JvmStatic
    fun enableDataSell(context: Context, enabled: Boolean) {
        // The flag is stored inverted: enableDataSell(true) stores doNotSell = false. This writes
        // the same flag as setAdsDoNotSellMyData, so whichever of the two runs last decides the
        // stored value.
        CalldoradoHelper.setDoNotSell(context, !enabled)
    }

    /**
     * Stores the do-not-sell flag for ads inside Calldorado
     *
     * @param context android [Context]
     * @param isDoNotSell true if the user's data must not be sold
     */
    @JvmStatic
    fun setAdsDoNotSellMyData(context: Context, isDoNotSell: Boolean) {
        CalldoradoHelper.setDoNotSell(context, isDoNotSell)
    }

    /**
     * Lets Calldorado know if the user gave consent for ads.
     */
    @JvmStatic
    fun setAdsUserConsented(context: Context, isConsentGiven: Boolean) {
        CalldoradoHelper.setConsentGiven(context, isConsentGiven)
    }

    /**
     * Enables settings support with the address where the feedback email is sent.
     * Settings support is turned off if it is not enabled or the address is not a valid email address.
     *
     * @param context android [Context]
     * @param enabled if you want to enable settings support
     * @param address the address where you want to receive the feedback email
     */
    @JvmStatic
    fun enableSettingsSupport(context: Context?, enabled: Boolean, address: String) {
        if (enabled && !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(
                address
            ).matches()
        ) {
            CalldoradoHelper.setAddressConsent(context, enabled, address)
        } else {
            // Every other case, including enabled == false, stores false with an empty address, so
            // no earlier address survives a failed or disabling call.
            CalldoradoHelper.setAddressConsent(context, false, "")
            ClogLogger.logError(TAG, "Not a valid Email address.")
        }
    }

    /**
     * Deprecated alias for [start]. Initializes the SDK without an [FullCallback].
     *
     * @param context Android context.
     */
    @JvmStatic
    @Deprecated(
        message = deprecatedStartMessage,
        replaceWith = ReplaceWith(expression = "start(context)", import),
        level = DeprecationLevel.ERROR
    )
    /**
     * At DeprecationLevel.ERROR, Kotlin call sites fail to compile. The method still exists in
     * bytecode, so Java and already-compiled callers keep reaching start.
     */
    fun startCalldorado(context: Context) {
        start(context)
    }

    /**
     * **This method should be called in SplashScreen Activity of the app if possible.**
     *
     * It handles the runtime permissions and initializes the SDK.
     *
     * @param mContext android [Context]
     */
    @JvmStatic
    fun start(mContext: Context) {
        try {
            // This overload passes neither extras nor a callback, so the caller gets no result
            // from initialization.
            CalldoradoPermissionHandler.initCalldorado(mContext, null, null)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Registers the callback on the application instance. The callback then gets onReady with the
     * AdManagerConfig or onFailed, as defined in OnInAppAdsSdkConfigsReady.
     */
    @JvmStatic
    fun setOnInAppAdsConfigReadyListener(
        context: Context,
        callback: OnInAppAdsSdkConfigsReady
    ) {
        CalldoradoApplication.getInstance(context).setOnInAppAdsConfigReadyListener(callback)
    }

    /**
     * Deprecated alias for [start] that passes a `Bundle`
     * configuration object.
     *
     * @param mContext Android context.
     * @param extras SDK configuration bundle.
     */
    @JvmStatic
    @Deprecated(
        message = deprecatedStartMessage,
        replaceWith = ReplaceWith(
            expression = "start(mContext, extras)",
            import
        ),
        level = DeprecationLevel.ERROR
    )
    fun startCalldorado(mContext: Context, extras: Bundle?) {
        start(mContext, extras)
    }

    /**
     * Deprecated alias for [start] with an
     * [FullCallback].
     *
     * @param mContext Android context.
     * @param fullCallback Initialization callback.
     */
    @JvmStatic
    @Deprecated(
        message = deprecatedStartMessage,
        replaceWith = ReplaceWith(
            expression = "start(mContext, fullCallback)",
            import
        ),
        level = DeprecationLevel.ERROR
    )
    fun startCalldorado(mContext: Context, fullCallback: FullCallback) {
        start(mContext, fullCallback)
    }

    /**
     * **This method should be called in SplashScreen Activity of the app if possible.**
     *
     * It handles the runtime permissions and initializes the SDK.
     *
     * @param mContext Android [Context]
     * @param fullCallback callback that is passed on to the permission handler
     * @see com.calldorado.Calldorado.FullCallback
     */
    @JvmStatic
    fun start(mContext: Context, fullCallback: FullCallback) {
        try {
            // A RuntimeException from the permission handler is logged and not rethrown, so the
            // caller gets no error. Whether fullCallback still runs depends on how far the handler
            // got before it threw.
            CalldoradoPermissionHandler.initCalldorado(mContext, null, fullCallback)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deprecated alias for [start] with a [Bundle] and an
     * [FullCallback].
     */
    @JvmStatic
    @Deprecated(
        message = deprecatedStartMessage,
        replaceWith = ReplaceWith(
            expression = "start(mContext, extras, fullCallback)",
            import
        ),
        level = DeprecationLevel.ERROR
    )
    fun startCalldorado(mContext: Context, extras: Bundle, fullCallback: FullCallback) {
        start(mContext, extras, fullCallback)
    }

    @JvmStatic
    fun start(context: Context, extras: Bundle, fullCallback: FullCallback) {
        try {
            // This is the only start overload that passes both extras and a callback to
            // initCalldorado. Here extras is non-null, unlike the two-argument Bundle overload.
            CalldoradoPermissionHandler.initCalldorado(context, extras, fullCallback)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Initializes the SDK with an optional [Bundle] and no callback.
     */
    fun start(mContext: Context, extras: Bundle?) {
        try {
            // This overload has no @JvmStatic. Java callers reach it through Calldorado.INSTANCE,
            // unlike the other start overloads.
            CalldoradoPermissionHandler.initCalldorado(mContext, extras, null)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Passes integration specific parameters to the SDK modules.
     *
     * @param mContext android [Context]
     * @param extras a [Bundle] containing properties specific to SDK Module
     */
    @JvmStatic
    fun setBundle(mContext: Context, extras: Bundle?) {
        try {
            // extras may be null and is forwarded unchanged. Failures are logged, not rethrown.
            CalldoradoHelper.applyHostAppExtras(mContext, extras)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Returns true if this function is called inside the main process of the app.
     *
     * @param context android [Context]
     * @return true if in main process, otherwise false
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return CalldoradoHelper.isMainProcess(context)
    }

    /**
     * This method lets the integrating app be able to set custom Aftercall colors.
     *
     * @param mContext         android [Context]
     * @param textAndIconColor Text and icon color in ARGB format
     * @param bgLeftLightColor Left background color in ARGB format
     * @param bgRightDarkColor Right background color in ARGB format
     */
    @Deprecated("")
    @JvmStatic
    fun setCalldoradoAftercallColors(
        mContext: Context, textAndIconColor: Int, bgLeftLightColor: Int,
        bgRightDarkColor: Int
    ) {
        try {
            // Each ARGB int is passed to the gradient helper in the order given: text and icon
            // first, then left background, then right background.
            CalldoradoHelper.applyGradientColors(mContext, textAndIconColor, bgLeftLightColor, bgRightDarkColor)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * This method lets the integrating app be able to set custom WIC colors.
     *
     * @param mContext         android [Context]
     * @param textAndIconColor Text and icon color in ARGB format
     * @param bgColor          Background color in ARGB format
     */
    @Deprecated("")
    @JvmStatic
    fun setCalldoradoWICColors(mContext: Context, textAndIconColor: Int, bgColor: Int) {
        try {
            // Text and icon color is passed first, background color second.
            CalldoradoHelper.applyWicColors(mContext, textAndIconColor, bgColor)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Blocks the current call.
     *
     * @param context Android context
     */
    @JvmStatic
    fun blockCurrentCall(context: Context) {
        // Delegates directly to the helper with no exception handling, so failures propagate to
        // the caller.
        CalldoradoHelper.blockCurrentCall(context)
    }

    /**
     * Deprecated alias for [setCustomColors].
     *
     * @param context  android [Context]
     * @param colorMap contains keys and values of elements you wish to customize
     */
    @JvmStatic
    @Deprecated(
        "Use new function: setCustomColors",
        ReplaceWith("setCustomColors(context, colorMap)", import),
        level = DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomColors(context: Context, colorMap: HashMap<ColorElement?, Int?>?) {
        // At ERROR level, only Java or previously compiled callers still reach this alias.
        setCustomColors(context, colorMap)
    }

    /**
     * Enables or disables caller ID.
     *
     * @param context Regular Android context
     * @param enabled Whether Real Time Caller ID should work or not
     */
    @JvmStatic
    fun enableCallerId(context: Context, enabled: Boolean) {
        try {
            // This catches Exception rather than RuntimeException, so checked exceptions thrown
            // from the helper are also logged and swallowed here.
            CalldoradoHelper.setDataCollectionAllowed(context, enabled)
        } catch (e: Exception) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Sets custom colors for the given elements. Use the method [resetColors]
     * to remove all customization at anytime.
     *
     * @param context  android [Context]
     * @param colorMap contains keys and values (ARGB) of elements you wish to customize
     */
    @JvmStatic
    fun setCustomColors(context: Context, colorMap: HashMap<ColorElement?, Int?>?) {
        try {
            // Keys are ColorElement entries and values are ARGB ints. A null map is the reset used
            // by resetColors.
            CalldoradoHelper.applyColorCustomization(context, colorMap)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * This method sets a resource name to be put in the space for a brand logo in Aftercall
     */
    @JvmStatic
    fun setAftercallBrand(context: Context, resourceName: String?) {
        try {
            // The resource is given by name, and resourceName may be null.
            CalldoradoHelper.setIconResourceName(context, resourceName)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deprecated alias for [setCustomIcons].
     *
     * @param context android [Context]
     * @param iconMap Contains keys and values of elements you wish to customize
     */
    @JvmStatic
    @Deprecated(
        "Use new function: setCustomIcons",
        ReplaceWith("setCustomIcons(context, iconMap)", import),
        level = DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomIcons(context: Context, iconMap: HashMap<IconElement?, String?>?) {
        setCustomIcons(context, iconMap)
    }

    /**
     * This method lets the integrating app be able to set custom Aftercall card icons.
     *
     * Use [resetIcons] to remove all customization at any time.
     *
     * @param context android [Context]
     * @param iconMap Contains keys and values (image resource string names) of elements you wish to customize
     */
    @JvmStatic
    fun setCustomIcons(context: Context, iconMap: HashMap<IconElement?, String?>?) {
        try {
            // Values are image resource names as strings, not resource ids.
            CalldoradoHelper.applyIconCustomization(context, iconMap)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Removes the Aftercall card icons.
     *
     * @param context android [Context]
     */
    @JvmStatic
    fun removeAftercallCardIcons(context: Context) {
        // This calls clearIconOverrides, while resetAftercallCardIcons calls clearIconPaths. The
        // two are separate helpers, not aliases of each other.
        try {
            CalldoradoHelper.clearIconOverrides(context)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Resets the Aftercall card icons.
     *
     * @param context android [Context]
     */
    @JvmStatic
    fun resetAftercallCardIcons(context: Context) {
        try {
            CalldoradoHelper.clearIconPaths(context)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deprecated alias for [resetIcons].
     *
     * @param context android [Context]
     */
    @JvmStatic
    @Deprecated(
        message = "Please use new function resetIcons",
        replaceWith = ReplaceWith("resetIcons(context)", import),
        level = DeprecationLevel.ERROR
    )
    fun resetCalldoradoIcons(context: Context) {
        resetIcons(context)
    }

    /**
     * Method will reset all Aftercall icons cards back to default icons
     *
     * @param context android [Context]
     */
    @JvmStatic
    fun resetIcons(context: Context) {
        try {
            // A null map goes to the same helper as setCustomIcons and acts as the reset. Passing
            // null to setCustomIcons does the same thing.
            CalldoradoHelper.applyIconCustomization(context, null)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deprecated alias for [resetColors].
     *
     * @param context android [Context]
     */
    @JvmStatic
    @Deprecated(
        message = "Please use new function resetColors",
        replaceWith = ReplaceWith("resetColors(context)", import),
        level = DeprecationLevel.ERROR
    )
    fun resetCalldoradoColors(context: Context) {
        resetColors(context)
    }

    /**
     * This method will reset all Aftercall colors back to the defaults
     *
     * @param context android [Context]
     */
    @JvmStatic
    fun resetColors(context: Context) {
        try {
            // A null map acts as the reset here as well, matching setCustomColors(context, null).
            CalldoradoHelper.applyColorCustomization(context, null)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deprecated alias for [createSettingsActivity].
     *
     * @param mContext visible host activity used to open settings
     */
    @JvmStatic
    @Deprecated(
        message = deprecatedSettingsMessage,
        replaceWith = ReplaceWith("createSettingsActivity(mActivity)", import),
        level = DeprecationLevel.ERROR
    )
    fun createCalldoradoSettingsActivity(mContext: Activity) {
        createSettingsActivity(mContext)
    }

    /**
     * Will open a Settings screen of the SDK from the given activity.
     *
     * @param mContext Activity that is visible
     */
    @JvmStatic
    fun createSettingsActivity(mContext: Activity) {
        try {
            // Needs a visible Activity. A RuntimeException is logged and no screen opens.
            CalldoradoHelper.openSettings(mContext)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Requests the desired permissions for the application, optionally together with the
     * Calldorado permissions.
     *
     * @param mContext                  android [Context]
     * @param devPermissions            ArrayList of type String containing devPermissions you wish the app to get
     * @param willIncludeCdoPermissions boolean telling if we want to include the Calldorado permissions or not
     * @param initCallback              implemented callback with the method [FullCallback.onInitDone]
     */
    @Deprecated("")
    @JvmStatic
    fun requestPermissions(
        mContext: Context, devPermissions: ArrayList<String?>?,
        willIncludeCdoPermissions: Boolean, initCallback: FullCallback?
    ) {
        try {
            // Forwards all four arguments unchanged. Setting willIncludeCdoPermissions to false
            // requests only devPermissions.
            CalldoradoPermissionHandler.requestPermissions(
                mContext,
                devPermissions,
                willIncludeCdoPermissions,
                initCallback
            )
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Method asks for overlay permission
     *
     * @param context android [Context]
     * @param overlayCallback implemented callback with the method [OverlayCallback.onPermissionFeedback]
     */
    @JvmStatic
    fun requestOverlayPermission(context: Context, overlayCallback: OverlayCallback?) {
        try {
            // overlayCallback may be null, in which case no feedback is delivered to the caller.
            CalldoradoPermissionHandler.handleOverlayPermission(context, overlayCallback)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Checks if user has accepted the required permission
     *
     * @param mContext   android [Context]
     * @param permission name of the permission e.g. `Manifest.permission.READ_PHONE_STATE`
     * @return true if accepted, false on error or if not accepted
     */
    @JvmStatic
    fun hasPermission(mContext: Context, permission: String?): Boolean {
        try {
            return CalldoradoPermissionHandler.hasPermission(mContext, permission)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
        // Unlike isAdPersonalizationEnabled, a failure here returns false, the same as a denied
        // permission.
        return false
    }

    /**
     * Searches a phone number
     *
     * @param context                  android [Context]
     * @param cdoPhoneNumber           the object containing the phone number
     * @param cdoSearchProcessListener for getting search feedback
     */
    @JvmOverloads
    @JvmStatic
    fun search(
        context: Context, cdoPhoneNumber: CDOPhoneNumber,
        cdoSearchProcessListener: CDOSearchProcessListener? = null
    ) {
        try {
            // The trailing false is fixed for every public search call. With @JvmOverloads, Java
            // also gets a two-argument form in which the listener is null and no feedback is
            // delivered.
            CalldoradoHelper.searchPhoneNumber(context, cdoPhoneNumber, cdoSearchProcessListener, false)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Deletes the Calldorado user data and closes the app.
     *
     * @param context Android [Activity]
     */
    @JvmStatic
    fun deleteApplicationDataAndCloseApp(context: Activity) {
        try {
            // This only shows the delete consent dialog. Any deletion and closing depend on what
            // the user chooses there.
            CalldoradoHelper.showDeleteConsentDialog(context)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Is ad personalization enabled
     *
     * @param context the application context
     * @return true if enabled or on error, otherwise false
     */
    @JvmStatic
    fun isAdPersonalizationEnabled(context: Context): Boolean {
        try {
            return CalldoradoHelper.isAdConfigEnabled(context)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
        // A failure reads as enabled, so this returns true both when personalization is on and
        // when the check throws. Callers cannot tell the two apart.
        return true
    }

    /**
     * Needs an Activity rather than a plain Context. A RuntimeException while opening the settings
     * is logged and the call returns normally.
     */
    @JvmStatic
    fun takeUserToGoogleAdSettings(activity: Activity) {
        try {
            CalldoradoHelper.openGoogleAdSettings(activity)
        } catch (e: RuntimeException) {
            ClogLogger.logError(TAG, e.message)
            e.printStackTrace()
        }
    }

    /**
     * Splits the number into two parts; an empty number gives two empty parts.
     */
    @JvmStatic
    fun getSplitNumber(context: Context, number: String): Array<String?> {
        // An empty number never reaches the helper and returns ["", ""]. Any non-empty number
        // returns whatever array splitPhoneNumberSafe produces, so its size is set there.
        val split = arrayOf<String?>("", "")
        if (number.length > 0) {
            return CalldoradoHelper.splitPhoneNumberSafe(context, number)
        }
        return split
    }

    /**
     * Forwards the key unchanged to sendInAppStat. Use sendStatWithBundle when extra properties
     * must go with the stat.
     */
    @JvmStatic
    fun sendStat(context: Context, key: String) {
        CalldoradoHelper.sendInAppStat(context, key)
    }

    /**
     * Returns the helper's version string as-is, with no fallback.
     */
    @JvmStatic
    fun getVersion(context: Context): String {
        return CalldoradoHelper.getCalldoradoId(context)
    }

    /**
     * Stores a configuration Bundle
     *
     * @param context application context
     * @param bundle Bundle
     */
    @JvmStatic
    fun setConfig(context: Context, bundle: Bundle?, isSecured: Boolean) {
        // isSecured is forwarded to storeConfig, and the Bundle may be null. No exception handling
        // is done here.
        CalldoradoHelper.storeBundle(context, bundle, isSecured)
    }

    /**
     * Both the key and the level string are passed through without validation.
     */
    @JvmStatic
    fun setLogLevelConfig(context: Context, key: String, logLevel: String) {
        CalldoradoHelper.setLogLevel(context, key, logLevel)
    }

    /**
     * Show last call screen to the user on demand.
     *
     * @param context application context
     */
    @JvmStatic
    fun showLastCallScreen(context: Context) {
        CalldoradoHelper.showLastCallScreen(context)
    }

    /**
     * Sets the feature view and shows the last call screen to the user on demand.
     *
     * @param context application context
     */
    @JvmStatic
    fun showLastCallScreen(context: Context, nativeView: CalldoradoFeatureView) {
        // The feature view is set before the screen is requested, so it is already in place when
        // the last call screen is built.
        setFeatureView(context, nativeView)
        CalldoradoHelper.showLastCallScreen(context)
    }

    /**
     * Returns a configuration Bundle for the given Bundle
     *
     * @param context application context
     * @param bundle Bundle
     * @return Bundle
     */
    @JvmStatic
    fun getConfig(context: Context, bundle: Bundle?): Bundle {
        // The given Bundle is passed to the helper, and the returned Bundle is non-null by
        // signature.
        return CalldoradoHelper.processBundle(context, bundle)
    }

    /**
     * returns whether test ads are forced
     * @param context application context
     */
    @JvmStatic
    fun getIsForceTestAd(context: Context): Boolean {
        // Returns the helper's value directly, with no error fallback.
        return CalldoradoHelper.isForceTestAd(context)
    }

    /**
     * sends new Host app data to server
     * @param newHostAppDataConfig new Host app data config
     */
    @JvmStatic
    fun sendNewHostAppDataToServer(
        context: Context,
        newHostAppDataConfig: HostAppDataConfig?
    ) {
        // A null config is passed through to updateHostAppData unchanged.
        CalldoradoHelper.updateHostAppData(context, newHostAppDataConfig)
    }

    /**
     *  returns HostAppDataConfig
     */
    @JvmStatic
    fun getHostAppDataFromServer(context: Context): HostAppDataConfig {
        // The return type is non-null, so the helper must always supply a config.
        return CalldoradoHelper.getHostAppData(context)
    }

    /**
     * Updates whether the user is a premium user
     */
    @JvmStatic
    fun updatePremiumUsers(context: Context, isPremium: Boolean) {
        // The premium flag is forwarded unchanged.
        CalldoradoHelper.setShowAds(context, isPremium)
    }

    /**
     * Cleans the third parties
     * @param context application context
     * @param thirdPartyListener Calldorado to host app callback listener
     */
    @JvmStatic
    fun cleanThirdParties(context: Context, thirdPartyListener: ThirdPartyListener) {
        // The listener receives the outcome of the third-party task run by the helper.
        CalldoradoHelper.runThirdPartyTask(context, thirdPartyListener)
    }

    /**
     * setDeleteMyData
     * Sets the third party cleaner used for deleting the user's data
     *
     * @param context application context
     * @param calldoradoThirdPartyCleaner the third party cleaner
     */
    @JvmStatic
    fun setDeleteMyData(context: Context, calldoradoThirdPartyCleaner: CalldoradoThirdPartyCleaner) {
        // Stores the cleaner, which is what setDeleteMyData contributes to deleting user data.
        CalldoradoHelper.setThirdPartyCleaner(context, calldoradoThirdPartyCleaner)
    }

    /**
     * Stores the theme flag through the helper. Unlike the color setters, this is not wrapped in
     * try/catch, so exceptions reach the caller.
     */
    @JvmStatic
    fun setDarkTheme(context: Context, darkTheme: Boolean) {
        CalldoradoHelper.setDarkTheme(context, darkTheme)
    }

    /**
     * setCustomEulaURL
     * Sets a custom Eula URL
     *
     * @param context application context
     */
    @JvmStatic
    fun setCustomEulaURL(context: Context, urlString: String) {
        // The URL string is stored without format checks, unlike the email check in
        // enableSettingsSupport.
        CalldoradoHelper.setTermsUrl(context, urlString)
    }

    /**
     * setCustomPPURL
     * Sets a custom Privacy Policy URL
     *
     * @param context application context
     */
    @JvmStatic
    fun setCustomPPURL(context: Context, urlString: String) {
        // The URL string is stored without format checks here as well.
        CalldoradoHelper.setPolicyUrl(context, urlString)
    }

    /**
     * Will modify the string values of usa state legislation Title , body text.
     * Ignored for [LegislationUtil.UsaStates.OUTSIDE_USA] and [LegislationUtil.UsaStates.NON_LEGISLATION_STATE].
     * @param context application context
     * @param titleText : String passed
     * @param bodyText : String passed
     * @param state: enum UsaStates from LegislationUtil to indicate the target state
     */
    @JvmStatic
    fun setUsaLegislationText(
        context: Context,
        titleText: String,
        bodyText: String,
        state: LegislationUtil.UsaStates
    ) {
        // These two states return before anything is stored, so texts passed for them are silently
        // dropped.
        if (state == LegislationUtil.UsaStates.OUTSIDE_USA || state == LegislationUtil.UsaStates.NON_LEGISLATION_STATE) {
            return
        }
        CalldoradoHelper.setUsaLegislationText(context, titleText, bodyText, state)
    }

    /**
     * Sends a stat with the given name and bundle
     * @param context required [Context] of the integrating app
     * @param name the name of the key
     * @param bundle the bundle which will hold the value of other properties
     */
    @JvmStatic
    fun sendStatWithBundle(context: Context, name: String, bundle: Bundle) {
        // name is the stat key, and bundle carries its other properties.
        CalldoradoHelper.sendStatWithBundle(context, name, bundle)
    }

    /**
     * Lets CDO track in-app ad revenue
     */
    @JvmStatic
    fun onInAppRevenuePaid(context: Context, adRevenuePaidLog: AdRevenuePaidLog) {
        // Goes straight to AdRevenueTracker rather than CalldoradoHelper, and without any
        // try/catch.
        AdRevenueTracker.trackAdRevenue(context, adRevenuePaidLog)
    }

    /**
     * Checks if the USA legislation dialog should be shown to the user
     *
     * @param context required [Context] of the integrating app
     * @return boolean true if yes, otherwise false
     */
    @JvmStatic
    fun shouldShowUSALegislationDialog(context: Context): Boolean {
        // Delegates to the helper's check.
        return CalldoradoHelper.isUsaUser(context)
    }

    /**
     * Shows the USA legislation dialog
     *
     * @param context context to use resources from and base the dialog on
     * @param fragmentManager the required compat fragment manager from its parent Activity
     * @param isDataSellEnabled listener for result of the dialog
     */
    @JvmStatic
    fun showUSALegislationDialog(
        context: Context, fragmentManager: FragmentManager,
        isDataSellEnabled: USALegislationDialogResult
    ) {
        // The result is delivered through isDataSellEnabled once the user handles the dialog.
        CalldoradoHelper.showUsaLegislationDialog(context, fragmentManager, isDataSellEnabled)
    }

    /**
     * Checks if the user has accepted that data is sold
     *
     * @param context context to use resources from
     * @return true if data sell is accepted, otherwise false
     */
    @JvmStatic
    fun isDataSellAccepted(context: Context): Boolean {
        return CalldoradoHelper.isDataSellAccepted(context)
    }

    /**
     * Boolean for determining if the user is active inside SDK or not.
     *
     * @return true if user is active inside the SDK, otherwise false
     */
    @JvmStatic
    fun isUserActive(context: Context): Boolean {
        return CalldoradoHelper.isUserActive(context)
    }

    /**
     * The [com.calldorado.Calldorado.FullCallback] callback is received once init is done.
     */
    fun interface FullCallback {
        /**
         * `mayUseCallerID`: whether caller ID may be used.
         *
         * `permissionNames` Array with the requested permissions
         *
         * `permissionResponse` Array with the requested permissions result
         */
        fun onInitDone(
            mayUseCallerID: Boolean,
            permissionNames: Array<String?>?,
            permissionResponse: IntArray?
        )
    }

    /**
     * Deprecated legacy callback that receives full initialization permission results.
     */
    @Deprecated(
        "Please use new name FullCallback",
        replaceWith = ReplaceWith("FullCallback"),
        DeprecationLevel.ERROR
    )
    /**
     * This is a plain interface, not a fun interface, so Kotlin callers cannot pass a lambda for
     * it.
     */
    interface CalldoradoFullCallback {
        fun onInitDone(
            mayUseCallerID: Boolean,
            permissionNames: Array<String?>?,
            permissionResponse: IntArray?
        )
    }

    /**
     * The [OverlayCallback] callback is received once an overlay permission check is done.
     */
    fun interface OverlayCallback {
        /**
         * `overlayIsGranted`: this will be true if the user granted permission to draw
         * over Other Apps.
         */
        fun onPermissionFeedback(overlayIsGranted: Boolean)
    }

    /**
     * Deprecated legacy callback that receives overlay-permission results.
     */
    @Deprecated(
        "Please use new name OverlayCallback",
        replaceWith = ReplaceWith("OverlayCallback(mActivity)", import),
        DeprecationLevel.ERROR
    )
    /**
     * Has the same shape as OverlayCallback, but is kept only under the old name.
     */
    fun interface CalldoradoOverlayCallback {
        fun onPermissionFeedback(overlayIsGranted: Boolean)
    }

    /**
     * Callback with a phone number string.
     */
    fun interface OnPhoneReadyCallback {
        fun onPhoneReady(phone: String?)
    }

    /**
     * Callback that indicates whether the current user is considered organic.
     */
    fun interface OrganicListener {
        /**
         * @param organic true if the user is organic, otherwise false
         * @see isOrganicUser
         */
        fun isUserOrganic(organic: Boolean)
    }

    /**
     * Callback delivered after an activity returns a result.
     */
    interface OnActivityResultCallback {
        /**
         * @param resultCode result code of the activity
         * @param data data that might have been returned by the call
         */
        fun onActivityResult(resultCode: Int, data: Intent?)
    }

    /**
     * Callback invoked when an activity returns.
     */
    interface AutorunCallback {
        fun onActivityReturned()
    }

    /**
     * Deprecated legacy callback invoked when an activity returns.
     */
    @Deprecated(
        "Please use new name AutorunCallback",
        replaceWith = ReplaceWith("AutorunCallback"),
        DeprecationLevel.ERROR
    )
    interface CalldoradoAutorunCallback {
        fun onActivityReturned()
    }

    /**
     * Callback for SDK-driven in-app ad configuration readiness.
     */
    interface OnInAppAdsSdkConfigsReady {
        /**
         * An implementation receives either onReady with the config or onFailed.
         */
        fun onReady(adManagerConfig: AdManagerConfig)
        fun onFailed()
    }

    /**
     * Event source of opt-in interactions.
     */
    enum class OptinSource {
        /**
         * These entries identify where an opt-in interaction came from.
         */
        APP_OPEN, RE_OPTIN_DIALOG, RE_OPTIN_NOTIFICATION, SETTINGS
    }

    /**
     * The types of call blocking: hang up or mute.
     */
    enum class BlockType {
        HangUp, Mute
    }

    /**
     * Enum that enumerates all the changeable color elements
     *
     * @see setCustomColors
     */
    enum class ColorElement {
        /**
         * These are the keys for setCustomColors. Each value in that map is an ARGB int.
         */
        AftercallBgColor, AftercallStatusBarColor, AftercallAdSeparatorColor, CardBgColor, CardTextColor, CardSecondaryColor, DialogBgColor, DialogHeaderTextColor, DialogSummaryTextColor, DialogButtonTextColor, InfoTopTextIconColor, InfoTopBgColor, InfoBottomTextIconColor, InfoBottomRightBgColor, InfoBottomLeftBgColor, InfoCircleBorderColor, InfoCircleBgColor, InfoCircleImageColor, WICTextAndIconColor, WICBgColor, ThemeColor, TabIconColor, TabIconSelectedColor, MainColor, ToolbarColor, FeatureBgColor, MainTextColor, NavigationColor, AccentColor, TabIconButtonTextColor, SelectedTabIconColor, FeatureViewCloseColor, NativeFieldToolbarColor, NativeFieldCloseColor, DarkAccentColor, FeatureButtonColor
    }

    /**
     * Enum that enumerates all the possible calldorado settings that can be changed with the method [setSettings]
     */
    enum class SettingsToggle {
        /**
         * These are the keys for setSettings. Each Boolean value turns the matching setting on or
         * off.
         */
        REAL_TIME_CALLER_ID,
        MISSED_CALL,
        COMPLETED_CALL,
        NO_ANSWER_CALL,
        UNKNOWN_CALL
    }

    /**
     * Enum that enumerates all the changeable Icon Elements in Aftercall
     */
    enum class IconElement {
        /**
         * These are the keys for setCustomIcons. Each value is an image resource name.
         */
        GreetingsCard, SummaryCard, AddressCard, MissedCallCard, WeatherCard, EmailCard, HistoryCard, NewsCard, FavouriteCard, RateBusinessCard, HelpUsIdentifyCard, SearchOnGoogleCard, WarnYourFriendsCard, AlternativeBusinessCard, CallAction, SaveContactAction, EditContactAction, MessageAction, QuickMessageAction, SettingsAction, BackToAftercallAction
    }

    /**
     * Enum that enumerates the targeting options
     */
    enum class TargetingOption {
        BirthDate, Gender, Education, MaritalStatus, HouseholdIncome, ParentalStatus, Interests
    }

    /**
     * Enum class that specifies the kind conditions a user has to accept
     */
    enum class Condition {
        /**
         * These are the keys used by acceptConditions and getAcceptedConditions.
         */
        EULA, PRIVACY_POLICY
    }

    /**
     * Callback invoked after the user handles the USA legislation dialog.
     */
    fun interface USALegislationDialogResult {
        /**
         * Receives whether data selling is enabled after the dialog.
         */
        fun onResult(isDataSellEnabledResult: Boolean)
    }
}
