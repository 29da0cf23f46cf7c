package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.util.Util;
import com.jalralin.InsightCore;

/**
 * Manages third party libraries (Umlaut) and the stored library states.
 */

public class ThirdPartyManager {
    private static final String logTag = "jq9";

    /**
     * This array is empty, so the loops below do nothing and hasUnacceptedLibrary always returns
     * false.
     */
    public static final String[] LIBRARIES = new String[]{};

    private final Context context;
    private Configs configs;
    private String lastSource = "";




    /**
     * Stops at the first library whose state is 0 or 2. An entry that was never stored reads as 0
     * and therefore counts as unaccepted.
     */
    public static boolean hasUnacceptedLibrary(Context context) {
        boolean hasNewUnacceptedLibrary = false;

        for (String library : LIBRARIES) {
            int libState = getLibraryState(context, library);
            DebugLog.debug(logTag, "hasNewUnacceptedLibrary: library = " + library + ", libState = " + libState);
            if (libState == 0 ||
                    libState == 2) {
                hasNewUnacceptedLibrary = true;
                break;
            }
        }

        return hasNewUnacceptedLibrary;
    }

    /**
     * The state is stored under "LS" plus the library name and defaults to 0.
     */
    public static int getLibraryState(Context context, String libraryName) {
        String libState = "LS" + libraryName;

        SharedPreferences thirdPartyPrefs = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE);

        return thirdPartyPrefs.getInt(libState, 0);
    }

    /**
     * Libraries already stored as 1 keep that state, because setLibraryState refuses to overwrite
     * it.
     */
    public static void setAllLibraryStates(Context context, int state) {
        for (String library : LIBRARIES) {
            setLibraryState(context, library, state);
        }
    }

    /**
     * Failures are logged and swallowed, so the caller carries on.
     */
    public static void disableCcpaThirdParties(Context context) {
        try {
            CalldoradoApplication.getInstance(context).getThirdPartyLibraries().disable();
            DebugLog.error(Util.TAG, "ThirdParties disabled CCPA");
        } catch (Exception e) {
            DebugLog.error(Util.TAG, "Failed to disabled ThirdParties for CCPA, error: " + e);
        }
    }

    /**
     * Only sends a local in-process broadcast. Receivers registered for this action with
     * LocalBroadcastManager do the work.
     */
    public static void deleteMyDataInApp(Context context) {
        try {
            Intent internalBroadcast = new Intent("CDO_SETTINGS_STOP_MY_DATA_APP");
            LocalBroadcastManager.getInstance(context).sendBroadcast(internalBroadcast);
        } catch (Exception e){
            DebugLog.debug(logTag,"deleteMyDataInApp Exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only states 0 to 3 are accepted; any other value is logged and dropped.
     */
    public static void setLibraryState(Context context, String libName, int state) {
        if (!(state == 0 ||
                state == 1 ||
                state == 2 ||
                state == 3)) {
            DebugLog.error(logTag, "setEulaAndPPState: Not a valid value.");
            return;
        }

        // A stored state of 1 is never overwritten
        if (getLibraryState(context, libName) == 1) {
            return;
        }

        String libState = "LS" + libName;

        SharedPreferences thirdPartyPrefs = context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE);

        thirdPartyPrefs.edit().putInt(libState, state).apply();
    }

    /**
     * Constructor that initiates the ThirdPartyManager
     *
     * @param context - The context passed to the ThirdPartyManager constructor
     * @param configs Configs object
     */
    public ThirdPartyManager(Context context, Configs configs) {
        this.context = context;
        this.configs = configs;
    }

    /**
     * Withdraws consent first, then switches off every service and traceroute one by one.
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
        DebugLog.warning(logTag, "Umlaut is deactivated!");
    }
    /**
     * Initializes Umlaut and applies the server settings when the conditions are accepted,
     * otherwise switches it off if it was initialized
     */
    public void startThirdPartyLibraries() {

        if (configs.getUmlautConfig().isUmlautEnabled()) {

            try {
                // Init runs before the consent check. When conditions are not accepted, Umlaut is
                // still initialised, but consent and the service flags are left untouched.
                InsightCore.init(context.getApplicationContext(), R.raw.insightconfig);

                DebugLog.info(logTag, "Umlaut init with GUID: " + InsightCore.getGUID());

                // Both the general conditions and CCPA must be accepted.
                boolean canRun = com.calldorado.ConsentHelper.areConditionsAccepted(context) && configs.getCcpaConfig().isCcpaAccepted();
                DebugLog.debug(logTag, "Umlaut Calldorado conditions accepted = " + com.calldorado.ConsentHelper.areConditionsAccepted(context)
                                                + " ccpaAccepted = " + configs.getCcpaConfig().isCcpaAccepted());

                if (canRun) {
                    DebugLog.debug(logTag, "Umlaut starts data collection!");
                    InsightCore.consent(true);

                    InsightCore.setConnectivityTestEnabled(configs.getUmlautConfig().isConnectivityTestEnabled());
                    InsightCore.setCoverageMapperServiceEnabled(configs.getUmlautConfig().isCoverageMapperServiceEnabled());
                    InsightCore.setVoiceServiceEnabled(configs.getUmlautConfig().isVoiceServiceEnabled());
                    InsightCore.setAppUsageServiceEnabled(configs.getUmlautConfig().isAppUsageServiceEnabled());
                    InsightCore.setTrafficAnalyzerEnabled(configs.getUmlautConfig().isTrafficAnalyzerEnabled());
                    InsightCore.setWifiScanServiceEnabled(configs.getUmlautConfig().isWifiScanServiceEnabled());
                    InsightCore.setBackgroundTestServiceEnabled(configs.getUmlautConfig().isBackgroundTestServiceEnabled());
                    InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(configs.getUmlautConfig().isConnectivityTestTracerouteEnabled());
                } else {
                    DebugLog.warning(logTag, "Conditions not accepted for Umlaut to start datacollection");
                }
            } catch (Exception exception) {
                DebugLog.error(logTag, "Umlaut error " + exception.getMessage());
            }

        } else {

            try {
                // Umlaut is switched off only if it was initialised earlier.
                boolean initialized = InsightCore.isInitialized();
                if (initialized) {
                    DebugLog.warning(logTag, "Umlaut not initialized isUmlautEnabled from server = " + configs.getUmlautConfig().isUmlautEnabled());
                    disableUmlaut();
                } else {
                    DebugLog.debug(logTag,"Insight core not init'ed. Nothing to switch off");
                }
            } catch (Exception ignored) {
                DebugLog.error(logTag,"Insightcore crashed. Ignore as it its not turned on from the server");
            }

        }
        // Scheduled on every call, whatever the enabled flag or consent state.
        PeriodicDauUmlautWorker.Companion.schedule(context.getApplicationContext());
    }

    /**
     * Unlike the disabled branch of startThirdPartyLibraries, this does not check isInitialized
     * first. Exceptions are swallowed.
     */
    public void stopUmlaut() {
        try {
            disableUmlaut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the third party libraries on the main thread when called from the main process
     *
     * @param src Where the runThirdPartyLibraries got called from
     */
    public void runThirdPartyLibraries(final String src) {
        DebugLog.verbose(logTag, "runThirdPartyLibraries from: " + src);

        // In any process other than the main one, nothing is started.
        if (!isMainProcess()) {
            //In process that were not the main app process
            return;
        }

        // Always posted, so startThirdPartyLibraries runs on a later main-loop turn, even when the
        // caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(this::startThirdPartyLibraries);
    }

    public boolean isMainProcess() {
        // The main process is the one whose process name equals the package name.
        return Util.processEqualsPackageName(context);
    }
}
