/*
 * Keeps device and app facts in a process-wide singleton. init snapshots memory figures, the last
 * battery broadcast, the configuration and the package manager into static fields, and it fetches
 * the telephony and location services only when their permissions are granted. init must run
 * before getPackageName or any read of the lateinit fields, which otherwise throw. The remaining
 * helpers take their own Context or read Build values directly and do not depend on init. Each of
 * them catches its expected failure and returns a fallback such as 0, false, "Unknown" or the
 * regular height.
 */
package com.calldorado.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.location.LocationManager
import android.os.Build
import android.os.Debug
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.appvestor.logging.sdk.ALog
import unnamed.PermissionUtil

/**
 * The lint suppression covers the Context that init stores in a static field for the life of the
 * process.
 */
@SuppressLint("StaticFieldLeak")
object DeviceUtil {
    private val UNDEFINED = "undefined"
    private val UNAVAILABLE = "unavailable"
    private lateinit var context: Context
    /**
     * Stays null unless READ_PHONE_STATE was granted when init ran, and it is not updated until
     * init runs again.
     */
    @JvmField
    var telephonyManager: TelephonyManager? = null
    @JvmField
    var locationManager: LocationManager? = null
    lateinit var debugMemory: Debug.MemoryInfo
    lateinit var configManager: Configuration
    lateinit var packageManager: PackageManager
    private lateinit var memoryInfo: ActivityManager.MemoryInfo
    /**
     * The sticky ACTION_BATTERY_CHANGED intent captured at init is a snapshot rather than a live
     * value; it is null if no such broadcast exists.
     */
    @JvmField
    var batteryStatus: Intent? = null

    @SuppressLint("NewApi")
    @JvmStatic
    fun init(context: Context) {
        debugMemory = Debug.MemoryInfo()
        Debug.getMemoryInfo(debugMemory)
        this.context = context
        var manager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        memoryInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memoryInfo)
        var batteryChangedFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // With a null receiver nothing is registered. The call only returns the current sticky
        // battery intent, so no unregister is needed.
        batteryStatus = context.registerReceiver(null, batteryChangedFilter)
        configManager = context.resources.configuration
        packageManager = context.packageManager
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE))
            telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE)
                as TelephonyManager)
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            locationManager = (context.getSystemService(Context.LOCATION_SERVICE)
                as LocationManager)

    }


    /**
     * The system flag is checked first, so a preinstalled app is reported as "System" whatever its
     * installer. A null installer means "Side Load", three known store packages map to store
     * labels, and any other installer yields "unavailable". This needs init to have set
     * packageManager.
     */
    @JvmStatic
    fun getPackageName(info: ApplicationInfo): String {
        val installerPackageName = packageManager.getInstallerPackageName(info.packageName)
        return when {
            info.flags and ApplicationInfo.FLAG_SYSTEM != 0 -> {
                "System"
            }
            installerPackageName == null -> {
                "Side Load"
            }
            installerPackageName.equals("com.android.vending") -> {
                "Google Play Store"
            }
            installerPackageName.equals("com.amazon.venezia") -> {
                "Amazon App Store"
            }
            installerPackageName.equals("com.sec.android.app.samsungapps") -> {
                "Samsung App Store"
            }
            else -> {
                UNAVAILABLE
            }
        }

    }

    @JvmStatic
    fun getAppName(context: Context): String {
        var applicationInfo: ApplicationInfo? = null
        var pm = context.packageManager
        try {
            applicationInfo = pm.getApplicationInfo(context.applicationInfo.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Falls back to "Unknown" when the package lookup throws NameNotFoundException.
        return (if (applicationInfo != null) pm.getApplicationLabel(applicationInfo) else "Unknown") as String
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }


    /**
     * On some Samsung and Xiaomi models returns the real screen height, otherwise the regular screen height
     *
     * @param context the activity whose display is measured
     * @return the real screen height on those models, otherwise the regular screen height
     */
    @JvmStatic
    fun getRealScreenHeight(context: Activity): Int {
        var screenHeight = getScreenHeight(context)
        ALog.d(Util.TAG, "getRealScreenHeight()    screenHeight = $screenHeight")

        try {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            ALog.d(Util.TAG, "manufacturer = $manufacturer,      model = $model")
            val sizePoint = Point()

            // Only the listed manufacturer and model combinations use getRealSize, which includes
            // system decoration areas. The manufacturer must match exactly, case included, while
            // the model uses contains, so "SM-G955" matches any variant. Any exception falls back
            // to the displayMetrics height.
            if ((manufacturer == "samsung" && (model.contains("SM-G950F") || model.contains("SM-G955") || model.contains("SM-G960") || model.contains("SM-G965F"))) || manufacturer == "Xiaomi" && model.contains("MI 8")) {
                ALog.d(Util.TAG, "using real screen height")

                context.windowManager.defaultDisplay.getRealSize(sizePoint)
                screenHeight = sizePoint.y

                ALog.d(Util.TAG, "getRealScreenHeight()    realScreenHeight = $screenHeight")
                return screenHeight
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return screenHeight
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the framework has no such dimen, so the result stays 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    @JvmStatic
    fun getTargetSdk(context: Context): Int {
        var targetSdk = 0
        try {
            // Returns 0 if the lookup fails.
            targetSdk = context.packageManager.getApplicationInfo(context.packageName, 0).targetSdkVersion
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return targetSdk
    }

    @JvmStatic
    fun isEmulator(): Boolean {
        val BUILD_FINGERPRINT = Build.FINGERPRINT
        val BUILD_MODEL = Build.MODEL
        val BUILD_MANUFACTURER = Build.MANUFACTURER
        val BUILD_BRAND = Build.BRAND
        val BUILD_DEVICE = Build.DEVICE
        val BUILD_PRODUCT = Build.PRODUCT

        // && binds tighter than ||, so the brand test counts only together with a generic device;
        // any one of the other checks alone is enough.
        return BUILD_FINGERPRINT.startsWith("generic")
                || BUILD_FINGERPRINT.startsWith("unknown")
                || BUILD_MODEL.contains("google_sdk")
                || BUILD_MODEL.contains("Emulator")
                || BUILD_MODEL.contains("Android SDK built for x86")
                || BUILD_MANUFACTURER.contains("Genymotion")
                || BUILD_BRAND.startsWith("generic") && BUILD_DEVICE.startsWith("generic")
                || "google_sdk" == BUILD_PRODUCT
    }

    @JvmStatic
    fun dismissKeyboard(context: Context?, view: View?) {
        // Does nothing when either argument is null.
        if (context == null || view == null) return

        val imm: InputMethodManager =
            context.getSystemService( Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Looks up a vendor SDK class by name and calls its static isFeatureEnabled with 7. A missing
     * class or method, a failing call, or a null result that fails the Boolean cast all yield
     * false.
     */
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun isEdgeDevice(): Boolean {
        return try {
            val slookCoverManagerClassName = "com.samsung.android.sdk.look.SlookImpl"
            val slookCoverManagerClass = Class.forName(slookCoverManagerClassName)
            val isFeatureEnabledMethod =
                slookCoverManagerClass.getDeclaredMethod("isFeatureEnabled", Int::class.java)
            isFeatureEnabledMethod.invoke(null, 7) as Boolean
        } catch (e: Exception) {
            false
        }
    }

}
