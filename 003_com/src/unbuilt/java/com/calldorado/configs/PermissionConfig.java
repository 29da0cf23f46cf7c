/*
 * Keeps permission and consent settings for the SDK in the private "cdo_config_permissions"
 * SharedPreferences file, with an in-memory copy of most values. The constructor points prefs at
 * that file and then calls loadSettings, which copies stored values into the fields. Getters
 * return those cached fields, and each setter updates its field before persisting through
 * saveValue, which hands the write to BaseConfig.savePref. Accepted conditions are handled
 * differently: they live only in securePrefs and are read and written there on every call.
 * migratePreferences carries the data-collection choice over from an older preferences store.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.appvestor.logging.sdk.ALog;

public class PermissionConfig extends BaseConfig {
    private static final String TAG = "Uc7";

    private boolean askedPermission = false;
    /**
     * Both condition strings start empty, and loadSettings falls back to empty when their keys are
     * absent.
     */
    private String reOptinConditions = "";
    private String reActivateConditions = "";
    private boolean reOptinEnable = false;
    private boolean firstTimeOverlayDialog = true;
    private long lastKnownAftercallTime = 0;
    /**
     * Not assigned anywhere in this class; it only serves as the fallback when securePrefs holds
     * no accepted conditions.
     */
    private String acceptedConditions = "";
    private boolean permissionCheckRunning = false;
    private long startTiming = 0;
    private long handlerTime = 0;
    private String neverAskAgainTemp = "";
    private long optinTiming = 0;
    private long webTiming = 0;


    private boolean firstTimeDialogShown = false;

    private int autoStartRequestCounter = 0;
    private boolean defaultFlag = true;
    /**
     * Defaults to true, and loadSettings passes the current value as its default, so a fresh
     * install reports data collection as accepted until a value is stored.
     */
    private boolean dataSellAccepted = true;

    public PermissionConfig(Context context) {
        super(context);
        // prefs must be assigned before loadSettings runs, because every read in loadSettings goes
        // through it.
        prefs = context.getSharedPreferences("cdo_config_permissions", Context.MODE_PRIVATE);
        loadSettings();
    }

    /**
     * The isSecurePref flag chooses the target store: securePrefs when true, the plain permissions
     * file otherwise.
     */
    void saveValue(String key, Object value, boolean doAsync, boolean isSecurePref) {
        BaseConfig.savePref(key, value, doAsync, isSecurePref ? securePrefs: prefs);
    }

    /**
     * Wherever the field itself is passed as the default, a missing key leaves the field's
     * initializer in place, for example startTiming stays 0 and askedPermission stays false.
     */
    void loadSettings() {
        dataSellAccepted = prefs.getBoolean("ccpaHostAppConfig", dataSellAccepted);
        firstTimeOverlayDialog = prefs.getBoolean("isFirstTimeOverlayDialog", true);
        reOptinEnable = prefs.getBoolean("reOptinEnable", false);
        reOptinConditions = prefs.getString("reOptinNotificationConditions", "");
        reActivateConditions = prefs.getString("reActivateNotificationConditions", "");
        askedPermission = prefs.getBoolean("askedPermission", askedPermission);
        startTiming = prefs.getLong("startTiming", startTiming);
        permissionCheckRunning = prefs.getBoolean("isPermissionCheckRunning", permissionCheckRunning);
        handlerTime = prefs.getLong("handler", handlerTime);
        neverAskAgainTemp = prefs.getString("neverAskAgainTemp", neverAskAgainTemp);
        optinTiming = prefs.getLong("optinTiming", optinTiming);
        webTiming = prefs.getLong("webTiming", webTiming);
        lastKnownAftercallTime = prefs.getLong("lastKnownAftercallTime", lastKnownAftercallTime);

        firstTimeDialogShown = prefs.getBoolean("first_time_dialog_shown", firstTimeDialogShown);
        ALog.INSTANCE.d(TAG, "readConfig: " + firstTimeDialogShown);
        // Falls back to 0 when no counter has been stored.
        autoStartRequestCounter = prefs.getInt("autoStartRequestCounter", 0);
    }

    @Override
    void migratePreferences(SharedPreferences cdo7Prefs, SharedPreferences cdo7ConfigPrefs) {
        boolean ccpaState = cdo7Prefs.getBoolean("pref_CCPA", this.dataSellAccepted);
        ALog.INSTANCE.d("DataCollectionDebug", "migrate: setDataSellAccepted to " + ccpaState);
        setDataSellAccepted(ccpaState);
    }

    /**
     * Use this method to set if data collection is accepted or not.
     * @param dataSellAccepted whether data collection is accepted (default: true)
     */
    public void setDataSellAccepted(boolean dataSellAccepted) {
        // Passes doAsync as false, while every other setter in this class passes true.
        this.dataSellAccepted = dataSellAccepted;
        saveValue("ccpaHostAppConfig", dataSellAccepted, false, false);
    }

    public boolean isDataSellAccepted() {
        return dataSellAccepted;
    }

    public boolean isFlagEnabled() {
        // defaultFlag is never reassigned in this class, so this always returns true.
        return defaultFlag;
    }

    public int getAutoStartRequestCounter() {
        return autoStartRequestCounter;
    }

    public void setAutoStartRequestCounter(int autoStartRequestCounter) {
        // Stores the value exactly as given; any counting happens in the caller.
        this.autoStartRequestCounter = autoStartRequestCounter;
        saveValue("autoStartRequestCounter", autoStartRequestCounter, true, false);
    }

    public boolean isFirstTimeOverlayDialog() {
        return firstTimeOverlayDialog;
    }

    public void setFirstTimeOverlayDialog(boolean firstTimeOverlayDialog) {
        this.firstTimeOverlayDialog = firstTimeOverlayDialog;
        saveValue("isFirstTimeOverlayDialog", firstTimeOverlayDialog, true, false);
    }

    public long getLastKnownAftercallTime() {
        return lastKnownAftercallTime;
    }

    public void setLastKnownAftercallTime(long lastKnownAftercallTime) {
        this.lastKnownAftercallTime = lastKnownAftercallTime;
        saveValue("lastKnownAftercallTime", lastKnownAftercallTime, true, false);
    }

    public boolean isReOptinEnable() {
        return reOptinEnable;
    }

    public void setReOptinEnable(boolean reOptinEnable) {
        this.reOptinEnable = reOptinEnable;
        saveValue("reOptinEnable", reOptinEnable, true, false);
    }

    public String getReOptinConditions() {
        return reOptinConditions;
    }

    public void setReOptinConditions(String reOptinConditions) {
        this.reOptinConditions = reOptinConditions;
        saveValue("reOptinNotificationConditions", reOptinConditions, true, false);
    }

    public String getReActivateConditions() {
        return reActivateConditions;
    }

    public void setReActivateConditions(String reActivateConditions) {
        this.reActivateConditions = reActivateConditions;
        saveValue("reActivateNotificationConditions", reActivateConditions, true, false);
    }

    public String getAcceptedConditions() {
        // Reads securePrefs on each call instead of a cached field, so it reflects the last
        // setAcceptedConditions write.
        return securePrefs.getString("acceptedConditions", acceptedConditions);
    }

    public void setAcceptedConditions(String acceptedConditions) {
        // Writes only to securePrefs and leaves the field unchanged; the getter picks the value up
        // from the store.
        saveValue("acceptedConditions", acceptedConditions, true, true);
    }

    public long getStartTiming() {
        return startTiming;
    }

    public void setStartTiming(long startTiming) {
        this.startTiming = startTiming;
        saveValue("startTiming", startTiming, true, false);
    }

    public boolean isPermissionCheckRunning() {
        return permissionCheckRunning;
    }

    public void setPermissionCheckRunning(boolean permissionCheckRunning) {
        this.permissionCheckRunning = permissionCheckRunning;
        saveValue("permissionCheckRunning", permissionCheckRunning, true, false);
    }

    public String getNeverAskAgainTemp() {
        return neverAskAgainTemp;
    }

    public void setNeverAskAgainTemp(String neverAskAgainTemp) {
        this.neverAskAgainTemp = neverAskAgainTemp;
        saveValue("neverAskAgainTemp", neverAskAgainTemp, true, false);
    }

    public boolean isFirstTimeDialogShown() {
        // Logs the value on every call before returning it.
        ALog.INSTANCE.d(TAG, "isFirstTimeDialogShown: returning is first time dialog " + firstTimeDialogShown);
        return firstTimeDialogShown;
    }

    public void setFirstTimeDialogShown(boolean firstTime) {
        this.firstTimeDialogShown = firstTime;
        // Uses the same key that loadSettings reads, so the flag survives a restart.
        saveValue("first_time_dialog_shown", firstTime, true, false);
    }

}
