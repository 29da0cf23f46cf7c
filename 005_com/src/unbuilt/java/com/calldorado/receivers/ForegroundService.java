/*
 * Runs a started foreground service that reacts to call-start and call-end commands and decides
 * whether CallerIdActivity is launched once a call ends. onStartCommand promotes the service to
 * the foreground, registers searchCallback, and reads the "foreground_state_extra" extra to
 * dispatch to onCallStarted or onCallEnded; it then shows a notification built from the stored
 * last search. At call start the number is resolved through the phone-ready callback or the call
 * log, and either a contact search is stored or a remote search is enqueued. At call end the call
 * length and success are worked out, emergency and blocked numbers are filtered out, stats are
 * sent, and onSearchResultReady checks the user settings before startCallerIdActivity runs. All
 * steps share the application's PhoneState object and the isFinished flag, which finishService
 * sets to stop later notification posts and timeouts.
 */
package com.calldorado.receivers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.AccountSettings;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.permissions.PermissionUtils;
import com.calldorado.phone.CallLogObject;
import com.calldorado.phone.CallLogReader;
import com.calldorado.phone.PhoneCallHandler;
import com.calldorado.phone.PhoneState;
import com.calldorado.phone.ResultCallback;
import com.calldorado.phone.data_models.NoShowList;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.PhoneStateHandler;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.stats.StatsHelper;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.translations.Translations;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.ui.settings.SettingsHandler;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is responsible for handling call start and call end,
 * showing the call notification and starting the Aftercall activity.
 */

public class ForegroundService extends Service {
    /**
     * Public binder for bound clients; onBind stores this service in it before returning it, so a
     * client reaches this same instance.
     */
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * Registered by onCallStarted through whenPhoneReady. It runs handleCallStarted only when no
     * number has been marked as set yet, so a number already resolved for this call is not
     * searched a second time.
     */
    private final Calldorado.OnPhoneReadyCallback onPhoneReadyCallback = phone -> {
        if (this.phoneStateData != null && !this.phoneStateData.isNumberSet()) {
            handleCallStarted(phone);
        }
    };
    /**
     * Registered in onStartCommand and removed in finishService. Each search result refreshes the
     * call notification, but only while the service has not been finished.
     */
    Search.SearchListener searchCallback = (search, shouldAnimate) -> {
        if (!this.isFinished) {
            showSearchNotification(search, shouldAnimate);
        }
    };
    /**
     * Application context taken in onCreate; every lookup, broadcast and notification below uses
     * it rather than the service instance.
     */
    private Context context;
    /**
     * Shared call state taken from the application object in onCreate; onCallStarted and
     * onCallEnded read and update it, so its fields carry over between the two commands.
     */
    private PhoneState phoneStateData;

    /**
     * Call state captured in onCreate (0 is CALL_STATE_IDLE). onCallEnded compares it with
     * CALL_STATE_OFFHOOK to decide whether the call was answered.
     */
    private int previousState;

    /**
     * Time of the last recorded state change, used only by the staleness check in onCreate.
     */
    private long lastCallTime;

    private CalldoradoApplication application;

    private Configs clientConfig;

    private SettingsHandler settings;

    /**
     * Assigned only after onCreate's SDK-initialized check passes; startCallerIdActivity checks it
     * for null before use.
     */
    private WICController wicController;
    /**
     * Set to false by onStartCommand and to true by finishService. The search callback,
     * showSearchNotification, the delayed name refresh and the timeout runnable all test it, so
     * nothing is posted or rescheduled after the service stops.
     */
    private boolean isFinished = false;
    /**
     * Each scheduleServiceTimeout call replaces this handler and the runnable below with a new
     * pair; a runnable posted earlier still fires, and it returns at once if isFinished is already
     * set.
     */
    private Handler handler;
    private Runnable timeoutRunnable;

    /**
     * Caller name used by the latest built notification; the 3-second check in
     * buildSearchNotification compares it with the default caller name.
     */
    private String lastNotificationName = "";


    /**
     * The channel is created first because on API 26 and later startForeground needs a
     * notification whose channel exists. Secret visibility keeps the content off the lock screen,
     * and low priority matches the channel's low importance.
     */
    private Notification createForegroundNotification() {
        createNotificationChannel(context);

        return new NotificationCompat
                .Builder(this, "new_calldorado_foreground_service")
                .setContentTitle("Call started")
                .setContentText("")
                .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setPriority(Notification.PRIORITY_LOW)
                .build();
    }

    /**
     * Static so any context can create the channel. The id string matches both notification
     * builders in this class. Calling it again with the same id does not change the importance of
     * an existing channel; only the name and description can be updated.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name =
                    context.getString(R.string.cdo_channel_name);
            String description =
                    context.getString(R.string.cdo_channel_description);
            int importance =
                    NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("new_calldorado_foreground_service", name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            // getSystemService can return null, so the channel is simply not registered in that
            // case.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Prefixes the outcome with "CALL_ENDED_", so "BLOCKED" is reported as "CALL_ENDED_BLOCKED".
     * Each end path of onCallEnded, onSearchResultReady and startCallerIdActivity reports one such
     * outcome.
     */
    private void sendCallEndedEvent(String resultStr) {
        IntentUtil.sendFirebaseEventIfPossible(context, "CALL_ENDED_" + resultStr, IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }


    /**
     * Runs at the end of a call. It computes the call length and success, filters emergency and
     * blocked numbers, sends stats, picks a search result, and hands off to onSearchResultReady or
     * straight to startCallerIdActivity. Every path ends in finishService.
     */
    private void onCallEnded() {
        try {
            ClogLogger.logDebug("ForegroundService", "Destroyed from CALL_STATE_IDLE");

            // Clearing the flag lets onPhoneReadyCallback handle the number of the next call.
            phoneStateData.setNumberSet(false);
            wicController.destroy(true, "CALLSTATE IDLE");

            // Example: a call started at 10:00:00.000 and hung up at 10:00:45.500 gives
            // callLengthInMs = 45500.
            long hangupTime = System.currentTimeMillis();
            long callLengthInMs = hangupTime - phoneStateData.getTimeWhenCallWasInitiated();
            phoneStateData.setCurrentCallLength(callLengthInMs);

            // For incoming calls, success means the previous state was OFFHOOK, i.e. the call was
            // picked up. Going from ringing straight to idle counts as refused.
            if (phoneStateData.isIncomingCall()) {
                ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 1");

                if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 2");
                    phoneStateData.setLastCallSuccessful(true);
                } else {
                    ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 3" + "      previousState = " + previousState + ",     callLengthInMs = " + callLengthInMs + ",   phoneNumber=" + phoneStateData.getPhoneNumber());
                    phoneStateData.setLastCallSuccessful(false);
                }
            } else {
                ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 4");

                // For outgoing calls, success also needs the length to exceed the configured
                // constant: with 5000 ms configured, a 3000 ms call is unsuccessful. If the
                // previous state was not OFFHOOK, the success flag is left as it was.
                if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 5");

                    phoneStateData.setCurrentCallLength(callLengthInMs);
                    phoneStateData.setLastCallSuccessful(callLengthInMs > clientConfig.getCallConfig().getCompletedCallTimeConstantMs());
                }
            }

            // Durations are formatted as epoch milliseconds in the default time zone, so the
            // logged hours include the device's offset. The output is used only in the log lines
            // below.
            Format formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            String reason;
            if (phoneStateData.isIncomingCall()) {
                reason = phoneStateData.isLastCallSuccessful()
                        ? "call was picked up"
                        : "call was refused";
                reason = "incoming completed call: " + phoneStateData.isLastCallSuccessful() + " because " + reason;
            } else {
                reason = "outgoing completed call: " + phoneStateData.isLastCallSuccessful() + " because " + formatter.format(callLengthInMs) + " > " + formatter.format(clientConfig.getCallConfig().getCompletedCallTimeConstantMs());
            }
            ClogLogger.logInfo("ForegroundService", "PhoneStateData.getTimeWhenCallWasInitiated(): " + formatter.format(phoneStateData.getTimeWhenCallWasInitiated()) + "\nPhoneStateReceiver callHangupTimeInMs: " + formatter.format(hangupTime) + "\nclientConfig.getCompletedCallTimeConstantMs(): " + formatter.format(clientConfig.getCallConfig().getCompletedCallTimeConstantMs()) + "\nCallLength without reading the log: " + formatter.format(callLengthInMs) + "\n" + reason);

            // The configured seconds are turned into milliseconds with a long multiplier. With 30
            // seconds configured, a 45500 ms call is longer than 30000 ms and stores an
            // unknown-call event.
            if (callLengthInMs > (clientConfig.getCallConfig().getEventCallLengthSeconds() * 1000L)) {
                insertUnknownCallEvent(phoneStateData.getPhoneNumber());
            }

            // Stores the current state as the previous one for later comparisons in this instance.
            previousState = phoneStateData.getPhoneState();

            ClogLogger.logDebug("ForegroundService", " call ended");

            // Records the hang-up moment under a fixed key in the "investigation_prefs" store.
            saveInvestigationTime(context, "INVESTIGATION_KEY_LATEST_CALL_END");

            // The hang-up time is stored in the shared state before the emergency and blocked
            // checks, so it is recorded even when no aftercall follows.
            phoneStateData.setTimeAtHangup(System.currentTimeMillis());
            StatsReceiver.broadCastIdleEnd(context);
            phoneStateData.setNumberSet(false);
            wicController.destroy(true, "CALLSTATE onCallEnded");
            String phoneNumber = phoneStateData.getPhoneNumber();
            ClogLogger.logDebug("ForegroundService", "PhoneStateData.phoneNumber: : " + phoneNumber);

            CalldoradoApplication cdoApp = CalldoradoApplication.getInstance(context);

            // Emergency numbers never get an aftercall. Two noshow stats are sent, the block flag
            // is set, and the service stops here.
            if (TelephonyUtil.isEmergenzyNumber(cdoApp.getCountryCode(context), phoneNumber)) {
                ClogLogger.logWarn("ForegroundService", "Emergency number detected...returning");
                application.getConfigs().getBlockConfig().setNumberBlocked(true);

                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                StatsReceiver.broadcastStats(context, "noshow_emergency", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow_emergency", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                sendCallEndedEvent("EMERGENCY");
                finishService();
                return;
            } else if (clientConfig.getBlockConfig().isNumberBlocked()) {
                ClogLogger.logDebug("ForegroundService", "Number is blocked in phoneStateData...returning");
                clientConfig.getBlockConfig().setNumberBlocked(false);

                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                StatsReceiver.broadcastStats(context, "noshow_blocked", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow_blocked", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                sendCallEndedEvent("BLOCKED");

                finishService();
                return;
            } else {
                // If mute was pressed during the call, the flag is cleared and CallLogReader's
                // mute is turned off before the aftercall decision.
                if (phoneStateData.isMutePressed()) {
                    phoneStateData.setMutePressed(false);
                     CallLogReader.getInstance(context).muteCall2(false);
                }
            }


            // Call stats are sent only for calls that passed the emergency and blocked filters.
            sendCallStats();

            // If a search is still running, the code goes on with an empty search instead of
            // waiting. Otherwise it uses the stored last search.
            if (AbstractReceiver.searchInProgress) {
                ClogLogger.logDebug("ForegroundService", "Search active ");
                onSearchResultReady(Search.createEmpty());
            } else {
                ClogLogger.logDebug("ForegroundService", "Search received");
                Search search = clientConfig.getCallConfig().getLastSearch();
                if (search == null) {
                    ClogLogger.logDebug("ForegroundService", "Search is null");
                    // With no stored search but a contact already set, the activity starts
                    // directly, skipping the settings checks in onSearchResultReady.
                    if (ContactApi.getApi().getHasContactBeenSet()) {
                        startCallerIdActivity("onCallEndedContactsEnabled");
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Search is not a contact");
                        onSearchResultReady(Search.createEmpty());
                    }
                } else {
                    onSearchResultReady(search);
                }
            }

            ClogLogger.logDebug("ForegroundService", "onCallEnded: " + phoneStateData.toString());
        } catch (Exception e) {
            sendCallEndedEvent("ERROR");
        }
        finishService();
    }

    /**
     * Always sends "phone_calls" plus one direction key and one answered key. For example, an
     * answered incoming call sends phone_calls, phone_calls_incoming and
     * phone_calls_incoming_answered. Only the first is also sent through IntentUtil.
     */
    private void sendCallStats() {
        StatsReceiver.broadcastStats(context, "phone_calls", null);
        IntentUtil.sendFirebaseEventIfPossible(context, "phone_calls", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

        boolean incoming = phoneStateData.isIncomingCall();
        boolean answered = phoneStateData.isLastCallSuccessful();

        if (incoming) {
            StatsReceiver.broadcastStats(context, "phone_calls_incoming", null);
            if (answered) {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_unanswered", null);
            }
        } else {
            StatsReceiver.broadcastStats(context, "phone_calls_outgoing", null);
            if (answered) {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_unanswered", null);
            }
        }
    }

    /**
     * Public helper that writes the current time in milliseconds under the given key. apply()
     * writes asynchronously, so the value may not be on disk when this returns.
     */
    public static void saveInvestigationTime(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Fallback used when the number from the phone-ready callback is not valid. It does anything
     * only if no number is stored and READ_CALL_LOG is granted; it then registers a one-off
     * call-log listener that resolves the number and starts a search.
     */
    private void lookUpCallLog() {
        if ((phoneStateData.getPhoneNumber() == null || TextUtils.isEmpty(phoneStateData.getPhoneNumber()))) {
            boolean isGranted = PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG);

            if (isGranted) {
                CallLogReader.getInstance(context).registerCallLogListener(new PhoneCallHandler(new ResultCallback() {
                    @Override
                    public void onResult(Object callLogObject) {
                        ClogLogger.logDebug("ForegroundService", "onThreadWorkFinished()");

                        if (callLogObject instanceof CallLogObject) {
                            String phoneNumber = ((CallLogObject) callLogObject).getNumber();
                            ClogLogger.logDebug("ForegroundService", "number = " + phoneNumber);
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                // Hidden-number markers are trimmed before normalizing, so a
                                // withheld caller ends up empty and is skipped by the next check.
                                phoneNumber = TelephonyUtil.normalizePhone(TelephonyUtil.trimHiddenNumber(phoneNumber));

                                ClogLogger.logDebug("ForegroundService", "number normalized and trimmed = " + phoneNumber);
                                // Skips the result if a number was stored between registering the
                                // listener and this callback.
                                if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                                    // After removing '+', the number must be all digits and parse
                                    // to a positive long. "+4512345678" passes, while "0" gives
                                    // signum 0 and is treated as hidden. A digit string too long
                                    // for a long makes Long.valueOf throw.
                                    String actualPhone = phoneNumber.replace("+", "");
                                    if (TextUtils.isDigitsOnly(actualPhone) && Math.signum(Long.valueOf(actualPhone)) == 1) {
                                        ClogLogger.logDebug("ForegroundService", "onThreadWorkFinished: Math.signum(Long.valueOf(number) = " + Math.signum(Long.valueOf(actualPhone)));
                                        ClogLogger.logDebug("ForegroundService", "Doing post-search with " + phoneNumber);

                                        // The number is stored only if none was marked as set, so
                                        // a number resolved by handleCallStarted is kept.
                                        if (!phoneStateData.isNumberSet()) {
                                            phoneStateData.setPhoneNumber2(phoneNumber);
                                        }


                                        // A matching contact gives a local search that is stored
                                        // and broadcast at once. Otherwise a remote search is
                                        // enqueued, with the outgoing flag being the opposite of
                                        // isIncomingCall.
                                        if (ContactApi.getApi().getContact(context, phoneNumber) != null) {
                                            Search search = Search.createFromContact(context, phoneNumber, phoneNumber, false);
                                            clientConfig.getCallConfig().setLastSearch(search, "ForegroundService 3");
                                            Search.sendSearchBroadcast(context);
                                        } else {
                                            SearchReceiverWorker.enqueueSearch(context, phoneNumber, !phoneStateData.isIncomingCall());
                                        }
                                    } else {
                                        ClogLogger.logWarn("ForegroundService", "onThreadWorkFinished: number is hidden");
                                    }
                                }
                            }
                        } else {
                            ClogLogger.logDebug("ForegroundService", "onThreadWorkFinished: number invalid!");
                        }
                    }
                }));
            }
        }
    }

    /**
     * Runs at the start of a call. It records the start time, applies the activation and settings
     * gates, may call startWic, then either waits for the phone number or runs the referrer and
     * init flow.
     */
    private void onCallStarted() {
        try {
            ClogLogger.logDebug("ForegroundService", "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));
            ClogLogger.logDebug("ForegroundService", "PermissionsUtil.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));
            IntentUtil.sendFirebaseEventIfPossible(context, "CALL_STARTED_" + clientConfig.getAccountSettings().getUserState().toUpperCase(), IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            // This start time is what onCallEnded subtracts from the hang-up time to get the call
            // length.
            phoneStateData.setTimeWhenCallWasInitiated2(System.currentTimeMillis());

            boolean isAllDisabled = settings.isAllCallSettingsDisabled();
            boolean callAssistantDisabled = clientConfig.getAccountSettings().isCallAssistantDisabled();

            // Noshow stats are sent when all call settings are off, or when the account is not
            // activated and the call assistant is not disabled. Only the all-settings-off case
            // stops the service; the not-activated case carries on.
            if (isAllDisabled || ((!clientConfig.getAccountSettings().isActivated()) && (!callAssistantDisabled))) {
                ClogLogger.logDebug("ForegroundService", "sending noactivation stats");
                if (isAllDisabled) {
                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                }
                StatsReceiver.broadcastStats(context, "noshow_noactivation", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow_noactivation", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                if (isAllDisabled) {
                    StatsReceiver.broadcastInactiveUserPing(context);
                    finishService();
                    return;
                }
            }

            // startWic runs only below API 29 or with overlay permission, with WIC mode not 3, WIC
            // enabled, and call settings not all off.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PermissionHelper.isOverlayPermissionGranted(context))
                    && clientConfig.getWicConfig().getWicMode() != 3
                    && clientConfig.getWicConfig().isWicEnabled() && !settings.isAllCallSettingsDisabled()) {
                application.startWic();
            }

            // The number search waits for the phone when the clid is null or not "0" and the
            // handshake is done. With clid "0" or no handshake, the referrer is checked and the
            // init service is started instead, and no search is started for this call.
            if ((application.getConfigs().getAccountSettings().getClid() == null
                    || "0".compareTo(application.getConfigs().getAccountSettings().getClid()) != 0)
                    && application.getConfigs().getAccountSettings().isHandshakeDone()) {
                phoneStateData.whenPhoneReady(onPhoneReadyCallback);
            } else {
                ClogLogger.logDebug("ForegroundService", " Clid = " + application.getConfigs().getAccountSettings().getClid() + ", handshake = " + application.getConfigs().getAccountSettings().isHandshakeDone());
                CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
                    @Override
                    public void onReferralResponse(String referralResponse) {
                        // Start the init service once the referrer is checked
                        CalldoradoPermissionHandler.startInitService(context, "ForegroundService");
                    }
                });
            }

            ClogLogger.logDebug("ForegroundService", "onCallStarted: " + phoneStateData.toString());

            // Stats handling runs on its own thread, because onStartCommand runs on the main
            // thread.
            new Thread() {
                @Override
                public void run() {
                    StatsHelper.checkStatsHandling(context, "PhoneStateReceiver");
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through onPhoneReadyCallback with the raw number. A valid, non-emergency number is
     * marked as set and searched from contacts or remotely; an invalid one falls back to
     * lookUpCallLog.
     */
    private void handleCallStarted(String phone) {
        if (phoneStateData == null) {
            return;
        }
        String phoneNumber = TelephonyUtil.normalizePhone(phone);
        if (TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
            if (!TelephonyUtil.isEmergenzyNumber(CalldoradoApplication.getInstance(context).getCountryCode(context), phoneNumber)) {
                phoneStateData.setNumberSet(true);
                ClogLogger.logDebug("ForegroundService", " Phonenumber is valid " + phoneNumber);
                boolean inContacts = ContactApi.getApi().getContact(context, phoneNumber) != null;
                if (!inContacts) {
                    ClogLogger.logDebug("ForegroundService", "Started call generate search");
                    // A remote search is enqueued only when no last search is stored, so an
                    // existing result is not replaced.
                    if (clientConfig.getCallConfig().getLastSearch() == null) {
                        SearchReceiverWorker.enqueueSearch(context, phoneNumber, !phoneStateData.isIncomingCall());
                    }
                }

                if (inContacts) {
                    Search search = Search.createFromContact(context, phoneNumber, phone, false);
                    // When the first contact item asks for a phone number, the raw number as
                    // received is written into its first phone entry rather than the normalized
                    // one.
                    if (Search.hasItems(search)
                            && search.getItems().get(0).needsPhoneNumber()) {
                        search.getItems().get(0).getPhones().get(0).setNumber(phone);
                    }
                    if (search != null) {
                        ClogLogger.logInfo("ForegroundService", "onCallStarted search = " + search.toString());
                    }
                    // The contact search is stored only if no last search exists yet.
                    if (clientConfig.getCallConfig().getLastSearch() == null) {
                        clientConfig.getCallConfig().setLastSearch(search, "ForegroundService 4");
                    }
                }
            } else {
                // Emergency numbers are not marked as set and are not searched.
                ClogLogger.logDebug("ForegroundService", "Emergenzy number. Number is = " + phoneNumber);
            }
        } else {
            lookUpCallLog();
        }
    }


    /**
     * Builds the call notification. A null name becomes the default caller name (with a null
     * number becoming ""), and an empty name becomes the unknown-caller label with every '.'
     * removed. It also posts a 3-second check that rebuilds the notification while the default
     * name is still shown.
     */
    private Notification buildSearchNotification(Search result, boolean shouldAnimate) {
        String appName = "";
        if (application == null) {
            appName = "";
        } else {
            appName = Translations.getInstance(context).notificationTitle;
        }
        String name = Search.getName(result);
        String phoneNumber = Search.getPhoneNumber(result);

        ClogLogger.logDebug("ForegroundService", "getNotification 1: name: " + name + ", number: " + phoneNumber + ", " + (result == null));

        if (name == null) {
            if (application != null) {
                name = Translations.getInstance(context).defaultCallerName;
            }
            if (phoneNumber == null) {
                phoneNumber = "";
            }
        } else if (name.equals("") && application != null) {
            name = Translations.getInstance(context).unknownCallerLabel.replace(".", "");
        }
        lastNotificationName = name;
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, as the main thread does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still showing the default name - refresh the notification
                if (application != null && lastNotificationName != null && lastNotificationName.equals(Translations.getInstance(context).defaultCallerName) && !isFinished) {
                    ClogLogger.logDebug("ForegroundService", "run: updating notification");
                    showSearchNotification(Search.createEmpty(), false);
                }
            }
        }, 3000);

        // The content text is the name and number joined by a space; the channel id is the one
        // created by createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "new_calldorado_foreground_service")
                .setContentTitle(appName)
                .setContentText(name + " " + phoneNumber)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setPriority(Notification.PRIORITY_LOW);

        // The small icon is picked by shouldAnimate; both values are platform resource ids.
        if (shouldAnimate) { // animated system icon
            builder.setSmallIcon(17301599);
        } else { // static system icon
            builder.setSmallIcon(17301629);
        }

        return builder.build();
    }

    /**
     * Posts with the same id as the foreground notification, so it replaces that notification.
     * Nothing is posted without POST_NOTIFICATIONS, and each post schedules a 20-second timeout
     * check.
     */
    private void showSearchNotification(Search result, boolean shouldAnimate) {
        if (isFinished) {
            return;
        }
        Notification notification = buildSearchNotification(result, shouldAnimate);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(11553353, notification);
            scheduleServiceTimeout(20000L);
        }
    }

    /**
     * Returns false, after sending noshow and noshow_settings stats, when unknown callers are
     * disabled or the stored number is in the no-show list. Otherwise it returns true.
     */
    private boolean shouldShowUnknown2() {
        ClogLogger.logDebug("ForegroundService", "shouldShowUnknown()");

        if (!settings.isUnknownEnabled()) {
            StatsReceiver.broadcastStats(context, "noshow", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

            StatsReceiver.broadcastStats(context, "noshow_settings", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            return false;
        }

        NoShowList noShowList = clientConfig.getBlockConfig().getNoShowSettings();

        if (noShowList != null) {
            // The list is compared by case-insensitive equality with the stored number; the first
            // match ends the loop.
            for (String numbers : (ArrayList<String>) noShowList.getNoShowList()) {
                if (numbers.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                    ClogLogger.logWarn("ForegroundService", "Not starting activity since the number is in the no-show list...returning");

                    StatsReceiver.broadcastStats(context, "noshow", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    return false;
                }
            }
        }

        //you should show unknown
        return true;
    }

    /**
     * After shouldShowUnknown2 passes, the activity starts when the search is non-null, the phone
     * is idle and the status code is not 101. It also starts when the stored number is not valid.
     * In any other case nothing is started and no stat is sent.
     */
    private void startUnknownIfAllowed(String fromWhere, Search search) {
        ClogLogger.logDebug("ForegroundService", "startUnknown from: " + fromWhere);
        if (shouldShowUnknown2()) {
            if (search != null && phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE && search.getStatusCode() != 101) {
                startCallerIdActivity("startUnknown");
            } else if (!TelephonyUtil.isValidPhoneNumber(phoneStateData.getPhoneNumber())) {
                startCallerIdActivity("startUnknown");
            }
        } else {
            ClogLogger.logWarn("ForegroundService", "Not starting unknown activity...");
        }
    }

    /**
     * Last gate before the aftercall screen. A waitForSms value of -1 halts it and marks the WIC
     * controller as blocked, and an uninitialized SDK halts it. The phone must also be idle. Each
     * outcome, including each kind of start failure, is reported as its own CALL_ENDED_ event.
     */
    private void startCallerIdActivity(String from) {
        Intent intent;
        //Here we wrap the intent to the CalleridActivity to a try catch.
        try {
            ClogLogger.logDebug("ForegroundService", "************clientConfig.getWaitForSms() = " + clientConfig.getSmsConfig().getWaitForSms());
            if (clientConfig != null) {
                if (clientConfig.getSmsConfig().getWaitForSms() == -1) {
                    ClogLogger.logDebug("ForegroundService", "halting aftercall for user to send sms");
                    if (wicController != null) {
                        wicController.setAcWasBlocked();
                    }
                    sendCallEndedEvent("WAITFORSMS");
                    return;
                } else if (!clientConfig.getAccountSettings().isSdkInitialized()) {
                    ClogLogger.logError("ForegroundService", "Calldorado not initialized yet ...");
                    sendCallEndedEvent("SDKNOTINITIALIZED");
                    return;
                }
            }

            ClogLogger.logDebug("ForegroundService", "generateIntentToActivity from = " + from);

            //We have to launch Calleridactivity now
            if (wicController != null) {
                wicController.setAcShown(true);
            }
            intent = new Intent(context, CallerIdActivity.class);
            intent.putExtra("from", "generateIntentToActivity");
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // reuses an existing CallerIdActivity instance, and EXCLUDE_FROM_RECENTS keeps the
            // screen out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_FROM_BACKGROUND);

            // The state is read again from the application object at this point; a phone that is
            // no longer idle, such as a new incoming call, skips the launch.
            if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
                sendCallEndedEvent("ERROR_PHONESTATENOTIDLE");
                StatsReceiver.broadCastDontStartActivity(context);
                ClogLogger.logDebug("ForegroundService", "Skipping start of activity");
                return;
            }
        } catch (Exception e) {
            sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            return;
        }


        try {
            ClogLogger.logDebug("ForegroundService", "Starting calleridactivity " + intent);


            // Success is reported only after startActivity returns without throwing; the catch
            // blocks below map each failure type to its own event name.
            context.startActivity(intent);
            sendCallEndedEvent("ACTIVITYSTARTED");
            DebugUtils.saveCurrentTime(context, "INVESTIGATION_KEY_AFTERCALL_STARTED");


        } catch (ActivityNotFoundException e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYNOTFOUND");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 1");

                e.printStackTrace();
            } catch (Exception e1) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (IllegalArgumentException e) {
            try {

                sendCallEndedEvent("ERROR_ACTIVITYILLEGALARGUMENTS");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 2");

                e.printStackTrace();
            } catch (Exception e1) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (Exception e) {
            try {


                sendCallEndedEvent("ERROR_ACTIVITYSTART");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 3");

                e.printStackTrace();
            } catch (Exception e1) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        }

    }

    /**
     * Stores an event for a call longer than the configured event length, with a UTC timestamp.
     * The time zone is set on the shared static EventModel.dateFormat, so it also applies to every
     * later use of that formatter.
     */
    private void insertUnknownCallEvent(String number) {
        EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateNow = EventModel.dateFormat.format(Calendar.getInstance().getTime());

        EventModel event = new EventModel(
                EventModel.Screen.UNKNOWN,
                false,
                false,
                false,
                EventModel.Action.PHONECALL,
                dateNow,
                "unknown",
                number);

        EventDatabase.getInstance(context).insertEvent(event);
    }

    /**
     * Read once in onCreate; markAfterUpdateFirstCall clears the flag, so the after-update stat is
     * sent once per flag set.
     */
    private boolean isAfterUpdateFirstCall(Configs configs) {
        return configs.getAccountSettings().isFirstCallAfterUpdate();
    }

    private void markAfterUpdateFirstCall(Configs configs) {
        StatsReceiver.broadcastStats(context, "after_update_first_call", null);
        configs.getAccountSettings().setFirstCallAfterUpdate(false);
    }

    /**
     * Chooses whether the aftercall screen is shown. Unknown callers, and calls whose stored
     * number is not valid, go through the unknown rules; known numbers go through the missed,
     * no-answer and completed settings. Every path that does not start an activity sends noshow
     * stats. The search must be non-null; each caller passes a stored search or
     * Search.createEmpty().
     */
    private void onSearchResultReady(Search search) {
        try {
            final String callLogNumber = phoneStateData.getPhoneNumber();

            boolean unknownCallerFromServer = search.isUnknownFromServer();

            ClogLogger.logDebug("ForegroundService", "unknownCallerFromServer=" + unknownCallerFromServer);

            ClogLogger.logDebug("ForegroundService", "searchResultReady: " + settings.toString());

            String name = search.getDisplayName(context);

            // The stored number and display name are passed to CallLogReader before any branch is
            // chosen, so this happens whether or not an activity follows.
            CallLogReader.getInstance(context).readCallDetailsFromLog(callLogNumber, name);
            // Unknown means the server marked the caller unknown and there is no local match, or
            // the stored number is not valid.
            if ((unknownCallerFromServer && !search.isKnownLocally()) || !TelephonyUtil.isValidPhoneNumber(callLogNumber)) {
                ClogLogger.logDebug("ForegroundService", "Phonenumber is unknown");

                if (settings.isUnknownEnabled()) {
                    // Unknown callers are enabled in settings
                    ClogLogger.logDebug("ForegroundService", "Unknown is registered      isSettingNoAnswer = " + settings.isNoAnswerEnabled() + ",     isCurrentCallCompleted = " + phoneStateData.isLastCallSuccessful());
                    startUnknownIfAllowed("NoResAct onInCompleteCallEnded", search);
                    return;
                }

                // Both completed-call branches suppress the screen; they differ only in the
                // reported reason, UNKNOWN_DISABLED or COMPLETED_DISABLED.
                if (phoneStateData.isLastCallSuccessful()) {
                    if (settings.isCompletedCallEnabled()) {
                        ClogLogger.logDebug("ForegroundService", "Setting Unknown = " + settings.isUnknownEnabled());
                        ClogLogger.logDebug("ForegroundService", "Not showing aftercall due to setting deactivated for unknown caller");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedEvent("UNKNOWN_DISABLED");
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Not starting...settings completed off 1");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedEvent("COMPLETED_DISABLED");
                    }
                } else if ((phoneStateData.isIncomingCall() && settings.isMissedCallEnabled())
                        || (!phoneStateData.isIncomingCall() && settings.isNoAnswerEnabled())) {
                    //incompleted missed outgoing get here
                    startUnknownIfAllowed("Starting unknown for incompleted missed or no answer", search);
                } else {
                    // Neither the missed-call nor the no-answer setting applies, so the reason
                    // reported follows the call direction.
                    ClogLogger.logDebug("ForegroundService", "Not starting...settings off 2");
                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    StatsReceiver.broadcastStats(context, "noshow", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    if (phoneStateData.isIncomingCall()) {
                        sendCallEndedEvent("MISSEDCALL_DISABLED");
                    } else {
                        sendCallEndedEvent("NOANSWER_DISABLED");
                    }

                }
            } else {
                // A known caller whose call was not answered gets the screen only if the setting
                // for its direction is on: missed calls for incoming, no answer for outgoing.
                if (!phoneStateData.isLastCallSuccessful()
                        && ((phoneStateData.isIncomingCall() && settings.isMissedCallEnabled())
                        || (!phoneStateData.isIncomingCall() && settings.isNoAnswerEnabled()))) {

                    ClogLogger.logDebug("ForegroundService", "Start aftercall from in-complete call with no contact\n" +
                            "Here are the params: Incoming=" + phoneStateData.isIncomingCall() +
                            ", currentSetting.isMissedCallInContacts=" + settings.isMissedCallEnabled() +
                            ", currentSetting.isNoAnswerInContacts=" + settings.isNoAnswerEnabled());
                    startCallerIdActivity("inCompletedCallServerResultReceived");

                } else if (phoneStateData.isLastCallSuccessful()) {
                    // An answered call from a known caller shows the screen only with completed
                    // calls enabled.
                    ClogLogger.logDebug("ForegroundService", "searchResultReady()  completed1");
                    if (settings.isCompletedCallEnabled()) {
                        ClogLogger.logDebug("ForegroundService", "searchResultReady()");
                        startCallerIdActivity("isCurrentCallCompleted");
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Not showing AC. Completed call and completed call turned off in settings");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedEvent("COMPLETED_DISABLED");
                    }
                } else {
                    ClogLogger.logWarn("ForegroundService", "Not starting activity.\n"
                            + "Here are the params: Incoming=" + phoneStateData.isIncomingCall()
                            + ", currentSetting.isMissedCallInContacts=" + settings.isMissedCallEnabled()
                            + ", currentSetting.isNoAnswerInContacts=" + settings.isNoAnswerEnabled());

                    // Sends the don't-start broadcast in addition to the noshow stats.
                    StatsReceiver.broadCastDontStartActivity(context);
                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    StatsReceiver.broadcastStats(context, "noshow", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    if (phoneStateData.isIncomingCall()) {
                        sendCallEndedEvent("MISSEDCALL_DISABLED");
                    } else {
                        sendCallEndedEvent("NOANSWER_DISABLED");
                    }

                }
            }
        } catch (Exception e) {
            // Any exception while deciding is reported as CALL_ENDED_SEARCHERROR.
            sendCallEndedEvent("SEARCHERROR");
        }
    }

    /**
     * Stores today's day of the year (1 to 366) in the account settings when it differs from the
     * stored one. For example, 1 February gives 32. The same date in another year gives the same
     * number and is not updated.
     */
    public static void resetDailyFlagIfNeeded(AccountSettings config) {
        Date currentTime = new Date(System.currentTimeMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        if (dayOfYear != config.getLastDayOfYear()) {
            config.setLastDayOfYear(dayOfYear);
        }
    }

    /**
     * After timeToRun milliseconds, the service finishes if the phone is idle. Otherwise the check
     * is rescheduled with the same delay: with 20000 ms and a call still active at 20 s, it checks
     * again at 40 s, and so on.
     */
    private void scheduleServiceTimeout(long timeToRun) {
        if (isFinished) {
            return;
        }
        handler = new Handler();
        timeoutRunnable = () -> {
            if (isFinished) {
                return;
            }

            // The state is read fresh from the application object on each check instead of from
            // phoneStateData.
            if (CalldoradoApplication.getInstance(this).getPhoneState().getPhoneState()
                    == TelephonyManager.CALL_STATE_IDLE) {
                finishService();
                ClogLogger.logDebug("ForegroundService", "Shutting down service from timeout");
            } else {
                // If not idle, reschedule the timeout
                scheduleServiceTimeout(timeToRun);
            }
        };

        // Post the runnable with a delay
        handler.postDelayed(timeoutRunnable, timeToRun);
        ClogLogger.logDebug("ForegroundService", "Service timeout set to " + timeToRun);
    }


    //SERVICE CODE

    @Override
    public IBinder onBind(Intent intent) {
        // The service stores itself in the binder so the binder can hand this instance to the
        // client.
        binder.setService(this);
        return binder;
    }

    /**
     * Loads settings, configs and the shared call state before any command arrives. When the SDK
     * is not initialized, it returns before wicController is assigned; in that case the event
     * CALL_STARTED_SDKNOTINITIALIZED is sent only if a call is active.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ClogLogger.logDebug("ForegroundService", "onCreate: ");
        context = getApplicationContext();


        try {
            ClogLogger.logDebug("ForegroundService", "onReceive: ");

            settings = SettingsHandler.getInstance(context);
            application = CalldoradoApplication.getInstance(context);
            clientConfig = application.getConfigs();


            phoneStateData = application.getPhoneState();
            previousState = phoneStateData.getPhoneState();
            lastCallTime = phoneStateData.getPhoneStateTime();

            if (isAfterUpdateFirstCall(clientConfig)) {
                markAfterUpdateFirstCall(clientConfig);
            }

            // A non-idle state older than two hours is treated as stale and reset to idle. For
            // example, an OFFHOOK state recorded three hours ago becomes 0, so the next call end
            // is not counted as answered because of it.
            if (lastCallTime > 0 && previousState > TelephonyManager.CALL_STATE_IDLE) {
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - lastCallTime;
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, which fits in an int before widening to long.
                long maxBarrier = 2 * 60 * 60 * 1000;
                if (diff > maxBarrier) {
                    previousState = 0;
                }
            }


            if (!clientConfig.getAccountSettings().isSdkInitialized()) {
                ClogLogger.logDebug("ForegroundService", "isSdkIsInitialized");
                if (phoneStateData.getPhoneState() > TelephonyManager.CALL_STATE_IDLE) {
                    IntentUtil.sendFirebaseEventIfPossible(context, "CALL_STARTED_SDKNOTINITIALIZED", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                }
                return;
            }
            wicController = application.getWicController();


            ClogLogger.logDebug("ForegroundService", "RECEIVE: ");

            ClogLogger.logDebug("ForegroundService", "SdkInitialized: " + clientConfig.getAccountSettings().isSdkInitialized());
        } catch (Exception e) {
            IntentUtil.sendFirebaseEventIfPossible(context, "CALL_EVENT_RECEIVER_ERROR", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
        }
    }

    /**
     * startForeground is called first, because a service started with startForegroundService must
     * enter the foreground within a time limit. The same notification id is later reused by the
     * search notification and cancelled by finishService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClogLogger.logDebug("ForegroundService", "onStartCommand: ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and later the phone-call foreground service type is passed explicitly.
            startForeground(11553353, createForegroundNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(11553353, createForegroundNotification());
        }

        // Clears the flag, so a service finished by an earlier command can post notifications
        // again.
        isFinished = false;

        Search.addListener(searchCallback, true);

        // A missing intent, missing extras or an unknown state runs neither handler, but the
        // notification below is still shown.
        if (intent != null && intent.getExtras() != null) {
            String state = intent.getExtras().getString("foreground_state_extra");

            if (state != null) {
                if (state.equals(PhoneStateHandler.CallEvent.ON_CALL_START.getStateName())) {
                    onCallStarted();
                } else if (state.equals(PhoneStateHandler.CallEvent.ON_CALL_END.getStateName())){
                    onCallEnded();
                }
            }
        }

        // When onCallEnded has already called finishService, isFinished is true and this call
        // returns without posting.
        showSearchNotification(CalldoradoApplication.getInstance(context).getConfigs().getCallConfig().getLastSearch(), false);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the start to the main looper. ContextCompat uses startForegroundService on API 26 and
     * later and startService below that.
     */
    public void startForegroundServiceSafely(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> ContextCompat.startForegroundService(ForegroundService.this, intent));
    }


    /**
     * Stops the service. It sets isFinished, leaves the foreground, stops itself, removes the
     * search listener and cancels the shared notification id. The synchronized block keeps these
     * steps together for concurrent callers on this instance.
     */
    public void finishService() {
        ClogLogger.logDebug("ForegroundService", "finishService: ");

        synchronized (this) {
            isFinished = true;
            // Below API 26 the notification is cancelled up front as well as at the end.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(getApplicationContext());
                notificationManager.cancel(11553353);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // DETACH leaves the notification on screen after leaving the foreground, which is
                // why it is cancelled explicitly below.
                stopForeground(Service.STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(true);
            }

            stopSelf();
            Search.removeListener(searchCallback);

            NotificationManager notificationManager
                    = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                // Errors from cancelling are ignored, so a failed cancel cannot stop the shutdown.
                notificationManager.cancel(11553353);
            } catch (Exception e) {
            }
        }
    }
}
