/*
 * Gates two data collection SDKs, InsightCore and the SDK reached through SDKFactory, on server
 * feature flags plus EULA/privacy and CCPA acceptance, and keeps per-library acceptance states in
 * shared preferences. runThirdPartyLibraries, in the main process only, posts initUmlaut and then
 * updateTutela to the main looper, and each of these ends by scheduling its periodic DAU worker.
 * updateTutela registers deploymentKeyReceiver before starting collection; on a successful key
 * status the receiver unregisters itself and fills in a missing advertising ID.
 * shutdownThirdParties turns both SDKs off, and disableForCcpa reaches it through the application
 * singleton.
 */
package com.calldorado;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.ad.AdUtils;
import com.calldorado.android.R;
import com.calldorado.c1o.sdk.framework.SDKFactory;
import com.calldorado.c1o.sdk.framework.TUException;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.PeriodicDauTutelaWorker;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.util.Util;
import com.jalralin.InsightCore;

public class ThirdPartyLibraries {

    private static final String TAG = "ThirdPartyLibraries";

    private String pendingState = "";
    private final Context context;
    private Configs configs;

    /**
     * With an empty array, setAllLibraryStates writes nothing and hasNewUnacceptedLibrary returns
     * false.
     */
    public static final String[] libraries = {};

    public ThirdPartyLibraries(Context context, Configs conf) {
        this.context = context;
        this.configs = conf;
    }

    /**
     * Mirrors the state strings that the SDK reports through getRunningState.
     */
    public enum RunningState {
        NOT_RUNNING,
        STARTING,
        RUNNING,
        STOPPING,
        SCHEDULED
    }

    /**
     * Withdraws consent, switches off each service one at a time and then the traceroute setting;
     * called from shutdownThirdParties and from initUmlaut when the feature flag is off.
     */
    private void disableUmlaut() {
        InsightCore.consent(false);
        InsightCore.setConnectivityTestEnabled(false);
        InsightCore.setCoverageMapperServiceEnabled(false);
        InsightCore.setVoiceServiceEnabled(false);
        InsightCore.setAppUsageServiceEnabled(false);
        InsightCore.setTrafficAnalyzerEnabled(false);
        InsightCore.setWifiScanServiceEnabled(false);
        InsightCore.setBackgroundTestServiceEnabled(false);
        InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(false);
        ClogLogger.logWarn(TAG, "Umlaut is deactivated!");
    }

    private void updateTutela() {
        // Both EULA/privacy acceptance and CCPA acceptance are required, and neither one is enough
        // alone.
        boolean conditionsAccepted = (CalldoradoHelper.isEulaAndPrivacyAccepted(context) && configs.getPrivacyConfig().isCcpaAccepted());

        // All three checks must pass: e.g. feature on, consent given and target SDK 34 takes the
        // start branch, while target SDK 36 falls to the stop branch.
        if (configs.getPrivacyConfig().isTutelaEnabled()
                && conditionsAccepted && context.getApplicationContext().getApplicationInfo().targetSdkVersion <= 35) {

            // Initializes only when an SDK instance exists and it is not running, starting or
            // scheduled, so repeated calls do not register the receiver again.
            if (SDKFactory.getTheSDK() != null && !isTutelaRunning(context)) {
                ClogLogger.logDebug(TAG, "Current tutela State: " + getTutelaRunningState(context));
                // if it is not null then run Tutela
                // Register receiver for when deploymentKey is changed
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("SdkDeploymentKeyBroadcast");
                intentFilter.addAction("SdkDeploymentKeyStatusExtra");
                // The receiver is registered ahead of initialize and unregisters itself once a
                // successful key status arrives.
                SDKFactory.getTheSDK().registerReceiver(context.getApplicationContext(), deploymentKeyReceiver, intentFilter);
                try {
                    // Failures in initialize or startDataCollection are logged and swallowed, so
                    // the worker below is still scheduled.
                    SDKFactory.getTheSDK().initialize(context.getApplicationContext(), "YOUR_TUTELA_DEPLOYMENT_KEY");
                    SDKFactory.getTheSDK().startDataCollection(context.getApplicationContext());
                    ClogLogger.logDebug(TAG, "Tutela initialized and starts data collection!");
                } catch (Exception e) {
                    ClogLogger.logError(TAG, "Tutela error " + e.getMessage());
                }
            } else {
                ClogLogger.logDebug(TAG, "Tutela is running...");
            }

        } else {
            ClogLogger.logWarn(TAG, "Tutela not initialized. Here are the conditions: isTutelaEnabled = " + configs.getPrivacyConfig().isTutelaEnabled()
                    + ", conditionsAccepted = " + conditionsAccepted + " ,targetSdk should be <= 30 your target sdk = "
                    + context.getApplicationContext().getApplicationInfo().targetSdkVersion + " ,getCCPA = " + configs.getPrivacyConfig().isCcpaAccepted());
            // Stops collection only if the SDK reports an active state.
            if (SDKFactory.getTheSDK() != null && isTutelaRunning(context)) {
                try {
                    SDKFactory.getTheSDK().stopDataCollection(context);
                } catch (TUException e) {
                    e.printStackTrace();
                    ClogLogger.logDebug(TAG, "stop tutela error: " + e);
                }
                ClogLogger.logWarn(TAG, "Tutela is deactivated!");
            }
        }
        // Reached on every path, whether collection started, stopped or was left unchanged.
        PeriodicDauTutelaWorker.scheduler.schedule(context.getApplicationContext());
    }


    public static RunningState getTutelaRunningState(Context context) {
        String currentState = SDKFactory.getTheSDK().getRunningState(context);
        // Any string not listed, such as an unexpected label, falls through to NOT_RUNNING.
        switch (currentState) {
            case "Not Running":
                return RunningState.NOT_RUNNING;

            case "Starting":
                return RunningState.STARTING;

            case "Running":
                return RunningState.RUNNING;

            case "Stopping":
                return RunningState.STOPPING;

            case "Scheduled":
                return RunningState.SCHEDULED;

            default:
                break;
        }

        return RunningState.NOT_RUNNING;
    }

    public static boolean isTutelaRunning(Context context) {
        RunningState state = getTutelaRunningState(context);
        // STOPPING and NOT_RUNNING count as not running: e.g. "Stopping" gives false, so
        // updateTutela would try to start the SDK again.
        return (state == RunningState.RUNNING || state == RunningState.STARTING
                || state == RunningState.SCHEDULED);
    }

    /**
     * Turn all provider states to the given value.
     */
    public static void setAllLibraryStates(Context context, int eulaStatus) {

        for (String library : libraries) {
            setLibraryState(context, library, eulaStatus);
        }

    }

    public static void disableForCcpa(Context context) {
        try {
            // Shut down all providers
            CalldoradoApplication.getInstance(context).getThirdPartyLibraries().shutdownThirdParties();
            ClogLogger.logError(Util.TAG, "ThirdParties disabled CCPA");
        } catch (Exception e) {
            ClogLogger.logError(Util.TAG, "Failed to disabled ThirdParties for CCPA, error: " + e);
        }
    }

    public static void deleteMyDataInApp(Context context) {

        try {
            // LocalBroadcastManager delivers this only inside the app process, to receivers
            // registered with the same manager.
            Intent intent = new Intent("CDO_SETTINGS_STOP_MY_DATA_APP");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            ClogLogger.logDebug(TAG, "deleteMyDataInApp Exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Serves the Purpose of setting the acceptance of the app for the third-Party libraries
     */
    public static void setLibraryState(Context context, String providerName, int val) {

        // Only 0 to 3 are accepted: e.g. a value of 4 is logged and nothing is stored.
        if ((val != 0 && val != 1 && val != 2 && val != 3)) {
            ClogLogger.logError(TAG, "setEulaAndPPState: Not a valid value.");
            return;
        }

        if (
                (getLibraryState(context, providerName) == 1)
        ) {
            // A stored state of 1 is never changed
            return;
        }

        // The file name and the "LS" key prefix must stay in step with getLibraryState; apply
        // commits the write asynchronously.
        String prefKey = "LS" + providerName;
        context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt(prefKey, val).apply();

    }

    /**
     * Returns the state that given provider is in, 0 if none is stored.
     */
    public static int getLibraryState(Context context, String providerName) {
        String prefKey = "LS" + providerName;
        // A provider that was never written reads as 0.
        return context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE)
                .getInt(prefKey, 0);
    }

    public static boolean hasNewUnacceptedLibrary(Context context) {

        int libState;
        for (String thirdPartyName : libraries) {
            libState = getLibraryState(context, thirdPartyName);
            ClogLogger.logDebug(TAG, "hasNewUnacceptedLibrary: library = " + thirdPartyName + ", libState = " + libState);
            // A library is unaccepted when it has no stored state (0) or a state of 2, and the
            // first such library ends the loop with true.
            if (libState == 0
                    || libState == 2) {
                return true;
            }

        }
        return false;
    }


    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SDKFactory.getTheSDK();
                // The extra defaults to false, so a broadcast without it leaves the receiver
                // registered and does nothing.
                if (intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false)) {
                    // Unregistering here means only the first successful status is handled.
                    SDKFactory.getTheSDK().unRegisterReceiver(context, deploymentKeyReceiver);

                    final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
                    String umlautInstanceId = configs.getDeviceConfig().getAdvertisingId();
                    // The advertising info is fetched only when no ID is stored yet, and the
                    // result is written into the device config from the callback.
                    if (TextUtils.isEmpty(umlautInstanceId)) {
                        AdUtils.getAdvertisingInfo(context, advertisingInfo -> {
                            // A null result leaves both the stored ID and the tracking flag
                            // unchanged.
                            if (advertisingInfo != null) {
                                configs.getDeviceConfig().setAdvertisingId(advertisingInfo.getId());
                                // Limited ad tracking opts out of tracking
                                if (advertisingInfo.isLimitAdTrackingEnabled()) {
                                    configs.getDeviceConfig().setAdTrackingEnabled(false);
                                } else {
                                    configs.getDeviceConfig().setAdTrackingEnabled(true);
                                }

                            }
                            return null;

                        });
                    }
                }
            } catch (Exception e) {
                // Every failure inside the receiver, including the asynchronous lookup setup, is
                // logged rather than thrown.
                ClogLogger.logError(TAG, "Tutela error " + e.getMessage());
            }
        }
    };


    public void initUmlaut() {
        if (configs.getFeatureConfig().isUmlautEnabled()) {
            try {

                // Init runs whenever the feature flag is on, even without consent; consent and the
                // services are turned on only in the accepted branch below.
                InsightCore.init(context.getApplicationContext(), R.raw.insightconfig);

                ClogLogger.logVerbose(TAG, "Umlaut init with GUID: " + InsightCore.getGUID());
                boolean conditionsAccepted = (CalldoradoHelper.isEulaAndPrivacyAccepted(context) &&
                        configs.getPrivacyConfig().isCcpaAccepted());
                ClogLogger.logDebug(TAG, "Umlaut Calldorado conditions accepted = "
                        + CalldoradoHelper.isEulaAndPrivacyAccepted(context) + " ccpaAccepted = "
                        + configs.getPrivacyConfig().isCcpaAccepted());

                // only if dca and ccpa accepted
                if (conditionsAccepted) {
                    ClogLogger.logDebug(TAG, "Umlaut starts data collection!");
                    // Consent is given first, then each service follows its own feature flag
                    // instead of all being enabled together.
                    InsightCore.consent(true);
                    InsightCore.setConnectivityTestEnabled(configs.getFeatureConfig().isConnectivityTestEnabled());
                    InsightCore.setCoverageMapperServiceEnabled(configs.getFeatureConfig().isCoverageMapperServiceEnabled());
                    InsightCore.setVoiceServiceEnabled(configs.getFeatureConfig().isVoiceServiceEnabled());
                    InsightCore.setAppUsageServiceEnabled(configs.getFeatureConfig().isAppUsageServiceEnabled());
                    InsightCore.setTrafficAnalyzerEnabled(configs.getFeatureConfig().isTrafficAnalyzerEnabled());
                    InsightCore.setWifiScanServiceEnabled(configs.getFeatureConfig().isWifiScanServiceEnabled());
                    InsightCore.setBackgroundTestServiceEnabled(configs.getFeatureConfig().isBackgroundTestServiceEnabled());
                    InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(configs.getFeatureConfig().isConnectivityTestTracerouteEnabled());
                } else {
                    ClogLogger.logWarn(TAG, "Conditions not accepted for Umlaut to start datacollection");
                }

            } catch (Exception e) {
                ClogLogger.logError(TAG, "Umlaut error " + e.getMessage());
            }
        } else {
            try {
                // Disables only an already initialized core; an exception here is logged and
                // ignored.
                if (InsightCore.isInitialized()) {
                    ClogLogger.logWarn(TAG, "Umlaut not initialized isUmlautEnabled from server = "
                            + configs.getFeatureConfig().isUmlautEnabled());
                    disableUmlaut();
                } else {
                    ClogLogger.logDebug(TAG, "Insight core not init'ed. Nothing to switch off");
                }
            } catch (Exception e) {
                ClogLogger.logError(TAG,"Insightcore crashed. Ignore as it its not turned on from the server" );

            }

        }
        // Scheduled on every path, whether the SDK was started, disabled or skipped.
        PeriodicDauUmlautWorker.scheduler.schedule(context.getApplicationContext());
    }

    public void shutdownThirdParties() {
        // Separate try blocks ensure a failure disabling one SDK still lets the other be stopped.
        try {
            disableUmlaut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ClogLogger.logWarn(TAG, "Tutela is deactivated!");
            SDKFactory.getTheSDK().stopDataCollection(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void runThirdPartyLibraries(Context context, String from) {

        ClogLogger.logInfo(TAG, "runThirdPartyLibraries from: " + from);
        // Runs only when the process name equals the package name, so secondary processes start
        // nothing.
        if (isMainProcess()) {
            // Both calls run on the main thread in a fixed order, InsightCore setup before the
            // Tutela update.
            new Handler(Looper.getMainLooper()).post(() -> {
                initUmlaut();
                updateTutela();
            });
        }

    }


    public boolean isMainProcess() {
        return Util.processEqualsPackageName(context);
    }

}
