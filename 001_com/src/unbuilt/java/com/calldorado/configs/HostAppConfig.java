/*
 * Keeps the host app's in-app settings in memory, backed by two SharedPreferences files:
 * inAppPrefs for plain values and securePrefs for the serialized HostAppDataConfig and its
 * temporary copy. The constructor opens the in-app file and calls loadConfig, which fills the
 * cached fields once. After that, each getter returns its cached field, and each setter updates
 * the field and then persists it through putValue, in every shown call with async set to true.
 * Package info and the change list are instead loaded lazily on first access, each under its own
 * lock. Call-related toggles are not stored here; getSettings, saveSettings and
 * loadFromPreferences read and write them through SettingsManager.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClogLogger;
import unnamed.PackageFilter;
import unnamed.PackageSnapshot;
import unnamed.SettingType;
import unnamed.SettingsManager;

public class HostAppConfig extends BaseConfig {

    private static final String TAG = "BvB";

    /**
     * After loadConfig the main config is never null, because a missing or unparseable entry
     * yields a fresh empty object; in the same cases the temporary one is null.
     */
    private HostAppDataConfig hostAppDataConfig, tempHostAppDataConfig;

    /**
     * Raw JSON strings kept exactly as stored and null until a value is saved; nothing in this
     * class parses them.
     */
    private String customColorJson = null, customIconJson = null;
    private boolean showSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;

    /**
     * Guards the lazy read and the write of packageInfo. It is a separate lock from
     * changeListLock, so the two caches never wait on each other.
     */
    private Object packageLock = new Object();
    private PackageSnapshot packageInfo = null;

    private Object changeListLock = new Object();
    private PackageFilter changeList = null;

    private final Object prefsLock = new Object();
    /**
     * Field initializers run before the constructor body, so these values are already in place
     * when loadConfig passes several of them as defaults; for example, with no supportEmailAddress
     * key stored, the initial address is kept.
     */
    private boolean supportEmailServerEnabled = false;
    private boolean supportEmailPublisherEnabled = false;
    private String supportEmailAddress = "support@helpdesk.example";
    private boolean badgeEnabled = true, deleteMyDataVisible = true, callerIdEnabled = true;

    /**
     * inAppPrefs must be assigned before loadConfig, which reads it at once. securePrefs is never
     * assigned in this class, so loadConfig relies on it being ready once super returns.
     */
    public HostAppConfig(Context context) {
        super(context);
        inAppPrefs = context.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
        loadConfig();
    }


    /**
     * Sends a write to securePrefs when isSecured is true and to inAppPrefs otherwise; only the
     * two host app data setters pass true. The write itself, and what async means for it, is left
     * to persistValue.
     */
    void putValue(String fieldName, Object value, boolean async, boolean isSecured) {
        SharedPreferences prefs = (isSecured) ? securePrefs : inAppPrefs;
        persistValue(fieldName, value, async, prefs);
    }

    /**
     * Loads the stored values from the shared preferences
     */
    void loadConfig() {
        // Each key here must match the key used by the matching setter, or values saved there are
        // not picked up on the next load.
        showSettingsNoteDialog = inAppPrefs.getBoolean("cfgShowSettingsNoteDialog", true);
        backFromAppSettings = inAppPrefs.getBoolean("cfgBackFromAppSettings", false);
        customColorJson = inAppPrefs.getString("customColorJson", null);
        customIconJson = inAppPrefs.getString("customIconJson", null);
        customTopbarAppNameText = inAppPrefs.getString("customTopbarAppNameText", null);
        supportEmailPublisherEnabled = inAppPrefs.getBoolean("isSupportEmailPubliserEnabled", supportEmailPublisherEnabled);
        supportEmailServerEnabled = inAppPrefs.getBoolean("isSupportEmailServerEnabled", supportEmailServerEnabled);
        supportEmailAddress = inAppPrefs.getString("supportEmailAddress", supportEmailAddress);
        // An empty string means nothing is stored. Because setHostAppDataConfig(null) writes "",
        // after a restart the getter returns a fresh empty object rather than null.
        String hostAppDataJson = securePrefs.getString("HostAppDataConfig", "");
        ClogLogger.debug(TAG, "hostAppDataConfig = " + hostAppDataJson);
        try {
            if (TextUtils.isEmpty(hostAppDataJson)) {
                hostAppDataConfig = new HostAppDataConfig();
            } else {
                hostAppDataConfig = HostAppDataConfig.create(new JSONObject(hostAppDataJson));
            }
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also covers failures thrown inside
            // create, so a corrupt entry does not stop construction.
            hostAppDataConfig = new HostAppDataConfig();
        }
        hostAppDataJson = securePrefs.getString("TempHostAppDataList", "");
        ClogLogger.debug(TAG, "tempHostAppDataConfig = " + hostAppDataJson);
        try {
            if (TextUtils.isEmpty(hostAppDataJson)) {
                // Unlike the main config, an empty entry leaves the temporary config null, so
                // callers of getTempHostAppDataConfig must handle null.
                tempHostAppDataConfig = null;
            } else {
                tempHostAppDataConfig = HostAppDataConfig.create(new JSONObject(hostAppDataJson));
            }
        } catch (Exception e) {
            tempHostAppDataConfig = null;
        }
        // callerIdEnabled uses a literal default, while the next two lines fall back to their
        // field initializers; all three defaults are true.
        callerIdEnabled = inAppPrefs.getBoolean("callerIdEnabled", true);
        badgeEnabled = inAppPrefs.getBoolean("badgeEnable", badgeEnabled);
        deleteMyDataVisible = inAppPrefs.getBoolean("deleteMyDataVisible", deleteMyDataVisible);
    }

    /**
     * Copies six call switches from the legacy preference file into SettingsManager. Each read
     * uses the current SettingsManager value as its default, so a key missing from the old file
     * leaves that setting unchanged; for example, with no pref_switch_location key,
     * isYourLocationEnabled is written back as it is.
     */
    @Override
    void loadFromPreferences(SharedPreferences prefs, SharedPreferences configPrefs) {
        // Load from old prefs
        final SettingsManager settingsRef = SettingsManager.getInstance(context);
        settingsRef.setCompletedCallsEnabled(prefs.getBoolean("pref_switch_completed_call", settingsRef.isCompletedCallsEnabled()));
        settingsRef.setMissedCallsEnabled(prefs.getBoolean("pref_switch_missed_call", settingsRef.isMissedCallsEnabled()));
        settingsRef.setContactsEnabled(prefs.getBoolean("pref_switch_show_in_phonebook", settingsRef.isContactsEnabled()));
        settingsRef.setDismissedCallsEnabled(prefs.getBoolean("pref_switch_no_answer", settingsRef.isDismissedCallsEnabled()));
        settingsRef.setYourLocationEnabled(prefs.getBoolean("pref_switch_location", settingsRef.isYourLocationEnabled()));
        settingsRef.setUnknownCallsEnabled(prefs.getBoolean("pref_switch_unknown_caller", settingsRef.isUnknownCallsEnabled()));
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
        // Assigning the field before persisting means the getter returns the new value straight
        // away, whatever the timing of the asynchronous write.
        putValue("supportEmailAddress", supportEmailAddress, true, false);
    }

    public void setSupportEmailPublisherEnabled(boolean supportEmailPublisherEnabled) {
        this.supportEmailPublisherEnabled = supportEmailPublisherEnabled;
        putValue("isSupportEmailPubliserEnabled", supportEmailPublisherEnabled, true, false);
    }

    public boolean isSupportEmailPublisherEnabled() {
        return supportEmailPublisherEnabled;
    }

    public void setSupportEmailServerEnabled(boolean supportEmailServerEnabled) {
        this.supportEmailServerEnabled = supportEmailServerEnabled;
        putValue("isSupportEmailServerEnabled", supportEmailServerEnabled, true, false);
    }

    public HostAppDataConfig getHostAppDataConfig() {
        return this.hostAppDataConfig;
    }

    /**
     * A null argument is persisted as an empty string; loadConfig later turns that into a fresh
     * empty config, not null.
     */
    public void setHostAppDataConfig(HostAppDataConfig hostAppDataConfig) {
        this.hostAppDataConfig = hostAppDataConfig;
        String data = (hostAppDataConfig == null) ? "" : HostAppDataConfig.toJson(hostAppDataConfig).toString();
        putValue("HostAppDataConfig", data, true, true);
    }

    public HostAppDataConfig getTempHostAppDataConfig() {
        return this.tempHostAppDataConfig;
    }

    /**
     * Null is persisted as an empty string, which loadConfig reads back as null, so here null
     * survives a restart.
     */
    public void setTempHostAppDataConfig(HostAppDataConfig tempHostAppDataConfig) {
        this.tempHostAppDataConfig = tempHostAppDataConfig;
        String data = (tempHostAppDataConfig == null) ? "" : HostAppDataConfig.toJson(tempHostAppDataConfig).toString();
        putValue("TempHostAppDataList", data, true, true);
    }

    public boolean isShowSettingsNoteDialog() {
        return showSettingsNoteDialog;
    }

    public void setShowSettingsNoteDialog(boolean value) {
        showSettingsNoteDialog = value;
        putValue("cfgShowSettingsNoteDialog", value, true, false);
    }

    /**
     * Loads the snapshot from inAppPrefs on the first call and caches it. An empty stored string
     * or a parse failure leaves the field null, so the preference is read again on the next call
     * until a value parses.
     */
    public PackageSnapshot getPackageInfo() {
        synchronized (packageLock) {
            if (packageInfo == null) {
                try {
                    String data = inAppPrefs.getString("packageInfo", "");
                    if (data != null && !data.isEmpty()) {
                        packageInfo = PackageSnapshot.fromJson(new JSONObject(data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    packageInfo = null;
                }
            }
        }
        return packageInfo;
    }

    /**
     * Updates the cache under the same lock the lazy loader uses, so a reader never sees the field
     * part-way through a set.
     */
    public void setPackageInfo(PackageSnapshot snapshot) {
        synchronized (packageLock) {
            packageInfo = snapshot;
            if (packageInfo != null) {
                String data = String.valueOf(PackageSnapshot.toJson(packageInfo));
                putValue("packageInfo", data, true, false);
            } else {
                // A null snapshot is stored as an empty string, which getPackageInfo treats as
                // nothing stored and leaves the cache null.
                putValue("packageInfo", "", true, false);
            }
        }
    }

    /**
     * Same lazy pattern as getPackageInfo, with the changeList key and its own lock: if nothing is
     * stored or the JSON does not parse, the cache stays null and is retried on the next call.
     */
    public PackageFilter getChangeList() {
        synchronized (changeListLock) {
            if (changeList == null) {
                try {
                    String data = inAppPrefs.getString("changeList", "");
                    if (data != null && !data.isEmpty()) {
                        changeList = PackageFilter.fromJson(new JSONObject(data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    changeList = null;
                }
            }
        }
        return changeList;
    }

    public void setChangeList(PackageFilter filter) {
        synchronized (changeListLock) {
            changeList = filter;
            if (changeList != null) {
                String data = String.valueOf(PackageFilter.toJson(changeList));
                putValue("changeList", data, true, false);
            } else {
                // Null is stored as an empty string, so the next lazy load keeps the cache null.
                putValue("changeList", "", true, false);
            }
        }
    }

    /**
     * Builds a fresh Setting from SettingsManager on every call and keeps it in settings. A
     * visibility value is true only when its call type and contacts are both enabled: with missed
     * calls on and contacts off, missedCallSetting is true but missedCallVisibility is false.
     */
    public Setting getSettings(){
        SettingsManager settingsRef = SettingsManager.getInstance(context);
        boolean noAnswerSetting = settingsRef.isDismissedCallsEnabled();
        boolean noAnswerVisibility = settingsRef.isDismissedCallsEnabled() && settingsRef.isContactsEnabled();
        boolean missedCallSetting = settingsRef.isMissedCallsEnabled();
        boolean missedCallVisibility = settingsRef.isMissedCallsEnabled() && settingsRef.isContactsEnabled();
        boolean completedCallSetting = settingsRef.isCompletedCallsEnabled();
        boolean completedCallVisibility = settingsRef.isCompletedCallsEnabled() && settingsRef.isContactsEnabled();
        boolean unknownCallSetting = settingsRef.isUnknownCallsEnabled();
        boolean yourLocationSetting = settingsRef.isYourLocationEnabled();
        boolean tutorialsSetting = settingsRef.isTutorialsEnabled();
        boolean showReminderSetting = settingsRef.isShowReminderEnabled();
        settings = new Setting(noAnswerSetting, noAnswerVisibility, missedCallSetting, missedCallVisibility, completedCallSetting, completedCallVisibility, unknownCallSetting, yourLocationSetting, tutorialsSetting, showReminderSetting);
        return settings;
    }

    /**
     * Overwritten by each getSettings call.
     */
    private Setting settings = null;

    /**
     * Writes all eight values to SettingsManager first and then records flag for each setting
     * type, calling setFlags when that setting is off and setFlag when it is on.
     */
    public void saveSettings(Setting setting, SettingFlag flag) {
        SettingsManager settingsRef = SettingsManager.getInstance(context);
        settingsRef.setDismissedCallsEnabled(setting.isNoAnswer());
        settingsRef.setMissedCallsEnabled(setting.isMissedCall());
        settingsRef.setCompletedCallsEnabled(setting.isCompletedCall());
        settingsRef.setUnknownCallsEnabled(setting.isUnknownCaller());
        settingsRef.setContactsEnabled(setting.isContactEnabled());
        settingsRef.setYourLocationEnabled(setting.isLocationEnabled());
        settingsRef.setTutorialsEnabled(setting.isTutorialsEnabled());
        settingsRef.setShowReminderEnabled(setting.isNotificationsEnabled());

        // Each block below repeats this on/off choice for one setting, named by the string passed
        // to SettingType.
        if( !setting.isNoAnswer()) {
            settingsRef.setFlags(new SettingType("DismissedCalls"), flag);
        } else {
            settingsRef.setFlag(new SettingType("DismissedCalls"), flag);
        }
        if( !setting.isMissedCall()) {
            settingsRef.setFlags(new SettingType("MissedCalls"), flag);
        } else {
            settingsRef.setFlag(new SettingType("MissedCalls"), flag);
        }
        if( !setting.isCompletedCall()) {
            settingsRef.setFlags(new SettingType("CompletedCalls"), flag);
        } else {
            settingsRef.setFlag(new SettingType("CompletedCalls"), flag);
        }
        if( !setting.isUnknownCaller()) {
            settingsRef.setFlags(new SettingType("UnknownCalls"), flag);
        } else {
            settingsRef.setFlag(new SettingType("UnknownCalls"), flag);
        }
        if( !setting.isContactEnabled()) {
            settingsRef.setFlags(new SettingType("Contacts"), flag);
        } else {
            settingsRef.setFlag(new SettingType("Contacts"), flag);
        }
        if( !setting.isLocationEnabled()) {
            settingsRef.setFlags(new SettingType("YourLocation"), flag);
        } else {
            settingsRef.setFlag(new SettingType("YourLocation"), flag);
        }
        if( !setting.isTutorialsEnabled()) {
            settingsRef.setFlags(new SettingType("tutorials"), flag);
        } else {
            settingsRef.setFlag(new SettingType("tutorials"), flag);
        }
        if( !setting.isNotificationsEnabled()) {
            settingsRef.setFlags(new SettingType("ShowReminder"), flag);
        } else {
            settingsRef.setFlag(new SettingType("ShowReminder"), flag);
        }
    }

    /**
     * Filled only by loadConfig; no setter in this class updates it.
     */
    private String customTopbarAppNameText;


    public String getCustomTopbarAppNameText() {
        return customTopbarAppNameText;
    }

    public String getCustomColorJson() {
        return customColorJson;
    }

    public void setCustomColorJson(String customColorJson) {
        this.customColorJson = customColorJson;
        putValue("customColorJson", customColorJson, true, false);
    }
    /**
     * Returns the cached icon JSON and logs each call at debug level.
     */
    public String getCustomIconJson2() {
        ClogLogger.debug(TAG, "getCustomIconJson()");
        return customIconJson;
    }

    public void setCustomIconJson(String customIconJson) {
        this.customIconJson = customIconJson;
        putValue("customIconJson", customIconJson, true, false);
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public void setBadgeEnabled(boolean badgeEnable) {
        badgeEnabled = badgeEnable;
        putValue("badgeEnable", badgeEnable, true, false);
    }

    public boolean isDeleteMyDataVisible() {
        return deleteMyDataVisible;
    }

    public void setDeleteMyDataVisible(boolean deleteMyDataVisible) {
        this.deleteMyDataVisible = deleteMyDataVisible;
        putValue("deleteMyDataVisible", deleteMyDataVisible, true, false);
    }

    public void setCallerIdEnabled(boolean flag) {
        callerIdEnabled = flag;
        putValue("callerIdEnabled", callerIdEnabled, true, false);
    }
    public boolean isCallerIdEnabled() {
        return callerIdEnabled;
    }

    /**
     * Lists only the eight scalar preferences. Host app data, package info, the change list and
     * the badge, delete-my-data and caller ID flags are left out.
     */
    @Override
    public String toString() {
        StringBuilder mSb = new StringBuilder();
        mSb.append("cfgShowSettingsNoteDialog = ").append(showSettingsNoteDialog).append("\n");
        mSb.append("cfgBackFromAppSettings = ").append(backFromAppSettings).append("\n");
        mSb.append("customColorJson = ").append(customColorJson).append("\n");
        mSb.append("customIconJson = ").append(customIconJson).append("\n");

        mSb.append("customTopbarAppNameText = ").append(customTopbarAppNameText).append("\n");
        mSb.append("isSupportEmailPublisherEnabled = ").append(supportEmailPublisherEnabled).append("\n");
        mSb.append("isSupportEmailServerEnabled = ").append(supportEmailServerEnabled).append("\n");
        mSb.append("supportEmailAddress = ").append(supportEmailAddress).append("\n");

        return mSb.toString();
    }
}
