/*
 * Keeps the user's settings as a list of SettingModel entries and stores the whole list as one
 * JSON array string in private shared preferences. load and save use the same preference file and
 * key, so the next load reads back what save wrote. Lookups find entries by their type name.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.calldorado.log.ClogLogger;

public class SettingList extends ArrayList<SettingModel> implements Serializable {
    private static final String TAG = "W7Z";

    public static SettingList load(Context context) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences("cdo_user_settings_pref",
                Context.MODE_PRIVATE);

        JSONArray array = null;
        try {
            array = new JSONArray(mSharedPreferences.getString("user_settings_key", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SettingList list = new SettingList();
        // If the stored text is absent or does not parse, array stays null and an empty list is
        // returned. An element that fails to read is skipped, and the remaining elements are still
        // loaded.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(SettingModel.fromJson(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    // We save the setting to a json format and add it to shared preference
    public static void save(Context context, SettingList settingList) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("cdo_user_settings_pref",
                Context.MODE_PRIVATE);
        JSONArray allMod = new JSONArray();

        for (SettingModel model : settingList) {
            allMod.put(model.toJson());
        }
        // apply writes asynchronously, so the new value is visible in memory at once but reaches
        // disk later.
        mSharedPreferences.edit().putString("user_settings_key", allMod.toString()).apply();
        ClogLogger.logDebug(TAG, "saveListAsJson: " + allMod.toString());
    }

    public SettingModel findByType(SettingType type) {
        for (SettingModel model : this) {
            // The match ignores case and returns the first matching model, or null when none
            // matches.
            if (model.getType().getName().equalsIgnoreCase(type.getName())) {
                return model;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingsList { ").append("\n");
        for (SettingModel model : this) {
            sb.append("     ").append(model.toString()).append("\n");
        }
        sb.append(" }");
        return sb.toString();
    }


    public void clearFlags() {
        for (SettingModel settingModel : this) {
            // Only the EULA flag (0) is removed from each model. A model left with no flags gets
            // the -1 placeholder back.
            settingModel.getFlagMap().removeFlag(new SettingFlag(0));
        }
    }

    public boolean hasType(String spamBlacklist) {
        for (SettingModel model : this) {
            // Unlike findByType, this comparison is case-sensitive.
            if (model.getType().getName().equals(spamBlacklist)) {
                return true;
            }
        }
        return false;
    }
}
