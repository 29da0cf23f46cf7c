/*
 * Holds the flags on one setting as a map from flag code to flag name, where -1 is a placeholder
 * for "no real flag". addFlag and removeFlag keep that placeholder on its own: adding a real flag
 * drops it, and removing the last flag restores it. The map converts to and from a JSON array of
 * flag objects. When a single flag is needed, it picks one primary flag by a fixed priority.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

public class SettingFlagMap extends HashMap<Integer, String> implements Serializable {
    private static final String TAG = "YAx";

    public static SettingFlagMap fromJson(JSONArray arr) {
        SettingFlagMap map = new SettingFlagMap();
        for (int i = 0; i < arr.length(); i++) {

            JSONObject object = null;
            try {
                object = arr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                Integer j = SettingFlag.flagFromJson(object);
                SettingFlag flag = SettingFlag.fromValue(j);
                // The key is the raw code, but the name comes from the normalised flag, so
                // {"flag":7} stores 7 -> NO_FLAG. Entries are put in directly rather than through
                // addFlag.
                map.put(j, flag.getName());
            } else {
                ClogLogger.logError(TAG, "getAsList: flag is null");
            }
        }
        return map;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Integer key : keySet()) {
            array.put(SettingFlag.fromValue(key).toJson());
        }
        return array;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingFlagsMap { ");
        for (Integer key : keySet()) {
            sb.append(SettingFlag.fromValue(key).toString()).append(",");
        }
        sb.append(" }");
        return sb.toString();
    }

    // Server outranks permission, then EULA, then publisher
    public SettingFlag getPrimaryFlag() {
        if (containsKey(2)) {
            return new SettingFlag(2);
        } else if (containsKey(1)) {
            return new SettingFlag(1);
        } else if (containsKey(0)) {
            return new SettingFlag(0);
        } else if (containsKey(3)) {
            return new SettingFlag(3);
        }
        // Reached when the map is empty or holds only -1 or codes outside 0..3.
        return new SettingFlag(-1);
    }

    public void addFlag(SettingFlag flag) {
        if (flag.getValue() == -1) {
            // The placeholder never sits beside real flags: if the map holds {2}, adding -1 leaves
            // it as {2}.
            if (isEmpty()) {
                put(flag.getValue(), flag.getName());
            }
        } else {
            remove(Integer.valueOf(-1));
            put(flag.getValue(), flag.getName());
        }
    }

    public void addFlags(SettingFlag... flags) {
        for (SettingFlag flag : flags) {
            addFlag(flag);
        }
    }

    public void removeFlag(SettingFlag flag) {
        remove(Integer.valueOf(flag.getValue()));
        if (isEmpty()) {
            addFlag(new SettingFlag(-1));
        }
    }
}
