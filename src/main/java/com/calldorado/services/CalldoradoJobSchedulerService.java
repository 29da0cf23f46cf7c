/*
 * JobService that keeps a single persisted job with id 666 and, while an instance lives, holds
 * broadcast receivers for SDK and package events. startService schedules that job with a source
 * code in its extras unless one is already pending. onStartJob branches on that code: 1 starts SDK
 * init and stats, and 2 resumes an upgrade. Receivers are registered in onCreate and removed in
 * onDestroy, so they follow the service lifetime. For source 1 before the server handshake, the
 * job stays open until the loading callback calls jobFinished.
 */
package com.calldorado.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.log.ClogLogger;
import com.calldorado.receivers.ActionReceiver;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.receivers.chain.PhoneStateReceiver;
import com.calldorado.stats.StatsEventDispatcher;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.UpgradeUtil;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class CalldoradoJobSchedulerService extends JobService {
    public static final String TAG = CalldoradoJobSchedulerService.class.getSimpleName();

    /**
     * Set by an unknown source or a loading error and passed to jobFinished; nothing resets it, so
     * it stays true for the rest of this instance.
     */
    private boolean needsReschedule = false;

    private ActionReceiver actionReceiver = new ActionReceiver();
    private PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
    private ActionReceiver upgradeReceiver = new ActionReceiver();

    private IntentFilter baseFilter = new IntentFilter();
    private IntentFilter sdkFilter = new IntentFilter();
    private IntentFilter packageFilter = new IntentFilter();
    private IntentFilter phoneStateFilter = new IntentFilter();
    private boolean sdkStarted = false;

    public static void startService(Context context, int jobSchedulerSource) {
        ClogLogger.logInfo(TAG, "Starting JobScheduler");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler == null) {
            ClogLogger.logError(TAG, "Jobscheduler is null");
            return;
        }

        // getPendingJob exists only from API 24. On older versions jobInfo stays null and the job
        // is scheduled on every call, replacing any pending job with the same id.
        JobInfo jobInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jobInfo = jobScheduler.getPendingJob(666);
        }

        if (jobInfo == null) {
            ComponentName componentName = new ComponentName(context, CalldoradoJobSchedulerService.class);
            PersistableBundle bundle = new PersistableBundle();
            // A source of 0 looks the same as a missing key to onStartJob, which then logs and
            // finishes without work.
            bundle.putInt("job_scheduler_source", jobSchedulerSource);
            // Persisting keeps the job across reboots, and a minimum latency of 0 lets it run as
            // soon as the scheduler allows.
            int result = jobScheduler.schedule(new JobInfo.Builder(666, componentName)
                    .setExtras(bundle)
                    .setPersisted(true)
                    .setMinimumLatency(0)
                    .build());
            if (result == JobScheduler.RESULT_SUCCESS) {
                ClogLogger.logInfo(TAG, "Job scheduled successfully.");
            } else {
                ClogLogger.logError(TAG, "Failed to schedule job: result=" + result);
            }
        } else {
            ClogLogger.logInfo(TAG, "Job already scheduled, skipping.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ClogLogger.logInfo(TAG, "OnCreate called");

        // SDK filter
        sdkFilter.addAction("WHITELABEL_ID");
        // The manifest routes INITSDK, PHONE_STATE and MY_PACKAGE_REPLACED to the same receivers, and
        // keeps them handled after this job has ended, so they are not registered here too.
        // PARKED(core:manifestRoute) sdkFilter.addAction("com.calldorado.android.intent.INITSDK");
        sdkFilter.addAction("com.calldorado.android.intent.DATA_CLEARED");

        // Package changes filter
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and the filter must declare this scheme to
        // match them.
        packageFilter.addDataScheme("package");

        // Phone state filter
        // PARKED(core:manifestRoute) phoneStateFilter.addAction("android.intent.action.PHONE_STATE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the call takes an export flag; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app or the system.
            registerReceiver(actionReceiver, baseFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(actionReceiver, sdkFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(actionReceiver, packageFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(phoneStateReceiver, phoneStateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, baseFilter);
            registerReceiver(actionReceiver, sdkFilter);
            registerReceiver(actionReceiver, packageFilter);
            registerReceiver(phoneStateReceiver, phoneStateFilter);
        }

        // PARKED(core:manifestRoute) registerReceiver(upgradeReceiver, new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED));

        ClogLogger.logInfo(TAG, "Action Receiver registered");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ClogLogger.logInfo(TAG, "OnStartJob called");
        boolean finishLater = false;
        // getInt yields 0 for a missing key, so this single check covers both absent extras and an
        // explicit 0.
        if (params != null && params.getExtras() != null && params.getExtras().getInt("job_scheduler_source") != 0) {
            int jobSchedulerSource = params.getExtras().getInt("job_scheduler_source");
            ClogLogger.logDebug(TAG, "jobSchedulerSource=" + jobSchedulerSource);

            switch (jobSchedulerSource) {
                case 1: {
                    ClogLogger.logInfo(TAG, "Job source init");

                    // Callback for the setup of the SDK so it makes sure SDK is done
                    CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().setCalldoradoStartCalled(true);
                    // Installed before the init broadcast is sent so that loading events caused by
                    // it end this job.
                    CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(new CalldoradoEventsManager.CalldoradoEventCallback() {
                        @Override
                        public void onLoadingStarted() {
                            ClogLogger.logDebug(TAG, "onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFinished() {
                            ClogLogger.logDebug(TAG, "onLoadingFinished");
                            jobFinished(params, false);
                        }

                        @Override
                        public void onLoadingError(String error) {
                            ClogLogger.logError(TAG, "onLoadingError = " + error);
                            needsReschedule = true;
                            // Asks the scheduler to retry the job later instead of dropping it.
                            jobFinished(params, true);
                        }
                    });
                    // Loading runs, and reports back, only before the first handshake; otherwise
                    // the job ends at once as before.
                    finishLater = !CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().isSrvHandshake();
                    InitSdkReceiver.sendInitBroadcast(this, TAG);
                    StatsEventDispatcher.dispatchStatEvent(this, TAG);
                }
                break;
                case 2: {
                    // Source 2 hands off to the upgrade flow and lets the job finish right away.
                    UpgradeUtil.resumeUpgrade(this);
                }
                break;
                case 0: {
                    needsReschedule = true;
                    ClogLogger.logWarn(TAG, "Job source is unknown");
                }
                break;
                default: {
                    ClogLogger.logError(TAG, "No job source");
                }
            }

        } else {
            ClogLogger.logError(TAG, "No job to do");
        }
        // Skipped only when the loading callback will end the job; otherwise the job ends now with
        // the current reschedule flag.
        if (!finishLater) {
            jobFinished(params, needsReschedule);
        }
        // Runs on every start, whatever the source.
        NetworkUtil.setupStatWifiListener(this);
        // True tells the scheduler work may continue after return; in the paths above that already
        // called jobFinished, the job is already over.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ClogLogger.logInfo(TAG, "OnStopJob called");
        return false; // Should not reschedule on failure 
    }

    @Override
    public void onDestroy() {
        ClogLogger.logInfo(TAG, "OnDestroy called");

        ClogLogger.logInfo(TAG, "Action Receiver unregistered");
        // actionReceiver was registered with three filters, and this one call removes all of them.
        unregisterReceiver(actionReceiver);
        unregisterReceiver(phoneStateReceiver);
        // PARKED(core:manifestRoute) unregisterReceiver(upgradeReceiver);
    }
}
