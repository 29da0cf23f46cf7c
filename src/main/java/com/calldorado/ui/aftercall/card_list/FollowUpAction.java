/*
 * Stores an action as JSON text and rebuilds a JSONObject on each toJson, so every caller gets a
 * fresh object whose changes leave the stored text alone.
 */
package com.calldorado.ui.aftercall.card_list;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a FollowUpList's "actions", kept as the server sent it.
 */
public class FollowUpAction implements Serializable {
    /**
     * An instance not made by fromJson yields an empty object.
     */
    private String json = "{}";

    public static FollowUpAction fromJson(JSONObject data) {
        FollowUpAction action = new FollowUpAction();
        action.json = data.toString();
        return action;
    }

    public static JSONObject toJson(FollowUpAction action) {
        try {
            return new JSONObject(action.json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
