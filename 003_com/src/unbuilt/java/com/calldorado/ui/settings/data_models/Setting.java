/*
 * Holds five on/off call triggers and converts them to and from a JSON array of objects, each with
 * a "name" and an "active" key. createSetting reads such an array and toJson writes one, using the
 * same five names, so the output of toJson reads back to the same values. The four-argument
 * constructor derives the wic switch from the other four, while the JSON path sets it
 * independently. isAllDisabled, isAllEnabled and toString look only at the four call triggers and
 * leave wic out.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting implements Serializable {
    private boolean noAnswer = false;
    private boolean missedCall = false;
    private boolean completedCall = false;
    private boolean unknownCaller = false;
    /**
     * Has no getter here; toJson reads the field directly, and only the constructor or
     * createSetting can change it.
     */
    private boolean wic = false;

    public Setting() {
    }

    /**
     * wic becomes true when at least one of the four flags is true; for example (false, true,
     * false, false) gives wic true, while four false values leave it at its default false.
     */
    public Setting(boolean noAnswer, boolean missedCall, boolean completedCall, boolean unknownCaller) {
        this.noAnswer = noAnswer;
        this.missedCall = missedCall;
        this.completedCall = completedCall;
        this.unknownCaller = unknownCaller;
        if (this.missedCall | this.completedCall | this.noAnswer | this.unknownCaller)
            this.wic = true;
    }

    /**
     * Names are matched case-insensitively, so "Missed-Call" also sets missedCall, and "redial"
     * feeds noAnswer. Unrecognised names are ignored, a repeated name lets the later entry
     * overwrite the earlier one, and any trigger absent from the array stays false.
     */
    public static Setting createSetting(JSONArray triggers) {
        Setting setting = new Setting();
        try {

            for (int i = 0; i < triggers.length(); i++) {
                JSONObject trigger = triggers.getJSONObject(i);

                if (trigger.getString("name").equalsIgnoreCase("wic")) {
                    setting.wic = trigger.getBoolean("active");
                } else if (trigger.getString("name").equalsIgnoreCase("redial")) {
                    setting.noAnswer = trigger.getBoolean("active");
                } else if (trigger.getString("name").equalsIgnoreCase("missed-call")) {
                    setting.missedCall = trigger.getBoolean("active");
                } else if (trigger.getString("name").equalsIgnoreCase("completed-call")) {
                    setting.completedCall = trigger.getBoolean("active");
                } else if (trigger.getString("name").equalsIgnoreCase("unknown-caller")) {
                    setting.unknownCaller = trigger.getBoolean("active");
                }

            }
        } catch (JSONException e) {
            // Parsing stops at the first malformed entry; values read so far are kept.
        }

        return setting;
    }

    /**
     * Writes five entries in a fixed order: wic, completed-call, missed-call, redial,
     * unknown-caller. If any put fails, the method returns null rather than a partial array.
     */
    public static JSONArray toJson(Setting setting) {
        JSONArray jsonArray = new JSONArray();
        try {

            JSONObject globalJson = new JSONObject();
            globalJson.put("name", "wic");
            globalJson.put("active", setting.wic);
            jsonArray.put(globalJson);

            JSONObject callEndedJson = new JSONObject();
            callEndedJson.put("name", "completed-call");
            callEndedJson.put("active", setting.isCompletedCall());
            jsonArray.put(callEndedJson);

            JSONObject missedJson = new JSONObject();
            missedJson.put("name", "missed-call");
            missedJson.put("active", setting.isMissedCall());
            jsonArray.put(missedJson);

            JSONObject noAnswerJson = new JSONObject();
            noAnswerJson.put("name", "redial");
            noAnswerJson.put("active", setting.isNoAnswer());
            jsonArray.put(noAnswerJson);

            JSONObject unknownJson = new JSONObject();
            unknownJson.put("name", "unknown-caller");
            unknownJson.put("active", setting.isUnknownCaller());
            jsonArray.put(unknownJson);

        } catch (JSONException e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    public boolean isNoAnswer() {
        return noAnswer;
    }

    public boolean isMissedCall() {
        return missedCall;
    }

    public boolean isCompletedCall() {
        return completedCall;
    }

    public boolean isUnknownCaller() {
        return unknownCaller;
    }

    /**
     * Only the four call triggers count; a Setting with wic true and the rest false still reports
     * all disabled.
     */
    public boolean isAllDisabled() {
        if (!this.noAnswer && !this.missedCall && !this.completedCall && !this.unknownCaller) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAllEnabled() {
        if (this.noAnswer && this.missedCall && this.completedCall && this.unknownCaller) {
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    @Override
    public String toString() {
        return "Setting{" +
                "noAnswer=" + noAnswer +
                ", missedCall=" + missedCall +
                ", completedCall=" + completedCall +
                ", unknownCaller=" + unknownCaller +
                '}';
    }
}
