/*
 * Keeps the persisted list of user settings: four call types, tutorials and DarkMode. One shared
 * instance loads the list through SettingList, seeds defaults when the list is empty, and serves
 * getters and setters that look entries up by SettingType. State setters save after every change,
 * while flag helpers change only memory and need a later save(), as refreshPermissionFlags does.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.calldorado.permissions.PermissionUtils;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.settings.data_models.SettingList;
import com.calldorado.ui.settings.data_models.SettingModel;
import com.calldorado.ui.settings.data_models.SettingType;

public class SettingsHandler {
    private static SettingsHandler instance= null;

    private SettingList settings;
    /**
     * Used for every load, save and flag-label lookup for the life of the instance.
     */
    private Context context;

    private SettingsHandler(Context context) {
        if(context == null)
            return;

        this.context = context;

        settings = SettingList.load(context);
        // An empty list gets the full defaults. A non-empty list without a DarkMode entry gets
        // one, built as in the defaults, and is saved at once.
        if(settings.isEmpty())
            addDefaultSettings();
        else if(!settings.hasType("DarkMode"))
        {
            settings.add(new SettingModel(new SettingType("DarkMode"), false , new SettingFlag(-1),false));
            save();
        }
    }

    /**
     * Initializes the default SettingModels for the App.
     */
    private void addDefaultSettings() {
        // Call types and tutorials are created with both booleans true and DarkMode with both
        // false. Every entry starts with flag -1, which the has*Flag methods read as no flag.
        settings.add(new SettingModel(new SettingType("MissedCalls"), true, new SettingFlag(-1),true));
        settings.add(new SettingModel(new SettingType("CompletedCalls"), true, new SettingFlag(-1),true));
        settings.add(new SettingModel(new SettingType("DismissedCalls"), true, new SettingFlag(-1),true));
        settings.add(new SettingModel(new SettingType("UnknownCalls"), true, new SettingFlag(-1),true));
        settings.add(new SettingModel(new SettingType("tutorials"), true, new SettingFlag(-1),true));
        settings.add(new SettingModel(new SettingType("DarkMode"), false, new SettingFlag(-1),false));

        // Saved immediately so the next load finds a non-empty list and skips the defaults.
        save();
    }

    public static SettingsHandler getInstance(Context context) {
        // The unlocked test skips the lock once an instance exists. The test inside the lock makes
        // a thread that waited reuse an instance built meanwhile. With a null Context and no
        // instance yet, it returns null.
        if (instance == null && context != null)
        {
            synchronized (SettingsHandler.class)
            {
                if (instance == null)
                {
                    instance = new SettingsHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Used when READ_PHONE_STATE is missing. Each call type's current flag becomes 1, so every
     * has*Flag method returns true. Nothing is saved here.
     */
    private void setCallFlagsWithoutPermission() {
        settings.findByType(new SettingType("MissedCalls")).setFlags(new SettingFlag(1));
        settings.findByType(new SettingType("CompletedCalls")).setFlags(new SettingFlag (1));
        settings.findByType(new SettingType("DismissedCalls")).setFlags(new SettingFlag(1));
        settings.findByType(new SettingType("UnknownCalls")).setFlags(new SettingFlag(1));
    }

    /**
     * Used when READ_PHONE_STATE is granted. It adds flag 1 to each call type's flag map, then
     * sets each current flag to -1, so the has*Flag methods return false.
     */
    private void initCallFlags() {
        setFlagForType(new SettingType("MissedCalls"), new SettingFlag(1));
        setFlagForType(new SettingType("CompletedCalls"), new SettingFlag(1));
        setFlagForType(new SettingType("DismissedCalls"), new SettingFlag(1));
        setFlagForType(new SettingType("UnknownCalls"), new SettingFlag(1));

        settings.findByType(new SettingType("MissedCalls")).setFlags(new SettingFlag(-1));
        settings.findByType(new SettingType("CompletedCalls")).setFlags(new SettingFlag (-1));
        settings.findByType(new SettingType("DismissedCalls")).setFlags(new SettingFlag(-1));
        settings.findByType(new SettingType("UnknownCalls")).setFlags(new SettingFlag(-1));
    }


    /**
     * A missing entry counts as enabled: a null from findByType short-circuits to true, otherwise
     * the stored state is returned. Every is*Enabled getter below, DarkMode included, follows this
     * rule.
     */
    public boolean isMissedCallsEnabled() {
        SettingModel missedCall;

        return (missedCall = settings.findByType(new SettingType("MissedCalls"))) == null || missedCall.getState();
    }

    /**
     * Changes the state only if the entry exists but saves in either case, as do the other state
     * setters.
     */
    public void setMissedCallsEnabled(boolean mMissedCallSetting) {
        SettingModel missedCall;
        if ((missedCall = settings.findByType(new SettingType("MissedCalls"))) != null)
            missedCall.setState(mMissedCallSetting);

        save();
    }

    public boolean isCompletedCallsEnabled() {
        SettingModel settingModel;
        return (settingModel = settings.findByType(new SettingType("CompletedCalls"))) == null || settingModel.getState();
    }

    public void setCompletedCallsEnabled(boolean mCompletedCallSetting) {
        SettingModel setting;
        if ((setting = settings.findByType(new SettingType("CompletedCalls"))) != null)
            setting.setState(mCompletedCallSetting);

        save();
    }

    public boolean isDismissedCallsEnabled() {
        SettingModel settingModel;
        return (settingModel = settings.findByType(new SettingType("DismissedCalls"))) == null || settingModel.getState();
    }

    public void setDismissedCallsEnabled(boolean mNoAnswerCallSetting) {
        SettingModel setting;
        if ((setting = settings.findByType(new SettingType("DismissedCalls"))) != null)
            setting.setState(mNoAnswerCallSetting);

        save();
    }

    public boolean isUnknownCallsEnabled() {
        SettingModel unknownCall;
        return (unknownCall = settings.findByType(new SettingType("UnknownCalls"))) == null || unknownCall.getState();
    }

    public void setUnknownCallsEnabled(boolean mUnknownCallSetting) {
        SettingModel unknownCall;
        if ((unknownCall = settings.findByType(new SettingType("UnknownCalls"))) != null)
            unknownCall.setState(mUnknownCallSetting);

        save();
    }

    public boolean isDarkModeEnabled()
    {
        SettingModel settingModel;
        return (settingModel = settings.findByType(new SettingType("DarkMode"))) == null || settingModel.getState();
    }

    public void setDarkModeEnabled(boolean mDarkModeSetting)
    {
        SettingModel settingModel;
        if ((settingModel = settings.findByType(new SettingType("DarkMode"))) != null)
            settingModel.setState(mDarkModeSetting);

        save();
    }

    /**
     * Writes the whole in-memory list through SettingList. The flag setters and clearSettings rely
     * on a later call here to persist.
     */
    public void save() {
        SettingList.save(context, settings);
    }

    public String getFlagText(SettingFlag flag) {
        return SettingFlag.getLabel(context, flag);
    }

    /**
     * Picks the flag set by whether READ_PHONE_STATE is granted at call time and saves, so calling
     * it again after a permission change updates the flags.
     */
    public void refreshPermissionFlags() {
        if (PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE))
            initCallFlags();
        else
            setCallFlagsWithoutPermission();

        save();
    }

    /**
     * Compares against -1, the no-flag value. Unlike the is/set methods, this does not allow for a
     * missing entry, so MissedCalls must exist; the other has/get flag methods need their entries
     * in the same way.
     */
    public boolean hasMissedCallsFlag() {
        return settings.findByType(new SettingType("MissedCalls")).getFlag().getValue() != -1;
    }

    public SettingFlag getMissedCallsFlag() {
        return settings.findByType(new SettingType("MissedCalls")).getFlag();
    }

    public boolean hasCompletedCallsFlag() {
        return settings.findByType(new SettingType("CompletedCalls")).getFlag().getValue() != -1;
    }

    public SettingFlag getCompletedCallsFlag() {
        return settings.findByType(new SettingType("CompletedCalls")).getFlag();
    }

    public boolean hasDismissedCallsFlag() {
        return settings.findByType(new SettingType("DismissedCalls")).getFlag().getValue() != -1;
    }

    public SettingFlag getDismissedCallsFlag() {
        return settings.findByType(new SettingType("DismissedCalls")).getFlag();
    }

    public boolean hasUnknownCallsFlag() {
        return settings.findByType(new SettingType("UnknownCalls")).getFlag().getValue() != -1;
    }

    public SettingFlag getUnknownCallsFlag() {
        return settings.findByType(new SettingType("UnknownCalls")).getFlag();
    }

    /**
     * Adds the flag to the entry's flag map instead of replacing its current flags, and does not
     * save.
     */
    public void setFlagForType(SettingType mType, SettingFlag flag) {
        settings.findByType(mType).getFlagMap().addFlag(flag);
    }

    public boolean isAnyCallSettingEnabled(){
        // The non-short-circuit | runs all four lookups. The result is true if at least one call
        // type is enabled.
        return isMissedCallsEnabled() | isCompletedCallsEnabled() | isDismissedCallsEnabled() | isUnknownCallsEnabled();
    }

    public boolean isAllCallSettingsDisabled(){
        // True only when all four call types are off, with a missing entry counting as on.
        // isNoCallSettingEnabled below gives the same answer.
        return !isDismissedCallsEnabled() && !isMissedCallsEnabled() && !isCompletedCallsEnabled() && !isUnknownCallsEnabled();
    }

    public boolean isNoCallSettingEnabled(){
        return !isDismissedCallsEnabled() && !isMissedCallsEnabled() && !isCompletedCallsEnabled() && !isUnknownCallsEnabled();
    }

    public boolean isAnyCallSettingDisabled() {
        // True when at least one call type is off. With MissedCalls off and the rest on, it
        // returns true, and so does isAnyCallSettingEnabled.
        return !(isDismissedCallsEnabled() && isMissedCallsEnabled() && isCompletedCallsEnabled() && isUnknownCallsEnabled());
    }

    /**
     * Enables ALL Call Settings
     */
    public void enableAllCallSettings() {
        // Each setter saves on its own, so the list is written four times.
        setMissedCallsEnabled(true);
        setCompletedCallsEnabled(true);
        setDismissedCallsEnabled(true);
        setUnknownCallsEnabled(true);
    }

    /**
     * Disables ALL Call Settings
     */
    public void disableAllCallSettings() {
        setMissedCallsEnabled(false);
        setCompletedCallsEnabled(false);
        setDismissedCallsEnabled(false);
        setUnknownCallsEnabled(false);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("\nSettingsHandler {").append("\n");
        builder.append("  ").append(settings.toString()).append("\n");
        builder.append("}");

        return builder.toString();
    }

    /**
     * Replaces the entry's flags with the given ones. The entry must exist, and nothing is saved
     * here.
     */
    public void setFlagsForType(SettingType settingType , SettingFlag... settingFlags) {
        settings.findByType(settingType).setFlags(settingFlags);
    }

    public void clearSettings() {
        // Delegates to SettingList.clearFlags in memory only; call save() to persist.
        settings.clearFlags();
    }
}
