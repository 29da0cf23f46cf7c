/*
 * Wraps an integer settings flag and turns it into a name, a one-key JSON object and a localized
 * display text. The factory maps unknown codes to -1, but the public constructor keeps any value.
 * toJson and fromJson share the "flag" key. fromJson returns the plain Integer, so pass it to of
 * to rebuild a SettingFlag.
 */
package com.calldorado.ui.settings.data_models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugLog;
import unnamed.LocalizedStrings;

public class SettingFlag implements Serializable
{

    private static final String TAG = "SettingFlag";
    /**
     * As getName reads it: -1 is NO_FLAG, 0 is EULA, 1 is PERMISSION, 2 is SERVER and 3 is
     * PUBLISHER.
     */
    private final int flag;

    /**
     * Each call creates a new instance. Any code outside -1 to 3, for example 7, becomes -1.
     */
    public static SettingFlag of(int flag) {
        switch (flag) {
            case -1:
                return new SettingFlag(-1);
            case 0:
                return new SettingFlag(0);
            case 1:
                return new SettingFlag(1);
            case 2:
                return new SettingFlag(2);
            case 3:
                return new SettingFlag(3);
            default:
                return new SettingFlag(-1);

        }
    }

    public SettingFlag(int flag) {
        DebugLog.d(TAG, "SettingFlags: ");
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }


    /**
     * @return the name of the flag in a String
     */
    public String getName() {
        // A value the switch does not match, such as 7 passed straight to the constructor, keeps
        // this "NO_FLAG" default.
        String returnString = "NO_FLAG";
        switch (flag) {
            case 0:
                returnString = "EULA";
                break;
            case 1:
                returnString = "PERMISSION";
                break;
            case 2:
                returnString = "SERVER";
                break;
            case 3:
                returnString = "PUBLISHER";
                break;

            case -1:
                returnString = "NO_FLAG";
                break;
            default:
                break;
        }



        return returnString;
    }

    @Override
    public String toString() {
        return "flag=" +getName();
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("flag", flag);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the object is returned without the "flag"
            // key.
            e.printStackTrace();
        }

        return jo;
    }

    public static Integer fromJson(JSONObject jo) {
        // Stays -1 when "flag" is missing or not readable as an int, so a bad object reads as
        // NO_FLAG.
        Integer localDnd = -1;
        try {
            localDnd = jo.getInt("flag");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localDnd;
    }

    public static String getDisplayText(Context context, SettingFlag flag){
        // flag must not be null, since getFlag is called on it directly. Codes -1 and any
        // unmatched value return an empty string rather than a localized text.
        switch (flag.getFlag()){
            case 1:
                return LocalizedStrings.getInstance(context).darkModeInitial;
            case 2:
                return LocalizedStrings.getInstance(context).noAnswerInitial;
            case 3:
                return LocalizedStrings.getInstance(context).missedCallsInitial;
            case 0:
                return LocalizedStrings.getInstance(context).unknownCallerInitial;
            default:
                return "";
        }
    }
}
