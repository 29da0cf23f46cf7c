/*
 * Wraps one integer code that says why a setting is flagged: 0 for EULA, 1 for permission, 2 for
 * server and 3 for publisher, with -1 meaning no flag. Codes are read from and written to JSON
 * objects of the form {"flag": n}. Each code also maps to a fixed name, used for logging and map
 * values, and to translated label text for display.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;

import com.calldorado.log.ClogLogger;
import com.calldorado.translations.Translations;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlag implements Serializable {
    private static final String TAG = "SettingFlag";
    private final int value;

    /**
     * The constructor does no range check, so new SettingFlag(9) keeps the value 9 and its getName
     * returns NO_FLAG; fromValue is the method that normalises codes.
     */
    public SettingFlag(int value) {
        ClogLogger.logDebug(TAG, "SettingFlags: ");
        this.value = value;
    }

    /**
     * Any code outside 0..3 becomes -1, so fromValue(7) returns a flag whose value is -1.
     */
    public static SettingFlag fromValue(int value) {
        switch (value) {
            case 0:
                return new SettingFlag(0);
            case 1:
                return new SettingFlag(1);
            case 2:
                return new SettingFlag(2);
            case 3:
                return new SettingFlag(3);
            case -1:
                return new SettingFlag(-1);
            default:
                return new SettingFlag(-1);
        }
    }

    /**
     * Returns -1 when the object has no readable "flag" value, so callers get the no-flag code
     * rather than an exception.
     */
    public static Integer flagFromJson(JSONObject object) {
        int j = -1;
        try {
            j = object.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    public static String getLabel(Context c, SettingFlag flag) {
        // The text stays empty for -1 and for any other code that has no label.
        String txt = "";
        switch (flag.getValue()) {
            case 0:
                txt = Translations.getStrings(c).eulaText;
                break;
            case 1:
                txt = Translations.getStrings(c).permissionText;
                break;
            case 2:
                txt = Translations.getStrings(c).serverText;
                break;
            case 3:
                txt = Translations.getStrings(c).publisherText;
                break;
        }
        return txt;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("flag=").append(getName());
        return sb.toString();
    }

    public String getName() {
        switch (value) {
            case 0:
                return "EULA";
            case 1:
                return "PERMISSION";
            case 2:
                return "SERVER";
            case 3:
                return "PUBLISHER";
        }
        return "NO_FLAG";
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("flag", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
