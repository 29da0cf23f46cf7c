/*
 * Runs a sequential ad waterfall over a list of profiles, building one AdProfileLoader per profile
 * in list order and observing each until one returns a filled result with a view or the last
 * profile answers. It moves to the next profile at once on a failed result or, when the waterfall
 * timer is enabled, on timer ticks after a provider-specific timeout. The fields profileIndex,
 * isLastProfile, loadSucceeded and currentLoader carry this progress between loadNextProfile, the
 * timer callback and update. The outcome, or null when the list is exhausted, goes to this
 * object's observers, and the finish time is stored in the ad config.
 */
package com.calldorado.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.WaterfallUtil;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import unnamed.ClogLogger;
import unnamed.InvestigationUtil;
import unnamed.TimerHandler;

public class AdWaterfall extends Observable implements Observer {
    private static final String logTag = "_RK";
    private Context context;
    private Configs configs;
    private AdProfileList profiles;
    private AdResultSet.LoadedFrom loadedFrom;
    /**
     * Set once a result has been delivered; after that update ignores later results and the timer
     * stops instead of advancing.
     */
    private boolean loadSucceeded = false;
    /**
     * Set when the profile at the final index starts; it lets update accept that profile's result
     * even when unfilled, and stops the timer from advancing past it.
     */
    private boolean isLastProfile = false;
    private int profileIndex = 0;
    /**
     * The loader started most recently; update compares the notifying loader with it, so only the
     * last profile's own answer can end the waterfall on a failed fill.
     */
    private AdProfileLoader currentLoader;

    /**
     * Static, so shared by every waterfall in the process: once a RECOVERED or AFTERCALL_INTENT
     * waterfall has sent the initial first-request stats, later ones of those kinds skip them,
     * while CALL and SEARCH send them regardless and also clear the flag.
     */
    public static boolean firstRequestPending = true;

    public AdWaterfall(Context context, AdProfileList profiles, AdResultSet.LoadedFrom loadedFrom) {
        this.context = context;
        this.profiles = profiles;
        this.loadedFrom = loadedFrom;
        this.configs = CalldoradoApplication.getInstance(context).getConfigs();
        // A null list is tolerated here and later makes loadNextProfile report a null result
        // straight away.
        if (profiles != null)
            profiles.resetProfiles();
        if (profiles != null) {
            for (AdProfileModel adProfileModel : profiles) {
                adProfileModel.setLoadedFrom(loadedFrom);
            }
        }
    }

    private void startWaterfallTimer(String provider) {
        TimerHandler timerHandler = TimerHandler.getInstance();
        // The listener is installed again for each profile started; each tick either stops the
        // timer, when a result was delivered or the last profile is running, or advances one
        // profile on the UI thread.
        timerHandler.setListener(tick -> {
            // Advancing needs an Activity for runOnUiThread, so with any other context a tick only
            // cancels the timer.
            if (context != null && context instanceof Activity) {
                ClogLogger.debug(logTag, "SprintTimer: loadSuccessFull = " + loadSucceeded + ", isLastProfileInList = " + isLastProfile);

                if (loadSucceeded || isLastProfile) {
                    ClogLogger.debug(logTag, "SprintTimer: last in list. Stopping timer");
                    timerHandler.cancelTimer();
                } else {
                    ClogLogger.debug(logTag, "SprintTimer: Moving to next!");
                    ((Activity) context).runOnUiThread(this::moveToNextProfile);
                }
            } else {
                timerHandler.cancelTimer();
            }
        });
        timerHandler.startTimer(WaterfallUtil.getWaterfallEntryTimeout(context, provider));
    }

    /**
     * Loads the profile and reports the first request
     *
     * @param adProfileObservable : runs {@link AdProfileLoader#load()}
     * @param adProfileModel      : The ad corresponding to the {@code adProfileObservable}
     */
    private void reportFirstRequest(AdProfileLoader adProfileObservable, AdProfileModel adProfileModel) {
        // The load runs every time, but the stats below go out only for the first profile;
        // profileIndex is read when this posted task runs, not when it was posted.
        adProfileObservable.load();
        if (profileIndex == 0) {
            ClogLogger.debug(logTag, "First ad request    loaded from: " + loadedFrom);
            // By operator precedence, CALL and SEARCH always qualify, while RECOVERED and
            // AFTERCALL_INTENT qualify only while firstRequestPending is still true.
            if (AdResultSet.LoadedFrom.CALL.equals(loadedFrom) || (AdResultSet.LoadedFrom.SEARCH.equals(loadedFrom)) || ((AdResultSet.LoadedFrom.RECOVERED.equals(loadedFrom) || AdResultSet.LoadedFrom.AFTERCALL_INTENT.equals(loadedFrom)) && firstRequestPending)) {
                ClogLogger.debug(logTag, "startLoad: Sending first waterfall stats.");
                firstRequestPending = false;
                StatsReceiver.broadcastStats(context, "initial_waterfall_first_ad_request_ac", null);
                StatsReceiver.broadcastStats(context, "ad_limit_waterfall_start", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "initial_waterfall_first_ad_request_ac", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfileModel == null ? "" : adProfileModel.getAdUnitId());
            }

            if (AdResultSet.LoadedFrom.CALL.equals(loadedFrom) || AdResultSet.LoadedFrom.SEARCH.equals(loadedFrom) || AdResultSet.LoadedFrom.END_CALL.equals(loadedFrom) || (AdResultSet.LoadedFrom.RECOVERED.equals(loadedFrom)) || AdResultSet.LoadedFrom.AFTERCALL_INTENT.equals(loadedFrom)) {
                StatsReceiver.broadcastStats(context, "waterfall_first_ad_request_ac", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_first_ad_request_ac", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfileModel == null ? "" : adProfileModel.getAdUnitId());

            }
            StatsReceiver.broadCastWaterfallEventProvider(context, adProfileModel, "waterfall_first_ad_request", adProfileModel.getZone());
            if ((!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adProfileModel.getLoadedFrom()))
                    || (!Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(adProfileModel.getLoadedFrom()))) {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_first_ad_request", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfileModel.getAdUnitId());
            }
        }
    }

    private void notifyLoadFinished(AdResultSet adResultSet) {
        ClogLogger.debug(logTag, "loadFinished=" + adResultSet);
        // java.util.Observable drops notifyObservers unless setChanged was called first; the
        // last-waterfall time is stored only after observers have run.
        setChanged();
        notifyObservers(adResultSet);
        configs.getAdConfig().setLastWaterfallTime(System.currentTimeMillis());
    }

    private void moveToNextProfile() {
        profileIndex++;
        ClogLogger.debug(logTag, "listcounter " + profileIndex);
        loadNextProfile();
    }

    public void loadNextProfile() {
        // Worked case with three profiles and the timer off: index 0 fails and update moves to 1,
        // that fails too, then index 2 starts with isLastProfile set and its answer ends the run
        // whether or not it filled; index 3 is reached only if profile 2 had no ad loader, giving
        // a null result.
        if (profiles != null && !profiles.isEmpty() && profileIndex < profiles.size()) {
            AdProfileModel adProfileModel = profiles.get(profileIndex);
            if (profileIndex == profiles.size() - 1) {
                isLastProfile = true;
            }

            AdProfileLoader adProfileObservable = new AdProfileLoader(context, adProfileModel, profileIndex, loadedFrom);
            currentLoader = adProfileObservable;
            if (adProfileObservable.hasAdLoader()) {
                adProfileObservable.addObserver(this);

                // Load on the main thread, optionally after the configured debug delay
                Handler handler = new Handler(Looper.getMainLooper());
                if (configs.getDebugConfig().isRequestDelayEnabled() && configs.getDebugConfig().getRequestDelay() != 0) {
                    handler.postDelayed(() -> reportFirstRequest(adProfileObservable, adProfileModel), configs.getDebugConfig().getRequestDelay());
                } else {
                    handler.post(() -> reportFirstRequest(adProfileObservable, adProfileModel));
                }
            } else {
                if ((!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
                        || (!Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(loadedFrom))) {
                    IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_provider_not_valid", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfileModel == null ? "" : adProfileModel.getAdUnitId());
                }
                // A profile without an ad loader is skipped at once by recursion, so a run of such
                // profiles is walked through within this one call.
                moveToNextProfile();
                InvestigationUtil.setWaterfallError(context, "ad profile observerable is not valid");
            }

            // The provider defaults to dfp when the model or its provider is missing, and it
            // selects the timeout WaterfallUtil returns.
            if (configs.getAdConfig().isWaterfallTimerEnabled()) {
                String provider = "dfp";
                if (adProfileModel != null && adProfileModel.getProvider() != null) {
                    provider = adProfileModel.getProvider();
                }
                startWaterfallTimer(provider);
            }
        } else {
            // Reached for a null or empty list or once profileIndex has passed the end; observers
            // receive null.
            notifyLoadFinished(null);
            if ((!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
                    || (!Arrays.asList(AdResultSet.LoadedFrom.LIVE_NEWS, AdResultSet.LoadedFrom.WEATHER).contains(loadedFrom))) {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_end_of_list", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }
            InvestigationUtil.setWaterfallError(context, "reached end of waterfall, with no result");
        }
    }

    @Override
    public synchronized void update(Observable o, Object arg) {
        ClogLogger.debug(logTag, "update result: " + arg.toString());
        AdResultSet adResultSet = (AdResultSet) arg;
        // The first delivered result wins; anything arriving later, including answers from loaders
        // the timer already skipped, is dropped.
        if (loadSucceeded) {
            return;
        }
        // Cancel loading next profile and notify with valid result
        if ((adResultSet.isFillSuccess() && adResultSet.hasView()) || (isLastProfile && o == currentLoader)) {
            loadSucceeded = true;
            notifyLoadFinished(adResultSet);
        } else if (!configs.getAdConfig().isWaterfallTimerEnabled()) {
            moveToNextProfile();
        }
    }
}
