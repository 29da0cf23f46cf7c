/*
 * A foreground service that follows one phone call. Call-state intents arrive in onStartCommand,
 * which promotes the service to the foreground under a low-priority, lock-screen-hidden
 * notification, registers a search listener and then dispatches to onCallStarted or onCallEnded.
 * On call start it preloads ads and, once the number is ready, resolves it against contacts or
 * queues a background search; search results then rewrite the notification through the listener.
 * On call end it records stats, drops emergency and blocked calls, and routes the stored search
 * through the user's settings to decide whether to launch the after-call activity. onCreate must
 * run first to fill the shared phone state and config fields. stopService sets a flag that the
 * notification, listener and timeout paths check before acting.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.PermissionObject;
import com.calldorado.phone.PhoneCallHandler;
import com.calldorado.phone.ResultCallback;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDatabase;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.CallLogHelper;
import unnamed.CallLogObject;
import unnamed.CallStateHandler;
import unnamed.LocalizedStrings;
import unnamed.NoShowList;
import unnamed.PermissionUtil;
import unnamed.PhoneState;
import unnamed.ServiceBinder;
import unnamed.SettingsHandler;
import unnamed.SettingsLock;

public class WicForegroundService extends Service {

  private static final String TAG = "WicForegroundService";
  /**
   * onBind stores this service in the binder, so a bound client can reach the running instance
   * through it.
   */
  public final ServiceBinder binder = new ServiceBinder();
  private SettingsHandler currentSettings;
  private CalldoradoApplication calldoradoApplication;
  /**
   * Shared call-state object taken from the application singleton in onCreate. It stays null if
   * onCreate fails early, which onPhoneReadyCallback checks for.
   */
  private PhoneState phoneStateData;
  private WICController wicController;
  /**
   * Set from phoneStateData in onCreate and again when a call ends. Forced to 0 (hangup) when the
   * stored state is more than two hours old.
   */
  private int lastCallState;
  /**
   * Timestamp of the last phone-state change, read in onCreate only to detect a stale state.
   */
  private long callStartTimeMs;
  private Configs clientConfig;
  private Context context;
  /**
   * Name last put into the search notification. The delayed check in buildSearchNotification
   * compares it with the localized pending-name text to decide whether to refresh the
   * notification.
   */
  private String currentName = "";
  /**
   * Replaced on each scheduleServiceTimeout call. Earlier posts stay queued, and each one checks
   * serviceStopped on its own when it runs.
   */
  private Handler timeoutHandler;
  private Runnable timeoutRunnable;
  /**
   * Registered through phoneStateData.whenPhoneReady in onCallStarted. It does nothing once the
   * call is marked active, so the number is resolved only once per call, because
   * handleIncomingNumber sets that flag for valid numbers.
   */
  private final Calldorado.OnPhoneReadyCallback onPhoneReadyCallback = phone -> {
    if (phoneStateData == null) {
      return;
    }
    if (!phoneStateData.isCallActive()) {
      handleIncomingNumber(phone);
    }
  };

  /**
   * Builds the notification that startForeground needs. The channel is created first because a
   * notification posted to a missing channel is not shown on Android 8 and later.
   */
  private Notification buildForegroundNotification() {
    createNotificationChannel(context);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
        FOREGROUND_SERVICE_CHANNEL_ID)
        .setContentTitle("Call started")
        .setContentText("")
        .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        .setPriority(NotificationCompat.PRIORITY_LOW);

    return builder.build();
  }

  /**
   * Used by both the foreground notification and the search notification. Together with
   * ONGOING_NOTIFICATION_ID, this lets later updates replace the first notification.
   */
  private static final String FOREGROUND_SERVICE_CHANNEL_ID = "new_calldorado_foreground_service";

  /**
   * Creates a low-importance channel with no badge. Calling this again with the same id is
   * harmless: the platform only updates the name and description of an existing channel.
   */
  public static void createNotificationChannel(Context context) {
    String name = context.getString(R.string.cdo_channel_name);
    String description = context.getString(R.string.cdo_channel_description);
    int importance = NotificationManager.IMPORTANCE_LOW;
    NotificationChannel channel = new NotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID, name,
        importance);
    channel.setDescription(description);
    channel.setShowBadge(false);
    NotificationManager notificationManager = context.getSystemService(
        NotificationManager.class);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Adds a prefix to the outcome, so "BLOCKED" is sent as "CALL_ENDED_BLOCKED". Each exit path of
   * onCallEnded, startAftercallActivity and onSearchResultReady reports its own outcome this way.
   */
  private void sendCallEndedEvent(String eventName) {
    IntentUtil.sendFirebaseEventIfPossible(context,
        "CALL_ENDED_" + eventName, "");
  }

  /**
   * Runs on the call-end intent. It removes the overlay, measures the call, records stats, filters
   * special numbers, then hands the stored search to onSearchResultReady or starts the aftercall
   * directly. Every path, including the exception path, ends in stopService.
   */
  private void onCallEnded() {
    try {
      ALog.INSTANCE.d(TAG, "Destroyed from CALL_STATE_IDLE");
      phoneStateData.setCallActive(false);
      wicController.destroy(true, "CALLSTATE IDLE");

      long callHangupTimeInMs = System.currentTimeMillis();
      // The length comes from the initiation timestamp held in phoneStateData, not from the call
      // log.
      long callLengthInMs = callHangupTimeInMs - phoneStateData.getTimeWhenCallInitiated();

      // Used only for log text. A duration formatted as a clock time is read as an epoch offset in
      // the device time zone, so in UTC 65000 ms prints as 00:01:05.000, while other zones shift
      // the hour.
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
      String isCompleted;
      if (phoneStateData.isIncomingCall()) {
        String reason =
            phoneStateData.isLastCallSuccessful() ? "call was picked up" : "call was refused";
        isCompleted = "incoming completed call: " +
            phoneStateData.isLastCallSuccessful() +
            " because " + reason;
      } else {
        // This only logs the call length next to the configured completed-call threshold. The
        // success flag itself comes from phoneStateData and is not computed here.
        String lengthOfCall = sdf.format(callLengthInMs);
        String callConstant = sdf.format(
            clientConfig.getCommunicationConfig().getCfgCompletedCallTimeMs());
        isCompleted = "outgoing completed call: " +
            phoneStateData.isLastCallSuccessful() +
            " because " + lengthOfCall +
            " > " + callConstant;
      }

      ALog.INSTANCE.i(TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " +
          sdf.format(phoneStateData.getTimeWhenCallInitiated()) + "\n" +
          "PhoneStateReceiver callHangupTimeInMs: " + sdf.format(callHangupTimeInMs) + "\n" +
          "clientConfig.getCompletedCallTimeConstantMs(): " + sdf.format(
          clientConfig.getCommunicationConfig().getCfgCompletedCallTimeMs()) + "\n" +
          "CallLength without reading the log: " + sdf.format(callLengthInMs) + "\n"
          + isCompleted
      );

      // The threshold is set in seconds. For example, a value of 10 means the call must last more
      // than 10000 ms (strictly greater) before an unknown-call event is stored.
      if (callLengthInMs > (1000L * clientConfig.getCommunicationConfig().getCallLengthThresholdSeconds())) {
        insertUnknownCallEvent(phoneStateData.getPhoneNumber());
      }

      lastCallState = phoneStateData.getPhoneState();
      ALog.INSTANCE.d(TAG, " call ended");

      // Records when the last call ended, in the investigation preferences.
      saveInvestigationTimestamp(context, "INVESTIGATION_KEY_LATEST_CALL_END");

      CalldoradoStats.dispatchCDOEvent(context, "ps_idle_end_call");

      // reset to defaults
      phoneStateData.setCallActive(false);
      wicController.destroy(true, "CALLSTATE onCallEnded");
      String phoneNumber = phoneStateData.getPhoneNumber();
      ALog.INSTANCE.d(TAG, "PhoneStateData.phoneNumber: : " + phoneNumber);

      // An emergency number gets the noshow stats and then stops the service before any search or
      // aftercall. The blocked flag is left set on phoneStateData.
      if (TelephonyUtil.isEmergenzyNumber(CalldoradoApplication.getInstance(context).getCountryIso(),
          phoneNumber)) {
        ALog.INSTANCE.w(TAG, "Emergency number detected...returning");

        phoneStateData.setBlocked(true);

        CalldoradoStats.dispatchCDOEvent(context, "noshow");
        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");

        CalldoradoStats.dispatchCDOEvent(context, "noshow_emergency");
        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_emergency", "");
        sendCallEndedEvent("EMERGENCY");
        stopService();
        return;
      }

      // The blocked flag is cleared before returning, so it suppresses only this one call end.
      if (phoneStateData.isBlocked()) {
        ALog.INSTANCE.d(TAG, "Number is blocked in phoneStateData...returning");
        phoneStateData.setBlocked(false);

        CalldoradoStats.dispatchCDOEvent(context, "noshow");
        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");

        CalldoradoStats.dispatchCDOEvent(context, "noshow_blocked");
        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_blocked", "");
        sendCallEndedEvent("BLOCKED");
        stopService();
        return;
      }

      // If mute was pressed during the call, the flag is cleared and muting is switched off
      // through CallLogHelper before routing continues.
      if (phoneStateData.isMutePressed()) {
        phoneStateData.setMutePressed(false);
        CallLogHelper.getInstance(context).muteCall(false);
      }

      sendCallTypeEvents();

      // While SettingsLock.active is set, the stored search is ignored and an empty search is
      // routed instead.
      if (SettingsLock.active) {
        ALog.INSTANCE.d(TAG, "Search active ");
        onSearchResultReady(Search.createEmpty());
      } else {
        ALog.INSTANCE.d(TAG, "Search received");

        // This search was stored during the call by handleIncomingNumber, lookUpCallLogNumber or
        // the queued search worker.
        Search latestSearch = clientConfig.getCommunicationConfig().getSearch();

        if (latestSearch == null) {
          ALog.INSTANCE.d(TAG, "Search is null");
          // With no stored search but a contact set on ContactApi, the aftercall opens directly
          // and the settings checks in onSearchResultReady are skipped.
          if (ContactApi.getApi().getHasContactBeenSet()) {
            startAftercallActivity("onCallEndedContactsEnabled");
          } else {
            ALog.INSTANCE.d(TAG, "Search is not a contact");
            onSearchResultReady(Search.createEmpty());
          }
        } else {
          onSearchResultReady(latestSearch);
        }
      }

      ALog.INSTANCE.d(TAG, "onCallEnded: " + phoneStateData.toString());
    } catch (Exception e) {
      sendCallEndedEvent("ERROR");
    }

    stopService();
  }

  /**
   * Always dispatches phone_calls, plus one direction event and one answered-or-unanswered event.
   * For example, an answered incoming call gives phone_calls, phone_calls_incoming and
   * phone_calls_incoming_answered. Only phone_calls also goes through IntentUtil.
   */
  private void sendCallTypeEvents() {
    CalldoradoStats.dispatchCDOEvent(context, "phone_calls");
    IntentUtil.sendFirebaseEventIfPossible(context, "phone_calls", "");

    boolean isIncomingCall = phoneStateData.isIncomingCall();
    boolean isLastCallSuccessful = phoneStateData.isLastCallSuccessful();

    if (isIncomingCall) {
      CalldoradoStats.dispatchCDOEvent(context,
          "phone_calls_incoming");
      if (isLastCallSuccessful) {
        CalldoradoStats.dispatchCDOEvent(context,
            "phone_calls_incoming_answered");
      } else {
        CalldoradoStats.dispatchCDOEvent(context,
            "phone_calls_incoming_unanswered");
      }
    } else {
      CalldoradoStats.dispatchCDOEvent(context,
          "phone_calls_outgoing");
      if (isLastCallSuccessful) {
        CalldoradoStats.dispatchCDOEvent(context,
            "phone_calls_outgoing_answered");
      } else {
        CalldoradoStats.dispatchCDOEvent(context,
            "phone_calls_outgoing_unanswered");
      }
    }

  }

  /**
   * Stores the current time under the given key in the "investigation_prefs" file. apply() writes
   * in the background.
   */
  public static void saveInvestigationTimestamp(Context context, String investigationKey) {
    SharedPreferences prefs = context
        .getSharedPreferences("investigation_prefs",
            Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(investigationKey, System.currentTimeMillis());
    editor.apply();
  }

  /**
   * Fallback used when the number is unknown. It acts only if the stored number is null or empty
   * and READ_CALL_LOG is granted. It then registers a call-log observer whose callback receives a
   * CallLogObject.
   */
  private void lookUpCallLogNumber() {
    if ((phoneStateData.getPhoneNumber() == null || TextUtils
        .isEmpty(phoneStateData.getPhoneNumber()))
        && PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
      CallLogHelper.getInstance(context)
          .registerCallLogObserver(new PhoneCallHandler(new ResultCallback() {
            @Override
            public void onResult(Object result) {
              ALog.INSTANCE.d(TAG, "onThreadWorkFinished()");
              if (result instanceof CallLogObject) {
                final String number = ((CallLogObject) result).getNumber();
                ALog.INSTANCE.d(TAG, "number = " + number);
                if (!TextUtils.isEmpty(number)) {
                  // Hidden-number markers are trimmed off first, then the number is normalized.
                  final String numberResult = TelephonyUtil
                      .normalizePhone(TelephonyUtil.trimHiddenNumber(number));
                  ALog.INSTANCE.d(TAG, "number normalized and trimmed = " + numberResult);
                  // The result is used only while the stored number is still empty, so a number
                  // already found another way is not overwritten.
                  if (!TextUtils.isEmpty(numberResult) && TextUtils
                      .isEmpty(phoneStateData.getPhoneNumber())) {
                    // Accepts only digit strings (after removing '+') with a positive value.
                    // "+4512345678" becomes 4512345678 and is accepted; "0000" has signum 0 and is
                    // treated as hidden.
                    if (TextUtils.isDigitsOnly(numberResult.replace("+", "")) && Math.signum(
                        Long.valueOf(numberResult.replace("+", ""))) == 1) {

                      ALog.INSTANCE.d(TAG, "onThreadWorkFinished: "
                          + "Math.signum(Long.valueOf(number) = "
                          + Math.signum(Long.valueOf(numberResult.replace("+", ""))));

                      ALog.INSTANCE.d(TAG, "Doing post-search with " + numberResult);
                      // The number is stored only while the call is not marked active, that is,
                      // when handleIncomingNumber has not yet accepted a number.
                      if (!phoneStateData.isCallActive()) {
                        phoneStateData
                            .setPhoneNumber(numberResult);
                      }
                      // A contact match stores a contact-based search at once and broadcasts it.
                      // Otherwise a search is queued, with the outgoing flag set to the opposite
                      // of isIncomingCall.
                      if (ContactApi.getApi().getContact(context, numberResult) != null) {
                        Search search = Search.createFromContact(context,
                            numberResult, numberResult, false);
                        clientConfig.getCommunicationConfig()
                            .setSearch(search,
                                "WicForegroundService 3");
                        Search.broadcastSearchUpdate(context);
                      } else {
                        SearchReceiverWorker.enqueueSearch(context,
                            numberResult, !phoneStateData.isIncomingCall());
                      }
                    } else {
                      ALog.INSTANCE.w(TAG, "onThreadWorkFinished: number is hidden");
                    }
                  }
                }
              } else {
                ALog.INSTANCE.d(TAG, "onThreadWorkFinished: number invalid!");
              }
            }
          }));
    }
  }

  /**
   * Runs on the call-start intent. It preloads ads, then either restarts initialization (guid "0"
   * or no server handshake) or waits for the phone number. Exceptions are only printed.
   */
  private void onCallStarted() {
    try {
      ALog.INSTANCE.d(TAG, "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil
          .isCalldoradoAccepted(context));
      ALog.INSTANCE.d(TAG, "PermissionsUtil.isCalldoradoAccepted(context) = " + PermissionsUtil
          .isCalldoradoAccepted(context));

      preloadAds();

      // && binds tighter than ||, so this reads as (guid not null and equal to "0") or handshake
      // missing. Guid "0" with the handshake done takes the init path, and so does guid "abc"
      // without a handshake.
      if (calldoradoApplication.getConfigs().getClientConfig().getGuid() != null
          && "0"
          .compareTo(
              calldoradoApplication.getConfigs()
                  .getClientConfig().getGuid())
          == 0
          || !calldoradoApplication.getConfigs().getClientConfig()
          .isSrvHandshake()) {
        ALog.INSTANCE.d(TAG,
            " Clid = " + calldoradoApplication.getConfigs()
                .getClientConfig()
                .getGuid()
                + ", handshake = " + calldoradoApplication.getConfigs()
                .getClientConfig().isSrvHandshake());

        // The init service starts only after the referral check answers. Number resolution is not
        // requested on this path.
        CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
          @Override
          public void onReferralResponse(String referralResponse) {
            CalldoradoPermissionHandler.startInitService(context, "WicForegroundService");
          }
        });
      } else {
        phoneStateData.whenPhoneReady(onPhoneReadyCallback);
      }
      ALog.INSTANCE.d(TAG, "onCallStarted: " + phoneStateData.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Ads load at call start only when overlay permission is granted, the load type is not 3 (logged
   * as post-load), ads are enabled and at least one call type is enabled in settings.
   */
  private void preloadAds() {
    Context ctx = context;
    if (PermissionObject.hasOverlayPermission(ctx)) {
      if (clientConfig.getAdConfig().getLoadType() != 3) {
        boolean showAds = clientConfig.getAdConfig().isShowAds();
        boolean allSettingsDisabled = currentSettings.areAllCallTypesDisabled();
        if (showAds && !allSettingsDisabled) {
          ALog.INSTANCE.d(TAG, "Preloading ad");
          calldoradoApplication.initAdManager();
        } else {
          ALog.INSTANCE.d(TAG,
              "Don't start adload as showAds = " + showAds + ", allSettingsDisabled = "
                  + allSettingsDisabled);
        }
      } else {
        ALog.INSTANCE.d(TAG, "Don't start adload as config is set to post-load");
      }
    } else {
      ALog.INSTANCE.d(TAG, "Don't start adload as we are missing the overlay");
    }
  }

  /**
   * An invalid number falls back to the call log. An emergency number returns without marking the
   * call active. A valid number marks the call active, then gets a contact search or a queued
   * server search.
   */
  private void handleIncomingNumber(String number) {
    if (phoneStateData != null) {
      String normalizedNumber = TelephonyUtil.normalizePhone(number);
      boolean validPhoneNumber = TelephonyUtil.isValidPhoneNumber(normalizedNumber);

      // Invalid numbers, such as an empty one from a hidden caller, go to lookUpCallLogNumber.
      // That method does nothing if a number is already stored.
      if (!validPhoneNumber) {
        lookUpCallLogNumber();
        return;
      }

      if (TelephonyUtil.isEmergenzyNumber(CalldoradoApplication.getInstance(context).getCountryIso(),
          normalizedNumber)) {
        ALog.INSTANCE.d(TAG, "Emergenzy number. Number is = " + normalizedNumber);
        return;
      }

      // Once this flag is set, onPhoneReadyCallback ignores later deliveries and
      // lookUpCallLogNumber no longer stores its number.
      phoneStateData.setCallActive(true);

      ALog.INSTANCE.d(TAG, " Phonenumber is valid " + normalizedNumber);

      boolean hasContact = ContactApi.getApi().getContact(context, normalizedNumber)
          != null;

      if (!hasContact) {
        ALog.INSTANCE.d(TAG, "Started call generate search");
        // A search is queued only when none is stored yet, so an earlier result for this call is
        // kept.
        if (clientConfig.getCommunicationConfig().getSearch() == null) {
          SearchReceiverWorker.enqueueSearch(context, normalizedNumber,
              !phoneStateData.isIncomingCall());
        }
      }

      if (hasContact) {

        // The contact search is keyed by the normalized number. The first phone then gets the raw
        // number back, so the original format is kept; the hasItems and hasPhones checks make sure
        // get(0) has an element.
        Search search = Search.createFromContact(context, normalizedNumber, number, false);

        if (Search.hasItems(search) && ((Item) search.getItems().get(0)).hasPhones()) {
          ((Phone) ((Item) search.getItems().get(0)).getPhones().get(0)).setRawNumber(number);
        }

        if (search != null) {
          ALog.INSTANCE.i(TAG, "onCallStarted search = " + search.toString());
        }

        // As with the queued search, an existing stored search is never replaced here.
        if (clientConfig.getCommunicationConfig().getSearch() == null) {
          clientConfig.getCommunicationConfig()
              .setSearch(search, "WicForegroundService 4");
        }
      }
    }
  }

  /**
   * The title is the localized notification title, or empty when the application is null. A null
   * name becomes the pending-name text, and an empty name becomes the empty-name text with its
   * dots removed.
   */
  private Notification buildSearchNotification(Search search, boolean shouldAnimate) {
    String title;
    String phoneNumber = "";
    String name;
    if (calldoradoApplication == null) {
      title = "";
    } else {
      title = LocalizedStrings.getInstance(context).notificationTitle;
    }

    name = Search.getFirstName(search);
    phoneNumber = Search.getFirstPhoneNumber(search);

    ALog.INSTANCE.d(TAG,
        "getNotification 1: name: " + name + ", number: " + phoneNumber + ", " + (search == null));
    if (name == null) {
      if (calldoradoApplication != null) {
        name = LocalizedStrings.getInstance(context).pendingNameText;
      }
      if (phoneNumber == null) {
        phoneNumber = "";
      }
    } else {
      if (name.equals("") && calldoradoApplication != null) {
        name = LocalizedStrings.getInstance(context).emptyNameText.replace(".", "");
      }
    }
    currentName = name;
    // new Handler() binds to the calling thread's looper. After 3 s, if the name is still the
    // pending text and the service has not stopped, the notification is redrawn from an empty
    // search without animation.
    new Handler().postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (calldoradoApplication != null
                && currentName != null
                && currentName.equals(LocalizedStrings.getInstance(context).pendingNameText)
                && !serviceStopped) {
              ALog.INSTANCE.d(TAG, "run: updating notification");
              showSearchNotification(Search.createEmpty(), false);
            }
          }
        }, 3000);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
        FOREGROUND_SERVICE_CHANNEL_ID)
        .setContentTitle(title)
        .setContentText(name + " " + phoneNumber)
        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        .setPriority(NotificationCompat.PRIORITY_LOW);
    // The animated sync icon shows while a search is in progress; the static one shows otherwise.
    if (shouldAnimate) {
      builder.setSmallIcon(android.R.drawable.ic_popup_sync);
    } else {
      builder.setSmallIcon(android.R.drawable.stat_notify_sync_noanim);
    }

    return builder.build();
  }

  /**
   * The update is posted only before the service stops and only with POST_NOTIFICATIONS granted.
   * Reusing ONGOING_NOTIFICATION_ID replaces the foreground notification, and each post arms a 20
   * s timeout.
   */
  private void showSearchNotification(Search search, boolean shouldAnimate) {
    if (serviceStopped) {
      return;
    }
    Notification notification = buildSearchNotification(search, shouldAnimate);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
        == PackageManager.PERMISSION_GRANTED) {
      notificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
      long timeToRun = 20000L;
      scheduleServiceTimeout(timeToRun);
    }
  }

  /**
   * Shared by startForeground, every search-notification update and the cancel in stopService.
   */
  public final static int ONGOING_NOTIFICATION_ID = 11553353;

  /**
   * Added in onStartCommand and removed in stopService. Results that arrive after the stop are
   * dropped.
   */
  Search.SearchListener searchResultListener = (search, shouldAnimate) -> {
    if (this.serviceStopped) {
      return;
    }
    showSearchNotification(search, shouldAnimate);
  };

  @Override
  public IBinder onBind(Intent intent) {
    binder.setService(this);
    return binder;
  }

  /**
   * Loads settings, configs and phone state from the singletons. If the SDK is not initialized it
   * returns before wicController is set, so that field stays null; startAftercallActivity checks
   * for this. Exceptions are reported as CALL_EVENT_RECEIVER_ERROR.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    ALog.INSTANCE.d(TAG, "onCreate: ");
    this.context = getApplicationContext();
    try {
      ALog.INSTANCE.d(TAG, "onReceive: ");

      currentSettings = SettingsHandler.getInstance(context);
      calldoradoApplication = CalldoradoApplication.getInstance(context);
      clientConfig = calldoradoApplication.getConfigs();
      phoneStateData = calldoradoApplication.getPhoneState();

      lastCallState = phoneStateData.getPhoneState();
      callStartTimeMs = phoneStateData.getPhoneStateTime();
      // The first-call stat is sent once, then the config flag is cleared so later calls skip it.
      if (needsFirstCallSetup(clientConfig)) {
        markFirstCallDone(clientConfig);
      }

      // if the last state was call started and it was more than 2 hours ago
      long callDurationInMilliseconds = System.currentTimeMillis() - callStartTimeMs;
      // Two hours is 2*60*60*1000 = 7,200,000 ms. A state stored three hours ago (10,800,000 ms)
      // with a non-zero value is treated as a hangup.
      if (callStartTimeMs > 0 && lastCallState > 0 &&
          callDurationInMilliseconds > (2 * 60 * 60 * 1000L)) {
        lastCallState = 0; // last state was hangup
      }

      if (!clientConfig.getClientConfig().isSdkInitialized()) {
        ALog.INSTANCE.d(TAG, "isSdkIsInitialized");
        // A phone state above 0 means the phone is not idle, since CALL_STATE_IDLE is 0.
        if (phoneStateData.getPhoneState() > 0) {
          IntentUtil
              .sendFirebaseEventIfPossible(context, "CALL_STARTED_SDKNOTINITIALIZED",
                  "");
        }
        return;
      }
      wicController = calldoradoApplication.getWicController();

      ALog.INSTANCE.d(TAG, "RECEIVE: ");
      ALog.INSTANCE.d(TAG, "SdkInitialized: " + clientConfig
          .getClientConfig()
          .isSdkInitialized());
    } catch (Exception e) {
      IntentUtil
          .sendFirebaseEventIfPossible(context, "CALL_EVENT_RECEIVER_ERROR", "");
    }
  }

  private boolean needsFirstCallSetup(Configs clientConfig) {
    return clientConfig.getClientConfig()
        .isSendFirstCallStat();
  }

  private void markFirstCallDone(Configs clientConfig) {
    CalldoradoStats.dispatchCDOEvent(context, "after_update_first_call");
    clientConfig.getClientConfig()
        .setSendFirstCallStat(false);
  }

  /**
   * startForeground must be called soon after startForegroundService, so it comes first, with the
   * phone-call service type. serviceStopped is reset so a restarted instance can post
   * notifications again. After a call-end intent, stopService has already set the flag, so the
   * final showSearchNotification does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ALog.INSTANCE.d(TAG, "onStartCommand: ");
    try {
      startForeground(ONGOING_NOTIFICATION_ID, buildForegroundNotification(),
          ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
      serviceStopped = false;
      Search.addListener(searchResultListener, true);

      if (intent != null && intent.getExtras() != null) {
        String callState = intent.getExtras().getString("foreground_state_extra");
        if (callState != null) {
          if (callState.equals(CallStateHandler.CallStateEvent.ON_CALL_START.getStateName())) {
            onCallStarted();
          } else if (callState.equals(CallStateHandler.CallStateEvent.ON_CALL_END.getStateName())) {
            onCallEnded();
          }
        }
      }
      showSearchNotification(
          CalldoradoApplication.getInstance(context)
              .getConfigs().getCommunicationConfig()
              .getSearch(),
          false
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns the base Service restart mode unchanged.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Posts the start to the main looper. If the platform refuses the start, for example a
   * foreground start from the background, the exception is only printed.
   */
  public void startForegroundServiceSafely(Intent intent) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> {
      try {
        ContextCompat.startForegroundService(this, intent);
      } catch (Exception startException) {
        startException.printStackTrace();
      }
    });
  }

  private boolean serviceStopped = false;

  /**
   * The flag is set first so that pending runnables and listener calls do nothing.
   * STOP_FOREGROUND_DETACH leaves the notification in place, which is why it is then cancelled
   * explicitly. The whole sequence runs under the service's lock.
   */
  public void stopService() {
    ALog.INSTANCE.d(TAG, "finishService: ");

    synchronized (this) {
      serviceStopped = true;

      stopForeground(STOP_FOREGROUND_DETACH);
      stopSelf();

      Search.removeListener(searchResultListener);

      NotificationManager notificationManager = (NotificationManager) getSystemService(
          Context.NOTIFICATION_SERVICE);

      try {
        notificationManager.cancel(WicForegroundService.ONGOING_NOTIFICATION_ID);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks the phone state every timeToRun ms: idle (0) stops the service, anything else
   * reschedules with the same delay. For example, if the call goes idle 50 s after the first post,
   * checks run at 20 s and 40 s (busy) and stop the service at 60 s.
   */
  private void scheduleServiceTimeout(long timeToRun) {
    if (serviceStopped) {
      return;
    }
    timeoutHandler = new Handler();
    timeoutRunnable = () -> {
      if (serviceStopped) {
        return;
      }
      if (CalldoradoApplication.getInstance(this)
          .getPhoneState()
          .getPhoneState() == 0) {
        stopService();
        ALog.INSTANCE.d(TAG, "Shutting down service from timeout");
      } else {
        // reschedule
        scheduleServiceTimeout(timeToRun);
      }
    };
    timeoutHandler.postDelayed(timeoutRunnable, timeToRun);
    ALog.INSTANCE.d(TAG, "Service timeout set to " + timeToRun);
  }

  /**
   * Returns false when the unknown-calls setting is off, or when the stored number matches a
   * no-show list entry ignoring case. Both cases report noshow and noshow_settings.
   */
  private boolean shouldShowUnknown() {
    ALog.INSTANCE.d(TAG, "shouldShowUnknown()");
    if (currentSettings.isUnknownCallsEnabled() == false) {
      CalldoradoStats.dispatchCDOEvent(context, "noshow");
      IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");

      CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
      IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

      return false;
    } else {
      NoShowList noShowList = clientConfig.getAftercallConfig()
          .getNoShowList();
      if (noShowList != null) {
        for (int i = 0; i < noShowList.getNoShowItems().size(); i++) {
          if (((String) noShowList.getNoShowItems().get(i)).equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
            ALog.INSTANCE.w(TAG, "Not starting activity since the number is in the no-show list...returning");

            CalldoradoStats.dispatchCDOEvent(context, "noshow");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");

            CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * When allowed, the aftercall starts if a search exists, the phone is idle and ret is not 101.
   * Otherwise it starts only when the stored number is invalid, so a valid number with ret 101 or
   * a null search shows nothing.
   */
  private void startUnknownActivity(String fromWhere, Search search) {
    ALog.INSTANCE.d(TAG, "startUnknown from: " + fromWhere);
    if (shouldShowUnknown()) {
      if (search != null
          && phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE
          && search.getRet() != 101) {
        startAftercallActivity("startUnknown");
      } else {
        if (!TelephonyUtil.isValidPhoneNumber(phoneStateData.getPhoneNumber())) {
          startAftercallActivity("startUnknown");
        }
      }
    } else {
      ALog.INSTANCE.w(TAG, "Not starting unknown activity...");
    }
  }

  /**
   * The launch is gated in order: waiting for an SMS (-1), SDK not initialized, and phone not
   * idle. Each gate reports its own CALL_ENDED_ event and returns without starting the activity.
   */
  private void startAftercallActivity(String from) {
    Intent intent;

    try {
      ALog.INSTANCE.d(TAG, "************clientConfig.getWillWaitForSms() = " + clientConfig.getWicConfig()
          .getWillWaitForSms());
      if (clientConfig != null) {
        if (clientConfig.getWicConfig()
            .getWillWaitForSms() == -1) {
          ALog.INSTANCE.d(TAG, "halting aftercall for user to send sms");
          if (wicController != null) {
            wicController.setAcWasBlocked();
          }

          sendCallEndedEvent("WAITFORSMS");

          return;
        }

        if (!clientConfig.getClientConfig().isSdkInitialized()) {
          ALog.INSTANCE.e(TAG, "Calldorado not initialized yet ...");
          sendCallEndedEvent("SDKNOTINITIALIZED");
          return;
        }
      }

      ALog.INSTANCE.d(TAG, "generateIntentToActivity from = " + from);

      if (wicController != null) {
        wicController.setAcShown(true);
      }

      intent = new Intent(context, CallerIdActivity.class);
      intent.putExtra("from", "generateIntentToActivity");
      // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, not
      // from an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_FROM_BACKGROUND);

      if (CalldoradoApplication.getInstance(context.getApplicationContext())
          .getPhoneState()
          .getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
        sendCallEndedEvent("ERROR_PHONESTATENOTIDLE");
        CalldoradoStats.dispatchCDOEvent(context, "ps_dont_start_activity_call");
        ALog.INSTANCE.d(TAG, "Skipping start of activity");
        return;
      }
    } catch (Exception e) {
      sendCallEndedEvent("ERROR_ACTIVITYINTENT");
      return;
    }
    // Each kind of start failure reports a different CALL_ENDED_ event. The investigation
    // timestamp is written only after a successful start.
    try {
      try {
        ALog.INSTANCE.d(TAG, "Starting calleridactivity " + intent);

        context.startActivity(intent);

        sendCallEndedEvent("ACTIVITYSTARTED");

        saveInvestigationTimestamp(context, "INVESTIGATION_KEY_AFTERCALL_STARTED");

      } catch (ActivityNotFoundException e) {
        sendCallEndedEvent("ERROR_ACTIVITYNOTFOUND");
        ALog.INSTANCE.d(TAG, "generateIntentToActivity: 1");
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        sendCallEndedEvent("ERROR_ACTIVITYILLEGALARGUMENTS");
        ALog.INSTANCE.d(TAG, "generateIntentToActivity: 2");
        e.printStackTrace();
      } catch (Exception e) {
        sendCallEndedEvent("ERROR_ACTIVITYSTART");
        ALog.INSTANCE.d(TAG, "generateIntentToActivity: 3");
        e.printStackTrace();
      }
    } catch (Exception e) {
      sendCallEndedEvent("ERROR_ACTIVITYINTENT");
    }
  }

  /**
   * Sets UTC on the shared static formatter before formatting, so EventModel.dateFormat stays in
   * UTC for its other users afterwards.
   */
  private void insertUnknownCallEvent(String number) {
    EventModel.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    String timestamp = EventModel.dateFormat.format(Calendar.getInstance()
        .getTime());
    EventModel eventModel = new EventModel(EventModel.Screen.UNKNOWN, false, false, false,
        EventModel.Action.PHONECALL, timestamp, "unknown", number);

    EventDatabase.getInstance(context)
        .insertEvent(eventModel);
  }

  /**
   * First reads the call details from the log for the number and display name. Unknown or invalid
   * numbers go through startUnknownActivity, gated by the unknown, missed and no-answer settings.
   * Known callers start the aftercall when the matching completed, missed or no-answer setting is
   * on. Any exception reports SEARCHERROR.
   */
  private void onSearchResultReady(Search search) {
    try {
      String phoneNumber = phoneStateData.getPhoneNumber();
      boolean unknownCallerFromServer = search.isUnknown();

      ALog.INSTANCE.d(TAG, "unknownCallerFromServer=" + unknownCallerFromServer);

      ALog.INSTANCE.d(TAG, "searchResultReady: " + currentSettings.toString());

      CallLogHelper.getInstance(context).readCallDetailsFromLog(
          phoneNumber,
          search.getDisplayName(context));

      // Precedence is (unknown and not from a contact) or an invalid number. A contact search
      // marked unknown, with a valid number, therefore takes the known-caller branches.
      if (unknownCallerFromServer && !search.isFromContact() || !TelephonyUtil
          .isValidPhoneNumber(phoneNumber)) {
        ALog.INSTANCE.d(TAG, "Phonenumber is unknown");
        if (currentSettings.isUnknownCallsEnabled()) {
          ALog.INSTANCE.d(TAG, "Unknown is registered      isSettingNoAnswer = " + currentSettings
              .isDismissedCallsEnabled()
              + ",     isCurrentCallCompleted = "
              + phoneStateData.isLastCallSuccessful());

          startUnknownActivity("NoResAct onInCompleteCallEnded", search);
        } else if (phoneStateData.isLastCallSuccessful()) {
          // Both branches suppress the aftercall. Only the reported outcome name differs,
          // UNKNOWN_DISABLED or COMPLETED_DISABLED.
          if (currentSettings.isCompletedCallsEnabled()) {
            ALog.INSTANCE.d(TAG, "Setting Unknown = " + currentSettings.isUnknownCallsEnabled());
            ALog.INSTANCE.d(TAG, "Not showing aftercall due to setting deactivated for unknown caller");

            CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

            CalldoradoStats.dispatchCDOEvent(context, "noshow");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");
            sendCallEndedEvent("UNKNOWN_DISABLED");
          } else {
            ALog.INSTANCE.d(TAG, "Not starting...settings completed off 1");

            CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

            CalldoradoStats.dispatchCDOEvent(context, "noshow");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");
            sendCallEndedEvent("COMPLETED_DISABLED");
          }
        } else {

          // Incoming calls use the missed-calls setting and outgoing calls use the no-answer
          // (dismissed) setting. For example, an unanswered outgoing call with dismissed calls
          // enabled reaches startUnknownActivity.
          if ((phoneStateData.isIncomingCall() && currentSettings.isMissedCallsEnabled())
              || (!phoneStateData.isIncomingCall() && currentSettings.isDismissedCallsEnabled())) {
            startUnknownActivity("Starting unknown for incompleted missed or no answer", search);
          } else {
            ALog.INSTANCE.d(TAG, "Not starting...settings off 2");

            CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

            CalldoradoStats.dispatchCDOEvent(context, "noshow");
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");
            if (phoneStateData.isIncomingCall()) {
              sendCallEndedEvent("MISSEDCALL_DISABLED");
            } else {
              sendCallEndedEvent("NOANSWER_DISABLED");
            }
          }
        }
      } else if (phoneStateData.isLastCallSuccessful()) {
        ALog.INSTANCE.d(TAG, "searchResultReady()  completed1");
        if (currentSettings.isCompletedCallsEnabled()) {
          ALog.INSTANCE.d(TAG, "searchResultReady()");
          startAftercallActivity("isCurrentCallCompleted");
        } else {
          ALog.INSTANCE.d(TAG,
              "Not showing AC. Completed call and completed call turned off in settings");

          CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
          IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

          CalldoradoStats.dispatchCDOEvent(context, "noshow");
          IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");
          sendCallEndedEvent("COMPLETED_DISABLED");
        }
      } else {
        // This is the same direction-based setting choice as for unknown callers, but a known
        // caller goes straight to startAftercallActivity and skips the no-show list.
        if ((phoneStateData.isIncomingCall() && currentSettings.isMissedCallsEnabled())
            || (!phoneStateData.isIncomingCall() && currentSettings.isDismissedCallsEnabled())) {
          ALog.INSTANCE.d(TAG,
              "Start aftercall from in-complete call with no contact"
                  + "\nHere are the params: Incoming=" + phoneStateData.isIncomingCall()
                  + ", currentSetting.isMissedCallInContacts="
                  + currentSettings.isMissedCallsEnabled()
                  + ", currentSetting.isNoAnswerInContacts="
                  + currentSettings.isDismissedCallsEnabled());
          startAftercallActivity("inCompletedCallServerResultReceived");
        } else {
          ALog.INSTANCE.w(TAG,
              "Not starting activity."
                  + "\nHere are the params: Incoming=" + phoneStateData.isIncomingCall()
                  + ", currentSetting.isMissedCallInContacts="
                  + currentSettings.isMissedCallsEnabled()
                  + ", currentSetting.isNoAnswerInContacts="
                  + currentSettings.isDismissedCallsEnabled());

          CalldoradoStats.dispatchCDOEvent(context, "ps_dont_start_activity_call");

          CalldoradoStats.dispatchCDOEvent(context, "noshow_settings");
          IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", "");

          CalldoradoStats.dispatchCDOEvent(context, "noshow");
          IntentUtil.sendFirebaseEventIfPossible(context, "noshow", "");

          if (phoneStateData.isIncomingCall()) {
            sendCallEndedEvent("MISSEDCALL_DISABLED");
          } else {
            sendCallEndedEvent("NOANSWER_DISABLED");
          }
        }
      }
    } catch (Exception e) {
      sendCallEndedEvent("SEARCHERROR");
    }
  }
}
