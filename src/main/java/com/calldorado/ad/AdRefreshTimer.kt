/*
 * Fires onTimePassed once after a delay, from a coroutine on Dispatchers.Default, so the callback
 * runs off the main thread. start records the start time and duration. pause turns these into a
 * remaining time and cancels the job, and resume starts again with that remainder.
 */
package com.calldorado.ad

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdRefreshTimer(private val onTimePassed: () -> Unit) {
    private var startTime = 0L
    private var remainingMillis = 0L
    private var durationMillis = 0L

    private var job: Deferred<Unit>? = null

    fun start(duration: Long) {
        durationMillis = duration
        // A start while a job is still pending is ignored, but durationMillis is still overwritten
        // by the new value.
        if (job == null) {

            startTime = System.currentTimeMillis()
            val deferred = CoroutineScope(Dispatchers.Default).async {
                delay(duration)
                onTimePassed()
            }
            job = deferred
            // The identity check stops a cancelled job's late completion from clearing a newer job
            // that start has already stored.
            deferred.invokeOnCompletion { if (job === deferred) job = null }
        }
    }

    fun resume() {
        // This restarts only if pause has recorded a remainder.
        if (remainingMillis != 0L) start(remainingMillis)
    }

    fun pause() {
        job?.let {
            // The remainder is the duration minus the elapsed time. For example, a 10000 ms start
            // paused after 3000 ms leaves 7000.
            remainingMillis = durationMillis - (System.currentTimeMillis() - startTime)
            it.cancel()
        }
        job = null
    }
}
