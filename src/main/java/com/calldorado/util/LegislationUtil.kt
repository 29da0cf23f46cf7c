/*
 * Decides which US privacy-law state group applies to the device and supplies the state list and
 * localized title and body text for that group. getUSAUserLegislationType picks a
 * USALegislationUser from debug flags, the device country code and the default time zone.
 * getStateListFromUSALegislationUser turns that group into the list of UsaStates to offer, and the
 * text getters map any chosen state to its strings. Some states only join a list once the current
 * time reaches a cutoff held in the Calendar fields below.
 */
package com.calldorado.util

import android.content.Context
import com.calldorado.CalldoradoApplication
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import unnamed.LocalizedStrings

object LegislationUtil {
    /**
     * These cutoffs are built once in init with Calendar.getInstance(), so each is midnight in the
     * device's default time zone as it was when this object was first used; later zone changes do
     * not move them.
     */
    private val newJerseyLegislationTime: Calendar
    private val marylandLegislationTime:Calendar
    private val minnesotaLegislationTime:Calendar
    private val tennesseeLegislationTime:Calendar

    /**
     * USA covers a US device whose zone matched no branch below, or the USA debug flag;
     * OUTSIDE_USA means the country code did not match.
     */
    enum class USALegislationUser {
        USA,
        PST,
        MST,
        EST,
        CST,
        OUTSIDE_USA,
    }

    /**
     * value is the text fromString matches against. Declaration order matters, because sort() in
     * getStateListFromUSALegislationUser orders states by ordinal.
     */
    enum class UsaStates(val value: String) {
        CALIFORNIA("California"),
        OREGON("Oregon"),
        COLORADO("Colorado"),
        MONTANA("Montana"),
        TEXAS("Texas"),
        UTAH("Utah"),
        CONNECTICUT("Connecticut"),
        VIRGINIA("Virginia"),
        DELAWARE("Delaware"),
        IOWA("Iowa"),
        NON_LEGISLATION_STATE("None of the above"),
        NEW_HAMPSHIRE("New Hampshire"),
        NEW_JERSEY("New Jersey"),
        MARYLAND("Maryland"),
        NEBRASKA("Nebraska"),
        TENNESSEE("Tennessee"),
        MINNESOTA("Minnesota"),
        OUTSIDE_USA("");

        companion object {
            /**
             * The match ignores case, and any text with no match returns NON_LEGISLATION_STATE
             * rather than null, so "texas" gives TEXAS and "Ohio" gives NON_LEGISLATION_STATE.
             */
            fun fromString(text: String): UsaStates {
                for (state in values()) {
                    if (state.value.equals(text, ignoreCase = true)) {
                        return state
                    }
                }
                return NON_LEGISLATION_STATE
            }
        }
    }

    /**
     * MILLISECOND is not set, so each cutoff keeps the millisecond of the moment it was created.
     */
    init {
        newJerseyLegislationTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2025)
            set(Calendar.MONTH, Calendar.JANUARY)
            set(Calendar.DAY_OF_MONTH, 15)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        tennesseeLegislationTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2025)
            set(Calendar.MONTH, Calendar.JULY)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        minnesotaLegislationTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2025)
            set(Calendar.MONTH, Calendar.JULY)
            set(Calendar.DAY_OF_MONTH, 31)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        marylandLegislationTime = Calendar.getInstance().apply {
            set(Calendar.YEAR, 2025)
            set(Calendar.MONTH, Calendar.OCTOBER)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
    }

    /**
     * The debug flags are checked in order and the first one set wins, so with both the CCPA and
     * USA debug flags on the result is PST.
     */
    @JvmStatic
    fun getUSAUserLegislationType(context: Context): USALegislationUser {
        val configs = CalldoradoApplication.getInstance(context).getConfigs()
        if (configs.debugConfig.isCcpaDebug()) return USALegislationUser.PST
        if (configs.debugConfig.isMstDebug()) return USALegislationUser.MST
        if (configs.debugConfig.isEstDebug()) return USALegislationUser.EST
        if (configs.debugConfig.isCstDebug()) return USALegislationUser.CST
        if (configs.debugConfig.isUsaDebug()) return USALegislationUser.USA

        // The code is lowercased and tested with contains, so "US" and "us" both count as the USA.
        val countryCode = Util.getDeviceCountryCode(context)
        return if (countryCode.lowercase(Locale.getDefault())
                .contains("us")
        ) {
            val timeZone = TimeZone.getDefault()
            // Branches run top to bottom and the first hit wins. Display names follow the default
            // locale, so on a non-English device usually only the id checks can match. For
            // example, "America/Phoenix" gives MST, and "America/Anchorage" falls through to USA.
            when {
                timeZone.id.contains("Los_Angeles") ||
                        timeZone.displayName.contains("Pacific Standard Time") -> USALegislationUser.PST

                timeZone.id.contains("Denver") ||
                        timeZone.id.contains("Phoenix") ||
                        timeZone.displayName.contains("Mountain Standard Time") -> USALegislationUser.MST

                timeZone.id.contains("New_York") ||
                        timeZone.displayName.contains("Eastern Standard Time") -> USALegislationUser.EST

                timeZone.id.contains("Chicago") ||
                        timeZone.displayName.contains("Central Standard Time") -> USALegislationUser.CST

                else -> USALegislationUser.USA
            }
        } else {
            USALegislationUser.OUTSIDE_USA
        }
    }

    /**
     * The test is inclusive, so a state counts from the exact cutoff millisecond onward. The clock
     * is read on every call, so the result can change while the app runs.
     */
    private fun isLegislationInEffect(calendar:Calendar): Boolean {
        val nowTimeCalendarInstance = Calendar.getInstance()
        return nowTimeCalendarInstance.timeInMillis >= calendar.timeInMillis
    }
    /**
     * NON_LEGISLATION_STATE and OUTSIDE_USA reach else and get an empty string, and so does any
     * constant added later without a branch.
     */
    @JvmStatic
    fun getDefaultTitleText(context: Context, states: UsaStates): String {
        return when (states) {
            UsaStates.CALIFORNIA -> LocalizedStrings.getInstance(context).titleCalifornia
            UsaStates.OREGON -> LocalizedStrings.getInstance(context).titleOregon
            UsaStates.COLORADO -> LocalizedStrings.getInstance(context).titleColorado
            UsaStates.MONTANA -> LocalizedStrings.getInstance(context).titleMontana
            UsaStates.TEXAS -> LocalizedStrings.getInstance(context).titleTexas
            UsaStates.UTAH -> LocalizedStrings.getInstance(context).titleUtah
            UsaStates.CONNECTICUT -> LocalizedStrings.getInstance(context).titleConnecticut
            UsaStates.VIRGINIA -> LocalizedStrings.getInstance(context).titleVirginia
            UsaStates.DELAWARE -> {LocalizedStrings.getInstance(context).titleDelaware}
            UsaStates.IOWA -> LocalizedStrings.getInstance(context).titleIowa
            UsaStates.NEW_HAMPSHIRE -> LocalizedStrings.getInstance(context).titleNewHampshire
            UsaStates.NEW_JERSEY -> LocalizedStrings.getInstance(context).titleNewJersey
            UsaStates.MARYLAND -> LocalizedStrings.getInstance(context).titleMaryland
            UsaStates.NEBRASKA -> LocalizedStrings.getInstance(context).titleNebraska
            UsaStates.TENNESSEE -> LocalizedStrings.getInstance(context).titleTennessee
            UsaStates.MINNESOTA -> LocalizedStrings.getInstance(context).titleMinnesota
            else -> ""
        }
    }
    /**
     * Follows the same mapping as getDefaultTitleText, returning body strings, so the two when
     * blocks must be kept in step when states are added.
     */
    @JvmStatic
    fun getDefaultBodyText(context: Context, states: UsaStates): String {
        return when (states) {
            UsaStates.CALIFORNIA -> LocalizedStrings.getInstance(context).bodyCalifornia
            UsaStates.OREGON -> LocalizedStrings.getInstance(context).bodyOregon
            UsaStates.COLORADO -> LocalizedStrings.getInstance(context).bodyColorado
            UsaStates.MONTANA -> LocalizedStrings.getInstance(context).bodyMontana
            UsaStates.TEXAS -> LocalizedStrings.getInstance(context).bodyTexas
            UsaStates.UTAH -> LocalizedStrings.getInstance(context).bodyUtah
            UsaStates.CONNECTICUT -> LocalizedStrings.getInstance(context).bodyConnecticut
            UsaStates.VIRGINIA -> LocalizedStrings.getInstance(context).bodyVirginia
            UsaStates.DELAWARE -> LocalizedStrings.getInstance(context).bodyDelaware
            UsaStates.IOWA -> LocalizedStrings.getInstance(context).bodyIowa
            UsaStates.NEW_HAMPSHIRE -> LocalizedStrings.getInstance(context).bodyNewHampshire
            UsaStates.NEW_JERSEY -> LocalizedStrings.getInstance(context).bodyNewJersey
            UsaStates.MARYLAND -> LocalizedStrings.getInstance(context).bodyMaryland
            UsaStates.NEBRASKA -> LocalizedStrings.getInstance(context).bodyNebraska
            UsaStates.TENNESSEE -> LocalizedStrings.getInstance(context).bodyTennessee
            UsaStates.MINNESOTA -> LocalizedStrings.getInstance(context).bodyMinnesota
            else -> ""
        }
    }

    /**
     * The when has no else, so a new USALegislationUser constant will not compile until it gets a
     * branch here. NON_LEGISLATION_STATE is always last in every US list.
     */
    fun getStateListFromUSALegislationUser(usaLegislationUser: USALegislationUser): List<UsaStates> {
        return when (usaLegislationUser) {
            USALegislationUser.PST -> listOf(
                UsaStates.CALIFORNIA, UsaStates.OREGON, UsaStates.NON_LEGISLATION_STATE
            )

            // OREGON and TEXAS also appear in the PST and CST lists, so a state can be offered
            // under more than one group.
            USALegislationUser.MST -> listOf(
                UsaStates.COLORADO,
                UsaStates.MONTANA,
                UsaStates.OREGON,
                UsaStates.TEXAS,
                UsaStates.UTAH,
                UsaStates.NON_LEGISLATION_STATE
            )

            USALegislationUser.EST -> (
                mutableListOf(
                    UsaStates.CONNECTICUT,
                    UsaStates.DELAWARE,
                    UsaStates.NEW_HAMPSHIRE,
                    UsaStates.VIRGINIA
            ).apply {
                if (isLegislationInEffect(newJerseyLegislationTime)) {
                    add(UsaStates.NEW_JERSEY)
                }
                if (isLegislationInEffect(marylandLegislationTime)){
                    add(UsaStates.MARYLAND)
                }
                // Natural enum order is the ordinal. Once both cutoffs have passed, the result is
                // CONNECTICUT, VIRGINIA, DELAWARE, NEW_HAMPSHIRE, NEW_JERSEY, MARYLAND.
                sort()
                // This is added after sorting because its ordinal sits between IOWA and
                // NEW_HAMPSHIRE, which would otherwise put it mid-list.
                add(UsaStates.NON_LEGISLATION_STATE)
            })
            USALegislationUser.CST -> (
                mutableListOf(
                    UsaStates.IOWA, UsaStates.NEBRASKA, UsaStates.TEXAS
                ).apply {
                    if(isLegislationInEffect(tennesseeLegislationTime)){
                        add(UsaStates.TENNESSEE)
                    }
                    if(isLegislationInEffect(minnesotaLegislationTime)){
                        add(UsaStates.MINNESOTA)
                    }
                    // For example, the list starts as IOWA, NEBRASKA, TEXAS (ordinals 9, 14, 4).
                    // With both cutoffs passed, it sorts to TEXAS, IOWA, NEBRASKA, TENNESSEE,
                    // MINNESOTA before NON_LEGISLATION_STATE is appended.
                    sort()
                    add(UsaStates.NON_LEGISLATION_STATE)
                })

            // For an unmatched US zone the list offers no named state, only NON_LEGISLATION_STATE.
            USALegislationUser.USA -> listOf(UsaStates.NON_LEGISLATION_STATE)

            // OUTSIDE_USA is the only group whose list lacks NON_LEGISLATION_STATE.
            USALegislationUser.OUTSIDE_USA -> listOf(UsaStates.OUTSIDE_USA)
        }
    }
}
