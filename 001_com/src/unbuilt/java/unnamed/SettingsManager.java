package unnamed;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.calldorado.ui.settings.data_models.SettingFlag;

/**
 * This class can be used to manage settings
 **/
public class SettingsManager {

    /**
     * Singleton created by getInstance. It stays null until getInstance is called with a non-null
     * context.
     */
    private static SettingsManager instance;

    private Context context;
    private SettingsStore settingsStore;


    /**
     * creates a new settings manager and loads the stored settings,
     * if no previous settings exist the defaults are added and saved.
     */
    private SettingsManager(Context context) {
        // getInstance never passes null. If this guard returns, context and settingsStore stay
        // null.
        if (context == null) {
            return;
        }

        this.context = context;

        settingsStore = SettingsStore.getInstance(context);
        // A non-empty store without DarkMode gets only that item added. Other missing keys are not
        // filled in, and their enabled getters then read true.
        if (settingsStore.isEmpty()) {
            addDefaultSettings();
        } else if (!settingsStore.hasSetting("DarkMode")) {
            settingsStore.add(new SettingItem(new SettingType("DarkMode"), false, new SettingFlag(-1), false));
            saveSettings();
        }
    }

    private void addDefaultSettings() {
        // SettingFlag(-1) means "no flag", which is what the has*Flag methods compare against.
        // DarkMode is the only setting that starts disabled.
        settingsStore.add(new SettingItem(new SettingType("MissedCalls"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("CompletedCalls"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("DismissedCalls"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("UnknownCalls"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("Contacts"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("YourLocation"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("ShowReminder"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("tutorials"), true, new SettingFlag(-1), true));
        settingsStore.add(new SettingItem(new SettingType("DarkMode"), false, new SettingFlag(-1), false));
        saveSettings();
    }

    /**
     * Get the singleton instance of the settings manager
     * @param context receives an instance of the context
     * @return an instance of this class
     */
    public static SettingsManager getInstance(Context context) {
        // Returns null if called with a null context before any instance exists. Once the instance
        // is created, the context argument is ignored.
        if (instance == null && context != null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }

    //<editor-fold desc="Permission defaults">
    private void applyCallSettingsNoPermission() {
        // Without the permission, each call-type setting's flag list is replaced by a single flag
        // 1.
        settingsStore.getSetting(new SettingType("MissedCalls")).setFlags(new SettingFlag[]{new SettingFlag(1)});
        settingsStore.getSetting(new SettingType("CompletedCalls")).setFlags(new SettingFlag[]{new SettingFlag(1)});
        settingsStore.getSetting(new SettingType("DismissedCalls")).setFlags(new SettingFlag[]{new SettingFlag(1)});
        settingsStore.getSetting(new SettingType("UnknownCalls")).setFlags(new SettingFlag[]{new SettingFlag(1)});
    }

    private void applyCallSettingsWithPermission() {
        // Flag 1 goes through the flag setting first, then the flag list is replaced with -1. The
        // -1 list is written last.
        setFlag(new SettingType("MissedCalls"), new SettingFlag(1));
        setFlag(new SettingType("CompletedCalls"), new SettingFlag(1));
        setFlag(new SettingType("DismissedCalls"), new SettingFlag(1));
        setFlag(new SettingType("UnknownCalls"), new SettingFlag(1));
        settingsStore.getSetting(new SettingType("MissedCalls")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
        settingsStore.getSetting(new SettingType("CompletedCalls")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
        settingsStore.getSetting(new SettingType("DismissedCalls")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
        settingsStore.getSetting(new SettingType("UnknownCalls")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
    }

    private void applyContactsNoPermission() {
        settingsStore.getSetting(new SettingType("Contacts")).setFlags(new SettingFlag[]{new SettingFlag(1)});
    }

    private void applyContactsWithPermission() {
        setFlag(new SettingType("Contacts"), new SettingFlag(1));
        settingsStore.getSetting(new SettingType("Contacts")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
    }

    private void applyLocationNoPermission() {
        settingsStore.getSetting(new SettingType("YourLocation")).setFlags(new SettingFlag[]{new SettingFlag(1)});
    }

    private void applyLocationWithPermission() {
        setFlag(new SettingType("YourLocation"), new SettingFlag(1));
        settingsStore.getSetting(new SettingType("YourLocation")).setFlags(new SettingFlag[]{new SettingFlag(-1)});
    }
    //</editor-fold>

    //<editor-fold desc="Settings">

    /**
     * Getter for "Missed Calls" setting
     *
     * @return true by default
     */
    public boolean isMissedCallsEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("MissedCalls"));
        // A missing item reads as enabled.
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Missed Calls" setting
     *
     * @param missedCallsEnabled true to enable, false to disable
     */
    public void setMissedCallsEnabled(boolean missedCallsEnabled) {
        SettingItem setting = settingsStore.getSetting(new SettingType("MissedCalls"));
        // If the item is missing, nothing changes, but the store is still saved.
        if (setting != null) {
            setting.setEnabled(missedCallsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "completed calls" setting
     *
     * @return true by default
     */
    public boolean isCompletedCallsEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("CompletedCalls"));
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Completed Calls" setting
     *
     * @param completedCallsEnabled true to enable, false to disable
     */
    public void setCompletedCallsEnabled(boolean completedCallsEnabled) {
        SettingItem setting = settingsStore.getSetting(new SettingType("CompletedCalls"));
        if (setting != null) {
            setting.setEnabled(completedCallsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Dismissed calls" setting
     *
     * @return true by default
     */
    public boolean isDismissedCallsEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("DismissedCalls"));
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Dismissed Calls" setting
     *
     * @param dismissedCallsEnabled true to enable, false to disable
     */
    public void setDismissedCallsEnabled(boolean dismissedCallsEnabled) {
        SettingItem setting = settingsStore.getSetting(new SettingType("DismissedCalls"));
        if (setting != null) {
            setting.setEnabled(dismissedCallsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Unknown calls" setting
     *
     * @return true by default
     */
    public boolean isUnknownCallsEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("UnknownCalls"));
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Unknown Calls" setting
     *
     * @param unknownCallsEnabled true to enable, false to disable
     */
    public void setUnknownCallsEnabled(boolean unknownCallsEnabled) {
        SettingItem setting = settingsStore.getSetting(new SettingType("UnknownCalls"));
        if (setting != null) {
            setting.setEnabled(unknownCallsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Contacts" setting
     *
     * @return true by default
     */
    public boolean isContactsEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("Contacts"));
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Contacts" setting
     *
     * @param contactsEnabled true to enable, false to disable
     */
    public void setContactsEnabled(boolean contactsEnabled) {
        SettingItem setting = settingsStore.getSetting(new SettingType("Contacts"));
        if (setting != null) {
            setting.setEnabled(contactsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Your location" setting
     *
     * @return true by default
     */
    public boolean isYourLocationEnabled() {
        SettingItem setting = settingsStore.getSetting(new SettingType("YourLocation"));
        return setting == null || setting.isEnabled();
    }

    /**
     * Setter for "Your location" setting
     *
     * @param yourLocationEnabled true to enable, false to disable
     */
    public void setYourLocationEnabled(boolean yourLocationEnabled) {
        SettingItem s = settingsStore.getSetting(new SettingType("YourLocation"));
        if (s != null) {
            s.setEnabled(yourLocationEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Tutorials" setting
     *
     * @return true by default
     */
    public boolean isTutorialsEnabled() {
        SettingItem s = settingsStore.getSetting(new SettingType("tutorials"));
        return s == null || s.isEnabled();
    }

    /**
     * Setter for "Tutorials" setting
     *
     * @param tutorialsEnabled true to enable, false to disable
     */
    public void setTutorialsEnabled(boolean tutorialsEnabled) {
        SettingItem s = settingsStore.getSetting(new SettingType("tutorials"));
        if (s != null) {
            s.setEnabled(tutorialsEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Show reminder" setting
     *
     * @return true by default
     */
    public boolean isShowReminderEnabled() {
        SettingItem s = settingsStore.getSetting(new SettingType("ShowReminder"));
        return s == null || s.isEnabled();
    }

    /**
     * Setter for "Show reminder" setting
     *
     * @param showReminderEnabled true to enable, false to disable
     */
    public void setShowReminderEnabled(boolean showReminderEnabled) {
        SettingItem s = settingsStore.getSetting(new SettingType("ShowReminder"));
        if (s != null){
            s.setEnabled(showReminderEnabled);
        }
        saveSettings();
    }

    /**
     * Getter for "Dark Mode" setting
     *
     * @return false by default
     */
    public boolean isDarkModeEnabled() {
        SettingItem s = settingsStore.getSetting(new SettingType("DarkMode"));
        return s != null && s.isEnabled();
    }

    /**
     * Setter for "Dark Mode" setting
     *
     * @param darkModeEnabled true to enable, false to disable
     */
    public void setDarkModeEnabled(boolean darkModeEnabled) {
        SettingItem s = settingsStore.getSetting(new SettingType("DarkMode"));
        if (s != null) {
            s.setEnabled(darkModeEnabled);
        }
        saveSettings();
    }

    /**
     * Writes the whole store. Every setter calls this, so enableAllCallTypes and
     * disableAllCallTypes each save four times.
     */
    public void saveSettings() {
        SettingsStore.save(context, settingsStore);
    }

    /**
     * @return returns a string description of the flag
     */
    public String flagToString(SettingFlag f) {
        return SettingFlag.getFlagLabel(context, f);
    }

    /**
     * Apply permission defaults based on what permissions are currently
     * allowed.
     */
    public void applyPermissionDefaults() {
        // READ_PHONE_STATE governs the four call-type settings, WRITE_CONTACTS governs Contacts,
        // and either location permission governs YourLocation. The store is saved once at the end,
        // not by each step.
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            applyCallSettingsWithPermission();
        } else {
            applyCallSettingsNoPermission();
        }
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
            applyContactsWithPermission();
        } else {
            applyContactsNoPermission();
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
            applyLocationWithPermission();
        } else {
            applyLocationNoPermission();
        }
        saveSettings();
    }
    //</editor-fold>

    //<editor-fold desc="Setting Flags">

    /**
     * Used to check whether there is a missed call flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasMissedCallsFlag() {
        // The item must exist in the store. The enabled getters tolerate a missing item, but the
        // flag methods dereference it directly.
        return settingsStore.getSetting(new SettingType("MissedCalls")).getFlag().getFlag() != -1;
    }

    /**
     * get the missed calls flag
     *
     * @return a setting flag
     */
    public SettingFlag getMissedCallsFlag() {
        return settingsStore.getSetting(new SettingType("MissedCalls")).getFlag();
    }

    /**
     * Used to check whether there is a completed call flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasCompletedCallsFlag() {
        return settingsStore.getSetting(new SettingType("CompletedCalls")).getFlag().getFlag() != -1;
    }

    /**
     * Used to check whether there is a dismissed call flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasDismissedCallsFlag() {
        return settingsStore.getSetting(new SettingType("DismissedCalls")).getFlag().getFlag() != -1;
    }

    /**
     * get the completed calls flag
     *
     * @return a setting flag
     */
    public SettingFlag getCompletedCallsFlag() {
        return settingsStore.getSetting(new SettingType("CompletedCalls")).getFlag();
    }

    /**
     * get the dismissed calls flag
     *
     * @return a setting flag
     */
    public SettingFlag getDismissedCallsFlag() {
        return settingsStore.getSetting(new SettingType("DismissedCalls")).getFlag();
    }

    /**
     * Used to check whether there is a unknown call flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasUnknownCallsFlag() {
        return settingsStore.getSetting(new SettingType("UnknownCalls")).getFlag().getFlag() != -1;
    }

    /**
     * get the unknown calls flag
     *
     * @return a setting flag
     */
    public SettingFlag getUnknownCallsFlag() {
        return settingsStore.getSetting(new SettingType("UnknownCalls")).getFlag();
    }

    /**
     * Used to check whether there is a contacts flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasContactsFlag() {
        return settingsStore.getSetting(new SettingType("Contacts")).getFlag().getFlag() != -1;
    }

    /**
     * get the contacts flag
     *
     * @return a setting flag
     */
    public SettingFlag getContactsFlag() {
        return settingsStore.getSetting(new SettingType("Contacts")).getFlag();
    }

    /**
     * Check if the "Contacts" setting is default
     *
     * @return true if it is on default, false if not.
     */
    public boolean isContactsDefault() {
        return settingsStore.getSetting(new SettingType("Contacts")).isDefault();
    }

    /**
     * Used to check whether there is a your location flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasYourLocationFlag() {
        return settingsStore.getSetting(new SettingType("YourLocation")).getFlag().getFlag() != -1;
    }

    /**
     * get the your location flag
     *
     * @return a setting flag
     */
    public SettingFlag getYourLocationFlag() {
        return settingsStore.getSetting(new SettingType("YourLocation")).getFlag();
    }

    /**
     * Used to check whether there is a show reminder flag or not.
     *
     * @return true if a flag exists.
     */
    public boolean hasShowReminderFlag() {
        return settingsStore.getSetting(new SettingType("ShowReminder")).getFlag().getFlag() != -1;
    }

    /**
     * get the show reminder flag
     *
     * @return a setting flag
     */
    public SettingFlag getShowReminderFlag() {
        return settingsStore.getSetting(new SettingType("ShowReminder")).getFlag();
    }


    /**
     * Sets a flag for a setting.
     */
    public void setFlag(SettingType type, SettingFlag flag) {
        // Writes through the item's flag setting. setFlags below replaces the whole flag list
        // instead.
        settingsStore.getSetting(type).getFlagSetting().setFlag(flag);
    }

    /**
     * Check whether there are any call settings enabled
     **/
    public boolean isAnyCallSettingEnabled() {
        // If all four call types carry flag 4, this returns false whatever their enabled state.
        // Otherwise any enabled type gives true. The non-short-circuit `|` calls all four getters.
        if (getMissedCallsFlag().getFlag() == 4
                && getCompletedCallsFlag().getFlag() == 4
                && getDismissedCallsFlag().getFlag() == 4
                && getUnknownCallsFlag().getFlag() == 4) {
            return false;
        }
        //Return true if any one of the settings are enabled.
        return isMissedCallsEnabled()
                | isCompletedCallsEnabled()
                | isDismissedCallsEnabled()
                | isUnknownCallsEnabled();
    }

    /**
     * Check whether all call and contact settings are disabled,
     * true if all of them are disabled.
     */
    public boolean areAllBlockingDisabled() {
        // This includes Contacts, unlike areCallTypesDisabled.
        return !isDismissedCallsEnabled()
                && !isContactsEnabled()
                && !isMissedCallsEnabled()
                && !isCompletedCallsEnabled()
                && !isUnknownCallsEnabled();
    }

    /**
     * Check if all call type settings are disabled,
     * true if all call type settings are disabled.
     */
    public boolean areCallTypesDisabled() {
        return !isDismissedCallsEnabled()
                && !isMissedCallsEnabled()
                && !isCompletedCallsEnabled()
                && !isUnknownCallsEnabled();
    }

    /**
     * Check if any call type settings are disabled,
     * true if one or more are disabled
     */
    public boolean isAnyCallTypeDisabled() {
        return !isDismissedCallsEnabled()
                || !isMissedCallsEnabled()
                || !isCompletedCallsEnabled()
                || !isUnknownCallsEnabled();
    }

    public boolean isAnyCallTypeDisabledByFlag() {
        // True only when some call type is both disabled and carries flag 4. A disabled type with
        // any other flag does not count.
        return ((!isDismissedCallsEnabled() && getDismissedCallsFlag().getFlag() == 4))
                || ((!isMissedCallsEnabled() && getMissedCallsFlag().getFlag() == 4))
                || ((!isCompletedCallsEnabled() && getCompletedCallsFlag().getFlag() == 4))
                || ((!isUnknownCallsEnabled() && getUnknownCallsFlag().getFlag() == 4));
    }


    /**
     * Enable all call type settings.
     */
    public void enableAllCallTypes() {
        setMissedCallsEnabled(true);
        setCompletedCallsEnabled(true);
        setDismissedCallsEnabled(true);
        setUnknownCallsEnabled(true);
    }

    /**
     * Disable all call type settings.
     */
    public void disableAllCallTypes() {
        setMissedCallsEnabled(false);
        setCompletedCallsEnabled(false);
        setDismissedCallsEnabled(false);
        setUnknownCallsEnabled(false);
    }

    //</editor-fold>

    //<editor-fold desc="Other Functions">
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nSettingsHandler {").append("\n");

        sb.append("  ").append(settingsStore.toString()).append("\n");

        sb.append('}');
        return sb.toString();
    }

    public void setFlags(SettingType type, SettingFlag... flags) {
        settingsStore.getSetting(type).setFlags(flags);
    }
    //</editor-fold>

    public void resetSettings() {
        // Neither reset nor load saves, and defaults are only added by the constructor, which runs
        // once.
        settingsStore.reset();
    }

    public void loadSettings() {
        settingsStore.load();
    }
}
