/*
 * Sends a daily set of Tutela partner stats broadcasts through WorkManager. schedule enqueues one
 * unique periodic request that runs every 24 hours, with the first run two minutes after it is
 * enqueued. doWork either calls reportDau directly or passes it through the consent gate's
 * callback. reportDau sets up the SDK and reads server and user flags from the app configs. Only
 * when every gate passes does it broadcast a base event, plus optional location and consent
 * events.
 */
package com.calldorado.stats

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calldorado.CalldoradoApplication
import com.calldorado.CalldoradoHelper
import com.calldorado.ThirdPartyLibraries
import com.calldorado.sdk.framework.SDKFactory
import unnamed.ClogLogger
import unnamed.ConsentGate
import unnamed.PermissionUtil
import unnamed.SdkInitializer
import java.util.concurrent.TimeUnit

class PeriodicDauTutelaWorker(appContext: Context, params: WorkerParameters) :

    CoroutineWorker(appContext, params) {
    companion object PeriodicDauTutelaScheduler {
        private const val DAU_TUTELA_WORKER_TAG = "dau_tutela_worker_tag"

        /**
         * The tag doubles as the unique work name with KEEP, so calling this again while the work
         * exists leaves the existing schedule and timing in place instead of restarting the
         * two-minute delay.
         */
        fun schedule(context: Context) {
            val workRequest = PeriodicWorkRequest.Builder(
                PeriodicDauTutelaWorker::class.java,
                24,
                TimeUnit.HOURS
            )
                .addTag(DAU_TUTELA_WORKER_TAG)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(DAU_TUTELA_WORKER_TAG,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
        }
    }
    private fun reportDau() {
        ClogLogger.debug(DAU_TUTELA_WORKER_TAG, "doWork")

        // Initialisation comes first so the configs read on the next lines come from a set-up SDK
        // instance.
        SdkInitializer.initialize(applicationContext)
        val app = CalldoradoApplication.get(applicationContext)
        val configs = app.configs

        val tutelaEnabled = configs.permissionsConfig.isTutelaAccepted
        val tutelaAcceptedConditions = CalldoradoHelper.hasAcceptedConditions(applicationContext) &&
                configs.permissionsConfig.areConditionsAccepted()
        val theSDK = SDKFactory.getTheSDK()
        if (theSDK != null) {
            ThirdPartyLibraries.isTutelaRunning(applicationContext)
        }
        // This gate uses the app's declared target SDK: a target of 34 passes, while 35 fails and
        // falls to the else log.
        val isTutelaCorrectSdk: Boolean = applicationContext.applicationInfo.targetSdkVersion <= 34
        // Anything is broadcast only when all four checks hold; otherwise a single debug line
        // records three of the flags.
        if (tutelaEnabled && tutelaAcceptedConditions && Build.VERSION.SDK_INT >= 17 && isTutelaCorrectSdk) {
            ClogLogger.debug(DAU_TUTELA_WORKER_TAG, "onReceive: tut dau")
            StatsReceiver.broadcastStats(
                applicationContext,
                "daily_init_data_partner_tu",
                null
            )
            // A grant for either coarse or fine location is enough for the extra location event,
            // which is sent after the base event.
            if (PermissionUtil.isPermissionGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) ||
                PermissionUtil.isPermissionGranted(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_location", null)
            }
            if (configs.clientConfig.isConsentGiven) {
                StatsReceiver.broadcastStats(applicationContext, "dau_tu_consent", null)
            }
        } else {
            ClogLogger.debug(DAU_TUTELA_WORKER_TAG,
                "No DAU sent - Tutela accepted from server $tutelaEnabled, " +
                        "Tutela conditions accepted $tutelaAcceptedConditions, " +
                        "Tutela max target SDK valid = $isTutelaCorrectSdk")
        }
    }
    override suspend fun doWork(): Result {
        val result = Result.success()
        // When consent is needed, reportDau runs only if the callback value is exactly false; true
        // or null skips reporting for this run.
        if (ConsentGate.needsConsent(applicationContext)) {
            ConsentGate.checkConsent(applicationContext) { dauSent ->
                if (dauSent == false) {
                    reportDau()
                }
            }
        } else {
            reportDau()
        }
        // Success is returned whichever branch ran and whether or not anything was broadcast, so
        // WorkManager does not retry this period.
        return result
    }
}
