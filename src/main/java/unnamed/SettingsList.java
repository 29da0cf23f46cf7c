/*
 * List of SettingModel entries persisted as one JSON array string under user_settings_key in the
 * private shared preferences file cdo_user_settings_pref. load parses that string into models,
 * skipping entries that fail. save serializes every model and overwrites the stored string.
 * Helpers find an entry by type name, check whether a type name is present, and strip the EULA
 * flag from all entries.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.settings.data_models.SettingType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for saving and loading settings
 */
public class SettingsList extends ArrayList<SettingModel> implements Serializable {

    private final static String TAG = "SettingsList";

    public static SettingsList load(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cdo_user_settings_pref", Context.MODE_PRIVATE);
        // The empty default cannot be parsed as an array, so before the first save load returns an
        // empty list.
        String jsonString = pref.getString("user_settings_key", "");

        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SettingsList items = new SettingsList();
        if (array != null) {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // A bad element is skipped on its own, and the remaining elements still load.
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        SettingModel st = SettingModel.fromJson(obj);
                        items.add(st);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return items;
    }

    public static void save(Context context, SettingsList list) {
        SharedPreferences pref = context.getSharedPreferences("cdo_user_settings_pref", Context.MODE_PRIVATE);
        JSONArray array = new JSONArray();

        for (SettingModel model : list) {
            array.put(model.toJson());
        }

        // apply writes asynchronously, and the new array fully replaces the previous value, so
        // entries missing from the list are dropped.
        pref.edit().putString("user_settings_key", array.toString()).apply();
        ALog.INSTANCE.d(TAG, "saveListAsJson: " + array.toString());
    }

    public SettingModel findByType(SettingType type) {
        for (SettingModel model : this) {
            // Case-insensitive match returning the first hit, or null when none matches; every
            // stored model must have a non-null type.
            if (model.getType().getName().equalsIgnoreCase(type.getName())) {
                return model;
            }
        }

        return null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingsList { ");
        sb.append("\n");
        for (SettingModel model : this) {
            sb.append("     ").append(model.toString()).append("\n");
        }
        sb.append(" }");
        return sb.toString();
    }

    public void resetFlags() {
        for (SettingModel model : this) {
            // A fresh EULA flag is built for each model; what counts as a match is up to
            // SettingFlagMap.removeFlag.
            model.getFlagList().removeFlag(new SettingFlag(SettingFlag.EULA));
        }
    }

    public boolean containsType(String type) {
        for (SettingModel model : this) {
            // Unlike findByType, this comparison is case-sensitive.
            if (model.getType().getName().equals(type)) {
                return true;
            }
        }

        return false;
    }
}
