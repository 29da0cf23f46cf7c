/*
 * Decides whether to start an ad waterfall, starts it and handles its result. handleAction checks
 * the application's waterfall-active flag and the fill of its ad priority queue. loadAd then
 * either creates an AdScreenObserver with this object as receiver or, with no network, registers
 * for a network callback that re-enters handleAction. onAdLoadingFinished clears the flag, then
 * queues a filled result that has a view, or retries up to maxRetries, and may set an alarm that
 * sends "TIMER_INTENT" back to this service. The configs field must be set by handleAction before
 * loadAd or onAdLoadingFinished read it.
 */
package com.calldorado.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.WaterfallUtil;

import unnamed.AdChainReceiver;
import unnamed.ClogLogger;
import unnamed.InvestigationUtil;

public class AdLoadingService implements AdChainReceiver, CdoNetworkManager.CdoNetworkListener {

    public static final String TAG = "AdLoadingService";

    private Context context;
    private CalldoradoApplication application;
    private GenericCompletedListener completionListener;
    private Configs configs;
    /**
     * Incremented for each waterfall loadAd starts and decremented in onAdLoadingFinished, so a
     * value above zero means a started waterfall has not reported back.
     */
    private int activeWaterfalls;
    private AdResultSet.LoadedFrom loadedFrom;
    /**
     * Counts reloads after unfilled results and is compared against maxRetries; once it reaches
     * that limit, a no-fill broadcast is sent instead of another load.
     */
    private int retryCount;
    private int maxRetries;

    private void loadAd() {


        // With no connection nothing starts and the counter is untouched; the network listener
        // later calls onNetworkAvailable, which runs handleAction again.
        if (NetworkUtil.isNetworkConnected(context)) {
            ClogLogger.debug(TAG, "loadAd started with network from " + loadedFrom.toString() + ", " +
                    "adPriorityQueue: " + application.getAdPriorityQueue());
            if (configs.getDebugConfig().isDebugMode()) {
                AdStatsHelper.showIncomingAd(context);
            }
            // Records the trigger name and start time before the waterfall begins, so the stored
            // start time precedes any result.
            saveInvestigationPrefs();

            configs.getAdConfig().setWaterfallStatus("Running...");
            configs.getAdConfig().setWaterfallStartTime(System.currentTimeMillis());

            // The flag is set before the observer is created, so handleAction calls made while
            // this waterfall runs see it active and skip loading.
            application.setWaterfallActive(true, TAG + " loadAd");
            Intent intent = new Intent("AD_DEBUG_BROADCAST_ACTION");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            activeWaterfalls++;
            ClogLogger.debug(TAG, "activeWaterfalls=" + activeWaterfalls);
            // This object is passed as the receiver; onAdLoadingFinished below is its callback for
            // a finished waterfall.
            new AdScreenObserver(context, this, AdScreenObserver.PlacementType.INCOMING, loadedFrom);
        } else {
            ClogLogger.debug(TAG, "loadAd: no network");
            startNetworkListening();
        }
    }

    private void saveInvestigationPrefs() {
        // apply() writes the private preferences file asynchronously, so the call does not block
        // on disk.
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadedFrom.toString());
        editor.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
        editor.apply();
    }

    private void startNetworkListening() {
        CdoNetworkManager.getInstance(context, this).setupNetworkListener();
    }


    private void scheduleTimer(long delay) {
        Intent intent = new Intent(context, AdLoadingService.class);
        // This action string matches the TIMER_INTENT check in handleAction, which allows a load
        // even when the queue is already full.
        intent.setAction("TIMER_INTENT");
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // alarm replaces a pending one instead of adding another.
        PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; a delay of 30000 fires about 30
        // seconds from now, possibly later because set() is inexact.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);

    }

    private void notifyAdBroadcast() {

        // The broadcast is local to this process and addressed to CallerIdActivity.
        ComponentName componentName = new ComponentName(context, CallerIdActivity.class);
        Intent broadcastIntent = new Intent("AD_BROADCAST_ACTION");
        broadcastIntent.setAction("AD_BROADCAST_ACTION");
        broadcastIntent.setComponent(componentName);
        broadcastIntent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

    }

    public void finishService() {
        ClogLogger.debug(TAG, "finishService: ");
        synchronized (this) {
            application.setWaterfallActive(false, TAG + " onDestroy");

            ClogLogger.debug(TAG, "activeWaterfalls: " + activeWaterfalls);
            // Stats are sent only when a counted waterfall has not delivered its result by the
            // time the service finishes.
            if (activeWaterfalls > 0) {
                StatsReceiver.broadcastStats(context, "waterfall_destroyed", null);
            }
            // Unregistering stops onNetworkAvailable from starting a new load after finishing.
            CdoNetworkManager.getInstance(context, this).unregisterNetworkListener();

        }
    }

    public void handleAction(String action) {
        // Configs are re-read on every call; loadAd and onAdLoadingFinished use this field, so it
        // must be set first.
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        // In debug mode, stored network items are read in when none are held in memory yet.
        if (configs.getDebugConfig().isDebugMode() && CdoNetworkManager.getInstance(context, this).getNetworkModelsList() == null) {
            CdoNetworkManager.getInstance(context, this).readNetworkItemsStored();
        }

        // End-of-call loads only when the queue is below its buffer size; for example, 2 ads with
        // a buffer of 2 are skipped, and no-fill entries give no exception.
        if ("END_CALL_INTENT".equals(action)) {
            if (!application.isWaterfallActive() &&
                    application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getBufferTotalSize()) {
                AdScreenObserver.sendAdBroadcast(context, "AD_BROADCAST_START");
                loadAd();
            } else {
                String msg = "Skipping load from END_CALL_INTENT. \n " +
                        "currentAds=" + application.getAdPriorityQueue().size() + ", bufferTotalSize=" +
                        application.getAdPriorityQueue().getBufferTotalSize();

                ClogLogger.warn(TAG, msg);
            }
        } else {
            // Other actions load when no waterfall is active and any of these holds: the queue is
            // below capacity, it holds no-fill results, or the action is TIMER_INTENT or
            // AFTERCALL_INTENT. A full queue of 3 of 3 still loads on TIMER_INTENT.
            if (!application.isWaterfallActive() &&
                    (application.getAdPriorityQueue().size() < application.getAdPriorityQueue().getBufferTotalSize()
                            || application.getAdPriorityQueue().containsNoFillResults()
                            || "TIMER_INTENT".equals(action)
                            || "AFTERCALL_INTENT".equals(action))) {
                loadAd();
            } else {
                String msg = "Skipping load. \n currentAds=" + application.getAdPriorityQueue().size() +
                        ", bufferTotalSize=" + application.getAdPriorityQueue().getBufferTotalSize() +
                        ", activeWaterfalls=" + activeWaterfalls +
                        ", containsNoFillResults=" + application.getAdPriorityQueue().containsNoFillResults() +
                        ", action=" + action;
                ClogLogger.warn(TAG, msg);
                // Unlike the END_CALL_INTENT branch, which only logs, this skip reason is also
                // stored for investigation.
                InvestigationUtil.setWaterfallError(context, msg);
            }
        }
    }

    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet) {
        ClogLogger.debug(TAG, "onAdLoadingFinished: ");
        activeWaterfalls--;

        // Cleared before a possible retry so that loadAd can set it again for the new waterfall.
        application.setWaterfallActive(false, TAG + " onAdLoadingFinished");
        // A null result, an unfilled one or one without an ad view all count as failure.
        if (adResultSet != null && adResultSet.isFillSuccess() && adResultSet.hasView()) {
            application.getAdPriorityQueue().addAd(context, adResultSet);
            notifyAdBroadcast();
        } else {
            // With maxRetries at 2, two further loads follow the first failure, then
            // AD_BROADCAST_NO_FILL is sent.
            if (retryCount < maxRetries) {
                retryCount++;
                loadAd();
            } else {
                AdScreenObserver.sendAdBroadcast(context, "AD_BROADCAST_NO_FILL");
            }
        }
        ClogLogger.debug(TAG, "onAdLoadingFinished adPriorityQueue size()=" +
                application.getAdPriorityQueue().size() + ", activeWaterfalls=" + activeWaterfalls);
        // A null result skips timer scheduling and the debug listener but still reaches the stats
        // call below.
        if (adResultSet != null) {
            //timer needs to be restarted regardless of success or failure
            if ((adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.CALL &&
                    adResultSet.getLoadedFrom() != AdResultSet.LoadedFrom.SEARCH)
                    && configs.getAdConfig().getAdTrigger() == 4) {
                scheduleTimer(adResultSet.getProfileModel().getAdTimeout(context, loadedFrom));
            }

            ClogLogger.debug(TAG, "onAdResult==" + adResultSet.toString());

            if (configs.getDebugConfig().isDebugMode() && completionListener != null) {
                completionListener.onComplete(null);
            }
        }

        // Runs for every result, null included, after the queue and retry handling above.
        WaterfallUtil.handleWaterfallStatsAndStatus(context, adResultSet);
    }

    @Override
    public void onNetworkAvailable() {
        // Re-enters with the name of the stored loadedFrom value as the action.
        handleAction(loadedFrom.toString());
    }
}
