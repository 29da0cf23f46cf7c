/*
 * Describes one user setting: its type, an on/off state, whether it is enabled, and the flags that
 * explain its status. JSON reading and writing use the keys typeObj, state, flagList and enabled,
 * and each field is handled on its own, so one bad or missing field does not stop the others.
 * getFlag returns the primary flag that the flag map chooses by priority, and setFlags derives
 * enabled from that flag.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

public class SettingModel implements Serializable {
    private static final String TAG = "ROp";
    private SettingType type;
    private boolean state;
    private SettingFlagMap flagMap;
    private boolean enabled;

    /**
     * The model starts with an empty flag map that has no -1 placeholder, and fromJson keeps this
     * empty map when flagList is missing.
     */
    public SettingModel() {
        flagMap = new SettingFlagMap();
    }

    public SettingModel(SettingType type, boolean state, SettingFlag flag, boolean enabled) {
        flagMap = new SettingFlagMap();
        this.type = type;
        this.state = state;
        // The map is still empty at this point, so even a -1 flag is stored.
        this.flagMap.addFlag(flag);
        this.enabled = enabled;
    }

    private void setFlagMap(SettingFlagMap flagMap) {
        this.flagMap = flagMap;
    }

    public static SettingModel fromJson(JSONObject object) {
        // Any field missing from the JSON keeps its default: a null type, false for state and
        // enabled, and an empty flag map.
        SettingModel model = new SettingModel();
        try {
            model.setType(SettingType.fromJson(object.getJSONObject("typeObj")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.setState(object.getBoolean("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.setFlagMap(SettingFlagMap.fromJson(object.getJSONArray("flagList")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            model.setEnabled(object.getBoolean("enabled"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClogLogger.logDebug(TAG, model.toString());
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
        return flagMap.getPrimaryFlag();
    }

    public void setFlags(SettingFlag... flags) {
        flagMap.addFlags(flags);
        // The model ends up enabled only when no flag in 0..3 is present; for example, adding
        // server (2) makes the primary flag 2, so enabled becomes false. This method only adds
        // flags and never removes existing ones.
        this.enabled = this.flagMap.getPrimaryFlag().getValue() == -1;
    }

    public SettingFlagMap getFlagMap() {
        return flagMap;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingModel{");
        if (type != null) {
            sb.append("type=").append(type.toString()).append(", ");
        }
        sb.append("state=").append(state).append(", ");
        sb.append(flagMap.toString()).append(", ");
        sb.append("enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("typeObj", type.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("flagList", flagMap.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClogLogger.logDebug(TAG, object.toString());
        return object;
    }
}
