/*
 * Holds in-app settings such as support email options, custom color and icon JSON, badge,
 * caller-ID and ad SDK strings, and mirrors them into the "cdo_config_in_app" preferences. The
 * host app data objects are stored as JSON in securePrefs instead. The constructor binds prefs and
 * calls loadSettings, which fills each field from storage. Setters update the field and then
 * persist it through saveValue. Call-type settings are not stored here: getSetting, applySetting
 * and migrateFromCdo7 read and write them through the SettingsHandler instance for the context.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.settings.SettingsHandler;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.settings.data_models.SettingType;

import org.json.JSONObject;

public class InAppConfig extends BaseConfig
{

    private static final String TAG = "H4t";
    private String customColorJson = null;
    private String customIconJson = null;

    private boolean showSettingsNoteDialog = true;
    private boolean backFromAppSettings = false;
    private Setting setting = null;
    private HostAppDataConfig hostAppDataConfig;
    private HostAppDataConfig tempHostAppDataConfig;
    private String customTopbarAppNameText;
    private boolean isSupportEmailServerEnabled = false;
    private boolean isSupportEmailPublisherEnabled = false;
    /**
     * Field initializers double as the fallbacks loadSettings passes to the preference reads, so a
     * value that was never stored keeps the default shown here.
     */
    private String supportEmailAddress = "support@helpdesk.example";
    private boolean badgeEnable = true;
    private boolean deleteMyDataVisible = true;
    private boolean callerIdEnabled = true; // default callerId on.
    private String inAppAdsSdkConfig = "";

    // ad zone used for in-app ads
    private String inAppAdsSdkAdZone = "";


    public InAppConfig(Context context)
    {
        super(context);
        // prefs must be bound before loadSettings, which reads from it; securePrefs is expected to
        // be ready from the base constructor.
        prefs = context.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
        loadSettings();
    }

    /**
     * Routes a write to securePrefs when secure is true, otherwise to prefs; only the two host app
     * data setters pass secure true.
     */
    void saveValue(String key, Object value, boolean async, boolean secure)
    {
        writePreference(key, value, async, secure? securePrefs:prefs);
    }

    /**
     * Plain values come from prefs, and the two host app data JSON strings come from securePrefs.
     */
    void loadSettings()
    {
        showSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", true);
        backFromAppSettings = prefs.getBoolean("cfgBackFromAppSettings", false);
        customColorJson = prefs.getString("customColorJson", null);
        customIconJson = prefs.getString("customIconJson", null);
        customTopbarAppNameText = prefs.getString("customTopbarAppNameText", null);
        // The load and save of this flag use the same key string, so both must change together or
        // stored values stop loading.
        isSupportEmailPublisherEnabled = prefs.getBoolean("isSupportEmailPubliserEnabled", isSupportEmailPublisherEnabled);
        isSupportEmailServerEnabled = prefs.getBoolean("isSupportEmailServerEnabled", isSupportEmailServerEnabled);
        supportEmailAddress = prefs.getString("supportEmailAddress", supportEmailAddress);
        inAppAdsSdkConfig = prefs.getString("inAppAdsSdkConfig", inAppAdsSdkConfig);
        inAppAdsSdkAdZone = prefs.getString("inAppAdsSdkAdZone", inAppAdsSdkAdZone);
        badgeEnable = prefs.getBoolean("badgeEnable", badgeEnable);

        // hostAppDataConfig is never null after this block: an empty string or any parse failure
        // both produce a fresh HostAppDataConfig.
        String hostAppDataJson = securePrefs.getString("HostAppDataConfig", "");
        String hostAppDataJsonCheck = hostAppDataJson;
        ClogLogger.d(TAG, "hostAppDataConfig = " + hostAppDataJson);
        try
        {
            if (TextUtils.isEmpty(hostAppDataJsonCheck))
            {
                hostAppDataConfig = new HostAppDataConfig();
            } else
            {
                hostAppDataConfig = HostAppDataConfig
                        .create(new JSONObject(hostAppDataJson));
            }
        } catch (Exception e)
        {
            hostAppDataConfig = new HostAppDataConfig();
        }

        // Unlike the main object, the temporary one becomes null when nothing is stored or parsing
        // fails, so callers of its getter must handle null.
        String tempHostAppDataJson = securePrefs.getString("TempHostAppDataList", "");
        String tempHostAppDataJsonCheck = tempHostAppDataJson;
        ClogLogger.d(TAG, "tempHostAppDataConfig = " + tempHostAppDataJson);
        try
        {
            if (TextUtils.isEmpty(tempHostAppDataJsonCheck))
            {
                tempHostAppDataConfig = null;
            } else
            {
                tempHostAppDataConfig = HostAppDataConfig
                        .create(new JSONObject(tempHostAppDataJson));
            }
        } catch (Exception e)
        {
            tempHostAppDataConfig = null;
        }
        // Falls back to true, the same default as the field, so caller ID stays on until it is
        // explicitly turned off.
        callerIdEnabled = prefs.getBoolean("callerIdEnabled", true);
    }

    /**
     * Copies the four call-type switches from the older preference keys into SettingsHandler. Each
     * read falls back to the handler's current value, so a missing old key writes that value back
     * unchanged.
     */
    @Override
    void migrateFromCdo7(SharedPreferences prefs, SharedPreferences securePrefs)
    {
        SettingsHandler sh = SettingsHandler.getInstance(context);
        sh.setCompletedCallsEnabled(prefs.getBoolean("pref_switch_completed_call", sh.isCompletedCallsEnabled()));
        sh.setMissedCallsEnabled(prefs.getBoolean("pref_switch_missed_call", sh.isMissedCallsEnabled()));
        sh.setDismissedCallsEnabled(prefs.getBoolean("pref_switch_no_answer", sh.isDismissedCallsEnabled()));
        sh.setUnknownCallsEnabled(prefs.getBoolean("pref_switch_unknown_caller", sh.isUnknownCallsEnabled()));
    }

    // ---------------------
    // setter and getters
    // ---------------------

    public String getSupportEmailAddress()
    {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String emailAddress)
    {
        supportEmailAddress = emailAddress;
        saveValue("supportEmailAddress", emailAddress, true, false);
    }

    public void setSupportEmailPublisherEnabled(boolean enable)
    {
        isSupportEmailPublisherEnabled = enable;
        saveValue("isSupportEmailPubliserEnabled", enable, true, false);
    }

    public void setSupportEmailServerEnabled(boolean enable)
    {
        isSupportEmailServerEnabled = enable;
        saveValue("isSupportEmailServerEnabled", enable, true, false);
    }

    public HostAppDataConfig getHostAppDataConfig()
    {
        return hostAppDataConfig;
    }

    public void setHostAppDataConfig(HostAppDataConfig hostAppDataConfig)
    {
        this.hostAppDataConfig = hostAppDataConfig;
        // A null argument is stored as an empty string, which the next loadSettings turns into a
        // new empty HostAppDataConfig rather than null.
        String value = hostAppDataConfig == null ? ""
                : HostAppDataConfig.toJson(hostAppDataConfig).toString();
        saveValue("HostAppDataConfig", value, true, true);
    }

    public HostAppDataConfig getTempHostAppDataConfig()
    {
        return tempHostAppDataConfig;
    }

    public void setTempHostAppDataConfig(HostAppDataConfig tempHostAppDataConfig)
    {
        this.tempHostAppDataConfig = tempHostAppDataConfig;
        // A null argument is stored as an empty string, which the next loadSettings turns back
        // into null.
        String value = tempHostAppDataConfig == null ? ""
                : HostAppDataConfig.toJson(tempHostAppDataConfig).toString();
        saveValue("TempHostAppDataList", value, true, true);
    }

    public boolean isShowSettingsNoteDialog()
    {
        return showSettingsNoteDialog;
    }

    public void setShowSettingsNoteDialog(boolean showDialog)
    {
        showSettingsNoteDialog = showDialog;
        saveValue("cfgShowSettingsNoteDialog", showDialog, true, false);
    }

    /**
     * Builds a new Setting from the live SettingsHandler values each time, in the order dismissed,
     * missed, completed, unknown, and keeps it in the setting field.
     */
    public Setting getSetting()
    {
        SettingsHandler sh = SettingsHandler.getInstance(context);
        boolean dismissedCalls = sh.isDismissedCallsEnabled();
        boolean missedCalls = sh.isMissedCallsEnabled();
        boolean completedCalls = sh.isCompletedCallsEnabled();
        boolean unknownCalls = sh.isUnknownCallsEnabled();
        setting = new Setting(dismissedCalls, missedCalls, completedCalls,
                unknownCalls);
        return setting;
    }

    /**
     * Writes all four enabled states first and then records the flag per call type. isNoAnswer
     * maps to "DismissedCalls".
     */
    public void applySetting(Setting setting, SettingFlag flag)
    {
        SettingsHandler sh = SettingsHandler.getInstance(context);
        sh.setDismissedCallsEnabled(setting.isNoAnswer());
        sh.setMissedCallsEnabled(setting.isMissedCall());
        sh.setCompletedCallsEnabled(setting.isCompletedCall());
        sh.setUnknownCallsEnabled(setting.isUnknownCaller());

        // A disabled type gets the flag through setFlagsForType with a one-element array, while an
        // enabled type gets it through setFlagForType; the same pattern repeats for each of the
        // four types below.
        if (!setting.isNoAnswer())
        {
            sh.setFlagsForType(new SettingType("DismissedCalls"),
                    new SettingFlag[]{flag});
        } else
        {
            sh.setFlagForType(new SettingType("DismissedCalls"), flag);
        }

        if (!setting.isMissedCall())
        {
            sh.setFlagsForType(new SettingType("MissedCalls"),
                    new SettingFlag[]{flag});
        } else
        {
            sh.setFlagForType(new SettingType("MissedCalls"), flag);
        }

        if (!setting.isCompletedCall())
        {
            sh.setFlagsForType(new SettingType("CompletedCalls"),
                    new SettingFlag[]{flag});
        } else
        {
            sh.setFlagForType(new SettingType("CompletedCalls"), flag);
        }

        if (!setting.isUnknownCaller())
        {
            sh.setFlagsForType(new SettingType("UnknownCalls"),
                    new SettingFlag[]{flag});
        } else
        {
            sh.setFlagForType(new SettingType("UnknownCalls"), flag);
        }
    }

    public String getCustomColorJson()
    {
        return customColorJson;
    }

    public void setCustomColorJson(String json)
    {
        customColorJson = json;
        saveValue("customColorJson", json, true, false);
    }


    /**
     * Logs the call before returning the cached JSON, which may be null when nothing was stored.
     */
    public String getCustomIconJson2()
    {
        ClogLogger.d(TAG, "getCustomIconJson()");
        return customIconJson;
    }

    public void setCustomIconJson(String json)
    {
        customIconJson = json;
        saveValue("customIconJson", json, true, false);
    }

    public boolean isBadgeEnable()
    {
        return badgeEnable;
    }

    public void setBadgeEnable(boolean enabled)
    {
        badgeEnable = enabled;
        saveValue("badgeEnable", enabled, true, false);
    }

    public void setDeleteMyDataVisible(boolean enable)
    {
        deleteMyDataVisible = enable;
        saveValue("deleteMyDataVisible", enable, true, false);
    }

    public void setCallerIdEnabled(boolean enable)
    {
        callerIdEnabled = enable;
        saveValue("callerIdEnabled", enable, true, false);
    }

    public boolean isCallerIdEnabled()
    {
        return callerIdEnabled;
    }

    public void setInAppAdsSdkConfig(String config)
    {
        inAppAdsSdkConfig = config;
        saveValue("inAppAdsSdkConfig", config, true, false);
    }

    public String getInAppAdsSdkConfig()
    {
        return inAppAdsSdkConfig;
    }

    public void setInAppAdsSdkAdZone(String adZone)
    {
        inAppAdsSdkAdZone = adZone;
        saveValue("inAppAdsSdkAdZone", adZone, true, false);
    }

    public String getInAppAdsSdkAdZone()
    {
        return inAppAdsSdkAdZone;
    }

    /**
     * Builds one "name = value" line per field for logging; host app data, badge, caller-ID and
     * delete-data values are not included.
     */
    @Override
    public String toString()
    {
        String logString = "";
        logString += "cfgShowSettingsNoteDialog = " + showSettingsNoteDialog + "\n";
        logString += "cfgBackFromAppSettings = " + backFromAppSettings + "\n";
        logString += "customColorJson = " + customColorJson + "\n";
        logString += "customIconJson = " + customIconJson + "\n";
        logString += "customTopbarAppNameText = " + customTopbarAppNameText + "\n";
        logString += "isSupportEmailPublisherEnabled = " + isSupportEmailPublisherEnabled + "\n";
        logString += "isSupportEmailServerEnabled = " + isSupportEmailServerEnabled + "\n";
        logString += "supportEmailAddress = " + supportEmailAddress + "\n";
        logString += "inAppAdsSdkConfig = " + inAppAdsSdkConfig + "\n";
        logString += "inAppAdsSdkAdZone = " + inAppAdsSdkAdZone + "\n";
        return logString;
    }
}
