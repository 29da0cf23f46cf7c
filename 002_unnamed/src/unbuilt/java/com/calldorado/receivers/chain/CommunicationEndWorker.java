/*
 * Handles the end of a server exchange as a background worker. doWork compares the input's
 * senderClidInit with the session bndi and continues only on a match. processStoredReply then
 * reads the reply stored in default SharedPreferences under a key built from replyIdx, deletes it,
 * decodes and decrypts it, and parses it into a list of objects. processReply2 walks that list and
 * sends each object, by its runtime type, to a handler that writes into the shared Configs. Search
 * results and communication errors share AbstractReceiver.searchActive and searchLock with waiting
 * receiver threads, which are woken through notifyAll on that lock.
 */
package com.calldorado.receivers.chain;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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
import com.calldorado.configs.Configs;
import com.calldorado.configs.settingsStore;
import com.calldorado.configs.in_app.HostAppData;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.Base64Util;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.JsonUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.history.HistoryUtil;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.DebugLog;
import unnamed.PrefsHelper;
import unnamed.SearchResultDispatcher;
import unnamed.ThirdPartyManager;
import unnamed.unknownCallerLayout;
import unnamed.unknownCallerPermission;

/**
 * WorkManager creates this worker from a Context and WorkerParameters. The worker keeps both that
 * context and the application singleton, and every handler below uses them.
 */
public class CommunicationEndWorker extends CoroutineWorker {
    private static final String TAG = "CommunicationEndWorker";
    private final Context context;
    private final CalldoradoApplication application;

    public CommunicationEndWorker(@NonNull Context context,
                                  @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Resolved once per worker. Most handlers reach the shared Configs through this field,
        // while processStoredReply and processSearch look the singleton up again.
        this.application = CalldoradoApplication.getInstance(context);
    }

    /**
     * Builds the reply list from the stored server reply and always ends in processReply2. The
     * list starts empty, so if the stored value is missing or empty, or decoding, decrypting or
     * parsing fails, processReply2 gets an empty list with a null errorString and takes its error
     * branch.
     */
    private void processStoredReply(Data dat){
        ArrayList<Object> reply = new ArrayList<>();

        try {
            String errorString = dat.getString("errorString");
            String replyIdx = dat.getString("replyIdx");
            // Uses plain string concatenation: a replyIdx of "3" gives "cdo_server_reply_3", and a
            // missing replyIdx (null from Data) gives "cdo_server_reply_null".
            String ekey = "cdo_server_reply_" + replyIdx;
            String eobfuscatedReply = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(ekey, "");
            // The entry is removed straight after it is read and before errorString is checked, so
            // each stored reply is consumed at most once, even when the exchange failed.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove(ekey).apply();
            DebugLog.d(TAG, "processReply()     errorString = " + errorString);
            // The stored reply is decoded only when no error string was passed in. Otherwise reply
            // stays empty and the error is reported downstream.
            if (errorString == null) {
                if(eobfuscatedReply != null) {
                    try {
                        if (!eobfuscatedReply.isEmpty()) {
                            // The stored text is Base64 of encrypted bytes, so it is decoded first
                            // and then decrypted. The checked exception from getBytes("UTF-8") is
                            // an IOException and is caught below.
                            String ejson = EncryptionUtil.decrypt(Base64Util.decode(eobfuscatedReply.getBytes("UTF-8")));
                            if(ejson != null){
                                JSONObject ejObj = null;
                                try {
                                    // A JSON syntax error is only printed here, so ejObj stays
                                    // null and is still handed to parseJsonReply. Any exception
                                    // raised after this point is caught below and leaves reply
                                    // empty.
                                    ejObj = new JSONObject(ejson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (ejObj != null) {
                                    DebugLog.v(TAG, "res=" + ejObj.toString(4));
                                    DebugLog.d("NewsDebug", "processReply: response = " + ejObj.toString(4));
                                }
                                reply = JsonUtil.parseJsonReply(context, ejObj, "");
                                // The raw decrypted JSON is saved to the debug config only after
                                // parseJsonReply returns without throwing.
                                CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setLastServerReply(ejson);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached on every path through the outer try, including error and empty-reply cases,
            // so the waiting threads are always released or served.
            processReply2(errorString, reply, dat);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies a server configuration object. A nonzero return code shows an error and changes no
     * settings. Code 0 copies the server values into the section configs, completes
     * configReceived, and then runs follow-up scheduling. Setters are applied in sequence, so when
     * one setting is written several times, the last write in this method is the stored value.
     */
    private void processServerConfig(settingsStore serverConfig) {

        DebugLog.d(TAG, "return code: " + serverConfig.getRet());

        DebugLog.d(TAG, "package name: " + context.getPackageName());

        if (serverConfig.getRet() != 0) {
            String eerrorMessage = null;
            String etitle = null;

            // Codes other than 11, 13, 14, 15, 16 and 99 leave both strings null. The log and
            // event then carry null, and the Toast text, built by concatenation, reads "null -
            // null".
            switch (serverConfig.getRet()) {
                case 11:
                    eerrorMessage = "Invalid binary id";
                    etitle = "Calldorado";
                    break;
                case 13:
                    eerrorMessage = "Package name already in use by another calldorado account!";
                    etitle = "Calldorado";
                    break;
                case 14:
                    eerrorMessage = "Invalid account id";
                    etitle = "Calldorado";
                    break;
                case 15:
                    eerrorMessage = "Invalid distributor id";
                    etitle = "Calldorado";
                    break;
                case 16:
                    eerrorMessage = "Tampering detected!";
                    etitle = "Calldorado";
                    break;
                // Using message from server
                case 99:
                    eerrorMessage = serverConfig.getErrorMessage();
                    etitle = "Calldorado";
                    break;
            }

            DebugLog.e(TAG, eerrorMessage);

            Bundle bundle = new Bundle();
            bundle.putString("message", eerrorMessage);
            bundle.putInt("code", serverConfig.getRet());
            // The error text and numeric code go out as a "server_config_error" event before
            // anything is shown to the user.
            IntentUtil.sendFirebaseEventIfPossibleExtended(context, "server_config_error", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, null, bundle);

            // Before Android 6 a system-alert window dialog is used, and any failure in show() is
            // swallowed. From Android 6 on, a Toast is posted to the main looper so that it is
            // created on the UI thread, whatever thread runs this worker.
            if (!DeviceUtil.isAndroid6OrAbove()) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.setMessage(eerrorMessage);
                alertDialog.setTitle(etitle);

                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            } else {
                // Final copies so the anonymous Runnable can capture the title and message.
                final String title = etitle;
                final String message = eerrorMessage;
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, title + " - " + message, Toast.LENGTH_LONG).show();
                    }
                });

            }

        } else {
            final Configs cfg = application.getConfigs();

            // The handshake flag and config version are stored before the debug-override check, so
            // they are recorded even when the rest of the configuration is ignored.
            cfg.getSessionConfig().setCfgSrvHandshake(serverConfig.getCfgSrvHandshake());

            application.getConfigs().getClientConfig().setConfigVersion(serverConfig.getConfigVersion());

            // The early return also skips everything below, including the configReceived
            // completion and the notification and receiver refresh steps.
            if (cfg.getDebugConfig().isDebugConfigSet() && !serverConfig.isOverrideDebugConfig()) {
                DebugLog.e(TAG, "Debug config is set in the debug dialog and a new conf is received from the server, the new conf is ignored");
                return;
            }

            if (serverConfig.getUpdateInterval() != cfg.getClientConfig().getUpdateInterval()) {
                cfg.getClientConfig().setUpdateInterval(serverConfig.getUpdateInterval());
            }
            cfg.getClientConfig().setSearchTimeout(serverConfig.getSearchTimeout());
            cfg.getLayoutConfig().setLayoutStyle(serverConfig.getLayoutStyle());
            cfg.getClientConfig().setMaxRetries(serverConfig.getMaxRetries());
            cfg.getClientConfig().setRequestTimeout(serverConfig.getRequestTimeout());
            cfg.getClientConfig().setStatsInterval(serverConfig.getStatsInterval());
            cfg.getLayoutConfig().setThemeColor(serverConfig.getThemeColor());
            cfg.getWicConfig().setWicEnabled(serverConfig.isWicEnabled());
            cfg.getAftercallConfig().setAftercallDelay(serverConfig.getAftercallDelay());
            cfg.getNotificationConfig().setReoptinEnabled(serverConfig.isReoptinEnabled());

            if ((cfg.getLayoutConfig().getFeatureOverride() == null || cfg.getLayoutConfig().getFeatureOverride().length() == 0) && Locale.getDefault().getLanguage().equals("en")) {
                cfg.getLayoutConfig().setAftercallFeatures(serverConfig.getDefaultEnglishFeatures());
            }
            cfg.getClientConfig().setLastConfigUpdate(serverConfig.getConfigTimestamp());

            cfg.getClientConfig().setSearchTimeout(serverConfig.getWicSearchTimeout());
            cfg.getClientConfig().setLastConfigUpdate(serverConfig.getServerTimestamp());
            cfg.getClientConfig().setCallerIdDelay(serverConfig.getCallerIdDelay());
            cfg.getClientConfig().setConfigRequestReason(serverConfig.getConfigRequestReason());
            cfg.getAftercallConfig().setAftercallDelay(serverConfig.getAftercallMinDelay());
            cfg.getNotificationConfig().setReoptinInterval(serverConfig.getReoptinInterval());
            cfg.getAftercallConfig().setAftercallTimeout(serverConfig.getAftercallTimeout());
            cfg.getActivationConfig().setDialogActivationDate(serverConfig.getDialogActivationDate());
            cfg.getClientConfig().setMissedCallDelay(serverConfig.getMissedCallDelay());
            cfg.getAftercallConfig().setShowOnMissed(serverConfig.isShowOnMissed());
            cfg.getAftercallConfig().setAftercallEnabled(serverConfig.isAftercallEnabled());
            cfg.getInAppConfig().setDynamicConfigEnabled(serverConfig.isDynamicConfigEnabled());
            cfg.getWicConfig().setWicPosition(serverConfig.getWicPosition());
            cfg.getNotificationConfig().setReoptinCount(serverConfig.getReoptinCount());
            cfg.getActivationConfig().setActivationMode(serverConfig.getActivationMode());
            cfg.getClientConfig().setStatsInterval(serverConfig.getStatsBatchInterval());
            cfg.getNotificationConfig().setNotificationTitle(serverConfig.getNotificationTitle());
            cfg.getNotificationConfig().setNotificationText(serverConfig.getNotificationText());
            cfg.getNotificationConfig().setNotificationIcon(serverConfig.getNotificationIcon());
            cfg.getLayoutConfig().setWicFeatures(serverConfig.getWicFeatures());
            cfg.getLayoutConfig().setAftercallFeatures(serverConfig.getAftercallFeatures());
            cfg.getAftercallConfig().setShowOnCompleted(serverConfig.isShowOnCompleted());
            cfg.getAftercallConfig().setAftercallTimeout(serverConfig.getAftercallMaxTimeout());
            cfg.getAftercallConfig().setShowOnNoAnswer(serverConfig.isShowOnNoAnswer());
            cfg.getClientConfig().setAdTimeout(serverConfig.getAdTimeout());


            // In white label mode the feature lists are replaced by fixed ones
            if (cfg.getDebugConfig().isWhiteLabel()) {
                cfg.getLayoutConfig().setWicFeatures("calendarlauncher,sms,native,reminder,mutemic,muteringtone");
                cfg.getLayoutConfig().setAftercallFeatures("native,cards,sms,native,reminder,more");
            }


            if (serverConfig.getWicPosition() != null) {
                cfg.getWicConfig().setWicPosition(serverConfig.getWicPosition());
            }

            // Stored country codes are kept unless the server sends a list.
            if (serverConfig.getCountryCodes() != null) {
                cfg.getClientConfig().setCountryCodes(serverConfig.getCountryCodes());
            }

            //if delayEnableActiondMode is set to -1, this is simply a flag for not changing currentDelay
            //0 - disabled
            //1 - enabled
            if (serverConfig.getDelayEnableMode() != -1) {
                // Any value other than -1 and 0 enables the delay. For example, 2 falls into
                // default and sets it to true.
                switch (serverConfig.getDelayEnableMode()) {
                    case 0:
                        cfg.getClientConfig().setDelayEnabled(false);
                        break;
                    case 1:
                        cfg.getClientConfig().setDelayEnabled(true);
                        break;
                    default:
                        cfg.getClientConfig().setDelayEnabled(true);
                        break;
                }
            }

            // Raises a start count of zero to one, so it is never left at zero after a successful
            // configuration.
            if (application.getConfigs().getClientConfig().getStartCount() == 0) {
                application.getConfigs().getClientConfig().setStartCount(1);
            }


            cfg.getWicConfig().setWicMinimized(serverConfig.isWicMinimized());
            cfg.getWicConfig().setLockedVersionCode(serverConfig.getLockedVersionCode());

            cfg.getClientConfig().setDlListEnabled(serverConfig.isDlListEnabled());

            if (serverConfig.getUserEmail() != null) {
                cfg.getSessionConfig().setUserEmail(serverConfig.getUserEmail());
            }
            cfg.getWicConfig().setWicTimeout(serverConfig.getWicTimeout());
            cfg.getNotificationConfig().setNotificationDelay(serverConfig.getNotificationDelay());

            cfg.getClientConfig().setLastConfigUpdate(System.currentTimeMillis());

            DebugLog.d(TAG,
                    "procesConfig() serverConfig.getRet() = " + serverConfig.getRet() + ", getCfgSrvHandshake() = "
                            + application.getConfigs().getSessionConfig().getCfgSrvHandshake());

            SharedPreferences sharedPrefs = context.getSharedPreferences("cdo_test_converstion_stat", Context.MODE_PRIVATE);
            if (!sharedPrefs.getBoolean("first_init_start_call", false)) {
                sharedPrefs.edit().putBoolean("first_init_start_call", true).commit();
                if (HistoryUtil.hasUserBeenOnLowerVersionsThanTarget(context, "8.6.0.0")) {
                    if (cfg.getActivationConfig().isStatsEnabled()) {
                        StatsReceiver.broadcastStats(context, "first_sdk_start_call", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "first_sdk_start_call", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, null);
                    }

                } else {
                    StatsReceiver.broadcastStats(context, "first_sdk_start_call", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "first_sdk_start_call", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, null);
                }

            }
            if (serverConfig.getRet() == 0) {
                if (!application.getConfigs().getSessionConfig().getCfgSrvHandshake()) {
                    application.getConfigs().getSessionConfig().setCfgSrvHandshake(true);

                    cfg.getSessionConfig().setSdkInitialized(true);
                    CalldoradoEventsManager.getInstance().finishedLoadingSDK(context);

                    SharedPreferences sharedPrefs2 = context.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);
                    // firstHandshakeSent is written only inside the stats-enabled branch. With
                    // stats disabled the flag stays false, and the events are tried again on a
                    // later first handshake.
                    if (!sharedPrefs2.getBoolean("firstHandshakeSent", false)) {
                        if (cfg.getActivationConfig().isStatsEnabled()) {
                            if (!CampaignUtil.isOrganicUser(context)) {
                                StatsReceiver.broadcastStats(context, "sdk_first_handshake_campaign", null);
                            }
                            StatsReceiver.broadcastStats(context, "sdk_first_handshake", null);
                            sharedPrefs2.edit().putBoolean("firstHandshakeSent", true).commit();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // The night-mode bits of the current configuration are read only
                                // on API 29 and above. A "dark_mode_enabled" stat is sent only
                                // when night mode is on.
                                int currentNightMode = context.getResources().getConfiguration().uiMode
                                        & Configuration.UI_MODE_NIGHT_MASK;
                                switch (currentNightMode) {
                                    case Configuration.UI_MODE_NIGHT_NO:
                                        // Night mode is not active, we're using the light theme
                                        break;
                                    case Configuration.UI_MODE_NIGHT_YES:
                                        // Night mode is active, we're using dark theme
                                        Calldorado.sendStat(context, "dark_mode_enabled");
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            cfg.getNotificationConfig().setEnableReoptinFrom(serverConfig.getEnableReoptinFrom());
            cfg.getNotificationConfig().setReoptinStartDay(serverConfig.getReoptinStartDay());

            cfg.getActivationConfig().setDialogActivationDate(serverConfig.getDialogActivationOverride());

            cfg.getAftercallConfig().setAftercallEnabled(serverConfig.isAftercallForContacts());
            cfg.getAftercallConfig().setAftercallEnabled(serverConfig.isAftercallForContacts());
            cfg.getClientConfig().setThirdPartyEnabled(serverConfig.isThirdPartyEnabled());
            cfg.getClientConfig().setOverlayEnabled(serverConfig.isOverlayEnabled());
            cfg.getClientConfig().setDlListEnabled(serverConfig.isDlListRequired());
            cfg.getClientConfig().setCacheTime(serverConfig.getCacheTime());
            cfg.getClientConfig().setCacheSize(serverConfig.getCacheSize());
            cfg.getAftercallConfig().setShowOnUnknownCaller(serverConfig.isShowOnUnknownCaller());
            cfg.getNotificationConfig().setReoptinEndDay(serverConfig.getReoptinEndDay());
            cfg.getNotificationConfig().setReoptinCount(serverConfig.getReoptinMaxCount());
            cfg.getClientConfig().setCacheTime(serverConfig.getCacheTime());
            cfg.getClientConfig().setCacheSize(serverConfig.getCacheSize());
            cfg.getAftercallConfig().setShowOnUnknownCaller(serverConfig.isShowOnUnknownCaller());
            cfg.getNotificationConfig().setReoptinEndDay(serverConfig.getReoptinEndDay());
            cfg.getNotificationConfig().setReoptinCount(serverConfig.getReoptinMaxCount());
            cfg.getNotificationConfig().setReoptinCount(serverConfig.getReoptinDefaultCount());
            cfg.getNotificationConfig().setNotificationChannel(serverConfig.getNotificationChannel());
            cfg.getActivationConfig().setOptinRequired(serverConfig.isOptinRequired());
            cfg.getActivationConfig().setOptinDialogEnabled(serverConfig.isOptinDialogEnabled());
            cfg.getActivationConfig().setOptinRequired(serverConfig.isOptinForced());
            cfg.getActivationConfig().setOptinDialogDelay(serverConfig.getOptinDialogDelay());
            cfg.getActivationConfig().setOptinDialogCount(serverConfig.getOptinDialogCount());
            cfg.getWicConfig().setWicSize(serverConfig.getWicSize());
            cfg.getWicConfig().setWicTimeout(serverConfig.getWicMaxTimeout());
            cfg.getAftercallConfig().setCardsEnabled(serverConfig.isCardsEnabled());
            cfg.getWicConfig().setWicEnabled(serverConfig.isWicDefault());
            cfg.getAftercallConfig().setAdsEnabled(serverConfig.isAdsEnabled());
            cfg.getAftercallConfig().setNativeEnabled(serverConfig.isNativeEnabled());
            cfg.getInAppConfig().setInAppInterval(serverConfig.getInAppInterval());
            cfg.getInAppConfig().setInAppEnabled(serverConfig.isInAppEnabled());
            cfg.getInAppConfig().setInAppEnabled(serverConfig.isInAppDefault());
            cfg.getSessionConfig().setUserEmail(serverConfig.getAccountEmail());
            cfg.getClientConfig().setSpamThreshold(serverConfig.getSpamThreshold());
            cfg.getClientConfig().setSpamEnabled(serverConfig.isSpamEnabled());
            cfg.getClientConfig().setBlockingEnabled(serverConfig.isBlockingEnabled());
            cfg.getClientConfig().setContactsEnabled(serverConfig.isContactsEnabled());
            cfg.getClientConfig().setCallLogEnabled(serverConfig.isCallLogEnabled());
            cfg.getClientConfig().setLocationEnabled(serverConfig.isLocationEnabled());
            cfg.getClientConfig().setHistoryEnabled(serverConfig.isHistoryEnabled());
            cfg.getClientConfig().setNewsEnabled(serverConfig.isNewsEnabled());
            cfg.getClientConfig().setWeatherEnabled(serverConfig.isWeatherEnabled());
            cfg.getNotificationConfig().setNotificationDelay(serverConfig.getNotificationMinDelay());
            cfg.getNotificationConfig().setNotificationSound(serverConfig.isNotificationSound());
            cfg.getNotificationConfig().setNotificationVibrate(serverConfig.isNotificationVibrate());
            cfg.getAftercallConfig().setReminderEnabled(serverConfig.isReminderEnabled());
            cfg.getAftercallConfig().setShowOnCompleted(serverConfig.isShowOnCompletedDefault());

            cfg.getLayoutConfig().setThemeColor(serverConfig.getAccentColor());
            if (!cfg.getDebugConfig().isWhiteLabel()) {
                cfg.getLayoutConfig().setAftercallFeatures(serverConfig.getContactFeatures());
            }

            cfg.getLayoutConfig().setFeatureOrder(serverConfig.getFeatureOrder());
            cfg.getClientConfig().setAdProvider(serverConfig.getAdProvider());
            cfg.getNotificationConfig().setReoptinEnabled(serverConfig.isReoptinDefault());
            cfg.getNotificationConfig().setNotificationDelay(serverConfig.getNotificationMaxDelay());

            cfg.getLayoutConfig().setMaxFeatures(serverConfig.getMaxFeatures());
            if (!cfg.getDebugConfig().isWhiteLabel()) {
                cfg.getLayoutConfig().setAftercallFeatures(serverConfig.getUnknownCallerFeatures());
            }
            cfg.getLayoutConfig().setMaxFeatures(serverConfig.getMaxFeatures());
            if (!cfg.getDebugConfig().isWhiteLabel()) {
                cfg.getLayoutConfig().setAftercallFeatures(serverConfig.getUnknownCallerFeatures());
            }
            cfg.getAftercallConfig().setSmsEnabled(serverConfig.isSmsEnabled());
            cfg.getAftercallConfig().setShowOnUnknownCaller(serverConfig.isShowOnUnknownCallerDefault());
            cfg.getAftercallConfig().setSmsEnabled(serverConfig.isSmsDefault());
            cfg.getAftercallConfig().setShowOnMissed(serverConfig.isShowOnMissedDefault());
            cfg.getAftercallConfig().setShowOnCompleted(serverConfig.isShowOnCompletedForced());

            cfg.getAftercallConfig().setReminderEnabled(serverConfig.isReminderDefault());
            cfg.getAftercallConfig().setAdsEnabled(serverConfig.isAdsDefault());
            cfg.getAftercallConfig().setCardsEnabled(serverConfig.isCardsDefault());
            cfg.getAftercallConfig().setMuteEnabled(serverConfig.isMuteEnabled());
            cfg.getAftercallConfig().setAftercallEnabled(serverConfig.isAftercallDefault());
            cfg.getInAppConfig().setInAppEnabled(serverConfig.isInAppForced());
            cfg.getInAppConfig().setDynamicConfigEnabled(serverConfig.isDynamicConfigDefault());
            cfg.getInAppConfig().setInAppMessagesEnabled(serverConfig.isInAppMessagesEnabled());
            cfg.getInAppConfig().setInAppMessageLimit(serverConfig.getInAppMessageLimit());
            cfg.getInAppConfig().setInAppTitle(serverConfig.getInAppTitle());
            cfg.getInAppConfig().setInAppText(serverConfig.getInAppText());
            cfg.getInAppConfig().setInAppUrl(serverConfig.getInAppUrl());
            cfg.getInAppConfig().setInAppImage(serverConfig.getInAppImage());
            cfg.getInAppConfig().setInAppButton(serverConfig.getInAppButton());

            // Signals anything awaiting configReceived. It runs after the bulk copy, but before
            // the third-party fallback and version-code steps below, which can still change
            // settings.
            application.configReceived.complete(null);

            // When an unaccepted library exists and fallback is enabled, the fallback ad unit,
            // update interval, staging flag and ad provider replace the values set above, and
            // third-party support is switched off.
            if (ThirdPartyManager.hasUnacceptedLibrary(context) && cfg.getClientConfig().isThirdPartyFallbackEnabled()) {
                cfg.getClientConfig().setFallbackAdUnit(serverConfig.getFallbackAdUnit());
                cfg.getClientConfig().setUpdateInterval(serverConfig.getLibraryUpdateInterval());
                cfg.getClientConfig().setStaging(serverConfig.isFallbackStaging());

                cfg.getClientConfig().setAdProvider(serverConfig.getFallbackAdProvider());
                cfg.getClientConfig().setThirdPartyEnabled(false);
            }

            // With an "install" disclaimer that has not been accepted, the activation date just
            // stored is passed to PermissionsUtil.
            if (cfg.getClientConfig().getDisclaimerType().equals("install") && !PermissionsUtil.isCalldoradoAccepted(context)) {

                PermissionsUtil.setDialogActivationDate(context, cfg.getActivationConfig().getDialogActivationDate());

            }

            // An "update" disclaimer is cleared from pending once a configuration arrives.
            if (cfg.getClientConfig().getDisclaimerType().equals("update")) {
                cfg.getClientConfig().setDisclaimerPending(false);
            }


            if (!TextUtils.isEmpty(serverConfig.getVersionCodes())) {
                String[] versionSplit;
                try {
                    versionSplit = serverConfig.getVersionCodes().split(";");

                    for (String eversionCode : versionSplit) {
                        int versionCode = Integer.valueOf(eversionCode.split("=")[1]);
                        // An entry whose name contains both words is treated as "default", because
                        // that check comes first.
                        if (eversionCode.contains("default")) {
                            cfg.getWicConfig().setDefaultVersionCode(versionCode);
                        } else if (eversionCode.contains("locked")) {
                            cfg.getWicConfig().setLockedVersionCode(versionCode);
                        }
                    }

                } catch (Exception e) {
                    DebugLog.e(TAG, e.getMessage());
                }
            }


            // These follow-up steps run only after the settings are stored, because they read the
            // updated Configs. Clearing the request reason marks the request as handled.
            NotificationUtil.scheduleReoptinNotifications(context);
            NotificationUtil.initAftercallNotificationList(cfg);
            application.getReceiverStateManager().refresh("endreceiver config");
            cfg.getClientConfig().setConfigRequestReason("");


            // The server can only set these permission flags to true here. Clearing them happens
            // elsewhere.
            if (serverConfig.isPermissionCallbackRequested()) {
                cfg.getSessionConfig().setPermissionCallbackRequested(true);
            }
            if (serverConfig.isPermissionRefreshRequested()) {
                cfg.getSessionConfig().setPermissionRefreshRequested(true);
            }

            if (cfg.getSessionConfig().hasPendingPermissionCallback()) {
                CalldoradoPermissionHandler.sendCallback(context, null, null,null);
            }
        }
    }

    /**
     * Stores a search result and wakes or informs whoever is waiting for it. In manual-search mode
     * the result is reported through SearchResultDispatcher. Otherwise it is stored under
     * AbstractReceiver.searchLock, and any receiver thread waiting there is woken.
     */
    private void processSearch(Search search, Data dat) {
        // Records when the server result arrived, under the INVESTIGATION_KEY_SERVER_RESULT key.
        PrefsHelper.recordCurrentTime(context, "INVESTIGATION_KEY_SERVER_RESULT");
        boolean searchFromWic = dat.getBoolean("searchFromWic", false);

        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        // The previously cached number is applied to the result before the cache is overwritten
        // with the result's own number on the next line. Swapping these two lines would make the
        // result pick up its own number instead.
        Search.applyPhoneNumber(app.getSearchCache().getLastPhoneNumber(), search);
        app.getSearchCache().setLastPhoneNumber(search.getPhoneNumber());
        Configs cfg = app.getConfigs();
        DebugLog.d(TAG, "cfg.isManualSearch()=" + cfg.getClientConfig().isManualSearch());

        if (cfg.getClientConfig().isManualSearch()) {
            // A result with no items still gets its phone number applied, so consumers of an empty
            // result can see which number was searched.
            if (search.getItems() == null || search.getItems().isEmpty()) {
                Search.applyPhoneNumber(search.getPhoneNumber(), search);
            }
            if (searchFromWic) {
                DebugLog.d(TAG, "searchFromWic=true");
                cfg.getWicConfig().setSearch(search, TAG + " 1");
            } else {
                cfg.getClientConfig().setSearch(search, TAG + " 1");
            }

            // The manual path clears the flag and reports through the dispatcher. It does not call
            // notifyAll.
            AbstractReceiver.searchActive = false;

            // A return code of 0 counts as a successful identification and triggers the success
            // stat. Any other code is reported as ERROR_SERVER_NO_RESULT.
            if (search.getRet() == 0) {
                DebugLog.d(TAG, "search.getRet() == 0");
                StatsReceiver.broadcastStats(context, "call_identify_success", null);

                SearchResultDispatcher.getInstance(context).onSearchSuccess(searchFromWic);
            } else {
                SearchResultDispatcher.getInstance(context).onSearchFailed("ERROR_SERVER_NO_RESULT");
            }
        } else {
            synchronized (AbstractReceiver.searchLock) {
                DebugLog.d(TAG, "Lock held by processSearch: " + AbstractReceiver.searchLock.isHeldByCurrentThread());
                if (search.getItems() == null || search.getItems().isEmpty()) {
                    Search.applyPhoneNumber(search.getPhoneNumber(), search);
                }
                if (searchFromWic) {
                    cfg.getWicConfig().setSearch(search, TAG + " 2");
                }

                // In automatic mode the client config always receives the result, and the WIC
                // config receives it too when the search came from WIC.
                cfg.getClientConfig().setSearch(search, TAG + " 2");

                // Threads are notified only if a receiver is still waiting. Otherwise the result
                // is simply stored for later reads.
                if (AbstractReceiver.searchActive) {
                    notifySearchReady();
                }
            }
        }
    }

    /**
     * Must be called while holding the searchLock monitor, because Object.notifyAll throws
     * IllegalMonitorStateException otherwise. The flag is cleared before notifying, so woken
     * threads see searchActive false and stop waiting.
     */
    private void notifySearchReady() {
        if (AbstractReceiver.searchActive) {
            DebugLog.d("ReceiverThread", "Search ready. Notifying threads.");
            AbstractReceiver.searchActive = false;
            Search.onSearchReady(context);
            AbstractReceiver.searchLock.notifyAll();
        } else {
            DebugLog.w("ReceiverThread",
                    "searchActive was already false when the reply arrived...");
        }
    }


    private void processUxoReply(unknownCallerPermission i) {
        // Stores the parsed object in the aftercall config as received.
        application.getConfigs().getAftercallConfig().setUnknownCallerPermission((unknownCallerPermission) i);
    }


    private void processAcList(unknownCallerLayout i) {
        Configs cfg = application.getConfigs();
        // The object's JSON form is logged before it is stored in the aftercall config.
        DebugLog.d(TAG, "acList=" + unknownCallerLayout.toJson(i).toString());
        cfg.getAftercallConfig().setUnknownCallerLayout((unknownCallerLayout) i);
    }

    /**
     * Stores the host-app data configuration, then sends the "com.calldorado.thirdparties.configs"
     * action to every receiver that registered for it. Each send names the receiver's component
     * explicitly. The same Intent is reused, with its component replaced on each pass, and any
     * failure is only printed.
     */
    private void processHostAppDataConfig(HostAppDataConfig i) {
        if (HostAppDataConfig.toJson(i) != null) {
            DebugLog.d(TAG, "processGetHostAppData = " + HostAppDataConfig.toJson(i).toString());
        }

        application.getConfigs().getInAppConfig().setHostAppDataConfig((HostAppDataConfig) i);

        try {
            Intent intent = new Intent("com.calldorado.thirdparties.configs");

            List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolveInfo : list) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(
                        activityInfo.applicationInfo.packageName,
                        activityInfo.name));
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the pending host-app data into the current list by key, then clears the pending
     * config. For example, current [a=1, b=2] and pending [b=5, c=7] become [a=1, b=5, c=7]. If
     * either config is null, the exception is logged and nothing is saved. A key repeated in
     * pending updates the entry added by its first occurrence.
     */
    private void processPutHostAppData() {
        Configs configs = application.getConfigs();
        try {
            HostAppDataConfig tp = configs.getInAppConfig().getHostAppDataConfig();
            HostAppDataConfig temp = configs.getInAppConfig().getPendingHostAppDataConfig();
            for (int i = 0; i < temp.getList().size(); i++) {
                int position = -1;
                HostAppData data = temp.getList().get(i);
                for (int j = 0; j < tp.getList().size(); j++) {
                    if (tp.getList().get(j).getKey().equals(data.getKey())) {
                        position = j;
                        break;
                    }
                }
                if (position != -1) {
                    tp.getList().get(position).setValue(data.getValue());
                } else {
                    tp.getList().add(data);
                }
            }
            configs.getInAppConfig().setHostAppDataConfig(tp);
            configs.getInAppConfig().setPendingHostAppDataConfig(null);
            DebugLog.d(TAG, "processPutHostAppData = " + HostAppDataConfig.toJson(tp).toString());
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    /**
     * A null response or an empty address list disables the DL list. Otherwise the list is stored
     * and its index reset to 0, so use starts from the first address.
     */
    private void processDlList(ApiResponse i) {

        Configs configs = application.getConfigs();
        ApiResponse DL_LIST = i;

        if (DL_LIST == null || DL_LIST.getAddresses() == null
                || DL_LIST.getAddresses().size() == 0) {
            configs.getClientConfig().setDlListEnabled(false);
        } else {
            configs.getClientConfig().setDlList(DL_LIST);
            configs.getClientConfig().setDlListIndex(0);
        }
    }


    private void processXmlReply(CalldoradoXML i) {
        DebugLog.d(TAG, "return code: " + i.getRet());

        // Only XML with return code 0 is used. It is stored first and then parsed into the
        // attribute singleton.
        if (i.getRet() == 0) {
            XMLAttributes xmlAttributes = XMLAttributes.getInstance(context);
            xmlAttributes.setXml(context, i);
            xmlAttributes.parseXML(i);
        }
    }

    /**
     * Success needs a null errorString and a non-empty list. The communication-error count is
     * reset once per reply, and each item is handled in list order. Items of an unrecognized type
     * are skipped. The error branch also runs when errorString is null but the list is empty, for
     * example after a decryption failure.
     */
    public void processReply2(String errorString, List reply, Data dat) {
        DebugLog.trace(TAG);
        if (errorString == null && reply != null && reply.size() != 0) {

            DebugLog.d(TAG, "comm ok ");
            application.getConfigs().getClientConfig().resetCommunicationErrors();
            for (Object i : reply) {
                if (i instanceof settingsStore) {
                    processServerConfig((settingsStore) i);
                } else if (i instanceof Search) {
                    DebugLog.d(TAG, "reply = " + reply);
                    processSearch((Search) i, dat);
                } else if (i instanceof ApiResponse) {
                    processDlList((ApiResponse) i);
                } else if (i instanceof CalldoradoXML) {
                    processXmlReply((CalldoradoXML) i);
                } else if (i instanceof unknownCallerPermission) {
                    processUxoReply((unknownCallerPermission) i);
                } else if (i instanceof unknownCallerLayout) {
                    processAcList((unknownCallerLayout) i);
                } else if (i instanceof HostAppDataConfig) {
                    processHostAppDataConfig((HostAppDataConfig) i);
                } else if (i instanceof String) {
                    String tempVal = (String) i;
                    // "referral" and "kill-staging" match ignoring case. "kill-staging" flips the
                    // staging flag, so two such items in one reply leave it unchanged.
                    if ("referral".equalsIgnoreCase(tempVal)) {
                        application.getConfigs().getClientConfig().setReferralReceived(true);
                        DebugLog.d(TAG, "ReferrerTrack = received by server");
                    }
                    if ("kill-staging".equalsIgnoreCase(tempVal)) {
                        application.getConfigs().getClientConfig().setStaging(!application.getConfigs().getClientConfig().isStaging());
                    }

                    // This match is case-sensitive, unlike the two above. It merges host-app data
                    // that was queued by an earlier put.
                    if (("dynamic-config-put").equals(tempVal)) {
                        processPutHostAppData();
                    }
                }
            }
        } else {
            if (reply == null || reply.size() == 0) {
                DebugLog.e(TAG, "ERROR!!!!! reply list is empty or null!!");
            }
            DebugLog.e(TAG, "ERROR!!!!! COMM_END COMMUNICATION ERROR: " + errorString);

            // Under the search lock, the error is counted, searchActive is cleared, the events
            // manager is told about the failure, and every waiting receiver thread is woken.
            // Waiting threads therefore do not stay blocked when the exchange fails.
            synchronized (AbstractReceiver.searchLock) {
                application.getConfigs().getClientConfig().registerCommunicationError();
                AbstractReceiver.searchActive = false;
                CalldoradoEventsManager.getInstance().onLoadingError(errorString, context);

                AbstractReceiver.searchLock.notifyAll();
            }
        }
    }

    /**
     * Always returns success, so WorkManager does not retry, even when the reply was ignored or
     * failed. A missing senderClidInit reads as null and fails the bndi comparison, so the stored
     * reply is left unprocessed.
     */
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {

        DebugLog.d(TAG, " communication work started ...");

        Data data = getInputData();
        String senderClidInit = null;
        try {
            senderClidInit = data.getString("senderClidInit");
        } catch (Exception e) {
            DebugLog.d(TAG, "No senderPid - old client");
        }

        if (senderClidInit != null && senderClidInit.equals(application.getConfigs().getSessionConfig().getBndi())) {
            processStoredReply(data);
        } else {
            DebugLog.d(TAG, "SenderGuidInit (" + senderClidInit + ") != Application bndi (" + application.getConfigs().getSessionConfig().getBndi() + "). Ignore");
        }

        return Result.success();
    }

}
