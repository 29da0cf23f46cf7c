/*
 * Wraps a list of HostAppData entries stored in JSON as an array under "dynamic-configs". create
 * builds each entry through HostAppData.create, and toJson reverses this through
 * HostAppData.toJson.
 */
package com.calldorado.configs.in_app;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostAppDataConfig implements Serializable {
    private static final String KEY_LIST = "dynamic-configs";

    private ArrayList<HostAppData> list = new ArrayList<>();

    public ArrayList<HostAppData> getList() {
        return list;
    }

    public void setList(ArrayList<HostAppData> list) {
        this.list = list;
    }

    public static HostAppDataConfig create(JSONObject jobj) {
        HostAppDataConfig hostAppDataConfig = new HostAppDataConfig();
        try {
            // A missing key or a value that is not an array is caught below, leaving an empty
            // list. An element that is not an object stops the loop but keeps earlier entries, so
            // an array of object, number, object yields one entry.
            JSONArray jarr = jobj.getJSONArray(KEY_LIST);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject item = jarr.getJSONObject(i);
                hostAppDataConfig.getList().add(HostAppData.create(item));
            }
        } catch (JSONException e) {
        }

        return hostAppDataConfig;
    }

    public static JSONObject toJson(HostAppDataConfig hostAppDataConfig) {
        // A null config gives null rather than an empty JSON object.
        if (hostAppDataConfig == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (HostAppData item : hostAppDataConfig.getList()) {
                // Each entry becomes an object with "module" and "config" keys, in list order.
                jsonArray.put(HostAppData.toJson(item));
            }
            jsonObject.put(KEY_LIST, jsonArray);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
