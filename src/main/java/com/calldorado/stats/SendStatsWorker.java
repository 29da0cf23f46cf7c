/*
 * WorkManager coroutine worker that logs the "from" input value and runs
 * StatsHelper.checkStatsHandling with the source "WORKER". doWork does this synchronously and
 * returns a Result directly instead of suspending. A static helper cancels all work tagged
 * "stats_verifier".
 */
package com.calldorado.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.calldorado.log.ClogLogger;

import kotlin.coroutines.Continuation;

public class SendStatsWorker extends CoroutineWorker
{
	public static final String TAG = "SendStatsWorker";

	public SendStatsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
	{
		super(context, workerParams);
	}

	private synchronized void runStatsWork()
	{

		Data inputData = getInputData();
		// Null when the request carried no "from" value; the log then shows "null".
		String from = inputData.getString("from");
		ClogLogger.logDebug(TAG, "doWork: start working on stats, from: " + from);

		StatsHelper.checkStatsHandling(getApplicationContext(), "WORKER");

	}

	public static void cancelStatsVerifier()
	{
		// The no-argument getInstance throws IllegalStateException if WorkManager has not been
		// initialized yet.
		WorkManager instance = WorkManager.getInstance();
		instance.cancelAllWorkByTag("stats_verifier");
	}

	@Override
	public Object doWork(Continuation continuation)
	{

		runStatsWork();

		// Success is returned whatever the stats check did, so WorkManager never retries this
		// work.
		return ListenableWorker.Result.success();
	}
}
