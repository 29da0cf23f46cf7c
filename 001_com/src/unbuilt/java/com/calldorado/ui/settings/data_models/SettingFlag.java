/*
 * Represents a setting's flag as an int code, from EULA (0) to INSTALL_PROTECTION (4), with -1
 * meaning no flag. It converts that code to and from a JSON object holding a single "flag" key.
 * fromFlag and getFlagName both collapse unknown codes to the no-flag case. getFlagLabel looks up
 * the user-facing text through the localized strings for the given context.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClogLogger;
import unnamed.LocalizedStrings;

/**
 * Wraps the int flag of a setting and maps it to a name and a localized label.
 */
public class SettingFlag implements Serializable {

    private final static String TAG = "SettingFlag";
    public final static int EULA = 0;
    public final static int PERMISSION = 1;
    public final static int SERVER = 2;
    public final static int PUBLISHER = 3;
    public final static int INSTALL_PROTECTION = 4;
    public final static int NO_FLAG = -1;

    /**
     * Stored exactly as passed to the constructor, so it may hold a code outside the constants;
     * only fromFlag maps such codes to NO_FLAG.
     */
    private final int flag;

    public SettingFlag(int flag) {
        ClogLogger.debug(TAG, "SettingFlags: ");
        this.flag = flag;
    }

    /**
     * Maps each known constant to a new instance with that code; any other value, e.g. 7, becomes
     * NO_FLAG (-1).
     */
    public static SettingFlag fromFlag(int flag) {
        switch (flag) {
            case EULA:
                return new SettingFlag(EULA);
            case PERMISSION:
                return new SettingFlag(PERMISSION);
            case SERVER:
                return new SettingFlag(SERVER);
            case PUBLISHER:
                return new SettingFlag(PUBLISHER);
            case INSTALL_PROTECTION:
                return new SettingFlag(INSTALL_PROTECTION);
            default:
                return new SettingFlag(NO_FLAG);
        }
    }

    /**
     * If "flag" is missing or cannot be read as an int, the exception is printed and NO_FLAG (-1)
     * is returned, so the boxed result is never null.
     */
    public static Integer flagFromJson(JSONObject json) {
        int ret = SettingFlag.NO_FLAG;
        try {
            ret = json.getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * NO_FLAG and any code outside the constants both yield an empty string, because ret starts as
     * "" and no other case matches.
     */
    public static String getFlagLabel(Context context, SettingFlag flag) {
        String ret = "";
        switch (flag.getFlag()) {
            case EULA:
                ret = LocalizedStrings.getInstance(context).settingFlagEula;
                break;
            case PERMISSION:
                ret = LocalizedStrings.getInstance(context).settingFlagPermission;
                break;
            case SERVER:
                ret = LocalizedStrings.getInstance(context).settingFlagServer;
                break;
            case PUBLISHER:
                ret = LocalizedStrings.getInstance(context).settingFlagPublisher;
                break;
            case INSTALL_PROTECTION:
                ret = LocalizedStrings.getInstance(context).settingFlagInstallProtection;
                break;
            case NO_FLAG:
                ret = "";
                break;
        }
        return ret;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "flag=" + getFlagName();
    }

    /**
     * Unlike getFlagLabel, an unknown code here reports "NO_FLAG", so new
     * SettingFlag(9).toString() gives flag=NO_FLAG.
     */
    public String getFlagName() {
        switch (flag) {
            case EULA:
                return "EULA";
            case PERMISSION:
                return "PERMISSION";
            case SERVER:
                return "SERVER";
            case PUBLISHER:
                return "PUBLISHER";
            case INSTALL_PROTECTION:
                return "INSTALL_PROTECTION";
        }
        return "NO_FLAG";
    }

    /**
     * Produces {"flag": code}, the shape flagFromJson reads back; if the put fails, the printed
     * exception leaves an empty object.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
