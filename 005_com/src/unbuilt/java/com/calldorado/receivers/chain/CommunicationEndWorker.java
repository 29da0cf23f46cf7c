/*
 * Runs as a background job after a server exchange and applies the stored server reply to the
 * SDK's local state. doWork first checks that the sender id in the input data matches the
 * session's bndi value. processStoredReply then reads the reply saved in default shared
 * preferences under an index, removes it, decodes and decrypts it, and parses it into a list of
 * typed objects. handleReply passes each object to a process method that writes config stores,
 * search results, server addresses, layout XML, card lists or host-app data. Search handling and
 * the error path share AbstractReceiver.lock and AbstractReceiver.searchInProgress with the
 * receivers, so threads waiting for a search result get woken.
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
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.calldorado.data.ServerAddresses;
import com.calldorado.log.ClogLogger;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.search.Search;
import com.calldorado.search.manual_search.ManualSearchHandler;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.card_list.CardList;
import com.calldorado.ui.aftercall.follow_up_list.FollowUpLists;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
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

/**
 * The job is stateless apart from the context and the application singleton, so all lasting
 * effects go into the config stores, shared preferences, broadcasts and AbstractReceiver's static
 * flag and lock.
 */
public class CommunicationEndWorker extends CoroutineWorker {
    private static final String TAG = CommunicationEndWorker.class.getSimpleName();

    private final Context context;
    /**
     * Resolved once in the constructor and reused by every process method; processSearch and
     * processStoredReply look the singleton up again instead of using this field.
     */
    private final CalldoradoApplication application;


    public CommunicationEndWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        application = CalldoradoApplication.getInstance(context);
    }

    /**
     * The input data carries "errorString" and "replyIdx"; the reply text itself is not passed in,
     * but is read from preferences under a key built from the index. On the success path the text
     * is turned into UTF-8 bytes, Base64-decoded, decrypted, parsed as JSON and turned into a list
     * of typed objects by JsonUtil.parseJsonReply. handleReply is reached whether or not parsing
     * worked, and an empty list sends it down the error branch.
     */
    private void processStoredReply(Data intent) {

        List reply = null;
        String errorString;

        try {

            errorString = intent.getString("errorString");

            // For example, replyIdx "3" gives the key "cdo_server_reply_3". If replyIdx is absent,
            // Data.getString returns null and string concatenation yields "cdo_server_reply_null".
            String dataKey = "cdo_server_reply_" + intent.getString("replyIdx");

            String payload = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(dataKey, "");
            // The entry is removed before it is decoded, so each stored reply is consumed once. If
            // decoding later fails, a second run with the same index finds only the "" default and
            // treats it as an empty reply.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove(dataKey).apply();

            ClogLogger.logDebug(TAG, "processReply()     errorString = " + errorString);

            // The list starts empty rather than null, so each failure below (empty payload, decode
            // or decrypt exception, null decrypt result) reaches handleReply with size 0 and takes
            // the communication-error branch.
            reply = new ArrayList<>();
            if (errorString == null && payload != null) {
                try {
                    if (!payload.isEmpty()) {
                        byte[] ungzipped = payload.getBytes("UTF-8");

                        ungzipped = Base64Util.decode(ungzipped);

                        String reps = EncryptionUtil.decrypt(ungzipped);

                        if (reps != null) {

                            JSONObject res = null;
                            try {
                                // A malformed JSON string only prints a stack trace here. res then
                                // stays null and is still passed to parseJsonReply below.
                                res = new JSONObject(reps);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (res != null) {
                                ClogLogger.logInfo(TAG, "res=" + res.toString(4));
                                ClogLogger.logDebug("NewsDebug", "processReply: response = " + res.toString(4));
                            }

                            reply = JsonUtil.parseJsonReply(context, res, "");

                            // The last server response is recorded only when decryption returned
                            // text. It is recorded after parsing, so it is kept even if parsing
                            // produced an empty list.
                            CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setLastServerResponse(reps);
                        }

                    }

                } catch (IOException io) {
                    io.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Any exception thrown while handleReply dispatches the items escapes to the outer
            // catch and is only printed, so the items later in the list are not processed.
            handleReply(errorString, reply, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-zero return code stops the method right after a notice is shown, and none of the
     * config below is applied. Codes 15, 14, 11, 13 and 16 map to fixed messages, 99 uses the
     * server's own message, and any other code leaves the message and title null. On a zero code,
     * every server value is copied into the matching config store. After that come one-time
     * handshake statistics, third-party consent text, layout settings, notification scheduling and
     * a sync.
     */
    private void processConfig(ServerConfig serverConfig) {
        ClogLogger.logDebug(TAG, "return code: "
                + serverConfig.getRet());
        ClogLogger.logDebug(TAG, "package name: " + context.getPackageName());
        if (serverConfig.getRet() != 0) // != clidSucess
        {
            String message = null;
            String title = null;
            switch (serverConfig.getRet()) {
                case 15:
                    message = "Invalid distributor id";
                    title = "Calldorado";
                    break;
                case 14:
                    message = "Invalid account id";
                    title = "Calldorado";
                    break;
                case 11:
                    message = "Invalid binary id";
                    title = "Calldorado";
                    break;
                case 13:
                    message = ("Package name already in use by another calldorado account!");
                    title = "Calldorado";
                    break;
                case 16:
                    message = "Tampering detected!";
                    title = "Calldorado";
                    break;
                case 99:
                    message = serverConfig.getMessage();
                    title = "Calldorado";
                    break;
                default:
                    break;
            }
            ClogLogger.logError(TAG, message);


            // Before Android 6 the notice is a dialog with the TYPE_SYSTEM_ALERT window type,
            // which lets it open without an activity. A failure in show() is swallowed so the job
            // still completes.
            if (!DeviceUtil.isAndroid6OrAbove()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                final AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.setMessage(message);
                alertDialog.setTitle(title);

                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            } else {
                final String titleCopy = title;
                final String messageCopy = message;
                // On Android 6 and above a long Toast is used instead. It is posted to the main
                // looper because the worker thread has no looper to show it from. For example,
                // code 14 shows the title, a dash and "Invalid account id".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, titleCopy + " - " + messageCopy, Toast.LENGTH_LONG).show();
                    }
                });
            }

            return;
        }
        // Session data and the refresh interval are written before the debug check below, so they
        // are updated even when a debug-dialog config blocks the rest of the server config.
        Configs configs = application.getConfigs();
        configs.getSessionConfig()
                .setSessionData(serverConfig.getSessionData());

        application.getConfigs()
                .getClientConfig().setConfigRefreshInterval(serverConfig.getConfigRefreshInterval());
        // When a config is set in the debug dialog and the server does not set its override flag,
        // the method returns here. That skips every later field, the handshake stats,
        // lastConfigUpdate, notification scheduling and the sync.
        if (configs.getDebugConfig().isDebugConfigSet() && !serverConfig.isOverrideDebugConfig()) {
            ClogLogger.logError(TAG, "Debug config is set in the debug dialog "
                    + "and a new conf is received from the server, the new conf is ignored");
            return;
        }

        if (serverConfig.getConfigRevision() != configs.getClientConfig().getConfigRevision()) {
            configs.getClientConfig().setConfigRevision(serverConfig.getConfigRevision());
        }

        configs.getClientConfig()
                .setSdkMode(serverConfig.getSdkMode());
        configs.getLayoutConfig()
                .setLayoutVersion(serverConfig.getLayoutVersion());
        configs.getClientConfig()
                .setMaxRetries(serverConfig.getMaxRetries());
        configs.getClientConfig()
                .setCallerIdMode(serverConfig.getCallerIdMode());
        configs.getClientConfig()
                .setSearchTimeout(serverConfig.getSearchTimeout());
        configs.getLayoutConfig()
                .setAftercallCards(serverConfig.getAftercallCards());
        configs.getWicConfig()
                .setWicLayout(serverConfig.getWicLayout());
        configs.getAftercallConfig()
                .setAftercallTimeout(serverConfig.getAftercallTimeout());
        configs.getFeatureConfig()
                .setNewsMode(serverConfig.getNewsMode());
        // The server default card order is applied only when no custom card order is stored (null
        // or empty) and the device language code is exactly "en".
        if ((configs.getLayoutConfig()
                .getCustomCardOrder() == null ||
                configs.getLayoutConfig()
                        .getCustomCardOrder()
                        .length() == 0) && Locale.getDefault()
                .getLanguage()
                .equals("en")) {
            configs.getLayoutConfig()
                    .setCardOrder(serverConfig.getDefaultCardOrder());
        }
        configs.getClientConfig()
                .setIncomingCallMode(serverConfig.getIncomingCallMode());
        configs.getClientConfig()
                .setMissedCallMode(serverConfig.getMissedCallMode());
        configs.getClientConfig()
                .setOutgoingCallMode(serverConfig.getOutgoingCallMode());
        configs.getClientConfig()
                .setNoAnswerMode(serverConfig.getNoAnswerMode());
        configs.getClientConfig()
                .setBlockingMode(serverConfig.getBlockingMode());

        configs.getAftercallConfig()
                .setAdPosition(serverConfig.getAdPosition());
        configs.getFeatureConfig()
                .setRatingMode(serverConfig.getRatingMode());
        configs.getAftercallConfig()
                .setCallSummaryMode(serverConfig.getCallSummaryMode());
        configs.getActivationConfig()
                .setActivationDelay(serverConfig.getActivationDelay());
        configs.getClientConfig()
                .setUnknownCallerMode(serverConfig.getUnknownCallerMode());
        configs.getAftercallConfig()
                .setAftercallDelay(serverConfig.getAftercallDelay());
        configs.getAftercallConfig()
                .setAftercallMode(serverConfig.getAftercallMode());
        configs.getInAppConfig()
                .setInAppMode(serverConfig.getInAppMode());
        configs.getWicConfig()
                .setWicTheme(serverConfig.getWicTheme());
        configs.getFeatureConfig()
                .setPromoMode(serverConfig.getPromoMode());
        configs.getActivationConfig()
                .setReoptinMode(serverConfig.getReoptinMode());
        configs.getClientConfig()
                .setSearchUrl(serverConfig.getSearchUrl());
        configs.getFeatureConfig()
                .setSurveyMode(serverConfig.getSurveyMode());
        configs.getFeatureConfig()
                .setSurveyUrl(serverConfig.getSurveyUrl());
        configs.getFeatureConfig()
                .setSurveyInterval(serverConfig.getSurveyInterval());
        configs.getLayoutConfig()
                .setActionOrder(serverConfig.getActionOrder());
        configs.getLayoutConfig()
                .setCardOrder(serverConfig.getCardOrder());
        configs.getAftercallConfig()
                .setSpamThreshold(serverConfig.getSpamThreshold());
        configs.getAftercallConfig()
                .setCallSummaryStyle(serverConfig.getCallSummaryStyle());
        configs.getClientConfig()
                .setCallLogMode(serverConfig.getCallLogMode());
        // The debug force-default flag replaces the server's action order and card order with a
        // fixed layout after the server values have been written.
        if (configs.getDebugConfig()
                .isForceDefaultLayout()) {
            configs.getLayoutConfig()
                    .setActionOrder("calendarlauncher,sms,native,reminder,mutemic,muteringtone");
            configs.getLayoutConfig()
                    .setCardOrder("native,cards,sms,native,reminder,more");
        }
        if (serverConfig.getWicTheme() != null) {
            configs.getWicConfig()
                    .setWicTheme(serverConfig.getWicTheme());
        }
        if (serverConfig.getNotificationMode() != null) {
            configs.getClientConfig()
                    .setNotificationMode(serverConfig.getNotificationMode());
        }
        // An auto-search state of -1 leaves the stored setting unchanged. 0 disables auto-search,
        // and 1 or any other value (for example 2) enables it.
        if (serverConfig.getAutoSearchState() != -1) {
            switch (serverConfig.getAutoSearchState()) {

                case 0:
                    configs.getClientConfig()
                            .setAutoSearchEnabled(false);
                    break;
                case 1:
                    configs.getClientConfig()
                            .setAutoSearchEnabled(true);
                    break;
                default:
                    configs.getClientConfig()
                            .setAutoSearchEnabled(true);
                    break;
            }

        }

        // A stored launch count of 0 is raised to 1 on the first successful config, so the count
        // starts at 1.
        if (application.getConfigs()
                .getClientConfig()
                .getLaunchCount() == 0) {
            application.getConfigs()
                    .getClientConfig()
                    .setLaunchCount(1);
        }
        configs.getWicConfig()
                .setWicEnabled(serverConfig.isWicEnabled());

        configs.getWicConfig()
                .setWicTimeout(serverConfig.getWicTimeout());

        configs.getClientConfig()
                .setSearchProvider(serverConfig.getSearchProvider());

        // The session id is replaced only when the server sends one, and a null keeps the existing
        // id.
        if (serverConfig.getSessionId() != null) {
            configs.getSessionConfig()
                    .setSessionId(serverConfig.getSessionId());
        }
        configs.getWicConfig()
                .setWicPosition(serverConfig.getWicPosition());

        configs.getFeatureConfig()
                .setReviewMode(serverConfig.getReviewMode());

        // Time of the last applied config, in milliseconds since the epoch from
        // System.currentTimeMillis.
        configs.getClientConfig()
                .setLastConfigUpdate(System.currentTimeMillis());

        ClogLogger.logDebug(TAG, "procesConfig() serverConfig.getRet() = " + serverConfig.getRet() +
                ", getCfgSrvHandshake() = "
                + application.getConfigs()
                .getSessionConfig()
                .getCfgSrvHandshake());

        // A boolean in a private preferences file makes the "first_sdk_start_call" stat fire once
        // per install. The flag is written only when tracking is allowed, so if tracking is not
        // allowed the stat can still fire after a later config. commit() writes synchronously,
        // which is acceptable on this worker thread.
        SharedPreferences dupeCache = context.getSharedPreferences("cdo_test_converstion_stat", Context.MODE_PRIVATE);
        if (!dupeCache.getBoolean("first_init_start_call", false) && configs.getActivationConfig().isTrackingAllowed()) {
            StatsReceiver.broadcastStats(context, "first_sdk_start_call", null);
            dupeCache.edit().putBoolean("first_init_start_call", true).commit();
        }

        // A non-zero code has already returned above, so this branch runs on the first config
        // after the handshake flag was last false. It sets both handshake flags and reports that
        // SDK loading finished.
        if (serverConfig.getRet() == 0 && !application.getConfigs()
                .getSessionConfig()
                .getCfgSrvHandshake()) {
            application.getConfigs()
                    .getSessionConfig()
                    .setCfgSrvHandshake(true);

            // Set the start handshake bool
            configs.getSessionConfig()
                    .setStartHandshake(true);

            CalldoradoEventsManager.getInstance()
                    .finishedLoadingSDK(context);

            // The first-handshake stats use a separate preferences file and flag. The campaign
            // variant is sent only for users that CampaignUtil does not treat as organic, and the
            // plain variant is sent either way.
            dupeCache = context.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);
            if (!dupeCache.getBoolean("firstHandshakeSent", false) && configs.getActivationConfig().isTrackingAllowed()) {

                if (!CampaignUtil.isOrganicUser(context)) {
                    StatsReceiver.broadcastStats(context, "sdk_first_handshake_campaign", null);
                }
                StatsReceiver.broadcastStats(context, "sdk_first_handshake", null);
                dupeCache.edit().putBoolean("firstHandshakeSent", true).commit();

                // Dark mode enabled Stats Event
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits. Only
                    // UI_MODE_NIGHT_YES sends the dark-mode stat, and the check runs only on
                    // Android 10 (Q) and above.
                    int nightModeFlags =
                            context.getResources().getConfiguration().uiMode &
                                    Configuration.UI_MODE_NIGHT_MASK;
                    switch (nightModeFlags) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            Calldorado.sendStat(context, "dark_mode_enabled");
                            break;
                    }
                }
            }
        }

        configs.getActivationConfig()
                .setActivationInterval(serverConfig.getActivationInterval());
        configs.getActivationConfig()
                .setReoptinDelay(serverConfig.getReoptinDelay());

        configs.getFeatureConfig()
                .setOverlayMode(serverConfig.getOverlayMode());
        configs.getFeatureConfig()
                .setNativeAdMode(serverConfig.getNativeAdMode());
        configs.getActivationConfig()
                .setReoptinInterval(serverConfig.getReoptinInterval());
        configs.getAftercallConfig()
                .setDialerUrl(serverConfig.getDialerUrl());

        configs.getAftercallConfig()
                .setDialerUrl(serverConfig.getDialerUrl());
        configs.getClientConfig()
                .setThirdPartyConsentPending(serverConfig.isThirdPartyConsentPending());
        configs.getClientConfig()
                .setContactSyncMode(serverConfig.getContactSyncMode());
        configs.getClientConfig()
                .setSearchRegion(serverConfig.getSearchRegion());
        configs.getClientConfig()
                .setBlocklistVersion(serverConfig.getBlocklistVersion());
        configs.getClientConfig()
                .setBlocklistUrl(serverConfig.getBlocklistUrl());
        configs.getAftercallConfig()
                .setCardTimeout(serverConfig.getCardTimeout());
        configs.getFeatureConfig()
                .setNativeAdPosition(serverConfig.getNativeAdPosition());
        configs.getFeatureConfig()
                .setPromoText(serverConfig.getPromoText());

        configs.getClientConfig()
                .setBlocklistVersion(serverConfig.getBlocklistVersion());
        configs.getClientConfig()
                .setBlocklistUrl(serverConfig.getBlocklistUrl());
        configs.getAftercallConfig()
                .setCardTimeout(serverConfig.getCardTimeout());
        configs.getFeatureConfig()
                .setNativeAdPosition(serverConfig.getNativeAdPosition());
        configs.getFeatureConfig()
                .setPromoText(serverConfig.getPromoText());

        configs.getFeatureConfig()
                .setPromoUrl(serverConfig.getPromoUrl());
        configs.getFeatureConfig()
                .setBannerMode(serverConfig.getBannerMode());
        configs.getActivationConfig()
                .setReoptinTitle(serverConfig.getReoptinTitle());
        configs.getActivationConfig()
                .setReoptinIcon(serverConfig.getReoptinIcon());
        configs.getActivationConfig()
                .setReoptinText(serverConfig.getReoptinText());
        configs.getActivationConfig()
                .setReoptinButton(serverConfig.getReoptinButton());
        configs.getActivationConfig()
                .setReoptinStyle(serverConfig.getReoptinStyle());

        configs.getWicConfig()
                .setWicAnimation(serverConfig.getWicAnimation());
        configs.getWicConfig()
                .setWicSize(serverConfig.getWicSize());

        configs.getAftercallConfig()
                .setWeatherCardMode(serverConfig.getWeatherCardMode());

        configs.getWicConfig()
                .setWicDelay(serverConfig.getWicDelay());
        configs.getAftercallConfig()
                .setContactCardMode(serverConfig.getContactCardMode());
        configs.getAftercallConfig()
                .setMapCardMode(serverConfig.getMapCardMode());

        configs.getInAppConfig()
                .setInAppTitle(serverConfig.getInAppTitle());
        configs.getInAppConfig()
                .setInAppMessage(serverConfig.getInAppMessage());
        configs.getInAppConfig()
                .setInAppUrl(serverConfig.getInAppUrl());

        configs.getSessionConfig()
                .setTrackingId(serverConfig.getTrackingId());

        configs.getClientConfig()
                .setStatsBatchSize(serverConfig.getStatsBatchSize());

        configs.getClientConfig()
                .setStatsInterval(serverConfig.getStatsInterval());
        configs.getClientConfig()
                .setStatsUrl(serverConfig.getStatsUrl());
        configs.getClientConfig()
                .setPingInterval(serverConfig.getPingInterval());
        configs.getClientConfig()
                .setPingUrl(serverConfig.getPingUrl());
        configs.getClientConfig()
                .setLocationMode(serverConfig.getLocationMode());
        configs.getClientConfig()
                .setLocationInterval(serverConfig.getLocationInterval());
        configs.getClientConfig()
                .setCacheSize(serverConfig.getCacheSize());
        configs.getClientConfig()
                .setCacheDuration(serverConfig.getCacheDuration());
        configs.getFeatureConfig()
                .setReviewDelay(serverConfig.getReviewDelay());
        configs.getFeatureConfig()
                .setVideoMode(serverConfig.getVideoMode());
        configs.getFeatureConfig()
                .setVideoUrl(serverConfig.getVideoUrl());
        configs.getAftercallConfig()
                .setGreetingMode(serverConfig.getGreetingMode());
        configs.getAftercallConfig()
                .setAftercallRetention(serverConfig.getAftercallRetention());

        configs.getLayoutConfig()
                .setCardVariant(serverConfig.getCardVariant());

        configs.getLayoutConfig()
                .setLayoutTheme(serverConfig.getLayoutTheme());

        configs.getClientConfig().setSearchRetryCount(serverConfig.getSearchRetryCount());

        configs.getFeatureConfig().setNewsSource(serverConfig.getNewsSource());
        configs.getFeatureConfig().setReviewUrl(serverConfig.getReviewUrl());


        configs.getLayoutConfig()
                .setCustomCardOrder(serverConfig.getCustomCardOrder());

        configs.getLayoutConfig()
                .setCardOrder(serverConfig.getCardOrderOverride());

        configs.getLayoutConfig()
                .setCustomCardOrder(serverConfig.getCustomCardOrder());

        configs.getLayoutConfig()
                .setCardOrder(serverConfig.getCardOrderOverride());

        configs.getAftercallConfig()
                .setSmsCardMode(serverConfig.getSmsCardMode());
        configs.getAftercallConfig()
                .setCardLimit(serverConfig.getCardLimit());
        configs.getAftercallConfig()
                .setCalendarCardMode(serverConfig.getCalendarCardMode());
        configs.getAftercallConfig()
                .setAftercallLimit(serverConfig.getAftercallLimit());
        configs.getAftercallConfig()
                .setSpamCardMode(serverConfig.getSpamCardMode());
        configs.getAftercallConfig()
                .setEmailCardMode(serverConfig.getEmailCardMode());
        configs.getAftercallConfig()
                .setNewsCardMode(serverConfig.getNewsCardMode());
        configs.getAftercallConfig()
                .setAftercallTheme(serverConfig.getAftercallTheme());
        configs.getAftercallConfig()
                .setReminderCardMode(serverConfig.getReminderCardMode());
        configs.getInAppConfig()
                .setInAppIcon(serverConfig.getInAppIcon());

        // This is called after most server fields are written. The third-party texts, install-type
        // handling and layout settings below are written after the call.
        application.onConfigsUpdated();

        // The consent-pending flag was just set from the server above. When it is true and a new
        // unaccepted library exists, the server's third-party texts and URL are copied and the
        // flag is cleared. Otherwise the stored texts stay as they were.
        if (ThirdPartyLibraries.hasNewUnacceptedLibrary(context) && configs.getClientConfig().isThirdPartyConsentPending()) {

            configs.getClientConfig().setThirdPartyLibraries(serverConfig.getThirdPartyLibraries());
            configs.getClientConfig().setThirdPartyTitle(serverConfig.getThirdPartyTitle());
            configs.getClientConfig().setThirdPartyText(serverConfig.getThirdPartyText());
            configs.getClientConfig().setThirdPartyUrl(serverConfig.getThirdPartyUrl());

            configs.getClientConfig().setThirdPartyConsentPending(false);


        }

        // installed but not accepted yet: set the dialog activation date
        if (configs
                .getClientConfig()
                .getInstallType()
                .equals("install") && !PermissionsUtil.isCalldoradoAccepted(context)) {
            // A fresh install that has not been accepted yet copies the activation config's dialog
            // activation date into PermissionsUtil. An "update" install type instead clears the
            // fresh-install flag below.
            PermissionsUtil.setDialogActivationDate(context, configs
                    .getActivationConfig()
                    .getDialogActivationDate());
        }

        // if app is updated
        if (configs
                .getClientConfig()
                .getInstallType()
                .equals("update")) {
            configs
                    .getClientConfig()
                    .setFreshInstall(false);
        }

        // Layout settings arrive as "key=value" entries separated by ';'. For example,
        // "default=2;locked=1" sets the default WIC layout to 2 and the locked layout to 1. The
        // key test is a substring match on the whole entry, and entries that match neither word
        // are ignored. An entry without '=' or with a non-integer value throws. Parsing then
        // stops, but entries already read stay applied.
        if (!TextUtils.isEmpty(serverConfig.getLayoutSettings())) {
            try {
                String layoutConfigs[] = serverConfig.getLayoutSettings()
                        .split(";");
                for (String config : layoutConfigs) {
                    String[] configCouple = config.split("=");
                    int value = Integer.valueOf(configCouple[1]);
                    if (config.contains("default")) {
                        configs
                                .getWicConfig()
                                .setDefaultLayout(value);
                    } else if (config.contains("locked")) {
                        configs
                                .getWicConfig()
                                .setLockedLayout(value);
                    }
                }
            } catch (Exception e) {
                ClogLogger.logError(TAG, e.getMessage());
            }


        }

        // After the config is stored, reoptin notifications are rescheduled, the aftercall
        // notification list is rebuilt from the new configs, a sync runs, and the last trigger is
        // cleared.
        NotificationUtil.scheduleReoptinNotifications(context);
        NotificationUtil.initAftercallNotificationList(configs);

        application.getSyncManager()
                .sync(context, "endreceiver config");

        configs
                .getClientConfig()
                .setLastTrigger("");

        // The opt-in and opt-out requests are only ever set to true here, and a false from the
        // server leaves an earlier request in place.
        if (serverConfig.isOptinRequested()) {
            configs
                    .getSessionConfig()
                    .setOptinRequested(true);
        }
        if (serverConfig.isOptoutRequested()) {
            configs
                    .getSessionConfig()
                    .setOptoutRequested(true);
        }

        if (configs
                .getSessionConfig()
                .shouldSendPermissionCallback()) {
            CalldoradoPermissionHandler.sendCallback(context, null, null, null);
        }

    }

    /**
     * The raw number from the current call is first copied into the search, and the call info's
     * number is then replaced by the server's number. A manual search stores the result in the WIC
     * config or the client config, clears searchInProgress, and reports success (return code 0) or
     * failure to ManualSearchHandler. Other searches store the result under AbstractReceiver.lock
     * and wake any waiting receiver thread.
     */
    private void processSearch(Search search, Data intent) {
        DebugUtils.saveCurrentTime(context, "INVESTIGATION_KEY_SERVER_RESULT");
        final boolean searchFromWic = intent.getBoolean("searchFromWic", false);
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        Search.setRawPhone(application.getCallInfo()
                .getPhoneNumber(), search);
        application.getCallInfo()
                .setPhoneNumber(search.getPhone());

        Configs cfg = application.getConfigs();
        ClogLogger.logDebug(TAG, "cfg.isManualSearch()=" + cfg.getClientConfig()
                .isManualSearch());
        if (cfg.getClientConfig()
                .isManualSearch()) {
            // If the raw number is still empty after the copy above, the server's number is used
            // as the raw number so the stored search always carries one.
            if (search.getRawPhone() == null || search.getRawPhone()
                    .isEmpty()) {
                Search.setRawPhone(search.getPhone(), search);
            }


            if (searchFromWic) {
                ClogLogger.logDebug(TAG, "searchFromWic=true");
                cfg.getWicConfig()
                        .setSearch(search, TAG + " 1");
            } else {
                cfg.getClientConfig()
                        .setSearch(search, TAG + " 1");
            }
            AbstractReceiver.searchInProgress = false;
            if (search.getRet() == 0) {
                ClogLogger.logDebug(TAG, "search.getRet() == 0");
                StatsReceiver.broadcastStats(context, "call_identify_success", null);
                ManualSearchHandler.getInstance(context)
                        .onSearchSuccess(searchFromWic);
            } else {
                ManualSearchHandler.getInstance(context)
                        .onSearchFailed("ERROR_SERVER_NO_RESULT");
            }
        } else { // 3rd party search
            // Holding the lock monitor here is needed so notifySearchReady can call notifyAll, and
            // so waiting threads see the stored search together with the cleared flag.
            synchronized (AbstractReceiver.lock) { // protect from race conditions

                ClogLogger.logDebug(TAG, "Lock held by processSearch: " + AbstractReceiver.lock.isHeldByCurrentThread());

                if (search.getRawPhone() == null
                        || search.getRawPhone()
                        .isEmpty()) {
                    Search.setRawPhone(search.getPhone(), search);
                }

                // A search started from the WIC is stored in both the WIC config and the client
                // config, while any other search goes only to the client config.
                if (searchFromWic) {
                    cfg.getWicConfig()
                            .setSearch(search, TAG + " 2");
                }
                cfg.getClientConfig()
                        .setSearch(search, TAG + " 2");
                // A notify is sent only if a receiver thread marked a search as in progress. A
                // late reply is still stored, but nobody is woken.
                if (AbstractReceiver.searchInProgress) {
                    notifySearchReady();
                }
            }
        }

    }

    /**
     * This must run while the thread holds AbstractReceiver.lock's monitor, as it does inside
     * processSearch, because Object.notifyAll throws IllegalMonitorStateException otherwise. The
     * flag is cleared before the broadcast and the notify, so woken threads see the search as
     * finished.
     */
    private void notifySearchReady() {
        if (AbstractReceiver.searchInProgress) {
            ClogLogger.logDebug("ReceiverThread", "Search ready. Notifying threads.");
            AbstractReceiver.searchInProgress = false;
            Search.sendSearchBroadcast(context);


            AbstractReceiver.lock.notifyAll();
        } else {
            ClogLogger.logWarn("ReceiverThread", "searchActive was already false when"
                    + " the reply arrived...");
        }
    }

    /**
     * The stored follow-up lists are replaced as a whole with the server's lists.
     */
    private void processFollowUpList(FollowUpLists fuList) {
        application.getConfigs()
                .getAftercallConfig()
                .setFollowUpLists(fuList);
    }

    /**
     * The stored card list is replaced as a whole, and its JSON form is logged first.
     */
    private void processCardList(CardList acList) {
        Configs cfg = application.getConfigs();
        ClogLogger.logDebug(TAG, "acList=" + CardList.toJson(acList)
                .toString());
        cfg.getAftercallConfig()
                .setCardList(acList);
    }

    /**
     * The host-app data is stored first, and then each broadcast receiver that declares the
     * "com.calldorado.thirdparties.configs" action gets an explicit intent. The same Intent object
     * is reused with its component reset on each pass. Addressing receivers by component reaches
     * manifest receivers, which Android 8 and above no longer deliver implicit broadcasts to. A
     * failure during the sending is printed and leaves the stored data in place.
     */
    private void processHostAppData(HostAppDataConfig hostAppDataConfig) {
        if (HostAppDataConfig.toJson(hostAppDataConfig) != null) {
            ClogLogger.logDebug(TAG, "processGetHostAppData = " + HostAppDataConfig.toJson(hostAppDataConfig)
                    .toString());
        }
        application.getConfigs()
                .getInAppConfig()
                .setHostAppData(hostAppDataConfig);

        try {
            Intent intentUpdateConfig = new Intent("com.calldorado.thirdparties.configs");
            List<ResolveInfo> receivers = context.getPackageManager()
                    .queryBroadcastReceivers(intentUpdateConfig, 0);

            for (ResolveInfo resolveInfo : receivers) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName cname = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                intentUpdateConfig.setComponent(cname);
                context.sendBroadcast(intentUpdateConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the pending host-app data updates into the stored data by key. A matching key gets
     * its value replaced, and an unknown key is appended. For example, original [a=1, b=2] with
     * updates [b=5, c=7] gives [a=1, b=5, c=7]. A key that appears twice in the updates is
     * appended the first time and updated the second, since the search covers the grown list. The
     * pending updates are then cleared.
     */
    private void processPutHostAppData() {
        Configs configs = application.getConfigs();
        HostAppDataConfig hostAppDataConfigOriginal = null, hostAppDataConfigUpdates = null;
        try {
            // Get original configs and the updates
            hostAppDataConfigOriginal = configs.getInAppConfig()
                    .getHostAppData();
            hostAppDataConfigUpdates = configs.getInAppConfig()
                    .getHostAppDataUpdates();

            // Each update is found by a linear scan of the original list, so the merge costs about
            // original size times update count comparisons. If either config is null, the
            // exception is logged and nothing is stored or cleared.
            for (int i = 0; i < hostAppDataConfigUpdates.getList()
                    .size(); ++i) {
                HostAppData hostAppDataUpdate = hostAppDataConfigUpdates.getList()
                        .get(i);
                int index = -1;
                for (int c = 0; c < hostAppDataConfigOriginal.getList()
                        .size(); ++c) {
                    String k = hostAppDataConfigOriginal.getList()
                            .get(c)
                            .getKey();
                    if (k.equals(hostAppDataUpdate.getKey())) {
                        index = c;
                        break;
                    }
                }

                // If current update is part of the original config list then update the config
                // Otherwise append the new value to the original config list
                if (index != -1) {
                    hostAppDataConfigOriginal.getList()
                            .get(index)
                            .setValue(hostAppDataUpdate.getValue());
                } else {
                    hostAppDataConfigOriginal.getList()
                            .add(hostAppDataUpdate);
                }
            }

            configs.getInAppConfig()
                    .setHostAppData(hostAppDataConfigOriginal);
            configs.getInAppConfig()
                    .setHostAppDataUpdates((HostAppDataConfig) null);

            ClogLogger.logDebug(TAG, "processPutHostAppData = " + HostAppDataConfig.toJson(hostAppDataConfigOriginal)
                    .toString());
        } catch (Exception e) {
            ClogLogger.logError(TAG, e.getMessage());
        }
    }

    /**
     * A non-empty list replaces the stored server addresses and resets the address index to 0, so
     * the next use starts from the first entry. A null or empty list only marks addresses as
     * unavailable and leaves the stored list untouched.
     */
    private void processAddresses(ServerAddresses addresses) {
        Configs cfg = application.getConfigs();
        if (addresses != null && addresses.getAddresses() != null && addresses.getAddresses()
                .size() != 0) {
            cfg.getClientConfig()
                    .setServerAddresses(addresses);
            cfg.getClientConfig()
                    .setAddressIndex(0);
        } else {
            cfg.getClientConfig()
                    .setAddressesAvailable(false);
        }

    }

    /**
     * Only a return code of 0 is applied, and any other code is logged and ignored. The XML is
     * stored on the attributes singleton before it is parsed.
     */
    private void processXml(CalldoradoXML xml) {
        ClogLogger.logDebug(TAG, "return code: " + xml.getRet());
        if (xml.getRet() == 0) // 0 = OK
        {
            XMLAttributes attributes = XMLAttributes.getInstance(context);
            attributes.setXml(context, xml);
            attributes.parseXML(xml);

        }
    }

    /**
     * Success needs a null errorString and a non-empty list. In that case the retry counter is
     * reset and each item is passed on by its runtime type, in list order, so a config and a
     * search in one reply are both handled. Strings act as commands, and objects of any other type
     * are ignored. The error path wakes every thread waiting on AbstractReceiver.lock so none
     * waits for a result that will not come.
     */
    public void handleReply(String errorString, List reply, Data intent) {
        ClogLogger.togglePerformanceTimer(TAG);
        if (errorString == null && reply != null && reply.size() != 0) {// OK
            ClogLogger.logDebug(TAG, "comm ok ");
            application.getConfigs()
                    .getClientConfig()
                    .resetRetries();

            for (Object o : reply) {
                // We can have both config and search in same
                // package/object!!!!!
                Object obj = o;
                if (obj instanceof ServerConfig) {
                    processConfig((ServerConfig) obj);
                } else if (obj instanceof Search) {
                    ClogLogger.logDebug(TAG, "reply = " + reply);
                    processSearch((Search) o, intent);
                } else if (obj instanceof ServerAddresses) {
                    processAddresses((ServerAddresses) obj);
                } else if (obj instanceof CalldoradoXML) {
                    processXml((CalldoradoXML) obj);
                } else if (obj instanceof FollowUpLists) {
                    processFollowUpList((FollowUpLists) obj);
                } else if (obj instanceof CardList) {
                    processCardList((CardList) obj);
                } else if (obj instanceof HostAppDataConfig) {
                    processHostAppData((HostAppDataConfig) obj);
                } else if (obj instanceof String) {
                    if (((String) obj).equalsIgnoreCase("referral")) {
                        application.getConfigs()
                                .getClientConfig()
                                .setReferralReceived(true);
                        ClogLogger.logDebug(TAG, "ReferrerTrack = received by server");
                    }

                    if (((String) obj).equalsIgnoreCase("kill-staging")) {
                        application.getConfigs()
                                .getClientConfig()
                                .setStaging(!application.getConfigs()
                                        .getClientConfig()
                                        .isStaging());
                    }

                    if ("dynamic-config-put".equals((String) obj)) {
                        processPutHostAppData();
                    }
                }

            }

        } else { // Communication error
            // An empty list can reach this branch with a null errorString, and that null is then
            // logged and passed to onLoadingError as is.
            if (reply == null || reply.size() == 0) {
                ClogLogger.logError(TAG, "ERROR!!!!! reply list is empty or null!!");

            }
            ClogLogger.logError(TAG, "ERROR!!!!! COMM_END COMMUNICATION ERROR: " + errorString);
            // The error count, the cleared flag and the wake-up happen under the lock monitor so
            // that a receiver thread waiting there sees searchInProgress false when it wakes.
            synchronized (AbstractReceiver.lock) {
                application.getConfigs()
                        .getClientConfig()
                        .registerCommunicationError();
                AbstractReceiver.searchInProgress = false;
                CalldoradoEventsManager.getInstance()
                        .onLoadingError(errorString, context);
                AbstractReceiver.lock.notifyAll();
            }
        }
    }

    /**
     * Replies are applied only when the "senderClidInit" value equals the session's bndi. A
     * missing value (null) or a different one is logged and skipped. The job returns success in
     * every case, so WorkManager never retries it. The result is returned directly without
     * suspending the continuation.
     */
    @Nullable
    @Override
    public Object doWork(@NonNull Continuation<? super Result> continuation) {
        ClogLogger.logDebug(TAG, " communication work started ...");

        Data intent = getInputData();

        String senderPid = null;
        try {
            senderPid = intent.getString("senderClidInit");
        } catch (Exception e) {
            ClogLogger.logDebug(TAG, "No senderPid - old client");
        }

        if (senderPid != null && senderPid.equals(application.getConfigs()
                .getSessionConfig()
                .getBndi())) {
            processStoredReply(intent);
        } else {
            ClogLogger.logDebug(TAG, "SenderGuidInit (" + senderPid + ") != Application bndi (" + application.getConfigs()
                    .getSessionConfig()
                    .getBndi() + "). Ignore");
        }
        return Result.success();
    }

}
