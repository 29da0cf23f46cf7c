/*
 * Holds a set of setting flags keyed by integer, each mapped to a string taken from SettingFlag,
 * and converts them to and from a JSON array. Flag -1 works as a placeholder. addFlag adds it only
 * to an empty map and drops it when any other flag is added. removeFlag restores it once the last
 * flag is gone. highestFlag picks one present key by a fixed precedence.
 */
package unnamed;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlagsMap extends HashMap<Integer, String> implements Serializable {

    private static final String TAG = "zTW";

    /**
     * Each element that can be read as a JSON object becomes a key through SettingFlag.ptk.
     * Elements that fail are printed and logged, then skipped. A repeated key keeps the value from
     * its last occurrence.
     */
    public static SettingFlagsMap fromJsonArray(JSONArray array) {
        SettingFlagsMap map = new SettingFlagsMap();

        for (int i = 0; i < array.length(); i++) {
            JSONObject flagObj = null;

            try {
                flagObj = array.getJSONObject(i);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            if (flagObj != null) {
                Integer flag = SettingFlag.ptk(flagObj);
                // The stored value is looked up again from the key, so it does not depend on any
                // string field in the JSON object.
                map.put(flag, SettingFlag.ptk(flag.intValue()).l0b());
            } else {
                DebugLog.log(TAG, "getAsList: flag is null");
            }
        }

        return map;
    }

    public JSONArray toJsonArray() {
        JSONArray arr = new JSONArray();

        for (Integer flag : this.keySet()) {
            // HashMap iteration order is not fixed, so the array order can differ from the order
            // the flags were added.
            arr.put(SettingFlag.ptk(flag.intValue()).Ok6());
        }

        return arr;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SettingFlagsMap { ");

        // Every entry is followed by a comma, including the last one.
        for (Integer flag : this.keySet()) {
            sb.append(SettingFlag.ptk(flag.intValue()).toString()).append(",");
        }

        sb.append(" }");

        return sb.toString();
    }

    /**
     * Precedence is 2, then 1, then 0, then 3, no matter what else is present. For example, keys
     * {0, 3} give flag 0, and keys {3, -1} give flag 3. When none of these keys is present, a new
     * flag -1 is returned.
     */
    public SettingFlag highestFlag() {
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

    /**
     * A -1 flag is stored only into an empty map. Any other flag first evicts -1, so -1 never sits
     * beside a real flag when changes go through this method.
     */
    public void addFlag(SettingFlag flag) {
        if (flag.ptk() == -1) {
            if (this.isEmpty()) {
                this.put(flag.ptk(), flag.l0b());
            }
        } else {
            this.remove(Integer.valueOf(-1));
            this.put(flag.ptk(), flag.l0b());
        }
    }

    public void addFlags(SettingFlag... flags) {
        for (SettingFlag flag : flags) {
            addFlag(flag);
        }
    }

    public void removeFlag(SettingFlag flag) {
        // If this removes the last key, the map is refilled with the -1 placeholder, so removing
        // every flag leaves exactly {-1}.
        this.remove(Integer.valueOf(flag.ptk()));

        if (this.isEmpty()) {
            addFlag(new SettingFlag(-1));
        }
    }
}
