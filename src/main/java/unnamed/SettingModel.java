/*
 * One settings entry holding a type, a toggle state, a flag map and an enabled flag. fromJson
 * reads the keys typeObj, state, flagList and enabled, each in its own try block. A missing or bad
 * key leaves that field at its default (null type, false, the empty map) while the other keys
 * still load. toJson writes the same four keys, and both directions log the result. setFlags adds
 * flags and then recomputes enabled from the map's primary flag.
 */
package unnamed;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.settings.data_models.SettingType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values for one item in the settings
 */
public class SettingModel implements Serializable {
    private static final String TAG = "SettingModel";
    private SettingType type;
    private boolean state;
    /**
     * Starts as an empty map, so both constructors and fromJson have a usable map even when
     * flagList is absent.
     */
    private SettingFlagMap flagList = new SettingFlagMap();

    private boolean enabled;

    public SettingModel() {
    }

    public SettingModel(SettingType settingType, boolean settingToggleState, SettingFlag flag,
                        boolean screenEnabled) {
        type = settingType;
        state = settingToggleState;
        // The single flag is added to the map, but enabled is taken as passed, not derived from
        // that flag.
        flagList.addFlag(flag);
        enabled = screenEnabled;
    }

    private void setFlagList(SettingFlagMap flagList) {
        this.flagList = flagList;
    }

    public static SettingModel fromJson(JSONObject jsonObject) {
        SettingModel model = new SettingModel();

        try {
            model.setType(SettingType.fromJson(jsonObject.getJSONObject("typeObj")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setState(jsonObject.getBoolean("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Replaces the whole map instead of merging into the one from the field initializer.
            model.setFlagList(SettingFlagMap.fromJsonArray(jsonObject.getJSONArray("flagList")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setEnabled(jsonObject.getBoolean("enabled"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ALog.INSTANCE.d(TAG, model.toString());

        return model;
    }

    public SettingType getType() {
        return type;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SettingFlag getFlag() {
        return this.flagList.getPrimaryFlag();
    }

    public void setFlags(SettingFlag... flags) {
        this.flagList.addFlags(flags);
        // enabled becomes true only when the primary flag, as SettingFlagMap picks it after the
        // add, is NO_FLAG.
        this.enabled = getFlag().getFlag() == SettingFlag.NO_FLAG;
    }

    public SettingFlagMap getFlagList() {
        return flagList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingModel{");
        // Type can be null after a fromJson whose typeObj was missing, so it is left out of the
        // text then.
        if (type != null) {
            sb.append("type=").append(this.type.toString()).append(", ");
        }
        sb.append("state=").append(state).append(", ");
        sb.append(this.flagList.toString()).append(", ");
        sb.append("enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Requires a non-null type; only JSONException is caught here.
            json.put("typeObj", type.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("flagList", flagList.toJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ALog.INSTANCE.d(TAG, json.toString());

        return json;
    }

}
