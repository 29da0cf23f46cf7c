/*
 * Follows phone-state broadcasts for one call, prepares caller lookups while the call runs, and
 * decides at hang-up whether to open the after-call screen, reporting stats and call-ended reasons
 * along the way. onStartCommand promotes the service to the foreground, registers the search
 * listener and passes the wrapped "extra_intent" to refreshPhoneState. refreshPhoneState snapshots
 * the previous state and stores the new one, then calls processIntent2, which classifies the
 * broadcast and calls handlePhoneState. handlePhoneState sends ringing and off-hook to
 * onCallStarted and idle to onCallEnded, which goes through onSearchResultReady to
 * generateIntentToActivity. The shared PhoneState and Configs carry data between calls, and
 * finishService sets isStopped, which silences the listener, notification refreshes and timeouts.
 */
package com.calldorado.receivers;

import android.Manifest;
import android.app.Notification;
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
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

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
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LegacyForegroundService extends Service {

    /**
     * Handed this instance in onBind so a bound client can reach the running service, for example
     * to call processIntent2 or finishService.
     */
    public final ServiceBinder binder = new ServiceBinder();
    private CalldoradoApplication application;
    private Context context;
    /**
     * App-wide call state object shared with other components; this service reads and writes the
     * number, state, timestamps and flags on it rather than keeping its own copies.
     */
    private PhoneState phoneStateData;
    /**
     * Set in onCreate and read again in onStartCommand, so it reflects the instance held by the
     * application at the latest start.
     */
    private Configs configs;
    /**
     * Assigned only in refreshPhoneState after the SDK-initialized check, so it stays null until a
     * phone-state intent has passed that check.
     */
    private WICController wicController;
    /**
     * Wrapped phone-state intent taken from the "extra_intent" extra; refreshPhoneState reads the
     * new call state from it and passes it on to processIntent2.
     */
    private Intent extraIntent;
    /**
     * Assigned in refreshPhoneState, not in onCreate, so settings-based methods rely on
     * refreshPhoneState having run first.
     */
    private SettingsHandler settings;
    /**
     * State before the broadcast being handled; refreshPhoneState copies it from phoneStateData
     * before storing the new state, and handlePhoneState updates it in the idle branch.
     */
    private int previousPhoneState;
    /**
     * Time the stored previous state was recorded; used only for the two-hour staleness check in
     * refreshPhoneState.
     */
    private long previousStateTimeMs;
    /**
     * Set true by finishService and back to false by onStartCommand; the listener,
     * showNotification, scheduleTimeout and the delayed notification check all return early while
     * it is true.
     */
    private boolean isStopped = false;
    /**
     * Registered in onStartCommand and removed in finishService; redraws the notification with
     * each search update, with shouldAnimate choosing the loading icon.
     */
    Search.SearchListener searchListener = (search, shouldAnimate) -> {
        if (!isStopped) {
            showNotification(search, shouldAnimate);
        }
    };
    /**
     * Name last put in the notification; the three-second check in buildNotification compares it
     * with the missing-name placeholder to decide whether to redraw.
     */
    private String notificationName = "";
    /**
     * Both handler fields are replaced on every scheduleTimeout call; a chain posted earlier still
     * runs until it sees isStopped or an idle phone.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * Placeholder shown by startForeground before any caller is known; it uses the same channel id
     * as buildNotification, and the channel setup call comes first so that id is registered before
     * posting.
     */
    private Notification createNotification() {
        ForegroundService.createNotificationChannel(context);

        Notification notification =
                new NotificationCompat.Builder(this, "new_calldorado_foreground_service")
                        .setContentTitle("Call started")
                        .setContentText("")
                        .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
                        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .build();
        return notification;
    }

    /**
     * Builds the event name from the upper-cased stats label; a label "abc" gives
     * "CALL_STARTED_ABC".
     */
    private void sendCallStartedEvent() {
        IntentUtil.sendFirebaseEventIfPossible(context, "CALL_STARTED_" + configs.getAccountSettings().getStatsLabel().toUpperCase(), IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }

    /**
     * Appends the reason to a fixed prefix, so "BLOCKED" becomes "CALL_ENDED_BLOCKED";
     * onCallEnded, onSearchResultReady and generateIntentToActivity use it to report why a call
     * ended without or with an after-call screen.
     */
    private void sendCallEndedEvent(String callEndReason) {
        IntentUtil.sendFirebaseEventIfPossible(context, "CALL_ENDED_" + callEndReason, IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }

    /**
     * Ringing always starts an incoming call; off-hook starts an outgoing call only when the
     * previous state was idle, because off-hook after ringing means an incoming call was answered
     * and has already started; idle measures and classifies the call, then ends it.
     */
    private void handlePhoneState(int phoneState) {
        switch (phoneState) {
            case TelephonyManager.CALL_STATE_RINGING:
                ClogLogger.logDebug("ForegroundService", "CALL_STATE_RINGING 1");
                onCallStarted(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Stamped on every off-hook, including when an incoming call is answered, before
                // the previous-state check below.
                phoneStateData.setTimeWhenCallWasInitiated2(System.currentTimeMillis());
                ClogLogger.logDebug("ForegroundService", "CALL_STATE_OFFHOOK 1");
                // Idle to off-hook with no ringing in between is a dialled call.
                if (previousPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                    onCallStarted(false);
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                ClogLogger.logDebug("ForegroundService", "Destroyed from CALL_STATE_IDLE");
                // Clears the number lock and removes the overlay before measuring; onCallEnded
                // repeats both steps because it can also be reached from processIntent2 without
                // this method.
                phoneStateData.setNumberSet(false);

                wicController.destroy(true, "CALLSTATE IDLE");

                long callHangupTimeInMs = System.currentTimeMillis();
                // Length runs from the stored start time to now; a call initiated at 10:00:00.000
                // and idle at 10:00:45.500 gives 45500 ms.
                long callLengthInMs = callHangupTimeInMs - phoneStateData.getTimeWhenCallWasInitiated();

                phoneStateData.setCurrentCallLength(callLengthInMs);
                // For incoming calls success depends only on whether the phone went off-hook
                // first: ringing then idle means the call was not picked up, whatever its length.
                if (phoneStateData.isIncomingCall()) {
                    ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 1");
                    if (previousPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 2");
                        phoneStateData.setLastCallSuccessful(true);
                    } else {
                        ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 3" + "      previousState = "
                                + previousPhoneState + ",     callLengthInMs = " + callLengthInMs + ",   phoneNumber=" + phoneStateData.getPhoneNumber());
                        phoneStateData.setLastCallSuccessful(false);
                    }
                } else {
                    ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 4");
                    // Outgoing calls need both an off-hook state and a length above the configured
                    // constant; with a 10000 ms constant an 8000 ms call is unsuccessful. Without
                    // off-hook the success flag keeps its earlier value.
                    if (previousPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 5");
                        phoneStateData.setCurrentCallLength(callLengthInMs);
                        phoneStateData.setLastCallSuccessful(callLengthInMs > configs.getClientConfig().getCompletedCallTimeConstantMs());
                    }
                }

                String isSuccessful;
                // Used only to build the log text below; it does not affect the decision.
                DateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
                if (phoneStateData.isIncomingCall()) {
                    String statusWhy = phoneStateData.isLastCallSuccessful() ?
                            "call was picked up" : "call was refused";
                    isSuccessful = "incoming completed call: " + phoneStateData.isLastCallSuccessful() + " because " + statusWhy;
                } else {
                    String clientConfigString = format.format(configs.getClientConfig().getCompletedCallTimeConstantMs());
                    isSuccessful = "outgoing completed call: " + phoneStateData.isLastCallSuccessful() +
                            " because " + format.format(callLengthInMs) + " > " + clientConfigString;
                }
                ClogLogger.logInfo("ForegroundService",
                        "PhoneStateData.getTimeWhenCallWasInitiated(): " +
                                format.format(phoneStateData.getTimeWhenCallWasInitiated()) +
                                "\nPhoneStateReceiver callHangupTimeInMs: " +
                                format.format(callHangupTimeInMs) + "\nclientConfig.getCompletedCallTimeConstantMs(): " +
                                format.format(configs.getClientConfig().getCompletedCallTimeConstantMs()) + "\nCallLength without reading the log: "
                                + format.format(callLengthInMs) + "\n" + isSuccessful);

                // The minimum is configured in seconds; with 5 seconds only calls longer than 5000
                // ms are stored as a phone-call event.
                if (callLengthInMs > configs.getClientConfig().getCallEventMinSeconds() * 1000) {
                    insertCallEvent(phoneStateData.getPhoneNumber());
                }
                ClogLogger.logDebug("ForegroundService", "CALL_STATE_IDLE 6" + " previousState=" + previousPhoneState + ", state=" + phoneState);

                // Both the field and the shared state become idle before onCallEnded, which
                // matters because startUnknown and generateIntentToActivity only open the
                // after-call screen when the stored state is idle.
                previousPhoneState = phoneState;
                phoneStateData.setPhoneState(phoneState);

                onCallEnded();


                break;
        }
    }

    /**
     * The emergency and blocked checks come before stats and search handling, so those calls are
     * never counted as phone_calls. Both branches finish the service before they return.
     */
    private void onCallEnded() {
        try {
            ClogLogger.logDebug("ForegroundService", " call ended");

            // Keeps the hang-up time under its own key; resetValues stores the matching start
            // time.
            recordInvestigationTime(context, "INVESTIGATION_KEY_LATEST_CALL_END");
            phoneStateData.setTimeAtHangup(System.currentTimeMillis());

            // Send stats report
            StatsReceiver.broadCastIdleEnd(context);

            phoneStateData.setNumberSet(false);
            wicController.destroy(true, "CALLSTATE onCallEnded");

            String phoneNumber = phoneStateData.getPhoneNumber();
            ClogLogger.logDebug("ForegroundService", "PhoneStateData.phoneNumber: : " + phoneNumber);

            // The emergency check uses the device country; it runs before the blocked check, so
            // emergency calls report only emergency noshow stats.
            if (TelephonyUtil.isEmergenzyNumber(CalldoradoApplication.getInstance(context).getCountryIso(context),
                    phoneNumber)) {
                ClogLogger.logWarn("ForegroundService", "Emergency number detected...returning");
                // The blocked flag stays set after an emergency call until resetValues clears it
                // at the next call start.
                application.getConfigs().getCallConfig().setCallBlocked(true);

                // Send stats broadcast
                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(context, "noshow_emergency", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow_emergency", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedEvent("EMERGENCY");
                finishService();
                return;
            }

            // The flag is consumed here so a blocked call does not suppress the next call's
            // after-call screen.
            if (configs.getCallConfig().isCallBlocked()) {
                ClogLogger.logDebug("ForegroundService", "Number is blocked in phoneStateData...returning");
                configs.getCallConfig().setCallBlocked(false);

                // Send stats report
                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(context, "noshow_blocked", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "noshow_blocked", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedEvent("BLOCKED");
                finishService();
                return;
            }

            // Undoes a mute applied during the call and clears the flag so the next call starts
            // unmuted.
            if (phoneStateData.isMutePressed()) {
                phoneStateData.setMutePressed(false);
                CallLogReader.getInstance(context).muteCall2(false);
            }


            // Report stats
            reportCallStats();

            // A lookup still running at hang-up is not waited for; the decision proceeds with an
            // empty result instead.
            if (AbstractReceiver.searchInProgress) {
                ClogLogger.logDebug("ForegroundService", "Search active ");
                onSearchResultReady(Search.createEmpty());
            } else {
                ClogLogger.logDebug("ForegroundService", "Search received");
                // Result stored during the call by onCallStarted, fetchNumberFromCallLog,
                // startSearchFromPostPopulate or the search worker.
                Search search = configs.getClientConfig().getSearch();

                if (search == null) {
                    ClogLogger.logDebug("ForegroundService", "Search is null");
                    // A contact without a stored search goes straight to the after-call screen,
                    // skipping the settings checks in onSearchResultReady.
                    if (ContactApi.getApi().getHasContactBeenSet()) {
                        generateIntentToActivity("onCallEndedContactsEnabled");
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Search is not a contact");
                        onSearchResultReady(Search.createEmpty());
                    }
                } else {
                    onSearchResultReady(search);
                }
            }
            ClogLogger.logDebug("ForegroundService", "onCallEnded: " + phoneStateData.toString());
        } catch (Exception ex) {
            // Any failure in the steps above is reported as "ERROR", and the service is still
            // finished below.
            sendCallEndedEvent("ERROR");
        }
        // Reached after the normal path and after an exception; the emergency and blocked branches
        // have already returned.
        finishService();
    }

    /**
     * Sends one total count plus one direction count and one answered count; an answered incoming
     * call gives phone_calls, phone_calls_incoming and phone_calls_incoming_answered. Only the
     * total is also sent as an external event.
     */
    private void reportCallStats() {
        StatsReceiver.broadcastStats(context, "phone_calls", null);
        IntentUtil.sendFirebaseEventIfPossible(context, "phone_calls", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

        boolean incomingCall = phoneStateData.isIncomingCall();
        boolean callAnswered = phoneStateData.isLastCallSuccessful();
        if (incomingCall) {
            StatsReceiver.broadcastStats(context, "phone_calls_incoming", null);

            if (callAnswered) {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_unanswered", null);
            }
        } else {
            StatsReceiver.broadcastStats(context, "phone_calls_outgoing", null);

            if (callAnswered) {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_unanswered", null);
            }
        }
    }

    /**
     * Posts the start to the main looper and returns at once, so the service start happens later
     * on the main thread with the given intent.
     */
    public void startForegroundSafely(Intent startIntent) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            ContextCompat.startForegroundService(LegacyForegroundService.this, startIntent);
        });
    }

    /**
     * Each call overwrites the previous value for the key with the current wall-clock time;
     * apply() writes the preference asynchronously.
     */
    public static void recordInvestigationTime(Context context, String stateKey) {
        SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(stateKey, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Clears the previous call's per-call state at call start; it has to run before the lookup in
     * onCallStarted because it nulls the stored search and contact that the later checks test for
     * null.
     */
    private void resetValues(boolean incomingCall) {
        ClogLogger.logDebug("ForegroundService", "resetValues: start");
        configs.getCallConfig().setCallBlocked(false);

        // Set the current screen state

        application.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN;

        // Update the day of year
        updateDayOfYear();

        recordInvestigationTime(context, "INVESTIGATION_KEY_LATEST_CALL_START");

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Turns the overlay stats flag off for the new call.
        sharedPrefs.edit().putBoolean("enableWicStats", false).apply();

        // Start time for the new call; an off-hook on an incoming call stamps it again in
        // handlePhoneState.
        phoneStateData.setTimeWhenCallWasInitiated2(System.currentTimeMillis());

        StatsReceiver.broadCastRinging(context);

        configs.getCallTimeConfig().setCallStartTime(System.currentTimeMillis());
        // Clears the -1 value that makes generateIntentToActivity hold back the after-call screen,
        // so an earlier call's wait does not block this one.
        configs.getSmsConfig().setWaitForSms(0);

        ClogLogger.logDebug("ForegroundService", "resetValues: 1");
        // With the search null, the getSearch() == null checks later in this call start a fresh
        // lookup.
        configs.getClientConfig().setSearch(null, "ForegroundService 2");

        ClogLogger.logDebug("ForegroundService", "resetValues: 2");

        phoneStateData.setFormattedNumber2((String) null);
        phoneStateData.setCurrentCallLength(0);
        configs.getSmsConfig().setSmsPending(false);
        configs.getSessionConfig().setLastCallTime(System.currentTimeMillis());

        // Static flag shared with the receiver chain; onCallEnded reads it to decide whether to
        // wait for a search.
        AbstractReceiver.searchInProgress = false;
        CardsViewPage.weatherCardShownCounter = 0;
        ContactApi.getApi().setContact(null, false, "ForegroundService");

        // The direction is set last; reportCallStats, the search enqueues and onSearchResultReady
        // read it.
        phoneStateData.setIncomingCall2(incomingCall);
        ClogLogger.logDebug("ForegroundService", "resetValues: end");
    }

    /**
     * Uses the default time zone; it writes only when the day changes, so 31 December (365 in a
     * non-leap year) followed by 1 January (1) triggers a write.
     */
    private void updateDayOfYear() {
        AccountSettings setConfigs = configs.getAccountSettings();
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (day != setConfigs.getLastDayOfYear()) {
            setConfigs.setLastDayOfYear(day);
        }
    }

    /**
     * Runs only when no number is known and READ_CALL_LOG is granted; the callback arrives later,
     * so it checks the stored number again before using the log entry.
     */
    private void fetchNumberFromCallLog() {
        if ((phoneStateData.getPhoneNumber() == null ||
                TextUtils.isEmpty(phoneStateData.getPhoneNumber()))) {
            if (PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG)) {
                CallLogReader.getInstance(context).registerCallLogListener(new PhoneCallHandler(new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        ClogLogger.logDebug("ForegroundService", "onThreadWorkFinished()");
                        if (result instanceof CallLogObject) {
                            String number = ((CallLogObject) result).getNumber();
                            ClogLogger.logDebug("ForegroundService", "number = " + number);
                            if (!TextUtils.isEmpty(number)) {
                                String normalizedNumber = TelephonyUtil.normalizePhone(TelephonyUtil.trimHiddenNumber(number));
                                ClogLogger.logDebug("ForegroundService", "number normalized and trimmed = " + normalizedNumber);
                                if (!TextUtils.isEmpty(normalizedNumber)) {
                                    // A later broadcast may have filled in the number while the
                                    // log was being read, so the log result is used only when the
                                    // number is still empty.
                                    if (TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                                        String digits = normalizedNumber.replace("+", "");
                                        // After removing '+' the text must be all digits and
                                        // greater than zero: "+4512345678" passes, while "0" has
                                        // signum 0 and is logged as hidden. A digit string beyond
                                        // the long range makes Long.valueOf throw
                                        // NumberFormatException.
                                        if (TextUtils.isDigitsOnly(digits) && Math.signum(Long.valueOf(digits)) == 1.0) {
                                            ClogLogger.logDebug("ForegroundService", "onThreadWorkFinished: Math.signum(Long.valueOf(number) = " + Math.signum(Long.valueOf(digits)));
                                            ClogLogger.logDebug("ForegroundService", "Doing post-search with " + normalizedNumber);
                                            // The number is written only when no earlier broadcast
                                            // locked it with setNumberSet.
                                            if (!phoneStateData.isNumberSet()) phoneStateData.setPhoneNumber2(normalizedNumber);
                                            // A known contact gets a local search stored and
                                            // broadcast at once; any other number gets a worker
                                            // search, with the outgoing flag as the inverse of
                                            // incoming.
                                            if (ContactApi.getApi().getContact(context, normalizedNumber) != null) {
                                                Search search = Search.createFromContact(context,
                                                        normalizedNumber, normalizedNumber, false);
                                                configs.getClientConfig().setSearch(search, "ForegroundService 3");
                                                Search.sendSearchBroadcast(context);
                                            } else {
                                                SearchReceiverWorker.enqueueSearch(context, normalizedNumber, !phoneStateData.isIncomingCall());
                                            }
                                        } else {
                                            ClogLogger.logWarn("ForegroundService", "onThreadWorkFinished: " +
                                                    "number is hidden");
                                        }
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
     * Runs resetValues first, then shows the overlay, initializes the SDK when allowed, and either
     * starts init through the referrer check or starts a caller lookup; any exception is only
     * printed.
     */
    private void onCallStarted(boolean incomingCall) {
        try {
            ClogLogger.logDebug("ForegroundService", "onCallStarted: " + phoneStateData);
            resetValues(incomingCall);

            if (SettingsHandler.getInstance(context).isAnyCallSettingEnabled()) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper so the overlay is created on the UI thread whichever
                // thread delivered the broadcast.
                handler.post(() -> wicController.create(context, () -> ClogLogger.logDebug("ForegroundService", "Wic is visible")));
            } else {
                ClogLogger.logDebug("ForegroundService", "onCallStarted: WIC IS DISABLED IN SETTINGS");
            }

            // Below Android 10 the overlay permission is not checked; otherwise it must be
            // granted, and the server status, server active flag and call settings must all allow
            // it.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                    PermissionHelper.isOverlayPermissionGranted(context))
                    && configs.getServerConfig().getStatus() != 3
                    && configs.getServerConfig().isActive()
                    && !settings.isAllCallSettingsDisabled()) {
                application.initSdk();
            }

            String clid = application.getConfigs().getAccountSettings().getClid();

            // A clid equal to "0" or a missing handshake sends the flow to the referrer check and
            // init service instead of a lookup; a null clid depends on the handshake alone.
            if ((clid != null && "0".compareTo(application.getConfigs().getAccountSettings().getClid()) == 0) ||
                    !application.getConfigs().getAccountSettings().isHandshakeDone()) {
                ClogLogger.logDebug("ForegroundService",
                        " Clid = " + application.getConfigs().getAccountSettings().getClid() +
                                ", handshake = " + application.getConfigs().getAccountSettings().isHandshakeDone());
                CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
                    @Override
                    public void onReferralResponse(String referrerString) {
                        CalldoradoPermissionHandler.startInitService(context, "ForegroundService");
                    }
                });
            } else {
                String phoneNumber = TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber());

                // No lookup starts for an invalid or emergency number.
                if (TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
                    if (!TelephonyUtil.isEmergenzyNumber(
                            CalldoradoApplication.getInstance(context).getCountryIso(context),
                            phoneNumber)) {
                        ClogLogger.logDebug("ForegroundService", " Phonenumber is valid " + phoneNumber);

                        boolean isContact =
                                ContactApi.getApi().getContact(context, phoneNumber) != null;
                        if (!isContact) {
                            ClogLogger.logDebug("ForegroundService", "Started call generate search");

                            // A worker search is enqueued only when nothing filled the search
                            // since resetValues cleared it.
                            if (configs.getClientConfig().getSearch() == null) {
                                SearchReceiverWorker.enqueueSearch(context, phoneNumber, !phoneStateData.isIncomingCall());
                            }
                        }
                        if (isContact) {
                            Search search = Search.createFromContact(context, phoneNumber,
                                    phoneStateData.getPhoneNumber(), false);

                            // The contact search keeps the number in the form phoneStateData
                            // received it, replacing the raw number of the first phone of the
                            // first item.
                            if (Search.hasItems(search) && search.getItems().get(0).isContact()) {
                                search.getItems().get(0).getPhones().get(0).setRawNumber(phoneStateData.getPhoneNumber());
                            }

                            if (search != null) {
                                ClogLogger.logInfo("ForegroundService",
                                        "onCallStarted search = " + search.toString());
                            }

                            // An existing search is not overwritten by the contact one.
                            if (configs.getClientConfig().getSearch() == null) {
                                configs.getClientConfig().setSearch(search, "ForegroundService 4");
                            }
                        }
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Emergenzy number. Number is = "
                                + phoneNumber);
                    }
                }
            }

            ClogLogger.logDebug("ForegroundService", "onCallStarted: " + phoneStateData.toString());

            // Stats handling runs on its own thread so the call-start path does not wait for it.
            Thread t = new Thread() {
                @Override
                public void run() {
                    StatsHelper.checkStatsHandling(context, "PhoneStateReceiver");
                }
            };
            t.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used when the number arrives in a later broadcast; the formatted number replaces the
     * normalized one when present, emergency numbers remove the overlay, and the lookup depends on
     * the overlay and missed-call settings.
     */
    private void postPopulateWic() {

        // Fetch number and format
        String phoneNumber = TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber());
        String maybePhoneNumber = phoneStateData.getFormattedNumber();

        if (!TextUtils.isEmpty(maybePhoneNumber)) {
            phoneNumber = maybePhoneNumber;
        }
        if (TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
            if (TelephonyUtil.isEmergenzyNumber(
                    CalldoradoApplication.getInstance(context).getCountryIso(context),
                    phoneNumber)) {
                ClogLogger.logDebug("ForegroundService", "postPopulateTheWic - emergency number!");
                try {
                    wicController.destroy(true, "Emergency");
                } catch (Exception ignored) {
                }
                return;
            }
            // With an overlay setting on, the search only starts when the overlay exists.
            if (settings.isAnyCallSettingEnabled()) {
                // Search the number in the WIC if the view is open
                if (wicController.isWicCreated()) {
                    startSearchFromPostPopulate(phoneNumber, true);
                }
            } else {
                // Without overlay settings, both incoming and outgoing calls search only when
                // missed calls are enabled.
                if (phoneStateData.isIncomingCall()) {
                    if (settings.isMissedCallsEnabled()) {
                        startSearchFromPostPopulate(phoneNumber, false);
                    } else {
                        return;
                    }
                } else {
                    if (settings.isMissedCallsEnabled()) {
                        startSearchFromPostPopulate(phoneNumber, false);
                    }
                }

            }
        } else {
            ClogLogger.logDebug("ForegroundService", "postPopulateTheWic - Valid phonenumber");
        }
    }

    /**
     * Fills the notification from a search, with fallbacks when the name is missing or empty, and
     * schedules a three-second check that redraws while the placeholder name remains.
     */
    private Notification buildNotification(Search search, boolean isLoading) {
        String indexName = "";
        if (application != null) {
            indexName = Translations.getInstance(context).notificationTitle;
        }
        String name = Search.getName(search);
        String number = Search.getPhoneNumber(search);

        ClogLogger.logDebug("ForegroundService", "getNotification 1: name: " + name + ", number: " + number + ", " + (search == null));

        // A null name becomes the missing-name text and a null number becomes "", so the content
        // never shows "null"; an empty name uses the empty-name text without dots, so "No name."
        // becomes "No name".
        if (name == null) {
            if (application != null) {
                name = Translations.getInstance(context).nameMissingText;
            }
            if (number == null) {
                number = "";
            }
        } else if (name.equals("")) {
            if (application != null) {
                name = Translations.getInstance(context).nameEmptyText.replace(".", "");
            }
        }

        // Refresh the notification if the name is still the placeholder after a delay
        notificationName = name;
        // new Handler() binds to the calling thread's looper, so this needs a Looper on that
        // thread. Each redraw builds the notification again and schedules another check, repeating
        // every three seconds while the placeholder stays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (application != null &&
                        notificationName != null &&
                        notificationName.equals(Translations.getInstance(context).nameMissingText)) {
                    if (isStopped) {
                        return;
                    }
                    ClogLogger.logDebug("ForegroundService", "run: updating notification");
                    showNotification(Search.createEmpty(), false);
                }
            }
        }, 3000);

        // Same channel id as createNotification; secret visibility keeps the content off the lock
        // screen.
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context,
                "new_calldorado_foreground_service")
                .setContentTitle(indexName)
                .setContentText(name + " " + number)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // Framework drawable ids
        if (isLoading) {
            builder.setSmallIcon(17301599);
        } else {
            builder.setSmallIcon(17301629);
        }
        return builder.build();
    }

    /**
     * Posts with the same id as the foreground notification, so it replaces the placeholder's
     * content; without POST_NOTIFICATIONS nothing is posted and no timeout is scheduled.
     */
    private void showNotification(Search search, boolean isLoading) {
        if (isStopped) {
            return;
        }
        Notification notification = buildNotification(search, isLoading);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(11553353, notification);
            // Schedule a timeout that stops the service once the phone is idle
            scheduleTimeout(20000);
        }
    }

    /**
     * A contact number gets contact details, or has the overlay removed when overlay settings are
     * off, and then a stored contact search if none exists; any other number gets a worker search
     * if none is stored. isWic only affects the log.
     */
    private void startSearchFromPostPopulate(String postPopulateNumber, boolean isWic) {
        ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: ");
        if (ContactApi.getApi().getContact(context, postPopulateNumber) != null) {
            ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: is contact!");
            if (settings.isAnyCallSettingEnabled()) {
                ClogLogger.logDebug("ForegroundService", "postPopulateTheWic - " +
                        "setting contact details on WIC");
                Search.createFromContact(context, postPopulateNumber, phoneStateData.getPhoneNumber(), false);
            } else {
                ClogLogger.logDebug("ForegroundService", "postPopulateTheWic - WIC not enabled for contacts, destroying it if it exists");
                phoneStateData.setNumberSet(false);
                wicController.destroy(true, "ForegroundService postPopulateTheWic()");
            }


            if (configs.getClientConfig().getSearch() == null) {
                ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: setting " +
                        "contact search");
                Search search = Search.createFromContact(context, postPopulateNumber, phoneStateData
                        .getPhoneNumber(), false);
                configs.getClientConfig().setSearch(search, "ForegroundService 4");
                Search.sendSearchBroadcast(context);
            } else {
                ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: contact " +
                        "search already set");
            }
        } else {
            ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate - generate " +
                    "search broadcast. With WIC = " + isWic);

            if (configs.getClientConfig().getSearch() == null) {
                ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: cfg search " +
                        "is null");
                SearchReceiverWorker.enqueueSearch(context, postPopulateNumber, !phoneStateData.isIncomingCall());
            } else {
                ClogLogger.logDebug("ForegroundService", "startSearchFromPostPopulate: cfg search " +
                        "is NOT null");
            }
        }
    }

    /**
     * Returns true unless unknown calls are disabled or the number is on the no-show list; each
     * false result sends one noshow and one noshow_settings pair.
     */
    private boolean shouldShowUnknown3() {
        boolean shouldShowUnknowns = true;
        ClogLogger.logDebug("ForegroundService", "shouldShowUnknown()");

        if (settings.isUnknownCallsEnabled()) {
            NoShowList noShowList = configs.getCallConfig().getNoShowList();

            if (noShowList != null) {
                for (String showNumber : noShowList.getNoShowList()) {
                    // The list match compares whole strings ignoring case, so "+4512345678" does
                    // not match "4512345678".
                    if (showNumber.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        shouldShowUnknowns = false;
                        ClogLogger.logWarn("ForegroundService", "Not starting activity since the" +
                                " number is in the no-show list...returning");
                        // Report stats
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        break;
                    }
                }
            }

        } else {
            shouldShowUnknowns = false;

            // Report stats
            StatsReceiver.broadcastStats(context, "noshow", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            StatsReceiver.broadcastStats(context, "noshow_settings", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
        }

        return shouldShowUnknowns;
    }

    /**
     * After the no-show gate, the after-call screen opens when a search exists, the phone is idle
     * and its return code is not 101, or when the stored number is invalid; otherwise nothing
     * happens.
     */
    private void startUnknown(String from, Search search) {
        ClogLogger.logDebug("ForegroundService", "startUnknown from: " + from);

        if (!shouldShowUnknown3()) {
            ClogLogger.logWarn("ForegroundService", "Not starting unknown activity...");
            return;
        }

        if (search != null &&
                phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE &&
                search.getRetCode() != 101) {
            generateIntentToActivity("startUnknown");
        } else if (!TelephonyUtil.isValidPhoneNumber(phoneStateData.getPhoneNumber())) {
            generateIntentToActivity("startUnknown");
        }

    }

    /**
     * Gates the after-call screen on SMS wait, SDK init and an idle phone, then starts
     * CallerIdActivity and reports the outcome as a call-ended reason for each exception type.
     */
    private void generateIntentToActivity(String fromWhere) {
        Intent intent;

        try {
            ClogLogger.logDebug("ForegroundService", "************clientConfig.getWaitForSms() = "
                    + configs.getSmsConfig().getWaitForSms());

            if (configs != null) {


                // -1 means the after-call is held back while the user sends an SMS; the overlay is
                // told the after-call was blocked.
                if (configs.getSmsConfig().getWaitForSms() == -1) {
                    ClogLogger.logDebug("ForegroundService", "halting aftercall for user to " +
                            "send sms");
                    if (wicController != null) {
                        wicController.setAcWasBlocked();
                    }
                    sendCallEndedEvent("WAITFORSMS");
                    return;
                }
                if (!configs.getAccountSettings().isSdkInitialized()) {
                    ClogLogger.logError("ForegroundService", "Calldorado not initialized yet ...");
                    sendCallEndedEvent("SDKNOTINITIALIZED");
                    return;
                }
            }
            ClogLogger.logDebug("ForegroundService", "generateIntentToActivity from = " + fromWhere);
            if (wicController != null) {
                wicController.setAcShown(true);

            }
            intent = new Intent(context,
                    CallerIdActivity.class);
            intent.putExtra("from", "generateIntentToActivity");
            // The flags are distinct bits, so adding them gives the same value as OR-ing them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK +
                    Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_FROM_BACKGROUND);

            // 0 is CALL_STATE_IDLE; if a new call has started since hang-up, the after-call is
            // skipped and counted as not started.
            if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneStateData().getPhoneState() != 0) {
                sendCallEndedEvent("ERROR_PHONESTATENOTIDLE");
                // Report stats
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
            // Each outcome is reported separately: a successful start records "ACTIVITYSTARTED"
            // and an investigation time, and each exception type below sends its own reason.
            context.startActivity(intent);
            sendCallEndedEvent("ACTIVITYSTARTED");
            DebugUtils.saveCurrentTime(context, "INVESTIGATION_KEY_AFTERCALL_STARTED");
        } catch (ActivityNotFoundException e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYNOTFOUND");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 1");
                e.printStackTrace();
            } catch (Exception ex) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (IllegalArgumentException e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYILLEGALARGUMENTS");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 2");
                e.printStackTrace();
            } catch (Exception ex) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (Exception e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYSTART");
                ClogLogger.logDebug("ForegroundService", "generateIntentToActivity: 3");
                e.printStackTrace();
            } catch (Exception ex) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }
        }
    }

    /**
     * The UTC zone is set on the shared EventModel.dateFormat instance itself, so that formatter
     * stays in UTC for its other users.
     */
    private void insertCallEvent(String phoneNumber) {
        DateFormat sdf = EventModel.dateFormat;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        EventModel callEvent = new EventModel(EventModel.Screen.UNKNOWN, false, false, false, EventModel.Action.PHONECALL, currentTime, "unknown", phoneNumber);

        EventDatabase.getInstance(context).insertEvent(callEvent);
    }

    /**
     * Returns the account's first-call-after-update flag as it is.
     */
    private boolean isReadyForAftercall(Configs clientConfig) {
        if (clientConfig.getAccountSettings().isFirstCallAfterUpdate()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the flag after sending the stat, so it is counted once per update.
     */
    private void onAfterUpdateFirstCall(Configs clientConfig) {
        // Report stats
        StatsReceiver.broadcastStats(context, "after_update_first_call", null);
        clientConfig.getAccountSettings().setFirstCallAfterUpdate(false);
    }


    /**
     * Chooses to show or suppress the after-call screen from the search result, call outcome and
     * settings. Unknown callers or invalid numbers go through startUnknown, gated by settings;
     * known callers need the completed, missed or dismissed setting that fits the call. For
     * example, an unanswered outgoing call to a known number with dismissed calls enabled opens
     * the screen. Any exception, such as from a null search, is reported as "SEARCHERROR"; the
     * callers in this class pass a non-null search.
     */
    private void onSearchResultReady(Search search) {

        try {
            boolean unknownCaller;
            String phoneNumber = phoneStateData.getPhoneNumber();

            unknownCaller = search.isUnknown();

            ClogLogger.logDebug("ForegroundService", "unknownCallerFromServer=" + unknownCaller);
            ClogLogger.logDebug("ForegroundService", "searchResultReady: " + settings.toString());

            String displayName = search.getDisplayName(context);
            // The call log is read with the display name before the decision, whatever the
            // decision turns out to be.
            CallLogReader.getInstance(context).readCallDetailsFromLog(phoneNumber, displayName);

            if ((unknownCaller && !search.isFromContact()) || !TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
                ClogLogger.logDebug("ForegroundService", "Phonenumber is unknown");

                if (settings.isUnknownCallsEnabled()) {
                    ClogLogger.logDebug("ForegroundService",
                            "Unknown is registered" + "      isSettingNoAnswer = " + (settings.isDismissedCallsEnabled()) +
                                    ",     isCurrentCallCompleted = " + (phoneStateData.isLastCallSuccessful()));
                    startUnknown("NoResAct onInCompleteCallEnded", search);

                } else if (phoneStateData.isLastCallSuccessful()) {
                    if (settings.isCompletedCallsEnabled()) {
                        ClogLogger.logDebug("ForegroundService", "Setting Unknown = " + (settings.isUnknownCallsEnabled()));
                        ClogLogger.logDebug("ForegroundService", "Not showing aftercall due to setting deactivated for unknown caller");

                        // Send stats report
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
                } else if ((phoneStateData.isIncomingCall() && settings.isMissedCallsEnabled()) || (!phoneStateData.isIncomingCall() && settings.isDismissedCallsEnabled())) {
                    startUnknown("Starting unknown for incompleted missed or no answer", search);
                } else {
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
            } else if (phoneStateData.isLastCallSuccessful()) {
                ClogLogger.logDebug("ForegroundService", "searchResultReady()  completed1");
                // A known answered call needs the completed-calls setting.
                if (!settings.isCompletedCallsEnabled()) {
                    ClogLogger.logDebug("ForegroundService", "Not showing AC. Completed call and " +
                            "completed call turned off in settings");
                    // Report stats
                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    StatsReceiver.broadcastStats(context, "noshow", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    sendCallEndedEvent("COMPLETED_DISABLED");
                    return;
                }
                ClogLogger.logDebug("ForegroundService", "searchResultReady()");
                generateIntentToActivity("isCurrentCallCompleted");

            } else if ((phoneStateData.isIncomingCall() && settings.isMissedCallsEnabled()) || (!phoneStateData.isIncomingCall() && settings.isDismissedCallsEnabled())) {
                ClogLogger.logDebug("ForegroundService", "Start aftercall from in-complete call" +
                        " with no contact" + "\nHere are the params: Incoming="
                        + phoneStateData.isIncomingCall() + ", currentSetting.isMissedCallInContacts="
                        + settings.isMissedCallsEnabled() + ", currentSetting.isNoAnswerInContacts="
                        + settings.isDismissedCallsEnabled());
                generateIntentToActivity("inCompletedCallServerResultReceived");
            } else {
                ClogLogger.logWarn("ForegroundService", "Not starting activity.\nHere are the " +
                        "params: Incoming=" + phoneStateData.isIncomingCall() +
                        ", currentSetting.isMissedCallInContacts=" + settings.isMissedCallsEnabled() +
                        ", currentSetting.isNoAnswerInContacts=" + settings.isDismissedCallsEnabled());

                // Report stats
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
        } catch (Exception e) {
            sendCallEndedEvent("SEARCHERROR");
        }
    }

    /**
     * Each bind passes this instance to the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        binder.setService(this);
        return binder;
    }

    /**
     * Caches the application context, application, configs and phone state; settings and
     * wicController are set later in refreshPhoneState.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ClogLogger.logDebug("ForegroundService", "onCreate: ");
        this.context = getApplicationContext();
        this.application = CalldoradoApplication.getInstance(context);
        this.configs = application.getConfigs();
        this.phoneStateData = application.getPhoneStateData();
    }

    /**
     * startForeground runs first with the placeholder notification, with the phone-call type from
     * Android 10 on. isStopped is cleared so a restarted instance works after finishService. The
     * wrapped intent is processed next, then the notification is refreshed from the current
     * search. The platform default start mode is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClogLogger.logDebug("ForegroundService", "onStartCommand: ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(11553353, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(11553353, createNotification());
        }
        isStopped = false;
        // Registered on every start; finishService removes it again.
        Search.addListener(searchListener, true);

        if (intent != null && intent.getExtras() != null) {
            Object intentObject = intent.getExtras().get("extra_intent");
            if (intentObject instanceof Intent) {
                extraIntent = (Intent) intentObject;
                refreshPhoneState();
            }
        }
        configs = CalldoradoApplication.getInstance(context).getConfigs();
        showNotification(configs.getClientConfig().getSearch(), false);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the call-started event on the first broadcast, handles an after-call requested after
     * an SMS, and otherwise classifies PHONE_STATE broadcasts when the SDK is active or forced.
     * When it is not active, only stats and a handshake retry are sent. The service is finished
     * whenever all call settings are disabled.
     */
    public void processIntent2(Intent intent) {
        ClogLogger.logDebug("ForegroundService", "processIntent");

        // The stored state was already overwritten by refreshPhoneState, so this compares the
        // previous and new states.
        if (TelephonyUtil.isFirstBroadcast(previousPhoneState, phoneStateData.getPhoneState())) {
            sendCallStartedEvent();
        }
        ClogLogger.logDebug("ForegroundService", "CanDrawOverlay=" + PermissionUtils.canDrawOverlays(context));

        // An SMS-triggered after-call skips state handling and goes straight to the hang-up path.
        if (intent.getBooleanExtra("shouldTriggerAcFromSms", false)) {
            ClogLogger.logDebug("ForegroundService", "processIntent()   starting Aftercall after " +
                    "sending a sms");
            sendCallEndedEvent("ACFROMSMS");
            onCallEnded();
        } else {
            boolean isSettingsDisabled = settings.isAllCallSettingsDisabled();

            String number = null;

            ClogLogger.logDebug("ForegroundService", "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));

            StatsHelper.checkStatsHandling(context, "Phone State");

            ClogLogger.logDebug("ForegroundService",
                    "PermissionsUtil.isCalldoradoAccepted(context) = " +
                            PermissionsUtil.isCalldoradoAccepted(context));
            boolean forceAftercall = configs.getAccountSettings().isForceAftercall();

            // forceAftercall lets the broadcast through even with settings disabled or the account
            // not activated.
            if ((!isSettingsDisabled && configs.getAccountSettings().isActivated()) || forceAftercall) {
                String maybePhoneState = "android.intent.action.PHONE_STATE";
                if (maybePhoneState.equals(intent.getAction())) {
                    ClogLogger.logInfo("ForegroundService", "ACTION PHONE_STATE");

                    ClogLogger.logDebug("ForegroundService",
                            "Intent extra: " + TelephonyUtil.printIntentExtra(intent));

                    int currentState = TelephonyUtil.getPhoneState(intent);
                    ClogLogger.logDebug("ForegroundService", "currentState: " +
                            TelephonyUtil.getPhoneStateString(currentState));

                    // A new call drops the old number unless it was locked with setNumberSet.
                    if (TelephonyUtil.isFirstBroadcast(previousPhoneState, currentState)) {
                        phoneStateData.setPhoneState(currentState);
                        ClogLogger.logDebug("ForegroundService", "First broadcast, resetting phonenumber");
                        if (!phoneStateData.isNumberSet()) phoneStateData.setPhoneNumber2(null);
                    }

                    ClogLogger.logDebug("ForegroundService", "phoneStateData.getRawPhoneNumber(): " + phoneStateData.getPhoneNumber());

                    // Check that there is a bundle available
                    if (intent.getExtras() != null) {
                        // The broadcast's "incoming_number" extra is read only when no number is
                        // stored yet.
                        if (TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                            number = intent.getExtras().getString("incoming_number");
                        }
                    }
                    ClogLogger.logInfo("ForegroundService", "Phone number = " + number);

                    if (number != null && !phoneStateData.isNumberSet()) {
                        phoneStateData.setPhoneNumber2(number);
                    }

                    // The branches run in order: a non-idle state with a known number starts the
                    // call and locks the number; idle ends it; a later non-idle broadcast that
                    // carries the number fills in the lookup; a repeat broadcast without a number
                    // tries the call log; a first change without a number still starts the call.
                    if (TelephonyUtil.isNotIdleState(previousPhoneState,
                            currentState) && !TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                        ClogLogger.logDebug("ForegroundService", "Broadcast handling - got " +
                                "the number in the first broadcast");
                        phoneStateData.setPhoneState(currentState);
                        phoneStateData.setNumberSet(true);
                        handlePhoneState(currentState);

                    } else if (TelephonyUtil.isIdleState(previousPhoneState, currentState)) {
                        ClogLogger.logDebug("ForegroundService", "Broadcast handling - is " +
                                "in idle state");
                        phoneStateData.setPhoneState(currentState);
                        handlePhoneState(currentState);
                    } else if (!TelephonyUtil.isFirstStateChange(previousPhoneState, currentState)
                            && number != null && currentState != TelephonyManager.CALL_STATE_IDLE) {

                        ClogLogger.logDebug("ForegroundService", "Broadcast handling - second" +
                                " broadcast with number " + phoneStateData.getPhoneNumber());

                        if (!phoneStateData.isNumberSet()) {

                            postPopulateWic();
                        }

                        if (!TextUtils.isEmpty(phoneStateData.getPhoneNumber()))
                            phoneStateData.setNumberSet(true);
                    } else if (!TelephonyUtil.isFirstStateChange(previousPhoneState, currentState)) {
                        ClogLogger.logDebug("ForegroundService", "Broadcast handling - double broadcast...returning");
                        // A repeated broadcast with no number falls back to the call log and
                        // returns before the settings-disabled check below.
                        fetchNumberFromCallLog();
                        return;
                    } else {
                        ClogLogger.logDebug("ForegroundService", "Broadcast handling - no " +
                                "number in the first broadcast, changing state");
                        handlePhoneState(currentState);
                    }
                }
            } else {
                ClogLogger.logDebug("ForegroundService", "cdo deactivated1");
                int currentState = TelephonyUtil.getPhoneState(intent);
                if (TelephonyUtil.isFirstBroadcast(previousPhoneState, currentState)
                        && "android.intent.action.PHONE_STATE".equals(intent.getAction())) {
                    // Only an idle to off-hook or ringing transition retries a missing handshake.
                    if (previousPhoneState == TelephonyManager.CALL_STATE_IDLE && (currentState ==
                            TelephonyManager.CALL_STATE_OFFHOOK || currentState ==
                            TelephonyManager.CALL_STATE_RINGING)) {
                        UpgradeUtil.tryHandshakeAgainIfMissing(context, "ForegroundService");
                    }
                    ClogLogger.logDebug("ForegroundService", "sending noactivation stats");
                    if (isSettingsDisabled) {
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    }
                    StatsReceiver.broadcastStats(context, "noshow_noactivation", null);
                    IntentUtil.sendFirebaseEventIfPossible(context, "noshow_noactivation", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    if (isSettingsDisabled) {
                        StatsReceiver.broadcastInactiveUserPing(context);
                    }
                }
                if (isSettingsDisabled) {
                    finishService();
                }
            }
            // Applies on the active path too: with settings disabled but forceAftercall on, the
            // broadcast is handled above and the service still finishes here.
            if (isSettingsDisabled) {
                finishService();
            }
        }

    }

    /**
     * Checks the shared phone state every timeoutMillis; idle (0) finishes the service, any other
     * state schedules another check after the same delay. With 20000 the checks run at 20 s, 40 s
     * and so on until idle.
     */
    private void scheduleTimeout(long timeoutMillis) {
        if (isStopped) {
            return;
        }
        // new Handler() binds to the calling thread's looper, so this needs a Looper on that
        // thread.
        timeoutHandler = new Handler();
        timeoutRunnable = () -> {
            if (isStopped) {
                return;
            }
            if (CalldoradoApplication.getInstance(this).getPhoneStateData().getPhoneState() == 0) {
                finishService();
                ClogLogger.logDebug("ForegroundService", "Shutting down service from timeout");
            } else {
                scheduleTimeout(timeoutMillis);
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        ClogLogger.logDebug("ForegroundService", "Service timeout set to " + timeoutMillis);
    }

    /**
     * Synchronized on the instance, so concurrent calls run these steps one after another;
     * isStopped is set first so pending callbacks return early.
     */
    public void finishService() {
        ClogLogger.logDebug("ForegroundService", "finishService: ");
        synchronized (this) {
            isStopped = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManagerCompat.from(getApplicationContext()).cancel(11553353);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 the notification is detached instead of removed; the cancel below
                // removes it anyway, so it disappears on every version.
                stopForeground(STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(true);
            }
            stopSelf();
            Search.removeListener(searchListener);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                manager.cancel(11553353);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Order matters: settings load, then the previous state and time are read before the new state
     * overwrites phoneStateData, so processIntent2 can compare the two.
     */
    public void refreshPhoneState() {
        try {
            ClogLogger.logDebug("ForegroundService", "onReceive: ");

            settings = SettingsHandler.getInstance(context);

            previousPhoneState = phoneStateData.getPhoneState();
            previousStateTimeMs = phoneStateData.getPhoneStateTime();

            // Handle the first call after an app update
            if (isReadyForAftercall(configs)) {
                onAfterUpdateFirstCall(configs);
            }

            // Ignore a stored previous state older than two hours
            if (previousStateTimeMs > 0 && previousPhoneState > 0) {
                long dontTrustStateIfOlderThanThisMs = 2 * 60 * 60 * 1000;
                long ageOfState = System.currentTimeMillis() - previousStateTimeMs;
                if (ageOfState > dontTrustStateIfOlderThanThisMs) {
                    previousPhoneState = TelephonyManager.CALL_STATE_IDLE;
                }
            }

            int phoneState = TelephonyUtil.getPhoneState(extraIntent);
            phoneStateData.setPhoneState(phoneState);

            // Before SDK init, a non-idle call is only reported and the method returns, leaving
            // wicController unset and processIntent2 not run.
            if (!configs.getAccountSettings().isSdkInitialized()) {
                ClogLogger.logDebug("ForegroundService", "isSdkIsInitialized");
                if (phoneStateData.getPhoneState() > TelephonyManager.CALL_STATE_IDLE) {
                    IntentUtil.sendFirebaseEventIfPossible(context, "CALL_STARTED_SDKNOTINITIALIZED", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                }
                return;
            }

            wicController = application.getWicController();

            ClogLogger.logDebug("ForegroundService", "RECEIVE: ");

            processIntent2(extraIntent);
            ClogLogger.logDebug("ForegroundService",
                    "SdkInitialized: " + configs.getAccountSettings().isSdkInitialized());

        } catch (Exception e) {
            // Any exception during processing is reported as a single receiver error event.
            IntentUtil.sendFirebaseEventIfPossible(context, "CALL_EVENT_RECEIVER_ERROR", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
        }
    }
}
