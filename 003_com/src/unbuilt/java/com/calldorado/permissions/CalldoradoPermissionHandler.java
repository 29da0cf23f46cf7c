/*
 * Starts the SDK and drives runtime permission requests, keeping the pending callbacks and request
 * state in static fields that all entry points share. initCalldorado validates its input, checks
 * that it runs in the main process, configures hosts, config and stats, and copies the extras into
 * config. It then waits for the referrer check before stamping init parameters and queuing the
 * init worker. handlePermissions builds the permission list, filters it by a stored per-position
 * status string and by grant state, and then either answers at once through sendCallback or opens
 * PermissionCheckActivity through startPermissionCheck. sendCallback answers the full callback if
 * one is set, otherwise the overlay callback, and clears whichever it used so it fires once.
 */
package com.calldorado.permissions;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.appvestor.android.stats.AppvestorStats;
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoInternal;
import com.calldorado.configs.CommunicationConfig;
import com.calldorado.configs.ConfigInitializer;
import com.calldorado.configs.Configs;
import com.calldorado.services.InitSDKWorker;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.KUtilsKt;
import com.calldorado.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AutoStartHelper;
import unnamed.PermissionUtil;
import unnamed.SettingsHandler;
import unnamed.ThirdPartyApi;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class CalldoradoPermissionHandler {
    public static final String TAG = "CalldoradoPermissionHandler";
    // Set by requestPermissions; while true, startPermissionCheck skips its guard against a check
    // that is already running.
    private static boolean requestedByApp = false;
    // Raw list of permission names from the host app, given through requestPermissions and merged
    // into the request in handlePermissions.
    private static ArrayList devPermissions;
    // Pending callbacks; sendCallback prefers fullCallback and nulls whichever one it calls.
    private static Calldorado.FullCallback fullCallback;
    private static Calldorado.OverlayCallback overlayCallback;
    // Sent to the check activity and, when true, keeps the overlay entry out of the request list.
    private static boolean fromSearch = false;
    // Context stored by initCalldorado; startPermissionCheck launches with it in preference to the
    // caller's context.
    private static Context savedContext;

    // Null application, null context or a non-main process return early, before initCallback is
    // stored, so the callback is never called on those paths.
    @SuppressWarnings("WeakerAccess")
    public static void initCalldorado(Application application, Bundle extras, Calldorado.FullCallback initCallback) {

        if (application == null) {
            ALog.INSTANCE.e("Calldorado", "Start calldorado called with illegal null application parameter. Calldorado not starting.");
            return;
        }

        final Context context = application.getApplicationContext();

        ALog.INSTANCE.d(TAG, "initCalldorado()...");

        if (context == null) {
            ALog.INSTANCE.e("Calldorado", "Start calldorado called with illegal null context. Calldorado not starting.");
            return;
        }

        if (!isMainProcess(context)) {
            ALog.INSTANCE.e("Calldorado", "Not running in the main process, cdo sdk will not start");
            return;
        }

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        configureTrafficHosts(configs);

        ConfigInitializer.init(context);

        initAppvestorStats(application);

        CalldoradoStats.dispatchCDOEvent(context, "sdk_init_call", true);

        savedContext = context;
        CalldoradoInternal.validateSetup(context);

        ALog.INSTANCE.d(TAG, "initCalldorado: Starting CDO from this class: " + context.getClass().getSimpleName());

        // adUnitId and distributionPartnerId are written only when present, but language is
        // written even when absent, so a missing language stores null.
        if (extras != null) {
            String temp;
            temp = extras.getString("adUnitId");
            if (temp != null) {
                configs.getAdConfig().setAdUnitId(temp);
            }
            temp = extras.getString("distributionPartnerId");
            if (temp != null) {
                configs.getCommunicationConfig().setDistributionPartnerId(temp);
            }
            temp = extras.getString("language");
            configs.getClientConfig().setLanguage(temp);
        }

        // Replaces any earlier pending full callback and drops a pending overlay callback, so
        // sendCallback will route to this one.
        fullCallback = initCallback;
        overlayCallback = null;

        ThirdPartyApi.instance.runThirdPartyLibraries(context, configs);
        // Init parameters and the worker are set up only inside this listener, so they wait until
        // the referrer check responds.
        CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
            @Override
            public void onReferralResponse(String referrerCode) {
                setInitConfigParams(context);
                startInitService(context, TAG);
            }
        });

    }

    // Reads account and app ids from the manifest meta-data; if the package lookup fails, both
    // stay null and stats are still initialized with them.
    private static void initAppvestorStats(Application application) {
        String accountId = null;
        String appId = null;
        try {
            Bundle bundle = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            accountId = bundle.getString("com.calldorado.AccountId");
            appId = bundle.getString("com.calldorado.AppId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppvestorStats.INSTANCE.initialise(application, accountId, appId);
    }

    // Only acts in debug mode. The staging flag is set if either system property is on, but the
    // traffic URL picks staging only from the traffic property. For example, with only the stats
    // property set, staging is on and the traffic URL stays on production.
    private static void configureTrafficHosts(Configs configs) {
        if (configs.getDebugConfig().isDebugMode()) {
            boolean statsDebugHostProperty = KUtilsKt.getSystemDebugProperty("debug.staging.stats.calldorado");
            boolean trafficDebugHostProperty = KUtilsKt.getSystemDebugProperty("debug.staging.traffic.calldorado");

            configs.getCommunicationConfig().setUseStagingServer(statsDebugHostProperty || trafficDebugHostProperty);
            configs.getCommunicationConfig().setTrafficServerUrl(trafficDebugHostProperty ? "https://staging-traffic.vendor.example" : "https://traffic.vendor.example");
        }
    }

    public static void setInitFullCallback(Calldorado.FullCallback callback) {
        fullCallback = callback;
    }

    // The first-run flag is saved with a synchronous commit before the campaign event is sent.
    // Because of this the event fires at most once while these prefs persist, and only for
    // non-organic users.
    public static void startInitService(Context mContext, String from) {
        ALog.INSTANCE.d(TAG, "startInitService: " + from);

        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();

        SharedPreferences prefs = mContext.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("firstCdoInitSent", false)) {
            prefs.edit().putBoolean("firstCdoInitSent", true).commit();

            if (!CampaignUtil.isOrganicUser(mContext)) {
                CalldoradoStats.dispatchCDOEvent(mContext, "first_sdk_start_call_campaign", true);
            }
        }

        // The worker is queued on every call unless the client config disables the init service.
        if (!configs.getClientConfig().isInitServiceDisabled()) {
            ALog.INSTANCE.d(TAG, "startInitService: Starting jobschedular service");
            InitSDKWorker.enqueue(mContext);
        }
    }

    // Records the init time and copies the current dark-mode setting into the communication
    // config.
    public static void setInitConfigParams(Context mContext) {
        Configs configs = CalldoradoApplication.getInstance(mContext).getConfigs();
        configs.getSessionConfig().setInitTimestamp(System.currentTimeMillis());
        configs.getCommunicationConfig().setDarkModeEnabled(SettingsHandler.getInstance(mContext).isDarkModeEnabled());
    }

    // Each character of the status string belongs to the permission at the same index: '2' drops
    // it from the ask-again list, while '0' or '1' drop it only if already granted. Any other
    // character keeps it.
    public static void handlePermissions(Context context, boolean willIncludeCalldoPermissions) {
        boolean shouldRequestAutoStart = AutoStartHelper.shouldShowAutoStart(context);
        ALog.INSTANCE.d(TAG, "Handling permissions");
        if (DeviceUtil.getTargetSdk(context) >= 23) {
            ALog.INSTANCE.d(TAG, "targetSDK >= 23 so requesting/checking for permissions");
            // The stored defaults are "000" for the three later SDK permissions and "0" for call
            // log.
            String permissionDeniedDoNotAskAgainStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("permissionDeniedDoNotAskAgainStatus", "000");
            String newCallLogPermissionStatus = PreferenceManager.getDefaultSharedPreferences(context).getString("newCallLogPermissionStatus", "0");

            ArrayList<String> permissionList = new ArrayList<>();

            if (CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isOptinAccepted() && willIncludeCalldoPermissions) {
                // A SettingsActivity caller never gets the SDK's own permissions added.
                if (!(context instanceof SettingsActivity)) {
                    permissionList.add("android.permission.READ_CALL_LOG");
                    // The call-log status is put at the front so it lines up with READ_CALL_LOG at
                    // index 0; with defaults the string becomes "0000" for four entries.
                    permissionDeniedDoNotAskAgainStatus = newCallLogPermissionStatus + permissionDeniedDoNotAskAgainStatus;
                    permissionList.add("android.permission.READ_PHONE_STATE");
                    permissionList.add("android.permission.WRITE_CONTACTS");
                    permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
                }
            }

            // Developer permissions already in the list are skipped. New ones are appended, with
            // '0' padding whenever the string is shorter than the list. For example, four SDK
            // entries ("0000") plus two new developer entries grow it to "000000".
            if (devPermissions != null) {
                for (int i = 0; i < devPermissions.size(); i++) {
                    if (!permissionList.contains(devPermissions.get(i))) {
                        permissionList.add((String) devPermissions.get(i));
                        if (permissionDeniedDoNotAskAgainStatus.length() < permissionList.size()) {
                            permissionDeniedDoNotAskAgainStatus = permissionDeniedDoNotAskAgainStatus + "0";
                        }
                    }

                }
            }
            ArrayList<String> askAgainPermissionList;
            // Shallow copy, so removals from the ask-again list leave permissionList intact for
            // the index lookups below.
            askAgainPermissionList = (ArrayList<String>) permissionList.clone();

            for (int i = 0; i < permissionList.size(); i++) {
                if (permissionDeniedDoNotAskAgainStatus.charAt(i) == '2') {
                    askAgainPermissionList.remove(permissionList.get(i));
                } else if (permissionDeniedDoNotAskAgainStatus.charAt(i) == '0') {
                    if (PermissionObject.isPermissionGranted(context.getApplicationContext(), permissionList.get(i))) {
                        askAgainPermissionList.remove(permissionList.get(i));
                    }
                } else if (permissionDeniedDoNotAskAgainStatus.charAt(i) == '1') {
                    if (PermissionObject.isPermissionGranted(context.getApplicationContext(), permissionList.get(i))) {
                        askAgainPermissionList.remove(permissionList.get(i));
                    }
                }
            }
            ALog.INSTANCE.d(TAG, "handlePermissons() " + "askAgainPermissionList=" + askAgainPermissionList.toString());
            //if the overlay permission is missing from the list add it
            if (willIncludeCalldoPermissions && !fromSearch && PermissionsUtil.shouldRequestOverlay(context)) {

                // Added after the filtering loop, so the overlay entry never sits in the ask-again
                // list and reaches the activity only through permissionList.
                permissionList.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            }

            //if all permissions are granted just send a dummy callback, otherwise actually start the check activity
            if (askAgainPermissionList.isEmpty() &&
                    (!PermissionUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")
                            || (!shouldRequestAutoStart && (CalldoradoApplication.getInstance(context).getConfigs().getPermissionConfig().isOverlayHandled() || Settings.canDrawOverlays(context))))) {
                // The immediate answer happens when nothing is left to ask and either
                // READ_PHONE_STATE is not granted, or no auto-start prompt is needed and overlay
                // is handled or already allowed.
                ALog.INSTANCE.d(TAG, "sending a callback with no feedback on permissions");
                sendCallback(context, new String[]{}, new int[]{}, "handlePermissions() 1");
            } else {
                ALog.INSTANCE.d(TAG, "handlePermissions() " + " One or more permissions missing: permissionList.size() = " + permissionList.size() + ", " + "     packageName = " + context.getPackageName() + ",     askAgainPermissionList.size = " + askAgainPermissionList.size());

                // Permissions are not requested inside the activity on this path, and the
                // auto-start flag is passed through.
                startPermissionCheck(context, null, permissionList, willIncludeCalldoPermissions, false, askAgainPermissionList, shouldRequestAutoStart, false);
            }
        } else {
            // Below target 23 only the auto-start prompt can be shown, with no permission lists;
            // otherwise the caller is answered with empty arrays.
            if (shouldRequestAutoStart) {
                startPermissionCheck(context, null, null, willIncludeCalldoPermissions, true, null, true, true);
            } else {
                sendCallback(context, new String[]{}, new int[]{}, "handlePermissions() 2");
            }
        }
    }

    // Below target 23, or when overlays are already allowed, the answer is true at once. A
    // manifest without SYSTEM_ALERT_WINDOW gives false without opening any activity.
    public static void handleOverlayPermission(Context context, Calldorado.OverlayCallback callback) {
        ALog.INSTANCE.d(TAG, "Handling overlay permission");
        if (DeviceUtil.getTargetSdk(context) >= 23) {
            ArrayList<String> ap = new ArrayList<>();
            if (!PermissionsUtil.isPermissionOnManifest(context, "android.permission.SYSTEM_ALERT_WINDOW")) {
                ALog.INSTANCE.e(TAG, "overlay permission not present in the manifest");
                callback.onPermissionFeedback(false);
                return;
            }
            if (!Settings.canDrawOverlays(context)) {
                // Kept for sendCallback, which answers it only when no full callback is pending.
                overlayCallback = callback;
                ap.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                startPermissionCheck(context, null, ap, false, false, null, false, false);
            } else {
                callback.onPermissionFeedback(true);
            }
        } else {
            callback.onPermissionFeedback(true);
        }
    }

    // All extras are set before the duplicate check. When a check is already marked running and
    // the request did not come from requestPermissions, it returns without launching and without
    // calling any callback.
    public static void startPermissionCheck(final Context context, ArrayList<PermissionObject> customPermissionsList, ArrayList<String> permissionList, boolean willIncludeCalldoPermissions, boolean requestPermissionsInActivity, ArrayList<String> askAgainPermissionList, boolean shouldAskForAutoRun, boolean shouldOnlyAskForAutoRun) {
        Intent permissionIntent = new Intent(context, PermissionCheckActivity.class);
        permissionIntent.putExtra("requestPermissionActivity", requestPermissionsInActivity);
        permissionIntent.putExtra("willIncludeCalldoPermissions", willIncludeCalldoPermissions);
        permissionIntent.putExtra("callerPackageName", context.getPackageName());
        permissionIntent.putExtra("calldoradoPermissions", permissionList);
        permissionIntent.putExtra("customPermissions", customPermissionsList);

        permissionIntent.putExtra("askAgainPermissionList", askAgainPermissionList);
        permissionIntent.putExtra("fromSearch", fromSearch);
        permissionIntent.putExtra("shouldAskForAutoRun", shouldAskForAutoRun);
        permissionIntent.putExtra("shouldOnlyAskForAutoRun", shouldOnlyAskForAutoRun);
        permissionIntent.putExtra("from", TAG);

        boolean duplicateRequest = CalldoradoApplication.getInstance(context).getConfigs().getSessionConfig().isPermissionCheckRunning();
        if (duplicateRequest && !requestedByApp) {
            ALog.INSTANCE.e(TAG, "Permission check already running and only one instance can be active at a time ");
            return;
        }
        // NEW_TASK lets this start from a non-activity context such as the application context
        // stored by initCalldorado.
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        if (savedContext != null) {
            savedContext.startActivity(permissionIntent);
        } else {
            context.startActivity(permissionIntent);
        }
    }

    // The opt-in status comes from the client config, or from the alternate opt-in value when the
    // application says to use it.
    public static void sendCallback(Context context, String[] permissionNames, int[] permissionStatus, String from) {
        ALog.INSTANCE.d(TAG, "returning Callback data to local app." +
                "   permissionNames = " + Arrays.toString(permissionNames) + "" +
                ",      permissionStatus = " + Arrays.toString(permissionStatus) + "" +
                ",     from: " + from);

        boolean mOptinStatus = false;
        if (CalldoradoApplication.getInstance(context) != null) {
            mOptinStatus = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isOptinAccepted();
            if (CalldoradoApplication.getInstance(context).useAlternateOptinStatus()) {
                mOptinStatus = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isAlternateOptinAccepted();
            }
        }

        // Clearing the callback after the call means a later sendCallback cannot call it a second
        // time.
        if (fullCallback != null) {
            fullCallback.onInitDone(mOptinStatus, permissionNames, permissionStatus);
            fullCallback = null;
        } else if (overlayCallback != null) {
            // Only a first status of 0, PackageManager's granted value, counts as success: {0}
            // gives true, while {} or {-1} give false.
            if (permissionStatus != null && permissionStatus.length > 0 && permissionStatus[0] == 0) {
                overlayCallback.onPermissionFeedback(true);
            } else {
                overlayCallback.onPermissionFeedback(false);
            }
            overlayCallback = null;
        } else {
            ALog.INSTANCE.d(TAG, "All callbacks are null. sending callback aborted");
        }
    }

    // Stores the callback and developer permissions, marks the request as app-initiated, and runs
    // the normal permission flow.
    public static void requestPermissions(Context context, ArrayList<String> devPermissions, boolean willIncludeCdoPermissions, Calldorado.FullCallback initCallback) {
        fullCallback = initCallback;
        requestedByApp = true;
        CalldoradoPermissionHandler.devPermissions = devPermissions;
        handlePermissions(context, willIncludeCdoPermissions);
    }

    // The overlay settings action is checked as the overlay permission; every other name goes
    // through the normal grant check.
    public static boolean hasPermission(Context mActivity, String permission) {
        return PermissionObject.isPermissionGranted(mActivity.getApplicationContext(), permission);
    }

    // Asks the app's own content provider whether this pid is the main process. A null reply, a
    // missing key or any exception all count as the main process, so only an explicit false stops
    // initialization.
    public static boolean isMainProcess(Context context)  {
        boolean isMainProcess = true;

        try {
            String packageName = context.getPackageName();
            String contentProviderUri = packageName + ".cdocontentprovider";

            Uri uri = Uri.parse("content://" + contentProviderUri);
            Bundle bundle = context
                    .getContentResolver()
                    .call(uri, "", Integer.toString(android.os.Process.myPid()), null);

            if (bundle == null) {
                return true;
            }

            if (bundle.containsKey("isMainProcess")) {
                isMainProcess = bundle.getBoolean("isMainProcess");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return isMainProcess;
    }
}
