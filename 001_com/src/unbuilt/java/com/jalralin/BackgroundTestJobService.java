/*
 * Runs one background test per job on a shared background executor. It declines to start when
 * InsightCore is not initialized or a run is already in progress. A static flag, shared by every
 * instance, admits one run at a time and is cleared only when the service is destroyed.
 */
package com.jalralin;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.jalralin.internal.BT;
import com.jalralin.internal.OBTSL;
import com.jalralin.internal.ThreadManager;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(21)
public class BackgroundTestJobService extends JobService {
    private final static boolean DEBUG = false;
    private static final String TAG = BackgroundTestJobService.class.getSimpleName();

    public BackgroundTestJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters param) {
        if (!InsightCore.isInitialized()) {
            Log.i(TAG, "onStartJob: InsightCore not initialized");
            return false;
        }
        // compareAndSet lets only the first caller switch the flag from false to true; returning
        // false here means no work was started.
        if (!running.compareAndSet(false, true)) {
            return false;
        }
        final BT backgroundTest = new BT(getApplicationContext());
        backgroundTest.setListener(new OBTSL() {
            @Override
            public void onBackgroundTestStart() {

            }

            @Override
            public void onBackgroundTestEnd() {

            }
        });
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                backgroundTest.runTest();
                // Signals completion without asking for a reschedule; because onStartJob returned
                // true, the job stays active until this call.
                jobFinished(param, false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        running.set(false);
        super.onDestroy();
    }

    private static AtomicBoolean running = new AtomicBoolean(false);
}
