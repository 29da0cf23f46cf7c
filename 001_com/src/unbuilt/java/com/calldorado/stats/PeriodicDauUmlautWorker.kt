/*
 * Sends a daily set of Umlaut partner stats broadcasts on a WorkManager schedule and retries the
 * Umlaut library start-up when it is not yet initialised. The scheduler and the consent-gated
 * doWork follow one pattern: a single unique 24-hour request whose first run comes two minutes
 * after it is enqueued, with reportDau as the only reporting path. reportDau gates on the server
 * flag and on accepted conditions. It then sends a base event plus optional location and consent
 * events, and hands off to retryInsightInit.
 */
package com.calldorado.stats

import android.Manifest
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calldorado.CalldoradoApplication
import com.calldorado.CalldoradoHelper
import com.jalralin.InsightCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ClogLogger
import unnamed.ConsentGate
import unnamed.PermissionUtil
import unnamed.SdkInitializer
import java.util.concurrent.TimeUnit

class PeriodicDauUmlautWorker(appContext: Context, params: WorkerParameters) :

    CoroutineWorker(appContext, params) {
    companion object PeriodicDauUmlautScheduler {
        private const val DAU_UMLAUT_WORKER_TAG = "dau_umlaut_worker_tag"
        /**
         * KEEP means a repeat call while the unique work exists changes nothing, so repeated calls
         * do not reset the 24-hour cycle or the initial delay.
         */
        fun schedule(context: Context) {
            val workRequest = PeriodicWorkRequest.Builder(
                PeriodicDauUmlautWorker::class.java,
                24,
                TimeUnit.HOURS
            )
                .addTag(DAU_UMLAUT_WORKER_TAG)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(DAU_UMLAUT_WORKER_TAG,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }
    }
    private fun reportDau() {
        ClogLogger.debug(DAU_UMLAUT_WORKER_TAG, "doWork")

        SdkInitializer.initialize(applicationContext)
        val app = CalldoradoApplication.get(applicationContext)
        val configs = app.configs
        val umlautEnabled = configs.communicationConfig.isUmlautEnabled

        // Both the helper check and the permissions config must report accepted conditions; if
        // either is false, every broadcast below is blocked.
        val umlautAcceptedConditions = CalldoradoHelper.hasAcceptedConditions(applicationContext) &&
                configs.permissionsConfig.areConditionsAccepted()
        if (umlautEnabled && umlautAcceptedConditions) {
            ClogLogger.debug(
                DAU_UMLAUT_WORKER_TAG,
                "Umlaut dau reporting"
            )
            StatsReceiver.broadcastStats(
                applicationContext,
                "daily_init_data_partner_p3",
                null
            )
            if (
                PermissionUtil.isPermissionGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) ||
                PermissionUtil.isPermissionGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_location", null)
            }
            if (configs.clientConfig.isConsentGiven) {
                StatsReceiver.broadcastStats(applicationContext, "dau_p3_consent", null)
            }
            // This runs only after the DAU events, so a run with Umlaut disabled or conditions
            // unaccepted never attempts the start-up.
            retryInsightInit()
        } else {
            ClogLogger.debug(
                DAU_UMLAUT_WORKER_TAG, "No DAU sent - Umlaut enabled $umlautEnabled, " +
                        "Umlaut conditions accepted $umlautAcceptedConditions"
            )
        }
    }
    private fun retryInsightInit() {

        // Once the library reports itself initialised there is nothing to retry, and the failed
        // event below is skipped as well.
        if (InsightCore.isInitialized()) {
            return
        }
        val app = CalldoradoApplication.get(applicationContext)
        val tpl = app.thirdPartyLibraries

        if (tpl.shouldRunInThisProcess()) {
            // The start-up is launched on the main dispatcher without waiting, so the broadcast
            // below is sent before initUmlaut has finished, or possibly before it has begun.
            CoroutineScope(Dispatchers.Main).launch {
                tpl.initUmlaut()
            }
            // This event records that the library was not initialised when this worker ran, even
            // if the launch above later succeeds.
            StatsReceiver.broadcastStats(
                applicationContext,
                "daily_init_data_partner_p3_failed",
                null
            )
        }
    }
    override suspend fun doWork(): Result {
        val result = Result.success()
        // The consent rule is the same as in the Tutela worker: reportDau, and with it the retry,
        // runs only for a callback value of false.
        if (ConsentGate.needsConsent(applicationContext)) {
            ConsentGate.checkConsent(applicationContext) { dauSent ->
                if (dauSent == false) {
                    reportDau()
                }
            }
        } else {
            reportDau()
        }
        // Success is always returned, so a skipped or partial report is not retried before the
        // next period.
        return result
    }
}
