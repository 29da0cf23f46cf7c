/*
 * Keeps the host app's configuration in memory and mirrors each value in SharedPreferences, so the
 * values survive restarts. The constructor opens the private "cdo_config_in_app" store, then
 * loadSettings fills every field from it; the two host-app data configs come instead as JSON text
 * from the inherited secure store. Each setter first updates its field and then persists the value
 * asynchronously through saveToPreferences, which picks the secure store only for the host-app
 * configs. The four call-type switches are not held here: buildSetting, applySetting and
 * migratePreferences read and write them through the CallSettingsStore singleton.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;

import org.json.JSONObject;

import unnamed.CallCategory;
import unnamed.CallSettingsStore;
import unnamed.LogUtil;

public class AppConfig extends BaseConfig {
    /**
     * Tag passed to LogUtil by loadSettings and getCustomIconJson.
     */
    private static final String LOG_TAG = "nXA";

    /**
     * Raw JSON text kept as given; this class never parses it, and null means no value has been
     * stored.
     */
    private String customColorJson = null;
    private String customIconJson = null;
    private boolean showSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;
    /**
     * After loadSettings this is never null: an empty or unparsable stored value yields a
     * default-constructed HostAppDataConfig.
     */
    private HostAppDataConfig hostAppDataConfig;
    /**
     * Unlike hostAppDataConfig, this stays null when nothing usable is stored, so callers must
     * check for null.
     */
    private HostAppDataConfig tempHostAppDataConfig;
    /**
     * Snapshot most recently built by buildSetting; applySetting does not update it.
     */
    private Setting lastSetting = null;
    private String customTopbarAppNameText;


    /**
     * The initial values of these fields also serve as the fallbacks in loadSettings, so changing
     * an initializer changes what a fresh install reads.
     */
    private boolean supportEmailServerEnabled = false;
    private boolean supportEmailPublisherEnabled = false;
    private String supportEmailAddress = "support@helpdesk.example";

    private boolean badgeEnabled = true;

    private boolean deleteMyDataVisible = true;

    private boolean callerIdEnabled = true;
    private boolean inAppAdsSdkConfigReceived = false;
    /**
     * Empty string means no ad zone has been received yet.
     */
    private String inAppAdsSdkAdZone = "";
    private int inAppPreloadAmount = 1;
    private int inAppBackFillDelay = 1000;
    private int inAppInitialBackFillDelay = 3000;
    private int inAppFailThreshold = 2;
    private boolean inAppAdsSdkLoadSequential = true;
    private boolean inAppAdsSdkReloadEnabled = true;
    private boolean inAppAdsSdkStartedMuted = true;
    private boolean inAppAdsSdkInterstitialReloadEnabled = false;


    /**
     * Field initializers run after super(context) returns and before this body, so loadSettings
     * sees the declared defaults as its fallbacks.
     */
    public AppConfig(Context context) {
        super(context);
        // Must be assigned before loadSettings, which reads almost every value from this store.
        inAppConfigPrefs = context.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
        loadSettings();
    }

    /**
     * Routes a write to the secure store when secure is true and to inAppConfigPrefs otherwise;
     * every setter in this class passes async as true.
     */
    void saveToPreferences(String key, Object value, boolean async, boolean secure) {
        writePreference(key, value, async, secure ? securePrefs : inAppConfigPrefs);
    }

    /**
     * Reads each key with the current field value, or a literal, as default, so a missing key
     * keeps the initializer value and a stored key replaces it.
     */
    void loadSettings() {
        showSettingsNoteDialog = inAppConfigPrefs.getBoolean("cfgShowSettingsNoteDialog", true);
        backFromAppSettings = inAppConfigPrefs.getBoolean("cfgBackFromAppSettings", false);

        customColorJson = inAppConfigPrefs.getString("customColorJson", null);
        customIconJson = inAppConfigPrefs.getString("customIconJson", null);
        customTopbarAppNameText = inAppConfigPrefs.getString("customTopbarAppNameText", null);
        // The key text must match the one used by setSupportEmailPublisherEnabled exactly, or
        // stored values will not be found.
        supportEmailPublisherEnabled = inAppConfigPrefs.getBoolean("isSupportEmailPubliserEnabled", supportEmailPublisherEnabled);
        supportEmailServerEnabled = inAppConfigPrefs.getBoolean("isSupportEmailServerEnabled", supportEmailServerEnabled);
        supportEmailAddress = inAppConfigPrefs.getString("supportEmailAddress", supportEmailAddress);
        inAppAdsSdkConfigReceived = inAppConfigPrefs.getBoolean("isInAppAdsSdkConfigReceived", inAppAdsSdkConfigReceived);
        inAppAdsSdkAdZone = inAppConfigPrefs.getString("inAppAdsSdkAdZone", inAppAdsSdkAdZone);
        inAppPreloadAmount = inAppConfigPrefs.getInt("inAppPreloadAmount", inAppPreloadAmount);
        inAppBackFillDelay = inAppConfigPrefs.getInt("inAppBackFillDelay", inAppBackFillDelay);
        inAppInitialBackFillDelay = inAppConfigPrefs.getInt("inAppInitialBackFillDelay", inAppInitialBackFillDelay);
        inAppFailThreshold = inAppConfigPrefs.getInt("inAppFailThreshold", inAppFailThreshold);
        inAppAdsSdkLoadSequential = inAppConfigPrefs.getBoolean("isInAppAdsSdkLoadSequential", inAppAdsSdkLoadSequential);
        inAppAdsSdkReloadEnabled = inAppConfigPrefs.getBoolean("isInAppAdsSdkReloadEnabled", inAppAdsSdkReloadEnabled);
        inAppAdsSdkStartedMuted = inAppConfigPrefs.getBoolean("isInAppAdsSdkStartedMuted", inAppAdsSdkStartedMuted);
        inAppAdsSdkInterstitialReloadEnabled = inAppConfigPrefs.getBoolean("isInAppAdsSdkInterstitialReloadEnabled", inAppAdsSdkInterstitialReloadEnabled);

        // An absent key returns "", which is treated the same as a value cleared by
        // setHostAppDataConfig(null).
        String hostAppDataConfigJson = securePrefs.getString("HostAppDataConfig", "");
        LogUtil.log(LOG_TAG, "hostAppDataConfig = " + hostAppDataConfigJson);

        try {
            // Example: if the stored text is "" or malformed JSON, the branch or the catch both
            // produce a default-constructed object, so getHostAppDataConfig never returns null
            // after loading.
            if (TextUtils.isEmpty(hostAppDataConfigJson)) {
                hostAppDataConfig = new HostAppDataConfig();
            } else {
                // Exceptions thrown by create on an unexpected JSON shape are also caught below
                // and fall back to the default object.
                hostAppDataConfig = HostAppDataConfig.create(new JSONObject(hostAppDataConfigJson));
            }
        } catch (Exception e) {
            hostAppDataConfig = new HostAppDataConfig();
        }

        // Key name differs from the field name; setTempHostAppDataConfig writes the same key, so
        // both must change together.
        String tempHostappdataConfigJson = securePrefs.getString("TempHostAppDataList", "");
        LogUtil.log(LOG_TAG, "tempHostAppDataConfig = " + tempHostappdataConfigJson);
        try {
            if (TextUtils.isEmpty(tempHostappdataConfigJson)) {
                // Empty text maps to null here, which is how a config cleared with
                // setTempHostAppDataConfig(null) comes back after a restart.
                tempHostAppDataConfig = null;
            } else {
                tempHostAppDataConfig = HostAppDataConfig.create(new JSONObject(tempHostappdataConfigJson));
            }
        } catch (Exception e) {
            tempHostAppDataConfig = null;
        }

        // Uses a literal true rather than the field as default; the result matches the
        // initializer.
        callerIdEnabled = inAppConfigPrefs.getBoolean("callerIdEnabled", true);
        // The key "badgeEnable" is shared with setBadgeEnabled.
        badgeEnabled = inAppConfigPrefs.getBoolean("badgeEnable", badgeEnabled);
    }

    /**
     * Copies the four call-type switches from old preference keys into CallSettingsStore; each
     * read uses the store's current value as default, so an old key that is absent leaves that
     * switch unchanged.
     */
    @Override
    void migratePreferences(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        CallSettingsStore callConfig = CallSettingsStore.getInstance(context);
        callConfig.setCompletedCallEnabled(oldPrefs.getBoolean("pref_switch_completed_call", callConfig.isCompletedCallEnabled()));
        callConfig.setMissedCallEnabled(oldPrefs.getBoolean("pref_switch_missed_call", callConfig.isMissedCallEnabled()));
        callConfig.setNoAnswerEnabled(oldPrefs.getBoolean("pref_switch_no_answer", callConfig.isNoAnswerEnabled()));
        callConfig.setUnknownCallerEnabled(oldPrefs.getBoolean("pref_switch_unknown_caller", callConfig.isUnknownCallerEnabled()));
    }


    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
        saveToPreferences("supportEmailAddress", supportEmailAddress, true, false);
    }

    public void setSupportEmailPublisherEnabled(boolean isSupportEmailPublisherEnabled) {
        supportEmailPublisherEnabled = isSupportEmailPublisherEnabled;
        saveToPreferences("isSupportEmailPubliserEnabled", isSupportEmailPublisherEnabled, true, false);
    }

    public void setSupportEmailServerEnabled(boolean isSupportEmailServerEnabled) {
        supportEmailServerEnabled = isSupportEmailServerEnabled;
        saveToPreferences("isSupportEmailServerEnabled", isSupportEmailServerEnabled, true, false);
    }

    /**
     * Returns the live instance, not a copy.
     */
    public HostAppDataConfig getHostAppDataConfig() {
        return hostAppDataConfig;
    }

    /**
     * A null config is stored as "", which loadSettings turns back into a default object rather
     * than null.
     */
    public void setHostAppDataConfig(HostAppDataConfig config) {
        this.hostAppDataConfig = config;
        // Serialised to JSON text and written to the secure store, since the last argument is
        // true.
        saveToPreferences("HostAppDataConfig", config == null ? "" : HostAppDataConfig.toJson(config).toString(), true, true);
    }

    public HostAppDataConfig getTempHostAppDataConfig() {
        return tempHostAppDataConfig;
    }

    public void setTempHostAppDataConfig(HostAppDataConfig config) {
        this.tempHostAppDataConfig = config;
        // Same storage path as setHostAppDataConfig, but a null here reloads as null.
        saveToPreferences("TempHostAppDataList", config == null ? "" : HostAppDataConfig.toJson(config).toString(), true, true);
    }

    public boolean getShowSettingsNoteDialog() {
        return showSettingsNoteDialog;
    }

    public void setShowSettingsNoteDialog(boolean cfgShowSettingsNoteDialog) {
        this.showSettingsNoteDialog = cfgShowSettingsNoteDialog;
        saveToPreferences("cfgShowSettingsNoteDialog", cfgShowSettingsNoteDialog, true, false);
    }

    /**
     * Reads the four switches fresh from CallSettingsStore on each call, so the result reflects
     * any change made elsewhere since the last call.
     */
    public Setting buildSetting() {
        CallSettingsStore callConfig = CallSettingsStore.getInstance(context);
        boolean isNoAnswer = callConfig.isNoAnswerEnabled();
        boolean isMissedCall = callConfig.isMissedCallEnabled();
        boolean isCompletedCall = callConfig.isCompletedCallEnabled();
        boolean isUnknownCaller = callConfig.isUnknownCallerEnabled();
        // Constructor argument order is no-answer, missed, completed, unknown caller; swapping two
        // would silently mix up switches.
        lastSetting = new Setting(isNoAnswer, isMissedCall, isCompletedCall, isUnknownCaller);
        return lastSetting;
    }

    /**
     * Writes the four switches first and then enables or disables the matching call category for
     * source, so the store flags and category state end up in agreement.
     */
    public void applySetting(Setting updatedSetting, SettingFlag source) {
        CallSettingsStore callConfig = CallSettingsStore.getInstance(context);
        callConfig.setNoAnswerEnabled(updatedSetting.isNoAnswer());
        callConfig.setMissedCallEnabled(updatedSetting.isMissedCall());
        callConfig.setCompletedCallEnabled(updatedSetting.isCompletedCall());
        callConfig.setUnknownCallerEnabled(updatedSetting.isUnknownCaller());

        // enable or disable each call category for the given source
        if (!updatedSetting.isNoAnswer()) {
            // The no-answer switch maps to the "DismissedCalls" category; disable takes an array
            // of sources while enable takes a single one.
            callConfig.disable(new CallCategory("DismissedCalls"), new SettingFlag[]{source});
        } else {
            callConfig.enable(new CallCategory("DismissedCalls"), source);
        }
        if (!updatedSetting.isMissedCall()) {
            // Example: a Setting with missed call false disables "MissedCalls" only for the given
            // source.
            callConfig.disable(new CallCategory("MissedCalls"), new SettingFlag[]{source});
        } else {
            callConfig.enable(new CallCategory("MissedCalls"), source);
        }
        if (!updatedSetting.isCompletedCall()) {
            // Completed-call switch controls the "CompletedCalls" category.
            callConfig.disable(new CallCategory("CompletedCalls"), new SettingFlag[]{source});
        } else {
            callConfig.enable(new CallCategory("CompletedCalls"), source);
        }
        if (!updatedSetting.isUnknownCaller()) {
            // Unknown-caller switch controls the "UnknownCalls" category.
            callConfig.disable(new CallCategory("UnknownCalls"), new SettingFlag[]{source});
        } else {
            callConfig.enable(new CallCategory("UnknownCalls"), source);
        }
    }

    public String getCustomColorJson() {
        return customColorJson;
    }

    /**
     * Passing null stores null as the value; the loader's default for this key is also null.
     */
    public void setCustomColorJson(String customColorJson) {
        this.customColorJson = customColorJson;
        saveToPreferences("customColorJson", customColorJson, true, false);
    }

    public String getCustomIconJson() {
        // Each read is logged, so this getter is not free of side effects when logging is on.
        LogUtil.log(LOG_TAG, "getCustomIconJson()");
        return customIconJson;
    }

    public void setCustomIconJson(String customIconJson) {
        this.customIconJson = customIconJson;
        saveToPreferences("customIconJson", customIconJson, true, false);
    }

    public boolean getBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * Persisted under "badgeEnable", matching the key loadSettings reads.
     */
    public void setBadgeEnabled(boolean badgeEnabled) {
        this.badgeEnabled = badgeEnabled;
        saveToPreferences("badgeEnable", badgeEnabled, true, false);
    }


    public void setDeleteMyDataVisible(boolean deleteMyDataVisible) {
        this.deleteMyDataVisible = deleteMyDataVisible;
        saveToPreferences("deleteMyDataVisible", deleteMyDataVisible, true, false);
    }

    /**
     * Written under "callerIdEnabled", the key loadSettings reads with a default of true.
     */
    public void setCallerIdEnabled(boolean enabled) {
        this.callerIdEnabled = enabled;
        saveToPreferences("callerIdEnabled", enabled, true, false);
    }


    public boolean getCallerIdEnabled() {
        return callerIdEnabled;
    }

    /**
     * Persisted only to the in-app store, not the secure one.
     */
    public void setInAppAdsSdkConfigReceived(boolean isInAppAdsSdkConfigReceived) {
        this.inAppAdsSdkConfigReceived = isInAppAdsSdkConfigReceived;
        saveToPreferences("isInAppAdsSdkConfigReceived", isInAppAdsSdkConfigReceived, true, false);
    }

    public boolean getInAppAdsSdkConfigReceived() {
        return inAppAdsSdkConfigReceived;
    }

    public void setInAppAdsSdkAdZone(String inAppAdsSdkAdZone) {
        this.inAppAdsSdkAdZone = inAppAdsSdkAdZone;
        saveToPreferences("inAppAdsSdkAdZone", inAppAdsSdkAdZone, true, false);
    }

    public String getInAppAdsSdkAdZone() {
        return inAppAdsSdkAdZone;
    }

    public int getInAppPreloadAmount() {
        return inAppPreloadAmount;
    }

    /**
     * Stored as an int; getInt in loadSettings reads it back with the same type.
     */
    public void setInAppPreloadAmount(int inAppPreloadAmount) {
        this.inAppPreloadAmount = inAppPreloadAmount;
        saveToPreferences("inAppPreloadAmount", inAppPreloadAmount, true, false);
    }
    public int getInAppBackFillDelay() {
        return inAppBackFillDelay;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setInAppBackFillDelay(int inAppBackFillDelay) {
        this.inAppBackFillDelay = inAppBackFillDelay;
        saveToPreferences("inAppBackFillDelay", inAppBackFillDelay, true, false);
    }
    public int getInAppInitialBackFillDelay() {
        return inAppInitialBackFillDelay;
    }

    public void setInAppInitialBackFillDelay(int inAppInitialBackFillDelay) {
        this.inAppInitialBackFillDelay = inAppInitialBackFillDelay;
        saveToPreferences("inAppInitialBackFillDelay", inAppInitialBackFillDelay, true, false);
    }

    public int getInAppFailThreshold() {
        return inAppFailThreshold;
    }

    /**
     * The value is stored as given, with no range check.
     */
    public void setInAppFailThreshold(int inAppFailThreshold) {
        this.inAppFailThreshold = inAppFailThreshold;
        saveToPreferences("inAppFailThreshold", inAppFailThreshold, true, false);
    }

    public boolean getInAppAdsSdkLoadSequential() {
        return inAppAdsSdkLoadSequential;
    }

    /**
     * Key carries an "is" prefix that the field name lacks; loader and setter share it.
     */
    public void setInAppAdsSdkLoadSequential(boolean isInAppAdsSdkLoadSequential) {
        this.inAppAdsSdkLoadSequential = isInAppAdsSdkLoadSequential;
        saveToPreferences("isInAppAdsSdkLoadSequential", isInAppAdsSdkLoadSequential, true, false);
    }

    public boolean getInAppAdsSdkReloadEnabled() {
        return inAppAdsSdkReloadEnabled;
    }

    public void setInAppAdsSdkReloadEnabled(boolean isInAppAdsSdkReloadEnabled) {
        this.inAppAdsSdkReloadEnabled = isInAppAdsSdkReloadEnabled;
        saveToPreferences("isInAppAdsSdkReloadEnabled", isInAppAdsSdkReloadEnabled, true, false);
    }

    public boolean getInAppAdsSdkStartedMuted() {
        return inAppAdsSdkStartedMuted;
    }

    public void setInAppAdsSdkStartedMuted(boolean isInAppAdsSdkStartedMuted) {
        this.inAppAdsSdkStartedMuted = isInAppAdsSdkStartedMuted;
        saveToPreferences("isInAppAdsSdkStartedMuted", isInAppAdsSdkStartedMuted, true, false);
    }

    public boolean getInAppAdsSdkInterstitialReloadEnabled() {
        return inAppAdsSdkInterstitialReloadEnabled;
    }

    public void setInAppAdsSdkInterstitialReloadEnabled(boolean isInAppAdsSdkInterstitialReloadEnabled) {
        this.inAppAdsSdkInterstitialReloadEnabled = isInAppAdsSdkInterstitialReloadEnabled;
        saveToPreferences("isInAppAdsSdkInterstitialReloadEnabled", isInAppAdsSdkInterstitialReloadEnabled, true, false);
    }

    /**
     * Builds a multi-line dump of the scalar in-app values, one "name = value" per line in load
     * order; host-app configs, badge, caller-ID and the call-type switches are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("cfgShowSettingsNoteDialog = " + showSettingsNoteDialog).append("\n");
        sb.append("cfgBackFromAppSettings = " + backFromAppSettings).append("\n");
        sb.append("customColorJson = " + customColorJson).append("\n");
        sb.append("customIconJson = " + customIconJson).append("\n");
        sb.append("customTopbarAppNameText = " + customTopbarAppNameText).append("\n");
        sb.append("isSupportEmailPublisherEnabled = " + supportEmailPublisherEnabled).append("\n");
        sb.append("isSupportEmailServerEnabled = " + supportEmailServerEnabled).append("\n");
        sb.append("supportEmailAddress = " + supportEmailAddress).append("\n");
        sb.append("isInAppAdsSdkConfigReceived = " + inAppAdsSdkConfigReceived).append("\n");
        sb.append("inAppAdsSdkAdZone = " + inAppAdsSdkAdZone).append("\n");
        sb.append("inAppPreloadAmount = " + inAppPreloadAmount).append("\n");
        sb.append("inAppBackFillDelay = " + inAppBackFillDelay).append("\n");
        sb.append("inAppInitialBackFillDelay = " + inAppInitialBackFillDelay).append("\n");
        sb.append("inAppFailThreshold = " + inAppFailThreshold).append("\n");
        sb.append("isInAppAdsSdkLoadSequential = " + inAppAdsSdkLoadSequential).append("\n");
        sb.append("isInAppAdsSdkReloadEnabled = " + inAppAdsSdkReloadEnabled).append("\n");
        sb.append("isInAppAdsSdkStartedMuted = " + inAppAdsSdkStartedMuted).append("\n");
        sb.append("isInAppAdsSdkInterstitialReloadEnabled = " + inAppAdsSdkInterstitialReloadEnabled).append("\n");

        return sb.toString();
    }

}
