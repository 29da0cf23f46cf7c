/*
 * Holds the on/off state of four call options (no answer, missed call, completed call, unknown
 * caller) plus a separate wic switch, and converts them to and from a JSON array of name/active
 * objects. createSetting reads such an array into a new instance, and toJson writes all five
 * entries back. The name "redial" carries the noAnswer field. The four-argument constructor
 * derives wic from the other options, while the JSON reader takes it as given.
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
     * Not part of isAllDisabled, isAllEnabled or toString; only the constructor and the JSON
     * methods touch it.
     */
    private boolean wic = false;

    public Setting() {

    }

    public Setting(boolean noAnswer, boolean missedCall, boolean completedCall, boolean unknownCaller) {
        this.noAnswer = noAnswer;
        this.missedCall = missedCall;
        this.completedCall = completedCall;
        this.unknownCaller = unknownCaller;

        // wic becomes true if any option is on and otherwise stays false; for example, (false,
        // true, false, false) gives wic true.
        if (missedCall | completedCall | noAnswer | unknownCaller) {
            wic = true;
        }
    }

    /**
     * Names match case-insensitively and unknown names are ignored. A later entry with the same
     * name overwrites an earlier one, and options with no entry stay false.
     */
    public static Setting createSetting(JSONArray jsonArray) {
        Setting setting = new Setting();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.getString("name").equalsIgnoreCase("wic")) {
                    setting.wic = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("redial")) {
                    // The JSON name for the noAnswer option is redial.
                    setting.noAnswer = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("missed-call")) {
                    setting.missedCall = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("completed-call")) {
                    setting.completedCall = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("unknown-caller")) {
                    setting.unknownCaller = obj.getBoolean("active");
                }
            }
        } catch (JSONException e) {
            // Parsing stops early on a missing name or active key, an entry that is not an object,
            // or a value getBoolean cannot read. Options read before that point are kept, and the
            // rest stay false.
            return setting;
        }
        return setting;
    }

    /**
     * Writes all five entries in a fixed order (wic, completed-call, missed-call, redial,
     * unknown-caller), using the same names createSetting reads.
     */
    public static JSONArray toJson(Setting setting) {
        JSONArray jsonArray = new JSONArray();


        try {
            JSONObject wic = new JSONObject();
            wic.put("name", "wic");
            wic.put("active", setting.wic);
            jsonArray.put(wic);

            JSONObject completedCall = new JSONObject();
            completedCall.put("name", "completed-call");

            completedCall.put("active", setting.isCompletedCall());
            jsonArray.put(completedCall);

            JSONObject missedCall = new JSONObject();
            missedCall.put("name", "missed-call");

            missedCall.put("active", setting.isMissedCall());
            jsonArray.put(missedCall);

            JSONObject redial = new JSONObject();
            redial.put("name", "redial");

            redial.put("active", setting.isNoAnswer());
            jsonArray.put(redial);

            JSONObject unknownCaller = new JSONObject();
            unknownCaller.put("name", "unknown-caller");

            unknownCaller.put("active", setting.isUnknownCaller());
            jsonArray.put(unknownCaller);

        } catch (JSONException e) {
            // Callers get null rather than a partial array if any put fails.
            return null;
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
     * Only the four call options count; with wic true and the rest false, the setting still counts
     * as all disabled.
     */
    public boolean isAllDisabled() {
        return !(noAnswer || missedCall || completedCall || unknownCaller);
    }

    public boolean isAllEnabled() {
        return (noAnswer && missedCall && completedCall && unknownCaller);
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
