/*
 * Holds a client's settings record, made up of two ids, an active switch and a screen Setting, and
 * turns it into a JSON object. Each field is written under a short key (clid, cstid, active or
 * screen) inside its own try block, so a failure on one field does not drop the others.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSetting implements Serializable {

    /**
     * If the setters are not called before toJson, these defaults are written: 0, an empty client
     * id, and active set to true.
     */
    int clientSettingId = 0;
    String clientId = "";
    boolean active = true;
    Setting screen;

    public static JSONObject toJson(ClientSetting modelToSave) {
        // A null record returns null rather than an empty JSON object.
        if (modelToSave == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("clid", modelToSave.clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("cstid", modelToSave.clientSettingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("active", modelToSave.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put("screen", Setting.toJson(modelToSave.screen));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setScreen(Setting screen) {
        this.screen = screen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSettingId(int clientSettingId) {
        this.clientSettingId = clientSettingId;
    }
}
