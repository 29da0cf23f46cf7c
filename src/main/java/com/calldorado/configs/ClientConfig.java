/*
 * Holds the client side of the SDK's configuration: most values sit in a field that is mirrored to
 * the private "cdo_config_client" preferences, while guid, account id and the EEA-terms flag go to
 * securePrefs instead. The constructor sets every default, opens the file and then calls
 * loadPrefs, which reads each stored key using the field's current value as its fallback, so
 * defaults must be assigned first. Setters update the field, then call putValue, which routes the
 * write to plain or secure prefs. Some values have no field and are read from prefs on each call.
 * Bundle import/export, manifest flag checks and a bridge to SettingsHandler sit on top of the
 * same stores.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.LegislationUtil;
import com.calldorado.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.AccountInfo;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.settings.data_models.SettingType;
import unnamed.SettingsHandler;

/**
 * Builds on BaseConfig, from which context, prefs, securePrefs and the static putValue used below
 * are inherited.
 */
public class ClientConfig extends BaseConfig {

    private static final String logTag = "ClientConfig";

    private boolean smsPermissionDeniedForever;
    private boolean impersonationEnabled;
    private boolean optInAccepted;
    private boolean srvHandshake;
    /**
     * "0" means no server guid is stored; getGuid then falls back to guidInit.
     */
    private String guid;
    private String language;
    /**
     * Locally generated guid, also "0" until getGuid first creates and persists one under
     * "cfgGuidInit".
     */
    private String guidInit;
    private String impersonationAppName;
    private String impersonationPackage;
    private String impersonationAppId;
    private String impersonationAccountId;
    /**
     * Read with 0 as the value when no icon id is stored.
     */
    private int impersonationIconResId;
    private String appId;
    private boolean calldoradoStartCalled;
    private boolean eeaTermsAccepted;
    private String accountId;
    private boolean sdkInitialized;
    /**
     * Restored from JSON under "ViewPagerLists"; loadPrefs leaves it non-null even when nothing is
     * stored or the JSON fails to parse.
     */
    private AccountInfo viewPagerLists;
    private final Object lock = new Object();
    /**
     * Last value returned by buildSetting.
     */
    private Setting cachedSetting = null;
    private String storeId;
    private boolean hasAppPriority;
    private boolean personalizedAdsAllowed;
    private String unusedText;

    public ClientConfig(Context context) {
        super(context);

        // These values double as loadPrefs fallbacks for keys that are not yet stored, so they
        // must be set before loadPrefs runs.
        accountId = "";
        srvHandshake = false;
        smsPermissionDeniedForever = false;
        optInAccepted = false;
        reportIssueMenu = false;
        // "0" is the sentinel that makes getGuid generate or load a local guid.
        guidInit = "0";
        guid = "0";
        appId = "";
        calldoradoStartCalled = false;
        sdkInitialized = false;
        personalizedAdsAllowed = true;
        unusedText = "";
        eulaAccepted = false;
        eulaPromptedVersion = "";
        eulaPromptedTime = 0;
        eulaPromptIgnoredTime = 0;
        settingsChangedVersion = "";
        winbackInProgress = false;
        winbackStartTime = 0;
        testAdServerForced = false;
        sendFirstCallStat = false;
        sendFirstAfterCallStat = false;
        lastUpgradeVersion = -1;
        adClicksToday = 0;
        lastAftercallDay = 0;
        adClickLimitReached = false;
        fineLocationPermission = false;
        eulaUrl = "https://legal.sdkvendor.example/end-user-license-agreement/";
        privacyPolicyUrl = "https://legal.sdkvendor.example/us_resident/";
        dauReportTime = 0;

        try {
            // prefs has to be assigned here because loadPrefs reads from it straight away.
            prefs = context.getSharedPreferences("cdo_config_client", Context.MODE_PRIVATE);

            loadPrefs();
        } catch (NullPointerException e) {
            // On a NullPointerException a stat is broadcast and the fields keep the defaults
            // assigned above.
            StatsReceiver.broadcastStats(context, "NL_ECClientConfig.java_ClientConfig", null);
        }
    }

    /**
     * Reads the value of the key "com.calldorado.EEAMode" from the metadata of the current app's Manifest
     *
     * @param context used to read the manifest metadata
     * @return false if the value is "disable", true otherwise (also when it can't be read)
     */
    public static boolean isEeaEnabled(Context context) {
        // Set only when the manifest value is exactly "disable"; any other value or a missing key
        // leaves EEA mode on.
        boolean eeaDisabled;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // ApplicationInfo.metaData is null when the manifest declares no meta-data, so this
            // call can throw; the catch then returns true.
            String eeaMode = bundle.getString("com.calldorado.EEAMode");
            eeaDisabled = "disable".equals(eeaMode);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (eeaDisabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the value of the key "com.calldorado.activeButNotVisibleBlockingEnabled" from the metadata
     * of the current app's Manifest
     *
     * @param context used to read the manifest metadata
     * @return true if the value is "enable"
     */
    public static boolean isActiveButNotVisibleBlockingEnabled(Context context) {

        // True only for the exact string "enable"; a missing key, another value or any lookup
        // failure gives false.
        boolean flag;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager
                    .GET_META_DATA);
            Bundle bundle = ai.metaData;
            String activeButNotVisibleBlockingEnabled =
                    bundle.getString("com.calldorado.activeButNotVisibleBlockingEnabled");
            flag = "enable".equals(activeButNotVisibleBlockingEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (flag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the in-memory values back through their setters so prefs and securePrefs match the
     * fields. Note that setEeaTermsAccepted(true) also calls setEulaAccepted(true), so a true EEA
     * flag sets eulaAccepted as a side effect.
     */
    private void persistAll() {
        setStoreId(storeId);
        setOptInAccepted(optInAccepted);
        setGuid(guid);
        setAppId(appId);
        setSrvHandshake(srvHandshake);
        setAccountId(accountId);
        setEeaTermsAccepted(eeaTermsAccepted);
        setCalldoradoStartCalled(calldoradoStartCalled);
    }

    public boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public void setSdkInitialized(boolean sdkIsInitialized) {
        this.sdkInitialized = sdkIsInitialized;
        // Third argument is passed as isAsync; false in the fourth selects plain prefs rather than
        // securePrefs.
        putValue("sdkIsInitialized", sdkIsInitialized, true, false);
    }

    public Setting buildSetting() {
        SettingsHandler settingsManager = SettingsHandler.getInstance(context);

        // Each value comes from SettingsHandler; the "Contact" variants are the call-type flag
        // ANDed with the contacts flag.
        boolean noAnswer = settingsManager.isDismissedCallsEnabled();

        // Example: dismissed calls on and contacts off give noAnswer true and noAnswerContact
        // false.
        boolean noAnswerContact = settingsManager.isDismissedCallsEnabled() && settingsManager.isContactsEnabled();

        boolean missedCall = settingsManager.isMissedCallsEnabled();

        boolean missedCallContact = settingsManager.isMissedCallsEnabled() && settingsManager.isContactsEnabled();

        boolean completedCall = settingsManager.isCompletedCallsEnabled();

        boolean completedCallContact = settingsManager.isCompletedCallsEnabled() && settingsManager.isContactsEnabled();

        boolean unknownCaller = settingsManager.isUnknownCallsEnabled();

        boolean yourLocation = settingsManager.isYourLocationEnabled();

        boolean tutorial = settingsManager.isTutorialsEnabled();

        boolean showReminder = settingsManager.isShowReminderEnabled();

        Setting setting = new Setting(noAnswer,
                noAnswerContact, missedCall, missedCallContact, completedCall,
                completedCallContact, unknownCaller, yourLocation,
                tutorial, showReminder);
        // Kept so the most recently built Setting stays available on this instance.
        cachedSetting = setting;

        return setting;

    }

    public void saveSettings(Setting setting, SettingFlag flag) {
        ClogLogger.logDebug(logTag, "Save settings    notification = " + setting.isNotificationsEnabled());

        SettingsHandler settingsManager = SettingsHandler.getInstance(context);

        // Only these five flags are copied back to SettingsHandler; the Setting's location,
        // tutorial, reminder and combined contact values are not written here.
        settingsManager.setDismissedCallsEnabled(setting.isNoAnswer());
        settingsManager.setMissedCallsEnabled(setting.isMissedCall());
        settingsManager.setCompletedCallsEnabled(setting.isCompletedCall());
        settingsManager.setUnknownCallsEnabled(setting.isUnknownCaller());
        settingsManager.setContactsEnabled(setting.isContactEnabled());


        // Disabled types go through setFlags and enabled ones through setFlagFor, both with the
        // caller's flag.
        if (!setting.isNoAnswer()) {
            settingsManager.setFlags(new SettingType("DismissedCalls"), flag);
        } else {
            settingsManager.setFlagFor(new SettingType("DismissedCalls"), flag);
        }

        if (!setting.isMissedCall()) {
            settingsManager.setFlags(new SettingType("MissedCalls"), flag);
        } else {
            settingsManager.setFlagFor(new SettingType("MissedCalls"), flag);
        }

        if (!setting.isCompletedCall()) {
            settingsManager.setFlags(new SettingType("CompletedCalls"), flag);
        } else {
            settingsManager.setFlagFor(new SettingType("CompletedCalls"), flag);
        }

        if (!setting.isUnknownCaller()) {
            settingsManager.setFlags(new SettingType("UnknownCalls"), flag);
        } else {
            settingsManager.setFlagFor(new SettingType("UnknownCalls"), flag);
        }

        if (!setting.isContactEnabled()) {
            settingsManager.setFlags(new SettingType("Contacts"), flag);
        } else {
            settingsManager.setFlagFor(new SettingType("Contacts"), flag);
        }
    }

    private boolean reportIssueMenu;

    public void setReportIssueMenu(final boolean shouldShow) {
        reportIssueMenu = shouldShow;
        putValue("report-issue-menu", shouldShow, true, false);
    }

    public boolean isReportIssueMenu() {
        return reportIssueMenu;
    }

    private boolean testAdServerForced;

    public void setTestAdServerForced(final boolean isTestAdServerForced) {
        testAdServerForced = isTestAdServerForced;
        putValue("isTestAdServerForced", isTestAdServerForced, true, false);
    }

    public boolean isTestAdServerForced() {
        return testAdServerForced;
    }

    void putValue(String key, Object value, boolean isAsync, boolean isSecured) {
        // isSecured picks the store: true writes to securePrefs, false to the plain client prefs.
        BaseConfig.putValue(key, value, isAsync, isSecured ? securePrefs : prefs);
    }

    void loadPrefs() {
        // Boolean, string and long keys below fall back to the field's current value, which is the
        // constructor default on first load.
        smsPermissionDeniedForever = prefs.getBoolean("smsPermissionDeniedForever", false);
        impersonationEnabled = prefs.getBoolean("isManhattanImpersonationsEnabled", false);
        // Opt-in counts as accepted when the key has never been written.
        optInAccepted = prefs.getBoolean("cfgIsOptInAccepted", true); // defaultValue=true
        // The EEA flag is read from securePrefs because its setters write it there.
        eeaTermsAccepted = securePrefs.getBoolean("isEEATermsAccepted", eeaTermsAccepted);
        calldoradoStartCalled = prefs.getBoolean("hasCalldoradoStartBeenCalled",
                calldoradoStartCalled);
        srvHandshake = prefs.getBoolean("cfgSrvHandshakeEX", srvHandshake);
        // guid stays "0" when no server guid was ever stored securely.
        guid = securePrefs.getString("cfgGuid", guid);
        // null when no language has been chosen.
        language = prefs.getString("useLanguage", null);
        ClogLogger.logDebug(logTag, "cfgGuid = " + guid);
        impersonationAppName = prefs.getString("manhattanImpersonationAppName", "");
        impersonationPackage = prefs.getString("manhattanImpersonationPackage", "");
        impersonationAppId = prefs.getString("manhattanImpersonationAppId", "");
        impersonationAccountId = prefs.getString("manhattanImpersonationAccountId", "");
        // 0 stands for no icon id.
        impersonationIconResId = prefs.getInt("manhattanImpersonationIconResourceId", 0);
        // An empty appId here lets getAppId fill it lazily from Util.getAppId.
        appId = prefs.getString("apid", appId);
        accountId = securePrefs.getString("accountID", accountId);
        sdkInitialized = prefs.getBoolean("sdkIsInitialized", sdkInitialized);
        reportIssueMenu = prefs.getBoolean("report-issue-menu", false);
        storeId = prefs.getString("storeId", "");
        eulaAccepted = prefs.getBoolean("isEulaAccepted", eulaAccepted);
        eulaPromptedVersion = prefs.getString("promptedForEulaInVersion", eulaPromptedVersion);
        eulaPromptedTime = prefs.getLong("promptedForEulaTime", eulaPromptedTime);
        settingsChangedVersion = prefs.getString("settingsManuallyChangedInVersion",
                settingsChangedVersion);
        winbackStartTime = prefs.getLong("winbackStartTime", winbackStartTime);
        winbackInProgress = prefs.getBoolean("isWinbackAttemptInProgress", winbackInProgress);
        eulaPromptIgnoredTime = prefs.getLong("eulaPromptIgnoredTime", eulaPromptIgnoredTime);
        hasAppPriority = prefs.getBoolean("hasAppPriority", hasAppPriority);
        testAdServerForced = prefs.getBoolean("isTestAdServerForced", testAdServerForced);
        sendFirstCallStat = prefs.getBoolean("shouldSendFirstCallAfterUpgradeStat",
                sendFirstCallStat);
        sendFirstAfterCallStat = prefs.getBoolean("shouldSendFirstAfterCallAfterUpgradeStat",
                sendFirstAfterCallStat);
        lastUpgradeVersion = prefs.getInt("lastUpgradeVersion", lastUpgradeVersion);
        personalizedAdsAllowed = prefs.getBoolean("isPersonalizedAdsAllowed",
                personalizedAdsAllowed);
        adClicksToday = prefs.getInt("adClicksToday", adClicksToday);
        lastAftercallDay = prefs.getInt("lastAftercallDayNumber", lastAftercallDay);
        adClickLimitReached = prefs.getBoolean("isAdClickLimitReached", adClickLimitReached);
        fineLocationPermission = prefs.getBoolean("hasFineLocationPermissionBeforeLaunchingSettings",
                fineLocationPermission);
        eulaUrl = prefs.getString("eulaUrlString", eulaUrl);
        privacyPolicyUrl = prefs.getString("ppUrlString", privacyPolicyUrl);
        dauReportTime = prefs.getLong("dauReportTimeStamp", dauReportTime);

        // No stored JSON yields a fresh AccountInfo, and a parse failure does too, so callers
        // never see null after loading.
        String json = prefs.getString("ViewPagerLists", null);
        ClogLogger.logDebug(logTag, "followup json = " + json);
        if (json == null) {
            try {
                this.viewPagerLists = new AccountInfo();
            } catch (Exception e) {
                this.viewPagerLists = new AccountInfo();
            }
        } else {
            try {
                this.viewPagerLists = AccountInfo.fromJson(new JSONObject(json));
            } catch (Exception e) {
                this.viewPagerLists = new AccountInfo();
            }
        }
    }

    @Override
    void migrateLegacyPrefs(SharedPreferences legacyPrefs, SharedPreferences legacyCustomPrefs) {
        // Migrate client ID
        String clid = legacyCustomPrefs.getString("cdo_custom;clid", "");
        // An empty legacy id leaves the current guid untouched.
        if (!clid.isEmpty()) {
            setGuid(clid);
        }

        // Migrate last after call day number
        setLastAftercallDay(legacyPrefs.getInt("last_call_day_number", lastAftercallDay));

        // Migrate EULA and PP
        boolean accepted = legacyPrefs.getBoolean("pref_optin_acceptance", optInAccepted);
        // EULA and privacy policy both take the single legacy opt-in value, which defaults to the
        // current optInAccepted.
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, accepted);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, accepted);
        Calldorado.acceptConditions(context, conditions);

        // Migrate ad clicks today
        setAdClicksToday(legacyPrefs.getInt("ad_clicks_made_today", adClicksToday));

        // Migrate ad click limit reached
        setAdClickLimitReached(legacyPrefs.getBoolean("is_ad_click_limit_reached",
                adClickLimitReached));

        // Begin sending the first after call stat from here on out
        setSendFirstAfterCallStat(true);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        putValue("useLanguage", language, true, false);
    }

    public String getImpersonationAppName() {
        return impersonationAppName;
    }

    public String getImpersonationPackage() {
        // Without impersonation the host app's own package name is returned, never the stored
        // impersonation package.
        return impersonationEnabled ? impersonationPackage : context.getPackageName();
    }

    public boolean isNeverEnabled() {
        return false;
    }

    public String getAccountId() {
        // Impersonation bypasses both the in-memory id and securePrefs.
        if (impersonationEnabled) {
            return impersonationAccountId;
        }
        if (TextUtils.isEmpty(accountId)) {
            // The looked-up id is cached only in memory here; it is not written to securePrefs by
            // this call.
            accountId = Util.getAccountId(context);
        }
        // A value already in securePrefs wins over the in-memory one, which serves only as the
        // fallback.
        return securePrefs.getString("accountID", accountId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        putValue("accountID", accountId, true, true);
    }

    public boolean isOptInAccepted() {
        return optInAccepted;
    }

    public boolean isSmsPermissionDeniedForever() {
        return smsPermissionDeniedForever;
    }

    public void setSmsPermissionDeniedForever(boolean smsPermissionDeniedForever) {
        this.smsPermissionDeniedForever = smsPermissionDeniedForever;
        putValue("smsPermissionDeniedForever", smsPermissionDeniedForever, true, false);
    }

    public void setOptInAccepted(boolean val) {
        ClogLogger.logDebug(logTag, "cfgIsOptInAccepted = " + val);
        optInAccepted = val;
        putValue("cfgIsOptInAccepted", val, true, false);
    }

    public String getPendingOptinState() {
        // Stored only in prefs with no field, so each call reads the file; "" when never set.
        return prefs.getString("pendingOptinState", "");
    }

    public void setPendingOptinState(String state) {
        putValue("pendingOptinState", state, true, false);
    }

    public String getGuid() {

        // Without a stored guid, a locally generated one is created once and reused
        if ("0".equals(guid)) {
            guidInit = prefs.getString("cfgGuidInit", guidInit);
            if ("0".equals(guidInit)) {
                // Example: the result has the form "bx-" followed by a random UUID; it is written
                // with isAsync false and reused on later calls because the stored value is no
                // longer "0".
                guidInit = "bx" + "-" + UUID.randomUUID().toString();
                putValue("cfgGuidInit", guidInit, false, false);
                return guidInit;
            }
            return guidInit;
        }
        // With a server guid in memory, securePrefs still has the final say and the field is only
        // the fallback.
        return securePrefs.getString("cfgGuid", guid);
    }

    public void setGuid(String guid) {
        // A null guid is ignored, so the previous guid survives.
        if (guid != null) {
            this.guid = guid;
            putValue("cfgGuid", guid, true, true);
        }
    }

    /**
     * The code a cfgQWCB QA broadcast carries.
     */
    public void setCfgCode(int cfgCode) {
        putValue("cfgCode", cfgCode, true, false);
    }

    public String getGuidInit() {
        return guidInit;
    }

    public String getAppId() {
        if (impersonationEnabled) {
            return impersonationAppId;
        }
        if (TextUtils.isEmpty(appId)) {
            // The looked-up id is cached in the field only; setAppId is what persists it.
            appId = Util.getAppId(context);
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        putValue("apid", appId, true, false);
    }

    public boolean isSrvHandshake() {
        return srvHandshake;
    }

    public void setSrvHandshake(boolean val) {
        srvHandshake = val;
        putValue("cfgSrvHandshakeEX", val, true, false);
    }

    public boolean isServerHandshakeFailed() {
        // The handshake failure and reestablish flags have no fields and are read from prefs each
        // time, defaulting to false.
        return prefs.getBoolean("didServerHandShakeFail", false);
    }

    public void setServerHandshakeFailed(boolean failed) {
        putValue("didServerHandShakeFail", failed, true, false);
    }

    public boolean isServerHandshakeReestablish() {
        return prefs.getBoolean("didServerHandShakeReestablish", false);
    }

    public void setServerHandshakeReestablish(boolean reestablished) {
        putValue("didServerHandShakeReestablish", reestablished, true, false);
    }

    public String getLastNetworkError() {
        // "N/A" when no network error has been recorded.
        return prefs.getString("lastNetworkError", "N/A");
    }

    public void setLastNetworkError(String lastNetworkError) {
        // Passed with isAsync false, unlike most setters here.
        putValue("lastNetworkError", lastNetworkError, false, false);
    }

    public long getLastSuccessfulConfigRequest() {
        return prefs.getLong("lastSuccessfulConfigRequestTimeStamp", 0L);
    }

    public void setLastSuccessfulConfigRequest(long timeStamp) {
        // Also written with isAsync false; the getter returns 0 when no request has succeeded yet.
        putValue("lastSuccessfulConfigRequestTimeStamp", timeStamp, false, false);
    }

    public boolean isEeaTermsAccepted() {
        return eeaTermsAccepted;
    }

    public void setEeaTermsAccepted(boolean val) {
        eeaTermsAccepted = val;
        putValue("isEEATermsAccepted", val, true, true);
        // Accepting the EEA terms also accepts the EULA, but passing false does not clear
        // eulaAccepted.
        if (val) {
            setEulaAccepted(true);
        }
    }

    public boolean hasAppPriority() {
        return hasAppPriority;
    }

    public void setAppPriority(boolean hasAppPriority) {
        this.hasAppPriority = hasAppPriority;
        putValue("hasAppPriority", hasAppPriority, true, false);
    }

    private boolean sendFirstCallStat;

    public boolean isSendFirstCallStat() {
        return sendFirstCallStat;
    }

    public void setSendFirstCallStat(boolean newValue) {
        sendFirstCallStat = newValue;
        putValue("shouldSendFirstCallAfterUpgradeStat", newValue, true, false);
    }

    private int lastAftercallDay;

    public void setLastAftercallDay(int day) {
        lastAftercallDay = day;
        putValue("lastAftercallDayNumber", day, true, false);
    }

    public int getLastAftercallDay() {
        return lastAftercallDay;
    }

    private int adClicksToday;

    public void setAdClicksToday(int numberOfAdClicks) {
        adClicksToday = numberOfAdClicks;
        putValue("adClicksToday", numberOfAdClicks, true, false);
    }

    public int getAdClicksToday() {
        return adClicksToday;
    }

    private boolean adClickLimitReached;

    public void setAdClickLimitReached(boolean isReached) {
        adClickLimitReached = isReached;
        putValue("isAdClickLimitReached", isReached, true, false);
    }

    public boolean isAdClickLimitReached() {
        return adClickLimitReached;
    }

    private boolean fineLocationPermission;

    public void setFineLocationPermission(boolean hasPerm) {
        fineLocationPermission = hasPerm;
        putValue("hasFineLocationPermissionBeforeLaunchingSettings", hasPerm, true, false);
    }

    public boolean hasFineLocationPermission() {
        return fineLocationPermission;
    }

    private long dauReportTime;

    public void setDauReportTime(long timeStamp) {
        dauReportTime = timeStamp;
        putValue("dauReportTimeStamp", timeStamp, true, false);
    }

    public long getDauReportTime() {
        return dauReportTime;
    }

    private boolean sendFirstAfterCallStat;

    public boolean isSendFirstAfterCallStat() {
        return sendFirstAfterCallStat;
    }

    public void setSendFirstAfterCallStat(boolean newValue) {
        sendFirstAfterCallStat = newValue;
        putValue("shouldSendFirstAfterCallAfterUpgradeStat", newValue, true, false);
    }

    private boolean eulaAccepted;

    public boolean isConsentGiven() {

        // Consent counts as given whenever the application reports that none is required. Example:
        // required, eulaPromptedTime 0 and eeaTermsAccepted false gives false; eulaPromptedTime 1
        // and eulaPromptIgnoredTime 5 gives true.
        boolean result = true;

        if (CalldoradoApplication.getInstance(context).isConsentRequired()) {
            // it is required to ask for consent, check if has been given
            if (eulaPromptedTime > 0) {
                // when consent prompt exists, we will return true if either eeaTermsAccepted or
                // eulaAccepted has been set, we will also consider consent given if the user has
                // ignored the prompt.
                result = eeaTermsAccepted || eulaAccepted || eulaPromptIgnoredTime > 0;
            } else {
                // without a prompt only eeaTermsAccepted counts
                result = eeaTermsAccepted;
            }
        }
        return result;
    }

    public boolean isEulaAccepted() {
        return eulaAccepted;
    }

    public void setEulaAccepted(boolean value) {
        // The EULA flag and the EEA flag always move together here, so setEulaAccepted(false)
        // clears eeaTermsAccepted as well.
        eeaTermsAccepted = value;
        putValue("isEEATermsAccepted", value, true, true);

        eulaAccepted = value;
        putValue("isEulaAccepted", value, true, false);
    }

    private String eulaPromptedVersion;
    private long eulaPromptedTime;

    public long getEulaPromptIgnoredTime() {
        return eulaPromptIgnoredTime;
    }

    public void setEulaPromptIgnoredTime(long value) {
        eulaPromptIgnoredTime = value;
        putValue("eulaPromptIgnoredTime", value, true, false);
    }

    public long getEulaPromptedTime() {
        return eulaPromptedTime;
    }

    public void setEulaPromptedTime(long value) {
        eulaPromptedTime = value;
        putValue("promptedForEulaTime", value, true, false);
    }

    private long eulaPromptIgnoredTime;

    /**
     * The aftercall's EULA prompt state: 1 while the prompt is shown and not yet answered, else 0.
     */
    public int getEulaState() {
        return prefs.getInt("eulaState", 0);
    }

    public void setEulaState(int value) {
        putValue("eulaState", value, true, false);
    }

    public boolean isCustomBackgroundEnabled() {
        return prefs.getBoolean("customBackgroundEnabled", false);
    }

    public String getSettingsChangedVersion() {
        return settingsChangedVersion;
    }

    public void setSettingsChangedVersion(String value) {
        settingsChangedVersion = value;
        putValue("settingsManuallyChangedInVersion", value, true, false);
    }

    private String settingsChangedVersion;

    public boolean isWinbackActive() {
        try {
            // The winback counts as active for at most 2 hours (7,200,000 ms) after it starts.
            // Example: started at T and checked at T + 3 hours gives false even though the flag is
            // still set.
            return winbackInProgress &&
                    System.currentTimeMillis() - winbackStartTime <= 2 * 60 * 60 * 1000;
        } catch (Exception e) {
            return false;
        }
    }

    public void setWinbackInProgress(boolean value) {
        winbackInProgress = value;
        putValue("isWinbackAttemptInProgress", value, true, false);

        // Only a true value restamps the start time; false leaves the old stamp, which is harmless
        // because the flag is then false.
        if (value) {
            winbackStartTime = System.currentTimeMillis();
            putValue("winbackStartTime", winbackStartTime, true, false);
        }
    }

    private boolean winbackInProgress;
    private long winbackStartTime;

    /**
     * The state the host's start classified the user in last (CalldoradoPermissionHandler:
     * "active_user", "broken_user", ...); "unknown" until then or when it could not tell.
     */
    public String getUserState() {
        return prefs.getString("userState", "unknown");
    }

    public void setUserState(String userState) {
        putValue("userState", userState, true, false);
    }

    public boolean isSetupDone() {
        // Has no field, so the value is read from prefs on each call and defaults to false.
        return prefs.getBoolean("isSetupDone", false);
    }

    public void setSetupDone(boolean setupDone) {
        putValue("isSetupDone", setupDone, true, false);
    }

    /** Set when an organic user was found broken at start and a winback was tried. */
    public void setBrokenUserMarked(boolean marked) {
        putValue("isBrokenUserMarked", marked, true, false);
    }

    public boolean isWinbackActivatedSilently() {
        return prefs.getBoolean("winbackActivatedSilently", false);
    }

    public boolean isCalldoradoStartCalled() {
        return calldoradoStartCalled;
    }

    public void setCalldoradoStartCalled(boolean hasBeenCalled) {
        calldoradoStartCalled = hasBeenCalled;
        putValue("hasCalldoradoStartBeenCalled", hasBeenCalled, true, false);
    }

    public boolean isInitDisabled() {
        // false unless init has been explicitly disabled through the setter.
        return prefs.getBoolean("isInitDisabled", false);
    }

    public void setInitDisabled(boolean disabled) {
        putValue("isInitDisabled", disabled, true, false);
    }

    /** Whether the user may search a number (the aftercall's search field). Off until turned on. */
    public boolean isSearchEnabled() {
        return prefs.getBoolean("isSearchEnabled", false);
    }

    public void setSearchEnabled(boolean enabled) {
        putValue("isSearchEnabled", enabled, true, false);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Entire client config:").append("\n");
        // TreeMap sorts the entries by key; only the plain prefs are listed, not securePrefs.
        Set<Map.Entry<String, Object>> sortedPrefs = new TreeMap<String, Object>(prefs.getAll()).entrySet();
        for (Map.Entry<String, Object> curMap : sortedPrefs) {
            sb.append("\n");
            sb.append(curMap.getKey()).append("=").append(curMap.getValue()).append("\n");
        }
        return sb.toString();
    }

    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        // Prints the in-memory fields, not the stored values, under labels that do not all match
        // the pref keys; for example guid appears as cfgClid.
        sb.append("smsPermissionDeniedForever = " + smsPermissionDeniedForever).append("\n");
        sb.append("cfgIsOptInAcceptede = " + optInAccepted).append("\n");
        sb.append("hasCalldoradoStartBeenCalled = " + calldoradoStartCalled).append("\n");
        sb.append("cfgSrvHandshake = " + srvHandshake).append("\n");
        sb.append("cfgClid = " + guid).append("\n");
        sb.append("useLanguage = " + language).append("\n");
        sb.append("apid = " + appId).append("\n");
        sb.append("sdkIsInitialized = " + sdkInitialized).append("\n");
        sb.append("cfgShouldShowReportIssue = " + reportIssueMenu).append("\n");
        sb.append("isTestAdServerForced = " + testAdServerForced).append("\n");
        sb.append("adClicksToday = " + adClicksToday).append("\n");
        sb.append("lastAftercallDayNumber = " + lastAftercallDay).append("\n");
        sb.append("isAdClickLimitReached = " + adClickLimitReached).append("\n");
        sb.append("hasFineLocationPermissionBeforeLaunchingSettings = " + fineLocationPermission)
                .append("\n");
        sb.append("eulaUrlString = " + eulaUrl).append("\n");
        sb.append("dauReportTimeStamp = " + dauReportTime).append("\n");
        return sb.toString();
    }

    public String getClientKey() {
        // Returns a constant string and reads nothing from prefs.
        return "YOUR_CLIENT_KEY";
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
        putValue("storeId", storeId, true, false);
    }

    private int lastUpgradeVersion;

    public int getLastUpgradeVersion() {
        return lastUpgradeVersion;
    }

    public void setLastUpgradeVersion(int lastUpgradeVersion) {
        this.lastUpgradeVersion = lastUpgradeVersion;
        putValue("lastUpgradeVersion", lastUpgradeVersion, false, false);
    }

    public void saveBundle(final Bundle bundle, boolean encrypt) {
        // A null prefs or null bundle makes this a no-op.
        if (prefs != null && bundle != null) {
            for (String key : bundle.keySet()) {
                if (key != null && bundle.get(key) != null) {
                    // Every key is written as given, so a bundle can overwrite any existing config
                    // key; encrypt selects securePrefs.
                    putValue(key, bundle.get(key), true, encrypt);
                    try {
                        // Only logs the write; a null pointer raised while logging is caught so
                        // that it cannot stop the loop.
                        ClogLogger.logDebug(logTag,
                                "Successfully inserted config=" + key
                                        + ", with value=" + bundle.get(key).toString());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    ClogLogger.logWarn(logTag, "Key or bundle obj null");
                }
            }
        }
    }

    /**
     * Returns only keys that the bundle names and that plain or secure prefs already hold. Each value is
     * read with the type of the bundle's value for that key. A null or empty bundle, or null
     * prefs, yields an empty Bundle, never null.
     */
    public Bundle getConfigBundle(Bundle bundle) {
        final Bundle newBundle = new Bundle();
        if (prefs != null && bundle != null && bundle.keySet().size() > 0) {
            // Current in-memory values are written first so the lookups below see them. guid,
            // accountId and the EEA flag go to securePrefs, so they are looked up there.
            persistAll();

            for (String key : bundle.keySet()) {
                // A key already in securePrefs is read from there; otherwise the plain prefs are
                // used, and contains() below is checked against that choice.
                SharedPreferences prefs = key != null && securePrefs.contains(key) ? securePrefs : this.prefs;
                if (key == null || !prefs.contains(key)) {
                    if (key == null) {
                        ClogLogger.logWarn(logTag, "Key is null");
                    } else {
                        if (!prefs.contains(key)) {
                            ClogLogger.logWarn(logTag, "Key does not exists");
                        } else {
                            ClogLogger.logWarn(logTag,
                                    "Key should be there, I don't know what you are doing here");
                        }
                    }
                    continue;
                }
                Object object = null;

                // The type of the incoming value decides how the stored value is read
                if (bundle.get(key) == null || bundle.get(key) instanceof String) {
                    try {
                        // A stored value of another type throws ClassCastException, which is
                        // turned into null so that the key is skipped. Example: asking for an
                        // Integer under a key stored as a boolean.
                        object = prefs.getString(key, null);
                    } catch (ClassCastException e) {

                        object = null;
                    }
                } else if (bundle.get(key) instanceof Boolean) {
                    try {
                        object = prefs.getBoolean(key, false);
                    } catch (ClassCastException e) {

                        object = null;
                    }
                } else if (bundle.get(key) instanceof Integer) {
                    try {
                        object = prefs.getInt(key, 0);
                    } catch (ClassCastException e) {

                        object = null;
                    }
                } else if (bundle.get(key) instanceof Long) {
                    try {
                        object = prefs.getLong(key, 0);
                    } catch (ClassCastException e) {

                        object = null;
                    }
                } else if (bundle.get(key) instanceof Float) {
                    try {
                        object = prefs.getFloat(key, 0);
                    } catch (ClassCastException e) {

                        object = null;
                    }
                }
                // Only the five supported types are copied into the result, each under its own
                // key.
                if (object != null) {


                    if (object instanceof Integer) {
                        newBundle.putInt(key, (Integer) object);
                    } else if (object instanceof String) {
                        newBundle.putString(key, (String) object);
                    } else if (object instanceof Boolean) {
                        newBundle.putBoolean(key, (Boolean) object);
                    } else if (object instanceof Long) {
                        newBundle.putLong(key, (Long) object);
                    } else if (object instanceof Float) {
                        newBundle.putFloat(key, (Float) object);
                    }
                } else {
                    ClogLogger.logWarn(logTag, "Object null");
                }
            }
        }
        return newBundle;
    }

    public void setViewPagerLists(AccountInfo viewPagerLists) {
        this.viewPagerLists = viewPagerLists;
        JSONObject json = null;
        if (viewPagerLists != null) {
            // A null AccountInfo is stored as a null string rather than as JSON.
            json = AccountInfo.toJson(viewPagerLists);
        }
        // The field and the stored JSON are both updated, so the next loadPrefs restores the same
        // lists.
        putValue("ViewPagerLists", json == null ? null : json.toString(), true, false);
    }

    public void setPersonalizedAdsAllowed(boolean newValue) {
        personalizedAdsAllowed = newValue;
        // Written with isAsync false; loadPrefs restores it with true as the default.
        putValue("isPersonalizedAdsAllowed", newValue, false, false);
    }

    public boolean isPersonalizedAdsAllowed() {
        return personalizedAdsAllowed;
    }

    private String eulaUrl;

    public void setEulaUrl(String value) {
        eulaUrl = value;
        // Stored under "eulaUrlString", the key loadPrefs reads back into eulaUrl.
        putValue("eulaUrlString", value, false, false);
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    private String privacyPolicyUrl;

    /**
     * The fine-location grant as it was when the settings screen sent the user to the app's system
     * settings; on return the screen compares the grant with it and tells the user of a change.
     */
    public void setFineLocationPermissionBeforeLaunch(boolean granted) {
        // Has no field; hasFineLocationPermissionBeforeLaunch reads it from prefs and returns
        // false when it is absent.
        putValue("fineLocationBeforeLaunch", granted, false, false);
    }

    public boolean hasFineLocationPermissionBeforeLaunch() {
        return prefs.getBoolean("fineLocationBeforeLaunch", false);
    }

    /**
     * The host's own privacy policy address (Calldorado.setCustomPPURL); the settings and USA
     * legislation screens open it.
     */
    public void setPrivacyPolicyUrl(String value) {
        privacyPolicyUrl = value;
        putValue("ppUrlString", value, false, false);
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * The host's texts for one US state's privacy screen (Calldorado.setUsaLegislationText); a state
     * with none stored shows LegislationUtil's default texts.
     */
    public void setStateTexts(String title, String body, LegislationUtil.UsaStates state) {
        // Keys are the state's value followed by "_title" or "_body", one pair for each state.
        putValue(state.getValue() + "_title", title, false, false);
        putValue(state.getValue() + "_body", body, false, false);
    }

    public String getStateTitle(Context context, LegislationUtil.UsaStates state) {
        // The default text is computed on every call, even when a stored title exists.
        return prefs.getString(state.getValue() + "_title", LegislationUtil.getDefaultTitleText(context, state));
    }

    public String getStateBody(Context context, LegislationUtil.UsaStates state) {
        // As with the title, a missing body falls back to LegislationUtil's default for that
        // state.
        return prefs.getString(state.getValue() + "_body", LegislationUtil.getDefaultBodyText(context, state));
    }

    /**
     * Whether a touch on the reminder page's empty title opens the keyboard at once; on unless the
     * "showKeyboard" flag is stored off.
     */
    public boolean shouldShowKeyboard(Context context) {
        // A missing key counts as true.
        return prefs.getBoolean("showKeyboard", true);
    }
}
