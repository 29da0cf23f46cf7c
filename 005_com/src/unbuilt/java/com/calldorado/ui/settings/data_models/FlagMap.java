/*
 * Keeps a set of setting flags keyed by their integer value, each mapped to its name, and converts
 * the set to and from a JSON array through SettingFlag. The value -1 acts as a "no flag" entry.
 * addFlag stores -1 only when the map is empty and drops it as soon as any other flag arrives,
 * while removeFlag puts it back when the last flag goes. So a map built from empty through these
 * methods holds either -1 alone or only other flags.
 */
package com.calldorado.ui.settings.data_models;

import com.calldorado.log.Logger;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlagMap extends HashMap<Integer, String> implements Serializable {
    private static final String TAG = "esR";

    /**
     * Entries that are not JSON objects are logged and skipped instead of stopping the parse. An
     * empty array gives an empty map with no -1 entry, since put is used directly instead of
     * addFlag.
     */
    public static FlagMap fromJsonArray(JSONArray flags) {
        FlagMap flagMap = new FlagMap();
        for (int i = 0; i < flags.length(); i++) {
            JSONObject jsonFlag = null;
            try {
                jsonFlag = flags.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonFlag != null) {

                Integer flag = SettingFlag.flagFromJson(jsonFlag);

                flagMap.put(flag, SettingFlag.fromValue(flag).getName());
            } else {
                Logger.w(TAG, "getAsList: flag is null");
            }
        }

        return flagMap;
    }

    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // HashMap keeps no key order, so the order of the resulting array is not fixed.
        for (int key : this.keySet()) {
            jsonArray.put(SettingFlag.fromValue(key).toJson());
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SettingFlagsMap { ");
        for (int key : this.keySet()) {
            // Every entry is followed by a comma, including the last one.
            sb.append(SettingFlag.fromValue(key).toString()).append(",");
        }
        sb.append(" }");
        return sb.toString();
    }

    // Priority: server, permission, EULA, publisher; no flag when none is set
    public SettingFlag getPrimaryFlag() {
        if (this.containsKey(2)) {
            return new SettingFlag(2);
        }
        if (this.containsKey(1)) {
            return new SettingFlag(1);
        }
        if (this.containsKey(0)) {
            return new SettingFlag(0);
        }
        if (this.containsKey(3)) {
            return new SettingFlag(3);
        }
        return new SettingFlag(-1);
    }

    public void addFlag(SettingFlag flag) {
        // -1 is stored only when nothing else is present, so adding it to a map that already has
        // real flags does nothing.
        if (flag.getValue() == -1) {
            if (this.isEmpty()) {
                this.put(flag.getValue(), flag.getName());
            }
        } else {
            // Any real flag replaces the -1 entry; for example, {-1} plus flag 2 becomes {2}.
            this.remove(Integer.valueOf(-1));
            this.put(flag.getValue(), flag.getName());
        }
    }

    public void addFlags(SettingFlag... flags) {
        for (SettingFlag flag : flags) {
            addFlag(flag);
        }
    }

    public void removeFlag(SettingFlag flag) {
        this.remove(Integer.valueOf(flag.getValue()));
        // Stops the map from ending up empty: removing flag 2 from {2} leaves {-1}.
        if (this.isEmpty()) {
            this.addFlag(new SettingFlag(-1));
        }
    }
}
