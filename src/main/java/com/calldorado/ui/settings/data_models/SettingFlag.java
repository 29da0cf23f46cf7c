/*
 * Wraps a single int code, one of EULA, PERMISSION, SERVER or PUBLISHER, or else NO_FLAG. It maps
 * that code to a fixed name, to localized text, and to and from a JSON object with one "flag" key.
 * fromCode turns any unknown code into NO_FLAG, while the constructor stores whatever int it is
 * given.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;

import com.appvestor.logging.sdk.ALog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalizedStrings;

public class SettingFlag implements Serializable {

    private static final String TAG = "SettingFlag";

    public static final int NO_FLAG = -1;
    public static final int EULA = 0;
    public static final int PERMISSION = 1;
    public static final int SERVER = 2;
    public static final int PUBLISHER = 3;

    private final int flag;

    /**
     * No range check happens here; a code such as 9 is stored as is, and getName then reports it
     * as "NO_FLAG".
     */
    public SettingFlag(int flag) {
        ALog.INSTANCE.d(TAG, "SettingFlags: ");
        this.flag = flag;
    }

    /**
     * Normalises input: 0 to 3 keep their value and any other int, for example 7, becomes NO_FLAG
     * (-1).
     */
    public static SettingFlag fromCode(int flag) {
        switch (flag) {
            case EULA:
                return new SettingFlag(EULA);
            case PERMISSION:
                return new SettingFlag(PERMISSION);
            case SERVER:
                return new SettingFlag(SERVER);
            case PUBLISHER:
                return new SettingFlag(PUBLISHER);
            default:
                return new SettingFlag(NO_FLAG);
        }
    }

    /**
     * Returns the raw stored int without checking its range, so pass it through fromCode to
     * normalise it. A missing or non-integer "flag" key leaves the result at -1.
     */
    public static Integer flagFromJson(JSONObject parseJson) {
        int flags = NO_FLAG;

        try {
            flags = parseJson.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flags;
    }

    /**
     * The default label sits before the NO_FLAG case, so every unlisted code falls through to the
     * same empty string.
     */
    public static String getLocalizedName(Context context, SettingFlag flag) {
        switch (flag.getFlag()) {
            case EULA:
                return LocalizedStrings.getInstance(context).eulaFlagText;
            case PERMISSION:
                return LocalizedStrings.getInstance(context).permissionFlagText;
            case SERVER:
                return LocalizedStrings.getInstance(context).serverFlagText;
            case PUBLISHER:
                return LocalizedStrings.getInstance(context).publisherFlagText;
            default:
            case NO_FLAG:
                return "";
        }
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "flag=" + getName();
    }

    public String getName() {
        switch (flag) {
            case EULA:
                return "EULA";
            case PERMISSION:
                return "PERMISSION";
            case SERVER:
                return "SERVER";
            case PUBLISHER:
                return "PUBLISHER";
            default:
                return "NO_FLAG";
        }
    }

    /**
     * Writes the raw code; flagFromJson reads it back, so {"flag":2} returns 2, which is SERVER.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
