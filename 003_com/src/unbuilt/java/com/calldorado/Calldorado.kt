/*
 * Exposes the SDK's public entry points as one Kotlin object that keeps no state of its own beyond
 * constants; each method forwards to CalldoradoInternal, CalldoradoPermissionHandler,
 * CalldoradoApplication.getInstance(context), CampaignUtil or AdRevenueLogger. Most forwarders
 * wrap the call in a try/catch, log the exception message under TAG and print the stack trace.
 * Getters among them then fall back to a fixed value (null, false or true), while the remaining
 * methods let exceptions reach the host app. Deprecated legacy names forward to their
 * replacements, and the nested interfaces and enums are the callback and key types those methods
 * accept. The suspend startInAppAdManager turns the callback form into a coroutine through
 * InAppAdsReadyResumer.
 */
package com.calldorado

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager
import com.appvestor.adssdk.ads.manager.AvAds
import com.appvestor.adssdk.ads.model.AdManagerCallbacks
import com.appvestor.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.appvestor.logging.sdk.ALog
import com.calldorado.configs.in_app.HostAppDataConfig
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
import kotlin.coroutines.suspendCoroutine
import unnamed.AdRevenueLogger

@StabilityInferred(parameters = 1)
object Calldorado {
    /**
     * Resolves to the simple class name and tags every error this object logs through ALog.
     */
    private val TAG = Calldorado::class.java.simpleName
    /**
     * Used as the import argument of ReplaceWith, so the IDE quick fix for a deprecated call also
     * imports this object. It must be const because annotation arguments have to be compile-time
     * constants.
     */
    const val import_ = "com.calldorado.Calldorado"

    @JvmStatic
    @Deprecated(
        "Use new function: setSettings",
        ReplaceWith("setSettings"),
        DeprecationLevel.WARNING
    )
    /**
     * Deprecated only at WARNING level, so existing Kotlin callers still compile; it forwards its
     * arguments unchanged to setSettings.
     */
    fun setCalldoradoSettings(context: Context, settingsMap: Map<SettingsToggle, Boolean>?) {
        setSettings(context, settingsMap)
    }

    @JvmStatic
    fun setSettings(context: Context, settingsMap: Map<SettingsToggle, Boolean>?) {
        // A null map is passed straight through, so applySettingsToggles decides what null means.
        // There is no try/catch here, so its exceptions reach the caller.
        CalldoradoInternal.applySettingsToggles(context, settingsMap);
    }

    @JvmStatic
    fun isOrganicUser(context: Context, organicListener: OrganicListener) {
        // The answer is delivered only through organicListener.isUserOrganic; this method itself
        // returns nothing.
        CampaignUtil.isOrganicUser(context, organicListener)
    }

    @JvmStatic
    fun acceptConditions(context: Context, conditionsMap: Map<Condition, Boolean>?) {
        // The map is keyed by the Condition enum. getAcceptedConditions returns whatever
        // CalldoradoInternal.getConditionsMap yields for the same context.
        CalldoradoInternal.applyConditions(context, conditionsMap)
    }

    @JvmStatic
    fun getAcceptedConditions(context: Context): Map<Condition, Boolean> {
        return CalldoradoInternal.getConditionsMap(context)
    }

    @JvmStatic
    fun isEEAMode(context: Context): Boolean {
        // This method and the view setters below call CalldoradoApplication.getInstance(context)
        // with no try/catch, so any exception there propagates to the caller.
        return CalldoradoApplication.getInstance(context).eeaMode()
    }

    @JvmStatic
    @Deprecated(
        "Use new function: setFeatureView",
        ReplaceWith("setFeatureView"),
        DeprecationLevel.WARNING
    )
    fun setCalldoradoFeatureView(context: Context, view: CalldoradoFeatureView) {
        setFeatureView(context, view)
    }

    @JvmStatic
    fun setFeatureView(context: Context, view: CalldoradoFeatureView) {
        CalldoradoApplication.getInstance(context).setFeatureView(view)
    }

    @JvmStatic
    fun setWicActionCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setWicActionCustomView(view)
    }

    @JvmStatic
    fun setAftercallCustomView(context: Context, view: CalldoradoCustomView) {
        CalldoradoApplication.getInstance(context).setAftercallCustomView(view)
    }

    /**
     * Get the users settings regarding calldorado
     */
    @JvmStatic
    fun getUserSettings(mContext: Context): Setting? {
        // A RuntimeException from the instance, its components or the settings provider is logged
        // and turned into null. A null result can therefore mean either that no settings exist or
        // that the lookup failed.
        try {
            return CalldoradoApplication.getInstance(mContext).components.settingsProvider().currentSettings
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun enableDataSell(context: Context, enabled: Boolean) {
        // Inverts the flag: enableDataSell(ctx, true) calls setDoNotSell(ctx, false).
        // setAdsDoNotSellMyData passes its flag unchanged, so both methods write the same setting
        // with opposite senses.
        CalldoradoInternal.setDoNotSell(context, !enabled)
    }

    @JvmStatic
    fun setAdsDoNotSellMyData(context: Context, isDoNotSell: Boolean) {
        CalldoradoInternal.setDoNotSell(context, isDoNotSell)
    }

    @JvmStatic
    fun setAdsUserConsented(context: Context, isConsentGiven: Boolean) {
        CalldoradoInternal.setConsent(context, isConsentGiven)
    }

    @JvmStatic
    fun enableSettingsSupport(context: Context?, enabled: Boolean, address: String) {

        // Support is stored as enabled only when enabled is true, address is non-empty and address
        // matches Patterns.EMAIL_ADDRESS. For example, enabled=true with a string lacking an
        // at-sign falls to the else branch.
        if (enabled && !TextUtils.isEmpty(address) &&
            Patterns.EMAIL_ADDRESS.matcher(address).matches()
        ) {
            CalldoradoInternal.setLocationConfig(context, enabled, address)
        } else {
            // Every other case stores false with an empty address and logs the invalid-email
            // message. That includes a call with enabled=false, even when address is well formed.
            CalldoradoInternal.setLocationConfig(context, false, "")
            ALog.e(TAG, "Not a valid Email address.");
        }
        return
    }

    /**
     * Starts calldorado
     * @param application Application object
     */
    @JvmStatic
    @Deprecated(
        deprecatedStartMessage,
        ReplaceWith("start(context)", import_),
        DeprecationLevel.ERROR
    )
    /**
     * DeprecationLevel.ERROR makes a Kotlin call to this name a compile error, while the method
     * remains for code already built against it. It forwards to start(application).
     */
    fun startCalldorado(application: Application) {
        start(application)
    }

    /**
     * Starts calldorado
     * @param application Application object
     */
    @JvmStatic
    fun start(application: Application) {
        try {
            // Neither extras nor a callback is supplied, so both go in as null. The start
            // overloads differ only in which of extras and fullCallback they hand to
            // initCalldorado. In each, a RuntimeException is logged rather than thrown to the host
            // app.
            CalldoradoPermissionHandler.initCalldorado(application, null, null)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Starts in app ad manager with the given AdManagerCallbacks implementation adManagerCallbacks
     * @param context Context object, can be applicationContext
     * @param adManagerCallback AdManagerCallbacks implementation
     */
    @JvmStatic
    fun startInAppAdManager(
        context: Context,
        adManagerCallback: AdManagerCallbacks,
        onInAppAdsSdkReadyCallback: OnInAppAdsSdkReady
    ) {
        // Readiness is reported only through onInAppAdsSdkReadyCallback. The suspend overload
        // wraps this same call with an InAppAdsReadyResumer as that callback.
        CalldoradoApplication.getInstance(context).startInAppAdManager(adManagerCallback, onInAppAdsSdkReadyCallback)
    }

    /**
     * Starts in app ad manager and suspends until it is ready
     * @return the AvAds instance, or null if the ads SDK failed
     */
    suspend fun startInAppAdManager(
        context: Context,
        adManagerCallback: AdManagerCallbacks
    ): AvAds? = suspendCoroutine { continuation ->
        CalldoradoApplication.getInstance(context)
            .startInAppAdManager(adManagerCallback, InAppAdsReadyResumer(continuation))
    }

    /**
     * Starts calldorado with the given extras
     * @param application Application object
     * @param extras Extras bundle
     */
    @JvmStatic
    @Deprecated(
        deprecatedStartMessage,
        ReplaceWith("start(mContext, extras)", import_),
        DeprecationLevel.ERROR
    )
    /**
     * Legacy name kept at ERROR level; it forwards to the two-argument start.
     */
    fun startCalldorado(application: Application, extras: Bundle?) {
        start(application, extras)
    }

    /**
     * Starts calldorado with the given extras
     * @param application Application object
     * @param extras Extras bundle
     */
    fun start(application: Application, extras: Bundle?) {
        try {
            // Here extras is nullable, whereas the overload that also takes fullCallback requires
            // a non-null Bundle.
            CalldoradoPermissionHandler.initCalldorado(application, extras, null)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Starts calldorado and reports the permission result to the callback
     * @param application Application object
     * @param fullCallback Callback with the result once it finishes checking the permissions
     */
    @JvmStatic
    @Deprecated(
        deprecatedStartMessage,
        ReplaceWith("start(mContext, fullCallback)", import_),
        DeprecationLevel.ERROR
    )
    fun startCalldorado(application: Application, fullCallback: FullCallback) {
        start(application, fullCallback)
    }

    /**
     * Starts calldorado and reports the permission result to the callback
     * @param application Application object
     * @param fullCallback Callback with the result once it finishes checking the permissions
     */
    @JvmStatic
    fun start(application: Application, fullCallback: FullCallback) {
        try {
            // fullCallback is the FullCallback whose onInitDone carries mayUseCallerID together
            // with the permission names and results.
            CalldoradoPermissionHandler.initCalldorado(application, null, fullCallback)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Starts calldorado with extras and reports the permission result to the callback
     * @param application Application object
     * @param extras bundle of settings
     * @param fullCallback Callback with the result once it finishes checking the permissions
     */
    @JvmStatic
    @Deprecated(
        deprecatedStartMessage,
        ReplaceWith("start(mContext, extras, fullCallback)", import_),
        DeprecationLevel.ERROR
    )
    fun startCalldorado(application: Application, extras: Bundle, fullCallback: FullCallback) {
        start(application, extras, fullCallback)
    }

    /**
     * Starts calldorado with extras and reports the permission result to the callback
     * @param application Application object
     * @param extras bundle of settings
     * @param fullCallback Callback with the result once it finishes checking the permissions
     */
    @JvmStatic
    fun start(application: Application, extras: Bundle, fullCallback: FullCallback) {
        try {
            CalldoradoPermissionHandler.initCalldorado(application, extras, fullCallback)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Passes an extras bundle to calldorado
     * @param mContext
     * @param extras
     */
    @JvmStatic
    fun setBundle(mContext: Context, extras: Bundle?) {
        try {
            // Applies an extras bundle through applyExtras. The start overloads instead pass their
            // extras to initCalldorado.
            CalldoradoInternal.applyExtras(mContext, extras)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Tells whether the current process is the main process that calldorado handles
     * @param context
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return CalldoradoInternal.isMainProcess(context)
    }

    /**
     * Sets the colors of the Aftercall
     * @param textAndIconColor
     * @param bgLeftLightColor
     * @param bgRightDarkColor
     */
    @Suppress("unused", "KDocUnresolvedReference")
    @JvmStatic
    @Deprecated("")
    fun setCalldoradoAftercallColors(
        mContext: Context, textAndIconColor: Int,
        bgLeftLightColor: Int, bgRightDarkColor: Int
    ) {
        try {
            // Passes the text/icon color plus the two background colors, which the KDoc names
            // left-light and right-dark, to setGradientColors in that order.
            CalldoradoInternal.setGradientColors(
                mContext,
                textAndIconColor,
                bgLeftLightColor,
                bgRightDarkColor
            )
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Sets the colors of the WIC
     * @param mContext
     * @param textAndIconColor
     * @param bgColor
     */
    @Suppress("unused", "KDocUnresolvedReference")
    @JvmStatic
    @Deprecated("")
    fun setCalldoradoWICColors(mContext: Context, textAndIconColor: Int, bgColor: Int) {
        try {
            CalldoradoInternal.setWicColors(mContext, textAndIconColor, bgColor)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun blockCurrentCall(context: Context) {
        // Takes only a context and forwards it to CalldoradoInternal.enableFeatures; no BlockType
        // is passed from here.
        CalldoradoInternal.enableFeatures(context)
    }

    /**
     * Set custom colors to calldorado. This is how you are able to match calldorado with your app.
     * @param context
     * @param colorMap
     */
    @JvmStatic
    @Deprecated(
        "Use new function: setCustomColors",
        ReplaceWith("setCustomColors(context, colorMap)", import_),
        DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomColors(
        context: Context,
        colorMap: HashMap<ColorElement, Int>?
    ) {
        // Legacy name kept at ERROR level; it forwards the same map to setCustomColors.
        setCustomColors(context, colorMap)
    }

    @JvmStatic
    fun enableCallerId(context: Context, enabled: Boolean) {
        // Catches Exception rather than RuntimeException. Unlike the other wrappers, it therefore
        // also absorbs checked exceptions thrown from Java code, logging them the same way.
        try {
            CalldoradoInternal.setAdsEnabled(context, enabled)
        } catch (e: Exception) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }
    /**
     * Set custom colors to calldorado. This is how you are able to match calldorado with your app.
     * @param context
     * @param colorMap
     */
    @JvmStatic
    fun setCustomColors(
        context: Context,
        colorMap: HashMap<ColorElement, Int>?
    ) {
        try {
            // A null colorMap is passed through, and resetColors relies on this by calling the
            // same setter with null. Keys are ColorElement values and values are color ints.
            CalldoradoInternal.setColorCustomization(context, colorMap)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun setAftercallBrand(context: Context, resourceName: String?) {
        try {
            // resourceName is nullable and goes to setCustomIconResource unchanged.
            CalldoradoInternal.setCustomIconResource(context, resourceName);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    //Use new function: setCustomIcons
    @JvmStatic
    @Deprecated(
        "Use new function: setCustomIcons",
        ReplaceWith("setCustomIcons(context, iconMap)", import_),
        DeprecationLevel.ERROR
    )
    fun setCalldoradoCustomIcons(
        context: Context,
        iconMap: HashMap<IconElement, String>?
    ) {
        // Legacy name kept at ERROR level; it forwards the same map to setCustomIcons.
        setCustomIcons(context, iconMap)
    }

    @JvmStatic
    fun setCustomIcons(
        context: Context,
        iconMap: HashMap<IconElement, String>?
    ) {
        try {
            // The map has String values keyed by IconElement. resetIcons calls this same setter
            // with null instead of a map.
            CalldoradoInternal.setIconCustomization(context, iconMap);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun removeAftercallCardIcons(context: Context) {
        try {
            CalldoradoInternal.clearIcons(context)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }


    @JvmStatic
    fun resetAftercallCardIcons(context: Context) {
        try {
            // Calls CalldoradoInternal.resetIcons. That is a different path from this object's
            // resetIcons, which passes null to setIconCustomization instead.
            CalldoradoInternal.resetIcons(context)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Deprecated(
        "Please use new function resetIcons",
        ReplaceWith("resetIcons(context)", import_),
        DeprecationLevel.ERROR
    )
    fun resetCalldoradoIcons(context: Context) {
        resetIcons(context)
    }

    @JvmStatic
    fun resetIcons(context: Context) {
        try {
            // The reset works by passing null as the map; what null does is decided inside
            // setIconCustomization.
            CalldoradoInternal.setIconCustomization(context, null);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    @Deprecated(
        "Please use new function resetColors",
        ReplaceWith("resetColors(context)", import_),
        DeprecationLevel.ERROR
    )
    fun resetCalldoradoColors(context: Context) {
        resetColors(context)
    }

    @JvmStatic
    fun resetColors(context: Context) {
        try {
            // As with resetIcons, the reset is expressed by passing null to the color
            // customization setter.
            CalldoradoInternal.setColorCustomization(context, null);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }

    }

    @JvmStatic
    @Deprecated(
        deprecatedSettingsMessage,
        ReplaceWith("createSettingsActivity(mActivity)", import_),
        DeprecationLevel.ERROR
    )
    /**
     * Legacy name kept at ERROR level; its message comes from deprecatedSettingsMessage and it
     * forwards to createSettingsActivity.
     */
    fun createCalldoradoSettingsActivity(mContext: Activity) {
        createSettingsActivity(mContext)
    }

    @JvmStatic
    fun createSettingsActivity(mContext: Activity) {
        try {
            // Requires an Activity rather than a plain Context, as do
            // deleteApplicationDataAndCloseApp and takeUserToGoogleAdSettings.
            CalldoradoInternal.openSettings(mContext)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Requests the permissions for calldorado. If willIncludeCdoPermissions is true,
     * it will also check for
     * the needed permissions for calldorado's callerID functionality.
     * @param mContext            Context
     * @param devPermissions      list of the permissions you want to request
     * @param willIncludeCdoPermissions   If CallerID is needed
     * @param initCallback        Callback with result info.
     */
    @JvmStatic
    @Deprecated("")
    fun requestPermissions(
        mContext: Context, devPermissions: ArrayList<String?>?,
        willIncludeCdoPermissions: Boolean, initCallback: FullCallback?
    ) {
        try {
            // devPermissions may be null or contain null entries, as ArrayList<String?>? allows.
            // Per the KDoc, willIncludeCdoPermissions adds the caller-ID permissions to the
            // request, and initCallback receives onInitDone.
            CalldoradoPermissionHandler.requestPermissions(
                mContext,
                devPermissions,
                willIncludeCdoPermissions,
                initCallback
            )
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Request overlay permission for calldorado
     * @param context Context
     * @param overlayCallback Overlay callback object
     */
    @JvmStatic
    fun requestOverlayPermission(context: Context, overlayCallback: OverlayCallback?) {
        try {
            // overlayCallback is nullable. OverlayCallback is a fun interface, so Kotlin callers
            // can pass a lambda taking the granted flag.
            CalldoradoPermissionHandler.handleOverlayPermission(context, overlayCallback)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    /**
     * Checks if permission is granted
     * @param mContext       Context
     * @param permission     String Permission to be checked
     * @return True if permission has been granted
     */
    @JvmStatic
    fun hasPermission(mContext: Context, permission: String?): Boolean {
        try {
            // A RuntimeException is logged and reported as false, so a false result means either
            // not granted or that the check failed.
            return CalldoradoPermissionHandler.hasPermission(mContext, permission)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic
    fun search(
        context: Context,
        cdoPhoneNumber: CDOPhoneNumber,
        cdoSearchProcessListener: CDOSearchProcessListener?
    ) {
        try {
            // Both search overloads pass false as the last argument to search2. This overload
            // forwards the caller's listener, while the two-argument overload passes null in its
            // place.
            CalldoradoInternal.search2(context, cdoPhoneNumber, cdoSearchProcessListener, false);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }

    }

    @JvmStatic
    fun search(
        context: Context,
        cdoPhoneNumber: CDOPhoneNumber
    ) {
        try {
            CalldoradoInternal.search2(context, cdoPhoneNumber, null, false);
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun deleteApplicationDataAndCloseApp(context: Activity) {
        try {
            CalldoradoInternal.showDeleteDataDialog(context)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun isAdPersonalizationEnabled(context: Context): Boolean {
        try {
            // Falls back to true when isConsentGiven throws, the opposite default from
            // hasPermission's false. A failed lookup therefore reports personalization as enabled.
            return CalldoradoInternal.isConsentGiven(context)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
        return true;
    }

    @JvmStatic
    fun takeUserToGoogleAdSettings(activity: Activity) {
        try {
            CalldoradoInternal.openAdSettings(activity)
        } catch (e: RuntimeException) {
            e.message?.let { ALog.e(TAG, it) }
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getSplitNumber(context: Context, number: String): Array<String> {
        // Starts as two empty strings, so an empty number returns ["", ""] without ever calling
        // splitNumber.
        var split = arrayOf("", "")
        if (number.isNotEmpty()) {
            // The !! turns a null result from splitNumber into a NullPointerException. With no
            // try/catch here, that exception reaches the caller for any non-empty number.
            split = CalldoradoInternal.splitNumber(context, number)!!
        }
        return split
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun sendStat(context: Context, key: String) {
        // Not wrapped in try/catch. @Throws lists IllegalArgumentException for Java callers, and
        // any exception from dispatchEvent propagates.
        CalldoradoInternal.dispatchEvent(context, key)
    }

    @JvmStatic
    fun getVersion(context: Context): String {
        // Returns CalldoradoInternal.getHostAppId for the context, with no try/catch.
        return CalldoradoInternal.getHostAppId(context)
    }

    @JvmStatic
    fun setConfig(context: Context, bundle: Bundle?, isSecured: Boolean) {
        // isSecured travels with the bundle to storeBundle. getConfig reads back through
        // CalldoradoInternal.loadBundle.
        CalldoradoInternal.storeBundle(context, bundle, isSecured)
    }

    @JvmStatic
    fun showLastCallScreen(context: Context) {
        CalldoradoInternal.showLastCallScreen2(context)
    }

    @JvmStatic
    fun showLastCallScreen(
        context: Context,
        nativeView: CalldoradoFeatureView
    ) {
        // The feature view is registered on the application instance first, so it is already in
        // place when showLastCallScreen asks for the screen.
        setFeatureView(context, nativeView)
        showLastCallScreen(context)
    }

    @JvmStatic
    fun getConfig(context: Context, bundle: Bundle?): Bundle {
        return CalldoradoInternal.loadBundle(context, bundle)
    }

    @JvmStatic
    fun getIsForceTestAd(context: Context): Boolean {
        // Returns exactly what CalldoradoInternal.isOnlineSearchEnabled reports; nothing else is
        // computed here.
        return CalldoradoInternal.isOnlineSearchEnabled(context)
    }

    @JvmStatic
    fun sendNewHostAppDataToServer(
        context: Context,
        newHostAppDataConfig: HostAppDataConfig?
    ) {
        // A null config is passed through unchanged to updateHostAppData.
        CalldoradoInternal.updateHostAppData(context, newHostAppDataConfig)
    }

    @JvmStatic
    fun getHostAppDataFromServer(context: Context): HostAppDataConfig {
        return CalldoradoInternal.getHostAppData(context)
    }

    @JvmStatic
    fun updatePremiumUsers(context: Context, isPremium: Boolean) {
        // isPremium is passed unchanged as the flag argument of setShowAds.
        CalldoradoInternal.setShowAds(context, isPremium);
    }

    @JvmStatic
    fun cleanThirdParties(context: Context, thirdPartyListener: ThirdPartyListener) {
        // The outcome is reported only through thirdPartyListener.
        CalldoradoInternal.runThirdPartyTask(context, thirdPartyListener)
    }

    @JvmStatic
    fun setDeleteMyData(
        context: Context,
        calldoradoThirdPartyCleaner: CalldoradoThirdPartyCleaner
    ) {
        // Registers the cleaner object with CalldoradoInternal. cleanThirdParties is the separate
        // call that runs the third-party task with a listener.
        CalldoradoInternal.registerThirdPartyCleaner(context, calldoradoThirdPartyCleaner)
    }

    @JvmStatic
    fun setDarkTheme(context: Context, darkTheme: Boolean) {
        CalldoradoInternal.setDarkMode(context, darkTheme)
    }

    @JvmStatic
    fun setCustomEulaURL(context: Context, urlString: String) {
        CalldoradoInternal.openPrivacyUrl(context, urlString)
    }

    @JvmStatic
    fun setCustomPPURL(context: Context, urlString: String) {
        CalldoradoInternal.openLegalUrl(context, urlString)
    }

    @JvmStatic
    fun setUsaLegislationText(
        context: Context,
        titleText: String,
        bodyText: String,
        state: LegislationUtil.UsaStates
    ) {
        // Only states other than OUTSIDE_USA and NON_LEGISLATION_STATE reach
        // showLegislationDialog. For those two states the call does nothing and both texts are
        // dropped.
        if (state != LegislationUtil.UsaStates.OUTSIDE_USA && state != LegislationUtil.UsaStates.NON_LEGISLATION_STATE) {
            CalldoradoInternal.showLegislationDialog(context, titleText, bodyText, state);
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun sendStatWithBundle(context: Context, name: String, map: Map<String, Any>) {
        // @Throws(Exception::class) makes this a checked exception that Java callers must handle.
        // Map values are typed Any, so values of any type can be passed.
        CalldoradoInternal.dispatchEventWithParams(context, name, map)
    }

    @JvmStatic
    fun onInAppRevenuePaid(context: Context, adRevenuePaidLog: AdRevenuePaidLog) {
        // Goes to AdRevenueLogger rather than CalldoradoInternal, and is not wrapped in try/catch.
        AdRevenueLogger.logInAppRevenue(context, adRevenuePaidLog)
    }

    @JvmStatic
    fun shouldShowUSALegislationDialog(context: Context): Boolean {
        return CalldoradoInternal.isUsaUser(context)
    }

    @JvmStatic
    fun showUSALegislationDialog(
        context: Context,
        fragmentManager: FragmentManager,
        isDataSellEnabled:  USALegislationDialogResult) {
        // The parameter named isDataSellEnabled is the result callback, not a flag. Its onResult
        // receives the Boolean choice.
        CalldoradoInternal.showUsaLegislationDialog(context, fragmentManager, isDataSellEnabled)
    }

    @JvmStatic
    fun isDataSellAccepted(context: Context): Boolean {
        return CalldoradoInternal.isAfterCallEnabled(context)
    }

    @JvmStatic
    fun isUserActive(context: Context) : Boolean {
        return CalldoradoInternal.isUserActive(context)
    }

    /**
     * Old name of OverlayCallback
     */
	@Suppress("DEPRECATION")
    @Deprecated(
        "Please use new name OverlayCallback",
        ReplaceWith("OverlayCallback(mActivity)", import_),
        DeprecationLevel.ERROR
    )
    /**
     * A plain interface kept at ERROR deprecation. OverlayCallback declares the same single method
     * as a fun interface, so only the new name accepts a Kotlin lambda.
     */
    interface CalldoradoOverlayCallback {
        fun onPermissionFeedback(overlayIsGranted: Boolean)
    }

    fun interface OverlayCallback {

        /**
         * See if the user has accepted the overlay permission
         * @param overlayIsGranted answer
         */
        fun onPermissionFeedback(overlayIsGranted: Boolean)
    }

    /**
     *  Feedback from permission requests
     */
	@Suppress("DEPRECATION")
    @Deprecated("Please use new name FullCallback", ReplaceWith("FullCallback"), DeprecationLevel.ERROR)
    interface CalldoradoFullCallback {
        fun onInitDone(
            mayUseCallerID: Boolean,
            permissionNames: Array<String>?,
            permissionResponse: IntArray?
        )
    }

    /**
     * As a fun interface, it lets Kotlin callers pass a lambda to start. permissionNames and
     * permissionResponse are nullable, so check them before indexing.
     */
    fun interface FullCallback {
        /**
         * Callback with information on whether you may use callerID and the permission results
         * @param mayUseCallerID whether callerID may be used
         * @param permissionNames the requested permissions
         * @param permissionResponse the results for permissionNames
         */
        fun onInitDone(
            mayUseCallerID: Boolean,
            permissionNames: Array<String>?,
            permissionResponse: IntArray?
        )
    }


    /**
     * Old name of AutorunCallback
     */
    @Deprecated(
        "Please use new name AutorunCallback",
        ReplaceWith("AutorunCallback"),
        DeprecationLevel.ERROR
    )
    interface CalldoradoAutorunCallback {
        fun onActivityReturned()
    }

    /**
     * The fun interface form of the deprecated CalldoradoAutorunCallback, with the same single
     * method.
     */
    fun interface AutorunCallback {
        fun onActivityReturned()
    }


    /**
     * Callback reporting whether the in app ads SDK is ready
     */
    interface OnInAppAdsSdkReady {
        /**
         * With two methods this cannot be a fun interface. InAppAdsReadyResumer implements it by
         * resuming with the AvAds instance or with null. The suspendCoroutine continuation accepts
         * a single resume, so a second call on the same resumer throws IllegalStateException.
         */
        fun onReady(avAds: AvAds)
        fun onFailed()
    }

    /**
     * Ways a call can be blocked
     */
    enum class BlockType {
        HangUp, Mute
    }

    /**
     * Keys of the colorMap given to setCustomColors, each mapped to an Int color.
     */
    enum class ColorElement {
        AftercallBgColor, AftercallStatusBarColor, AftercallAdSeparatorColor, CardBgColor,
        CardTextColor, CardSecondaryColor, DialogBgColor, DialogHeaderTextColor,
        DialogSummaryTextColor, DialogButtonTextColor, InfoTopTextIconColor, InfoTopBgColor,
        InfoBottomTextIconColor, InfoBottomRightBgColor, InfoBottomLeftBgColor,
        InfoCircleBorderColor, InfoCircleBgColor, InfoCircleImageColor, WICTextAndIconColor,
        WICBgColor, ThemeColor, TabIconColor, TabIconSelectedColor, MainColor, ToolbarColor,
        FeatureBgColor, MainTextColor, NavigationColor, AccentColor, TabIconButtonTextColor,
        SelectedTabIconColor, FeatureViewCloseColor, NativeFieldToolbarColor, NativeFieldCloseColor,
        DarkAccentColor, FeatureButtonColor,
    }

    /**
     * Keys of the map given to setSettings, each paired with a Boolean on/off value.
     */
    enum class SettingsToggle {
        REAL_TIME_CALLER_ID, MISSED_CALL, COMPLETED_CALL, NO_ANSWER_CALL, UNKNOWN_CALL
    }

    /**
     * Keys used by acceptConditions and returned by getAcceptedConditions, each paired with a
     * Boolean acceptance.
     */
    enum class Condition {
        EULA, PRIVACY_POLICY
    }

    /**
     * Keys of the iconMap given to setCustomIcons, each mapped to a String value. The entries
     * split into cards, ending in Card, and actions, ending in Action.
     */
    enum class IconElement {
        GreetingsCard,
        SummaryCard,
        AddressCard,
        MissedCallCard,
        WeatherCard,
        EmailCard,
        HistoryCard,
        NewsCard,
        FavouriteCard,
        RateBusinessCard,
        HelpUsIdentifyCard,
        SearchOnGoogleCard,
        WarnYourFriendsCard,
        AlternativeBusinessCard,
        CallAction,
        SaveContactAction,
        EditContactAction,
        MessageAction,
        QuickMessageAction,
        SettingsAction,
        BackToAftercallAction
    }

    enum class OptinSource {
        APP_OPEN,
        RE_OPTIN_DIALOG,
        RE_OPTIN_NOTIFICATION,
        SETTINGS
    }

    enum class TargetingOption {
        BirthDate,
        Gender,
        Education,
        MaritalStatus,
        HouseholdIncome,
        ParentalStatus,
        Interests
    }
    /**
     * Receives the result of an activity
     */
    interface OnActivityResultCallback {
        fun onActivityResult(resultCode: Int, data: Intent?)
    }

    /**
     * Receives the phone number once it is available
     */
    interface OnPhoneReadyCallback {
        fun onPhoneReady(phone: String?)
    }

    interface OrganicListener {
        /**
         * Receives the Boolean answer requested through isOrganicUser.
         */
        fun isUserOrganic(organic: Boolean)
    }

    interface USALegislationDialogResult {
        /**
         * Receives the Boolean data-sell choice from showUSALegislationDialog.
         */
        fun onResult(isDataSellEnabledResult: Boolean)
    }

    const val NATIVE_FIELD_ACTIVITY_RESULT = 2880

    const val deprecatedStartMessage = "This is the legacy function, please use start instead"
    const val deprecatedSettingsMessage = "This is the legacy function, please use createSettingsActivity instead"
    const val messageDeprecatedReenagagement = "Use a customview instead on the Aftercall by setting setAftercallCustomView"
}
