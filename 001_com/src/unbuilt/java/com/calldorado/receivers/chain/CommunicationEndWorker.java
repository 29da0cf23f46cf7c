/*
 * Runs as a background worker that takes a server reply stored in the default shared preferences
 * and applies it to the app's shared state. doWork first checks that the sender id in the input
 * data matches this app's id. processStoredReply then loads the stored reply, removes it,
 * Base64-decodes it, decrypts it and parses it into a list of reply objects. processReplies hands
 * each object, by its runtime type, to a handler that writes into the shared Configs, the state
 * notifier, the search manager or the host app config. Failures, and searches that a receiver
 * thread waits for, are signalled through the shared AbstractReceiver.receiverLock monitor and the
 * searchInProgress flag.
 */
package com.calldorado.receivers.chain;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ServerConfig;
import com.calldorado.configs.in_app.HostAppData;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.Base64Util;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.JsonUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AhiReply;
import unnamed.StateNotifier;
import unnamed.FollowUpList;
import unnamed.PackageFilter;
import unnamed.LookupResponse;
import unnamed.AccountInfo;
import unnamed.InitStatus;
import unnamed.SettingsManager;
import unnamed.InstalledPackageList;
import unnamed.PackageInfoProcessor;
import unnamed.AppPackage;
import unnamed.KeyValueResponse;
import unnamed.CardList;
import unnamed.PackageSnapshot;
import unnamed.ReplyState;
import unnamed.InvestigationUtil;
import unnamed.KeywordProvider;
import unnamed.ScreenPriority;
import unnamed.ManualSearchHandler;
import unnamed.ClogLogger;
import unnamed.ConfigChangeNotifier;
import unnamed.PriorityChangeBroadcaster;

/**
 * Each run is started with input data carrying the sender id, the reply index, an optional error
 * string and a searchFromWic flag.
 */
public class CommunicationEndWorker extends CoroutineWorker {
    private static final String TAG = "CommunicationEndWorker";
    /**
     * Application context given to the constructor, kept for the preference, broadcast, toast and
     * config calls made by the handlers.
     */
    private final Context context;
    /**
     * Application singleton fetched once at construction; some handlers call getInstance again
     * instead of using this field.
     */
    private final CalldoradoApplication calldoradoApplication;


    public CommunicationEndWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        context = appContext;
        calldoradoApplication = CalldoradoApplication.getInstance(context);
    }

    /**
     * Loads the reply saved under "cdo_server_reply_" plus the replyIdx value (replyIdx "3" gives
     * key "cdo_server_reply_3") and parses it. Whatever list results, empty or not, goes on to
     * processReplies.
     */
    private void processStoredReply(Data intent) {
        try {
            String replyIdx = intent.getString("replyIdx");
            String errorString = intent.getString("errorString");

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final String key = "cdo_server_reply_" + replyIdx;
            // A missing entry reads as an empty string, so the parse block is skipped and
            // processReplies sees an empty list, which it treats as an error.
            final String result = sp.getString(key, "");
            // The entry is removed before decoding, so each stored reply is consumed once, even
            // when decoding or decryption later fails.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove(key).apply();

            ClogLogger.debug(TAG, "processReply()     errorString = " + errorString);
            List replies = new ArrayList();
            // A non-null error string skips parsing altogether; the error is passed on to
            // processReplies together with the empty list.
            if (errorString == null && result != null) {
                try {
                    if (!result.isEmpty()) {
                        // The stored text is Base64 of the encrypted bytes, so it is turned back
                        // into bytes, decoded, and then decrypted to a JSON string.
                        byte[] b = Base64Util.decode(result.getBytes("UTF-8"));
                        String jsonStr = EncryptionUtil.decrypt(b);

                        if (jsonStr != null) {
                            JSONObject jfull = null;
                            try {
                                jfull = new JSONObject(jsonStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jfull != null) {
                                ClogLogger.info(TAG, "res=" + jfull.toString(4));
                            }

                            // Turns the JSON object into the typed reply objects that
                            // processReplies dispatches on.
                            replies = JsonUtil.parseJsonReply(context, jfull, "");
                            // Keeps the raw decrypted JSON in the debug config as the last server
                            // reply.
                            CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setLastServerReply(jsonStr);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called even when nothing was parsed, so the error path in processReplies can reset
            // state and wake any waiting threads.
            processReplies(errorString, replies, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an InitStatus whose priorities list holds one ScreenPriority per initialized app.
     * The list size decides the setting flag. With three entries the flag is 4; with one entry it
     * is -1, and saved settings are reset first if the missed-calls flag was 4.
     */
    private void processPriorities(InitStatus initResult) {
        final CalldoradoApplication cda = CalldoradoApplication.getInstance(context);
        Configs cfg = cda.getConfigs();
        String installedPackage = cfg.getClientConfig().getInstallPackage();
        ReplyState cache = cda.getReplyState();
        // Stays 1 when the reply has no priorities, so a missing list is handled like a single
        // app.
        int numberOfInitializedApps = 1;
        if (initResult != null && initResult.getPriorities() != null) {
            numberOfInitializedApps = initResult.getPriorities().size();
            ClogLogger.debug(TAG, "numberOfInitializedApps: " + numberOfInitializedApps);
        }
        // Accepts the new status only if nothing is cached yet or its timestamp is later than the
        // cached one, so an older reply cannot replace a newer one.
        if ( cache.getLastInit() == null || initResult.getTimestamp().after(cache.getLastInit().getTimestamp())) {


            // Logs only the package names of the status that is about to be replaced.
            if (cache.getLastInit() != null && cache.getLastInit().getPriorities() != null) {
                for (ScreenPriority localScreenPriority : cache.getLastInit().getPriorities()) {
                    ClogLogger.debug(TAG, "localScreenPriority getPackageName: " + localScreenPriority.getPackageName());
                }
            }

            // Stores the new status before the loop, so the getPackages call further down reads
            // from a reply state that already holds it.
            cda.getReplyState().setInitStatus(initResult);
            int i = 0;
            if (initResult.getPriorities() != null)
            for (ScreenPriority sp : initResult.getPriorities())
            {

                // Searches for the installation package in the list
                if (installedPackage.equalsIgnoreCase(sp.getPackageName())) {
                    CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getPackageChangeNone();
                    Setting setting = sp.getSetting();
                    // The all-enabled flag is only ever turned on here, never cleared.
                    if (setting.isAllEnabled()) {
                        calldoradoApplication.getConfigs().getClientConfig().setAllEnabledFlag(true);
                    }
                    SettingFlag flag;
                    if (numberOfInitializedApps > 1) {
                        flag = new SettingFlag(4);
                    } else {
                        SettingsManager settingsManager = SettingsManager.getInstance(context);
                        if (settingsManager.getMissedCallsFlag().getFlag() == 4) {
                            settingsManager.resetSettings();
                        }
                        flag = new SettingFlag(-1);
                    }
                    // Applies the server setting with the flag chosen above: 4 when several apps
                    // are initialized, -1 when only one is.
                    cda.getConfigs().getClientConfig().applySettingFlag(setting, flag);

                    ClogLogger.debug(TAG, "Found prio " + setting);

                    // This preference is cleared by processServerConfig when it replaces the
                    // package filter with an empty one. Packages are re-applied only while it is
                    // set and only one app is initialized.
                    if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("packageRemovedOrCleared", false)) {
                        if (numberOfInitializedApps == 1) {
                            cfg.getHostAppConfig().applyPackages(calldoradoApplication.getReplyState().getPackages(), flag);
                        }
                    }

                }
                // Sync all instances only for the first element

                if (i == 0) {
                    cda.getConfigs().getCommunicationConfig().setCurrentPackage(sp.getPackageName());
                    cda.getSyncHelper().sync(context, "endreceiver prio");
                }
                i++;
            }

            // Created once after the loop, and only when the new status was accepted by the
            // timestamp check.
            new PriorityChangeBroadcaster(context, TAG);
        }
    }

    /**
     * A non-zero wic type is an error code from the server and only produces a user-visible
     * message. Zero takes the long branch that copies the server values into the shared config,
     * checks the first-handshake state, reloads ads when the load type or cache setting changed,
     * and schedules notifications.
     */
    private void processServerConfig(ServerConfig serverconfig) {
        String msg = null;
        String title = null;
        ClogLogger.debug(TAG, "return code: " + serverconfig.getWicType());
        ClogLogger.debug(TAG, "package name: " + context.getPackageName());

        if (serverconfig.getWicType() != 0) {
            // Codes not listed leave msg and title null. Code 99 takes its text from the server's
            // error string.
            switch (serverconfig.getWicType()) {
                case 11:
                    msg = "Invalid binary id";
                    title = "Calldorado";
                    break;
                case 13:
                    msg = "Package name already in use by another calldorado account!";
                    title = "Calldorado";
                    break;
                case 14:
                    msg = "Invalid account id";
                    title = "Calldorado";
                    break;
                case 15:
                    msg = "Invalid distributor id";
                    title = "Calldorado";
                    break;
                case 16:
                    msg = "Tampering detected!";
                    title = "Calldorado";
                    break;
                case 99:
                    msg = serverconfig.getErrorString();
                    title = "Calldorado";
                    break;
            }

            // Logs the error
            ClogLogger.error(TAG, msg);

            // Shows the config error as a system dialog before Android 6, as a toast otherwise
            if (!DeviceUtil.isAndroid6OrAbove()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg).setTitle(title);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                try
                {
                    dialog.show();
                }
                catch (Exception e)
                {

                }
            } else {
                // title and msg are reassigned inside the switch, so the anonymous Runnable needs
                // these final copies.
                String finalTitle = title;
                String finalMsg = msg;
                // The toast is posted to the main looper because the worker does not run on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, finalTitle + " - " + finalMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            final Configs cfg = calldoradoApplication.getConfigs();

            // The kill switch and this id are written before the debug check below, so they take
            // effect even when the rest of the reply is ignored.
            cfg.getClientConfig().setKillSwitch(serverconfig.getKillSwitch());
            calldoradoApplication.getConfigs().getCommunicationConfig().setCstId(serverconfig.getCstId().intValue());
            // When the debug-dialog flag is set and the server reply is not a debug config, the
            // method returns here. All later settings, the handshake handling and the notification
            // scheduling are skipped.
            if (cfg.getDebugConfig().getCalltime() && !serverconfig.getUsingDebugConf()) {
                ClogLogger.error(TAG,
                        "Debug config is set in the debug dialog and a new conf is received from the server, the new conf is ignored");
                return;
            }

            if (serverconfig.getSclId() != cfg.getCommunicationConfig().getAskAutoStart()) {
                cfg.getCommunicationConfig().setSclId(serverconfig.getSclId());

                // Replaces the host app package filter with an empty list and clears the
                // packageRemovedOrCleared preference that processPriorities checks before
                // re-applying packages.
                if (cfg.getHostAppConfig().getPackages() == null || cfg.getCommunicationConfig().getAskAutoStart() == cfg.getHostAppConfig().getPackages().getCreated()) {
                    PackageFilter pInfo = new PackageFilter();
                    pInfo.setPackets(new ArrayList<>());
                    cfg.getHostAppConfig().setPackages(pInfo);
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("packageRemovedOrCleared", false).apply();
                }
            }

            cfg.getCommunicationConfig().setLogLevel(serverconfig.getKillSwitchFlag());
            cfg.getFeaturesConfig().setFeatureSet(serverconfig.getFeatureSet());
            cfg.getCommunicationConfig().setCompletedCallTimeMs(serverconfig.getCompletedCallTimeMs().intValue());
            cfg.getCommunicationConfig().setCallContextTime(serverconfig.getCallContextTime());
            cfg.getCommunicationConfig().setAddTracking(serverconfig.getAddTracking());
            cfg.getCommunicationConfig().setAddTracking(serverconfig.getCalltime());
            cfg.getFeaturesConfig().setFbClickZone(serverconfig.getFbClickZone());
            cfg.getWicConfig().setStartAnimationCounter(serverconfig.getStartAnimationCounter());
            cfg.getAftercallConfig().setShouldExitAfterInterstitial(serverconfig.getShouldExitAfterInterstitial());
            cfg.getFeaturesConfig().setServerBlockControl(serverconfig.getServerBlockControl());
            cfg.getFeaturesConfig().setFeatureSet(serverconfig.getCommAsyncFlag());
            cfg.getAdConfig().setFanLayout(serverconfig.getFanLayout());
            // True when the wic type string is null or empty; only then, and only for an English
            // locale, are quotes taken from the server.
            boolean isQuoteSet = cfg.getFeaturesConfig().getWicType() == null || cfg.getFeaturesConfig().getWicType().length() == 0;

            if (isQuoteSet && Locale.getDefault().getLanguage().equals("en")) {
                cfg.getFeaturesConfig().setQuotes(serverconfig.getQuotes());
            }
            cfg.getCommunicationConfig().setSearchThrottle(serverconfig.getSearchThrottle());
            cfg.getCommunicationConfig().setLogLevel(serverconfig.getLogLevel());
            cfg.getCommunicationConfig().setCallContextTime(serverconfig.getLogFlag());
            cfg.getCommunicationConfig().setLogAsync(serverconfig.getLogAsync());
            cfg.getCommunicationConfig().setCommAsync(serverconfig.getCommAsync());

            cfg.getAftercallConfig().setFrequencyRange(serverconfig.getFrequencyRange());
            cfg.getAdConfig().setBlockTime(serverconfig.getBlockTime());
            cfg.getAftercallConfig().setNativeAction(serverconfig.getNativeAction());
            cfg.getPermissionsConfig().setReviewDialog(serverconfig.getReviewDialog());

            cfg.getCommunicationConfig().setLogAsync(serverconfig.getSendStatsLimit());
            cfg.getAftercallConfig().setCarouselItens(serverconfig.getCarouselItens());
            cfg.getAftercallConfig().setAftercallDelayThreshold(serverconfig.getAftercallDelayThreshold());
            // The package filter from the server replaces the one held in the host app config.
            cfg.getHostAppConfig().setPackages(serverconfig.getPackageFilter());

            cfg.getWicConfig().setWicDelay(serverconfig.getWicDelay());
            cfg.getAdConfig().setInterstitialMinimumDelay(serverconfig.getInterstitialMinimumDelay());
            cfg.getPermissionsConfig().setAskAutoStart(serverconfig.getAskAutoStart());
            cfg.getCommunicationConfig().setSearchThrottle(serverconfig.getDispatchEventsInterval());
            cfg.getCommunicationConfig().setSupportEmailAddress(serverconfig.getSupportEmailAddressValue());
            cfg.getAdConfig().setAdClickBehaviour(serverconfig.getAdClickBehaviour());
            cfg.getAdConfig().setTimeForAccidentalAdClick(serverconfig.getTimeForAccidentalAdClick());
            cfg.getAdConfig().setInterstitialInApp(serverconfig.getInterstitialInApp());
            cfg.getFeaturesConfig().setAftercallPagerItems(serverconfig.getAftercallPagerItems());
            cfg.getFeaturesConfig().setQuotes(serverconfig.getAftercallNotificationsSetup());
            cfg.getAftercallConfig().setAftercallCards(serverconfig.getAftercallCards());
            cfg.getAdConfig().setEnableCache(serverconfig.getCacheSetting());
            cfg.getAdConfig().setLoadType(serverconfig.getWifiScan());
            cfg.getCommunicationConfig().setWeatherFetchInterval(serverconfig.getWeatherFetchInterval());
            cfg.getCommunicationConfig().setAdsSdkLoadSequential(serverconfig.getAdsSdkLoadSequential());
            // With this debug flag set, the two lists just taken from the server are overwritten
            // with fixed values.
            if (cfg.getDebugConfig().getIsApplovinRetryEnabled()) {

                cfg.getFeaturesConfig().setAftercallPagerItems("calendarlauncher,sms,native,reminder,mutemic,muteringtone");

                cfg.getFeaturesConfig().setQuotes("native,cards,sms,native,reminder,more");
            }

            // Skipped when the server sent no value, so a null does not overwrite the stored
            // delay.
            if (serverconfig.getWicDelay() != null) {
                cfg.getWicConfig().setWicDelay(serverconfig.getWicDelay());
            }
            if (serverconfig.getTimeForAccidentalAdClickTwo() != null) {
                cfg.getCommunicationConfig().setCompletedCallTimeMs(serverconfig.getTimeForAccidentalAdClickTwo());
            }
            // -1 leaves the badge setting unchanged, 0 disables it, and 1 or any other value
            // enables it.
            if (serverconfig.getBadgeEnabled() != -1) {
                switch (serverconfig.getBadgeEnabled()) {
                    case 0:
                        cfg.getCommunicationConfig().setBadgeEnabled(false);
                        break;
                    case 1:
                        cfg.getCommunicationConfig().setBadgeEnabled(true);
                        break;
                    default:
                        cfg.getCommunicationConfig().setBadgeEnabled(true);
                }
            }
            // A log level of 0 after the updates above sets the default log level to 1.
            if (calldoradoApplication.getConfigs().getCommunicationConfig().getLogLevel() == 0) {
                calldoradoApplication.getConfigs().getCommunicationConfig().setLogLevelDefault(1);
            }
            cfg.getWicConfig().setSearchEnabled(serverconfig.getEuropeUserConsent());

            cfg.getWicConfig().setLockedValue(serverconfig.getUpdateOptinTypes());
            cfg.getCommunicationConfig().setShowSeeCallInfo(serverconfig.getTutelaEnabled());

            if (serverconfig.getUpdateOptinTypesList() != null) {
                cfg.getClientConfig().setAppUsage(serverconfig.getUpdateOptinTypesList());
            }
            cfg.getWicConfig().setServerEulaAccepted(serverconfig.getServerEulaAccepted());

            cfg.getAdConfig().setHasContactImage(serverconfig.getHasContactImage());
            cfg.getCommunicationConfig().setCurrentTime(System.currentTimeMillis());

            ClogLogger.debug(TAG, "procesConfig() serverConfig.getRet() = " + serverconfig.getWicType()
                    + ", getCfgSrvHandshake() = " + calldoradoApplication.getConfigs().getClientConfig().getHandshake());

            // The "first_sdk_start_call" stat goes out once, guarded by a flag in its own
            // preferences file. commit writes that flag synchronously.
            SharedPreferences prefs = context.getSharedPreferences("cdo_test_converstion_stat", 0);
            boolean stat_first_sdk_start_call = prefs.getBoolean("first_init_start_call", false);
            if (!stat_first_sdk_start_call && cfg.getPermissionsConfig().getFirstInit()) {
                StatsReceiver.broadcastStats(context, "first_sdk_start_call", null);
                prefs.edit().putBoolean("first_init_start_call", true).commit();
            }
            // Runs only on the first handshake. The wic type is always 0 in this branch, so the
            // handshake flag is what limits it. It marks the client as handshaken and initialized
            // and reports that loading has finished.
            if (serverconfig.getWicType() == 0 && !calldoradoApplication.getConfigs().getClientConfig().getHandshake())
            {
                calldoradoApplication.getConfigs().getClientConfig().setHandshake(true);
                cfg.getClientConfig().setInitialized(true);

                CalldoradoEventsManager.getInstance().finishedLoadingSDK(context);
                prefs = context.getSharedPreferences("conversion_prefs", 0);
                boolean firstHandshakeSent = prefs.getBoolean("firstHandshakeSent", false);
                // The handshake stats are sent once, under a separate flag in "conversion_prefs".
                // The campaign stat is added only when the user is not organic.
                if (!firstHandshakeSent && cfg.getPermissionsConfig().getFirstInit()) {
                    if (!CampaignUtil.isOrganicUser(context)) {
                        StatsReceiver.broadcastStats(context, "sdk_first_handshake_campaign", null);
                    }
                    StatsReceiver.broadcastStats(context, "sdk_first_handshake", null);
                    prefs.edit().putBoolean("firstHandshakeSent", true).commit();
                    // On Android 10 and above, 0x30 masks the night-mode bits of uiMode and 0x20
                    // is the night-yes value, so the dark mode stat is sent only when the device
                    // is in night mode.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (context.getResources().getConfiguration().uiMode & 0x30) == 0x20)
                    Calldorado.sendStat(context, "dark_mode_enabled");
                }
            }

            cfg.getAdConfig().setAdClickBehaviour(serverconfig.getTargetingPriority());

            KeywordProvider.initTutela(context);

            KeywordProvider.initTenjin(context);
            cfg.getPermissionsConfig().setReviewDialog(serverconfig.getTenjin());
            cfg.getPermissionsConfig().setTraceroute(serverconfig.getTraceroute());
            cfg.getCommunicationConfig().setRetryCount(serverconfig.getRetryCount());
            cfg.getCommunicationConfig().setBackgroundTest(serverconfig.getBackgroundTest());

            // The change is measured against the value stored before this reply. The stored value
            // is then replaced, and only a change triggers an action: type 4 sends the init
            // intent, type 3 starts the ads loader, and other types do nothing.
            boolean loadTypeChanged = cfg.getAdConfig().getLoadType() != serverconfig.getLoadType();
            cfg.getAdConfig().setLoadType(serverconfig.getLoadType());
            ClogLogger.debug(TAG, "SDK loadtype=" + cfg.getAdConfig().getLoadType()
                    + ", new loadtype=" + loadTypeChanged);
            if (loadTypeChanged) {
                if (cfg.getAdConfig().getLoadType() == 4) {
                    CalldoradoApplication.sendInitIntent(context, "INIT_SDK_INTENT");
                } else if (cfg.getAdConfig().getLoadType() == 3) {
                    CalldoradoApplication.getInstance(context).getAdsLoader().load();
                }
            }
            // Compared before the new cache setting is stored; the ads loader is reloaded only
            // when it differs from the stored one.
            boolean forceProfile = serverconfig.getEnableCache() != cfg.getAdConfig().getEnableCache();

            cfg.getAdConfig().setEnableCache(serverconfig.getEnableCache());
            if (forceProfile) {
                calldoradoApplication.getAdsLoader().reload(cfg);
            }
            cfg.getPermissionsConfig().setAskAutoStart(serverconfig.getUpdateOptinEnabled());
            cfg.getAftercallConfig().setAftercallDelayThreshold(serverconfig.getUpdateOptinTarget());
            cfg.getAftercallConfig().setAftercallDelayThreshold(serverconfig.getUpdateOptinTarget());
            cfg.getCommunicationConfig().setNewAftercallLayout(serverconfig.getNewAftercallLayout());
            cfg.getCommunicationConfig().setBlockHomeEnabled(serverconfig.getBlockHomeEnabled());
            cfg.getCommunicationConfig().setShowSeeCallInfo(serverconfig.getUpdateOptinDays());
            cfg.getCommunicationConfig().setTrafficAnalyzer(serverconfig.getTrafficAnalyzer());
            cfg.getCommunicationConfig().setUmlautEnabled(serverconfig.getUmlautEnabled());
            cfg.getAftercallConfig().setFeatureCardviewTimes(serverconfig.getFeatureCardviewTimes());
            cfg.getAdConfig().setFanLayout(serverconfig.getStatsEnabled());
            cfg.getAdConfig().setBlockTime(serverconfig.getStatSendInterval());
            cfg.getCommunicationConfig().setTrafficAnalyzer(serverconfig.getTrafficAnalyzer());
            cfg.getCommunicationConfig().setUmlautEnabled(serverconfig.getUmlautEnabled());
            cfg.getAftercallConfig().setFeatureCardviewTimes(serverconfig.getFeatureCardviewTimes());
            cfg.getAdConfig().setFanLayout(serverconfig.getStatsEnabled());
            cfg.getAdConfig().setBlockTime(serverconfig.getStatSendInterval());
            cfg.getAdConfig().setInterstitialMinimumDelay(serverconfig.getExternalLookup());
            cfg.getAdConfig().setWaitCount(serverconfig.getWaitCount());
            cfg.getPermissionsConfig().setRetryTime(serverconfig.getWaitTime());
            cfg.getPermissionsConfig().setMaxAdClicksPerDay(serverconfig.getRetryTime());
            cfg.getPermissionsConfig().setRetryTime(serverconfig.getMaxAdClicksPerDay());
            cfg.getPermissionsConfig().setUmlautConditions(serverconfig.getUmlautConditions());
            cfg.getPermissionsConfig().setTjConditions(serverconfig.getTjConditions());
            cfg.getWicConfig().setReoptinDialogConditions(serverconfig.getReoptinDialogConditions());
            cfg.getWicConfig().setServerEulaAccepted(serverconfig.getReactivateDialogConditions());
            cfg.getAftercallConfig().setReactivateNotificationConditions(serverconfig.getReactivateNotificationConditions());
            cfg.getWicConfig().setStartAnimationCounter(serverconfig.getReoptinNotificationConditions());
            cfg.getAftercallConfig().setTutorialsEnabled(serverconfig.getTutorialsEnabled());
            cfg.getAftercallConfig().setUseOverlayWic(serverconfig.getUseOverlayWic());
            cfg.getHostAppConfig().setCachedNewsLimit(serverconfig.getCachedNewsLimit());
            cfg.getHostAppConfig().setBannerOverlay(serverconfig.getBannerOverlay());
            cfg.getHostAppConfig().setWaterfallSprintEnabled(serverconfig.getWaterfallSprintEnabled());
            cfg.getClientConfig().setKillSwitch(serverconfig.getSwipingEnabled());
            cfg.getCommunicationConfig().setCustomAdReporting(serverconfig.getCustomAdReporting());
            cfg.getCommunicationConfig().setNewsFetchInterval(serverconfig.getNewsFetchInterval());
            cfg.getCommunicationConfig().setWeatherCacheTime(serverconfig.getWeatherCacheTime());
            cfg.getCommunicationConfig().setWeatherUnit(serverconfig.getWeatherUnit());
            cfg.getCommunicationConfig().setWeatherAdKey(serverconfig.getWeatherAdKey());
            cfg.getCommunicationConfig().setWaterfallSprintTimeoutDfp(serverconfig.getWaterfallSprintTimeoutDfp());
            cfg.getCommunicationConfig().setNewsSettings(serverconfig.getNewsSettings());
            cfg.getCommunicationConfig().setNewsCategories(serverconfig.getNewsCategories());
            cfg.getCommunicationConfig().setNewsCountry(serverconfig.getNewsCountry());
            cfg.getAdConfig().setTimeForAccidentalAdClick(serverconfig.getAppUsage());
            cfg.getAdConfig().setWaterfallSprintTimeoutFacebook(serverconfig.getWaterfallSprintTimeoutFacebook());
            cfg.getAdConfig().setInListAds(serverconfig.getInListAds());
            cfg.getAftercallConfig().setInListAdsPosition(serverconfig.getInListAdsPosition());
            cfg.getAftercallConfig().setCarouselItens(serverconfig.getHasShare());
            cfg.getFeaturesConfig().setFbClickZone(serverconfig.getSearchEnabled());
            cfg.getFeaturesConfig().setWicSearchEnabled(serverconfig.getWicSearchEnabled());
            cfg.getCommunicationConfig().setCallBlockTime(serverconfig.getCallBlockTime());
            cfg.getAdConfig().setWaitCount(serverconfig.getAdCacheSize());
            cfg.getAdConfig().setTimeForAccidentalAdClick(serverconfig.getAdTimeout());
            cfg.getFeaturesConfig().setReoptinEnabled(serverconfig.getReoptinEnabled());
            cfg.getFeaturesConfig().setQuotes(serverconfig.getSettingsCards());
            cfg.getFeaturesConfig().setReoptinEnabled(serverconfig.getReoptinEnabled());
            cfg.getFeaturesConfig().setQuotes(serverconfig.getSettingsCards());
            cfg.getAftercallConfig().setShouldExitAfterInterstitial(serverconfig.getAftercallExitEnabled());
            cfg.getAftercallConfig().setFeatureCardviewTimes(serverconfig.getAftercallCloseDelay());
            cfg.getAftercallConfig().setCardOrder(serverconfig.getAftercallCardOrder());
            cfg.getAftercallConfig().setCarouselItens(serverconfig.getCarouselEnabled());
            cfg.getAftercallConfig().setAftercallCards(serverconfig.getAftercallCardsEnabled());
            cfg.getAftercallConfig().setShareEnabled(serverconfig.getShareEnabled());
            cfg.getAftercallConfig().setReactivateNotificationConditions(serverconfig.getNotificationConditions());
            cfg.getAftercallConfig().setAftercallDelayThreshold(serverconfig.getAftercallFeedback());
            cfg.getAftercallConfig().setTutorialsEnabled(serverconfig.getAftercallReminderEnabled());

            // When an unaccepted third-party library is present and this flag is on, several
            // values are taken from other server fields and block-home is forced off, replacing
            // what was set above.
            if (ThirdPartyLibraries.hasUnacceptedLibrary(context) && cfg.getCommunicationConfig().getFanLayoutEnabled()) {
                cfg.getCommunicationConfig().setDeleteMyDataVisible(serverconfig.getDeleteMyDataVisible());
                cfg.getCommunicationConfig().setCstId(serverconfig.getCountry());
                cfg.getCommunicationConfig().setLogLevel(serverconfig.getLogLevelDefault());
                cfg.getCommunicationConfig().setSclId(serverconfig.getThirdPartyFlag());
                cfg.getCommunicationConfig().setBlockHomeEnabled(false);
            }

            // For a fresh install whose user has not yet accepted, the dialog activation date is
            // set from the review dialog config.
            if (cfg.getCommunicationConfig().getInstallMode().equals("install")
                    && !PermissionsUtil.isCalldoradoAccepted(context)) {
                PermissionsUtil.setDialogActivationDate(context, cfg.getPermissionsConfig().getReviewDialog());
            }
            if (cfg.getCommunicationConfig().getInstallMode().equals("update")) {
                cfg.getCommunicationConfig().setSupportEnabled(false);
            }

            // Parses strings such as "default=2;locked=1", giving setDefaultValue(2) and
            // setLockedValue(1). Keys are matched by substring. An entry without "=" or with a
            // non-numeric value throws, and the remaining entries are skipped.
            if (!TextUtils.isEmpty(serverconfig.getDefaultSettings())) {
                try {
                    String[] combinedStrings = serverconfig.getDefaultSettings().split(";");
                    for (String combinedString : combinedStrings) {
                        String[] keyValue = combinedString.split("=");
                        int value = Integer.valueOf(keyValue[1]);
                        if (combinedString.contains("default")) {
                            cfg.getWicConfig().setDefaultValue(value);
                        } else if (combinedString.contains("locked")) {
                            cfg.getWicConfig().setLockedValue(value);
                        }
                    }
                } catch (Exception e) {
                    ClogLogger.error(TAG, e.getMessage());
                }
            }

            // Schedule the notifications
            NotificationUtil.scheduleReoptinNotifications(context);
            NotificationUtil.initAftercallNotificationList(cfg);

            calldoradoApplication.getSyncHelper().sync(context, "endreceiver config");

            // Cleared after the sync above has already run.
            cfg.getCommunicationConfig().setAftercallPagerItems("");

            // These two test flags are only switched on here; a reply without them leaves the
            // stored values as they are.
            if (serverconfig.getConnectivityTest()) {
                cfg.getClientConfig().setConnectivityTest(true);
            }

            if (serverconfig.getServerForceTestAd()) {
                cfg.getClientConfig().setForceTestAd(true);
            }

            if (cfg.getClientConfig().getTutelaEnabled()) {
                CalldoradoPermissionHandler.sendCallback(context, null, null, null);
            }
        }
    }

    /**
     * Stores a search result from the server. A manual search takes the result straight away and
     * reports success or failure through the manual search handler. Otherwise the result is stored
     * under the shared receiver lock, and waiting receiver threads are woken if a search is still
     * in progress.
     */
    private void processSearch(Search search, Data intent) {
        InvestigationUtil.log(context, "INVESTIGATION_KEY_SERVER_RESULT");
        final boolean searchFromWic = intent.getBoolean("searchFromWic", false);
        final CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);

        // Every result is first merged into the search manager's list, whichever branch follows.
        Search.merge(calldoradoApplication.getSearchManager().getSearchList(), search);
        calldoradoApplication.getSearchManager().setSearchNumber(search.getSearchNumber());
        Configs configs = calldoradoApplication.getConfigs();
        ClogLogger.debug(TAG,"cfg.isManualSearch()=" + configs.getCommunicationConfig().getManualSearch());

        if (configs.getCommunicationConfig().getManualSearch()) {

            // A result with no entries is merged again under its search number.
            if (search.getResults() == null || search.getResults().isEmpty()) {
                Search.merge(search.getSearchNumber(), search);
            }
            // A search started from the incoming-call view stores its result in the wic config;
            // any other search stores it in the communication config.
            if (searchFromWic) {
                ClogLogger.debug(TAG,"searchFromWic=true");
                configs.getWicConfig().setSearch(search, TAG + " 1");
            } else {
                configs.getCommunicationConfig().setSearch(search, TAG + " 1");
            }
            // The manual branch clears the shared flag without taking the lock and without waking
            // waiting threads.
            AbstractReceiver.searchInProgress = false;
            if (search.getReturnCode() == 0) {
                ClogLogger.debug(TAG,"search.getRet() == 0");
                // A return code of 0 counts as success; any other code is reported as
                // "ERROR_SERVER_NO_RESULT".
                ManualSearchHandler.getInstance(context).setBypassEnabled(searchFromWic);
            } else {
                ManualSearchHandler.getInstance(context).notifySearchFailed("ERROR_SERVER_NO_RESULT");
            }

        } else {
            // Holds the monitor that receiver threads wait on, so storing the result and the
            // notify that follows happen as one step for them.
            synchronized (AbstractReceiver.receiverLock) {
                ClogLogger.debug(TAG, "Lock held by processSearch: " + AbstractReceiver.receiverLock.isHeldByCurrentThread());

                if (search.getResults() == null || search.getResults().isEmpty()) {
                    Search.merge(search.getSearchNumber(), search);
                }

                // A wic search stores the result in both configs; other searches store it only in
                // the communication config.
                if (searchFromWic) {
                    configs.getWicConfig().setSearch(search, TAG + " 2");
                }
                configs.getCommunicationConfig().setSearch(search, TAG + " 2");

                // Waiting threads are woken only if a search is still marked in progress.
                if (AbstractReceiver.searchInProgress) {
                    notifySearchReady();
                }
            }
        }
    }

    /**
     * Must run while holding the receiverLock monitor, because Object.notifyAll throws
     * IllegalMonitorStateException otherwise. Its only caller is inside such a synchronized block.
     */
    private void notifySearchReady() {
        if (AbstractReceiver.searchInProgress) {
            ClogLogger.debug("ReceiverThread", "Search ready. Notifying threads.");
            // Only logs the names of the helper threads about to be woken.
            for (Thread helper : AbstractReceiver.sharedHelper) {
                ClogLogger.debug("ReceiverThread", "Notifying " + helper.getName());
            }
            // The flag is cleared before notifyAll, so woken threads see the search as finished.
            AbstractReceiver.searchInProgress = false;
            Search.notifyReady(context);
            AbstractReceiver.receiverLock.notifyAll();
        } else {
            ClogLogger.warn("ReceiverThread", "searchActive was already false when the reply arrived...");
        }
    }

    private void processInstalledPackages(InstalledPackageList list) {
        calldoradoApplication.getStateNotifier().setList(list);
    }

    /**
     * The response is stored before the flag is set to true, so code that reads the flag finds the
     * response already in place.
     */
    private void processEventFlag(KeyValueResponse response) {
        StateNotifier sn = calldoradoApplication.getStateNotifier();

        sn.setResponse(response);
        sn.setFlag(Boolean.TRUE);
    }

    private void processAhi(AhiReply ahi) {
        calldoradoApplication.getStateNotifier().setReply(ahi);
    }

    private void processBlacklist(FollowUpList blacklist) {
        calldoradoApplication.getConfigs().getAftercallConfig().setBlacklist(blacklist);
    }

    private void processAccount(AccountInfo account) {
        calldoradoApplication.getConfigs().getClientConfig().setAccount(account);
    }

    private void processActionConfig(CardList cardList) {
        final Configs cfg = calldoradoApplication.getConfigs();

        // Logs the card list as JSON before storing it in the aftercall config.
        ClogLogger.debug(TAG, "acList=" + CardList.toJson(cardList).toString());

        cfg.getAftercallConfig().setCardList(cardList);
    }

    /**
     * Stores the host app data and then tells every receiver registered for the configs action.
     */
    private void processHostAppData(HostAppDataConfig data) {
        if (HostAppDataConfig.toJson(data) != null) {
            ClogLogger.debug(TAG, "processGetHostAppData = " + HostAppDataConfig.toJson(data).toString());
        }
        calldoradoApplication.getConfigs().getHostAppConfig().setHostAppConfig(data);
        try {
            Intent intent = new Intent("com.calldorado.thirdparties.configs");
            // Each matching receiver gets an explicit broadcast. The same Intent is reused with
            // its component changed for each receiver, and any failure is only printed.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Merges the pending host app data into the saved config: existing keys are updated, new keys are appended
    private void processPutHostAppData() {
        final Configs cfg = calldoradoApplication.getConfigs();
        try {
            HostAppDataConfig savedConfig = cfg.getHostAppConfig().getSavedConfig();
            HostAppDataConfig pendingConfig = cfg.getHostAppConfig().getPendingConfig();
            // For each pending item, the saved list is searched by key and the first match gets
            // the new value. With saved [a=1,b=2] and pending [b=3,c=4], the result is
            // [a=1,b=3,c=4].
            for (int i = 0; i < pendingConfig.getList().size(); i++) {
                int indexToUpdate = -1;
                HostAppData modifiedItem = pendingConfig.getList().get(i);
                for (int j = 0; j < savedConfig.getList().size(); j++) {
                    if (savedConfig.getList().get(j).getKey().equals(modifiedItem.getKey())) {
                        indexToUpdate = j;
                        break;
                    }
                }
                if (indexToUpdate != -1) {
                    savedConfig.getList().get(indexToUpdate).setValue(modifiedItem.getValue());
                } else {
                    savedConfig.getList().add(modifiedItem);
                }
            }
            // The merged list is stored and the pending config cleared, so a later put starts from
            // an empty pending set. If there is no pending config, the exception is logged and
            // nothing changes.
            cfg.getHostAppConfig().setHostAppConfig(savedConfig);
            cfg.getHostAppConfig().setPendingConfig(null);
            ClogLogger.debug(TAG, "processPutHostAppData = " + HostAppDataConfig.toJson(savedConfig).toString());
        } catch (Exception error) {
            ClogLogger.error(TAG, error.getMessage());
        }
    }

    private void processListResult(LookupResponse response) {
        final Configs cfg = calldoradoApplication.getConfigs();

        // A null response or one without addresses turns lookup off; otherwise the response is
        // stored and the lookup state set to 0.
        if ((response == null) || (response.getAddresses() == null) || (response.getAddresses().size() == 0)) {
            cfg.getCommunicationConfig().setLookupEnabled(false);
        } else {
            cfg.getCommunicationConfig().setLookupResponse(response);
            cfg.getCommunicationConfig().setLookupState(0);
        }
    }

    private void processXml(CalldoradoXML xml) {

        ClogLogger.debug(TAG, "return code: " + xml.getRet());

        // Only a return code of 0 loads and parses the XML; any other code is just logged.
        if (xml.getRet() == 0) {
            XMLAttributes x = XMLAttributes.getInstance(context);
            x.setXml(context, xml);
            x.parseXML(xml);
        }
    }

    /**
     * The snapshot is stored before PackageInfoProcessor runs; the loop only logs each package.
     */
    private void processPackageInfo(PackageSnapshot packageInfo) {
        calldoradoApplication.getConfigs().getHostAppConfig().setPackageSnapshot(packageInfo);

        ClogLogger.debug(TAG, "processPackageInfo" + packageInfo.getCreatedDate());
        for (AppPackage packag : packageInfo.getPackages()) {
            ClogLogger.debug(TAG, "processPackageInfo packag.getId(): " + packag.getName());
            ClogLogger.debug(TAG, "processPackageInfo  packag.getClid(): " + packag.getClid());
            ClogLogger.debug(TAG, "processPackageInfo packag.getApid():" + packag.getApid());
        }

        new PackageInfoProcessor().process(context, packageInfo);
    }

    /**
     * On an error string or an empty or null list, the communication state is reset, the search
     * flag cleared and the error reported while holding receiverLock. notifyAll then wakes any
     * thread still waiting for a reply. Otherwise the flags are reset and each object is
     * dispatched in list order.
     */
    public void processReplies(String errorString, List reply, Data intent) {

        ClogLogger.perfLog(TAG);
        if ((errorString != null) || (reply == null) || (reply.size() == 0)) {

            if (reply == null || reply.size() == 0) {
                ClogLogger.error(TAG, "ERROR!!!!! reply list is empty or null!!");
            }
            ClogLogger.error(TAG,  "ERROR!!!!! COMM_END COMMUNICATION ERROR: " + errorString);
            // The reset and the wake-up happen under the same monitor the receiver threads wait
            // on, so none of them can miss the notify.
            synchronized (AbstractReceiver.receiverLock) {
                calldoradoApplication.getConfigs().getCommunicationConfig().resetState();
                AbstractReceiver.searchInProgress = false;
                CalldoradoEventsManager.getInstance().onLoadingError(errorString, context);
                AbstractReceiver.receiverLock.notifyAll();
            }
            return;
        }

        ClogLogger.debug(TAG, "comm ok ");
        calldoradoApplication.getConfigs().getCommunicationConfig().resetFlags();
        // Objects are handled in the order the parser returned them. Types that are not matched
        // are ignored.
        for (Object o : reply) {
            if (o instanceof ServerConfig) {
                ServerConfig serverconfig = (ServerConfig) o;
                processServerConfig(serverconfig);

            } else if (o instanceof Search) {
                ClogLogger.debug(TAG, "reply = " + reply);
                Search s = (Search) o;
                processSearch(s, intent);

            } else if (o instanceof InstalledPackageList) {
                InstalledPackageList list = (InstalledPackageList) o;
                processInstalledPackages(list);

            } else if (o instanceof KeyValueResponse) {
                KeyValueResponse response = (KeyValueResponse) o;
                processEventFlag(response);

            } else if (o instanceof AhiReply) {
                AhiReply ahi = (AhiReply) o;
                processAhi(ahi);

            } else if (o instanceof LookupResponse) {
                LookupResponse listResult = (LookupResponse) o;
                processListResult(listResult);

            } else if (o instanceof CalldoradoXML) {
                CalldoradoXML xml = (CalldoradoXML) o;
                processXml(xml);

            } else if (o instanceof PackageSnapshot) {
                PackageSnapshot packageInfo = (PackageSnapshot) o;
                processPackageInfo(packageInfo);

            } else if (o instanceof InitStatus) {
                InitStatus initResult = (InitStatus) o;
                processPriorities(initResult);

            } else if (o instanceof FollowUpList) {
                FollowUpList blacklist = (FollowUpList) o;
                processBlacklist(blacklist);

            } else if (o instanceof AccountInfo) {
                AccountInfo account = (AccountInfo) o;
                processAccount(account);

            } else if (o instanceof CardList) {
                CardList cardList = (CardList) o;
                processActionConfig(cardList);

            } else if (o instanceof HostAppDataConfig) {
                HostAppDataConfig hostAppDataConfig = (HostAppDataConfig) o;
                processHostAppData(hostAppDataConfig);

            } else if (o instanceof String) {
                String string = (String) o;
                if("referral".equalsIgnoreCase(string)) {
                    calldoradoApplication.getConfigs().getCommunicationConfig().setReferrerTrack(true);
                    ClogLogger.debug(TAG, "ReferrerTrack = received by server");
                }
                if("kill-staging".equalsIgnoreCase(string)) {
                    // kill-staging is set to the opposite of the current support-enabled value.
                    calldoradoApplication.getConfigs().getCommunicationConfig().setKillStaging(!calldoradoApplication.getConfigs().getCommunicationConfig().getSupportEnabled());
                }
                if ("dynamic-config-put".equals(string)) {
                    processPutHostAppData();
                }
            }
        }

        // Created once after every object in the reply has been handled.
        new ConfigChangeNotifier().notify(context, TAG);
    }



    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        ClogLogger.debug(TAG, " communication work started ...");

        final Data intent = getInputData();
        String senderPid = null;

        try {
            senderPid = intent.getString("senderClidInit");
        } catch (Exception e) {
            ClogLogger.debug(TAG, "No senderPid - old client");
        }

        // Calling equals on senderPid after the null check means a missing id goes to the ignore
        // branch and does not throw.
        if (senderPid != null && senderPid.equals(calldoradoApplication.getConfigs().getClientConfig().getBndi())) {
            processStoredReply(intent);
        } else {
            ClogLogger.debug(TAG, "SenderGuidInit (" + senderPid
                    + ") != Application bndi (" + calldoradoApplication.getConfigs().getClientConfig().getBndi() + "). Ignore");
        }

        return Result.success();
    }
}
