/*
 * Gates and starts three third-party data libraries (Tutela, Umlaut via InsightCore, and Tenjin
 * via reflection) on configuration flags and user consent, and stops them again when consent is
 * withdrawn. runThirdPartyLibraries is the entry point: after a process check it posts Umlaut and
 * Tutela setup to the main thread and runs Tenjin setup on the caller's thread. Per-library
 * consent states are kept as integers in the "third_party_prefs" shared preferences through static
 * helpers. The shared Configs object supplies the enable flags and accepted conditions, and it
 * receives the advertising ID and the Tenjin run-once flag and campaign ID written back by
 * callbacks.
 */
package com.calldorado;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.android.R;
import com.calldorado.ad.AdUtils;
import com.calldorado.c1o.sdk.framework.SDKFactory;
import com.calldorado.c1o.sdk.framework.TUException;
import com.calldorado.configs.Configs;
import com.calldorado.stats.PeriodicDauTutelaWorker;
import com.calldorado.stats.PeriodicDauUmlautWorker;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.Util;
import com.jalralin.InsightCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import com.calldorado.log.ClogLogger;
import unnamed.PackageAllowlistChecker;

/**
 * Each instance holds an application context and the shared Configs. The static helpers work only
 * on the context passed to them.
 */
public class ThirdPartyLibraries
{
    /**
     * Names of the libraries whose consent state is stored under the key "LS" plus the name. The
     * loops in hasUnacceptedLibrary and setAllLibraryStates visit only these names.
     */
    public static final String[] libraryNames = {};
    private static final String TAG = "ThirdPartyLibraries";
    private final Context appContext;
    private Configs configs;
    private String cachedValue = "";

    public ThirdPartyLibraries(Context context, Configs configs)
    {
        appContext = context;
        this.configs = configs;
    }

    /**
     * Returns true on the first listed library whose stored state is 0 or 2, and false if none
     * matches. Because getLibraryState defaults to 0, a library that was never stored counts as
     * unaccepted.
     */
    public static boolean hasUnacceptedLibrary(Context context)
    {
        for (String libraryName : libraryNames)
        {
            int libState = getLibraryState(context, libraryName);
            ClogLogger.logDebug(TAG, "hasNewUnacceptedLibrary: library = " + libraryName + ", libState = " + libState);
            if (libState == 0 || libState == 2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored state, or 0 if the key is absent. For library "X" the key is "LSX".
     */
    public static int getLibraryState(Context context, String libraryName)
    {
        String key = "LS" + libraryName;

        return context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Goes through setLibraryState for each name, so an already accepted library (state 1) keeps
     * its state.
     */
    public static void setAllLibraryStates(Context context, int state)
    {
        for (String libraryName : libraryNames)
        {
            setLibraryState(context, libraryName, state);
        }
    }

    /**
     * Delegates to the application's ThirdPartyLibraries instance. Any exception, including a
     * failure in stopTutela, is only logged and never reaches the caller.
     */
    public static void disableForCcpa(Context context)
    {
        try
        {
            CalldoradoApplication.getInstance(context).getThirdPartyLibraries().stopTutela();

            ClogLogger.logError(Util.TAG, "ThirdParties disabled CCPA");
        }
        catch (Exception ex)
        {
            ClogLogger.logError(Util.TAG, "Failed to disabled ThirdParties for CCPA, error: " + ex);
        }
    }

    /**
     * Only sends a local broadcast with the action "CDO_SETTINGS_STOP_MY_DATA_APP", so the effect
     * depends on whatever receiver is registered for that action in the same process.
     */
    public static void deleteMyDataInApp(Context context)
    {
        try
        {
            Intent i = new Intent("CDO_SETTINGS_STOP_MY_DATA_APP");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
        catch (Exception e)
        {
            ClogLogger.logDebug(TAG, "deleteMyDataInApp Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the values 0 to 3 are stored, and a library already at state 1 never changes. For
     * example, with a stored value of 1, a call with state 2 returns without writing. With a
     * stored value of 0, the same call writes 2. Any other value, such as 5, is only logged as an
     * error.
     */
    public static void setLibraryState(Context context, String libName, int state)
    {
        if (state == 0 || state == 1 || state == 2 || state == 3)
        {
            int libCurrentVal = getLibraryState(context, libName);

            // An accepted library keeps its state
            if (libCurrentVal == 1)
            {
                return;
            }

            String key = "LS" + libName;

            // apply() writes asynchronously. An immediate getLibraryState still sees the new
            // value, because it is already in the in-memory preferences.
            context.getSharedPreferences("third_party_prefs", Context.MODE_PRIVATE).edit().putInt(key, state).apply();
        }
        else
        {
            ClogLogger.logError(TAG, "setEulaAndPPState: Not a valid value.");
        }
    }

    /**
     * Registered with the Tutela SDK in initTutela. It acts only when the intent carries a true
     * "SdkDeploymentKeyStatusExtra". Then it unregisters itself, so it handles one successful
     * status, and it fills in the advertising ID if Configs has none yet.
     */
    private final BroadcastReceiver deploymentKeyReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(final Context context, Intent intent)
        {
            try
            {
                SDKFactory.getTheSDK();
                final boolean status = intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false);
                if (status)
                {
                    SDKFactory.getTheSDK().unRegisterReceiver(context, deploymentKeyReceiver);
                    final Configs config = CalldoradoApplication.getInstance(context).getConfigs();
                    if (TextUtils.isEmpty(config.getAdConfig().getAdvertisingId()))
                    {
                        // The ID and the advertising flag are written only when info is non-null.
                        // The flag is the inverse of limit-ad-tracking, so limited tracking stores
                        // advertisingOn = false.
                        AdUtils.loadAdvertisingId(context, info -> {
                            {
                                if (info != null)
                                {
                                    config.getAdConfig().setAdvertisingId(info.getId());
                                    config.getAdConfig()
                                            .setAdvertisingOn(!info.isLimitAdTrackingEnabled());
                                }
                            }
                            // The callback returns null because it yields no value. The work is
                            // done entirely through the Configs side effects above.
                            return null;
                        });

                    }
                }
            }
            catch (Exception e)
            {
                ClogLogger.logError(TAG, "Tutela error " + e.getMessage());
            }
        }
    };

    /**
     * Withdraws consent and switches off every InsightCore service that initUmlaut may enable,
     * including traceroute, so no service left on by an earlier initUmlaut stays active.
     */
    private void disableUmlaut()
    {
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

    /**
     * Tutela may run only if it is enabled in config, EULA and privacy are accepted, CCPA is
     * accepted, and the app's targetSdkVersion is 35 or lower. If any check fails and Tutela is
     * running, collection is stopped instead. In both cases the periodic DAU worker is scheduled
     * at the end.
     */
    private void initTutela()
    {
        boolean conditionsAccepted = CalldoradoHelper.isEulaAndPrivacyAccepted(appContext) && configs.getPermissionsConfig().isCcpaAccepted();

        final boolean canRunTutela = configs.getPermissionsConfig().isTutelaEnabled() && conditionsAccepted && appContext.getApplicationContext().getApplicationInfo().targetSdkVersion <= 35;

        if (canRunTutela)
        {
            //TUTELA
            if (SDKFactory.getTheSDK() != null && (!isTutelaRunning(appContext)))
            {
                ClogLogger.logDebug(TAG, "Current tutela State: " + getTutelaState(appContext));

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("SdkDeploymentKeyBroadcast");
                intentFilter.addAction("SdkDeploymentKeyStatusExtra");
                // The receiver is registered before initialize, so that a deployment key status
                // sent during initialization can already reach it.
                SDKFactory.getTheSDK().registerReceiver(appContext.getApplicationContext(), deploymentKeyReceiver, intentFilter);

                try
                {
                    // startDataCollection runs only if initialize did not throw, because both
                    // calls share this try block.
                    SDKFactory.getTheSDK().initialize(appContext.getApplicationContext(), "YOUR_TUTELA_API_KEY");
                    SDKFactory.getTheSDK().startDataCollection(appContext.getApplicationContext());
                    ClogLogger.logDebug(TAG, "Tutela initialized and starts data collection!");
                }
                catch (Exception e)
                {
                    ClogLogger.logError(TAG, "Tutela error " + e.getMessage());
                }

            }
            else
            {
                ClogLogger.logDebug(TAG, "Tutela is running...");
            }
        }
        else
        {
            ClogLogger.logWarn(TAG, "Tutela not initialized. Here are the conditions:" +
                    " isTutelaEnabled = " + configs.getPermissionsConfig().isTutelaEnabled() +
                    ", conditionsAccepted = " + conditionsAccepted +
                    " ,targetSdk should be <= 30 your target sdk = " + appContext.getApplicationContext().getApplicationInfo().targetSdkVersion +
                    " ,getCCPA = " + configs.getPermissionsConfig().isCcpaAccepted());

            // Stopping is attempted only when the SDK exists and reports a running-type state, so
            // a stopped or absent SDK is left untouched.
            if (SDKFactory.getTheSDK() != null && isTutelaRunning(appContext))
            {
                try
                {
                    SDKFactory.getTheSDK().stopDataCollection(appContext);

                }
                catch (TUException e)
                {
                    e.printStackTrace();
                    ClogLogger.logDebug(TAG, "stop tutela error: " + e);
                }

                ClogLogger.logWarn(TAG, "Tutela is deactivated!");
            }
        }

        // Scheduled on every call, whether Tutela was started, left running, skipped or stopped.
        PeriodicDauTutelaWorker.scheduler.schedule(appContext.getApplicationContext());
    }

    /**
     * Maps the SDK's running-state text to the enum by exact, case-sensitive match. Any text not
     * listed, such as "running", falls back to NOT_RUNNING.
     */
    public static TutelaState getTutelaState(final Context context) {
        final String tutelaState = SDKFactory.getTheSDK().getRunningState(context);

        switch (tutelaState) {
            case "Running":
                return TutelaState.RUNNING;

            case "Starting":
                return TutelaState.STARTING;

            case "Scheduled":
                return TutelaState.SCHEDULED;

            case "Stopping":
                return TutelaState.STOPPING;

            case "Not Running":
                return TutelaState.NOT_RUNNING;
        }

        return TutelaState.NOT_RUNNING;
    }

    /**
     * STARTING and SCHEDULED count as running, but STOPPING does not. An SDK in the middle of
     * stopping can therefore be started again by initTutela.
     */
    public static boolean isTutelaRunning(Context context) {
        TutelaState tutelaState = getTutelaState(context);

        return (tutelaState == TutelaState.RUNNING || tutelaState == TutelaState.STARTING || tutelaState == TutelaState.SCHEDULED);
    }

    /**
     * When the server flag is on, InsightCore is always initialised, but consent and services are
     * switched on only if EULA, privacy and CCPA are all accepted. Each service then follows its
     * own config flag. When the flag is off, an already initialised InsightCore is fully disabled.
     * The DAU worker is scheduled in every case, because both branches catch their own exceptions.
     */
    public void initUmlaut()
    {
        final boolean umlautEnabled = configs.getCommunicationConfig().isUmlautEnabled();

        if (umlautEnabled)
        {
            //UMLAUT
            try
            {
                // Initialization happens before the consent check, so InsightCore can be
                // initialised even while consent stays withheld.
                InsightCore.init(appContext.getApplicationContext(), R.raw.insightconfig);

                ClogLogger.logVerbose(TAG, "Umlaut init with GUID: " + InsightCore.getGUID());
                boolean conditionsAccepted = CalldoradoHelper.isEulaAndPrivacyAccepted(appContext) && configs.getPermissionsConfig().isCcpaAccepted();

                ClogLogger.logDebug(TAG, "Umlaut Calldorado conditions accepted = " + CalldoradoHelper.isEulaAndPrivacyAccepted(appContext) + " ccpaAccepted = " + configs.getPermissionsConfig().isCcpaAccepted());

                if (conditionsAccepted)
                {
                    ClogLogger.logDebug(TAG, "Umlaut starts data collection!");
                    InsightCore.consent(true);

                    InsightCore.setConnectivityTestEnabled(configs.getCommunicationConfig().isUmlautConnectivityTest());
                    InsightCore.setCoverageMapperServiceEnabled(configs.getCommunicationConfig().isUmlautCoverageMapper());
                    InsightCore.setVoiceServiceEnabled(configs.getCommunicationConfig().isUmlautVoice());
                    InsightCore.setAppUsageServiceEnabled(configs.getCommunicationConfig().isUmlautAppUsage());
                    InsightCore.setTrafficAnalyzerEnabled(configs.getCommunicationConfig().isUmlautTrafficAnalyzer());
                    InsightCore.setWifiScanServiceEnabled(configs.getCommunicationConfig().isUmlautWifiScan());
                    InsightCore.setBackgroundTestServiceEnabled(configs.getCommunicationConfig().isUmlautBackgroundTest());

                    // Traceroute is set through the settings object rather than a top-level
                    // InsightCore switch, and it follows its own config flag.
                    InsightCore.getInsightSettings().setConnectivityTestTracerouteEnabled(configs.getCommunicationConfig().isUmlautTraceRoute());
                }
                else
                {
                    ClogLogger.logWarn(TAG, "Conditions not accepted for Umlaut to start datacollection");
                }
            }
            catch (Exception e)
            {
                ClogLogger.logError(TAG, "Umlaut error " + e.getMessage());
            }
        }
        else
        {
            try
            {
                // isInitialized guards disableUmlaut so that nothing is switched off on a core
                // that was never started. Any exception thrown here is logged and ignored.
                if (InsightCore.isInitialized())
                {
                    ClogLogger.logWarn(TAG, "Umlaut not initialized isUmlautEnabled from server = " + configs.getCommunicationConfig().isUmlautEnabled());
                    disableUmlaut();
                }
                else
                {
                    ClogLogger.logDebug(TAG, "Insight core not init'ed. Nothing to switch off");
                }
            }
            catch (Exception e)
            {
                ClogLogger.logError(TAG, "Insightcore crashed. Ignore as it its not turned on from the server");
            }
        }

        PeriodicDauUmlautWorker.scheduler.schedule(appContext.getApplicationContext());
    }

    /**
     * Tenjin is set up at most until one successful callback. The run-once flag is set only inside
     * the onSuccess callback, so if setup fails or no success arrives, a later call tries again.
     * The API key comes from the manifest meta-data "com.calldorado.TenjinAPIKey", and the Tenjin
     * classes are reached by reflection.
     */
    public void initTenjin()
    {
        final boolean tenjinEnabled = configs.getCommunicationConfig().isTenjinEnabled();
        final boolean accepted = PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getCommunicationConfig().getTenjinConditions());
        final boolean shouldRun = !configs.getCommunicationConfig().hasTenjinRunOnce();

        if (tenjinEnabled && accepted && shouldRun)
        {
            //TENJIN
            ApplicationInfo ai = null;
            try
            {
                // The meta-data is loaded with GET_META_DATA. If the lookup fails, ai stays null,
                // and the code falls through to the null-bundle and null-key warnings below.
                ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                ClogLogger.logError(TAG, "Tenjin error " + e.getMessage());
            }
            catch (Exception e)
            {
            }

            Bundle bundle;

            if (ai != null)
            {
                bundle = ai.metaData;
            }
            else
            {
                ClogLogger.logWarn(TAG, "ApplicationInfo is null");
                bundle = null;
            }

            String tenjinAPIKey;

            if (bundle != null)
            {
                tenjinAPIKey = bundle.getString("com.calldorado.TenjinAPIKey");
            }
            else
            {
                ClogLogger.logWarn(TAG, "Tenjin metadata is null");
                tenjinAPIKey = null;
            }

            if (tenjinAPIKey != null)
            {
                Class tenjinClass;
                try
                {
                    // Both the SDK class and the Callback interface must be present. The callback
                    // is built as a dynamic proxy of that interface, so a missing interface would
                    // make the proxy creation fail.
                    final boolean canFindTenjinClass = Util.canFindClassThroughReflection("com.tenjin.android.TenjinSDK");
                    if (!canFindTenjinClass)
                    {
                        ClogLogger.logWarn(TAG, "No Tenjin SDK class detected");
                        return;
                    }

                    final boolean canFindTenjinCallbackClass = Util.canFindClassThroughReflection("com.tenjin.android.Callback");
                    if (!canFindTenjinCallbackClass)
                    {
                        ClogLogger.logWarn(TAG, "No Tenjin callback interface detected");
                        return;
                    }

                    ClogLogger.logDebug(TAG, "Tenjin detected in the app");

                    tenjinClass = Util.getClassThroughReflection("com.tenjin.android.TenjinSDK");
                }
                catch (Exception e)
                {
                    ClogLogger.logWarn(TAG, "Tenjin exception occurred");
                    return;
                }

                try
                {
                    Object instanceReturned;

                    // The static getInstance(Context, String) is called with a null receiver. It
                    // must exist as a declared method on TenjinSDK itself, not only on a
                    // superclass.
                    Method instanceMethod = tenjinClass.getDeclaredMethod("getInstance", Context.class, String.class);
                    instanceReturned = instanceMethod.invoke(null, appContext, tenjinAPIKey);

                    Field sdkVersionField = instanceReturned.getClass().getDeclaredField("sdkVersion");
                    sdkVersionField.setAccessible(true);
                    // sdkVersion is read with a null receiver, so the field must be static. The
                    // value is only logged.
                    Object tenjinVersion = sdkVersionField.get(null);
                    ClogLogger.logDebug(TAG, "Tenjin version = " + tenjinVersion);

                    final Object finalInstanceReturned = instanceReturned;

                    // The proxy stands in for any Tenjin callback method. It reads three arguments
                    // as a Boolean, a Boolean and a String map before checking the method name.
                    // Only "onSuccess" sets the run-once flag and stores the "campaign_id" value.
                    Object tenjinCallback = Proxy.newProxyInstance(Class.forName("com.tenjin.android.Callback").getClassLoader(),
                            new Class[]{Class.forName("com.tenjin.android.Callback")},
                            new java.lang.reflect.InvocationHandler()
                            {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)
                                {
                                    String methodName = method.getName();
                                    final boolean clickedTenjinLink = (Boolean) args[0];
                                    final boolean isFirstSession = (Boolean) args[1];
                                    Map<String,String> params = (Map<String,String>) (args[2]);

                                    if ("onSuccess".equals(methodName))
                                    {
                                        configs.getCommunicationConfig().setHasTenjinRunOnce(true);

                                        StringBuilder output = new StringBuilder();
                                        // Every parameter is logged as a key=value line. Only a
                                        // "campaign_id" entry is copied into Configs.
                                        for (String key : params.keySet()) {
                                            String value = params.get(key);
                                            output.append("key=").append(key).append(";value=").append(value).append("\n");

                                            if ("campaign_id".equals(key))
                                            {
                                                configs.getCommunicationConfig().setTenjinCampaignId(params.get(key));
                                            }
                                        }
                                        output.append("clickedTenjinLink=").append(clickedTenjinLink).append("\n");
                                        output.append("isFirstSession=").append(isFirstSession).append("\n");
                                        ClogLogger.logDebug(TAG, "Tenjin callback = \n" + output.toString());
                                        return args[0] + " tenjin is back!";
                                    }
                                    ClogLogger.logWarn(TAG, "No callback with overriding method called onSuccess");
                                    return null;
                                }
                            });
                    // The order matters: the callback is registered through getDeeplink before
                    // optIn and connect are called on the same instance.
                    Method deepLinkMethod = finalInstanceReturned.getClass().getDeclaredMethod("getDeeplink", Class.forName("com.tenjin.android.Callback"));
                    deepLinkMethod.invoke(finalInstanceReturned, tenjinCallback);

                    Method optInMethod = tenjinClass.getMethod("optIn");
                    optInMethod.invoke(finalInstanceReturned);

                    Method connectMethod = tenjinClass.getMethod("connect");
                    connectMethod.invoke(finalInstanceReturned);
                }
                catch (Exception e)
                {
                    ClogLogger.logError(TAG, "Tenjin error " + e.getMessage());
                }
            }
            else
            {
                ClogLogger.logWarn(TAG, "Tenjin key is null");
            }
        }
        else
        {
            ClogLogger.logWarn(TAG, "Tenjin not running. Here are the conditions:" + " getTenjinEnabled = " + configs.getCommunicationConfig().isTenjinEnabled() + ", conditionsAccepted = " + PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getCommunicationConfig().getTenjinConditions()) + ", Has Tenjin run already " + configs.getCommunicationConfig().hasTenjinRunOnce());
        }
    }

    /**
     * Unlike initTenjin, this has no run-once check. It additionally requires the manifest boolean
     * "com.calldorado.SendTenjinEvent" to be true, which defaults to false. A missing entry
     * therefore means no event is sent.
     */
    public void sendTenjinEvent(TenjinEvent tenjinEvent)
    {
        final boolean tenjinEnabled = configs.getCommunicationConfig().isTenjinEnabled();
        final boolean accepted = PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getCommunicationConfig().getTenjinConditions());

        if (tenjinEnabled && accepted)
        {
            //TENJIN
            ApplicationInfo ai = null;
            try
            {
                ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                ClogLogger.logError(TAG, "Tenjin error " + e.getMessage());
            }
            catch (Exception e)
            {
            }

            if (ai != null)
            {
                Bundle bundle = ai.metaData;

                if (bundle != null)
                {
                    String tenjinKey = bundle.getString("com.calldorado.TenjinAPIKey");

                    if (tenjinKey != null)
                    {
                        // check if we are allowed to send this event according to config
                        final boolean sendTenjinEvent = bundle.getBoolean("com.calldorado.SendTenjinEvent", false);
                        if (!sendTenjinEvent)
                        {
                            ClogLogger.logWarn(TAG, "Not sending tenjin event");
                            return;
                        }

                        // send the tenjin event
                        try
                        {
                            final boolean canFindTenjinClass = Util.canFindClassThroughReflection("com.tenjin.android.TenjinSDK");
                            if (!canFindTenjinClass)
                            {
                                ClogLogger.logWarn(TAG, "No Tenjin SDK class detected");
                                return;
                            }

                            Class tenjinClass = Util.getClassThroughReflection("com.tenjin.android.TenjinSDK");
                            // init instance
                            Method instanceMethod = tenjinClass.getDeclaredMethod("getInstance", Context.class, String.class);
                            // getInstance is called again with the manifest key, and its result is
                            // the receiver for eventWithName.
                            Object tenjinInstance = instanceMethod.invoke(null, appContext, tenjinKey);

                            Method eventWithName = tenjinClass.getMethod("eventWithName", String.class);

                            String tenjinEventName = null;
                            // IMPRESSION maps to "calldorado_impression" and FIRST_AFTERCALL maps
                            // to "calldorado_first_aftercall". An enum value not listed here would
                            // leave the name null.
                            switch (tenjinEvent)
                            {
                                case IMPRESSION:
                                    tenjinEventName = "calldorado_impression";
                                    break;
                                case FIRST_AFTERCALL:
                                    tenjinEventName = "calldorado_first_aftercall";
                                    break;
                            }

                            // set event name
                            eventWithName.invoke(tenjinInstance, tenjinEventName);

                            ClogLogger.logDebug(TAG, "Tenjin event " + tenjinEventName + " dispatched");
                        }
                        catch (Exception e)
                        {
                            ClogLogger.logError(TAG, "Tenjin error " + e.getMessage());
                        }
                    }
                    else
                    {
                        ClogLogger.logWarn(TAG, "Tenjin key is null");
                    }
                }
                else
                {
                    ClogLogger.logWarn(TAG, "Tenjin metadata bundle is null");
                }
            }
            else
            {
                ClogLogger.logWarn(TAG, "ApplicationInfo is null");
            }
        }
    }

    /**
     * Turns off Umlaut as well as Tutela, which is why disableForCcpa relies on it. Each library
     * has its own try block, so a failure in disabling Umlaut does not prevent Tutela from being
     * stopped.
     */
    public void stopTutela()
    {
        try
        {
            disableUmlaut();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ClogLogger.logWarn(TAG, "Tutela is deactivated!");
            SDKFactory.getTheSDK().stopDataCollection(appContext.getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Umlaut and Tutela are initialised later on the main thread, in that order. initTenjin runs
     * right away on the calling thread, so it may finish before the other two start. The where
     * argument is used only in the log line.
     */
    public void runThirdPartyLibraries(Context context, String where)
    {
        ClogLogger.logInfo(TAG, "runThirdPartyLibraries from: " + where);
        if (shouldRunInThisProcess()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                initUmlaut();
                initTutela();
            });

            initTenjin();
        }
    }

    /**
     * Java precedence groups the expression as ((not O, O_MR1 or P) || not a recorder package) &&
     * package match && process check. For example, on API 28 (P) with a package the allowlist
     * checker marks as a recorder, the result is false. A non-recorder package on the same API
     * level still runs, provided the impersonation package equals this package and the process
     * check passes.
     */
    public boolean shouldRunInThisProcess() {
        return (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.P
                || !PackageAllowlistChecker.isRecorderPackage(appContext
                .getPackageName())) && configs.getClientConfig().getImpersonationPackage()
                .equals(appContext.getPackageName()) && Util.processEqualsPackageName(appContext);
    }

    /**
     * Tenjin events that sendTenjinEvent can dispatch. Each value is mapped to a fixed event name
     * in that method's switch.
     */
    public enum TenjinEvent
    {
        IMPRESSION,
        FIRST_AFTERCALL
    }

    /**
     * Typed form of the SDK's running-state text produced by getTutelaState. isTutelaRunning
     * treats STARTING, RUNNING and SCHEDULED as running.
     */
    public enum TutelaState {
        NOT_RUNNING, STARTING, RUNNING, STOPPING, SCHEDULED
    }
}
