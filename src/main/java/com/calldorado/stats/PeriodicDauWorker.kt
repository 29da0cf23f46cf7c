/*
 * Schedules a daily background job that logs a debug line and calls DailyDauReporter, with the
 * option of gating that call on a DauGate check. schedule enqueues the job once. Each run of
 * doWork either reports directly or passes the check's boolean to handleDauResult, which reports
 * only when that boolean is false.
 */
package com.calldorado.stats

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calldorado.configs.DauGate
import com.calldorado.log.ClogLogger
import java.util.concurrent.TimeUnit

class PeriodicDauWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        fun schedule(context: Context) {
            val periodicDauWorkRequest = PeriodicWorkRequest.Builder(
                PeriodicDauWorker::class.java,
                24, TimeUnit.HOURS
            ).addTag("dau_worker_tag")
                .setInitialDelay(2, TimeUnit.MINUTES)
                .build()

            // KEEP leaves any job already enqueued under this name untouched, so calling schedule
            // again does not reset the 24-hour period or the 2-minute initial delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "dau_worker_tag",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicDauWorkRequest
            )
        }

        private fun handleDauResult(worker: PeriodicDauWorker, wasDauReported: Boolean) {
            if (!wasDauReported) {
                worker.reportDau()
            }
        }
    }

    private fun reportDau() {
        ClogLogger.logDebug("dau_worker_tag", "doWork")
        DailyDauReporter.reportIfNotToday(applicationContext)
    }

    override suspend fun doWork(): Result {
        val result = Result.success()
        // When required, first check whether the DAU was already reported
        if (DauGate.shouldCheckDauReported(applicationContext))
            DauGate.checkDauReported(applicationContext) {
                handleDauResult(this, it)
            }
        else
            reportDau()

        // Success is returned whichever branch ran, whether or not a report happened.
        return result
    }
}
