/*
 * Holds event names for opt-in and permission answers and sends a chosen name out as a broadcast.
 * broadcastForFabric puts the name in the "event" extra of an intent with action
 * "fabricReportEvents". It sends the intent through IntentSender on API level 26 and above, and
 * through Context.sendBroadcast below that.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import compat.IntentSender;
import com.calldorado.android.Logger2;

public class FabricReporter {

    private static final String TAG = "FabricReporter";

    public static final String FABRIC_EVENT_OPTIN_GOOGLE_YES = "optin_google_yes";
    public static final String FABRIC_EVENT_OPTIN_GOOGLE_NO = "optin_google_no";

    public static final String FABRIC_EVENT_OPTIN_FULLSCREEN_YES = "optin_fullscreen_yes";
    public static final String FABRIC_EVENT_OPTIN_FULLSCREEN_NO = "optin_fullscreen_no";

    public static final String FABRIC_EVENT_PERMISSION_PHONE_YES = "permission_phone_yes";
    public static final String FABRIC_EVENT_PERMISSION_PHONE_NO = "permission_phone_no";

    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_YES = "permission_contacts_yes";
    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_NO = "permission_contacts_no";

    public static final String FABRIC_EVENT_PERMISSION_LOCATION_YES = "permission_location_yes";
    public static final String FABRIC_EVENT_PERMISSION_LOCATION_NO = "permission_location_no";

    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_YES = "permission_overlay_yes";
    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_NO = "permission_overlay_no";

    /**
     * Unlike the other permission event names, these two keep the permission name in upper case.
     */
    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_NO = "permission_READ_CALL_LOG_no";
    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_YES = "permission_READ_CALL_LOG_yes";

    /**
     * events must not be null, because the log call invokes toString on it before the intent is
     * built. The intent names no component or package, so any receiver registered for the action
     * can get it.
     */
    public static void broadcastForFabric(Context context, String events){
        Logger2.d(TAG, "casting event for app! " + events.toString());
        Intent intent = new Intent();
        intent.setAction("fabricReportEvents");
        intent.putExtra("event", events);
        if (Build.VERSION.SDK_INT >= 26) {
            IntentSender.sendBroadcast(context, intent);
        } else {
            context.sendBroadcast(intent);
        }
    }
}
