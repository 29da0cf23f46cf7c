/*
 * Schedules and runs JobScheduler jobs that start ad-loading waterfalls, then hands their results
 * on. A caller passes an action string to scheduleAdLoadingJob, which turns it into a fixed job
 * id. When the system runs the job, onStartJob turns the id back into an action and a LoadedFrom
 * trigger, then either waits for a network, starts a load or skips. The result comes back in
 * onAdLoadingFinished, which queues and broadcasts it, finishes the matching job and may schedule
 * a timer job. The jobParameters map and the activeWaterfalls counter carry state between these
 * callbacks.
 */
package com.calldorado.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.WaterfallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdChainReceiver;
import unnamed.InvestigationUtil;
import unnamed.ClogLogger;

/**
 * The service responsible for firing up a new waterfall.
 * Is scheduled by system
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AdLoadingJobService extends JobService implements AdChainReceiver, CdoNetworkManager.CdoNetworkListener {
    private static final String logTag = AdLoadingJobService.class.getSimpleName();


    public static void scheduleAdLoadingJob(Context ctx, String rInfo) {
        if (!WaterfallUtil.canStart(ctx, false)) {
            return;
        }

        ClogLogger.debug(logTag, "scheduleAdLoadingJob from " + rInfo);

        ComponentName componentName = new ComponentName(ctx, AdLoadingJobService.class);
        // The job id comes from the action, so two schedules with the same action share an id, and
        // the newer one replaces a pending one. The 10 s exponential backoff applies when
        // jobFinished asks for a reschedule, as after a no-fill. Jobs are not persisted, so none
        // survives a reboot.
        JobInfo.Builder builder = new JobInfo.Builder(getJobIdFromAction(rInfo), componentName)
                .setBackoffCriteria(10 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                // Minimal latency and deadline so that the job starts as soon as possible
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(false);

        JobScheduler jobScheduler = (JobScheduler) ctx.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // A failed schedule is only reported as an event; it is not retried here.
            int res = jobScheduler.schedule(builder.build());
            if (res == JobScheduler.RESULT_SUCCESS) {
                ClogLogger.debug(logTag, "jobScheduler success");
            } else {
                IntentUtil.sendFirebaseEventIfPossible(ctx, "service_scheduling_failed", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }
        } else {
            IntentUtil.sendFirebaseEventIfPossible(ctx, "service_scheduler_null", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            ClogLogger.error(logTag, "Jobscheduler is null");
        }
    }

    /**
     * Uses the same ids as getJobIdFromAction for the triggers both know. END_CALL has no case
     * here, so it falls to 3520, while the END_CALL_INTENT action gets 8000.
     */
    public static int getJobId(AdResultSet.LoadedFrom loadedFrom) {
        switch (loadedFrom) {
            case INIT_SDK: return 2000;
            case UPGRADE: return 3000;
            case TIMER: return 4000;
            case CALL: return 5000;
            case SEARCH: return 6000;
            case RECOVERED: return 7000;
            default: return 3520;
        }
    }

    /**
     * Any action not listed gets 3520, which getIntentAction turns into "default" and
     * getLoadedFrom into RECOVERED.
     */
    private static int getJobIdFromAction(String intentAction) {
        switch (intentAction) {
            case "INIT_SDK_INTENT": return 2000;
            case "UPGRADE_INTENT": return 3000;
            case "TIMER_INTENT": return 4000;
            case "START_CALL_INTENT": return 5000;
            case "SEARCH_INTENT": return 6000;
            case "SERVICE_RECOVERED_INTENT": return 7000;
            case "END_CALL_INTENT": return 8000;
            default: return 3520;
        }
    }

    /**
     * Reverses getJobIdFromAction for every listed id, so an action survives the round trip
     * through the job id.
     */
    private static String getIntentAction(int jobId) {
        switch (jobId) {
            case 2000: return "INIT_SDK_INTENT";
            case 3000: return "UPGRADE_INTENT";
            case 4000: return "TIMER_INTENT";
            case 5000: return "START_CALL_INTENT";
            case 6000: return "SEARCH_INTENT";
            case 7000: return "SERVICE_RECOVERED_INTENT";
            case 8000: return "END_CALL_INTENT";
            default: return "default";
        }
    }

    /**
     * Unknown ids, such as 3520, count as RECOVERED loads.
     */
    private static AdResultSet.LoadedFrom getLoadedFrom(int jobId) {
        switch (jobId) {
            case 2000: return AdResultSet.LoadedFrom.INIT_SDK;
            case 3000: return AdResultSet.LoadedFrom.UPGRADE;
            case 4000: return AdResultSet.LoadedFrom.TIMER;
            case 5000: return AdResultSet.LoadedFrom.CALL;
            case 6000: return AdResultSet.LoadedFrom.SEARCH;
            case 7000: return AdResultSet.LoadedFrom.RECOVERED;
            case 8000: return AdResultSet.LoadedFrom.END_CALL;
            default: return AdResultSet.LoadedFrom.RECOVERED;
        }
    }



    // Alarm stuff

    private void scheduleTimerAlarm(long triggerAtMillis) {
        ComponentName componentName = new ComponentName(this, AdLoadingJobService.class);
        // The timer job always has the same ID, so each new timer job replaces the pending one
        // instead of stacking.
        JobInfo timerJob = new JobInfo.Builder(getJobIdFromAction("TIMER_INTENT"), componentName).setMinimumLatency(triggerAtMillis).setPersisted(false).build();
        JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
        // triggerAtMillis is a delay from now. The job may start late.
        if (jobScheduler != null) {
            jobScheduler.schedule(timerJob);
        }
    }

    /**
     * Each running job, with the trigger of its load, or null while it waits for a network.
     */
    private final HashMap<JobParameters, AdResultSet.LoadedFrom> jobParameters = new HashMap<>();
    private CalldoradoApplication application;
    /**
     * Counts loads started by loadAd and not yet reported through onAdLoadingFinished. A positive
     * count in onDestroy means a waterfall was cut short.
     */
    private int activeWaterfalls = 0;
    private Configs configs;

    public AdLoadingJobService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = CalldoradoApplication.getInstance(this);
        configs = application.getConfigs();
    }

    @Override
    public void onDestroy() {
        ClogLogger.info(logTag, "onDestroy");
        application.setWaterfallRunning(false, logTag + " onDestroy");
        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
        ClogLogger.debug(logTag, "activeWaterfalls = " + activeWaterfalls);
        if (activeWaterfalls > 0) {
            StatsReceiver.broadcastStats(this, "waterfall_destroyed", null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The job is registered with its trigger before any branch. The no-network branch then
        // overwrites the value with null to mark the job as waiting.
        jobParameters.put(params, getLoadedFrom(params.getJobId()));

        final String INTENT_ACTION = getIntentAction(params.getJobId());

        AdResultSet.LoadedFrom loadedFrom = getLoadedFrom(params.getJobId());
        ClogLogger.info(logTag, "onStartJob from " + INTENT_ACTION + ", " + "     loadedFrom = " + loadedFrom);

        if (configs.getDebugConfig().isDebugModeEnabled() && networkModelList == null) {
            CdoNetworkManager.getInstance(this, this).readNetworkItemsStored();
        }

        // With no network the job stays open, because onStartJob still returns true.
        // onNetworkAvailable later finishes it and schedules a fresh recovered job.
        if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
            ClogLogger.debug(logTag, "onStartJob: No network! Listen to network updated.");
            jobParameters.put(params, null);
            CdoNetworkManager.getInstance(this, this).setupNetworkListener();
        } else if (!application.isAdLoadingBlocked() // Execute job immediately if...
                && ((application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getMaxSize())
                || application.getAdPriorityQueue().containsNoFillResults()
                || "TIMER_INTENT".equals(INTENT_ACTION))) {

            // Notify that the waterfall starts
            AdScreenObserver.sendAdBroadcast(this, "AD_BROADCAST_START");

            // Reached only when loading is not blocked and the queue has room, holds no-fill
            // results, or the trigger is a timer. For example, with a queue of max size 3 already
            // holding 3 filled results, a START_CALL_INTENT job is skipped but a TIMER_INTENT job
            // still loads.
            loadAd(loadedFrom);
        } else {
            // Skip this load to avoid firing too many waterfalls.
            String reason = "Skipping load. "
                    + "\n currentAds=" + application.getAdPriorityQueue().size()
                    + ", activeWaterfalls=" + activeWaterfalls
                    + ", containsNoFillResults=" + application.getAdPriorityQueue().containsNoFillResults()
                    + ", action=" + INTENT_ACTION;

            // Record the reason as the waterfall error
            ClogLogger.warn(logTag, reason);
            InvestigationUtil.setWaterfallError(this, reason);

            // The job is removed before it is finished without a reschedule, so
            // onAdLoadingFinished can never match it later.
            jobParameters.remove(params);
            jobFinished(params, false);
        }
        // True tells the system the work goes on after return. Each branch later ends the job with
        // jobFinished: here, in onNetworkAvailable or in onAdLoadingFinished.
        return true;
    }


    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet) {
        // Balances the increment in loadAd.
        activeWaterfalls--;
        application.setWaterfallRunning(false, logTag + " onAdLoadingFinished");
        application.getAdPriorityQueue().addResult(this, adResultSet);

        // Send the result to CallerIdActivity.
        broadcastAdResult(adResultSet);

        if (adResultSet == null || !adResultSet.isFillSuccess()) {
            AdScreenObserver.sendAdBroadcast(this, "AD_BROADCAST_NO_FILL");
        }

        ClogLogger.debug(logTag, "onAdLoadingFinished adPriorityQueue size()=" + application.getAdPriorityQueue().size() + ", activeWaterfalls=" + activeWaterfalls);
        // The job whose load has the result's trigger is finished; a null result ends any one load.
        JobParameters params = null;
        // Entries waiting for a network, whose value is null, are never picked. The first non-null
        // entry the HashMap yields is taken, and a later entry whose trigger equals the result's
        // replaces it. For example, with {A: CALL, B: TIMER} and a TIMER result, B is finished.
        for (Map.Entry<JobParameters, AdResultSet.LoadedFrom> job : jobParameters.entrySet()) {
            if (job.getValue() != null && (params == null || adResultSet != null && job.getValue() == adResultSet.getLoadedFrom())) {
                params = job.getKey();
            }
        }
        jobParameters.remove(params);
        if (adResultSet != null) {
            // In preload mode 4, results from triggers other than CALL and SEARCH schedule the
            // next timer job. Its delay is what the result's profile gives for that trigger.
            if (adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.CALL
                    && adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.SEARCH
                    && configs.getAdConfig().getPreloadMode() == 4) {
                scheduleTimerAlarm(adResultSet.getProfileModel().getTimerDelay(this, adResultSet.getLoadedFrom()));
            }
            // No fill means reschedule.
            jobFinished(params, !adResultSet.isFillSuccess());
        } else {
            // A null result is treated like a no-fill and asks the system to reschedule the job
            // with backoff.
            jobFinished(params, true);
        }
        WaterfallUtil.handleWaterfallStatsAndStatus(this, adResultSet);
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        ClogLogger.info(logTag, "onStopJob");
        application.setWaterfallRunning(false, logTag + " onStopJob");
        // A recovered job is scheduled only when the SDK status is non-zero, the queue is not full
        // and shouldReschedule is set.
        if (CalldoradoApplication.getInstance(getApplicationContext()).getSdkState().getStatus() != 0 && !CalldoradoApplication.getInstance(getApplicationContext()).getAdPriorityQueue().isFull() && shouldReschedule) {
            ClogLogger.debug(logTag, "onDestroy: rescheduling schedular.");
            scheduleAdLoadingJob(getApplicationContext(), AdResultSet.LoadedFrom.RECOVERED.toString());
        }
        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();

        // false because waterfall is cancelled
        return false;
    }

    /**
     * Records the start time and a running status in the ad config and marks the waterfall
     * running. It then bumps the counter, saves the trigger and hands off to AdScreenObserver,
     * passing this service both as context and as the receiver of the result.
     */
    private void loadAd(AdResultSet.LoadedFrom loadedFrom) {
        ClogLogger.debug(logTag, "loadAd started with network from " + loadedFrom.toString() + ", adPriorityQueue: " + application.getAdPriorityQueue());

        if (configs.getDebugConfig().isDebugModeEnabled()) {
            AdStatsHelper.showIncomingAd(this);
        }

        configs.getAdConfig().setWaterfallStartTime(System.currentTimeMillis());
        configs.getAdConfig().setWaterfallStatus("Running...");
        application.setWaterfallRunning(true, logTag + " loadAd");
        activeWaterfalls += 1;
        ClogLogger.debug(logTag, "activeWaterfalls=" + activeWaterfalls);

        saveInvestigationTrigger(loadedFrom);

        new AdScreenObserver(this, this, AdScreenObserver.PlacementType.INCOMING, loadedFrom);
    }

    private void saveInvestigationTrigger(AdResultSet.LoadedFrom loadedFrom) {
        SharedPreferences sp = getSharedPreferences("investigation_prefs", MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadedFrom.toString());
        // Clears any earlier error, so the investigation prefs describe only this run until a new
        // error is written.
        spe.putString("INVESTIGATION_KEY_WATERFALL_ERROR", "");
        spe.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
        spe.apply();
    }

    /**
     * Broadcast the result of a waterfall loading to CallerIdActivity.
     */
    private void broadcastAdResult(AdResultSet adResultSet) {
        ComponentName intentClass = new ComponentName(this, CallerIdActivity.class);
        Intent intent = new Intent("AD_BROADCAST_ACTION");
        intent.putExtra("AD_BROADCAST_EXTRA", adResultSet);
        intent.setComponent(intentClass);
        intent.setPackage(this.getPackageName());
        // Sent through LocalBroadcastManager, so only receivers registered in this process can get
        // it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    //------------------------ Network stuff ---------------------------

    private NetworkModelList networkModelList;

    private boolean shouldReschedule = false;

    @Override
    public void onNetworkAvailable() {
        CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
        // Iterates over a copy of the keys because entries are removed inside the loop. Only jobs
        // marked null, which are waiting for a network, are finished, without a reschedule. Loads
        // already running keep their entries.
        for (JobParameters params : new ArrayList<>(jobParameters.keySet())) {
            if (jobParameters.get(params) == null) {
                jobParameters.remove(params);
                jobFinished(params, false);
            }
        }
        // One recovered job, with id 7000, stands in for all the waiting jobs, so several waiting
        // jobs lead to a single new load.
        AdLoadingJobService.scheduleAdLoadingJob(getApplicationContext(), "SERVICE_RECOVERED_INTENT");
    }

}
