/*
 * Keeps setting flag codes as keys, each mapped to its name, and converts them to and from JSON
 * arrays of flag objects. addFlag, addFlags and removeFlag use the NO_FLAG code as a placeholder:
 * adding a real flag removes it, and removing the last flag puts it back. getPrimaryFlag picks one
 * flag by fixed priority.
 */
package unnamed;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.settings.data_models.SettingFlag;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlagMap extends HashMap implements Serializable {

    private static final String TAG = "SettingFlagMap";

    public static SettingFlagMap fromJsonArray(JSONArray array) {
        JSONObject object;
        SettingFlagMap settingFlagMap = new SettingFlagMap();
        // Elements that are not JSON objects are logged and skipped; a code seen twice keeps one
        // entry, since put replaces it.
        for (int i = 0; i < array.length(); i++) {
            try {
                object = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();

                object = null;
            }
            if (object != null) {
                Integer flagFromJson = SettingFlag.flagFromJson(object);
                settingFlagMap.put(flagFromJson, SettingFlag.fromCode(flagFromJson).getName());
            } else {
                ALog.INSTANCE.e(TAG, "getAsList: flag is null");
            }
        }
        return settingFlagMap;
    }

    public JSONArray toJsonArray() {
        JSONArray json = new JSONArray();
        // Only keys are used; each is rebuilt into a SettingFlag and serialised, so stored names
        // play no part.
        for (Object key : keySet()) {
            Integer integer = (Integer) key;
            json.put(SettingFlag.fromCode(integer).toJson());
        }
        return json;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SettingFlagsMap { ");
        for (Object key : keySet()) {
            Integer integer = (Integer) key;
            builder.append(SettingFlag.fromCode(integer).toString());
            builder.append(",");
        }
        builder.append(" }");
        return builder.toString();
    }

    /**
     * Priority is SERVER, then PERMISSION, EULA, PUBLISHER; if none is present a new NO_FLAG is
     * returned, even for an empty map.
     */
    public SettingFlag getPrimaryFlag() {
        if (containsKey(SettingFlag.SERVER)) {
            return new SettingFlag(SettingFlag.SERVER);
        }
        if (containsKey(SettingFlag.PERMISSION)) {
            return new SettingFlag(SettingFlag.PERMISSION);
        }
        if (containsKey(SettingFlag.EULA)) {
            return new SettingFlag(SettingFlag.EULA);
        }
        if (containsKey(SettingFlag.PUBLISHER)) {
            return new SettingFlag(SettingFlag.PUBLISHER);
        }
        return new SettingFlag(SettingFlag.NO_FLAG);
    }

    public void addFlag(SettingFlag flag) {
        // NO_FLAG is added only to an empty map and is otherwise ignored.
        if (flag.getFlag() == SettingFlag.NO_FLAG) {
            if (isEmpty()) {
                put(flag.getFlag(), flag.getName());
                return;
            }
            return;
        }
        remove(SettingFlag.NO_FLAG);
        put(flag.getFlag(), flag.getName());
    }

    public void addFlags(com.calldorado.ui.settings.data_models.SettingFlag... flags) {
        for (com.calldorado.ui.settings.data_models.SettingFlag flag : flags) {
            addFlag(flag);
        }
    }

    public void removeFlag(SettingFlag flag) {
        remove(flag.getFlag());
        // Removing the last flag restores the NO_FLAG placeholder, so the map is not empty after
        // this call.
        if (isEmpty()) {
            addFlag(new SettingFlag(SettingFlag.NO_FLAG));
        }
    }
}
