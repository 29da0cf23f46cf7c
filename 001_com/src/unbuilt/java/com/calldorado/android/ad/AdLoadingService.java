/*
 * Runs as a started and bindable Android service that keeps an application-wide ad buffer topped
 * up. Each start intent's action is mapped to a LoadTrigger held in a field. onStartCommand then
 * checks how full the buffer is and either calls loadAd or logs a skip. loadAd launches an
 * AdRequestTask when connected, or otherwise a LoaderTask network poll whose
 * onNetworkChanged(true) re-enters loadAd. Finished requests come back through
 * onAdLoadingFinished, which adds the result to the buffer, broadcasts locally and, in load mode
 * 4, arms an alarm whose TIMER_INTENT restarts the cycle. In debug mode a default-network callback
 * records connectivity events into a persisted debug list that bound clients read through
 * LocalBinder.
 */
package com.calldorado.android.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import core.AdLoadingListener;
import core.NetworkEvent;
import core.NetworkEventList;
import core.NetworkEventListener;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.LoaderTask;
import com.calldorado.android.Logger2;
import com.calldorado.android.NetworkStateListener;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.debugDialogItems.DebugDialogs;
import com.calldorado.util.ViewUtils;

import java.util.UUID;

public class AdLoadingService extends Service implements AdLoadingListener, NetworkStateListener {
    public static final String TAG = AdLoadingService.class.getSimpleName();
    /**
     * Returned from onBind; its getService hands back this same instance, so a bound caller in the
     * app's process can use the public setters and getters directly.
     */
    private final IBinder binder = new LocalBinder();
    private CalldoradoApplication application;
    private int retryLimit = 2;
    private LoaderTask loaderTask;
    /**
     * Set by onStartCommand from the intent action and kept between starts, so a start with a null
     * intent or action, or with END_CALL_INTENT, leaves the previous value in place. Both loadAd
     * and the timer rescheduling in onAdLoadingFinished read it.
     */
    private AdResultSet.LoadTrigger loadTrigger = AdResultSet.LoadTrigger.RECOVERED;
    private AdBufferListener bufferListener;

    private int lastStartId = 0;
    /**
     * Counts requests launched by loadAd minus those reported back through onAdLoadingFinished; it
     * is only logged and exposed through getActiveWaterfalls.
     */
    private int activeWaterfalls = 0;
    private ClientConfig clientConfig;

    private NetworkEventListener adListener;
    private NetworkEventList debugItems;
    /**
     * Guards registerNetworkCallback so the default-network callback is registered at most once
     * per service instance.
     */
    private boolean networkCallbackSet = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Caches the application singleton and its config; onStartCommand re-reads the config on
        // every start.
        application = CalldoradoApplication.getInstance(this);
        clientConfig = application.getClientConfig();
    }

    /**
     * Starts one ad request if the device is online, or otherwise starts a network poll. When
     * online, it records the trigger, marks the debug state and hands off to AdRequestTask.
     */
    private void loadAd() {
        if (ViewUtils.isConnected(this)) {
            Logger2.info(TAG, "loadAd started with network from " + loadTrigger.toString());
            if (clientConfig.isDebug()) {
                AdZoneIds.logZoneIds(this);
            }
            // The counter goes up before the request is created, so the decrement in
            // onAdLoadingFinished balances it.
            activeWaterfalls++;
            Logger2.info(TAG, "activeWaterfalls=" + activeWaterfalls);
            // Stores which trigger started this load and when, in private preferences, overwriting
            // the previous record each time.
            SharedPreferences.Editor editor = getSharedPreferences("investigation_prefs", MODE_PRIVATE).edit();
            editor.putString("INVESTIGATION_KEY_TRIGGER_NAME", loadTrigger.toString());
            editor.putLong("INVESTIGATION_KEY_TRIGGER_TIME_START", System.currentTimeMillis());
            editor.apply();
            // In debug mode, marks the config as running with the current time and notifies local
            // debug receivers through AD_DEBUG_BROADCAST_ACTION.
            if (clientConfig.isDebug()) {
                clientConfig.setRunning(true);
                clientConfig.setStatus("Running...");
                clientConfig.setLastRunTime(System.currentTimeMillis());
                Intent intent = new Intent("AD_DEBUG_BROADCAST_ACTION");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            // The request gets this service both as its context and as its AdLoadingListener, so
            // the result arrives in onAdLoadingFinished.
            new AdRequestTask(this, this, loadTrigger);
        } else {
            Logger2.info(TAG, "loadAd no network - starting exponential network poll thread");
            // No request is counted while offline; the poll's onNetworkChanged callback retries
            // loadAd once the network returns.
            startNetworkPoll();
        }
    }

    /**
     * Decides for each start whether to load an ad, then tells the system whether to recreate the
     * service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
            // Maps the action to a LoadTrigger. Any unlisted action, such as END_CALL_INTENT,
            // keeps the trigger from the previous start.
            if ("REBOOT_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.REBOOT;
            } else if ("INIT_SDK_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.INIT_SDK;
            } else if ("UPGRADE_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.UPGRADE;
            } else if ("TIMER_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.TIMER;
            } else if ("START_CALL_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.CALL;
            } else if ("SEARCH_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.SEARCH;
            } else if (action == null || "SERVICE_RECOVERED_INTENT".equals(action)) {
                loadTrigger = AdResultSet.LoadTrigger.RECOVERED;
            }
        }
        Logger2.info(TAG, "onStartCommand - Start id=" + startId + ", action=" + action + ", flags=" + flags);
        lastStartId = startId;
        // The config is reloaded on every start, so changes to ad eligibility or load mode take
        // effect at once.
        clientConfig = CalldoradoApplication.getInstance(this).getClientConfig();
        // When ads are off, the method returns before touching the buffer, and START_NOT_STICKY
        // keeps the system from recreating the service for this start.
        if (!clientConfig.shouldLoadAds()) {
            Logger2.warning(TAG, "Not loading ads, user is premium");
            return Service.START_NOT_STICKY;
        }
        // Debug mode lazily loads the saved debug event list and tries to register the network
        // callback.
        if (clientConfig.isDebug()) {
            if (debugItems == null) {
                debugItems = DebugDialogs.create(this);
            }
            registerNetworkCallback();
        }
        // After a call ends, an ad loads only if the buffer has a free slot; a buffer holding
        // no-fill results does not cause a reload here. For example, size 2 of total 3 loads,
        // while size 3 of 3 skips.
        if ("END_CALL_INTENT".equals(action)) {
            if (ViewUtils.isConnected(this)) {
                if (application.getAdBuffer().size() < application.getAdBuffer().getTotalSize()) {
                    loadAd();
                } else {
                    String string = "Skipping load from END_CALL_INTENT. \n currentAds=" + application.getAdBuffer().size() +
                            ", bufferTotalSize=" + application.getAdBuffer().getTotalSize();
                    Logger2.error(TAG, string);
                }
            } else {
                // When offline after a call, polling starts directly instead of going through
                // loadAd.
                startNetworkPoll();
            }
        } else {
            // For other actions, an ad loads if the buffer has a free slot, holds a no-fill result
            // to replace, or the alarm fired. This means TIMER_INTENT always loads, even into a
            // full buffer.
            if (application.getAdBuffer().size() < application.getAdBuffer().getTotalSize()
                    || application.getAdBuffer().containsNoFill()
                    || "TIMER_INTENT".equals(action)) {
                loadAd();
            } else {
                String string = "Skipping load. \n currentAds=" + application.getAdBuffer().size() +
                        ", bufferTotalSize=" + application.getAdBuffer().getTotalSize() +
                        ", activeWaterfalls=" + activeWaterfalls +
                        ", containsNoFillResults=" + application.getAdBuffer().containsNoFill() +
                        ", action=" + action;
                Logger2.error(TAG, string);
                ViewUtils.logDebug(this, string);
            }
        }
        // Only load mode 4 asks the system to recreate the service after it is killed; the same
        // mode also drives the alarm in onAdLoadingFinished and setDebugTime.
        if (clientConfig.getLoadMode() == 4) {
            return Service.START_STICKY;
        } else {
            return Service.START_NOT_STICKY;
        }
    }

    /**
     * Receives the outcome of a request started by loadAd. It stores the outcome in the shared
     * buffer, announces it, reschedules the timer where needed and reports no-fill stats.
     */
    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet) {
        activeWaterfalls--;

        // The result is added before the broadcast, so a receiver reading the buffer finds it.
        application.getAdBuffer().add(this, adResultSet);
        // This local broadcast, addressed to CallerIdActivity in this package, signals that the
        // buffer changed.
        ComponentName componentName = new ComponentName(this, CallerIdActivity.class);
        Intent intent = new Intent("AD_BROADCAST_ACTION");
        intent.setAction("AD_BROADCAST_ACTION");
        intent.setComponent(componentName);
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logger2.info(TAG, "onAdLoadingFinished adPriorityQueue size()=" + application.getAdBuffer().size() + ", activeWaterfalls=" + activeWaterfalls);
        if (adResultSet != null) {

            // Loads triggered by a call or a search leave the alarm alone; any other result
            // reschedules the next TIMER_INTENT, but only in load mode 4.
            if (adResultSet.getLoadedFrom() == AdResultSet.LoadTrigger.CALL || adResultSet.getLoadedFrom() == AdResultSet.LoadTrigger.SEARCH) {
                // Don't touch the timer
            } else if (clientConfig.getLoadMode() == 4) {
                // The delay is the profile's timeout for the service's current loadTrigger, not
                // for the result's own loadedFrom.
                scheduleTimer(adResultSet.getProfileModel().getAdTimeout(this, loadTrigger));
            }

            Logger2.info(TAG, "onAdResult==" + adResultSet.toString());
            if (clientConfig.isDebug() && bufferListener != null) {
                bufferListener.onBufferIncoming();
            }
            // An unfilled result is reported to stats, split by whether the device is online at
            // this moment.
            if (!adResultSet.isFilled()) {
                if (ViewUtils.isConnected(this)) {
                    StatsReceiver.broadcastStats(this, "waterfall_nofill_has_connection", null);
                } else {
                    StatsReceiver.broadcastStats(this, "waterfall_nofill_has_no_connection", null);
                }
            }
        } else {
            // A null result counts as a no-fill for stats, but it neither touches the timer nor
            // notifies the buffer listener.
            Logger2.warning(TAG, "adResultSet==null - waterfall list might be empty");

            if (ViewUtils.isConnected(this)) {
                StatsReceiver.broadcastStats(this, "waterfall_nofill_has_connection", null);
            } else {
                StatsReceiver.broadcastStats(this, "waterfall_nofill_has_no_connection", null);
            }
        }
    }

    /**
     * Any running poll is cancelled first, so at most one LoaderTask per service is active. The
     * new task runs on the shared thread pool instead of the serial executor.
     */
    private void startNetworkPoll() {
        if (loaderTask != null) {
            loaderTask.cancel(true);
        }
        loaderTask = new LoaderTask(this, this);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Arms a one-shot alarm that restarts this service with TIMER_INTENT after time milliseconds;
     * onStartCommand maps that action to TIMER and always loads. Because the PendingIntent has a
     * fixed request code and FLAG_UPDATE_CURRENT, each call replaces the pending alarm instead of
     * adding another. RTC uses wall-clock time and doesn't wake a sleeping device. For example, a
     * time of 300000 fires about five minutes later.
     */
    private void scheduleTimer(long time) {


        Intent timerIntent = new Intent(this, AdLoadingService.class);
        timerIntent.setAction("TIMER_INTENT");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        super.onDestroy();
    }


    @Override
    public final void onNetworkChanged(boolean hasNetwork) {
        if (hasNetwork) {
            Logger2.debug(TAG, "Network restored!");
            loadAd();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A same-process binder that returns the running service instance itself.
     */
    public final class LocalBinder extends Binder {
        public final AdLoadingService getService() {
            return AdLoadingService.this;
        }
    }

    /**
     * Starts the service with the given action as its trigger. startService can throw, for example
     * IllegalStateException when background starts are refused on API 26 and up; the failure is
     * tracked and printed instead of propagated, so no load happens.
     */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, AdLoadingService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ViewUtils.trackEvent(context, "service_start_error", ViewUtils.AnalyticsTarget.crashlytics, "");
            e.printStackTrace();
        }
    }

    /**
     * Works like startWithAction but also attaches the call state as the CALL_STATE extra.
     */
    public static void startWithCallState(Context context, int callState, String action) {
        Intent intent = new Intent(context, AdLoadingService.class);
        intent.setAction(action);
        intent.putExtra("CALL_STATE", callState);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ViewUtils.trackEvent(context, "service_start_error", ViewUtils.AnalyticsTarget.crashlytics, "");
            e.printStackTrace();
        }
    }

    /**
     * Lets a debug client set the next timer delay in milliseconds, replacing any pending alarm;
     * it is ignored unless the load mode is 4.
     */
    public final void setDebugTime(long millis) {
        Logger2.info(TAG, "Setting debug time to " + millis);
        if (clientConfig.getLoadMode() == 4) {
            scheduleTimer(millis);
        }
    }

    public final void setBufferListener(AdBufferListener listener) {
        this.bufferListener = listener;
    }

    public final int getActiveWaterfalls() {
        return activeWaterfalls;
    }

    /**
     * Registers a default-network callback at most once, and only on API 26 and up; on older
     * versions the flag stays false, so each call only logs again. onAvailable, onLost and
     * onUnavailable each append a NetworkEvent with network type and download speed to debugItems,
     * persist the list through DebugDialogs.save and notify adListener. The other callbacks only
     * log.
     */
    private void registerNetworkCallback() {

        if (!networkCallbackSet) {


            if (getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connectivityManager != null) {
                    // The flag is set before registering, so repeated calls, including from
                    // restartNetworkCallback, can't add a second callback.
                    networkCallbackSet = true;
                    // Listens for network changes
                    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {

                        @Override
                        public final void onAvailable(Network network) {
                            super.onAvailable(network);
                            Logger2.debug(TAG, "onAvailable network info = " + network.toString());

                            String description = ViewUtils.getNetworkType(AdLoadingService.this) + " Speed:" + ViewUtils.getDownloadSpeed(AdLoadingService.this) + "Kbps";


                            NetworkEvent networkEvent = new NetworkEvent(UUID.randomUUID().toString(), "onAvailable", description, null, System.currentTimeMillis());

                            // Lazy creation covers events that arrive before onStartCommand has
                            // loaded the list.
                            if (debugItems == null) {
                                debugItems = DebugDialogs.create(AdLoadingService.this);
                            }
                            debugItems.add(networkEvent);
                            DebugDialogs.save(AdLoadingService.this, debugItems);

                            if (adListener != null) {
                                adListener.onEventsChanged(debugItems);
                            }
                        }

                        @Override
                        public final void onLosing(Network network, int maxMsToLive) {
                            super.onLosing(network, maxMsToLive);
                            Logger2.debug(TAG, "onLosing network info = " + network.toString() + "\nmaxMsToLive=" + maxMsToLive);
                        }

                        @Override
                        public final void onLost(Network network) {
                            super.onLost(network);
                            Logger2.debug(TAG, "onLost network info = " + network.toString());

                            String description = ViewUtils.getNetworkType(AdLoadingService.this) + " Speed:" + ViewUtils.getDownloadSpeed(AdLoadingService.this) + "Kbps";

                            NetworkEvent networkEvent = new NetworkEvent(UUID.randomUUID().toString(), "onLost", description, null, System.currentTimeMillis());

                            if (debugItems == null) {
                                debugItems = DebugDialogs.create(AdLoadingService.this);
                            }
                            debugItems.add(networkEvent);
                            DebugDialogs.save(AdLoadingService.this, debugItems);

                            if (adListener != null) {
                                adListener.onEventsChanged(debugItems);
                            }
                        }

                        @Override
                        public final void onUnavailable() {
                            super.onUnavailable();
                            Logger2.debug(TAG, "onUnavailable");

                            String description = ViewUtils.getNetworkType(AdLoadingService.this) + " Speed:" + ViewUtils.getDownloadSpeed(AdLoadingService.this) + "Kbps";

                            NetworkEvent networkEvent = new NetworkEvent(UUID.randomUUID().toString(), "onUnavailable", description, null, System.currentTimeMillis());

                            if (debugItems == null) {
                                debugItems = DebugDialogs.create(AdLoadingService.this);
                            }
                            debugItems.add(networkEvent);
                            DebugDialogs.save(AdLoadingService.this, debugItems);

                            if (adListener != null) {
                                adListener.onEventsChanged(debugItems);
                            }
                        }

                        @Override
                        public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            Logger2.debug(TAG, "onCapabilitiesChanged network info = " + network.toString() + "\nnetworkCapabilities=" + networkCapabilities.toString());
                        }

                        @Override
                        public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                            super.onLinkPropertiesChanged(network, linkProperties);
                            Logger2.debug(TAG, "onLinkPropertiesChanged network info = " + network.toString() + "\nlinkProperties=" + linkProperties.toString());
                        }
                    });
                } else {
                    Logger2.info(TAG, "API version not supported");
                    Logger2.info(TAG, "connectivityManager is " + connectivityManager + ", Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                }
            } else {
                Logger2.info(TAG, "Context null");
            }
        }
        Logger2.info(TAG, "isDefaultNetworkCallbackSet = " + networkCallbackSet);
    }


    /**
     * The listener receives the whole debug list after each recorded network event; setting null
     * stops the notifications.
     */
    public final void setAdListener(NetworkEventListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reloads the list through DebugDialogs.create when it is missing or empty, so an empty
     * in-memory list is refreshed from storage.
     */
    public final NetworkEventList getDebugItems() {
        if (debugItems == null || debugItems.isEmpty()) {
            debugItems = DebugDialogs.create(this);
        }
        return debugItems;
    }

    /**
     * Delegates to registerNetworkCallback, which only logs once a callback is already registered.
     */
    public final void restartNetworkCallback() {
        registerNetworkCallback();
    }

}
