/*
 * Keeps the user's setting entries as a list and persists them as one JSON array string in private
 * shared preferences. load rebuilds the list entry by entry, save writes it back, and the lookup
 * helpers match entries by their setting type string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsList extends ArrayList implements Serializable {

    private static final String TAG = "yFa";

    public static SettingsList load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cdo_user_settings_pref", Context.MODE_PRIVATE);
        final String prefKeyUserSettings = "user_settings_key";

        // A missing value defaults to "", which the JSONArray constructor rejects, so nothing
        // saved yet yields an empty list rather than null.
        JSONArray jsonFlags = null;
        try {
            jsonFlags = new JSONArray(prefs.getString(prefKeyUserSettings, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SettingsList settingsList = new SettingsList();
        if (jsonFlags != null) {
            if (jsonFlags.length() > 0) {
                for (int i = 0; i < jsonFlags.length(); i++) {
                    try {
                        // An element that fails to parse is skipped, and the rest still load.
                        settingsList.add(SettingEntry.fromJson(jsonFlags.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return settingsList;
    }

    public static void save(Context context, SettingsList settingsList) {
        SharedPreferences prefs = context.getSharedPreferences("cdo_user_settings_pref",
                Context.MODE_PRIVATE);
        final String prefKeyUserSettings = "user_settings_key";
        JSONArray jsonFlags = new JSONArray();
        for (SettingEntry entry : (Iterable<SettingEntry>) settingsList) {
            jsonFlags.put(entry.toJson());
        }
        // apply() updates the preferences in memory at once and writes to disk in the background,
        // so no result is reported.
        prefs.edit().putString(prefKeyUserSettings, jsonFlags.toString()).apply();
        DebugLog.d(TAG, "saveListAsJson: " + jsonFlags.toString());
    }

    /**
     * Matches type strings ignoring case and returns the first hit, or null when none matches.
     * containsKey below compares case-sensitively, so the two can disagree on, say, "Foo" and
     * "foo".
     */
    public SettingEntry findByKey(SettingType settingType) {
        for (SettingEntry entry : (Iterable<SettingEntry>) this) {
            if (entry.getSettingType().getType().equalsIgnoreCase(settingType.getType()))
                return entry;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SettingsList { ").append("\n");
        for (SettingEntry entry : (Iterable<SettingEntry>) this) {
            sb.append("     ").append(entry.toString()).append("\n");
        }
        sb.append(" }");
        return sb.toString();
    }

    public void resetFlags() {
        for (SettingEntry entry : (Iterable<SettingEntry>) this) {
            // Each entry gets its own new SettingFlag(0), so no two entries share a flag object.
            entry.getSetting().setFlag(new SettingFlag(0));
        }
    }

    public boolean containsKey(String key) {
        for (SettingEntry entry : (Iterable<SettingEntry>) this) {
            if (entry.getSettingType().getType().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
