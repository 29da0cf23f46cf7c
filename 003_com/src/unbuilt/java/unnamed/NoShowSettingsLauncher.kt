/*
 * Reports usage stats through dispatchCDOEvent, at most once per period. Each report compares the
 * current Calendar with a stored timestamp or flag. sendStatOnce keeps a boolean
 * default-preference flag for each stat. Each track entry point runs its daily report and then its
 * monthly one. trackNavigationGestures reports at most once per day of year. Each report reads its
 * own CommunicationConfig timestamp and returns early when that timestamp falls in the current
 * period. Otherwise it dispatches the event and stores the current time. All dates use the
 * default-timezone Calendar.
 */
package unnamed

import android.content.Context
import androidx.preference.PreferenceManager
import com.appvestor.android.stats.CalldoradoStats.dispatchCDOEvent
import com.appvestor.logging.sdk.ALog
import com.calldorado.configs.CommunicationConfig
import com.calldorado.util.IntentUtil
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import kotlin.jvm.JvmStatic

object NoShowSettingsLauncher {

    // Sends the stat only the first time it is seen; a few stats are also forwarded to Firebase
    @JvmStatic
    fun sendStatOnce(context: Context, stat: String) {
        // The suffixed key serves as both the preference flag and the event name: stat "x" becomes
        // "x_aftercall".
        val statId = "${stat}_aftercall"

        if (!(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(statId, false))) {
            // The flag is written before dispatch. Later calls with the same stat read true and
            // skip everything.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(statId, true).apply()
            dispatchCDOEvent(context, statId)

            // Only these two stats also go to Firebase, under their own event names.
            if (stat == "overlay_permission_notification_clicked_first") {
                ALog.d("StatsUtil", "firebase: Stat = notification_clicked_firebase")
                FirebaseAnalytics.getInstance(context).logEvent("notification_clicked_firebase", null)
            } else if (stat == "overlay_permission_notification_overlay_accepted_first") {
                ALog.d("StatsUtil", "firebase: Stat = overlay_accepted_firebase")
                FirebaseAnalytics.getInstance(context).logEvent("overlay_accepted_firebase", null)
            }
        }

    }
    @JvmStatic
    fun trackInactiveUsers(context: Context, communicationConfig: CommunicationConfig) {
        // The daily and monthly reports keep separate timestamps, so either one can fire without
        // the other.
        reportDailyInactive(context, communicationConfig)
        reportMonthlyInactive(context, communicationConfig)
    }
    @JvmStatic
    fun trackActiveUsers(context: Context, communicationConfig: CommunicationConfig) {
        reportDailyActive(context, communicationConfig)
        reportMonthlyActive(context, communicationConfig)
    }
    @JvmStatic
    fun trackLegacyActiveUsers(context: Context, communicationConfig: CommunicationConfig) {
        reportLegacyDailyActive(context, communicationConfig)
        reportLegacyMonthlyActive(context, communicationConfig)
    }

    @JvmStatic
    fun trackNavigationGestures(context: Context, communicationConfig: CommunicationConfig) {
        val timestampOfLatestEventReport = communicationConfig.latestGestureEventReportedTimestamp
        val latestReportedEvent = Calendar.getInstance().apply {
            timeInMillis = timestampOfLatestEventReport
        }
        val latestEvent = Calendar.getInstance()

        // The event is sent when today's day of year differs from the stored one. Storing now
        // makes later calls the same day skip.
        if (latestEvent.get(Calendar.DAY_OF_YEAR) != latestReportedEvent.get(Calendar.DAY_OF_YEAR)) {
            dispatchCDOEvent(context,"navigation_gestures_enabled")
            communicationConfig.latestGestureEventReportedTimestamp = latestEvent.timeInMillis
        }
    }


    private fun reportDailyInactive(context: Context, communicationConfig: CommunicationConfig) {
        val currentTs = Calendar.getInstance()
        val lastTs = Calendar.getInstance()

        val epochTs = communicationConfig.lastDiauTs
        lastTs.timeInMillis = epochTs
        // A stored 0L means never reported and always dispatches. Otherwise day of month and month
        // are compared: last 10 June and now 10 June returns early, while now 11 June dispatches.
        if (epochTs != 0L && lastTs[Calendar.DAY_OF_MONTH] == currentTs[Calendar.DAY_OF_MONTH] &&
            lastTs[Calendar.MONTH] == currentTs[Calendar.MONTH]
        ) {
            return
        }
        dispatchCDOEvent(context, "InactiveUsers")
        // The timestamp is stored after dispatch here. The active-user reports store it first.
        communicationConfig.lastDiauTs = currentTs.timeInMillis
    }

    private fun reportMonthlyInactive(context: Context, communicationConfig: CommunicationConfig) {
        val currentTs = Calendar.getInstance()
        val lastTs = Calendar.getInstance()

        val epochTs = communicationConfig.lastMiauTs
        lastTs.timeInMillis = epochTs
        // Month and year must both match to skip: last 31 January and now 1 February dispatches.
        if (epochTs != 0L && lastTs[Calendar.MONTH] == currentTs[Calendar.MONTH] &&
            lastTs[Calendar.YEAR] == currentTs[Calendar.YEAR]
        ) {
            return
        }
        dispatchCDOEvent(context, "MonthlyInactiveUsers")
        communicationConfig.lastMiauTs = currentTs.timeInMillis
    }

    private fun reportMonthlyActive(context: Context, communicationConfig: CommunicationConfig) {
        val epochTs = communicationConfig.latestMauReportedTimestamp
        val currentTs = Calendar.getInstance()
        val lastTs = Calendar.getInstance()

        lastTs.timeInMillis = epochTs
        if (epochTs != 0L && lastTs[Calendar.MONTH] == currentTs[Calendar.MONTH] &&
            lastTs[Calendar.YEAR] == currentTs[Calendar.YEAR]
        ) {
            return
        }
        // The timestamp is saved from System.currentTimeMillis before dispatch rather than from
        // currentTs.
        communicationConfig.latestMauReportedTimestamp = System.currentTimeMillis()
        dispatchCDOEvent(context, "MonthlyActiveUsers", true)
    }

    private fun reportDailyActive(context: Context, communicationConfig: CommunicationConfig) {
        val latestReportedDauTimestamp = communicationConfig.latestDauReportedTimestamp
        val latestReportedEvent = Calendar.getInstance().apply {
            timeInMillis = latestReportedDauTimestamp
        }
        val latestEvent = Calendar.getInstance()

        // Uses the same day-of-year rule as trackNavigationGestures. The timestamp is updated
        // before either event is sent.
        if (latestEvent.get(Calendar.DAY_OF_YEAR) != latestReportedEvent.get(Calendar.DAY_OF_YEAR)) {

            // Set current timestamp to next report "latestDauReportedTimestamp"
            communicationConfig.latestDauReportedTimestamp = latestEvent.timeInMillis

            // the event to be tracked once per day
            IntentUtil.sendFirebaseEventIfPossible(context,
                "active_users_cdo",
                "active_users_reported_once_a_day"
            )

            dispatchCDOEvent(context, "ActiveUsers", true)
        }
    }

    private fun reportLegacyDailyActive(context: Context, communicationConfig: CommunicationConfig) {
        val currentTs = Calendar.getInstance()
        val lastTs = Calendar.getInstance()

        // lastDauTs is separate from latestDauReportedTimestamp, so legacy and current daily
        // reports track their periods independently.
        val epochTs = communicationConfig.lastDauTs
        lastTs.timeInMillis = epochTs
        if (epochTs != 0L && lastTs[Calendar.DAY_OF_MONTH] == currentTs[Calendar.DAY_OF_MONTH] &&
            lastTs[Calendar.MONTH] == currentTs[Calendar.MONTH]
        ) {
            return
        }
        // The legacy daily rule compares day of month and month, the same as reportDailyInactive.
        dispatchCDOEvent(context, "ActiveUsersOld", true)
        communicationConfig.lastDauTs = currentTs.timeInMillis
    }

    private fun reportLegacyMonthlyActive(context: Context, communicationConfig: CommunicationConfig) {
        val currentTs = Calendar.getInstance()
        val lastTs = Calendar.getInstance()

        // lastMauTs is separate from latestMauReportedTimestamp, so both monthly reports can fire
        // in the same month.
        val epochTs = communicationConfig.lastMauTs
        lastTs.timeInMillis = epochTs
        if (epochTs != 0L && lastTs[Calendar.MONTH] == currentTs[Calendar.MONTH] &&
            lastTs[Calendar.YEAR] == currentTs[Calendar.YEAR]
        ) {
            return
        }
        dispatchCDOEvent(context, "MonthlyActiveUsersOld", true)
        communicationConfig.lastMauTs = currentTs.timeInMillis
    }
}
