/*
 * A JobService for API 21 and up whose jobs end at once. onStartJob returns false, so no work
 * continues, and onStopJob returns false, so stopped jobs are not rescheduled.
 */
package com.calldorado.permissions.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class InitJobService extends JobService {

	private static final String TAG = InitJobService.class.getSimpleName();


	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		return false;
	}
}
