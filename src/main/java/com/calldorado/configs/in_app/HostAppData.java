/*
 * Holds one module name and its config string, mapped to and from JSON under "module" and
 * "config". create fills the fields from a JSON object, and toJson writes them back.
 */
package com.calldorado.configs.in_app;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAppData implements Serializable {
    /**
     * Stays the empty string when create finds no readable string for the key.
     */
    private String key = "";
    private String value = "";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_MODULE = "module";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Each key is read in its own try, so a missing "module" still lets "config" be read, and a
     * failing key keeps its empty default.
     */
    protected static HostAppData create(JSONObject jobj) {
        HostAppData content = new HostAppData();
        try {
            content.setKey(jobj.getString(KEY_MODULE));
        } catch (JSONException e) {
        }
        try {
            content.setValue(jobj.getString(KEY_CONFIG));
        } catch (JSONException e) {
        }
        return content;
    }

    public static JSONObject toJson(HostAppData content) {
        if (content == null) {
            // A null argument gives null rather than an empty JSON object.
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_MODULE, content.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put(KEY_CONFIG, content.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
