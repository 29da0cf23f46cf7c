/*
 * Applies setting flags sent as intent extras to the stored host app settings, but only for an
 * intent addressed to this app's package. Each of the four flags falls back to its current value
 * when its extra is absent, so a missing extra never counts as a change. When hasSettingsChanged
 * finds a difference, the new setting is saved under the PUBLISHER flag, the Cstid counter goes up
 * by one and a config request is sent.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.UpgradeUtil;

public abstract class SettingsSync {
    private static final String TAG = "mai";

    public static void applySettingsFromIntent(Context context, Intent intent)
    {
        String packageName = intent.getPackage();
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (packageName != null && configs != null && packageName.equals(context.getPackageName())){
            Setting current = configs.getHostAppConfig().getSetting();
            // Extras map to the Setting arguments in order, with "redial" feeding the noAnswer
            // value; for example an intent carrying only missed_call=false while the stored value
            // is true changes that flag alone.
            Setting devSetting = new Setting(
                    intent.getBooleanExtra("redial", current.isNoAnswer()),
                    intent.getBooleanExtra("missed_call", current.isMissedCall()),
                    intent.getBooleanExtra("completed_call", current.isCompletedCall()),
                    intent.getBooleanExtra("unknown_caller", current.isUnknownCaller()));

            if(hasSettingsChanged(current, devSetting)){
                configs.getHostAppConfig().saveSettingFlags(devSetting, new SettingFlag(SettingFlag.PUBLISHER));

                // Incremented only when a change was found, and before configRequest is issued.
                configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);
                UpgradeUtil.configRequest(context, TAG);
            }

            ClogLogger.logDebug(TAG, "New settings from dev: " + devSetting.toString());
            ClogLogger.logDebug(TAG, "Current settings: " + current.toString());
        }
        ClogLogger.logDebug(TAG, "Packagename from intent: " + packageName +
                ", current context packagename: " + context.getPackageName());
    }

    /**
     * Compares the string forms of the four flags pairwise; any one difference returns true, and
     * identical settings return false.
     */
    public static boolean hasSettingsChanged(Setting setting1, Setting setting2)
    {
        boolean changesDetected = false;

        if (!String.valueOf(setting1.isCompletedCall()).equals(String.valueOf(setting2.isCompletedCall()))
                || !String.valueOf(setting1.isMissedCall()).equals(String.valueOf(setting2.isMissedCall()))
                || !String.valueOf(setting1.isNoAnswer()).equals(String.valueOf(setting2.isNoAnswer()))
                || !String.valueOf(setting1.isUnknownCaller()).equals(String.valueOf(setting2.isUnknownCaller()))) {
            changesDetected = true;
        }

        ClogLogger.logDebug(TAG, "Changes detected = " + changesDetected);

        return changesDetected;
    }
}
