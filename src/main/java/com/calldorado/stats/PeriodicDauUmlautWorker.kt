/*
 * Schedules a daily background job that reports daily-activity stats for a second partner
 * integration and starts that partner's library if it is not yet running. The flow matches the
 * other periodic worker: schedule registers a unique 24-hour request, doWork gates the send on
 * DauGate, and sendUmlautDau sends the shared daily report before checking a communication-config
 * flag and the user consents. Unlike the other worker there is no target SDK limit, and a passing
 * check ends with startInsightFallback.
 */
package com.calldorado.stats

import android.Manifest.permission
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calldorado.CalldoradoApplication
import com.calldorado.CalldoradoHelper
import com.calldorado.configs.DauGate
import com.calldorado.log.ClogLogger
import com.jalralin.InsightCore
import java.util.concurrent.TimeUnit
import unnamed.PermissionUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PeriodicDauUmlautWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    companion object scheduler {
        fun schedule(context: Context) {
            val repeatingRequest = PeriodicWorkRequest.Builder(
                PeriodicDauUmlautWorker::class.java, 24, TimeUnit.HOURS
            ).addTag("dau_umlaut_worker_tag").setInitialDelay(2, TimeUnit.MINUTES).build()
            // KEEP leaves an existing request under this unique name untouched, so scheduling
            // again does not reset the 24-hour cycle.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "dau_umlaut_worker_tag", ExistingPeriodicWorkPolicy.KEEP, repeatingRequest
            )
        }
    }

    override suspend fun doWork(): Result {
        // The job reports success whether or not any stat is sent, so it is never retried.
        val result = Result.success()

        // Only send when the DAU has not been reported already
        if (DauGate.shouldCheckDauReported(applicationContext)) {
            // A true answer from the callback means the DAU was already reported, and nothing is
            // sent.
            DauGate.checkDauReported(applicationContext) { wasDauReported ->
                if (!wasDauReported) {
                    sendUmlautDau()
                }
            }
        } else {
            sendUmlautDau()
        }
        return result
    }

    private fun sendUmlautDau() {
        ClogLogger.logDebug("dau_umlaut_worker_tag", "doWork")

        // This is called before the partner checks, so the general daily stat can still go out
        // when they fail.
        DailyDauReporter.reportIfNotToday(applicationContext)

        val config = CalldoradoApplication.getInstance(applicationContext).getConfigs()

        val umlautEnabled = config.getCommunicationConfig().isUmlautEnabled()
        // Both the EULA and privacy acceptance and the CCPA flag must hold, and the enabled flag
        // is checked alongside them.
        val umlautConditionsAccepted =
            CalldoradoHelper.isEulaAndPrivacyAccepted(applicationContext) && config.getPermissionsConfig().isCcpaAccepted()

        if (umlautEnabled && umlautConditionsAccepted) {
            ClogLogger.logDebug("dau_umlaut_worker_tag", "Umlaut dau reporting")
            StatsReceiver.broadcastStats(applicationContext, "daily_init_data_partner_p3", null)

            // Either coarse or fine location permission triggers the location stat.
            if (PermissionUtil.isPermissionGranted(
                    applicationContext,
                    permission.ACCESS_COARSE_LOCATION
                ) || PermissionUtil.isPermissionGranted(
                    applicationContext,
                    permission.ACCESS_FINE_LOCATION
                )
            ) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_location", null)
            }

            if (config.getClientConfig().isConsentGiven()) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_consent", null)
            }

            // This is reached only after the partner stats were sent, so the library is started
            // only for users who passed every check.
            startInsightFallback()
        } else {
            ClogLogger.logDebug(
                "dau_umlaut_worker_tag",
                "No DAU sent - Umlaut enabled ${umlautEnabled}, " +
                        "Umlaut conditions accepted ${umlautConditionsAccepted}"
            )
        }
    }

    /**
     * This does nothing when InsightCore is already initialized or when the library holder says
     * not to run in the current process.
     */
    private fun startInsightFallback() {
        if (!InsightCore.isInitialized()) {
            val tpl = CalldoradoApplication.getInstance(applicationContext).getThirdPartyLibraries()
            if (tpl.shouldRunInThisProcess()) {
                // The launch uses a new main-thread scope that is not tied to the worker, so
                // initUmlaut can keep running after doWork returns.
                CoroutineScope(Dispatchers.Main).launch{
                    tpl.initUmlaut()
                }
                // This stat is sent straight after the launch without waiting for initUmlaut, so
                // it marks runs where the library was found uninitialized, whatever the launch's
                // outcome.
                StatsReceiver.broadcastStats(
                    applicationContext,
                    "daily_init_data_partner_p3_failed",
                    null
                )
            }
        }
    }
}
