/*
 * Keeps the SDK in the right running state from a job or, on API 25 and below, from a sticky
 * started service. onStartJob looks at the SDK's state and picks a mode (0, 1 or 2). It installs
 * sdkListener and later calls finishJob, either at once, after 30 s, or when a status callback
 * matches the mode. A stop broadcast ends the legacy service, and a one-shot toggle broadcast
 * starts, moves or stops the SDK. The toggle receiver's registration flag lives in RunningState,
 * not on the instance. stopRequested tells onDestroy whether to restart the SDK.
 */
package com.calldorado.sdk.framework;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class AnaSDKService extends SdkJobService {

    /**
     * True while stopReceiver is registered; it guards registration in onStartCommand and removal
     * in unregisterStopReceiver, so each happens once per registration.
     */
    private boolean receiverRegistered = false;
    /**
     * Set by a stop broadcast or by a toggle with running=false. On API 25 and below onDestroy
     * copies it to skip the SDK restart, then clears it.
     */
    boolean stopRequested = false;
    /**
     * Parameters of the current job, kept so finishJob can hand them to jobFinished; null until
     * onStartJob runs.
     */
    private JobParameters jobParams = null;
    /**
     * Legacy stop path: unregisters itself first, marks the stop as requested and stops the
     * service, so onDestroy does not restart the SDK.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        // Holds the enclosing service, the same object as AnaSDKService.this; the code below uses
        // both forms for it.
        private AnaSDKService service;
        {
            this.service = AnaSDKService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                AnaSDKService.this.unregisterStopReceiver(context);
                this.service.stopRequested = true;
                AnaSDKService.this.stopSelf();
            } catch (Exception e) {
                // If unregistering throws, the flag and stopSelf are skipped and only this log
                // line remains.
                Log.e("AnaSDKService", "Failed to STOP.");
            }
        }
    };
    /**
     * Set true when the job's posted task begins and cleared by finishJob.
     */
    boolean jobStarted = false;

    private void registerToggleReceiver(Context context) {
        // The flag is shared state in RunningState, so a second call, even from another instance,
        // does nothing until unregisterToggleReceiver clears it.
        if (RunningState.toggleReceiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(Defaults.getToggleAction());
        ReceiverManager.getInstance(context)
                .registerReceiver(toggleReceiver,
                        intentFilter);
        RunningState.toggleReceiverRegistered = true;
    }

    final void unregisterToggleReceiver(Context context) {
        // Does nothing when the shared flag is already clear, so onDestroy and the receiver's own
        // finally block can both call it.
        if (RunningState.toggleReceiverRegistered) {
            ReceiverManager.getInstance(context).unregisterReceiver(toggleReceiver);
            RunningState.toggleReceiverRegistered = false;
        }
    }

    /**
     * Set by every onRunningChanged callback and consumed by onStarted; onTimeout also finishes
     * the job while it is set.
     */
    private boolean retryPending = false;
    /**
     * Set when a start follows a running change; onStopped then finishes the job even outside mode
     * 1.
     */
    boolean restartRequested = false;
    /**
     * 0 means nothing to wait for, so the job finishes at once. 1 means the SDK was started in
     * background, and the job ends after 30 s or on stop or timeout. 2 means the SDK was switched
     * from foreground to background, and the job ends when it reports not running. finishJob
     * resets it to 0.
     */
    short mode = 0;
    /**
     * Status callbacks installed in onStartJob and removed in finishJob; each decides from mode
     * and the two flags whether the job is done.
     */
    private RunningSdkBroadcaster.RunningStatusListener sdkListener = new RunningSdkBroadcaster.RunningStatusListener() {
        private AnaSDKService service;
        {
            this.service = AnaSDKService.this;
        }

        @Override
        public final void onRunningChanged(boolean running) {
            // In mode 2 the job ends once the SDK reports it stopped running. retryPending is
            // assigned after finishJob, so it stays true even when the job was just finished here.
            if (this.service.mode == 2 && !running) {
                this.service.finishJob();
            }
            this.service.retryPending = true;
        }

        @Override
        public final void onStarted() {
            // Only a start that follows a running change counts; e.g. a running change then a
            // start in mode 1 sets restartRequested and finishes the job 30 s later.
            if (this.service.retryPending) {
                this.service.retryPending = false;
                this.service.restartRequested = true;
                if (this.service.mode == 0) {
                    this.service.finishJob();
                } else {
                    ReceiverPermission.postTaskDelayed(
                            new Runnable() {
                                private AnaSDKService service;
                                {
                                    this.service = AnaSDKService.this;
                                }

                                @Override
                                public final void run() {
                                    this.service.finishJob();
                                }
                            }, 30000L);
                }
            }
        }

        @Override
        public final void onStopped() {
            // Mode 1 jobs end on any stop; other modes only once onStarted has seen a restart.
            if (this.service.mode == 1 || this.service.restartRequested) {
                this.service.finishJob();
            }
        }

        @Override
        public final void onTimeout() {
            // Mode 1 jobs end on timeout, as do jobs still waiting for a start after a running
            // change.
            if (this.service.mode == 1 || this.service.retryPending) {
                this.service.finishJob();
            }
        }
    };

    /**
     * Ends the job without rescheduling (the false argument) and resets all per-job state, so a
     * later onStartJob starts clean. The listener is removed first, so no further callbacks reach
     * the service. It may run more than once per job, e.g. from onStopped and then the 30 s
     * delayed task. Exceptions are swallowed.
     */
    final void finishJob() {
        try {
            RunningSdkBroadcaster.setStatusListener(null);
            this.jobStarted = false;
            this.retryPending = false;
            this.restartRequested = false;
            this.mode = 0;
            AnaSDKService.this.jobFinished(jobParams, false);
        } catch (Exception e) {
        }
    }

    final void unregisterStopReceiver(Context context) {
        if (this.receiverRegistered) {
            ReceiverManager
                    .getInstance(context).unregisterReceiver(stopReceiver);
            this.receiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Only the pre-API-26 started-service path restarts the SDK on destroy.
            if (Build.VERSION.SDK_INT <= 25) {
                // Copied to a final local because the field is cleared right after posting,
                // possibly before the task runs.
                final boolean stopWasRequested = this.stopRequested;
                ReceiverPermission.postTask(
                        new Runnable() {
                            private AnaSDKService service;
                            {
                                this.service = AnaSDKService.this;
                            }

                            @Override
                            public final void run() {
                                try {
                                    // Restarts only if the destroy was not asked for and the SDK
                                    // runs in foreground mode; e.g. a system kill in foreground
                                    // mode leads to restartSdk, a stop broadcast does not.
                                    if (!stopWasRequested) {
                                        if (RunningState
                                                .isRunning() && RunningState
                                                .isForegroundMode()) {
                                            SdkLauncher.restartSdk(true, true);
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    Log.e("AnaSDKService", e.getMessage());
                                }
                            }
                        });
                this.stopRequested = false;
            }
        } catch (Exception e) {
            return;
        } finally {
            // The finally block unregisters both receivers even when the try block throws and
            // returns early.
            AnaSDKService.this.unregisterStopReceiver(AnaSDKService.this.getApplicationContext());
            AnaSDKService.this.unregisterToggleReceiver(AnaSDKService.this.getApplicationContext());
        }
    }

    /**
     * One-shot receiver for the toggle action: its finally block unregisters it after the first
     * broadcast. The running extra defaults to false, so a broadcast without it counts as a stop.
     */
    private final BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        private AnaSDKService service;
        {
            this.service = AnaSDKService.this;
        }

        public final void onReceive(Context context, Intent intent) {
            boolean running = false;
            try {
                running = intent.getBooleanExtra(Defaults.getRunningExtra(), false);
                // On API 26+ a running toggle starts the SDK in background under mode 1; anything
                // else cancels the job.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (running) {
                        mode = 1;
                        SdkLauncher.startBackground(true);
                        // mode was just set to 1, so this takes the delayed branch and finishes
                        // the job 30 s later.
                        if (this.service.mode == 0) {
                            this.service.finishJob();
                        } else {
                            ReceiverPermission.postTaskDelayed(
                                    new Runnable() {
                                        private AnaSDKService service;
                                        {
                                            this.service = AnaSDKService.this;
                                        }

                                        @Override
                                        public final void run() {
                                            this.service.finishJob();
                                        }
                                    }, 30000L);
                        }
                        return;
                    }
                    RunningSdkBroadcaster.cancelJob(context);
                    return;
                }
                // Pre-26 path: a stop marks stopRequested so onDestroy skips the restart. A start
                // moves an already running SDK to background, stopping it first when it is in
                // foreground mode.
                if (!running) {
                    this.service.stopRequested = true;
                    this.service.stopSelf();
                } else {
                    if (RunningState.isRunning()) {
                        if (RunningState.isForegroundMode()) {
                            SdkLauncher.stopSdk(true, false, false, false);
                        }
                        SdkLauncher.resetState();
                        SdkLauncher.startBackground(true);
                    }
                }
            } catch (Exception e) {

            } finally {
                this.service.unregisterToggleReceiver(this.service.getApplicationContext());
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26+ work arrives through onStartJob, so the command goes to the superclass.
        if (Build.VERSION.SDK_INT > 25) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            Context context = AnaSDKService.this.getApplicationContext();
            // Registered once per instance; the flag keeps repeated start commands from adding it
            // again.
            if (!this.receiverRegistered) {
                IntentFilter localIntentFilter = new IntentFilter(Defaults.getStopAction());
                ReceiverManager.getInstance(context).registerReceiver(this.stopReceiver, localIntentFilter);
                this.receiverRegistered = true;
            }

            AnaSDKService.this.registerToggleReceiver(getApplicationContext());

            ReceiverPermission.postTask(
                    new Runnable() {
                        private AnaSDKService service;
                        {
                            this.service = AnaSDKService.this;
                        }

                        @Override
                        public final void run() {
                            // A stopped SDK is started fresh with config disabled. A running one
                            // is reset, gets its config context if missing, is enabled and moves
                            // to background.
                            if (!RunningState.isRunning()) {
                                try {
                                    ConfigStore.setEnabled(false);
                                    SdkLauncher.startSdk(AppSettings
                                            .load(this.service
                                                    .getApplicationContext()),
                                            this.service.getApplication(),
                                            true, true);
                                } catch (Exception ex) {
                                }
                                return;
                            }
                            try {
                                SdkLauncher.resetState();
                                if (ConfigStore.getContext() == null) {
                                    ConfigStore.init(this.service
                                            .getApplicationContext());
                                }
                                ConfigStore.setEnabled(true);
                                SdkLauncher.startBackground(true);
                            } catch (Exception e) {
                                Log.e("AnaSDKService", e.getMessage());
                            }
                        }
                    });
            // Sticky, so the system recreates the service after killing it; NOT_STICKY only if the
            // setup above threw.
            return START_STICKY;
        } catch (Exception ex) {
            return START_NOT_STICKY;
        }
    }

    /**
     * Returns true because the work continues on posted tasks; the job stays open until finishJob
     * calls jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        this.jobParams = params;

        ReceiverPermission.postTask(
                new Runnable() {
                    private AnaSDKService service;
                    {
                        this.service = AnaSDKService.this;
                    }

                    @Override
                    public final void run() {
                        try {
                            this.service.jobStarted = true;
                            RunningSdkBroadcaster.setStatusListener(this.service.sdkListener);
                            RunningSdkBroadcaster.registerRunningReceiver(this.service
                                    .getApplicationContext());
                            // For a running SDK the mode follows from foreground mode and process
                            // state; e.g. foreground mode with a background process gives mode 2
                            // and a switch to background.
                            if (RunningState.isRunning()) {
                                if (ConfigStore.getContext() == null) {
                                    ConfigStore.init(this.service
                                            .getApplicationContext());
                                }
                                ConfigStore.setEnabled(true);
                                if (!RunningState.isForegroundMode()) {
                                    this.service.mode = 1;
                                    SdkLauncher.startBackground(true);
                                } else if (ProcessState.getState() ==
                                        ForegroundState.ForegroundLevel.BACKGROUND.getValue()) {
                                    this.service.mode = 2;
                                    SdkLauncher.switchToBackground(false, false, false);
                                } else {
                                    this.service.mode = 0;
                                }
                                // Mode 0 has nothing to wait for; modes 1 and 2 get a 30 s
                                // fallback finish, which listener callbacks may beat.
                                if (this.service.mode == 0) {
                                    this.service.finishJob();
                                } else {
                                    ReceiverPermission.postTaskDelayed(
                                            new Runnable() {
                                                private AnaSDKService service;
                                                {
                                                    this.service = AnaSDKService.this;
                                                }

                                                @Override
                                                public final void run() {
                                                    this.service.finishJob();
                                                }
                                            }, 30000L);
                                }
                                return;
                            }
                            // SDK not running: broadcast a running request with the init-timeout
                            // flag false, then decide 3 s later.
                            AnaSDKService.this.registerToggleReceiver(this.service
                                    .getApplicationContext());
                            ConfigStore.setEnabled(false);
                            RunningSdkBroadcaster.setInitTimeoutPassed(false);
                            RunningSdkBroadcaster.broadcastRunningRequest(
                                    this.service.getApplicationContext());

                            ReceiverPermission.postTaskDelayed(
                                    new Runnable() {
                                        private AnaSDKService service;
                                        {
                                            this.service = AnaSDKService.this;
                                        }

                                        @Override
                                        public final void run() {
                                            try {
                                                // If starting is not allowed, the start is reported
                                                // as NOT_STARTED, the job is cancelled, start status
                                                // is stored as -1, and the job finishes.
                                                if (RunningSdkBroadcaster.isRunAllowed()) {
                                                    SdkLauncher.startSdk(AppSettings
                                                                    .load(this.service
                                                                            .getApplicationContext()),
                                                            this.service.getApplication(),
                                                            true, true);
                                                } else {
                                                    Log.w("AnaSDKService", "SDK start aborted #E4");
                                                    SdkStatusReporter
                                                            .report(this.service
                                                                            .getApplicationContext(),
                                                                    "NOT_STARTED");
                                                    RunningSdkBroadcaster.cancelJob(this.service
                                                            .getApplicationContext());
                                                    AppSettings.setStartStatus(this.service
                                                            .getApplicationContext(), -1);
                                                    this.service.finishJob();
                                                }
                                                // Reached after either branch unless it throws,
                                                // marking the 3 s window as passed.
                                                RunningSdkBroadcaster.setInitTimeoutPassed(true);
                                            } catch (Exception e) {
                                                // A failed start also finishes the job and records
                                                // status -1 and NOT_STARTED; the init-timeout flag
                                                // then stays false.
                                                this.service.finishJob();
                                                Log.e("AnaSDKService",
                                                        "SDK start aborted #E5");
                                                AppSettings
                                                        .setStartStatus(this.service
                                                                        .getApplicationContext(),
                                                                -1
                                                        );
                                                SdkStatusReporter.report(this.service
                                                                .getApplicationContext(),
                                                        "NOT_STARTED"
                                                );
                                            }

                                        }
                                    }, 3000L);
                        } catch (Exception e) {
                            // Any error during setup still ends the job, so it does not stay open.
                            try {
                                this.service.finishJob();
                            } catch (Exception e2) {
                                Log.e("AnaSDKService", "Failed to finish job.");
                            }
                        }
                    }
                });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule a job it stops early; posted tasks already
        // queued are not cancelled here.
        return false;
    }
}
