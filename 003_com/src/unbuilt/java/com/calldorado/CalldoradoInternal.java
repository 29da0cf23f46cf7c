/*
 * Holds the static operations behind the SDK's entry points. They record EULA and privacy consent,
 * start phone-number searches, reopen the last-call screen, and push colour, icon, ad, legal and
 * call-type choices into the configuration of the CalldoradoApplication returned by
 * getInstance(context). A search passes through search2, which checks the input and the server
 * handshake, and then performSearch. performSearch either builds a local Search from contacts and
 * dispatches it at once, or queues a remote lookup through SearchReceiverWorker while a listener
 * waits on SearchDispatcher. setColorCustomization and setIconCustomization edit the application's
 * current objects key by key, so only entries present in the passed map change.
 */
package com.calldorado;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.configs.Configs;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.LoadingActivity;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.settings.SettingsActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.BadgeIconProvider;
import unnamed.CallLogHelper;
import unnamed.DevSettingsHandler;
import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;
import unnamed.PhoneState;
import unnamed.SearchDispatcher;
import unnamed.SettingsHandler;
import unnamed.StateRightsSheet;
import unnamed.ThirdPartyApi;

/**
 * Only static members are declared, and TAG is the single field, so nothing here keeps
 * per-instance state.
 */
public abstract class CalldoradoInternal {

    /**
     * Log tag for this class. It is also appended to the reason strings handed to
     * ContactApi.setContact, storeSearch and UpgradeUtil.configRequest.
     */
    private static final String TAG = "fPA";

    /**
     * Turns a caller's map of Calldorado.Condition to Boolean into two results: a combined flag,
     * and a comma-terminated string of markers for the accepted conditions. For example,
     * {EULA=true, PRIVACY_POLICY=false} gives the flag false and the string "eula,". With both
     * true, the flag is true and the string holds both markers in the map's iteration order. A
     * null or empty map gives false and no markers. Third-party libraries are started only after
     * both results have been handed on.
     */
    protected static void applyConditions(@NonNull final Context context, Map conditions) {
        boolean eulaAccepted = false, pnAccepted = false;

        String backendConditions = "";

        if (conditions != null && !conditions.isEmpty()) {
            // The raw Map is cast to Condition keys and Boolean values, and each value is unboxed
            // into a primitive, so entries must hold non-null Booleans. Keys other than the two
            // conditions are ignored.
            for (Map.Entry<Calldorado.Condition, Boolean> entry : ((Map<Calldorado.Condition, Boolean>) conditions).entrySet()) {
                if (entry.getKey() == Calldorado.Condition.EULA) {
                    eulaAccepted = entry.getValue();
                    if (eulaAccepted) backendConditions += "eula,";
                }

                if (entry.getKey() == Calldorado.Condition.PRIVACY_POLICY) {
                    pnAccepted = entry.getValue();
                    if (pnAccepted) backendConditions += "privacy,";
                }
            }
        }

        // Both conditions must be accepted. Accepting only one still adds its marker to the string
        // but leaves this flag false.
        boolean acceptedEulaAndPn = eulaAccepted && pnAccepted;

        PermissionsUtil.acceptCalldorado(context, acceptedEulaAndPn, false);


        // The marker string is passed on even when no condition was accepted.
        PermissionsUtil.acceptConditions(context, backendConditions);

        // This runs last, after both acceptance calls, using the configs of the same application
        // instance.
        ThirdPartyApi.INSTANCE.runThirdPartyLibraries(context,
                CalldoradoApplication.getInstance(context).getConfigs());
    }

    /**
     * Rebuilds a Condition map from the stored permission prefs by checking for the same "eula"
     * and "privacy" markers that applyConditions builds. When the prefs are null, the map comes
     * back empty rather than holding false values, so callers have to treat a missing key as not
     * accepted.
     */
    protected static Map getConditionsMap(@NonNull final Context context) {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // Both keys are added together, so the map holds either zero or two entries.
        if (configs.getPermissionsConfig().getPrefs() != null) {

            conditions.put(Calldorado.Condition.EULA,
                    configs.getPermissionsConfig().getPrefs().contains("eula"));

            conditions.put(Calldorado.Condition.PRIVACY_POLICY,
                    configs.getPermissionsConfig().getPrefs().contains("privacy"));

            return conditions;

        } else {
            return conditions;
        }
    }

    /**
     * Returns true only when the stored prefs contain both markers, and null prefs count as not
     * accepted. isUserActive uses this as one of its five conditions.
     */
    public static boolean hasAcceptedConditions(@NonNull final Context context) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (configs.getPermissionsConfig().getPrefs() != null) {

            return configs.getPermissionsConfig().getPrefs().contains("eula") &&
                    configs.getPermissionsConfig().getPrefs().contains("privacy");

        } else {
            return false;
        }
    }

    /**
     * Writes the flag to the host app config. setShowAds further down writes an inverted premium
     * flag to the ad config instead, so the two setters touch different config objects.
     */
    protected static void setAdsEnabled(Context context, boolean showAds) {
        CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().setAdsEnabled(showAds);
    }

    /**
     * Opens SettingsActivity from the given activity, starting it from that activity's own
     * context.
     */
    protected static void openSettings(@NonNull final Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // With NEW_TASK and CLEAR_TOP, an existing SettingsActivity in its task is brought forward
        // instead of stacking a copy. EXCLUDE_FROM_RECENTS, plus NO_HISTORY on the next line,
        // keeps it out of recents and off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Copies the launching activity's "reactivation" extra, defaulting to false when it is
        // absent.
        intent.putExtra("reactivation", activity.getIntent().getBooleanExtra("reactivation", false));
        activity.startActivity(intent);
    }

    /**
     * Packs the five call-type switches into an intent bound to the host package and hands it to
     * DevSettingsHandler.applyDevSettings. The extra keys do not follow the parameter names: the
     * real-time switch travels as "wic" and the no-answer switch as "redial". applySettingsToggles
     * is the caller here that fills these from current settings.
     */
    protected static void broadcastCallTypeSettings(Context context, final boolean isWicEnabled, final boolean isNoAnswerEnabled,
                                                    final boolean isMissedCallEnabled, final boolean isCompletedEnabled, final boolean isUnknownEnabled) {
        Intent intent = new Intent();
        intent.putExtra("wic", isWicEnabled);
        intent.putExtra("redial", isNoAnswerEnabled);
        intent.putExtra("missed_call", isMissedCallEnabled);
        intent.putExtra("completed_call", isCompletedEnabled);
        intent.putExtra("unknown_caller", isUnknownEnabled);
        // Limits resolution of the intent to components of the host app's package.
        intent.setPackage(context.getApplicationContext().getPackageName());

        DevSettingsHandler.applyDevSettings(context, intent);
    }

    /**
     * Copies optional launch extras into the configs. adUnitId and distributionPartnerId overwrite
     * stored values only when present. language is always written, so a bundle without "language"
     * stores null. A null bundle changes nothing.
     */
    protected static void applyExtras(Context context, Bundle extras) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (extras != null) {
            String adUnitId = extras.getString("adUnitId");

            if (adUnitId != null) configs.getAdConfig().setAdUnitId(adUnitId);

            String distributionPartnerId = extras.getString("distributionPartnerId");

            if (distributionPartnerId != null) {
                configs.getCommunicationConfig().setDistributionPartnerId(distributionPartnerId);
            }

            // This line is not null-guarded like the two above it, so the language setter can
            // receive null.
            configs.getClientConfig().setLanguage(extras.getString("language"));
        }
    }

    /**
     * Public search entry. It rejects malformed input through TelephonyUtil.hasInputErrors, clears
     * the contact held by ContactApi, and hands over to performSearch only once the server
     * handshake is done. Because the contact is cleared before the handshake check, a search
     * refused for a missing handshake still clears it.
     */
    public static void search2(@NonNull final Context context,
                               @NonNull final CDOPhoneNumber phoneNumber,
                               @Nullable final CDOSearchProcessListener searchProcessListener,
                               final boolean fromWic) {

        // The listener is passed to hasInputErrors. This method only logs and returns, and reports
        // nothing to the listener itself.
        if (TelephonyUtil.hasInputErrors(phoneNumber, searchProcessListener)) {
            ALog.INSTANCE.e(TAG, "Phone input errors");
            return;
        }

        // The reason string combines TAG with the calling method, matching the one
        // showLastCallScreen2 uses.
        ContactApi.getApi().setContact(null, false, TAG + " search()");

        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // Without a completed handshake, no search starts and the listener is never called.
        if (!configs.getClientConfig().isServerHandshakeDone()) {
            ALog.INSTANCE.e(TAG, "Not starting search - handshake not performed");
            // The exception is swallowed; the search is simply not started
            try {
                throw new RuntimeException("Please initialize before searching");
            } catch (RuntimeException e) {
                return;
            }
        }

        ALog.INSTANCE.i(TAG, "Starting search - handshake ok");
        // configs is passed on so performSearch reads the rate limit from the same instance
        // checked here.
        performSearch(configs, phoneNumber, context, searchProcessListener, fromWic);
    }

    /**
     * Runs the search once search2 has passed its checks. If a manual search is allowed, a local
     * Search is built when WRITE_CONTACTS is granted. A null result sends the number to the server
     * through SearchReceiverWorker; otherwise the local Search is stored and dispatched at once.
     * On both paths, a null listener opens LoadingActivity, while a non-null one is registered
     * with SearchDispatcher instead. When the limit is reached, only the listener hears about it.
     */
    private static void performSearch(Configs configs, @NonNull CDOPhoneNumber phoneNumber,
                                      @NonNull final Context context,
                                      @Nullable CDOSearchProcessListener searchProcessListener,
                                      boolean fromWic) {
        ALog.INSTANCE.i(TAG, "canSearchManually = " + configs.getCommunicationConfig().canSearchManually());
        // canSearchManually gates the whole method, and its false branch at the end is the
        // rate-limit path.
        if (configs.getCommunicationConfig().canSearchManually()) {

            Search contactSearch = null;
            // The local lookup is attempted only when WRITE_CONTACTS is granted. Without it,
            // contactSearch stays null and the server path runs.
            if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {

                // finePhoneNumber starts as the raw number and is replaced by the normalised one
                // only when that normalised form matches a named contact.
                String finePhoneNumber = phoneNumber.getPhoneNumber();
                String cleanNumber = "";

                Contact contact = null;
                boolean isContact = false;

                try {
                    // Element 0 of the split result is used as the normalised number. If
                    // splitPhoneNumber returns null, indexing it throws the NullPointerException
                    // caught below, and cleanNumber keeps its initial value.
                    cleanNumber = TelephonyUtil.splitPhoneNumber(context,
                            phoneNumber.getPhoneNumber())[0];

                    ALog.INSTANCE.d(TAG, "cleanNumber = " + cleanNumber);
                    contact = ContactApi.getApi().getContact(context, cleanNumber);
                } catch (NullPointerException e) {
                    // The number could not be split; fall back to the raw number below
                }

                // A contact counts only when it has a non-empty name. For example, if the
                // normalised number finds no named contact, a second lookup uses the raw number
                // and finePhoneNumber keeps the raw value even when that second lookup succeeds.
                if (contact != null && contact.getName() != null &&
                        !contact.getName().isEmpty()) {
                    isContact = true;
                    finePhoneNumber = cleanNumber;
                } else {
                    contact = ContactApi.getApi().getContact(context, phoneNumber.getPhoneNumber());
                    if (contact != null && contact.getName() != null &&
                            !contact.getName().isEmpty()) {
                        isContact = true;
                    }
                }
                // contact and isContact feed only this log line. The Search below is built from
                // the two number strings and fromWic alone.
                ALog.INSTANCE.d(TAG, "isContact = " + isContact);

                // createFromContact receives both the normalised number and the chosen number. Its
                // result may be null, which the check below handles by falling back to a server
                // search.
                contactSearch = Search.createFromContact(context, cleanNumber,
                        finePhoneNumber, fromWic);
            }


            // Server path: there is no usable local result, so the number is queued for a remote
            // lookup.
            if (contactSearch == null) {

                ALog.INSTANCE.d(TAG, "contactSearch==null making a serversearch");
                // Without a listener, LoadingActivity is started with LOCAL_CONTACT=false. With a
                // listener, it is registered with SearchDispatcher and no activity is started
                // here.
                if (searchProcessListener == null) {
                    ALog.INSTANCE.d(TAG, "searchProcessListener is null");
                    Intent intent = new Intent(context, LoadingActivity.class);
                    intent.putExtra("LOCAL_CONTACT", false);
                    // setFlags replaces any flags already on the intent. NEW_TASK is included,
                    // which a non-activity context needs to start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                } else {
                    SearchDispatcher.getInstance(context).addListener(searchProcessListener);
                }

                // The pending number is recorded on SearchDispatcher in both listener cases,
                // before the work is enqueued.
                SearchDispatcher.getInstance(context).setPendingNumber(phoneNumber.getPhoneNumber());

                // Searches from the WIC leave the phone state number untouched, while other
                // searches overwrite it with this number.
                if (!fromWic) {
                    CalldoradoApplication.getInstance(context).getPhoneState().setPhoneNumber2(phoneNumber.getPhoneNumber());
                }

                // Queues the remote lookup with the raw number. The boolean arguments are
                // positional, with fromWic last.
                SearchReceiverWorker.enqueueSearchWork(context, phoneNumber.getPhoneNumber(), false, true, fromWic);

            } else {
                ALog.INSTANCE.d(TAG, "contactSearch=" + contactSearch.toString());
                // The local Search is stored in the WIC config for WIC searches and in the
                // communication config otherwise. It must be stored before the dispatch call that
                // follows.
                if (fromWic) {
                    CalldoradoApplication.getInstance(context).getConfigs().getWicConfig()
                            .storeSearch(contactSearch, TAG + " 1");
                } else {
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig()
                            .storeSearch(contactSearch, TAG + " 2");
                }

                // Dispatch runs only after the Search has been stored, and it is passed a null
                // second argument.
                CalldoradoApplication.getInstance(context).getSearchHandler().dispatch(context, null);
                // For searches outside the WIC, the call-log details and the formatted number both
                // come from the stored Search's first phone number and first name, and the
                // formatted number overwrites the phone state value.
                if (!fromWic) {
                    CallLogHelper.getInstance(context).readCallDetailsFromLog(Search.getFirstPhoneNumber(contactSearch), Search.getFirstName(contactSearch));
                    CalldoradoApplication.getInstance(context).getPhoneState().setFormattedNumber2(Search.getFirstPhoneNumber(contactSearch));
                }

                // This is the same launch as on the server path, but with LOCAL_CONTACT=true.
                if (searchProcessListener == null) {
                    Intent intent = new Intent(context, LoadingActivity.class);
                    intent.putExtra("LOCAL_CONTACT", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                } else {
                    // The listener is registered before notifyResults is called, and setFromWic is
                    // set only after that notification.
                    SearchDispatcher.getInstance(context).addListener(searchProcessListener);
                    SearchDispatcher.getInstance(context).notifyResults();
                    SearchDispatcher.getInstance(context).setFromWic(fromWic);
                }
            }
        } else {

            // The exception is built only so the limit from getSearchRateLimit appears in a
            // printed stack trace. The catch then runs at once.
            try {
                throw new Exception("Search too fast - limited to " +
                        configs.getCommunicationConfig().getSearchRateLimit() + " a minute.");
            } catch (Exception e) {
                e.printStackTrace();
                // The listener gets the fixed code ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED. Without
                // a listener, the stack trace is the only trace of the refusal.
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED");
                }
            }
        }
    }

    /**
     * Runs the account id check alone, which only logs and returns nothing to the caller.
     */
    public static void validateSetup(Context context) {
        checkAccountIds(context);
    }

    /**
     * Logs both ids, and logs an error naming the host app when either one is null or empty. In
     * both cases the method has no other effect.
     */
    private static void checkAccountIds(Context context) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        String accountId = app.getConfigs().getClientConfig().getAccountId();
        String apId = app.getConfigs().getClientConfig().getApId();

        ALog.INSTANCE.d(TAG, "SoftCheck()   accountId = " +
                accountId + ", " +
                "     apId = " + apId);

        if (accountId == null || accountId.isEmpty() || apId == null || apId.isEmpty()) {
            ALog.INSTANCE.e("Calldorado", "Unless running " +
                    AppUtils.getHostAppName(context) +
                    " for the first time, please check Build.Gradle for having setup Calldorado IDs correctly.");
            return;
        }
    }

    /**
     * Returns TelephonyUtil's split of the number, or a two-element fallback array when that
     * returns null, so the fallback can be indexed at 0 and 1.
     */
    protected static String[] splitNumber(Context context, String number) {
        String[] initName = {"", ""};
        String[] temp = TelephonyUtil.splitPhoneNumber(context, number);
        if (temp != null) return temp;

        return initName;
    }

    /**
     * Returns the application's app key, not a value from Configs.
     */
    public static String getHostAppId(Context context) {
        return CalldoradoApplication.getInstance(context).getAppKey();
    }

    /**
     * Shows a confirmation dialog with localized texts. The no-button label is upper-cased, while
     * the yes-button label is used as given.
     */
    protected static void showDeleteDataDialog(Activity context) {
        CustomizationUtil.showMaterialDesignDialog(context, LocalizedStrings.getInstance(context).title,
                LocalizedStrings.getInstance(context).body,
                LocalizedStrings.getInstance(context).yesButton,
                LocalizedStrings.getInstance(context).noButton.toUpperCase(),
                new CustomizationUtil.MaterialDialogListener() {
                    // On yes, the dialog is dismissed first, then the consent-revoked event is
                    // sent with true, and only then is app data deleted, so the event goes out
                    // before the deletion.
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        ALog.INSTANCE.d(TAG, "callback yes on delete info dialog  = delete");

                        dialog.dismiss();

                        CalldoradoStats.dispatchCDOEvent(context, "user_consent_revoked_by_user", true);
                        AppUtils.deleteAppData(context);

                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        // The dismiss here is guarded by isShowing, which the yes path does not
                        // do.
                        if (dialog.isShowing()) dialog.dismiss();
                        ALog.INSTANCE.d(TAG, "callback no on delete info dialog  = cancel");
                    }
                });
    }

    /**
     * Reads consent from the ad config, whereas setConsent further down writes through
     * CalldoradoApplication.setConsent.
     */
    protected static boolean isConsentGiven(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isConsentGiven();
    }

    /**
     * Delegates to IntentUtil with the given activity, and nothing in the configs changes.
     */
    protected static void openAdSettings(Activity activity) {
        IntentUtil.takeUserToGoogleAdSettings(activity);
    }

    protected static void dispatchEvent(Context context, String event) {
        CalldoradoStats.dispatchCDOEvent(context, event);
    }

    /**
     * Same as dispatchEvent but through the overload that also takes false and the params map.
     */
    protected static void dispatchEventWithParams(Context context, String event, Map params) {
        CalldoradoStats.dispatchCDOEvent(context, event, false, params);
    }

    /**
     * Opens the after-call screen for the most recent call. It first makes sure READ_CONTACTS is
     * granted, otherwise requesting permissions and re-entering from the callback. With a stored
     * last search it starts CallerIdActivity directly. Otherwise it takes a number, either the
     * newest call-log entry when READ_CALL_LOG is granted or the phone state number if not, and
     * runs Calldorado.search on it.
     */
    public static final void showLastCallScreen2(@NonNull final Context context) {
        ContactApi.getApi().setContact(null, false, TAG + " showLastCallScreen()");
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        // The last search is read before the permission check but used only after the contact
        // lookup below.
        Search lastContactSearch =
                application.getConfigs().getCommunicationConfig().getLastSearch();

        PhoneState phoneState = application.getPhoneState();

        // This is the default number, which the newest call-log entry can replace further down.
        String phoneNumber = phoneState.getPhoneNumber();

        ALog.INSTANCE.d(TAG, "phoneNumber 1 = " + phoneNumber);

        // Only a missing READ_CONTACTS triggers the request, yet four permissions are asked for.
        // The callback re-enters only when READ_CONTACTS and READ_PHONE_STATE are both granted;
        // otherwise nothing is shown. The return leaves the rest of the work to that re-entry.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(Manifest.permission.CALL_PHONE);
            permissionList.add(Manifest.permission.WRITE_CONTACTS);
            permissionList.add(Manifest.permission.READ_CONTACTS);
            Calldorado.requestPermissions(context, permissionList, false, (success, permissionsFailed, permissionResult) -> {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    showLastCallScreen2(context);
                }
            });
            return;
        }

        Contact contact = null;
        boolean isContact = false;

        // The split may be null or empty, in which case no normalised lookup happens and contact
        // stays null.
        String[] numberAndCountry = TelephonyUtil.splitPhoneNumber(context, phoneNumber);
        if (numberAndCountry != null && numberAndCountry.length > 0) {
            String cleanNumber = numberAndCountry[0];
            ALog.INSTANCE.d(TAG, "cleanNumber = " + cleanNumber);

            contact = ContactApi.getApi().getContact(context, cleanNumber);
        }

        // && binds tighter than ||, so the raw-number lookup and its assignment run only when the
        // normalised lookup found no named contact, and contact is then overwritten by that second
        // result.
        if ((contact != null && contact.getName() != null && !contact.getName().isEmpty()) ||
                (contact = ContactApi.getApi().getContact(context, phoneNumber)) != null &&
                        contact.getName() != null && !contact.getName().isEmpty()) {
            isContact = true;
        }

        // callType is 2 for an incoming call and 3 otherwise. Like isContact, it appears only in
        // the log.
        int callType = phoneState.isIncomingCall() ? 2 : 3;
        ALog.INSTANCE.d(TAG, "isContact = " + isContact + " callType = " + callType);

        // A stored last search skips the call-log path and the search entirely.
        if (lastContactSearch != null) {
            startCallerIdActivity(context);
            return;
        }

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {

            // Only the NUMBER column is fetched. Sorting by DATE descending puts the newest call
            // first, so moveToFirst reads the latest number.
            String[] projection = new String[]{CallLog.Calls.NUMBER};

            Cursor cursor = null;
            try {
                cursor = context.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
                if (null == cursor) {
                    ALog.INSTANCE.w(TAG, "Cursor was null, not querying");
                } else {
                    int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);

                    // An empty log leaves the phone state number in place.
                    if (cursor.moveToFirst()) {
                        phoneNumber = cursor.getString(number);
                        ALog.INSTANCE.i(TAG, "phoneNumber 2 =" + phoneNumber);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when the query throws
                // SQLException.
                if (cursor == null) {
                    ALog.INSTANCE.w(TAG, "Cursor was null, not closing");
                } else {
                    cursor.close();
                }
            }

            Calldorado.search(context, new CDOPhoneNumber(phoneNumber));

        } else {
            // Without call-log access, a null or empty phone state number ends in a short toast
            // instead of a search.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
            } else {
                Toast.makeText(context, "No information about last call available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts CallerIdActivity only while the phone state is CALL_STATE_IDLE, and sends a different
     * stats event in each case. Launch failures are printed and swallowed, so the caller never
     * sees an exception.
     */
    private static void startCallerIdActivity(@NonNull final Context context) {
        ALog.INSTANCE.i(TAG, "Ad loaded - starting activity!");
        Intent activity = new Intent(context, CallerIdActivity.class);
        // Every launch from here carries triggerAcFromHost=true and the fixed "from" value.
        activity.putExtra("triggerAcFromHost", true);
        activity.putExtra("from", "DeveloperFeatureHandler");

        // The state is read from the instance obtained through the application context.
        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState().getPhoneState() ==
                TelephonyManager.CALL_STATE_IDLE) {
            try {
                ALog.INSTANCE.d(TAG, "Starting calleridactivity");
                CalldoradoStats.dispatchCDOEvent(context, "ps_start_activity_call");
                context.startActivity(activity);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            CalldoradoStats.dispatchCDOEvent(context, "ps_dont_start_activity_call");
            ALog.INSTANCE.d(TAG, "Skipping start of activity");
        }
    }

    /**
     * Delegates to the client config, passing overridePreviousIfNull through unchanged.
     */
    public static void storeBundle(@NonNull final Context context, Bundle dataBundle, boolean overridePreviousIfNull) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig()
                .storeBundle(dataBundle, overridePreviousIfNull);
    }

    /**
     * Returns whatever the client config's loadBundle gives for the supplied bundle.
     */
    public static Bundle loadBundle(@NonNull final Context context, Bundle b) {
        return CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().loadBundle(b);
    }

    /**
     * Builds a fresh ColorCustomization from the configs, sets the bottom info text/icon colour
     * and both gradient ends, and installs it on the application. It replaces the current object
     * rather than editing it as setColorCustomization does.
     */
    protected static void setGradientColors(Context context, int textAndIconColor, int startGradientColor, int endGradientColor) {
        ColorCustomization colorCustomization = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());

        colorCustomization.setInfoBottomTextIconColor(textAndIconColor);
        // The end colour goes to the right background and the start colour to the left one.
        colorCustomization.setInfoBottomRightBgColor(endGradientColor);
        colorCustomization.setInfoBottomLeftBgColor(startGradientColor);

        CalldoradoApplication.getInstance(context).setColorCustomization(colorCustomization);
    }

    /**
     * Follows the same pattern as setGradientColors, for the WIC background and text/icon colours
     * only.
     */
    protected static void setWicColors(Context context, int wicTextAndIconColor, int wicBgColor) {
        ColorCustomization colorCustomization = new ColorCustomization(CalldoradoApplication.getInstance(context).getConfigs());

        colorCustomization.setWicBgColor(wicBgColor);
        colorCustomization.setWicTextAndIconColor(wicTextAndIconColor);

        CalldoradoApplication.getInstance(context).setColorCustomization(colorCustomization);
    }

    /**
     * Applies a ColorElement-to-Integer map to the application's current ColorCustomization and
     * stores it back. Only keys present in the map change a colour, and absent keys keep their
     * values. A null map skips all of this, so null is passed to setColorCustomization.
     */
    protected static void setColorCustomization(Context context, HashMap colors) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        ColorCustomization c = null;

        if (colors != null) {
            c = app.getColorCustomization();
            // Null values are replaced by 0 in the caller's own map before anything is read. For
            // example, {MainColor=null} sets MainColor to 0 and leaves the caller's map holding 0.
            for (Map.Entry<Calldorado.ColorElement, Integer> entry : ((Map<Calldorado.ColorElement, Integer>) colors).entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue(0);
                }
            }
            if (colors.containsKey(Calldorado.ColorElement.AftercallBgColor))
                c.setAftercallBgColor((Integer) colors.get(Calldorado.ColorElement.AftercallBgColor));

            if (colors.containsKey(Calldorado.ColorElement.CardBgColor))
                c.setCardBgColor((Integer) colors.get(Calldorado.ColorElement.CardBgColor));

            if (colors.containsKey(Calldorado.ColorElement.CardTextColor))
                c.setCardTextColor((Integer) colors.get(Calldorado.ColorElement.CardTextColor));

            if (colors.containsKey(Calldorado.ColorElement.AftercallAdSeparatorColor))
                c.setAftercallAdSeparatorColor((Integer) colors.get(Calldorado.ColorElement.AftercallAdSeparatorColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoTopTextIconColor))
                c.setInfoTopTextIconColor((Integer) colors.get(Calldorado.ColorElement.InfoTopTextIconColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoTopBgColor))
                c.setInfoTopBgColor((Integer) colors.get(Calldorado.ColorElement.InfoTopBgColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoBottomTextIconColor))
                c.setInfoBottomTextIconColor((Integer) colors.get(Calldorado.ColorElement.InfoBottomTextIconColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoBottomRightBgColor))
                c.setInfoBottomRightBgColor((Integer) colors.get(Calldorado.ColorElement.InfoBottomRightBgColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoBottomLeftBgColor))
                c.setInfoBottomLeftBgColor((Integer) colors.get(Calldorado.ColorElement.InfoBottomLeftBgColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoCircleBorderColor))
                c.setInfoCircleBorderColor((Integer) colors.get(Calldorado.ColorElement.InfoCircleBorderColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoCircleBgColor))
                c.setInfoCircleBgColor((Integer) colors.get(Calldorado.ColorElement.InfoCircleBgColor));

            if (colors.containsKey(Calldorado.ColorElement.InfoCircleImageColor))
                c.setInfoCircleImageColor((Integer) colors.get(Calldorado.ColorElement.InfoCircleImageColor));

            if (colors.containsKey(Calldorado.ColorElement.AftercallStatusBarColor))
                c.setAftercallStatusBarColor((Integer) colors.get(Calldorado.ColorElement.AftercallStatusBarColor));

            if (colors.containsKey(Calldorado.ColorElement.CardSecondaryColor))
                c.setCardSecondaryColor((Integer) colors.get(Calldorado.ColorElement.CardSecondaryColor));

            if (colors.containsKey(Calldorado.ColorElement.DialogBgColor))
                c.setDialogBgColor((Integer) colors.get(Calldorado.ColorElement.DialogBgColor));

            if (colors.containsKey(Calldorado.ColorElement.DialogHeaderTextColor))
                c.setDialogHeaderTextColor((Integer) colors.get(Calldorado.ColorElement.DialogHeaderTextColor));

            if (colors.containsKey(Calldorado.ColorElement.DialogSummaryTextColor))
                c.setDialogSummaryTextColor((Integer) colors.get(Calldorado.ColorElement.DialogSummaryTextColor));

            if (colors.containsKey(Calldorado.ColorElement.WICTextAndIconColor))
                c.setWicTextAndIconColor((Integer) colors.get(Calldorado.ColorElement.WICTextAndIconColor));

            if (colors.containsKey(Calldorado.ColorElement.WICBgColor))
                c.setWicBgColor((Integer) colors.get(Calldorado.ColorElement.WICBgColor));

            if (colors.containsKey(Calldorado.ColorElement.DialogButtonTextColor))
                c.setDialogButtonTextColor((Integer) colors.get(Calldorado.ColorElement.DialogButtonTextColor));

            // ThemeColor is the one entry unboxed explicitly with intValue; the others are passed
            // as Integer casts.
            if (colors.containsKey(Calldorado.ColorElement.ThemeColor))
                c.setThemeColor(((Integer) colors.get(Calldorado.ColorElement.ThemeColor)).intValue());

            if (colors.containsKey(Calldorado.ColorElement.TabIconColor))
                c.setTabIconColor((Integer) colors.get(Calldorado.ColorElement.TabIconColor));

            if (colors.containsKey(Calldorado.ColorElement.TabIconSelectedColor))
                c.setTabIconSelectedColor((Integer) colors.get(Calldorado.ColorElement.TabIconSelectedColor));

            if (colors.containsKey(Calldorado.ColorElement.MainColor))
                c.setMainColor((Integer) colors.get(Calldorado.ColorElement.MainColor));

            if (colors.containsKey(Calldorado.ColorElement.ToolbarColor))
                c.setToolbarColor((Integer) colors.get(Calldorado.ColorElement.ToolbarColor));

            if (colors.containsKey(Calldorado.ColorElement.FeatureBgColor))
                c.setFeatureBgColor((Integer) colors.get(Calldorado.ColorElement.FeatureBgColor));

            if (colors.containsKey(Calldorado.ColorElement.MainTextColor))
                c.setMainTextColor((Integer) colors.get(Calldorado.ColorElement.MainTextColor));

            if (colors.containsKey(Calldorado.ColorElement.NavigationColor))
                c.setNavigationColor((Integer) colors.get(Calldorado.ColorElement.NavigationColor));

            if (colors.containsKey(Calldorado.ColorElement.AccentColor))
                c.setAccentColor((Integer) colors.get(Calldorado.ColorElement.AccentColor));

            if (colors.containsKey(Calldorado.ColorElement.TabIconButtonTextColor))
                c.setTabIconButtonTextColor((Integer) colors.get(Calldorado.ColorElement.TabIconButtonTextColor));

            if (colors.containsKey(Calldorado.ColorElement.SelectedTabIconColor))
                c.setSelectedTabIconColor((Integer) colors.get(Calldorado.ColorElement.SelectedTabIconColor));

            if (colors.containsKey(Calldorado.ColorElement.FeatureViewCloseColor))
                c.setFeatureViewCloseColor((Integer) colors.get(Calldorado.ColorElement.FeatureViewCloseColor));

            if (colors.containsKey(Calldorado.ColorElement.NativeFieldToolbarColor))
                c.setNativeFieldToolbarColor((Integer) colors.get(Calldorado.ColorElement.NativeFieldToolbarColor));

            if (colors.containsKey(Calldorado.ColorElement.NativeFieldCloseColor))
                c.setNativeFieldCloseColor((Integer) colors.get(Calldorado.ColorElement.NativeFieldCloseColor));

            if (colors.containsKey(Calldorado.ColorElement.DarkAccentColor))
                c.setDarkAccentColor((Integer) colors.get(Calldorado.ColorElement.DarkAccentColor));

            if (colors.containsKey(Calldorado.ColorElement.FeatureButtonColor))
                c.setFeatureButtonColor((Integer) colors.get(Calldorado.ColorElement.FeatureButtonColor));
        }

        app.setColorCustomization(c);
    }

    /**
     * Resolves drawable names from an IconElement-to-String map, writes each resolved id into the
     * application's current BadgeIconProvider, and stores it back. Only keys with a branch below
     * are touched, so other keys such as FavouriteCard have no effect. A key whose name is null
     * still calls its setter, with -1. A null map passes null to setIconCustomization.
     */
    protected static void setIconCustomization(Context context, HashMap icons) {
        CalldoradoApplication iconApp = CalldoradoApplication.getInstance(context);
        BadgeIconProvider i = null;
        if (icons != null) {
            i = iconApp.getIconCustomization();

            if (icons.containsKey(Calldorado.IconElement.GreetingsCard))
                i.setGreetingsCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.GreetingsCard));

            if (icons.containsKey(Calldorado.IconElement.SummaryCard))
                i.setSummaryCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.SummaryCard));

            if (icons.containsKey(Calldorado.IconElement.AddressCard))
                i.setAddressCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.AddressCard));

            if (icons.containsKey(Calldorado.IconElement.AlternativeBusinessCard))
                i.setAlternativeBusinessCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.AlternativeBusinessCard));

            if (icons.containsKey(Calldorado.IconElement.MissedCallCard))
                i.setMissedCallCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.MissedCallCard));

            if (icons.containsKey(Calldorado.IconElement.WeatherCard))
                i.setWeatherCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.WeatherCard));

            if (icons.containsKey(Calldorado.IconElement.EmailCard))
                i.setEmailCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.EmailCard));

            if (icons.containsKey(Calldorado.IconElement.HistoryCard))
                i.setHistoryCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.HistoryCard));

            if (icons.containsKey(Calldorado.IconElement.RateBusinessCard))
                i.setRateBusinessCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.RateBusinessCard));

            if (icons.containsKey(Calldorado.IconElement.HelpUsIdentifyCard))
                i.setHelpUsIdentifyCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.HelpUsIdentifyCard));

            if (icons.containsKey(Calldorado.IconElement.SearchOnGoogleCard))
                i.setSearchOnGoogleCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.SearchOnGoogleCard));

            if (icons.containsKey(Calldorado.IconElement.WarnYourFriendsCard))
                i.setWarnYourFriendsCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.WarnYourFriendsCard));

            if (icons.containsKey(Calldorado.IconElement.NewsCard))
                i.setNewsCardIcon(getIconResourceId(context, icons, Calldorado.IconElement.NewsCard));

            if (icons.containsKey(Calldorado.IconElement.CallAction))
                i.setCallActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.CallAction));

            if (icons.containsKey(Calldorado.IconElement.SaveContactAction))
                i.setSaveContactActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.SaveContactAction));

            if (icons.containsKey(Calldorado.IconElement.EditContactAction))
                i.setEditContactActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.EditContactAction));

            if (icons.containsKey(Calldorado.IconElement.MessageAction))
                i.setMessageActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.MessageAction));

            if (icons.containsKey(Calldorado.IconElement.QuickMessageAction))
                i.setQuickMessageActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.QuickMessageAction));

            if (icons.containsKey(Calldorado.IconElement.SettingsAction))
                i.setSettingsActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.SettingsAction));

            if (icons.containsKey(Calldorado.IconElement.BackToAftercallAction))
                i.setBackToAftercallActionIcon(getIconResourceId(context, icons, Calldorado.IconElement.BackToAftercallAction));
        }

        iconApp.setIconCustomization(i);
    }

    /**
     * Looks up a drawable in the host package by name. It returns -1 when the map value is null,
     * and otherwise getIdentifier's result, which is 0 when no such drawable exists. If the lookup
     * throws, 0 is returned. Values must be Strings because of the cast.
     */
    private static int getIconResourceId(Context context, HashMap icons, Calldorado.IconElement type) {
        int resourceId = -1;
        String packageName = context.getPackageName();
        if (icons.get(type) != null) {
            try {
                resourceId = context.getResources().getIdentifier((String) icons.get(type), "drawable", packageName);
                return resourceId;
            } catch (Exception e) {
                e.printStackTrace();
                resourceId = 0;
            }
        }


        return resourceId;
    }

    /**
     * Maps fourteen card elements to null, so each card that setIconCustomization handles receives
     * -1. Action icons are not listed and keep their ids.
     */
    public static void clearIcons(Context context) {
        HashMap<Calldorado.IconElement, String> icons = new HashMap<Calldorado.IconElement, String>();
        icons.put(Calldorado.IconElement.GreetingsCard, null);
        icons.put(Calldorado.IconElement.SummaryCard, null);
        icons.put(Calldorado.IconElement.AddressCard, null);
        icons.put(Calldorado.IconElement.MissedCallCard, null);
        icons.put(Calldorado.IconElement.WeatherCard, null);
        icons.put(Calldorado.IconElement.EmailCard, null);
        icons.put(Calldorado.IconElement.HistoryCard, null);
        icons.put(Calldorado.IconElement.NewsCard, null);
        icons.put(Calldorado.IconElement.FavouriteCard, null);
        icons.put(Calldorado.IconElement.RateBusinessCard, null);
        icons.put(Calldorado.IconElement.HelpUsIdentifyCard, null);
        icons.put(Calldorado.IconElement.SearchOnGoogleCard, null);
        icons.put(Calldorado.IconElement.WarnYourFriendsCard, null);
        icons.put(Calldorado.IconElement.AlternativeBusinessCard, null);


        setIconCustomization(context, icons);
    }

    /**
     * Uses the same card keys as clearIcons but with non-null names, so each goes through the
     * resource lookup instead of receiving -1 directly.
     */
    public static void resetIcons(Context context) {
        HashMap<Calldorado.IconElement, String> icons = new HashMap<>();
        icons.put(Calldorado.IconElement.GreetingsCard, "");
        icons.put(Calldorado.IconElement.SummaryCard, "");
        icons.put(Calldorado.IconElement.AddressCard, "");
        icons.put(Calldorado.IconElement.MissedCallCard, "");
        icons.put(Calldorado.IconElement.WeatherCard, "");
        icons.put(Calldorado.IconElement.EmailCard, "");
        icons.put(Calldorado.IconElement.HistoryCard, "");
        icons.put(Calldorado.IconElement.NewsCard, "");
        icons.put(Calldorado.IconElement.FavouriteCard, "");
        icons.put(Calldorado.IconElement.RateBusinessCard, "");
        icons.put(Calldorado.IconElement.HelpUsIdentifyCard, "");
        icons.put(Calldorado.IconElement.SearchOnGoogleCard, "");
        icons.put(Calldorado.IconElement.WarnYourFriendsCard, "");
        icons.put(Calldorado.IconElement.AlternativeBusinessCard, "");

        setIconCustomization(context, icons);
    }

    /**
     * Stores new host app data and requests a config refresh, but only when the argument is
     * non-null and not equal to the stored value. Null or unchanged data does nothing, so repeated
     * identical calls send no request.
     */
    public static void updateHostAppData(@NonNull final Context context,
                                         final HostAppDataConfig newHostAppDataConfig) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (newHostAppDataConfig != null && !newHostAppDataConfig.equals(
                configs.getHostAppConfig().getHostAppData())) {
            configs.getHostAppConfig().setHostAppData(newHostAppDataConfig);
            UpgradeUtil.configRequest(context, TAG);
        }
    }

    public static HostAppDataConfig getHostAppData(@NonNull final Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs()
                .getHostAppConfig().getHostAppData();
    }

    /**
     * Sets the after-call brand drawable id. It is -1 when the name is empty or branding is
     * disabled, 0 when getIdentifier finds no such drawable, and otherwise the found id. The
     * setter is always called, so an empty name resets an earlier brand to -1.
     */
    public static void setCustomIconResource(Context context, String iconResourceName) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        String packageName = context.getPackageName();
        int resourceId = -1;
        if (!TextUtils.isEmpty(iconResourceName) && configs.getAftercallConfig().isBrandingEnabled()) {
            try {
                resourceId = context.getResources().getIdentifier(iconResourceName, "drawable", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        configs.getAftercallConfig().setAftercallBrand(resourceId);
    }

    /**
     * Starts from the current SettingsHandler values and overrides only the toggles present in the
     * map, then passes all five to broadcastCallTypeSettings. REAL_TIME_CALLER_ID maps to the wic
     * flag, whose default is anyCallTypeEnabled. For example, {MISSED_CALL=false} sends
     * missed_call=false and the other four unchanged. A null map returns at once, and values are
     * unboxed, so they must be non-null Booleans.
     */
    protected static void applySettingsToggles(@NonNull final Context context, Map settingsToggles) {
        if (settingsToggles == null) return;

        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        boolean isAllEnabled = settingsHandler.anyCallTypeEnabled();
        boolean isMissedCallEnabled = settingsHandler.isMissedCallsEnabled();
        boolean isNoAnswerEnabled = settingsHandler.isDismissedCallsEnabled();
        boolean isCompletedCallEnabled = settingsHandler.isCompletedCallsEnabled();
        boolean isUnknownCallerEnabled = settingsHandler.isUnknownCallsEnabled();

        if (settingsToggles.containsKey(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID)) {
            isAllEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID);
        }

        if (settingsToggles.containsKey(Calldorado.SettingsToggle.MISSED_CALL)) {
            isMissedCallEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.MISSED_CALL);
        }

        if (settingsToggles.containsKey(Calldorado.SettingsToggle.COMPLETED_CALL)) {
            isCompletedCallEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.COMPLETED_CALL);
        }

        if (settingsToggles.containsKey(Calldorado.SettingsToggle.NO_ANSWER_CALL)) {
            isNoAnswerEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.NO_ANSWER_CALL);
        }

        if (settingsToggles.containsKey(Calldorado.SettingsToggle.UNKNOWN_CALL)) {
            isUnknownCallerEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.UNKNOWN_CALL);
        }

        CalldoradoInternal.broadcastCallTypeSettings(context, isAllEnabled,
                isNoAnswerEnabled,
                isMissedCallEnabled,
                isCompletedCallEnabled,
                isUnknownCallerEnabled);

    }

    /**
     * Ads are enabled exactly when the user is not premium. Any exception is printed and otherwise
     * ignored.
     */
    public static void setShowAds(Context context, boolean isPremium) {
        try {
            CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setAdsEnabled(!isPremium);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both location values to the host app config, each as given.
     */
    public static void setLocationConfig(Context context, final boolean spamLocationEnabled, final String spamLocationAddress) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        configs.getHostAppConfig().setLocationEnabled(spamLocationEnabled);
        configs.getHostAppConfig().setLocationAddress(spamLocationAddress);
    }

    /**
     * Stores the cleaner on the application first, then sends a local broadcast with action
     * CLEANER_CLASS_SET_ACTION, aimed at SettingsActivity's component and the host package.
     * Because the cleaner is set before the broadcast, a receiver can already read it.
     */
    public static void registerThirdPartyCleaner(Context context, CalldoradoThirdPartyCleaner cleaner) {
        CalldoradoApplication.getInstance(context).setThirdPartyCleaner(cleaner);

        ComponentName c = new ComponentName(context, SettingsActivity.class);
        Intent cleanerClassSetIntent = new Intent("CLEANER_CLASS_SET_ACTION");
        cleanerClassSetIntent.setComponent(c);
        cleanerClassSetIntent.setPackage(context.getPackageName());
        LocalBroadcastManager
                .getInstance(context).sendBroadcast(cleanerClassSetIntent);
    }

    /**
     * Each call creates and executes a new CalldoradoThirdPartyAsync, passing true and the
     * listener.
     */
    public static void runThirdPartyTask(Context context, ThirdPartyListener listener) {
        new CalldoradoThirdPartyAsync(context, true, listener).execute();
    }

    /**
     * The Boolean is unboxed, so null is not accepted. The communication config is written first,
     * then DARK_MODE_EVENT is broadcast locally without extras, and SettingsHandler is updated
     * last. Receivers therefore have to read the mode from stored state, not from the intent.
     */
    public static void setDarkMode(Context context, Boolean darkMode) {
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig()
                .setDarkMode(darkMode.booleanValue());

        Intent intent = new Intent("DARK_MODE_EVENT");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        SettingsHandler.getInstance(context).setDarkModeEnabled(darkMode);
    }

    public static boolean isOnlineSearchEnabled(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs()
                .getClientConfig().isOnlineSearch();
    }

    /**
     * The after-call flag is read from the permissions config, not from the after-call config.
     */
    public static boolean isAfterCallEnabled(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs()
                .getPermissionsConfig().isAftercallEnabled();
    }

    /**
     * Sets only preventAcIfBlocked to true, leaving every other flag as it was.
     */
    public static void enableFeatures(Context context) {
        CalldoradoApplication.getInstance(context).getConfigs()
                .getAftercallConfig().setPreventAcIfBlocked(true);
    }

    public static boolean isMainProcess(Context context) {
        return CalldoradoPermissionHandler.isMainProcess(context);
    }

    /**
     * Only stores the URL in the client config; nothing is opened here.
     */
    public static void openPrivacyUrl(Context context, String url) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setPrivacyUrl(url);
    }

    /**
     * The flag goes to the application object rather than to a config.
     */
    public static void setDoNotSell(Context context, boolean doNotSell) {
        CalldoradoApplication.getInstance(context).setDoNotSell(doNotSell);
    }

    /**
     * The primitive is boxed before it is handed to the application.
     */
    public static void setConsent(Context context, boolean consentGiven) {
        CalldoradoApplication.getInstance(context).setConsent(Boolean.valueOf(consentGiven));
    }

    /**
     * Like openPrivacyUrl, this only stores the legal URL.
     */
    public static void openLegalUrl(Context context, String url) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().setLegalUrl(url);
    }

    /**
     * Delegates display to the client config with the caller's title, body and state.
     */
    public static void showLegislationDialog(Context context, String enableAllTitle, String enableAllBody, LegislationUtil.UsaStates usaState) {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig()
                .showLegislationDialog(enableAllTitle, enableAllBody, usaState);
    }

    /**
     * Returns true only when all five checks pass: overlays may be drawn, both conditions are
     * accepted, READ_PHONE_STATE is granted, the handshake is done, and at least one call type is
     * on. All five are computed before the log line, so none is skipped.
     */
    public static boolean isUserActive(Context context) {
        boolean isWicAllowed = Settings.canDrawOverlays(context);
        boolean isCdoAccepted = CalldoradoInternal.hasAcceptedConditions(context);
        boolean isPhoneStatePermissionGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean isServerHandShakeDone = CalldoradoApplication.getInstance(context).getConfigs()
                .getClientConfig().isServerHandshakeDone();
        boolean areSettingsOn = !SettingsHandler.getInstance(context).areAllCallTypesOff();

        ALog.INSTANCE.d(TAG, "isUserActive: can draw wic = " + isWicAllowed +
                ", isCdoAccepted = " + isCdoAccepted +
                ", isPhoneStatePermissionGranted = " + isPhoneStatePermissionGranted +
                ", isServerHandShakeDone = " + isServerHandShakeDone +
                ", areSettingsOn = " + areSettingsOn);

        return isWicAllowed && isCdoAccepted && isPhoneStatePermissionGranted &&
                isServerHandShakeDone && areSettingsOn;
    }

    /**
     * Any legislation type other than OUTSIDE_USA counts as a USA user, and the result is returned
     * boxed.
     */
    public static Boolean isUsaUser(Context context) {
        return LegislationUtil.getUSAUserLegislationType(context) != LegislationUtil.USALegislationUser.OUTSIDE_USA;
    }

    /**
     * Inside the USA, the callback is stored on the application before a StateRightsSheet for that
     * legislation type is shown. Outside it, the callback is answered at once with true and no
     * sheet appears. A null callback is skipped outside the USA but still stored inside it.
     */
    public static void showUsaLegislationDialog(Context context, FragmentManager fragmentManager, Calldorado.USALegislationDialogResult callback) {
        if (LegislationUtil.getUSAUserLegislationType(context) != LegislationUtil.USALegislationUser.OUTSIDE_USA) {
            CalldoradoApplication.getInstance(context.getApplicationContext()).setUsaLegislationCallback(callback);
            new StateRightsSheet(LegislationUtil.getUSAUserLegislationType(context))
                    .show(fragmentManager, StateRightsSheet.class.getSimpleName());
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }
}
