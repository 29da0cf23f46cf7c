/*
 * Takes four call-screen flags from an intent aimed at this app's own package and builds a new
 * Setting from them. Any flag missing from the intent keeps its current value. When at least one
 * flag differs from the stored setting, it saves the new one with SettingFlag(3), adds one to the
 * communication config's settings-change count and starts a config request tagged with TAG.
 * Intents for another package, or with no package set, change nothing and are only logged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.UpgradeUtil;

public abstract class DevSettingsHandler {
    /**
     * Used both as the log tag and as the caller tag passed to UpgradeUtil.configRequest.
     */
    private static final String TAG = "rYh";

    /*
     * Applies the call settings passed as intent extras, if the intent's package name equals this
     * application's package name.
     * */
    public static void applyDevSettings(final Context context, Intent intent) {
        String intentPackageName = intent.getPackage();

        Configs config = CalldoradoApplication.getInstance(context).getConfigs();

        // If the intent has no explicit package or no configs are loaded, only the closing log
        // line runs.
        if (intentPackageName != null && config != null) {
            if (intentPackageName.equals(context.getPackageName())) {
                Setting curSettings = config.getHostAppConfig().getSetting();
                // Each extra falls back to the current value, so an intent carrying only
                // "missed_call" changes just that flag. The "redial" extra maps to the no-answer
                // setting.
                Setting newSettings = new Setting(
                        intent.getBooleanExtra("redial", curSettings.isNoAnswer()),
                        intent.getBooleanExtra("missed_call", curSettings.isMissedCall()),
                        intent.getBooleanExtra("completed_call", curSettings.isCompletedCall()),
                        intent.getBooleanExtra("unknown_caller", curSettings.isUnknownCaller())
                );

                // Sending the values already stored saves nothing and leaves the change counter
                // and the config request untouched.
                if (settingsChanged(curSettings, newSettings)) {
                    config.getHostAppConfig().setSetting(newSettings, new SettingFlag(3));
                    config.getCommunicationConfig().setSettingsChangeCount(config.getCommunicationConfig().getSettingsChangeCount() + 1);
                    UpgradeUtil.configRequest(context, TAG);
                }

                ALog.INSTANCE.d(TAG, "New settings from dev: " + newSettings.toString());
                ALog.INSTANCE.d(TAG, "Current settings: " + curSettings.toString());
            }
        }

        ALog.INSTANCE.d(TAG, "Packagename from intent: " + intentPackageName
                + ", current context packagename: " + context.getPackageName());
    }

    /**
     * Compares the four flags through their string forms, so "true" against "false" differs
     * exactly when the booleans differ. Returns true if any one flag differs, e.g. when only
     * missed call changes from false to true.
     */
    public static boolean settingsChanged(Setting curSettings, Setting newSettings) {
        boolean changes = false;

        if (!String.valueOf(curSettings.isCompletedCall()).equals(String.valueOf(newSettings.isCompletedCall())) ||
                !String.valueOf(curSettings.isMissedCall()).equals(String.valueOf(newSettings.isMissedCall())) ||
                !String.valueOf(curSettings.isNoAnswer()).equals(String.valueOf(newSettings.isNoAnswer())) ||
                !String.valueOf(curSettings.isUnknownCaller()).equals(String.valueOf(newSettings.isUnknownCaller()))) {
            changes = true;
        }

        ALog.INSTANCE.d(TAG, "Changes detected = " + changes);
        return changes;
    }
}
