/*
 * Keeps one lazily created handler that loads the stored settings list on first use, fills in
 * defaults or a missing DarkMode entry, and then answers and updates per-type settings. The
 * is*Enabled getters look up an entry with findByType, which ignores case, and treat a missing
 * entry as on. Setters change the in-memory model and then write the whole list back.
 * applyPermissionState checks READ_PHONE_STATE and sets or clears the permission flag on the four
 * call types before saving. The flag accessors assume their entry exists. The context from the
 * first getInstance call is kept and used for every save, for flag names and for the permission
 * check.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.settings.data_models.SettingType;

/**
 * Process-wide holder of the persisted SettingsList. Every setter writes the whole list back to
 * preferences.
 */
public class SettingsHandler {

    /**
     * The single shared handler, created at most once under the class lock in getInstance.
     */
    private static SettingsHandler instance;
    /**
     * Context from the first getInstance call that passed one. Later calls never replace it.
     */
    private Context context;
    /**
     * In-memory list that every getter reads and every setter changes. Only saveSettings writes it
     * back.
     */
    private SettingsList settingsList;

    private SettingsHandler(Context context) {
        // A null context leaves both fields null, but getInstance never passes one.
        if (context == null) return;
        this.context = context;
        this.settingsList = SettingsList.load(context);
        // An empty list, whether from a first run or unreadable stored JSON, gets all defaults.
        // Otherwise DarkMode is appended and saved if a stored list lacks it.
        if (settingsList.isEmpty()) {
            populateDefaults();
        } else {
            // containsType is case-sensitive while findByType ignores case. A stored entry spelled
            // darkmode would still get a DarkMode entry appended, and lookups then return
            // whichever of the two comes first in the list.
            if (!settingsList.containsType("DarkMode")) {
                settingsList.add(new SettingModel(new SettingType("DarkMode"), false, new SettingFlag(SettingFlag.NO_FLAG), false));
                saveSettings();
            }
        }
    }

    /**
     * Nine entries are added in a fixed order. DarkMode is the only default whose state starts
     * false; all others start true.
     */
    private void populateDefaults() {
        settingsList.add(new SettingModel(new SettingType("MissedCalls"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("CompletedCalls"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("DismissedCalls"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("UnknownCalls"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("Contacts"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("YourLocation"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("ShowReminder"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("tutorials"), true, new SettingFlag(SettingFlag.NO_FLAG), true));
        settingsList.add(new SettingModel(new SettingType("DarkMode"), false, new SettingFlag(SettingFlag.NO_FLAG), false));
        // Saving at once means the next load finds a non-empty list and skips the defaults.
        saveSettings();
    }

    /**
     * A null context returns whatever instance exists, which is null before the first call with a
     * context.
     */
    public static SettingsHandler getInstance(Context context) {

        // This first check runs without the lock. The second check inside the lock stops two
        // threads that both saw null from each building a handler.
        if (instance == null && context != null) {

            synchronized (SettingsHandler.class) {
                if (instance == null) {
                    instance = new SettingsHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every call-type entry must exist, since findByType returns null for a missing one.
     */
    private void applyNoPermissionFlags() {
        settingsList.findByType(new SettingType("MissedCalls")).setFlags(new SettingFlag(SettingFlag.PERMISSION));
        settingsList.findByType(new SettingType("CompletedCalls")).setFlags(new SettingFlag(SettingFlag.PERMISSION));
        settingsList.findByType(new SettingType("DismissedCalls")).setFlags(new SettingFlag(SettingFlag.PERMISSION));
        settingsList.findByType(new SettingType("UnknownCalls")).setFlags(new SettingFlag(SettingFlag.PERMISSION));
    }

    /**
     * A missing entry counts as enabled. Only an explicit false state disables it.
     */
    public boolean isMissedCallsEnabled() {
        // findByType returns the first entry whose name matches ignoring case, or null.
        final SettingModel model = settingsList.findByType(new SettingType("MissedCalls"));
        if (model != null) {
            if (!model.getState()) {
                return false;
            }
        }
        return true;
    }

    public void setMissedCallsEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("MissedCalls"));
        if (model != null) {
            model.setState(enabled);
        }

        // Saves even when no entry was found.
        saveSettings();
    }

    /**
     * Same rule as missed calls: only an entry with state false gives false.
     */
    public boolean isCompletedCallsEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("CompletedCalls"));
        if (model != null) {
            if (!model.getState()) {
                return false;
            }
        }
        return true;
    }

    /**
     * As with the other setters, the list is saved even if no CompletedCalls entry was found.
     */
    public void setCompletedCallsEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("CompletedCalls"));
        if (model != null) {
            model.setState(enabled);
        }

        saveSettings();
    }

    public boolean isDismissedCallsEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("DismissedCalls"));
        if (model != null) {
            if (!model.getState()) {
                return false;
            }
        }
        return true;
    }

    public void setDismissedCallsEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("DismissedCalls"));
        if (model != null) {
            model.setState(enabled);
        }

        saveSettings();
    }

    public boolean isUnknownCallsEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("UnknownCalls"));
        if (model != null) {
            if (!model.getState()) {
                return false;
            }
        }
        return true;
    }

    public void setUnknownCallsEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("UnknownCalls"));
        if (model != null) {
            model.setState(enabled);
        }

        saveSettings();
    }

    /**
     * This single expression follows the same rule as the longer getters: null or a true state
     * gives true.
     */
    public boolean isContactsEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("Contacts"));
        return model == null || model.getState();
    }

    public void setContactsEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("Contacts"));
        if (model != null) {
            model.setState(enabled);
        }

        saveSettings();
    }

    /**
     * Same null-means-on rule. The default entry starts true.
     */
    public boolean isYourLocationEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("YourLocation"));
        return model == null || model.getState();
    }

    public boolean isTutorialsEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("tutorials"));
        return model == null || model.getState();
    }

    public boolean isShowReminderEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("ShowReminder"));
        return model == null || model.getState();
    }

    /**
     * The constructor makes sure a DarkMode entry exists with state false, so a fresh install
     * reads false. Only an absent entry would give true.
     */
    public boolean isDarkModeEnabled() {
        final SettingModel model = settingsList.findByType(new SettingType("DarkMode"));
        if (model != null) {
            if (!model.getState()) {
                return false;
            }
        }
        return true;
    }

    public void setDarkModeEnabled(boolean enabled) {
        final SettingModel model = settingsList.findByType(new SettingType("DarkMode"));
        if (model != null) {
            model.setState(enabled);
        }

        saveSettings();
    }


    /**
     * Serializes every model to a JSON array and hands it to SettingsList.save, which writes
     * asynchronously with apply().
     */
    public void saveSettings() {
        SettingsList.save(context, settingsList);
    }

    /**
     * Delegates to SettingFlag, using the context kept from the first getInstance call.
     */
    public String describeFlag(SettingFlag setting) {
        return SettingFlag.getLocalizedName(context, setting);
    }

    public void applyPermissionState() {

        // The permission is checked again on every call. The result picks which flag set goes on
        // the four call types.
        boolean isPermissionOk = PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
        if (isPermissionOk) {
            applyPermissionFlags();
        } else {
            applyNoPermissionFlags();
        }

        // The flag changes above are only in memory until this save.
        saveSettings();
    }

    /**
     * Throws if the entry is missing. Returns true when the primary flag's value is anything other
     * than -1.
     */
    public boolean hasMissedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("MissedCalls"));
        return model.getFlag().getFlag() != SettingFlag.NO_FLAG;
    }

    /**
     * Returns the model's primary flag. Like hasMissedCallsFlag, it throws NullPointerException if
     * no MissedCalls entry exists.
     */
    public SettingFlag getMissedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("MissedCalls"));
        return model.getFlag();
    }

    public boolean hasCompletedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("CompletedCalls"));
        return model.getFlag().getFlag() != SettingFlag.NO_FLAG;
    }

    public SettingFlag getCompletedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("CompletedCalls"));
        return model.getFlag();
    }

    public boolean hasDismissedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("DismissedCalls"));
        return model.getFlag().getFlag() != SettingFlag.NO_FLAG;
    }

    public SettingFlag getDismissedCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("DismissedCalls"));
        return model.getFlag();
    }

    public boolean hasUnknownCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("UnknownCalls"));
        return model.getFlag().getFlag() != SettingFlag.NO_FLAG;
    }

    public SettingFlag getUnknownCallsFlag() {
        final SettingModel model = settingsList.findByType(new SettingType("UnknownCalls"));
        return model.getFlag();
    }


    /**
     * Flag 1 is removed before -1 is added, and setFlags then recomputes enabled from the
     * resulting primary flag.
     */
    private void applyPermissionFlags() {
        // Remove permission flags
        setFlagFor(new SettingType("MissedCalls"), new SettingFlag(SettingFlag.PERMISSION));
        // Each setFlagFor call throws NullPointerException if that call type has no entry, leaving
        // the later types unchanged.
        setFlagFor(new SettingType("CompletedCalls"), new SettingFlag(SettingFlag.PERMISSION));
        setFlagFor(new SettingType("DismissedCalls"), new SettingFlag(SettingFlag.PERMISSION));
        setFlagFor(new SettingType("UnknownCalls"), new SettingFlag(SettingFlag.PERMISSION));

        settingsList.findByType(new SettingType("MissedCalls")).setFlags(new SettingFlag(SettingFlag.NO_FLAG));
        settingsList.findByType(new SettingType("CompletedCalls")).setFlags(new SettingFlag(SettingFlag.NO_FLAG));
        settingsList.findByType(new SettingType("DismissedCalls")).setFlags(new SettingFlag(SettingFlag.NO_FLAG));
        settingsList.findByType(new SettingType("UnknownCalls")).setFlags(new SettingFlag(SettingFlag.NO_FLAG));
    }

    /**
     * Removes the given flag rather than adding it. The entry for the type must exist.
     */
    public void setFlagFor(SettingType type, SettingFlag flag) {
        // The lookup ignores case and takes the first match. A null result makes the next line
        // throw.
        final SettingModel model = settingsList.findByType(type);
        model.getFlagList().removeFlag(flag);
    }

    /**
     * The result is false only when all four entries exist with state false. For example, if only
     * UnknownCalls is missing, it still counts as enabled and the result is true.
     */
    public boolean anyCallTypeEnabled() {
        // The non-short-circuit | evaluates all four getters.
        return isMissedCallsEnabled() | isCompletedCallsEnabled() | isDismissedCallsEnabled() | isUnknownCallsEnabled();
    }

    /**
     * True when at least one call type is off, the negation of all four being enabled.
     */
    public boolean anyCallTypeDisabled() {
        // With all four entries present and true the result is false. Setting any one of them
        // false makes it true. Missing entries count as enabled, so they never make this true.
        return !(isDismissedCallsEnabled() && isMissedCallsEnabled() && isCompletedCallsEnabled() && isUnknownCallsEnabled());
    }

    /**
     * @return boolean true if all call type settings are turned off
     */
    public boolean areAllCallTypesDisabled() {
        // A missing entry counts as enabled, so any absent call type makes this false. The &&
        // stops at the first enabled type, starting with DismissedCalls.
        return !isDismissedCallsEnabled() && !isMissedCallsEnabled() && !isCompletedCallsEnabled() && !isUnknownCallsEnabled();
    }

    /**
     * @return boolean true if all call type settings are turned off
     */
    public boolean areAllCallTypesOff() {
        // Same expression and result as areAllCallTypesDisabled.
        return !isDismissedCallsEnabled() && !isMissedCallsEnabled() && !isCompletedCallsEnabled() && !isUnknownCallsEnabled();
    }

    /**
     * True when all call types and contacts are off.
     */
    public boolean areAllBlockingDisabled() {
        // Contacts is checked second. If it is enabled, or missing, the chain stops there and
        // returns false.
        return !isDismissedCallsEnabled() && !isContactsEnabled() && !isMissedCallsEnabled() && !isCompletedCallsEnabled() && !isUnknownCallsEnabled();
    }

    /**
     * Each setter saves, so this writes preferences four times.
     */
    public void enableAllCallTypes() {
        setMissedCallsEnabled(true);
        setCompletedCallsEnabled(true);
        setDismissedCallsEnabled(true);
        setUnknownCallsEnabled(true);
    }

    public void disableAllCallTypes() {
        // Like enableAllCallTypes, each setter saves, so this makes four writes to preferences.
        setMissedCallsEnabled(false);
        setCompletedCallsEnabled(false);
        setDismissedCallsEnabled(false);
        setUnknownCallsEnabled(false);
    }

    @Override
    public String toString() {
        // The output is a newline, a header, and the list's own multi-line text, indented two
        // spaces only on its first line, then a closing brace.
        final StringBuilder sb = new StringBuilder();
        sb.append("\nSettingsHandler {").append("\n");
        sb.append("  ").append(settingsList.toString()).append("\n");
        sb.append('}');
        return sb.toString();
    }

    public void setFlags(SettingType type, SettingFlag... flags) {
        // Throws NullPointerException if the type has no entry. Nothing is saved here; call
        // saveSettings to persist.
        SettingModel model = settingsList.findByType(type);
        model.setFlags(flags);
    }

    /**
     * Changes stay in memory until saveSettings() is called.
     */
    public void resetAllFlags() {
        // Delegates to SettingsList.resetFlags, which removes the EULA flag from every model.
        settingsList.resetFlags();
    }
}
