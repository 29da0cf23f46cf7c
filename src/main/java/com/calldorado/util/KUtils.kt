package com.calldorado.util

import android.app.role.RoleManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.calldorado.CalldoradoApplication

const val SYSTEM_STAGING_STATS_NAME = "debug.staging.stats.calldorado"
const val SYSTEM_STAGING_TRAFFIC_NAME = "debug.staging.traffic.calldorado"

private const val SYSTEM_PROP_NAME = "android.os.SystemProperties"

/**
 * Returns false when the property is missing or empty, when it is anything but "true" (ignoring
 * case), or when reflection throws.
 */
fun getSystemDebugProperty(key: String): Boolean {
    var value: String? = null
    try {
        // Use reflection to retrieve a system property value.
        value = Class.forName(SYSTEM_PROP_NAME)
            .getMethod("get", String::class.java)
            .invoke(null, key) as String
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return value.toBoolean()
}

/**
 * Apply a listener that will be called every time the window insets change. The
 * current set of insets will be passed as a parameter.
 *
 * To remove this listener, call [ViewCompat.setOnApplyWindowInsetsListener] with a `null`
 * listener.
 */
fun View.applyWindowInsets(
    typeMask: Int = WindowInsetsCompat.Type.systemBars(),
    insetsCallback: (View, Insets) -> Unit,
) {
    // The insets are returned unconsumed, so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        insetsCallback(v, insets.getInsets(typeMask))
        insets
    }
}

/**
 * The debug country code wins when it is non-empty. Otherwise the lowercased
 * network country ISO is used, and "" is returned when neither is available.
 */
fun getCountry(context: Context): String {
    var countryCodeResponse: String

    countryCodeResponse = CalldoradoApplication.getInstance(context).configs.debugConfig.countryCode
    if (countryCodeResponse.isNotEmpty()) {
        return countryCodeResponse
    }

    countryCodeResponse = try {
        val tm =
            context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (tm != null) {
            tm.networkCountryIso.lowercase()
        } else ""
    } catch (e1: Exception) {
        ""
    }
    return countryCodeResponse
}

/**
 * Only a navigation_mode of 2 counts as gesture navigation. A missing setting gives false.
 */
fun Context.isGestureNavigationEnabled() = try {
    Settings.Secure.getInt(
        contentResolver,
        "navigation_mode"
    ) == 2
} catch (e: Settings.SettingNotFoundException) {
    e.printStackTrace()
    false
}

/**
 * Returns -1 when package info cannot be found. lastUpdateTime below follows the same rule.
 */
fun Context.firstInstallTime() = try {
    applicationContext.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).firstInstallTime
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    -1L
}

fun Context.lastUpdateTime() = try {
    applicationContext.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).lastUpdateTime
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    -1L
}

fun isDefaultSmsApp(context: Context): Boolean {
    // Any failure, including a missing role service, gives false.
    return try {
        val roleManager = context.getSystemService(Context.ROLE_SERVICE) as RoleManager
        roleManager.isRoleHeld(RoleManager.ROLE_SMS)
    } catch (e: Exception) {
        println("Error using RoleManager: ${e.message}")
        false
    }
}
