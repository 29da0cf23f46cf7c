/*
 * Sorts the device into a US privacy-rule group using config-forced flags, the device country code
 * and the default time zone, and reports whether a fixed cutoff moment has passed.
 * getUserLegislationType tries CCPA, then EST, then MST, and the first match wins.
 */
package com.calldorado.util

import android.content.Context
import android.util.Log
import com.calldorado.CalldoradoApplication
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object LegislationUtil {
    @JvmStatic
    fun isCCPAUser(context: Context?): Boolean {
        if (CalldoradoApplication.getInstance(context).getConfigs().getLegislationConfig().isCcpaForced()) return true
        Log.d(
            Util.TAG,
            "isCCPAUser: 123" + Util.getDeviceCountryCode(context).lowercase(Locale.getDefault()).contains("us")
        )
        // Needs "us" in the lowercased country code plus a Los_Angeles zone id or a Pacific
        // Standard Time display name.
        return Util.getDeviceCountryCode(context)
            .lowercase(Locale.getDefault())
            .contains("us") && (TimeZone.getDefault().id.contains("Los_Angeles") || TimeZone
            .getDefault().displayName.contains("Pacific Standard Time"))
    }

    private fun isMSTUser(context: Context?): Boolean {
        // A forced flag wins; otherwise Denver or Phoenix zone ids, or the Mountain display name,
        // qualify.
        return if (CalldoradoApplication.getInstance(context).getConfigs().getLegislationConfig().isMstForced()) true else Util.getDeviceCountryCode(
            context
        ).lowercase(Locale.getDefault())
            .contains("us") && (TimeZone.getDefault().id.contains("Denver") ||
                TimeZone.getDefault().id.contains("Phoenix") ||
                TimeZone.getDefault().displayName.contains("Mountain Standard Time"))
    }

    private fun isESTUser(context: Context?): Boolean {
        return if (CalldoradoApplication.getInstance(context).getConfigs().getLegislationConfig().isEstForced()) true else Util.getDeviceCountryCode(
            context
        )
            .lowercase(Locale.getDefault())
            .contains("us") && (TimeZone.getDefault().id.contains("New_York") ||
                TimeZone.getDefault().displayName.contains("Eastern Standard Time"))
    }

    @JvmStatic
    fun getUserLegislationType(context: Context?): USALegislationUser? {
        // Order matters: a device forced to MST but in a Los Angeles zone with a US code still
        // gets CCPA.
        return when {
            isCCPAUser(context) -> USALegislationUser.CCPA
            isESTUser(context) -> USALegislationUser.EST
            isMSTUser(context) -> USALegislationUser.MST
            else -> USALegislationUser.NONE
        }
    }

    @JvmStatic
    val isUCPAInEffect: Boolean
        get() {
            // Moves the current time to the fixed cutoff day; HOUR is the 12-hour field and
            // milliseconds stay as they are now, so the exact instant shifts with the current
            // time.
            val date = Calendar.getInstance()
            date[Calendar.YEAR] = 2023
            date[Calendar.MONTH] = Calendar.DECEMBER
            date[Calendar.DAY_OF_MONTH] = 31
            date[Calendar.HOUR] = 0
            date[Calendar.MINUTE] = 0
            date[Calendar.SECOND] = 0
            return Calendar.getInstance().timeInMillis >= date.timeInMillis
        }

    enum class USALegislationUser {
        CCPA, MST, EST, NONE
    }
}
