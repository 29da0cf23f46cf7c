/*
 * Holds permission, consent, opt-in and autostart state in a private preference file named
 * "cdo_config_permissions", while the condition strings and the tutela enable flag go to
 * securePrefs, which saveValue picks when its encrypted flag is set. The constructor sets
 * in-memory defaults, and readConfig then overlays whatever is stored. Most setters update a
 * cached field and write the same key through saveValue, so the field and the stored value stay in
 * step. Other getters skip the cache and read their preference on every call. migrateLegacyPrefs
 * overrides the BaseConfig hook to copy values from older preference stores, and toString dumps
 * the cached fields for logging.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.util.UpgradeUtil;

import com.calldorado.log.ClogLogger;

public class PermissionConfig extends BaseConfig {

    /**
     * Tag passed to ClogLogger for the debug lines in readConfig and isFirstTimeDialogShown.
     */
    private static final String logTag = "PermissionConfig";

    /**
     * Persisted under the key "ccpaHostAppConfig", not under the field name. Both readConfig and
     * setCcpaAccepted must use that exact key.
     */
    private boolean ccpaAccepted;

    private boolean isFirstTimeOverlayDialog;

    private boolean reOptinEnable;

    /**
     * Like the other three condition strings below, this is cached, stored in plain prefs, and is
     * "" until a setter stores a value.
     */
    private String reOptinDialogConditions;

    private String reOptinNotificationConditions;

    private String reActivateDialogConditions;

    private String reActivateNotificationConditions;

    private long reOptinActivationDate;

    private boolean reviewDialog;

    private boolean askedPermission;

    private long lastKnownAftercallTime;

    /**
     * Only a fallback for getAcceptedConditions. setAcceptedConditions writes straight to
     * securePrefs and never changes this field.
     */
    private String acceptedConditionsDefault;

    private String pendingConditions;

    /**
     * Fallback of "eula,privacy" returned by getP3Conditions while securePrefs holds no
     * "p3Conditions" value.
     */
    private String p3ConditionsDefault;

    private String optinConditionsDefault;


    /**
     * setNewUser writes this field and toString prints it, but isNewUser() answers from
     * UpgradeUtil instead of reading it.
     */
    private boolean isNewUser;

    private String tutelaConditionsDefault;

    /**
     * Never assigned, so it keeps Java's default of false, and isTutelaEnabled returns false until
     * a value is stored.
     */
    private boolean tutelaEnabledDefault;

    private boolean isOptinReady;

    private boolean isPermissionCheckRunning;

    // Contains the time system that contains
    // when the permissions has started to check
    private long startTiming;

    // Contains the time when the handle is checked it self
    private long handlerTiming;

    /**
     * Cached copy of the "neverAskAgainTemp" string, which is "" until setNeverAskAgainTemp stores
     * one.
     */
    private String neverAskAgainTemp;

    private long optinTiming;

    private long webTiming;

    /**
     * Initialised here rather than in the constructor. readConfig uses it as the fallback, so a
     * fresh install reads false.
     */
    private boolean firstTimeDialogShown = false;

    private String showConsent;

    /**
     * Holds whatever the caller last passed to setAutoStartRequestCounter; nothing in this class
     * increments or bounds it.
     */
    private int autoStartRequestCounter;

    private boolean askAutoRun;

    private boolean isCallLogShownSent;

    /**
     * prefs must be assigned before readConfig runs, because readConfig reads from it. The
     * defaults must also come first, because several reads fall back to the current field. For
     * example, with no stored "startTiming", startTiming stays 0.
     */
    public PermissionConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_permissions", Context.MODE_PRIVATE);

        ccpaAccepted = true;
        isFirstTimeOverlayDialog = true;

        reOptinEnable = false;

        reOptinDialogConditions = "";
        reOptinNotificationConditions = "";
        reActivateDialogConditions = "";
        reActivateNotificationConditions = "";
        reOptinActivationDate = Long.MAX_VALUE;

        reviewDialog = false;
        askedPermission = false;

        lastKnownAftercallTime = 0;

        acceptedConditionsDefault = "";
        pendingConditions = "";
        p3ConditionsDefault = "eula,privacy";
        optinConditionsDefault = "eula,privacy";

        isOptinReady = false;
        isNewUser = true;
        isPermissionCheckRunning = false;

        startTiming = 0L;
        handlerTiming = 0L;
        neverAskAgainTemp = "";
        optinTiming = 0L;
        webTiming = 0L;

        showConsent = "";

        autoStartRequestCounter = 0;
        askAutoRun = true;

        isCallLogShownSent = false;

        tutelaConditionsDefault = "";

        readConfig();
    }

    /**
     * The encrypted flag picks securePrefs over prefs. The async flag is passed through to
     * BaseConfig.putValue unchanged.
     */
    void saveValue(String name, Object value, boolean async, boolean encrypted) {
        BaseConfig.putValue(name, value, async, encrypted ? securePrefs : prefs);
    }

    /**
     * Each key here must match the one its setter writes, or stored values are silently replaced
     * by defaults. Note the keys that differ from their field names: handlerTiming reads "handler"
     * and askAutoRun reads "ask-auto-run".
     */
    void readConfig() {
        ccpaAccepted = prefs.getBoolean("ccpaHostAppConfig", ccpaAccepted);
        isFirstTimeOverlayDialog = prefs.getBoolean("isFirstTimeOverlayDialog", true);

        reOptinEnable = prefs.getBoolean("reOptinEnable", false);

        reOptinDialogConditions = prefs.getString("reOptinDialogConditions", "");
        reOptinNotificationConditions = prefs.getString("reOptinNotificationConditions", "");
        reActivateDialogConditions = prefs.getString("reActivateDialogConditions", "");
        reActivateNotificationConditions = prefs.getString("reActivateNotificationConditions", "");

        reOptinActivationDate = prefs.getLong("reOptinActivationDate", Long.MAX_VALUE);

        // The key "reviewDialogString" holds a boolean. Renaming it would drop values already
        // stored under the old name.
        reviewDialog = prefs.getBoolean("reviewDialogString", reviewDialog);
        askedPermission = prefs.getBoolean("askedPermission", askedPermission);

        isNewUser = prefs.getBoolean("isNewUser", true);

        isOptinReady = prefs.getBoolean("isOptinReady", false);

        startTiming = prefs.getLong("startTiming", startTiming);
        isPermissionCheckRunning = prefs.getBoolean("isPermissionCheckRunning", isPermissionCheckRunning);
        lastKnownAftercallTime = prefs.getLong("lastKnownAftercallTime", lastKnownAftercallTime);
        handlerTiming = prefs.getLong("handler", handlerTiming);
        neverAskAgainTemp = prefs.getString("neverAskAgainTemp", neverAskAgainTemp);
        optinTiming = prefs.getLong("optinTiming", optinTiming);
        webTiming = prefs.getLong("webTiming", webTiming);
        firstTimeDialogShown = prefs.getBoolean("first_time_dialog_shown", firstTimeDialogShown);
        ClogLogger.logDebug(logTag, "readConfig: " + firstTimeDialogShown);
        showConsent = prefs.getString("showConsent", "");

        autoStartRequestCounter = prefs.getInt("autoStartRequestCounter", 0);
        askAutoRun = prefs.getBoolean("ask-auto-run", askAutoRun);

        isCallLogShownSent = prefs.getBoolean("isCallLogShownSent", false);
    }

    @Override
    void migrateLegacyPrefs(SharedPreferences commonPrefs, SharedPreferences configPrefs) {
        // The legacy flag was stored as a string. The check uses equals, which is case-sensitive,
        // so only exactly "true" or "false" migrate. A missing value ("") or "TRUE" leaves the
        // secure flag untouched.
        String tutelaEnabledOld = configPrefs.getString("cdo_thirdparty;enable-tutela", "");
        if (tutelaEnabledOld.equals("true") || tutelaEnabledOld.equals("false")) {
            setTutelaEnabled(Boolean.parseBoolean(tutelaEnabledOld));
        }
        // The fallback is the value readConfig already loaded. With no legacy "pref_CCPA" key, the
        // current value is rewritten unchanged, so this write always happens.
        setCcpaAccepted(commonPrefs.getBoolean("pref_CCPA", ccpaAccepted));
    }

    public void setCcpaAccepted(boolean ccpaAccepted) {
        this.ccpaAccepted = ccpaAccepted;
        // The only setter here that passes async as false; every other setter in this class passes
        // true.
        saveValue("ccpaHostAppConfig", ccpaAccepted, false, false);
    }

    public boolean isCcpaAccepted() {
        return ccpaAccepted;
    }


    public boolean isAskAutoRun() {
        return askAutoRun;
    }

    public void setAskAutoRun(boolean askAutoRun) {
        this.askAutoRun = askAutoRun;
        saveValue("ask-auto-run", askAutoRun, true, false);
    }

    /**
     * The autostart prompt's server settings (AutoStartHelper): prompt on, repeat off. No config
     * reply writes these keys yet, so the defaults hold.
     */
    public boolean isAutoStartEnabled() {
        // These autostart values have no cached field. Each call reads prefs directly and returns
        // the default when the key is absent.
        return prefs.getBoolean("autoStartEnabled", true);
    }

    public boolean isAutoStartRepeatEnabled() {
        return prefs.getBoolean("autoStartRepeatEnabled", false);
    }

    public String getAutoStartRepeatValue() {
        // The value comes back as a String, so callers must parse it; it is "0" when nothing is
        // stored.
        return prefs.getString("autoStartRepeatValue", "0");
    }

    /** Whether the start shows the init dialog. No config reply writes this key yet, so it stays off. */
    public boolean isInitDialogNeeded() {
        return prefs.getBoolean("initDialogNeeded", false);
    }

    public int getAutoStartRequestCounter() {
        return autoStartRequestCounter;
    }

    public void setAutoStartRequestCounter(int autoStartRequestCounter) {
        this.autoStartRequestCounter = autoStartRequestCounter;
        saveValue("autoStartRequestCounter", autoStartRequestCounter, true, false);
    }

    public boolean isFirstTimeOverlayDialog() {
        return isFirstTimeOverlayDialog;
    }

    public void setFirstTimeOverlayDialog(boolean firstTimeOverlayDialog) {
        isFirstTimeOverlayDialog = firstTimeOverlayDialog;
        saveValue("isFirstTimeOverlayDialog", firstTimeOverlayDialog, true, false);
    }


    public long getLastKnownAftercallTime() {
        return lastKnownAftercallTime;
    }

    public void setLastKnownAftercallTime(long lastKnownAftercallTime) {
        this.lastKnownAftercallTime = lastKnownAftercallTime;
        saveValue("lastKnownAftercallTime", lastKnownAftercallTime, true, false);
    }

    /** When the last call started. */
    public void setLastCallTime(long lastCallTime) {
        // The value has no cached field. getLastCallTime reads it back from prefs and returns 0 if
        // it was never set.
        saveValue("lastCallTime", lastCallTime, true, false);
    }

    public long getLastCallTime() {
        return prefs.getLong("lastCallTime", 0L);
    }

    public boolean isReviewDialog() {
        return reviewDialog;
    }

    public void setReviewDialog(boolean reviewDialog) {
        this.reviewDialog = reviewDialog;
        saveValue("reviewDialogString", reviewDialog, true, false);
    }

    public boolean isReOptinEnable() {
        return reOptinEnable;
    }

    public void setReOptinEnable(boolean reOptinEnable) {
        this.reOptinEnable = reOptinEnable;
        saveValue("reOptinEnable", reOptinEnable, true, false);
    }

    public String getReOptinDialogConditions() {
        return reOptinDialogConditions;
    }

    public void setReOptinDialogConditions(String reOptinDialogConditions) {
        this.reOptinDialogConditions = reOptinDialogConditions;
        saveValue("reOptinDialogConditions", reOptinDialogConditions, true , false);
    }

    public String getReOptinNotificationConditions() {
        return reOptinNotificationConditions;
    }

    public void setReOptinNotificationConditions(String reOptinNotificationConditions) {
        this.reOptinNotificationConditions = reOptinNotificationConditions;
        saveValue("reOptinNotificationConditions", reOptinNotificationConditions, true, false);
    }

    public String getReActivateDialogConditions() {
        return reActivateDialogConditions;
    }

    public void setReActivateDialogConditions(String reActivateDialogConditions) {
        this.reActivateDialogConditions = reActivateDialogConditions;
        saveValue("reActivateDialogConditions", reActivateDialogConditions, true, false);
    }

    public String getReActivateNotificationConditions() {
        return reActivateNotificationConditions;
    }

    public void setReActivateNotificationConditions(String reActivateNotificationConditions) {
        this.reActivateNotificationConditions = reActivateNotificationConditions;
        saveValue("reActivateNotificationConditions", reActivateNotificationConditions, true, false);
    }

    /** Long.MAX_VALUE (never) until a date is stored. */
    public long getReOptinActivationDate() {
        return reOptinActivationDate;
    }

    public void setReOptinActivationDate(long reOptinActivationDate) {
        this.reOptinActivationDate = reOptinActivationDate;
        saveValue("reOptinActivationDate", reOptinActivationDate, true, false);
    }

    public String getAcceptedConditions() {
        // Read from securePrefs on every call, so the result reflects the last
        // setAcceptedConditions write with no in-memory copy to refresh.
        return securePrefs.getString("acceptedConditions", acceptedConditionsDefault);
    }

    public void setAcceptedConditions(String acceptedConditions) {
        saveValue("acceptedConditions", acceptedConditions, true, true);
    }

    /** Set once the host has passed its conditions (Calldorado.acceptConditions), whatever they hold. */
    public void setConditionsAccepted(boolean conditionsAccepted) {
        // Kept in plain prefs, unlike the condition strings, which go through the encrypted store.
        // areConditionsAccepted returns false until this is set.
        saveValue("conditionsAccepted", conditionsAccepted, true, false);
    }

    public boolean areConditionsAccepted() {
        return prefs.getBoolean("conditionsAccepted", false);
    }

    public String getP3Conditions() {
        // Returns "eula,privacy" until setP3Conditions stores a value in securePrefs.
        return securePrefs.getString("p3Conditions", p3ConditionsDefault);
    }

    public void setP3Conditions(String p3Conditions) {
        saveValue("p3Conditions", p3Conditions, true, true);
    }

    public boolean isNewUser() {
        // The result comes from UpgradeUtil using the inherited context. The "isNewUser" key
        // written by setNewUser and loaded in readConfig is not consulted here.
        return UpgradeUtil.isNewUser(context);
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
        saveValue("isNewUser", newUser, true, false);
    }


    public String getTutelaConditions() {
        return securePrefs.getString("tutelaConditions", tutelaConditionsDefault);
    }

    public void setTutelaConditions(String tutelaConditions) {
        saveValue("tutelaConditions", tutelaConditions, true, true);
    }

    public boolean isTutelaEnabled() {
        return securePrefs.getBoolean("tutelaEnabled", tutelaEnabledDefault);
    }

    public void setTutelaEnabled(boolean tutelaEnabled) {
        // Written to the encrypted store; migrateLegacyPrefs also sets it through this method when
        // it finds a legacy flag.
        saveValue("tutelaEnabled", tutelaEnabled, true, true);
    }

    public long getStartTiming() {
        return startTiming;
    }

    public void setStartTiming(long startTiming) {
        this.startTiming = startTiming;
        saveValue("startTiming", startTiming, true, false);
    }

    public boolean isPermissionCheckRunningFlag() {
        return isPermissionCheckRunning;
    }

    public void setPermissionCheckRunning(boolean permissionCheckRunning) {
        this.isPermissionCheckRunning = permissionCheckRunning;
        saveValue("isPermissionCheckRunning", permissionCheckRunning, true, false);
    }


    public String getNeverAskAgainTemp() {
        return neverAskAgainTemp;
    }

    public void setNeverAskAgainTemp(String neverAskAgainTemp) {
        this.neverAskAgainTemp = neverAskAgainTemp;
        saveValue("neverAskAgainTemp", neverAskAgainTemp, true, false);
    }

    public boolean isFirstTimeDialogShown() {
        // Logs on every call, so frequent callers produce one debug line each time.
        ClogLogger.logDebug(logTag, "isFirstTimeDialogShown: returning is first time dialog " + firstTimeDialogShown);
        return firstTimeDialogShown;
    }

    public void setFirstTimeDialogShown(boolean firstTimeDialogShown) {
        this.firstTimeDialogShown = firstTimeDialogShown;
        saveValue("first_time_dialog_shown", firstTimeDialogShown, true, false);
    }


    @Override
    public String toString() {
        // Prints only the cached fields. Values held only in prefs or securePrefs are absent, for
        // example lastCallTime, conditionsAccepted and the condition strings. The isNewUser line
        // shows the field, which can differ from what isNewUser() returns. Two labels differ from
        // the storage keys: "ccpa" and "askedForPermission".
        StringBuilder sb = new StringBuilder();

        sb.append("ccpa = " + ccpaAccepted).append("\n");

        sb.append("isFirstTimeOverlayDialog = " + isFirstTimeOverlayDialog).append("\n");
        sb.append("reOptinEnable = " + reOptinEnable).append("\n");
        sb.append("reOptinDialogConditions = " + reOptinDialogConditions).append("\n");
        sb.append("reOptinNotificationConditions = " + reOptinNotificationConditions).append("\n");
        sb.append("reActivateDialogConditions = " + reActivateDialogConditions).append("\n");
        sb.append("reActivateNotificationConditions = " + reActivateNotificationConditions).append("\n");
        sb.append("reOptinActivationDate = " + reOptinActivationDate).append("\n");
        sb.append("reviewDialog = " + reviewDialog).append("\n");

        sb.append("askedForPermission = " + askedPermission).append("\n");
        sb.append("isNewUser = " + isNewUser).append("\n");

        sb.append("isOptinReady = " + isOptinReady).append("\n");

        sb.append("startTiming = " + startTiming).append("\n");
        sb.append("isPermissionCheckRunning = " + isPermissionCheckRunning).append("\n");
        sb.append("handler = " + handlerTiming).append("\n");
        sb.append("neverAskAgainTemp = " + neverAskAgainTemp).append("\n");
        sb.append("optinTiming = " + optinTiming).append("\n");
        sb.append("webTiming = " + webTiming).append("\n");

        sb.append("firstTimeDialogShown = " + firstTimeDialogShown).append("\n");
        sb.append("showConsent = " + showConsent).append("\n");

        sb.append("autoStartRequestCounter = " + autoStartRequestCounter).append("\n");
        sb.append("isCallLogShownSent = " + isCallLogShownSent).append("\n");

        return sb.toString();
    }

}
