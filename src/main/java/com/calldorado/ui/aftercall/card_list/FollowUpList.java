/*
 * Holds a screen type string and a list of FollowUpAction entries and converts them to and from
 * JSON under the keys "name" and "actions". fromJson reads each key in its own try block, so a
 * missing or malformed key keeps its default ("search" or an empty list) without affecting the
 * other. toJson writes the same two keys and uses FollowUpAction.toJson for each entry.
 */
package com.calldorado.ui.aftercall.card_list;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpList implements Serializable {
    private String screenType = "search";
    private ArrayList actionList = new ArrayList<>();

    public static FollowUpList fromJson(JSONObject data) {
        FollowUpList followUpList = new FollowUpList();

        try {
            followUpList.setScreenType(data.getString("name"));
        } catch (JSONException ignored) {
        }
        // The list is assigned only after every element parses. One bad element makes the whole
        // list keep its previous value.
        try {
            JSONArray actions = data.getJSONArray("actions");
            ArrayList<FollowUpAction> orderList = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                orderList.add(FollowUpAction.fromJson(actions.getJSONObject(i)));
            }
            followUpList.setActionList(orderList);

        } catch (JSONException ignored) {
        }

        return followUpList;
    }

    public static JSONObject toJson(FollowUpList list) {
        // A null list yields null rather than an empty object.
        if (list == null) {
            return null;
        }

        JSONObject data = new JSONObject();

        try {
            data.put("name", list.getScreenType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray actions = new JSONArray();
        // The raw list is read as FollowUpAction elements, so any other element type throws
        // ClassCastException inside this loop.
        for (FollowUpAction order : (ArrayList<FollowUpAction>) list.getActionList()) {
            actions.put(FollowUpAction.toJson(order));
        }
        try {
            data.put("actions", actions);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public ArrayList getActionList() {
        return actionList;
    }

    public void setActionList(ArrayList actionList) {
        this.actionList = actionList;
    }
}
