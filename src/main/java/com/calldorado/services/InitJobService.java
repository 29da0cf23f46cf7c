/*
 * Does no work: onStartJob returns false, reporting the job finished at once, and onStopJob
 * returns false, declining a reschedule.
 */
package com.calldorado.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class InitJobService extends JobService {
    private final static String TAG = InitJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
