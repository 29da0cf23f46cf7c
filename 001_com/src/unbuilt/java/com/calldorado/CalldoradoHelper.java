/*
 * Forwards host-app calls into the SDK's shared configuration, block databases, search pipeline
 * and UI, so that every method is a stateless static entry point working on state reached through
 * CalldoradoApplication.getInstance(context). Consent, targeting, colours, icons, settings toggles
 * and blocking flags are written into the Configs objects, which other parts of the SDK read
 * later; for example, applyCallBlocking acts on the method stored by setBlockType and the flags
 * stored by setCallBlockingActivated. Manual search runs from searchPhoneNumber through runSearch:
 * a matching device contact is answered at once, otherwise a server search is queued and the
 * result reaches a listener or LoadingActivity. showLastCallScreen2 reuses that pipeline for the
 * most recent call, falling back from a stored search to the call log to the call controller's
 * number. Settings changes leave through broadcasts (broadcastSettings, local broadcasts for dark
 * mode and the cleaner) instead of direct calls.
 */
package com.calldorado;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.configs.Configs;
import com.calldorado.configs.FeatureConfig;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.LoadingActivity;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BlockCallController;
import unnamed.BlockEntry;
import unnamed.BlockMethodHelper;
import unnamed.BlockWhitelistDbHandler;
import unnamed.ClogLogger;
import unnamed.ConfigChangeNotifier;
import unnamed.IconCustomization;
import unnamed.IntentDispatcher;
import unnamed.KeywordProvider;
import unnamed.LocalizedStrings;
import unnamed.ManualSearchHandler;
import unnamed.PermissionUtil;
import unnamed.SettingsManager;
import unnamed.TargetingData;

import static androidx.core.content.PermissionChecker.PERMISSION_GRANTED;

/**
 * Holds only static members and is abstract so it is never instantiated directly; each method
 * resolves the application singleton from the given Context on every call, so no state is kept in
 * this class except the log tag.
 */
public abstract class CalldoradoHelper
{
    /**
     * Used as the log tag and appended to the caller labels passed to ContactApi, WicConfig and
     * CommunicationConfig, such as LOG_TAG + " search()", so those components can tell which entry
     * point changed their state.
     */
    private static final String LOG_TAG = "obX";

    /**
     * Turns a Condition-to-Boolean map into two outputs: a single accepted flag that is true only
     * when both EULA and PRIVACY_POLICY map to true, and a comma-terminated list of the accepted
     * condition names. A null or empty map stores false and an empty list.
     */
    protected static void acceptConditions(Context c, Map<Calldorado.Condition, Boolean> conditionsMap){
        boolean eula = false;
        boolean privacyPolicy = false;
        String conditions = "";
        // Each entry is matched by key, so other Condition values are ignored; with {EULA=true,
        // PRIVACY_POLICY=false} the loop ends with eula=true, privacyPolicy=false and
        // conditions="eula,". The order of names in the string follows the map's iteration order,
        // which is why readers use contains() instead of comparing the whole string.
        if(conditionsMap != null && !conditionsMap.isEmpty()){
            for(Map.Entry<Calldorado.Condition, Boolean> entry : conditionsMap.entrySet()){
                if(entry.getKey() == Calldorado.Condition.EULA){
                    eula = entry.getValue();
                    if(eula){
                        conditions += "eula,";
                    }
                }
                if(entry.getKey() == Calldorado.Condition.PRIVACY_POLICY){
                    privacyPolicy = entry.getValue();
                    if(privacyPolicy){
                        conditions += "privacy,";
                    }
                }
            }
        }

        // Both flags must be true; one missing key leaves its flag false, so the SDK counts as not
        // accepted.
        boolean acceptedConditions = eula && privacyPolicy;
        // The overall flag and the detailed list are stored separately; hasAcceptedConditions and
        // getConditionsMap read only the list, so they depend on the second call, not this one.
        PermissionsUtil.acceptCalldorado(c, acceptedConditions, false);
        PermissionsUtil.acceptConditions(c, conditions);

        CalldoradoApplication.getInstance(c).getEventLogger().logEvent(c, "On conditions accepted");
    }

    /**
     * Rebuilds the map that acceptConditions consumed by searching the stored list for the
     * substrings "eula" and "privacy". With a stored value of "privacy," the result is
     * {EULA=false, PRIVACY_POLICY=true}; with no stored value the map is empty instead of holding
     * two false entries.
     */
    protected static Map getConditionsMap(Context c){
        Map map = new HashMap<Calldorado.Condition, Boolean>();
        Configs configs = CalldoradoApplication.getInstance(c).getConfigs();
        // A null stored list means acceptConditions has never stored anything, so both keys are
        // left out rather than reported as false.
        if(configs.getPermissionsConfig().getAcceptedConditions() != null){
            map.put(Calldorado.Condition.EULA, configs.getPermissionsConfig().getAcceptedConditions().contains("eula") ? true : false);
            map.put(Calldorado.Condition.PRIVACY_POLICY, configs.getPermissionsConfig().getAcceptedConditions().contains("privacy") ? true : false);
        }

        return map;
    }

    /**
     * Answers from the stored list written by acceptConditions, so "eula,privacy," gives true and
     * "eula," gives false; a null list also gives false.
     */
    public static boolean hasAcceptedConditions(Context c)
    {
        Configs configs = CalldoradoApplication.getInstance(c).getConfigs();
        if(configs.getPermissionsConfig().getAcceptedConditions() != null){
            return configs.getPermissionsConfig().getAcceptedConditions().contains("eula") &&
                   configs.getPermissionsConfig().getAcceptedConditions().contains("privacy");
        }
        return false;
    }

    /**
     * Only writes the host config flag; isCallerIdEnabled reads the same flag back.
     */
    protected static void setDataCollectionEnabled(Context c, boolean isEnabled){
        CalldoradoApplication.getInstance(c).getConfigs().getHostAppConfig().setCallerIdEnabled(isEnabled);
    }

    /**
     * Validates birthday and gender and then stores all seven targeting values. A value that fails
     * validation is only logged, not dropped, so the bad string is still saved; keys absent from
     * the map are saved as null.
     */
    protected static void setDeveloperTargeting(Context c, HashMap<Calldorado.TargetingOption, String> map){
        // Check birthday
        String date = map.get(Calldorado.TargetingOption.BirthDate);
        // KeywordProvider.parseBirthday returning null is taken as a parse failure; an absent
        // birthday skips the check entirely.
        if(date != null){
            if(KeywordProvider.parseBirthday(date) == null){
                ClogLogger.error("CDO targeting", "Birthday cannot be parsed into a Calendar object. " +
                        "Please review the format of the birthday parameter");
            }
        }

        // The comparison is exact and case-sensitive, so "Male" is reported as invalid but stored
        // anyway.
        String gender = map.get(Calldorado.TargetingOption.Gender);
        if(gender != null && !gender.equals("male") && !gender.equals("female")){
            ClogLogger.error("CDO targeting", "Gender has to be either 'male' or 'female'. " +
                    "Please review the format of the gender parameter");
        }

        // The fields are filled straight from the map, not from the validated locals, so the
        // stored values match what the caller passed.
        TargetingData data = new TargetingData();
        data.birthDate = map.get(Calldorado.TargetingOption.BirthDate);
        data.gender = map.get(Calldorado.TargetingOption.Gender);
        data.education = map.get(Calldorado.TargetingOption.Education);
        data.maritalStatus = map.get(Calldorado.TargetingOption.MaritalStatus);
        data.householdIncome = map.get(Calldorado.TargetingOption.HouseholdIncome);
        data.parentalStatus = map.get(Calldorado.TargetingOption.ParentalStatus);
        data.interests = map.get(Calldorado.TargetingOption.Interests);

        // Saved under the source label "developer", which lets the targeting manager keep these
        // values apart from targeting data from other sources.
        CalldoradoApplication.getInstance(c).getTargetingManager()
                .saveTargetingData(data, "developer");
    }

    /**
     * Starts SettingsActivity in a new task that stays out of recents, and decides from a remote
     * flag whether the activity may stay in the back stack.
     */
    protected static void openSettingsActivity(Activity c){
        boolean showInterstitialOnSettingsEnter = false;
        // Any failure while reading the remote flag is logged and the flag keeps its default of
        // false, so settings still open.
        try {
            showInterstitialOnSettingsEnter = CalldoradoApplication.getInstance(c).getRemoteConfig().getFlags().isEnabled("settings_enter_interstitial");
        }catch (Exception e){
            ClogLogger.error(LOG_TAG, e.getMessage());
        }

        Intent intent = new Intent(c, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // NO_HISTORY is added only when no interstitial is expected on settings entry; when one is
        // expected the activity must stay in history, presumably so the user can return to it
        // after the interstitial.
        if(!showInterstitialOnSettingsEnter){
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        ClogLogger.debug(LOG_TAG, "hasInterstitialOnSettingsEnter=" + showInterstitialOnSettingsEnter + ", flags: " + intent.getFlags());
        // Copies the "reactivation" extra from the intent that started the calling Activity,
        // defaulting to false, so SettingsActivity sees the same value.
        intent.putExtra("reactivation", c.getIntent().getBooleanExtra("reactivation", false));
        c.startActivity(intent);
    }

    /**
     * Packs the twelve settings booleans into one intent, each under its own extra key, and hands
     * it to IntentDispatcher. Parameter order matters: applySettingsToggles passes the no-answer
     * pair before the missed-call pair to match this signature.
     */
    protected static void broadcastSettings(Context c,
                                            boolean showRealtimeCallerId, boolean showRealtimeCallerIdContacts,
                                            boolean showNoAnswerCall, boolean showNoAnswerCallContacts,
                                            boolean showMissedCall, boolean showMissedCallContacts,
                                            boolean showCompletedCall, boolean showCompletedCallContacts,
                                            boolean showUnknownCall, boolean setLocationEnabled,
                                            boolean showTutorials, boolean setNotificationReminders) {
        // The intent has no action; receivers must pick it up through IntentDispatcher and read
        // the extras by key.
        Intent intent = new Intent();
        intent.putExtra("wic", showRealtimeCallerId);
        intent.putExtra("wic_in_contacts", showRealtimeCallerIdContacts);
        intent.putExtra("redial", showNoAnswerCall);
        intent.putExtra("redial_in_contacts", showNoAnswerCallContacts);
        intent.putExtra("missed_call", showMissedCall);
        intent.putExtra("missed_call_in_contacts", showMissedCallContacts);
        intent.putExtra("completed_call", showCompletedCall);
        intent.putExtra("completed_call_in_contacts", showCompletedCallContacts);
        intent.putExtra("unknown_caller", showUnknownCall);
        intent.putExtra("location_enabled", setLocationEnabled);
        intent.putExtra("tutorials", showTutorials);
        ClogLogger.debug(LOG_TAG, "notification = " + setNotificationReminders);
        intent.putExtra("notifications_enabled", setNotificationReminders);

        // Limits delivery to the host app's own package so the settings values are not broadcast
        // to other apps.
        intent.setPackage(c.getApplicationContext().getPackageName());

        IntentDispatcher.dispatch(c, intent);
    }

    /**
     * Copies recognised keys from a host-supplied Bundle into the configs. A null Bundle changes
     * nothing.
     */
    protected static void applyHostBundle(Context context, Bundle b){
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // adUnitId and distributionPartnerId are only written when present, so an older stored
        // value survives a bundle that omits them.
        if(b != null){
            String adUnitId = b.getString("adUnitId");
            if(adUnitId != null){
                configs.getAdConfig().setExternalAdUnitId(adUnitId);
            }

            String distributionPartnerId = b.getString("distributionPartnerId");
            if(distributionPartnerId != null){
                configs.getCommunicationConfig().setDistributionPartnerId(distributionPartnerId);
            }

            // Unlike the two keys above, language is written without a null check, so a bundle
            // without "language" stores null.
            configs.getClientConfig().setLanguage(b.getString("language"));
        }
    }

    /**
     * Public entry point for a manual number search. Input errors stop it early;
     * TelephonyUtil.hasInputErrors receives the listener, so reporting the error to it is that
     * method's job.
     */
    public static void searchPhoneNumber(final Context context, final CDOPhoneNumber phoneNumber,
                                         final CDOSearchProcessListener searchProcessListener,
                                         final boolean searchFromWic) {
        // Returns before any state is touched, so a rejected number leaves the current contact and
        // search unchanged.
        if (TelephonyUtil.hasInputErrors(phoneNumber, searchProcessListener)) {
            ClogLogger.error(LOG_TAG, "Phone input errors");
            return;
        }
        // Clears the current contact before searching so a contact left over from an earlier
        // lookup cannot be shown with this number's result.
        ContactApi.getApi().setContact(null, false, LOG_TAG + " search()");

        final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        // Nothing is searched before the handshake; a listener, if given, is told the search failed.
        if (cfg.getClientConfig().isHandshakeDone()) {
            ClogLogger.info(LOG_TAG, "Starting search - handshake ok");
            // Set before runSearch so the search that follows is treated as a manual action; it is
            // only set when the handshake is done.
            cfg.getCommunicationConfig().setBypassActionRec(true);
            runSearch(cfg, phoneNumber, context, searchProcessListener, searchFromWic);
        } else {
            ClogLogger.error(LOG_TAG, "Not starting search - handshake not performed");
            try {
                throw new RuntimeException("Please initialize before searching");
            } catch (RuntimeException e) {
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed(e.getMessage());
                }
            }
        }
    }

    /**
     * Chooses between answering a search from the device's contacts and queuing a server search.
     * The throttle check comes first; within it, a contact lookup is tried only when
     * WRITE_CONTACTS is granted, and a non-null Search from Search.createFromContact selects the
     * local path.
     */
    private static void runSearch(Configs cfg, CDOPhoneNumber phoneNumber, Context context,
                                  CDOSearchProcessListener searchProcessListener,
                                  boolean searchFromWic) {
        ClogLogger.info(LOG_TAG, "canSearchManually = " + cfg.getCommunicationConfig().canSearch());

        // canSearch applies the per-minute limit; when it is false the else branch at the end
        // reports ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED to the listener, if any, and nothing is
        // searched.
        if (cfg.getCommunicationConfig().canSearch()) {
            Search contactSearch = null;

            // Without WRITE_CONTACTS, contactSearch stays null and the method falls straight
            // through to the server search.
            if (PermissionUtil.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
                String fixedPhonenumber = phoneNumber.getPhoneNumber();
                String cleanNumber = "";
                Contact contact = null;

                // If splitPhoneNumber returns null, indexing [0] throws NullPointerException,
                // which is caught; cleanNumber then stays "" and contact stays null, so the
                // raw-number lookup below is tried.
                try {
                    cleanNumber = TelephonyUtil.splitPhoneNumber(context, phoneNumber.getPhoneNumber())[0];
                    ClogLogger.debug(LOG_TAG, "cleanNumber = " + cleanNumber);
                    contact = ContactApi.getApi().getContact(context, cleanNumber);
                } catch (NullPointerException ex) {
                }

                boolean isContact = false;
                // A contact counts only with a non-empty name. When the normalised number matches,
                // fixedPhonenumber becomes cleanNumber; otherwise the raw number is looked up and
                // fixedPhonenumber keeps the raw input.
                if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                    isContact = true;
                    fixedPhonenumber = cleanNumber;
                } else {
                    contact = ContactApi.getApi().getContact(context, phoneNumber.getPhoneNumber());
                    if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                        isContact = true;
                    }
                }
                ClogLogger.debug(LOG_TAG, "isContact = " + isContact);
                // The Search is built from both number forms; for example, when the normalised
                // lookup misses, it receives cleanNumber plus the unchanged raw number. Its
                // nullness alone decides the branch below.
                contactSearch = Search.createFromContact(context, cleanNumber, fixedPhonenumber, searchFromWic);
            }

            // Server path: the search number is recorded in ManualSearchHandler and a request is
            // queued through SearchReceiverWorker, so the result arrives asynchronously.
            if (contactSearch == null) {
                ClogLogger.debug(LOG_TAG, "contactSearch==null making a serversearch");
                // With no listener the user sees LoadingActivity marked LOCAL_CONTACT=false; with
                // a listener no UI is started and the listener waits for ManualSearchHandler to
                // report.
                if (searchProcessListener == null) {
                    ClogLogger.debug(LOG_TAG, "searchProcessListener is null");
                    // show no contactsearch activity if listener is not set
                    Intent i = new Intent(context, LoadingActivity.class);
                    i.putExtra("LOCAL_CONTACT", false);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(i);
                } else {
                    // no local contact found, register the search listener
                    ManualSearchHandler.getInstance(context).setListener(searchProcessListener);
                }

                // Stored before the request is queued, so the number is already in
                // ManualSearchHandler by the time SearchReceiverWorker starts the request.
                ManualSearchHandler.getInstance(context).setSearchNumber(phoneNumber.getPhoneNumber());

                // Searches started from the wic do not overwrite the call controller's phone
                // number; showLastCallScreen2 reads that number later.
                if (!searchFromWic) {
                    CalldoradoApplication.getInstance(context).getCallController().setPhoneNumber(phoneNumber.getPhoneNumber());
                }
                // The raw number, not the normalised one, is sent to the server search.
                SearchReceiverWorker.enqueueSearchRequest(context, phoneNumber.getPhoneNumber(), false, true, searchFromWic);
            } else {
                ClogLogger.debug(LOG_TAG, "contactSearch=" + contactSearch.toString());
                // Local path: the Search is stored in the wic config for wic searches and in the
                // communication config otherwise; showLastCallScreen2 reads the second one back
                // through getSearch2.
                if (searchFromWic) {
                    CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().saveSearch(contactSearch, LOG_TAG + " 1");
                } else {
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSearch(contactSearch, LOG_TAG + " 2");
                }

                // The ad shown tracker is called with null for the local path only; the server
                // path does not call it here.
                CalldoradoApplication.getInstance(context).getAdShownTracker().trackAdShown(context, null);

                // Mirrors the server path's rule: wic searches leave the block helper and the call
                // controller's last number untouched.
                if(!searchFromWic){
                    BlockMethodHelper.getInstance(context).setSearchResult(Search.getPhoneNumber(contactSearch), Search.getContactName(contactSearch));
                    CalldoradoApplication.getInstance(context).getCallController().setLastNumber(Search.getPhoneNumber(contactSearch));
                }

                // Without a listener LoadingActivity opens with LOCAL_CONTACT=true; with one, the
                // handler is given the listener and then reports "sent" and "success" in that
                // order at once, because no network round trip is needed.
                if (searchProcessListener == null) {
                    //show contactsearch activity if contactsearch is not null
                    Intent i = new Intent(context, LoadingActivity.class);
                    i.putExtra("LOCAL_CONTACT", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(i);
                } else {
                    ManualSearchHandler.getInstance(context).setListener(searchProcessListener);
                    ManualSearchHandler.getInstance(context).notifySearchSent();
                    ManualSearchHandler.getInstance(context).notifySearchSuccess(searchFromWic);
                }
            }
        } else {
            // The exception is created only to print a stack trace; callers learn of the throttle
            // only through the listener's onSearchFailed, so without a listener the search is
            // dropped silently.
            try {
                throw new Exception("Search too fast - limited to " + cfg.getCommunicationConfig().getSearchThrottle() + " a minute.");
            } catch (Exception e) {
                e.printStackTrace();
                if (searchProcessListener != null) {
                    searchProcessListener.onSearchFailed("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED");
                }
            }
        }
    }

    /**
     * Public check that only logs; it does not stop initialisation when IDs are missing.
     */
    public static void checkSetup(Context context){
        validateAccountIds(context);
    }

    /**
     * Reads the account and application IDs from the client config and logs an error when either
     * is null or empty. On a first run they can legitimately be empty, which the message allows
     * for.
     */
    private static void validateAccountIds(Context context){
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        String accountId = app.getConfigs().getClientConfig().getAccountId();
        String appId = app.getConfigs().getClientConfig().getApplicationId();

        ClogLogger.debug(LOG_TAG, "SoftCheck()   accountId = " + accountId + ",      apId = " + appId);


        if (accountId == null || accountId.isEmpty() || appId == null || appId.isEmpty()) {
            ClogLogger.error("Calldorado", "Unless running " + AppUtils.getHostAppName(context) + " for the first time, " +
                    "please check Build.Gradle for having setup Calldorado IDs correctly.");
        }
    }

    /**
     * Stores the blocking switch in a way that depends on the platform level. Below API 29 plain
     * flags are written; from API 29 on, only the call screening flag is written, and only while
     * the app holds the call screening role.
     */
    protected static void setCallBlockingActivated(Context context, boolean enabled, String blockingActivity) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);

        // RoleManager and ROLE_CALL_SCREENING exist only from API 29 (Q), so this check must come
        // before the else branch uses them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            app.getConfigs().getFeaturesConfig().setBlockingActivated(enabled);

            // Only the exact string "whiteblacklist" toggles the white/blacklist flag; any other
            // value, including null, is stored as the host app's block activity instead.
            if(blockingActivity != null && blockingActivity.equals("whiteblacklist"))
            {
                app.getConfigs().getFeaturesConfig().setWhiteBlacklistBlockingActivated(enabled);
            }
            else
            {
                app.getConfigs().getFeaturesConfig().setHostAppBlockActivity(blockingActivity);
            }
        } else {
            // When the role is not available on the device nothing is stored or logged; when it is
            // available but not held, only a debug message is logged and enabled is ignored.
            RoleManager roleManager = (RoleManager) context.getSystemService(RoleManager.class);
            if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                    app.getConfigs().getFeaturesConfig().setCallScreeningBlockingActivated(enabled);
                } else {
                    ClogLogger.debug(LOG_TAG, "activateCallBlocking: you need to accept Call Screen Role to "
                            + "enable call blocking on this device");
                }
            }
        }
    }

    /**
     * Never returns null: a null result from TelephonyUtil becomes {"", ""}, so callers such as
     * isNumberBlocked can pass the array on without a check.
     */
    protected static String[] splitPhoneNumber(Context c, String phoneNumber){
        String[] parts = TelephonyUtil.splitPhoneNumber(c, phoneNumber);
        if(parts != null){
            return parts;
        }else{
            return new String[]{"",""};
        }
    }

    /**
     * Adds a number with a name to the block database with block type 4, inserting only when no
     * matching entry exists, so repeated calls do not create duplicates. Any database exception is
     * printed and swallowed.
     */
    protected static void addBlockedNumber(Context c, String countryCode, String phoneNumber, String name){
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(c);
        // The name is part of this entry, while removeBlockedNumber builds its lookup entry with a
        // null name; the match therefore depends on how BlockDbHandler.isInBlockDb compares
        // entries.
        BlockObject blockObject = new BlockObject(countryCode, phoneNumber, 4, name);

        try {
            if(!blockDbHandler.isInBlockDb(blockObject)) {
                blockDbHandler.insertBlock(blockObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the type-4 entry for this country code and number if present; a missing entry or a
     * database error leaves the database unchanged.
     */
    protected static void removeBlockedNumber(Context c, String countryCode, String phoneNumber){
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(c);
        BlockObject blockObject = new BlockObject(countryCode, phoneNumber, 4, null);

        try {
            if(blockDbHandler.isInBlockDb(blockObject)) {
                ClogLogger.debug(LOG_TAG, "Removing blocked number fro CDO");
                blockDbHandler.deleteBlock(blockObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert-if-absent logic as addBlockedNumber but with block type 3 and no name; both
     * values are passed through unchanged to the BlockObject constructor.
     */
    protected static void blockNumber(Context c, String countryCode, String phoneNumber){
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(c);
        BlockObject blockObject = new BlockObject(countryCode, phoneNumber, 3, null);

        try {
            if (!blockDbHandler.isInBlockDb(blockObject)) {
                blockDbHandler.insertBlock(blockObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the BlockType enum to the string stored in the features config; applyCallBlocking
     * compares that string with "HangUp".
     */
    protected static void setBlockType(Context c, Calldorado.BlockType blockType)
    {
        Configs configs = CalldoradoApplication.getInstance(c).getConfigs();
        if (blockType == Calldorado.BlockType.HangUp) {
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        } else if(blockType == Calldorado.BlockType.Mute) {
            configs.getFeaturesConfig().setHowToBlock("Mute");
        }
        else {
            // Any value other than Mute, including null, falls back to "HangUp".
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        }
    }

    /**
     * Writes the flag for blocking international numbers to the features config.
     */
    protected static void setBlockInternationalNumbers(Context c, boolean block){
        CalldoradoApplication.getInstance(c).getConfigs().getFeaturesConfig().setWillBlockInternationals(block);
    }

    /**
     * Writes the flag for blocking hidden numbers to the features config.
     */
    protected static void setBlockPrivateNumbers(Context c, boolean block){
        CalldoradoApplication.getInstance(c).getConfigs().getFeaturesConfig().setWillBlockHidden(block);
    }

    /**
     * The contacts-and-whitelist mode can only be on while whitelist-only blocking is on: (true,
     * true) stores both true, while (false, true) stores both false.
     */
    protected static void setWhitelistEnabled(Context c, boolean blockAllButWhitelist, boolean blockAllButContactsAndWhitelist){
        FeatureConfig mPreferenceHelper = CalldoradoApplication.getInstance(c).getConfigs().getFeaturesConfig();
        mPreferenceHelper.setBlockAllButWhitelistActivated(blockAllButWhitelist);
        if (blockAllButWhitelist) {
            mPreferenceHelper.setBlockAllButContactsAndWhitelistActivated(blockAllButContactsAndWhitelist);
        } else {
            mPreferenceHelper.setBlockAllButContactsAndWhitelistActivated(false);
        }
    }

    /**
     * Saves a whitelist profile entry with block type 4; exactPhoneNumberMatch, profile and itemId
     * are stored as given. Unlike addBlockedNumber there is no existence check here; duplicate
     * handling is left to saveEntry.
     */
    protected static void addProfileNumber(Context context, String countryCode, String localPhoneNumber,
                                           String name, boolean exactPhoneNumberMatch, int profile, int itemId){
        BlockWhitelistDbHandler b = BlockWhitelistDbHandler.getInstance(context);
        // The same seven constructor arguments are used by removeProfileNumber, except for the
        // name, so entries are identified by number, match mode, profile and itemId.
        BlockEntry entry = new BlockEntry(countryCode, localPhoneNumber, 4, name, exactPhoneNumberMatch, profile, itemId);

        try {
            b.saveEntry(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a profile entry only when isDataAlreadyInDb finds it; errors are printed and
     * swallowed.
     */
    protected static void removeProfileNumber(Context context, String countryCode, String localPhoneNumber,
                                              boolean exactPhoneNumberMatch, int profile, int itemId){
        BlockWhitelistDbHandler blockDbHandler = BlockWhitelistDbHandler.getInstance(context);
        BlockEntry blockEntry = new BlockEntry(countryCode, localPhoneNumber, 4, null, exactPhoneNumberMatch, profile, itemId);

        try {
            if(blockDbHandler.isDataAlreadyInDb(blockEntry)) {
                ClogLogger.debug(LOG_TAG, "Removing blocked number fro CDO");
                blockDbHandler.deleteEntry(blockEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the number into parts first and looks those up, so the database sees the same parts
     * it would for a number added through the split form; an unsplittable number is looked up as
     * {"", ""}.
     */
    protected static boolean isNumberBlocked(Context c, String phoneNumber){
        BlockDbHandler mBlockDbHandler = BlockDbHandler.getInstance(c);
        boolean isInList = mBlockDbHandler.isNumberInDb(splitPhoneNumber(c, phoneNumber));
        return isInList;
    }

    /**
     * Flattens each blocked entry to "prefix;number;name", writing the literal text "null" for a
     * missing name. For example, prefix "45", number "12345678" and no name give
     * "45;12345678;null". Callers split on ";", which is why sendStatWithBundle-style separators
     * matter here too.
     */
    protected static ArrayList getBlockedNumbers(Context c){
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(c);
        List<BlockObject> blockList = blockDbHandler.getBlockedNumbers2();
        ArrayList<String> blockedNumbers = new ArrayList<String>();


        // Elements keep the order returned by getBlockedNumbers2; an empty database gives an empty
        // list.
        for (int i = 0; i < blockList.size(); i++) {
            String numberAndPrefix = blockList.get(i).getPrefix() + ";" + (blockList.get(i).getPhoneNo() + ";");
            if (blockList.get(i).getContactName() == null) {
                numberAndPrefix += "null";
            } else {
                numberAndPrefix += blockList.get(i).getContactName();
            }
            blockedNumbers.add(numberAndPrefix);
        }

        return blockedNumbers;
    }

    /**
     * Same format as getBlockedNumbers with three more fields:
     * "prefix;number;name;blockType;profile;itemId". An entry for "45", "12345678", name "Shop",
     * type 4, profile 1, item 7 becomes "45;12345678;Shop;4;1;7".
     */
    protected static ArrayList getProfileNumbers(Context context, int profile){
        BlockWhitelistDbHandler blockDbHandler = BlockWhitelistDbHandler.getInstance(context);
        List<BlockEntry> blockList = blockDbHandler.getWhitelistedNumbers2(profile);
        ArrayList<String> blockedNumbers = new ArrayList<String>();


        for (int i = 0; i < blockList.size(); i++) {
            String numberAndPrefix = blockList.get(i).getPrefix() + ";" + (blockList.get(i).getPhoneNo() + ";");
            if (blockList.get(i).getContactName() == null) {
                numberAndPrefix += "null";
            } else {
                numberAndPrefix += blockList.get(i).getContactName();
            }

            // The extra fields are appended after the name, so a parser must read them by position
            // from the right side when a name itself could contain ";".
            numberAndPrefix += ";"+blockList.get(i).getBlockType();
            numberAndPrefix += ";"+blockList.get(i).getProfile();
            numberAndPrefix += ";"+blockList.get(i).getItemId();


            blockedNumbers.add(numberAndPrefix);
        }

        return blockedNumbers;
    }

    /**
     * Stores which whitelist profile is active; getActiveProfile returns the same stored value.
     */
    protected static void setActiveProfile(Context context, int activeProfile){
        CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().setWhitelistActiveProfile(activeProfile);
    }

    protected static int getActiveProfile(Context context){
        return CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWhitelistActiveProfile();
    }

    /**
     * Deletes every entry of the given profile in one call; errors are printed and swallowed.
     */
    protected static void removeProfile(Context context, int profile){
        BlockWhitelistDbHandler b = BlockWhitelistDbHandler.getInstance(context);
        try {
            b.deleteByProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a contact to a profile with the fixed country code "100", block type 3 and exact
     * matching off; removeContactFromProfile builds the identical entry, so both must keep these
     * values in step.
     */
    protected static void addContactToProfile(Context context, String phoneNumber, String contactName, int profile, int itemId){
        BlockWhitelistDbHandler b = BlockWhitelistDbHandler.getInstance(context);
        BlockEntry entry = new BlockEntry("100", phoneNumber, 3, contactName, false, profile, itemId);
        try {
            b.saveEntry(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same entry as addContactToProfile and deletes it without an existence check; a
     * missing entry is left to deleteEntry.
     */
    protected static void removeContactFromProfile(Context context, String phoneNumber, String contactName, int profile, int itemId){
        BlockWhitelistDbHandler b = BlockWhitelistDbHandler.getInstance(context);
        BlockEntry entry = new BlockEntry("100", phoneNumber, 3, contactName, false, profile, itemId);
        try {
            b.deleteEntry(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the new values straight to editEntry, which decides which row profile and itemId
     * point to; errors are printed and swallowed.
     */
    protected static void updateProfileNumber(Context context, String countryCode, String localPhoneNumber,
                                              String name, boolean isExactPhoneNumberMatch, int profile, int itemId){
        BlockWhitelistDbHandler b = BlockWhitelistDbHandler.getInstance(context);
        try {
            b.editEntry(countryCode, localPhoneNumber, name, isExactPhoneNumberMatch, profile, itemId);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the current call using the method stored by setBlockType, but only when either the
     * legacy blocking flag or the call screening flag is set.
     */
    protected static void applyCallBlocking(Context context){
        boolean mIsBlockingActivated = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().isBlockingActivated();
        boolean mIsCallScreeningBlockingActivated = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().isCallScreeningBlockingActivated();

        // With both flags false the method does nothing, regardless of the stored block method.
        if(mIsBlockingActivated || mIsCallScreeningBlockingActivated) {
            CalldoradoApplication.getInstance(context).getCallController();

            BlockMethodHelper blockMethodHelper = BlockMethodHelper.getInstance(context);
            String blockMethod = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getHowToBlock();
            ClogLogger.debug(LOG_TAG, "blockMethod = " + blockMethod);
            // Only the exact string "HangUp" hangs up; any other stored value, including null,
            // mutes the call.
            if("HangUp".equals(blockMethod))
            {
                blockMethodHelper.hangUp();
            }
            else
            {
                blockMethodHelper.muteCall(true);
            }
        }
    }

    /**
     * Returns the host setting held by the application object as is.
     */
    public static String getHostSetting(Context c) {
        return CalldoradoApplication.getInstance(c).getHostSetting();
    }

    /**
     * Shows a yes/no dialog with localized texts; the no-button text is upper-cased while the
     * other texts are used unchanged.
     */
    protected static void showDeleteDataDialog(final Activity context)
    {
        CustomizationUtil.showMaterialDesignDialog(context,
                LocalizedStrings.getInstance(context).title,
                LocalizedStrings.getInstance(context).message,
                LocalizedStrings.getInstance(context).yesText,
                LocalizedStrings.getInstance(context).noText.toUpperCase(),
                new CustomizationUtil.MaterialDialogListener() {
                    // Yes dismisses the dialog and then broadcasts the
                    // "user_consent_revoked_by_user" stat with a null second argument.
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        ClogLogger.debug(LOG_TAG, "callback yes on delete info dialog "
                                + " = delete");
                        dialog.dismiss();
                        StatsReceiver.broadcastStats(context, "user_consent_revoked_by_user",
                                null);
                    }

                    // No only closes the dialog, checking isShowing first, and sends no stat.
                    @Override
                    public void onButtonNo(Dialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ClogLogger.debug(LOG_TAG, "callback no on delete info dialog "
                                + " = cancel");
                    }
                });
    }

    /**
     * Reads back the flag written by setDataCollectionEnabled.
     */
    protected static boolean isCallerIdEnabled(Context c){
        return CalldoradoApplication.getInstance(c).getConfigs().getHostAppConfig().isCallerIdEnabled();
    }

    /**
     * Delegates entirely to IntentUtil.takeUserToGoogleAdSettings with the given Activity.
     */
    protected static void openGoogleAdSettings(Activity activity){
        IntentUtil.takeUserToGoogleAdSettings(activity);
    }

    /**
     * Broadcasts a stat tagged "inapp" as its second argument, the same broadcast helper the
     * delete-data dialog uses.
     */
    protected static void sendStat(Context context, String messageId){
        StatsReceiver.broadcastStats(context, messageId, "inapp");
    }

    /**
     * Validates every value before anything is sent, so one bad value means no stat at all. A null
     * bundle is logged and ignored, while bad contents throw IllegalArgumentException to the
     * caller.
     */
    protected static void sendStatWithBundle(Context context, String messageId, Bundle statsBundle){
        if (statsBundle == null) {
            ClogLogger.error(LOG_TAG, "sendStatWithBundle: bundle is null !!!");
            return;
        }

        // Only String, Boolean, Long, Double and Integer are accepted; a null value, a Float or a
        // nested Bundle fails the instanceof chain and throws.
        Set<String> keySet = statsBundle.keySet();
        for (String key : keySet) {
            Object value = statsBundle.get(key);
            if(value instanceof String
                    || value instanceof Boolean
                    || value instanceof Long
                    || value instanceof Double
                    || value instanceof Integer){
                // Semicolons are rejected in strings, since ";" is used as a separator;
                // {"count"=3, "label"="a;b"} throws here, while {"count"=3, "label"="ab"} passes.
                if(value instanceof String && ((String)value).contains(";")){
                    throw new IllegalArgumentException("Stat bundle must not have strings containing \";\" characters");
                }
            } else {
                throw new IllegalArgumentException("Unsupported value type in stat bundle");
            }
        }
        // Reached only when every key passed both checks; the bundle is passed on as given.
        StatsReceiver.broadcastStatWithBundle(context, messageId, statsBundle);
    }

    /**
     * Shows information about the last call. It first makes sure contacts can be read, asking for
     * permissions and re-entering itself once they are granted, then chooses a source: the stored
     * last search, the newest call-log number, the call controller's number, or a toast when none
     * is available.
     */
    public static final void showLastCallScreen2(final Context context)
    {
        ContactApi.getApi().setContact(null, false, LOG_TAG+" showLastCallScreen()");
        CalldoradoApplication app = CalldoradoApplication.getInstance(context);
        Search lastSearch = app.getConfigs().getCommunicationConfig().getSearch2();
        BlockCallController callController = app.getCallController();

        String phoneNumber = callController.getPhoneNumber();
        ClogLogger.debug(LOG_TAG, "phoneNumber 1 = "+phoneNumber);

        // Only READ_CONTACTS is checked here, but four permissions are requested together so that
        // one prompt covers the whole flow.
        if(PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED){
            ArrayList<String> permissions = new ArrayList<>();

            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.CALL_PHONE);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
            permissions.add(Manifest.permission.READ_CONTACTS);

            // The callback re-calls this method only when both READ_CONTACTS and READ_PHONE_STATE
            // are granted; if either is denied the method ends without showing anything.
            Calldorado.requestPermissions(context, permissions, false, new Calldorado.FullCallback() {

                @Override
                public void onInitDone(boolean success, String[] permissions, int[] grantResults) {
                    if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PERMISSION_GRANTED &&
                            PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED) {
                        showLastCallScreen2(context);
                    }
                }
            });
        }
        else {

            // Repeats runSearch's two-step contact lookup (normalised number first, then the raw
            // one); the result and the call type are only written to the debug log in this method.
            String cleanNumber = "";
            Contact contact = null;
            String[] phoneNumbers = TelephonyUtil.splitPhoneNumber(context, phoneNumber);
            if (phoneNumbers != null && phoneNumbers.length > 0) {
                cleanNumber = phoneNumbers[0];
                ClogLogger.debug(LOG_TAG, "cleanNumber = " + cleanNumber);
                contact = ContactApi.getApi().getContact(context, cleanNumber);
            }

            boolean isContact = false;
            if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                isContact = true;
            } else {
                contact = ContactApi.getApi().getContact(context, phoneNumber);
                if (contact != null && contact.getName() != null && !contact.getName().isEmpty()) {
                    isContact = true;
                }
            }

            // Call type 2 is used for incoming calls and 3 for all others; the value is only
            // logged here.
            int callType;
            if (callController.isIncoming()) {
                callType = 2;
            } else {
                callType = 3;
            }
            ClogLogger.debug(LOG_TAG, "isContact = " + isContact + " callType = " + callType);

            // A stored search from the communication config takes priority, so the screen is shown
            // without a new lookup even when the call log has a newer number.
            if( lastSearch != null)
            {
                startCallerIdActivity(context);
            }

            else if( PermissionChecker.checkSelfPermission( context, Manifest.permission.READ_CALL_LOG) == PERMISSION_GRANTED)
            {
                // Call-log branch: the query is sorted by date descending, so moveToFirst lands on
                // the newest call and its number replaces the controller's number.
                Cursor cursor = null;

                try
                {

                    Context ctx = context.getApplicationContext();

                    String[] projection = {CallLog.Calls.NUMBER};

                    cursor = ctx.getContentResolver()
                            .query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");

                    if (cursor != null) {
                        int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                        // When the call log is empty, moveToFirst fails and phoneNumber keeps the
                        // call controller's value, which is then searched below without an
                        // emptiness check.
                        if (cursor.moveToFirst()) {
                            phoneNumber = cursor.getString(number);
                            ClogLogger.info(LOG_TAG, "phoneNumber 2 =" + phoneNumber);
                        }
                    }
                    else {
                        ClogLogger.warn(LOG_TAG, "Cursor was null, not querying");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                } finally {
                    // The cursor is closed in finally so it is released even when the query throws
                    // SQLException.
                    if (cursor != null) {
                        cursor.close();
                    } else {
                        ClogLogger.warn(LOG_TAG, "Cursor was null, not closing");
                    }
                }

                // Runs a fresh search for the chosen number through the public entry point.
                Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
            }
            else if( phoneNumber != null && !phoneNumber.isEmpty())
            {
                // Without call-log access the controller's number is used, but only when it is
                // non-null and non-empty.
                Calldorado.search(context, new CDOPhoneNumber(phoneNumber));
            }
            else
            {
                // Reached only when there is no stored search, no call-log permission and no
                // usable number.
                Toast.makeText(context, "No information about last call available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens CallerIdActivity marked as triggered from the host, but only while the phone is idle,
     * so it never appears over an active or ringing call.
     */
    private static void startCallerIdActivity(Context c)
    {
        // The "SEARCH_INTENT" stat is reported for every ad load type except 3.
        if( CalldoradoApplication.getInstance(c).getConfigs().getAdConfig().getLoadType() != 3)
        {
            CalldoradoApplication.reportStat(c, "SEARCH_INTENT");
        }

        ClogLogger.info(LOG_TAG, "Ad loaded - starting activity!");
        Intent intent = new Intent(c, CallerIdActivity.class);
        intent.putExtra("triggerAcFromHost", true);
        intent.putExtra("from", "DeveloperFeatureHandler");

        // Uses the call state tracked by the call controller; anything other than CALL_STATE_IDLE
        // skips the start and sends the "don't start" stat instead.
        if( CalldoradoApplication.getInstance(c.getApplicationContext()).getCallController().getCallState() == TelephonyManager.CALL_STATE_IDLE)
        {
            try
            {
                ClogLogger.debug(LOG_TAG, "Starting calleridactivity");
                StatsReceiver.broadCastStartActivity( c);
                // A start failure is printed and swallowed; the start stat was already broadcast
                // before the attempt, so it is sent even when the start fails.
                c.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            StatsReceiver.broadCastDontStartActivity( c);
            ClogLogger.debug(LOG_TAG, "Skipping start of activity");
        }
    }

    /**
     * Passes the bundle and its encryption flag to the client config, which does the storing.
     */
    public static void storeSecureBundle(Context c, Bundle b, boolean isBundleEncrypted) {
        CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().storeBundle(b, isBundleEncrypted);
    }

    /**
     * Only the key "logLevelString" is acted on; any other key is ignored.
     */
    public static void applyLogLevelSetting(Context c, String key, String newValue) {
        if (key.equals("logLevelString")) {
            CalldoradoApplication.getInstance(c).getConfigs().getCommunicationConfig().setLogLevel(newValue);
        }
    }
    /**
     * Returns whatever the client config's processBundle produces for the given bundle.
     */
    public static Bundle processBundle(Context c, Bundle b) {
        return CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().processBundle(b);
    }

    /**
     * Builds a new ColorCustomization from the configs and sets only the three info-bottom
     * colours, then replaces the app's customization with it. Unlike applyColorCustomizations it
     * does not start from the current customization, so colours set through that method are not
     * carried into this object.
     */
    protected static void setGradientColors(Context c, int textColor, int leftColor, int rightColor){
        ColorCustomization colors = new ColorCustomization(CalldoradoApplication.getInstance(c).getConfigs());
        colors.setInfoBottomTextIcon(textColor);
        colors.setInfoBottomRightBackground(rightColor);
        colors.setInfoBottomLeftBackground(leftColor);
        CalldoradoApplication.getInstance(c).setColorCustomization(colors);
    }

    /**
     * Same replace-not-merge approach as setGradientColors, covering only the wic background and
     * the wic text and icon colour.
     */
    protected static void setColors(Context c, int textColor, int backgroundColor){
        ColorCustomization colors = new ColorCustomization(CalldoradoApplication.getInstance(c).getConfigs());
        colors.setWicBackgroundColor(backgroundColor);
        colors.setWicTextAndIconColor(textColor);
        CalldoradoApplication.getInstance(c).setColorCustomization(colors);
    }

    /**
     * Merges the given colours into the app's current ColorCustomization; only keys present in the
     * map are changed. A null map sets the customization to null.
     */
    protected static void applyColorCustomizations(Context c, HashMap colorCustomizations) {
        CalldoradoApplication app = CalldoradoApplication.getInstance(c);
        ColorCustomization colors = null;
        // colors is fetched only inside this block, so with a null map it stays null and that null
        // is what setColorCustomization receives.
        if(colorCustomizations != null){
            colors = app.getColorCustomization();
            // Null values are replaced with 0 in the caller's own map before the casts below, so
            // an entry such as {CardBgColor=null} sets a colour of 0 and the caller sees 0 in its
            // map afterwards.
            Iterator it = colorCustomizations.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                if(pair.getValue() == null){
                    pair.setValue(0);
                }
            }

            // Each value is cast to Integer, so non-null values must be Integers; a value of
            // another type throws ClassCastException partway through, after earlier keys have
            // already been applied.
            if(colorCustomizations.containsKey(Calldorado.ColorElement.AftercallBgColor)){
                colors.setActivityBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.AftercallBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.CardBgColor)){
                colors.setCardBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.CardBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.CardTextColor)){
                colors.setCardHeaderText((Integer) colorCustomizations.get(Calldorado.ColorElement.CardTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.AftercallAdSeparatorColor)){
                colors.setAdSeparatorColor((Integer) colorCustomizations.get(Calldorado.ColorElement.AftercallAdSeparatorColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoTopTextIconColor)){
                colors.setInfoTopTextIcon((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoTopTextIconColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoTopBgColor)){
                colors.setInfoTopBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoTopBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoBottomTextIconColor)){
                colors.setInfoBottomTextIcon((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoBottomTextIconColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoBottomRightBgColor)){
                colors.setInfoBottomRightBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoBottomRightBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoBottomLeftBgColor)){
                colors.setInfoBottomLeftBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoBottomLeftBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoCircleBorderColor)){
                colors.setInfoCircleBorder((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoCircleBorderColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoCircleBgColor)){
                colors.setInfoCircleBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoCircleBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.InfoCircleImageColor)){
                colors.setInfoCircleImage((Integer) colorCustomizations.get(Calldorado.ColorElement.InfoCircleImageColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.AftercallStatusBarColor)){
                colors.setStatusBarColor((Integer) colorCustomizations.get(Calldorado.ColorElement.AftercallStatusBarColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.CardSecondaryColor)){
                colors.setCardSecondaryColor((Integer) colorCustomizations.get(Calldorado.ColorElement.CardSecondaryColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.DialogBgColor)){
                colors.setDialogBackground((Integer) colorCustomizations.get(Calldorado.ColorElement.DialogBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.DialogHeaderTextColor)){
                colors.setDialogHeaderText((Integer) colorCustomizations.get(Calldorado.ColorElement.DialogHeaderTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.DialogSummaryTextColor)){
                colors.setDialogSummaryText((Integer) colorCustomizations.get(Calldorado.ColorElement.DialogSummaryTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.WICTextAndIconColor)){
                colors.setWicTextAndIconColor((Integer) colorCustomizations.get(Calldorado.ColorElement.WICTextAndIconColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.WICBgColor)){
                colors.setWicBackgroundColor((Integer) colorCustomizations.get(Calldorado.ColorElement.WICBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.DialogButtonTextColor)){
                colors.setDialogButtonTextColor((Integer) colorCustomizations.get(Calldorado.ColorElement.DialogButtonTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.ThemeColor)){
                // Same as the other keys; the explicit intValue() only unboxes the Integer before
                // passing it on.
                colors.setMainAccentColor(((Integer) colorCustomizations.get(Calldorado.ColorElement.ThemeColor)).intValue());
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.TabIconColor)){
                colors.setTabIconColor((Integer) colorCustomizations.get(Calldorado.ColorElement.TabIconColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.TabIconSelectedColor)){
                colors.setTabIconSelectedColor((Integer) colorCustomizations.get(Calldorado.ColorElement.TabIconSelectedColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.MainColor)){
                colors.setMainColor((Integer) colorCustomizations.get(Calldorado.ColorElement.MainColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.ToolbarColor)){
                colors.setToolbarColor((Integer) colorCustomizations.get(Calldorado.ColorElement.ToolbarColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.FeatureBgColor)){
                colors.setBackgroundColor((Integer) colorCustomizations.get(Calldorado.ColorElement.FeatureBgColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.MainTextColor)){
                colors.setTextColor((Integer) colorCustomizations.get(Calldorado.ColorElement.MainTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.NavigationColor)){
                colors.setNavigationColor((Integer) colorCustomizations.get(Calldorado.ColorElement.NavigationColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.AccentColor)){
                colors.setAccentColor((Integer) colorCustomizations.get(Calldorado.ColorElement.AccentColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.TabIconButtonTextColor)){
                colors.setTabIconButtonTextColor((Integer) colorCustomizations.get(Calldorado.ColorElement.TabIconButtonTextColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.SelectedTabIconColor)){
                colors.setTabIconColorAlt((Integer) colorCustomizations.get(Calldorado.ColorElement.SelectedTabIconColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.FeatureViewCloseColor)){
                colors.setFeatureViewCloseColor((Integer) colorCustomizations.get(Calldorado.ColorElement.FeatureViewCloseColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.NativeFieldToolbarColor)){
                colors.setNativeFieldToolbarColor((Integer) colorCustomizations.get(Calldorado.ColorElement.NativeFieldToolbarColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.NativeFieldCloseColor)){
                colors.setNativeFieldCloseColor((Integer) colorCustomizations.get(Calldorado.ColorElement.NativeFieldCloseColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.DarkAccentColor)){
                colors.setAccentDarkColor((Integer) colorCustomizations.get(Calldorado.ColorElement.DarkAccentColor));
            }
            if(colorCustomizations.containsKey(Calldorado.ColorElement.FeatureButtonColor)){
                colors.setFeatureButtonsColor((Integer) colorCustomizations.get(Calldorado.ColorElement.FeatureButtonColor));
            }
        }

        // The same object that was modified is stored again, so the new colours take effect
        // through setColorCustomization.
        app.setColorCustomization(colors);
    }

    /**
     * Merges drawable names from the map into the app's current IconCustomization, converting each
     * name to a resource id through resolveIconResource. As with colours, a null map stores null.
     */
    protected static void applyIconCustomizations(Context c, HashMap iconCustomizations){
        CalldoradoApplication app = CalldoradoApplication.getInstance(c);
        IconCustomization icons = null;
        if(iconCustomizations != null){
            // Only the listed IconElement keys are read; other keys in the map, such as
            // FavouriteCard sent by resetIcons, are ignored.
            icons = app.getIconCustomization();

            if(iconCustomizations.containsKey(Calldorado.IconElement.GreetingsCard)){
                icons.setGreetingsCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.GreetingsCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.SummaryCard)){
                icons.setSummaryCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.SummaryCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.AddressCard)){
                icons.setAddressCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.AddressCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.AlternativeBusinessCard)){
                icons.setAlternativeBusinessCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.AlternativeBusinessCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.MissedCallCard)){
                icons.setMissedCallCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.MissedCallCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.WeatherCard)){
                icons.setWeatherCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.WeatherCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.EmailCard)){
                icons.setEmailCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.EmailCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.HistoryCard)){
                icons.setHistoryCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.HistoryCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.RateBusinessCard)){
                icons.setRateBusinessCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.RateBusinessCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.HelpUsIdentifyCard)){
                icons.setHelpUsIdentifyCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.HelpUsIdentifyCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.SearchOnGoogleCard)){
                icons.setSearchOnGoogleCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.SearchOnGoogleCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.WarnYourFriendsCard)){
                icons.setWarnYourFriendsCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.WarnYourFriendsCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.NewsCard)){
                icons.setNewsCard(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.NewsCard));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.CallAction)){
                icons.setCallAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.CallAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.SaveContactAction)){
                icons.setSaveContactAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.SaveContactAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.EditContactAction)){
                icons.setEditContactAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.EditContactAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.MessageAction)){
                icons.setMessageAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.MessageAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.QuickMessageAction)){
                icons.setQuickMessageAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.QuickMessageAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.SettingsAction)){
                icons.setSettingsAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.SettingsAction));
            }
            if(iconCustomizations.containsKey(Calldorado.IconElement.BackToAftercallAction)){
                icons.setBackToAftercallAction(resolveIconResource(c, iconCustomizations, Calldorado.IconElement.BackToAftercallAction));
            }
        }

        // Stores the same modified object again, or null when the map was null.
        app.setIconCustomization(icons);
    }

    /**
     * Looks up a drawable by name in the app's own package. A null value returns -1 with no
     * lookup; an unknown name returns 0 from getIdentifier; an exception also yields 0. For
     * example, {NewsCard=null} gives -1, while {NewsCard=""} gives 0.
     */
    private static int resolveIconResource(Context c, HashMap iconCustomizations, Calldorado.IconElement element){
        String packageName = c.getPackageName();
        String typeString = "drawable";
        int result = -1;
        // The null check comes before the String cast, so null values never reach getIdentifier.
        if(iconCustomizations.get(element) != null){
            try {
                // Values must be Strings; a non-String value throws ClassCastException inside the
                // try and is turned into 0.
                result = c.getResources().getIdentifier((String) iconCustomizations.get(element), typeString, packageName);
            } catch (Exception e) {
                // An exception produces 0, the same id getIdentifier returns when no resource
                // matches, so callers cannot tell the two cases apart.
                result = 0;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps each card to null, so resolveIconResource returns -1 for every card
     * applyIconCustomizations handles, while the action icons keep their current ids because their
     * keys are absent.
     */
    public static void resetIcons(Context c) {
        HashMap iconMap = new HashMap();

        // FavouriteCard is put here, but applyIconCustomizations has no branch for it, so this
        // entry has no effect.
        iconMap.put(Calldorado.IconElement.GreetingsCard, null);
        iconMap.put(Calldorado.IconElement.SummaryCard, null);
        iconMap.put(Calldorado.IconElement.AddressCard, null);
        iconMap.put(Calldorado.IconElement.MissedCallCard, null);
        iconMap.put(Calldorado.IconElement.WeatherCard, null);
        iconMap.put(Calldorado.IconElement.EmailCard, null);
        iconMap.put(Calldorado.IconElement.HistoryCard, null);
        iconMap.put(Calldorado.IconElement.NewsCard, null);
        iconMap.put(Calldorado.IconElement.FavouriteCard, null);
        iconMap.put(Calldorado.IconElement.RateBusinessCard, null);
        iconMap.put(Calldorado.IconElement.HelpUsIdentifyCard, null);
        iconMap.put(Calldorado.IconElement.SearchOnGoogleCard, null);
        iconMap.put(Calldorado.IconElement.WarnYourFriendsCard, null);
        iconMap.put(Calldorado.IconElement.AlternativeBusinessCard, null);

        applyIconCustomizations(c, iconMap);
    }

    /**
     * Maps each card to an empty name; getIdentifier finds no resource for it and returns 0, so
     * these cards end with id 0 instead of the -1 set by resetIcons.
     */
    public static void clearIcons(Context c) {
        HashMap iconMap = new HashMap();

        // The same card keys as resetIcons with "" in place of null, so only the resulting id (0
        // versus -1) differs between the two methods.
        iconMap.put(Calldorado.IconElement.GreetingsCard, "");
        iconMap.put(Calldorado.IconElement.SummaryCard, "");
        iconMap.put(Calldorado.IconElement.AddressCard, "");
        iconMap.put(Calldorado.IconElement.MissedCallCard, "");
        iconMap.put(Calldorado.IconElement.WeatherCard, "");
        iconMap.put(Calldorado.IconElement.EmailCard, "");
        iconMap.put(Calldorado.IconElement.HistoryCard, "");
        iconMap.put(Calldorado.IconElement.NewsCard, "");
        iconMap.put(Calldorado.IconElement.FavouriteCard, "");
        iconMap.put(Calldorado.IconElement.RateBusinessCard, "");
        iconMap.put(Calldorado.IconElement.HelpUsIdentifyCard, "");
        iconMap.put(Calldorado.IconElement.SearchOnGoogleCard, "");
        iconMap.put(Calldorado.IconElement.WarnYourFriendsCard, "");
        iconMap.put(Calldorado.IconElement.AlternativeBusinessCard, "");

        applyIconCustomizations(c, iconMap);
    }

    /**
     * Stores a new host data config only when it is non-null and not equal to the current one,
     * then notifies listeners of a config change; a null or equal config changes nothing and sends
     * no notification.
     */
    public static void setHostAppDataConfig(Context context, HostAppDataConfig hostAppDataConfig) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // Equality is decided by HostAppDataConfig.equals; the value goes into a temporary slot,
        // and getHostAppDataConfig still returns the current config until something moves the
        // temporary one over.
        if (hostAppDataConfig != null && !hostAppDataConfig.equals(configs.getHostAppConfig().getHostAppDataConfig())) {
            configs.getHostAppConfig().setTempHostAppDataConfig(hostAppDataConfig);
            new ConfigChangeNotifier().notifyChange(context, LOG_TAG);
        }
    }

    /**
     * Returns the current config, not the temporary one set by setHostAppDataConfig.
     */
    public static HostAppDataConfig getHostAppDataConfig(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getHostAppDataConfig();
    }

    /**
     * Converts a drawable name to a resource id for after-call branding and stores it.
     */
    public static void setNotificationIcon(Context context, String iconName) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        String packageName = context.getPackageName();
        int notificationResource = -1;

        // The lookup runs only when the name is non-empty and branding is enabled; otherwise, or
        // when the lookup throws, the id stays -1.
        if(!TextUtils.isEmpty(iconName) && configs.getAftercallConfig().getBrandingEnabled()){
            try {
                notificationResource = context.getResources().getIdentifier(iconName, "drawable", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stored in every case, so an empty name or disabled branding resets the brand to -1, and
        // an unknown name stores 0 from getIdentifier.
        configs.getAftercallConfig().setAftercallBrand(notificationResource);
    }

    /**
     * Starts from the current SettingsManager values, overrides those whose keys are present in
     * the map, and broadcasts the full set through broadcastSettings. A null map sends nothing.
     */
    protected static void applySettingsToggles(Context c, Map settingsToggles) {
        if(settingsToggles != null){
            SettingsManager sm = SettingsManager.getInstance(c);
            // Each contacts flag is derived as its base flag AND the stored contacts setting; for
            // example, missed calls on and contacts on give callerIdOnMissedCallForContacts=true.
            boolean callerIdInRealTime = sm.isAnyCallSettingEnabled();
            boolean callerIdInRealTimeForContacts = sm.isAnyCallSettingEnabled()
                    && sm.isContactsEnabled();
            boolean callerIdOnMissedCall = sm.isMissedCallsEnabled();
            boolean callerIdOnMissedCallForContacts = sm.isMissedCallsEnabled()
                    && sm.isContactsEnabled();
            boolean callerIdOnNoAnswer = sm.isDismissedCallsEnabled();
            boolean callerIdOnNoAnswerForContacts = sm.isDismissedCallsEnabled()
                    && sm.isContactsEnabled();
            boolean callerIdOnCallCompleted = sm.isCompletedCallsEnabled();
            boolean callerIdOnCallCompletedForContacts = sm.isCompletedCallsEnabled()
                    && sm.isContactsEnabled();
            boolean showUnknown = sm.isUnknownCallsEnabled();
            boolean yourLocationEnabled = sm.isYourLocationEnabled();
            boolean tutorialsEnabled = sm.isTutorialsEnabled();
            boolean notificationsEnabled = sm.isShowReminderEnabled();

            // Values are cast to Boolean, so each present key needs a non-null Boolean; a null
            // value fails when it is unboxed.
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID)){
                callerIdInRealTime = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.MISSED_CALL)){
                callerIdOnMissedCall = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.MISSED_CALL);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.COMPLETED_CALL)){
                callerIdOnCallCompleted = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.COMPLETED_CALL);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.NO_ANSWER_CALL)){
                callerIdOnNoAnswer = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.NO_ANSWER_CALL);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.UNKNOWN_CALL)){
                showUnknown = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.UNKNOWN_CALL);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.LOCATION_ENABLED)){
                yourLocationEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.LOCATION_ENABLED);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.TUTORIALS_ENABLED)){
                tutorialsEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.TUTORIALS_ENABLED);
            }
            if(settingsToggles.containsKey(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS)){
                notificationsEnabled = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS);
                ClogLogger.debug(LOG_TAG, "mNotificationsEnabled = "+notificationsEnabled);
            }
            // Only when this key is present are the four contacts flags recomputed from the
            // possibly updated base flags. {MISSED_CALL=true, CALLER_ID_FOR_CONTACTS=false} gives
            // missed=true and missed-for-contacts=false; without the key the contacts flags keep
            // the values computed from stored settings above.
            if (settingsToggles.containsKey(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS)) {
                boolean showinContacts = (Boolean) settingsToggles.get(Calldorado.SettingsToggle.CALLER_ID_FOR_CONTACTS);
                callerIdInRealTimeForContacts = callerIdInRealTime && showinContacts;
                callerIdOnMissedCallForContacts = callerIdOnMissedCall && showinContacts;
                callerIdOnNoAnswerForContacts = callerIdOnNoAnswer && showinContacts;
                callerIdOnCallCompletedForContacts = callerIdOnCallCompleted && showinContacts;
            }

            // The no-answer pair is passed before the missed-call pair to match broadcastSettings'
            // parameter order; swapping them would store each value under the other's extra key.
            broadcastSettings(c, callerIdInRealTime, callerIdInRealTimeForContacts, callerIdOnNoAnswer,
                    callerIdOnNoAnswerForContacts, callerIdOnMissedCall, callerIdOnMissedCallForContacts,
                    callerIdOnCallCompleted, callerIdOnCallCompletedForContacts, showUnknown, yourLocationEnabled,
                    tutorialsEnabled, notificationsEnabled);
        }
    }

    /**
     * Premium users get showAds=false; any exception from the config write is printed and
     * swallowed.
     */
    public static void setPremiumUser(Context c, boolean isPremium){
        try {
            CalldoradoApplication.getInstance(c).getConfigs().getAdConfig().setShowAds(!isPremium);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores both the switch and the address; the address is written whether or not the switch is
     * enabled.
     */
    public static void setCustomServer(Context c, boolean enabled, String email){
        Configs configs = CalldoradoApplication.getInstance(c).getConfigs();
        configs.getHostAppConfig().setSupportEmailPublisherEnabled(enabled);
        configs.getHostAppConfig().setSupportEmailAddress(email);
    }

    /**
     * Stores the cleaner on the application object first, so a receiver reacting to the broadcast
     * can already read it.
     */
    public static void setThirdPartyCleaner(Context c, CalldoradoThirdPartyCleaner cleaner) {
        CalldoradoApplication.getInstance(c).setThirdPartyCleaner(cleaner);

        // Local broadcasts are delivered by action and stay inside this app's process; the
        // component and package set on the intent only narrow its target further.
        ComponentName cn = new ComponentName( c, SettingsActivity.class);
        Intent newIntent = new Intent( "CLEANER_CLASS_SET_ACTION");
        newIntent.setComponent(cn);
        newIntent.setPackage(c.getPackageName());
        LocalBroadcastManager.getInstance(c).sendBroadcast(newIntent);
    }

    /**
     * Each call creates a new checker and executes it at once; its result is delivered to the
     * given listener.
     */
    public static void runThirdPartyCheck(Context c, ThirdPartyListener listener){
        CalldoradoThirdPartyAsync checker = new CalldoradoThirdPartyAsync(c, true, listener);
        checker.execute();
    }

    /**
     * Writes the dark mode flag to the communication config, sends the local "DARK_MODE_EVENT"
     * broadcast, and then updates SettingsManager; the broadcast goes out before SettingsManager
     * holds the new value.
     */
    public static void setDarkTheme(Context c, Boolean value){
        CalldoradoApplication.getInstance(c).getConfigs().getCommunicationConfig().setDarkModeUI(value);

        // The event carries no extras, so receivers must read the new mode from the configs
        // written just before.
        Intent darkModeIntent = new Intent("DARK_MODE_EVENT");
        LocalBroadcastManager.getInstance(c.getApplicationContext()).sendBroadcast(darkModeIntent);
        SettingsManager.getInstance(c).setDarkModeEnabled(value);
    }

    /**
     * Returns the client config's wic-active flag unchanged.
     */
    public static boolean isWicEnabled(Context c){
        return CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().isWicActive();
    }

    /**
     * Returns the permissions config's isCcpaAccepted value as is.
     */
    public static boolean isHistoryEnabled(Context c){
        return CalldoradoApplication.getInstance(c).getConfigs().getPermissionsConfig().isCcpaAccepted();
    }

    /**
     * The given flag is stored as the client config's data collection setting.
     */
    public static void setCallLogAccess(Context c, boolean hasLogAccess) {
        CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().setDataCollection(hasLogAccess);
    }

    /**
     * Only sets the after-call config's prevent-if-blocked flag to true; no method shown here sets
     * it back to false.
     */
    public static void enableDefaultCallScreen(Context c){
        CalldoradoApplication.getInstance(c).getConfigs().getAftercallConfig().setPreventAcIfBlocked(true);
    }

    /**
     * Delegates entirely to CalldoradoPermissionHandler.isMainProcess.
     */
    public static boolean isRunningInMainProcess(Context c){
        return CalldoradoPermissionHandler.isMainProcess(c);
    }

    /**
     * Stores the URL in the client config as given, without checking it.
     */
    public static void setServerUrl(Context c, String url){
        CalldoradoApplication.getInstance(c).getConfigs().getClientConfig().setServerUrl(url);
    }
}
