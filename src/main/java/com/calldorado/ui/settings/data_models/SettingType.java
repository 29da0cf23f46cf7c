/*
 * Names the kind of a setting with a single string, read from and written to JSON as {"type":
 * name}. SettingList uses this name to find and check models.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingType implements Serializable {

    private final String name;

    public SettingType(String name) {
        this.name = name;
    }

    public static SettingType fromJson(JSONObject object) {
        String typeName = null;
        try {
            typeName = object.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SettingType type = null;
        // If the "type" key is missing, fromJson returns null rather than a SettingType with a
        // null name, so callers receive null.
        if (typeName != null) {
            type = new SettingType(typeName);
        }
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingType{");
        sb.append("type='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
