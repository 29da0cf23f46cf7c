/*
 * Static helpers that record the host app's EULA and privacy answers, push call-type toggles,
 * colours, icons and feature flags into shared state, and run manual and last-call phone number
 * searches. Nearly every method reads or writes through CalldoradoApplication.getInstance(context)
 * and its Configs, so most effects show up elsewhere in the SDK instead of being returned. A
 * search enters through searchPhoneNumber, which needs a completed server handshake before
 * runSearch either builds a result from a local contact or hands the number to
 * SearchReceiverWorker. Results reach the caller through a CDOSearchProcessListener, or through a
 * LoadingActivity when no listener is given. Colour and icon maps are translated key by key into
 * customization objects that are then stored back on the application.
 */
package com.calldorado;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.configs.AdConfig;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import unnamed.CallLogHelper;
import unnamed.PhoneState;
import unnamed.PermissionUtil;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.receivers.chain.SettingsSync;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.LoadingActivity;
import com.calldorado.search.manual_search.ManualSearchController;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.fragments.UsaLegislationSheet;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.LegislationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

import unnamed.LocalizedStrings;
import unnamed.SettingsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members. Being abstract, it is reached through its class name or a subclass
 * and is not used as an object.
 */
public abstract class CalldoradoHelper {
    /**
     * Serves as the log tag and as the prefix of the caller labels passed to
     * ContactApi.setContact, requestSearch, setSearch, configRequest and runThirdPartyLibraries.
     */
    private static final String LOG_TAG = "CalldoradoHelper";

    /**
     * Turns a map of condition answers into two stored facts: a yes/no for the whole SDK, which is
     * true only when both EULA and PRIVACY_POLICY are true, and a comma list of the accepted
     * names. For example {EULA=true, PRIVACY_POLICY=false} gives policyString "eula," and
     * acceptCalldorado(false). A null Boolean for either key throws a NullPointerException at
     * booleanValue before anything is stored. The raw Map cast means keys of any other type are
     * simply not matched.
     */
    protected static void applyConditions(Context context, Map conditionsMap) {
        // Built by appending, so its order follows the map's iteration order, and it keeps a
        // trailing comma. Readers of this string use contains(), so neither the order nor the
        // trailing comma changes what they see.
        String policyString = "";
        boolean eula = false;
        boolean privacyPolicy = false;
        // A null or empty map leaves both flags false, so the SDK is recorded as not accepted and
        // the condition list is stored as the empty starting value.
        if (conditionsMap != null && !conditionsMap.isEmpty()) {
            for (Map.Entry<Calldorado.Condition, Boolean> agreement : ((Map<Calldorado.Condition, Boolean>) conditionsMap).entrySet()) {
                if (agreement.getKey() == Calldorado.Condition.EULA) {
                    eula = agreement.getValue().booleanValue();
                    if (eula) {
                        policyString = policyString + "eula,";
                    }
                }
                if (agreement.getKey() == Calldorado.Condition.PRIVACY_POLICY) {
                    privacyPolicy = agreement.getValue().booleanValue();
                    if (privacyPolicy) {
                        policyString = policyString + "privacy,";
                    }
                }
            }
        }
        // The ternary is the same as eula && privacyPolicy. Accepting only one condition still
        // records the SDK as not accepted.
        PermissionsUtil.acceptCalldorado(context, (!eula || !privacyPolicy) ? false : true, false);
        // getConditionsMap and isEulaAndPrivacyAccepted read this list back by substring match on
        // "eula" and "privacy".
        PermissionsUtil.acceptConditions(context, policyString);
        // The third parties follow the answer: started once both conditions are accepted, stopped otherwise.
        CalldoradoApplication.getInstance(context).getThirdPartyLibraries().runThirdPartyLibraries(context, LOG_TAG);
        // Sent whatever the answers were, including when both conditions are declined.
        StatsReceiver.broadcastStats(context, "On conditions accepted", null);
    }

    /**
     * Reverses applyConditions by substring search in the stored list. "privacy,eula," gives
     * EULA=true and PRIVACY_POLICY=true. When nothing was ever stored (null), the result is an
     * empty map with neither key, not two false values, so callers must treat a missing key as
     * unknown.
     */
    protected static Map getConditionsMap(Context context) {
        Map<Calldorado.Condition, Boolean> conditionsMap = new HashMap<>();
        Configs config = CalldoradoApplication.getInstance(context).getConfigs();
        if (config.getPermissionsConfig().getAcceptedConditions() != null) {
            conditionsMap.put(Calldorado.Condition.EULA, Boolean.valueOf(config.getPermissionsConfig().getAcceptedConditions().contains("eula")));
            conditionsMap.put(Calldorado.Condition.PRIVACY_POLICY, Boolean.valueOf(config.getPermissionsConfig().getAcceptedConditions().contains("privacy")));
        }
        return conditionsMap;
    }

    /**
     * Returns true only when the stored list contains both names, and false when no list was ever
     * stored. isUserActive uses this as one of its five conditions.
     */
    public static boolean isEulaAndPrivacyAccepted(Context context) {
        Configs config = CalldoradoApplication.getInstance(context).getConfigs();
        if (config.getPermissionsConfig().getAcceptedConditions() != null) {
            return config.getPermissionsConfig().getAcceptedConditions().contains("eula") && config.getPermissionsConfig().getAcceptedConditions().contains("privacy");
        }
        return false;
    }

    /**
     * Writes the same HostAppConfig flag that isConsentRequired returns, so a value set here is
     * what that method reports.
     */
    protected static void setDataCollectionAllowed(Context context, boolean allowed) {
        CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().setCallerIdEnabled(allowed);
    }

    /**
     * Opens SettingsActivity and copies the "reactivation" flag from the intent that started the
     * calling activity, using false when it is absent. NO_HISTORY keeps the settings screen off
     * the back stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recents
     * list.
     */
    protected static void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("reactivation", activity.getIntent().getBooleanExtra("reactivation", false));
        activity.startActivity(intent);
    }

    /**
     * No broadcast is sent. The intent only carries the five values, and
     * SettingsSync.applySettingsFromIntent reads it directly. The noAnswerCall argument travels
     * under the key "redial", so any reader must look for that key and not "no_answer".
     */
    protected static void broadcastCallTypeSettings(Context context, boolean wic, boolean noAnswerCall, boolean missedCall, boolean completedCall, boolean unknownCaller) {
        Intent i = new Intent();
        i.putExtra("wic", wic);
        i.putExtra("completed_call", completedCall);
        i.putExtra("missed_call", missedCall);
        i.putExtra("redial", noAnswerCall);
        i.putExtra("unknown_caller", unknownCaller);
        // Restricts the intent to this app's package, matching how a real broadcast of these
        // settings would be scoped.
        i.setPackage(context.getApplicationContext().getPackageName());
        SettingsSync.applySettingsFromIntent(context, i);
    }

    /**
     * A null bundle changes nothing. The ad unit and distribution partner are written only when
     * their keys are present, so absent keys keep the earlier values. The language is always
     * written from the bundle, so a bundle without "language" stores null.
     */
    protected static void applyHostAppExtras(Context context, Bundle hostAppExtras) {
        Configs config = CalldoradoApplication.getInstance(context).getConfigs();
        if (hostAppExtras != null) {
            String adUnitId = hostAppExtras.getString("adUnitId");
            if (adUnitId != null) {
                config.getAdConfig().setExternalAdUnitId(adUnitId);
            }
            String distributionPartnerId = hostAppExtras.getString("distributionPartnerId");
            if (distributionPartnerId != null) {
                config.getCommunicationConfig().setDistributionPartnerId(distributionPartnerId);
            }
            config.getClientConfig().setLanguage(hostAppExtras.getString("language"));
        }
    }

    /**
     * Never returns null. When TelephonyUtil.splitPhoneNumber yields null, callers get a
     * two-element array of empty strings, so reading index 0 or 1 of that fallback cannot fail.
     */
    protected static String[] splitPhoneNumberSafe(Context context, String phoneNumber) {
        String[] missingNumbers = {"", ""};
        String[] splitNumber = TelephonyUtil.splitPhoneNumber(context, phoneNumber);
        return (splitNumber != null) ? splitNumber : missingNumbers;
    }

    /**
     * Uses the same stats channel as applyConditions but tags the event with "inapp".
     */
    protected static void sendInAppStat(Context context, String key) {
        StatsReceiver.broadcastStats(context, key, "inapp");
    }

    /**
     * Checks every value before sending anything, so a single bad entry means nothing is
     * broadcast. A null bundle is only logged. Each value must be a String, Boolean, Long, Double
     * or Integer, and a String must not contain ";". For example a Float value, or "a;b", throws
     * IllegalArgumentException.
     */
    protected static void sendStatWithBundle(Context context, String id, Bundle information) {
        if (information == null) {
            ClogLogger.logError(LOG_TAG, "sendStatWithBundle: bundle is null !!!");
            return;
        }
        for (String key : information.keySet()) {
            Object value = information.get(key);
            // The chained ternary is true only when the value matches none of the five allowed
            // types. A null value matches none of them, since instanceof is false for null, so a
            // key mapped to null also throws.
            if (value instanceof String ? false : value instanceof Boolean ? false : value instanceof Long ? false : value instanceof Double ? false : value instanceof Integer ? false : true) {
                throw new IllegalArgumentException("Unsupported value type in stat bundle");
            } else if ((value instanceof String) && ((String) value).contains(";")) {
                throw new IllegalArgumentException("Stat bundle must not have strings containing \";\" characters");
            }
        }
        StatsReceiver.broadcastStatWithBundle(context, id, information);
    }

    /**
     * Entry point for a manual lookup. It stops early when TelephonyUtil.hasInputErrors reports a
     * problem, to which the listener is also passed. It then clears the current contact and
     * requires a finished server handshake before delegating to runSearch. wic selects the in-call
     * path in runSearch: the result goes to WicConfig, and PhoneState and the call-log lookup are
     * left alone.
     */
    public static void searchPhoneNumber(Context context, CDOPhoneNumber incomingNumber, CDOSearchProcessListener searchProcessListener, boolean wic) {
        if (TelephonyUtil.hasInputErrors(incomingNumber, searchProcessListener)) {
            ClogLogger.logError(LOG_TAG, "Phone input errors");
            return;
        }
        // Resets the contact held by ContactApi before any lookup below runs.
        ContactApi.getApi().setContact(null, false, LOG_TAG + " search()");
        Configs config = CalldoradoApplication.getInstance(context).getConfigs();
        if (config.getClientConfig().isSrvHandshake()) {
            ClogLogger.logInfo(LOG_TAG, "Starting search - handshake ok");
            // Flags the communication config as being in a manual search before runSearch starts,
            // so the throttled check and the stored result happen under that flag.
            config.getCommunicationConfig().setManualSearch(true);
            runSearch(config, incomingNumber, context, searchProcessListener, wic);
            return;
        }
        // Without a handshake, the refusal reaches the log and, if given, the listener. The caller
        // gets no exception.
        ClogLogger.logError(LOG_TAG, "Not starting search - handshake not performed");
        try {
            throw new RuntimeException("Please initialize before searching");
        } catch (RuntimeException e) {
            if (searchProcessListener != null) {
                searchProcessListener.onSearchFailed(e.getMessage());
            }
        }
    }

    /**
     * Picks one of three outcomes. When the rate check fails, the listener gets a limit error.
     * When a Search can be built from a local contact, the result is stored and reported at once.
     * Otherwise the number is handed to SearchReceiverWorker for a server lookup. Only the local
     * path reports success synchronously; the server path only sets up the listener or
     * LoadingActivity and queues the work.
     */
    private static void runSearch(Configs config, CDOPhoneNumber incomingNumber, Context context, CDOSearchProcessListener searchProcessListener, boolean wic) {
        // canSearch() counts the search, so it is asked once.
        boolean canSearchManually = config.getCommunicationConfig().canSearch();
        ClogLogger.logInfo(LOG_TAG, "canSearchManually = " + canSearchManually);
        if (canSearchManually) {
            Search contactSearch = null;
            // Without WRITE_CONTACTS, contactSearch stays null and the server path below is always
            // taken.
            if (PermissionUtil.isPermissionGranted(context, "android.permission.WRITE_CONTACTS")) {
                Contact cleanNumberContact = null;
                boolean isContact = false;
                // Starts as the raw input and is replaced by the split number only when the split
                // number resolves to a contact with a non-empty phone.
                String formattedNumber = incomingNumber.getPhoneNumber();
                String tempNumber = "";
                // If splitPhoneNumber returns null, indexing it throws. The catch then leaves
                // tempNumber as "" and cleanNumberContact as null, so the lookup falls back to the raw
                // number below.
                try {
                    tempNumber = TelephonyUtil.splitPhoneNumber(context, incomingNumber.getPhoneNumber())[0];
                    ClogLogger.logDebug(LOG_TAG, "cleanNumber = " + tempNumber);
                    cleanNumberContact = ContactApi.getApi().getContact(context, tempNumber);
                } catch (NullPointerException e) {
                }
                // The contact found by the first split element wins: formattedNumber becomes that
                // element. When it finds no contact, or one with no phone, the raw number is
                // tried, and formattedNumber stays the raw input either way.
                if (cleanNumberContact == null || cleanNumberContact.getPhone() == null || cleanNumberContact.getPhone().isEmpty()) {
                    Contact rawNumberContact = ContactApi.getApi().getContact(context, incomingNumber.getPhoneNumber());
                    if (rawNumberContact != null && rawNumberContact.getPhone() != null && !rawNumberContact.getPhone().isEmpty()) {
                        isContact = true;
                    }
                } else {
                    formattedNumber = tempNumber;
                    isContact = true;
                }
                ClogLogger.logDebug(LOG_TAG, "isContact = " + isContact);
                // tempNumber may still be its empty starting value when the split failed. A null
                // result from createFromContact sends the flow to the server path.
                contactSearch = Search.createFromContact(context, tempNumber, formattedNumber, wic);
            }
            // Server path. The listener, or a LoadingActivity when there is none, and the number
            // are registered with the ManualSearchController singleton before the work is queued,
            // so they are in place by the time the queued work runs.
            if (contactSearch == null) {
                ClogLogger.logDebug(LOG_TAG, "contactSearch==null making a serversearch");
                // Without a listener, progress is shown by LoadingActivity. LOCAL_CONTACT false
                // tells it the result is not yet known.
                if (searchProcessListener == null) {
                    ClogLogger.logDebug(LOG_TAG, "searchProcessListener is null");
                    Intent intent = new Intent(context, LoadingActivity.class);
                    intent.putExtra("LOCAL_CONTACT", false);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be
                    // an Activity, and Android refuses to start an activity from such a context
                    // without it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                } else {
                    ManualSearchController.getInstance(context).setSearchProcessListener(searchProcessListener);
                }
                ManualSearchController.getInstance(context).setPhoneNumber(incomingNumber.getPhoneNumber());
                // An in-call (wic) search leaves the PhoneState number untouched, so the number of
                // the ongoing call is not overwritten.
                if (!wic) {
                    CalldoradoApplication.getInstance(context).getPhoneState().setPhoneNumber(incomingNumber.getPhoneNumber());
                }
                SearchReceiverWorker.enqueueSearchWork(context, incomingNumber.getPhoneNumber(), false, true, wic);
                // Returning here keeps the local-result steps below from running for a server
                // search.
                return;
            }
            ClogLogger.logDebug(LOG_TAG, "contactSearch=" + contactSearch.toString());
            // A local result goes to WicConfig when wic is set, and to CommunicationConfig
            // otherwise. The non-wic value is the one showLastCallScreen later reads back with
            // getSearch() to decide whether to open CallerIdActivity directly.
            if (wic) {
                CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().requestSearch(contactSearch, LOG_TAG + " 1");
            } else {
                CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSearch(contactSearch, LOG_TAG + " 2");
            }
            // PARKED(aftercall:CallNotifier) CalldoradoApplication.getInstance(context).getCallNotifier().notifyCall(context, null);
            if (!wic) {
                CallLogHelper.getInstance(context).readCallDetailsFromLog(Search.getFirstPhoneNumber(contactSearch), Search.getFirstName(contactSearch));
                CalldoradoApplication.getInstance(context).getPhoneState().setFormattedNumber(Search.getFirstPhoneNumber(contactSearch));
            }
            // With no listener, LoadingActivity is started with LOCAL_CONTACT true because the
            // result already exists. With a listener, it is registered first and then told "sent"
            // and "success" in that order, all on the caller's thread.
            if (searchProcessListener == null) {
                Intent intent = new Intent(context, LoadingActivity.class);
                intent.putExtra("LOCAL_CONTACT", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            } else {
                ManualSearchController.getInstance(context).setSearchProcessListener(searchProcessListener);
                ManualSearchController.getInstance(context).notifySearchSent();
                ManualSearchController.getInstance(context).notifySearchSuccess(wic);
            }
        } else {
            // The exception is thrown only to print a stack trace whose message includes the
            // throttle from getSearchThrottle(). The listener gets the fixed code
            // ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED, not that message.
            try {
                throw new Exception("Search too fast - limited to " + config.getCommunicationConfig().getSearchThrottle() + " a minute.");
            } catch (Exception e) {
                e.printStackTrace();
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED");
                }
            }
        }
    }

    /**
     * Only logs. A missing ID never throws, so a host app keeps running with an unset account or
     * app ID.
     */
    public static void checkSetup(Context context) {
        verifySetupIds(context);
    }

    private static void verifySetupIds(Context context) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        String accountId = app.getConfigs().getClientConfig().getAccountId();
        String appId = app.getConfigs().getClientConfig().getAppId();
        ClogLogger.logDebug(LOG_TAG, "SoftCheck()   accountId = " + accountId + ",      apId = " + appId);
        // A null or empty account ID or app ID yields one error line under the "Calldorado" tag,
        // naming the host app through AppUtils.getHostAppName.
        if (accountId == null || accountId.isEmpty() || appId == null || appId.isEmpty()) {
            ClogLogger.logError("Calldorado", "Unless running " + AppUtils.getHostAppName(context) + " for the first time, please check Build.Gradle for having setup Calldorado IDs correctly.");
        }
    }

    /**
     * The value comes from CalldoradoApplication.getVersion(), not from the account or app IDs
     * checked in verifySetupIds.
     */
    public static String getCalldoradoId(Context context) {
        return CalldoradoApplication.getInstance(context).getVersion();
    }

    /**
     * Shows a yes/no dialog with localized texts; only the "no" label is upper-cased. Choosing yes
     * dismisses the dialog and sends the user_consent_revoked_by_user stat; this method changes no
     * stored setting itself. Choosing no only closes the dialog.
     */
    protected static void showDeleteConsentDialog(final Activity context) {
        CustomizationUtil.showMaterialDesignDialog(context, LocalizedStrings.getInstance(context).deleteDataTitle, LocalizedStrings.getInstance(context).deleteDataMessage, LocalizedStrings.getInstance(context).yesText, LocalizedStrings.getInstance(context).noText.toUpperCase(), new CustomizationUtil.MaterialDialogListener() {

            @Override // com.calldorado.util.CustomizationUtil.MaterialDialogListener
            public void onButtonYes(Dialog dialog) {
                ClogLogger.logDebug(CalldoradoHelper.LOG_TAG, "callback yes on delete info dialog  = delete");
                dialog.dismiss();
                StatsReceiver.broadcastStats(context, "user_consent_revoked_by_user", null);
            }

            @Override // com.calldorado.util.CustomizationUtil.MaterialDialogListener
            public void onButtonNo(Dialog dialog) {
                // Dismisses only when the dialog is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ClogLogger.logDebug(CalldoradoHelper.LOG_TAG, "callback no on delete info dialog  = cancel");
            }
        });
    }

    /**
     * The value comes from ClientConfig's personalized-ads flag.
     */
    protected static boolean isAdConfigEnabled(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isPersonalizedAdsAllowed();
    }

    protected static void openGoogleAdSettings(Activity context) {
        IntentUtil.takeUserToGoogleAdSettings(context);
    }

    /**
     * Either opens CallerIdActivity for a Search already stored by runSearch, or starts a new
     * search for the most recent call. READ_CONTACTS is needed first; without it, four permissions
     * are requested and the method re-enters itself only once both READ_CONTACTS and
     * READ_PHONE_STATE are granted, so a refusal ends the flow silently.
     */
    public static final void showLastCallScreen(final Context context) {
        ContactApi.getApi().setContact(null, false, LOG_TAG + " showLastCallScreen()");
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        // Read before the permission check. After a grant, the re-entered call reads a fresh
        // value.
        Search search = app.getConfigs().getCommunicationConfig().getSearch();
        PhoneState state = app.getPhoneState();
        String phoneNumber = state.getPhoneNumber();
        ClogLogger.logDebug(LOG_TAG, "phoneNumber 1 = " + phoneNumber);
        if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_CONTACTS") != PermissionChecker.PERMISSION_GRANTED) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add("android.permission.READ_PHONE_STATE");
            permissions.add("android.permission.CALL_PHONE");
            permissions.add("android.permission.WRITE_CONTACTS");
            permissions.add("android.permission.READ_CONTACTS");
            // The callback runs after the permission prompt finishes. The re-entry happens only on
            // the granted path, where the READ_CONTACTS check below passes, so the method does not
            // loop back into another request.
            Calldorado.requestPermissions(context, permissions, false, new Calldorado.FullCallback() {

                @Override // com.calldorado.Calldorado.FullCallback
                public void onInitDone(boolean mayUseCallerID, String[] permissionNames, int[] permissionResponse) {
                    if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PermissionChecker.PERMISSION_GRANTED) {
                        CalldoradoHelper.showLastCallScreen(context);
                    }
                }
            });
            return;
        }
        Contact cleanNumberContact = null;
        boolean isContact = false;
        // splitPhoneNumber may return null or an empty array; both skip the first lookup and fall
        // through to the raw-number lookup below.
        String[] numbers = TelephonyUtil.splitPhoneNumber(context, phoneNumber);
        if (numbers != null && numbers.length > 0) {
            String cleanNumber = numbers[0];
            ClogLogger.logDebug(LOG_TAG, "cleanNumber = " + cleanNumber);
            cleanNumberContact = ContactApi.getApi().getContact(context, cleanNumber);
        }
        if (cleanNumberContact != null && cleanNumberContact.getPhone() != null && !cleanNumberContact.getPhone().isEmpty()) {
            isContact = true;
        } else {
            Contact rawNumberContact = ContactApi.getApi().getContact(context, phoneNumber);
            if (rawNumberContact != null && rawNumberContact.getPhone() != null && !rawNumberContact.getPhone().isEmpty()) {
                isContact = true;
            }
        }
        int lastCallType = state.isIncomingCall() ? 2 : 3;
        ClogLogger.logDebug(LOG_TAG, "isContact = " + isContact + " callType = " + lastCallType);
        // A Search stored by an earlier non-wic runSearch takes priority. The activity opens
        // without a new lookup, whatever the contact checks above found.
        if (search != null) {
            startCallerIdActivity(context);
            return;
        }
        // With call-log access, the newest log entry replaces the PhoneState number. When the log
        // is empty or the cursor is null, the PhoneState number is kept, and this branch has no
        // empty-number check before searching.
        if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_CALL_LOG") == PermissionChecker.PERMISSION_GRANTED) {
            // Prefer the most recent number from the call log
            Cursor cursor = null;
            try {
                String[] projection = {"number"};
                // Only the number column is read, sorted by date descending, so moveToFirst lands
                // on the most recent call.
                cursor = context.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date DESC");
                if (cursor != null) {
                    int numberColumnIndex = cursor.getColumnIndex("number");
                    if (cursor.moveToFirst()) {
                        phoneNumber = cursor.getString(numberColumnIndex);
                        ClogLogger.logInfo(LOG_TAG, "phoneNumber 2 =" + phoneNumber);
                    }
                } else {
                    ClogLogger.logWarn(LOG_TAG, "Cursor was null, not querying");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor == null) {
                    ClogLogger.logWarn(LOG_TAG, "Cursor was null, not closing");
                } else {
                    cursor.close();
                }
            }
            Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
        } else if (phoneNumber == null || phoneNumber.isEmpty()) {
            Toast.makeText(context, "No information about last call available", Toast.LENGTH_SHORT).show();
        } else {
            Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
        }
    }

    /**
     * Opens CallerIdActivity with extras that mark it as started from the host. It opens only
     * while the phone state reads 0; any other value sends the don't-start stat instead. The start
     * stat is sent before startActivity, so it is recorded even when the launch then throws, and
     * every exception from the launch is printed and swallowed.
     */
    private static void startCallerIdActivity(Context context) {
        ClogLogger.logInfo(LOG_TAG, "Ad loaded - starting activity!");
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtra("triggerAcFromHost", true);
        intent.putExtra("from", "DeveloperFeatureHandler");
        // Uses the application context to reach the shared PhoneState, so the value does not
        // depend on which context the caller passed.
        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState().getPhoneState() == 0) {
            try {
                ClogLogger.logDebug(LOG_TAG, "Starting calleridactivity");
                StatsReceiver.broadCastStartActivity(context);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StatsReceiver.broadCastDontStartActivity(context);
            ClogLogger.logDebug(LOG_TAG, "Skipping start of activity");
        }
    }

    /**
     * ClientConfig.saveBundle does the storing; applyOnDevice is passed through unchanged.
     */
    public static void storeBundle(Context context, Bundle extras, boolean applyOnDevice) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().saveBundle(extras, applyOnDevice);
    }

    /**
     * Only the property name "logLevelString" has an effect; any other name is ignored. A null
     * property throws a NullPointerException from equals.
     */
    public static void setLogLevel(Context context, String property, String value) {
        if (property.equals("logLevelString")) {
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLogLevel(value);
        }
    }

    /**
     * ClientConfig.getConfigBundle builds the returned bundle from the one passed in.
     */
    public static Bundle processBundle(Context context, Bundle bundle) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getConfigBundle(bundle);
    }

    /**
     * Builds a new ColorCustomization from the Configs, sets the three bottom-info colours on it,
     * and stores it on the application in place of the current object. The two background colours
     * are boxed because those setters take Integer.
     */
    protected static void applyGradientColors(Context context, int infoBottomTextIconColor, int infoBottomLeftBgColor, int infoBottomRightBgColor) {
        ColorCustomization colorCustomization = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());
        colorCustomization.setInfoBottomTextIcon(infoBottomTextIconColor);
        colorCustomization.setInfoBottomRightBackground(Integer.valueOf(infoBottomRightBgColor));
        colorCustomization.setInfoBottomLeftBackground(Integer.valueOf(infoBottomLeftBgColor));
        CalldoradoApplication.getInstance(context).setColorCustomization(colorCustomization);
    }

    /**
     * Same pattern as applyGradientColors, for the WIC background and text/icon colours: a new
     * object is built and stored in place of the current one.
     */
    protected static void applyWicColors(Context context, int wicTextAndIconsColor, int wicBgColor) {
        ColorCustomization colorCustomization = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());
        colorCustomization.setWicBackgroundColor(wicBgColor);
        colorCustomization.setWicTextAndIconColor(wicTextAndIconsColor);
        CalldoradoApplication.getInstance(context).setColorCustomization(colorCustomization);
    }

    /**
     * Edits the object returned by getColorCustomization key by key, for 36 ColorElement keys. A
     * key absent from the map leaves that colour as it was. For example {CardBgColor=null,
     * ThemeColor=0xFFFF0000} sets the card background to 0 and the main accent colour to
     * 0xFFFF0000. A null map stores null as the application's customization.
     */
    protected static void applyColorCustomization(Context context, HashMap<Calldorado.ColorElement, Integer> colorElementIntegerHashMap) {
        ColorCustomization colorCustomization = null;
        if (colorElementIntegerHashMap != null) {
            colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
            for (Map.Entry<Calldorado.ColorElement, Integer> entry : colorElementIntegerHashMap.entrySet()) {
                // Writes 0 back into the caller's own map through the entry, so the caller sees
                // its nulls replaced after the call. Doing this first keeps the setters below from
                // receiving null.
                if (entry.getValue() == null) {
                    entry.setValue(0);
                }
            }
            Calldorado.ColorElement colorElement = Calldorado.ColorElement.AftercallBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement)) {
                colorCustomization.setActivityBackground(colorElementIntegerHashMap.get(colorElement));
            }
            Calldorado.ColorElement colorElement2 = Calldorado.ColorElement.CardBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement2)) {
                colorCustomization.setCardBackground(colorElementIntegerHashMap.get(colorElement2));
            }
            Calldorado.ColorElement colorElement3 = Calldorado.ColorElement.CardTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement3)) {
                colorCustomization.setCardHeaderText(colorElementIntegerHashMap.get(colorElement3));
            }
            Calldorado.ColorElement colorElement4 = Calldorado.ColorElement.AftercallAdSeparatorColor;
            if (colorElementIntegerHashMap.containsKey(colorElement4)) {
                colorCustomization.setAdSeparatorColor(colorElementIntegerHashMap.get(colorElement4));
            }
            Calldorado.ColorElement colorElement5 = Calldorado.ColorElement.InfoTopTextIconColor;
            if (colorElementIntegerHashMap.containsKey(colorElement5)) {
                colorCustomization.setInfoTopTextIcon(colorElementIntegerHashMap.get(colorElement5));
            }
            Calldorado.ColorElement colorElement6 = Calldorado.ColorElement.InfoTopBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement6)) {
                colorCustomization.setInfoTopBackground(colorElementIntegerHashMap.get(colorElement6));
            }
            Calldorado.ColorElement colorElement7 = Calldorado.ColorElement.InfoBottomTextIconColor;
            if (colorElementIntegerHashMap.containsKey(colorElement7)) {
                colorCustomization.setInfoBottomTextIcon(colorElementIntegerHashMap.get(colorElement7));
            }
            Calldorado.ColorElement colorElement8 = Calldorado.ColorElement.InfoBottomRightBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement8)) {
                colorCustomization.setInfoBottomRightBackground(colorElementIntegerHashMap.get(colorElement8));
            }
            Calldorado.ColorElement colorElement9 = Calldorado.ColorElement.InfoBottomLeftBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement9)) {
                colorCustomization.setInfoBottomLeftBackground(colorElementIntegerHashMap.get(colorElement9));
            }
            Calldorado.ColorElement colorElement10 = Calldorado.ColorElement.InfoCircleBorderColor;
            if (colorElementIntegerHashMap.containsKey(colorElement10)) {
                colorCustomization.setInfoCircleBorder(colorElementIntegerHashMap.get(colorElement10));
            }
            Calldorado.ColorElement colorElement11 = Calldorado.ColorElement.InfoCircleBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement11)) {
                colorCustomization.setInfoCircleBackground(colorElementIntegerHashMap.get(colorElement11));
            }
            Calldorado.ColorElement colorElement12 = Calldorado.ColorElement.InfoCircleImageColor;
            if (colorElementIntegerHashMap.containsKey(colorElement12)) {
                colorCustomization.setInfoCircleImage(colorElementIntegerHashMap.get(colorElement12));
            }
            Calldorado.ColorElement colorElement13 = Calldorado.ColorElement.AftercallStatusBarColor;
            if (colorElementIntegerHashMap.containsKey(colorElement13)) {
                colorCustomization.setStatusBarColor(colorElementIntegerHashMap.get(colorElement13));
            }
            Calldorado.ColorElement colorElement14 = Calldorado.ColorElement.CardSecondaryColor;
            if (colorElementIntegerHashMap.containsKey(colorElement14)) {
                colorCustomization.setCardSecondaryColor(colorElementIntegerHashMap.get(colorElement14));
            }
            Calldorado.ColorElement colorElement15 = Calldorado.ColorElement.DialogBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement15)) {
                colorCustomization.setDialogBackground(colorElementIntegerHashMap.get(colorElement15));
            }
            Calldorado.ColorElement colorElement16 = Calldorado.ColorElement.DialogHeaderTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement16)) {
                colorCustomization.setDialogHeaderText(colorElementIntegerHashMap.get(colorElement16));
            }
            Calldorado.ColorElement colorElement17 = Calldorado.ColorElement.DialogSummaryTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement17)) {
                colorCustomization.setDialogSummaryText(colorElementIntegerHashMap.get(colorElement17));
            }
            Calldorado.ColorElement colorElement18 = Calldorado.ColorElement.WICTextAndIconColor;
            if (colorElementIntegerHashMap.containsKey(colorElement18)) {
                colorCustomization.setWicTextAndIconColor(colorElementIntegerHashMap.get(colorElement18));
            }
            Calldorado.ColorElement colorElement19 = Calldorado.ColorElement.WICBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement19)) {
                colorCustomization.setWicBackgroundColor(colorElementIntegerHashMap.get(colorElement19));
            }
            Calldorado.ColorElement colorElement20 = Calldorado.ColorElement.DialogButtonTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement20)) {
                colorCustomization.setDialogButtonTextColor(colorElementIntegerHashMap.get(colorElement20));
            }
            Calldorado.ColorElement colorElement21 = Calldorado.ColorElement.ThemeColor;
            if (colorElementIntegerHashMap.containsKey(colorElement21)) {
                colorCustomization.setMainAccentColor(colorElementIntegerHashMap.get(colorElement21).intValue());
            }
            Calldorado.ColorElement colorElement22 = Calldorado.ColorElement.TabIconColor;
            if (colorElementIntegerHashMap.containsKey(colorElement22)) {
                colorCustomization.setTabIconColor(colorElementIntegerHashMap.get(colorElement22));
            }
            Calldorado.ColorElement colorElement23 = Calldorado.ColorElement.TabIconSelectedColor;
            if (colorElementIntegerHashMap.containsKey(colorElement23)) {
                colorCustomization.setTabIconColorAlt(colorElementIntegerHashMap.get(colorElement23));
            }
            Calldorado.ColorElement colorElement24 = Calldorado.ColorElement.MainColor;
            if (colorElementIntegerHashMap.containsKey(colorElement24)) {
                colorCustomization.setMainColor(colorElementIntegerHashMap.get(colorElement24));
            }
            Calldorado.ColorElement colorElement25 = Calldorado.ColorElement.ToolbarColor;
            if (colorElementIntegerHashMap.containsKey(colorElement25)) {
                colorCustomization.setToolbarColor(colorElementIntegerHashMap.get(colorElement25));
            }
            Calldorado.ColorElement colorElement26 = Calldorado.ColorElement.FeatureBgColor;
            if (colorElementIntegerHashMap.containsKey(colorElement26)) {
                colorCustomization.setBackgroundColor(colorElementIntegerHashMap.get(colorElement26));
            }
            Calldorado.ColorElement colorElement27 = Calldorado.ColorElement.MainTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement27)) {
                colorCustomization.setTextColor(colorElementIntegerHashMap.get(colorElement27));
            }
            Calldorado.ColorElement colorElement28 = Calldorado.ColorElement.NavigationColor;
            if (colorElementIntegerHashMap.containsKey(colorElement28)) {
                colorCustomization.setNavigationColor(colorElementIntegerHashMap.get(colorElement28));
            }
            Calldorado.ColorElement colorElement29 = Calldorado.ColorElement.AccentColor;
            if (colorElementIntegerHashMap.containsKey(colorElement29)) {
                colorCustomization.setAccentColor(colorElementIntegerHashMap.get(colorElement29));
            }
            Calldorado.ColorElement colorElement30 = Calldorado.ColorElement.TabIconButtonTextColor;
            if (colorElementIntegerHashMap.containsKey(colorElement30)) {
                colorCustomization.setTabIconButtonTextColor(colorElementIntegerHashMap.get(colorElement30));
            }
            Calldorado.ColorElement colorElement31 = Calldorado.ColorElement.SelectedTabIconColor;
            if (colorElementIntegerHashMap.containsKey(colorElement31)) {
                colorCustomization.setSelectedTabIconColor(colorElementIntegerHashMap.get(colorElement31));
            }
            Calldorado.ColorElement colorElement32 = Calldorado.ColorElement.FeatureViewCloseColor;
            if (colorElementIntegerHashMap.containsKey(colorElement32)) {
                colorCustomization.setFeatureViewCloseColor(colorElementIntegerHashMap.get(colorElement32));
            }
            Calldorado.ColorElement colorElement33 = Calldorado.ColorElement.NativeFieldToolbarColor;
            if (colorElementIntegerHashMap.containsKey(colorElement33)) {
                colorCustomization.setNativeFieldToolbarColor(colorElementIntegerHashMap.get(colorElement33));
            }
            Calldorado.ColorElement colorElement34 = Calldorado.ColorElement.NativeFieldCloseColor;
            if (colorElementIntegerHashMap.containsKey(colorElement34)) {
                colorCustomization.setNativeFieldCloseColor(colorElementIntegerHashMap.get(colorElement34));
            }
            Calldorado.ColorElement colorElement35 = Calldorado.ColorElement.DarkAccentColor;
            if (colorElementIntegerHashMap.containsKey(colorElement35)) {
                colorCustomization.setAccentDarkColor(colorElementIntegerHashMap.get(colorElement35));
            }
            Calldorado.ColorElement colorElement36 = Calldorado.ColorElement.FeatureButtonColor;
            if (colorElementIntegerHashMap.containsKey(colorElement36)) {
                colorCustomization.setFeatureButtonsColor(colorElementIntegerHashMap.get(colorElement36));
            }
        }
        // Runs on both paths. When the map was null, this stores null rather than keeping the
        // previous customization.
        CalldoradoApplication.getInstance(context).setColorCustomization(colorCustomization);
    }

    /**
     * Edits the object returned by getIconCustomization for 20 IconElement keys, resolving each
     * present name through getIconResourceId. A key absent from the map leaves that icon as it
     * was, and a null map stores null as the application's icon customization.
     */
    protected static void applyIconCustomization(Context context, HashMap<Calldorado.IconElement, String> iconElementStringHashMap) {
        IconCustomization iconCustomization = null;
        if (iconElementStringHashMap != null) {
            iconCustomization = CalldoradoApplication.getInstance(context).getIconCustomization();
            Calldorado.IconElement iconElement = Calldorado.IconElement.GreetingsCard;
            if (iconElementStringHashMap.containsKey(iconElement)) {
                iconCustomization.setGreetingsCard(getIconResourceId(context, iconElementStringHashMap, iconElement));
            }
            Calldorado.IconElement iconElement2 = Calldorado.IconElement.SummaryCard;
            if (iconElementStringHashMap.containsKey(iconElement2)) {
                iconCustomization.setSummaryCard(getIconResourceId(context, iconElementStringHashMap, iconElement2));
            }
            Calldorado.IconElement iconElement3 = Calldorado.IconElement.AddressCard;
            if (iconElementStringHashMap.containsKey(iconElement3)) {
                iconCustomization.setAddressCard(getIconResourceId(context, iconElementStringHashMap, iconElement3));
            }
            Calldorado.IconElement iconElement4 = Calldorado.IconElement.AlternativeBusinessCard;
            if (iconElementStringHashMap.containsKey(iconElement4)) {
                iconCustomization.setAlternativeBusinessCard(getIconResourceId(context, iconElementStringHashMap, iconElement4));
            }
            Calldorado.IconElement iconElement5 = Calldorado.IconElement.MissedCallCard;
            if (iconElementStringHashMap.containsKey(iconElement5)) {
                iconCustomization.setMissedCallCard(getIconResourceId(context, iconElementStringHashMap, iconElement5));
            }
            Calldorado.IconElement iconElement6 = Calldorado.IconElement.WeatherCard;
            if (iconElementStringHashMap.containsKey(iconElement6)) {
                iconCustomization.setWeatherCard(getIconResourceId(context, iconElementStringHashMap, iconElement6));
            }
            Calldorado.IconElement iconElement7 = Calldorado.IconElement.EmailCard;
            if (iconElementStringHashMap.containsKey(iconElement7)) {
                iconCustomization.setEmailCard(getIconResourceId(context, iconElementStringHashMap, iconElement7));
            }
            Calldorado.IconElement iconElement8 = Calldorado.IconElement.HistoryCard;
            if (iconElementStringHashMap.containsKey(iconElement8)) {
                iconCustomization.setHistoryCard(getIconResourceId(context, iconElementStringHashMap, iconElement8));
            }
            Calldorado.IconElement iconElement9 = Calldorado.IconElement.RateBusinessCard;
            if (iconElementStringHashMap.containsKey(iconElement9)) {
                iconCustomization.setRateBusinessCard(getIconResourceId(context, iconElementStringHashMap, iconElement9));
            }
            Calldorado.IconElement iconElement10 = Calldorado.IconElement.HelpUsIdentifyCard;
            if (iconElementStringHashMap.containsKey(iconElement10)) {
                iconCustomization.setHelpUsIdentifyCard(getIconResourceId(context, iconElementStringHashMap, iconElement10));
            }
            Calldorado.IconElement iconElement11 = Calldorado.IconElement.SearchOnGoogleCard;
            if (iconElementStringHashMap.containsKey(iconElement11)) {
                iconCustomization.setSearchOnGoogleCard(getIconResourceId(context, iconElementStringHashMap, iconElement11));
            }
            Calldorado.IconElement iconElement12 = Calldorado.IconElement.WarnYourFriendsCard;
            if (iconElementStringHashMap.containsKey(iconElement12)) {
                iconCustomization.setWarnYourFriendsCard(getIconResourceId(context, iconElementStringHashMap, iconElement12));
            }
            Calldorado.IconElement iconElement13 = Calldorado.IconElement.NewsCard;
            if (iconElementStringHashMap.containsKey(iconElement13)) {
                iconCustomization.setNewsCard(getIconResourceId(context, iconElementStringHashMap, iconElement13));
            }
            Calldorado.IconElement iconElement14 = Calldorado.IconElement.CallAction;
            if (iconElementStringHashMap.containsKey(iconElement14)) {
                iconCustomization.setCallAction(getIconResourceId(context, iconElementStringHashMap, iconElement14));
            }
            Calldorado.IconElement iconElement15 = Calldorado.IconElement.SaveContactAction;
            if (iconElementStringHashMap.containsKey(iconElement15)) {
                iconCustomization.setSaveContactAction(getIconResourceId(context, iconElementStringHashMap, iconElement15));
            }
            Calldorado.IconElement iconElement16 = Calldorado.IconElement.EditContactAction;
            if (iconElementStringHashMap.containsKey(iconElement16)) {
                iconCustomization.setEditContactAction(getIconResourceId(context, iconElementStringHashMap, iconElement16));
            }
            Calldorado.IconElement iconElement17 = Calldorado.IconElement.MessageAction;
            if (iconElementStringHashMap.containsKey(iconElement17)) {
                iconCustomization.setMessageAction(getIconResourceId(context, iconElementStringHashMap, iconElement17));
            }
            Calldorado.IconElement iconElement18 = Calldorado.IconElement.QuickMessageAction;
            if (iconElementStringHashMap.containsKey(iconElement18)) {
                iconCustomization.setQuickMessageAction(getIconResourceId(context, iconElementStringHashMap, iconElement18));
            }
            Calldorado.IconElement iconElement19 = Calldorado.IconElement.SettingsAction;
            if (iconElementStringHashMap.containsKey(iconElement19)) {
                iconCustomization.setSettingsAction(getIconResourceId(context, iconElementStringHashMap, iconElement19));
            }
            Calldorado.IconElement iconElement20 = Calldorado.IconElement.BackToAftercallAction;
            if (iconElementStringHashMap.containsKey(iconElement20)) {
                iconCustomization.setBackToAftercallAction(getIconResourceId(context, iconElementStringHashMap, iconElement20));
            }
        }
        CalldoradoApplication.getInstance(context).setIconCustomization(iconCustomization);
    }

    /**
     * Returns -1 when the element maps to null. Otherwise it returns the drawable ID that
     * Resources.getIdentifier finds in the host package, which is 0 when no such drawable exists,
     * and 0 again when the lookup throws.
     */
    private static int getIconResourceId(Context context, HashMap<Calldorado.IconElement, String> iconElementStringHashMap, Calldorado.IconElement iconElement) {
        String iconName = "drawable";
        String packageName = context.getPackageName();
        int id = -1;
        if (iconElementStringHashMap.get(iconElement) != null) {
            try {
                id = context.getResources().getIdentifier(iconElementStringHashMap.get(iconElement), iconName, packageName);
            } catch (Exception e) {
                id = 0;
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Sends 14 card elements, each mapped to null, through applyIconCustomization, so every
     * matching card setter receives -1 from getIconResourceId. Action icons such as CallAction are
     * not in the map and keep their values.
     */
    public static void clearIconOverrides(Context context) {
        HashMap<Calldorado.IconElement, String> iconElementStringHashMap = new HashMap<>();
        iconElementStringHashMap.put(Calldorado.IconElement.GreetingsCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.SummaryCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.AddressCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.MissedCallCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.WeatherCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.EmailCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.HistoryCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.NewsCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.FavouriteCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.RateBusinessCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.HelpUsIdentifyCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.SearchOnGoogleCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.WarnYourFriendsCard, null);
        iconElementStringHashMap.put(Calldorado.IconElement.AlternativeBusinessCard, null);
        CalldoradoHelper.applyIconCustomization(context, iconElementStringHashMap);
    }

    /**
     * Differs from clearIconOverrides only in passing empty names. Because they are not null, each
     * goes through getIdentifier in getIconResourceId instead of yielding -1 directly.
     */
    public static void clearIconPaths(Context context) {
        HashMap<Calldorado.IconElement, String> iconElementStringHashMap = new HashMap<>();
        iconElementStringHashMap.put(Calldorado.IconElement.GreetingsCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.SummaryCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.AddressCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.MissedCallCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.WeatherCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.EmailCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.HistoryCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.NewsCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.FavouriteCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.RateBusinessCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.HelpUsIdentifyCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.SearchOnGoogleCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.WarnYourFriendsCard, "");
        iconElementStringHashMap.put(Calldorado.IconElement.AlternativeBusinessCard, "");
        CalldoradoHelper.applyIconCustomization(context, iconElementStringHashMap);
    }

    /**
     * A null config, or one equal by equals() to the stored one, changes nothing and sends no
     * request. A different config is parked as the temporary value, and UpgradeUtil.configRequest
     * is started.
     */
    public static void updateHostAppData(Context context, HostAppDataConfig hostAppDataConfig) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (hostAppDataConfig != null && !hostAppDataConfig.equals(configs.getHostAppConfig().getHostAppDataConfig())) {
            configs.getHostAppConfig().setTempHostAppDataConfig(hostAppDataConfig);
            UpgradeUtil.configRequest(context, LOG_TAG);
        }
    }

    /**
     * Reads the stored config, not the temporary one set by updateHostAppData, so a value just
     * passed there is not what this returns.
     */
    public static HostAppDataConfig getHostAppData(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getHostAppDataConfig();
    }

    /**
     * Always writes a brand ID. It is -1 when the name is empty or branding is disabled, or when
     * getIdentifier throws. Otherwise it is the drawable's ID, or 0 when the host package has no
     * drawable by that name.
     */
    public static void setIconResourceName(Context context, String resourceIconName) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        String packageName = context.getPackageName();
        int id = -1;
        if (!TextUtils.isEmpty(resourceIconName) && configs.getAftercallConfig().getBrandingEnabled()) {
            try {
                id = context.getResources().getIdentifier(resourceIconName, "drawable", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        configs.getAftercallConfig().setAftercallBrand(id);
    }

    /**
     * Starts from the current SettingsHandler values and overrides only the toggles present in the
     * map, then hands all five to broadcastCallTypeSettings. With every setting on and
     * {MISSED_CALL=false}, the result is wic, noAnswer, completed and unknown true and missed
     * false. A null map does nothing; a key mapped to null throws at booleanValue.
     */
    protected static void applySettingsToggles(Context context, Map<Calldorado.SettingsToggle, Boolean> settingsBooleanMap) {
        boolean completedCalls;
        boolean noAnswerCalls;
        if (settingsBooleanMap != null) {
            SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
            // The real-time (wic) default is whether any call type is enabled, not a separate
            // stored switch.
            boolean wic = settingsHandler.anyCallTypeEnabled();
            boolean missedCalls = settingsHandler.isMissedCallsEnabled();
            boolean dismissedCalls = settingsHandler.isDismissedCallsEnabled();
            boolean currentCompletedCalls = settingsHandler.isCompletedCallsEnabled();
            boolean unknownCalls = settingsHandler.isUnknownCallsEnabled();
            Calldorado.SettingsToggle settingsToggle = Calldorado.SettingsToggle.REAL_TIME_CALLER_ID;
            if (settingsBooleanMap.containsKey(settingsToggle)) {
                wic = settingsBooleanMap.get(settingsToggle).booleanValue();
            }
            Calldorado.SettingsToggle settingsToggle2 = Calldorado.SettingsToggle.MISSED_CALL;
            if (settingsBooleanMap.containsKey(settingsToggle2)) {
                missedCalls = settingsBooleanMap.get(settingsToggle2).booleanValue();
            }
            Calldorado.SettingsToggle settingsToggle3 = Calldorado.SettingsToggle.COMPLETED_CALL;
            if (settingsBooleanMap.containsKey(settingsToggle3)) {
                completedCalls = settingsBooleanMap.get(settingsToggle3).booleanValue();
            } else {
                completedCalls = currentCompletedCalls;
            }
            Calldorado.SettingsToggle settingsToggle4 = Calldorado.SettingsToggle.NO_ANSWER_CALL;
            if (settingsBooleanMap.containsKey(settingsToggle4)) {
                noAnswerCalls = settingsBooleanMap.get(settingsToggle4).booleanValue();
            } else {
                // NO_ANSWER_CALL falls back to the dismissed-calls setting, which is then sent as
                // "redial".
                noAnswerCalls = dismissedCalls;
            }
            Calldorado.SettingsToggle settingsToggle5 = Calldorado.SettingsToggle.UNKNOWN_CALL;
            if (settingsBooleanMap.containsKey(settingsToggle5)) {
                unknownCalls = settingsBooleanMap.get(settingsToggle5).booleanValue();
            }
            broadcastCallTypeSettings(context, wic, noAnswerCalls, missedCalls, completedCalls, unknownCalls);
        }
    }

    /**
     * Ads are shown exactly when isPremium is false. Any exception while reaching AdConfig is
     * printed and leaves the earlier value in place.
     */
    public static void setShowAds(Context context, boolean isPremium) {
        try {
            AdConfig adConfig = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig();
            boolean z = true;
            if (isPremium) {
                z = false;
            }
            adConfig.setShowAds(z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both values are stored as given, with no check that the address is non-null when
     * emailConsent is true.
     */
    public static void setAddressConsent(Context context, boolean emailConsent, String publisherEmail) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getHostAppConfig().setSupportEmailPublisherEnabled(emailConsent);
        configs.getHostAppConfig().setSupportEmailAddress(publisherEmail);
    }

    /**
     * Stores the cleaner on the application first, then sends CLEANER_CLASS_SET_ACTION through
     * LocalBroadcastManager. Only receivers in this process that are registered for that action
     * get it.
     */
    public static void setThirdPartyCleaner(Context context, CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner) {
        CalldoradoApplication.getInstance(context).setThirdPartyCleaner(calldoradoThirdPartyCleaner);
        ComponentName component = new ComponentName(context, SettingsActivity.class);
        Intent intent = new Intent("CLEANER_CLASS_SET_ACTION");
        intent.setComponent(component);
        intent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs CalldoradoThirdPartyAsync through AsyncTask.execute and returns at once. The callback
     * is given to the task, not called here.
     */
    public static void runThirdPartyTask(Context context, ThirdPartyListener callback) {
        ((AsyncTask) new CalldoradoThirdPartyAsync(context, true, callback)).execute(new Object[0]);
    }

    /**
     * A null Boolean throws at booleanValue before anything changes. Otherwise the communication
     * config is updated, DARK_MODE_EVENT is sent locally, and SettingsHandler is updated, in that
     * order.
     */
    public static void setDarkTheme(Context context, Boolean darkTheme) {
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setDarkModeUI(darkTheme.booleanValue());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("DARK_MODE_EVENT"));
        SettingsHandler.getInstance(context).setDarkModeEnabled(darkTheme);
    }

    /**
     * Reads ClientConfig's search flag, which enableSearchConfig sets to true.
     */
    public static boolean isSearchAllowed(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isSearchEnabled();
    }

    /**
     * Returns the same HostAppConfig flag that setDataCollectionAllowed writes.
     */
    public static boolean isConsentRequired(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().isCallerIdEnabled();
    }

    public static void enableSearchConfig(Context context) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setSearchEnabled(true);
    }

    /**
     * CalldoradoPermissionHandler.isMainProcess makes the decision.
     */
    public static boolean isMainProcess(Context context) {
        return CalldoradoPermissionHandler.isMainProcess(context);
    }

    public static void setPolicyUrl(Context context, String policyUrl) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setPrivacyPolicyUrl(policyUrl);
    }

    /**
     * isDataSellAccepted reads back the inverse of this flag.
     */
    public static void setDoNotSell(Context context, boolean doNotSell) {
        CalldoradoApplication.getInstance(context).setDoNotSell(doNotSell);
    }

    /**
     * True exactly when the do-not-sell flag is off.
     */
    public static boolean isDataSellAccepted(Context context) {
        return !CalldoradoApplication.getInstance(context).isDoNotSell();
    }

    /**
     * Reads ClientConfig's forced-test-ad-server flag.
     */
    public static boolean isForceTestAd(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isTestAdServerForced();
    }

    /**
     * Marks the ongoing call so that no aftercall is shown for it, as for a blocked number.
     */
    public static void blockCurrentCall(Context context) {
        CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setPreventAcIfBlocked(true);
    }

    /**
     * Below Android Q (API 29), the general blocking flag is always set. "whiteblacklist" also
     * sets the white/black-list flag, and any other value, null included, is stored as the host
     * block activity. From Q on, blockingActivity is not used: the flag is stored only when the
     * call-screening role exists and is held by this app, and otherwise only a debug line is
     * logged.
     */
    public static void setCallBlockingActivated(Context context, boolean enabled, String blockingActivity) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            app.getConfigs().getFeaturesConfig().setBlockingActivated(enabled);

            if(blockingActivity != null && blockingActivity.equals("whiteblacklist"))
            {
                app.getConfigs().getFeaturesConfig().setWhiteBlacklistBlockingActivated(enabled);
            }
            else
            {
                app.getConfigs().getFeaturesConfig().setHostAppBlockActivity(blockingActivity);
            }
        } else {
            // RoleManager exists only from API 29, which the version check above guarantees on
            // this branch.
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                    app.getConfigs().getFeaturesConfig().setCallScreeningBlockingActivated(enabled);
                } else {
                    ClogLogger.logDebug(LOG_TAG, "activateCallBlocking: you need to accept Call Screen Role to "
                            + "enable call blocking on this device");
                }
            }
        }
    }

    /**
     * Stores the consent as a boxed Boolean on the application.
     */
    public static void setConsentGiven(Context context, boolean consentGiven) {
        CalldoradoApplication.getInstance(context).setConsentGiven(Boolean.valueOf(consentGiven));
    }

    /**
     * Saved as the EULA URL in ClientConfig, next to the privacy policy URL stored by
     * setPolicyUrl.
     */
    public static void setTermsUrl(Context context, String termsUrl) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setEulaUrl(termsUrl);
    }

    /**
     * The header and body texts are stored for the given state only.
     */
    public static void setUsaLegislationText(Context context, String header, String body, LegislationUtil.UsaStates state) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setStateTexts(header, body, state);
    }

    /**
     * True only when all five checks pass: the overlay check (always passing up to Android P, API
     * 28), both conditions accepted, READ_PHONE_STATE granted, server handshake done, and at least
     * one call type enabled. For example, on Android 10 without overlay permission the result is
     * false however the other four checks come out.
     */
    public static boolean isUserActive(Context context) {
        boolean canDrawWic = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || Settings.canDrawOverlays(context)) {
            canDrawWic = true;
        }
        boolean isCdoAccepted = isEulaAndPrivacyAccepted(context);
        boolean isPhoneStatePermissionGranted = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        boolean isServerHandShakeDone = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isSrvHandshake();
        boolean areSettingsOn = !SettingsHandler.getInstance(context).areAllCallTypesDisabled();
        ClogLogger.logDebug(LOG_TAG, "isUserActive: can draw wic = " + canDrawWic + ", isCdoAccepted = " + isCdoAccepted + ", isPhoneStatePermissionGranted = " + isPhoneStatePermissionGranted + ", isServerHandShakeDone = " + isServerHandShakeDone + ", areSettingsOn = " + areSettingsOn);
        return canDrawWic && isCdoAccepted && isPhoneStatePermissionGranted && isServerHandShakeDone && areSettingsOn;
    }

    /**
     * Any legislation type other than OUTSIDE_USA counts as a USA user.
     */
    public static Boolean isUsaUser(Context context) {
        return LegislationUtil.getUSAUserLegislationType(context) != LegislationUtil.USALegislationUser.OUTSIDE_USA;
    }

    /**
     * Inside the USA, the callback, even a null one, is stored on the application and the sheet is
     * shown for that user's legislation type. Outside the USA, a non-null callback is called at
     * once with true and no sheet is shown.
     */
    public static void showUsaLegislationDialog(Context context, FragmentManager parentFragmentManager, Calldorado.USALegislationDialogResult callback) {
        if (LegislationUtil.getUSAUserLegislationType(context) != LegislationUtil.USALegislationUser.OUTSIDE_USA) {
            CalldoradoApplication.getInstance(context.getApplicationContext()).setUsaCallback(callback);
            new UsaLegislationSheet(LegislationUtil.getUSAUserLegislationType(context)).show(parentFragmentManager, UsaLegislationSheet.class.getSimpleName());
        } else if (callback != null) {
            callback.onResult(true);
        }
    }
}
