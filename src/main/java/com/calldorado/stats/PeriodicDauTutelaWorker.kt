/*
 * Schedules a daily background job that reports daily-activity stats for one partner integration.
 * schedule enqueues a unique 24-hour periodic request. doWork asks DauGate whether an
 * already-reported check applies; if it does, the send happens only from DauGate's callback,
 * otherwise it happens directly. sendTutelaDau always triggers the shared daily report first, then
 * sends the partner stats only when a server flag, the user consents and a target SDK limit all
 * pass.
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
import java.util.concurrent.TimeUnit
import unnamed.PermissionUtil

class PeriodicDauTutelaWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    companion object scheduler {
        /**
         * With KEEP and a unique name, repeated calls leave an already-enqueued request and its
         * timing unchanged. The first run waits two minutes.
         */
        fun schedule(context: Context) {
            val repeatingRequest = PeriodicWorkRequest.Builder(
                PeriodicDauTutelaWorker::class.java, 24, TimeUnit.HOURS
            ).addTag("dau_tutela_worker_tag")
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "dau_tutela_worker_tag", ExistingPeriodicWorkPolicy.KEEP, repeatingRequest
            )
        }
    }

    override suspend fun doWork(): Result {
        // Success is returned in every branch, so WorkManager never retries this job and the next
        // attempt is the next period.
        val result = Result.success()

        // Only send when the DAU has not been reported already
        if (DauGate.shouldCheckDauReported(applicationContext)) {
            // When the gate applies, a true answer from the callback skips the send for this run.
            DauGate.checkDauReported(applicationContext) { wasDauReported ->
                if (!wasDauReported) {
                    sendTutelaDau()
                }
            }
        } else {
            sendTutelaDau()
        }
        return result
    }

    private fun sendTutelaDau() {
        ClogLogger.logDebug("dau_tutela_worker_tag", "doWork")

        // This runs before the partner checks, so the general daily stat can go out even when
        // those checks fail.
        DailyDauReporter.reportIfNotToday(applicationContext)

        val config = CalldoradoApplication.getInstance(applicationContext).getConfigs()

        val tutelaAcceptedFromServer = config.getPermissionsConfig().isTutelaEnabled()
        val tutelaConditionsAccepted =
            CalldoradoHelper.isEulaAndPrivacyAccepted(applicationContext) && config.getPermissionsConfig().isCcpaAccepted()
        // For example, a target SDK of 35 passes and 36 fails, which blocks all the partner stats
        // below.
        val maxTargetSdkValid = applicationContext.applicationInfo.targetSdkVersion <= 35

        if (tutelaAcceptedFromServer && tutelaConditionsAccepted && maxTargetSdkValid) {

            ClogLogger.logDebug("dau_tutela_worker_tag", "onReceive: tut dau")
            StatsReceiver.broadcastStats(applicationContext, "daily_init_data_partner_tu", null)

            // Either location permission is enough to send the extra location stat.
            if (PermissionUtil.isPermissionGranted(
                    applicationContext,
                    permission.ACCESS_COARSE_LOCATION
                ) || PermissionUtil.isPermissionGranted(
                    applicationContext,
                    permission.ACCESS_FINE_LOCATION
                )
            ) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_location", null)
            }

            if (config.getClientConfig().isConsentGiven()) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_consent", null)
            }
        } else {
            // All three flags are logged so the failing condition can be identified.
            ClogLogger.logDebug(
                "dau_tutela_worker_tag",
                "No DAU sent - Tutela accepted from server ${tutelaAcceptedFromServer}, " +
                        "Tutela conditions accepted ${tutelaConditionsAccepted}, " +
                        "Tutela max target SDK valid = ${maxTargetSdkValid}"
            )
        }
    }
}
