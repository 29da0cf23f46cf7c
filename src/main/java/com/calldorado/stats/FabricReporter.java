/*
 * Sends an analytics event name as an implicit broadcast with action "fabricReportEvents" and the
 * name under the "event" extra, for whatever receivers listen for that action. The constants are
 * the paired yes/no event names for phone, contacts, location, overlay and call-log permission
 * results. On Android O and later the intent goes through IntentUtil rather than a plain
 * sendBroadcast.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.IntentUtil;

public class FabricReporter
{

    private static final String TAG = "FabricReporter";


    public static void broadcastForFabric(Context context, String extraEvent)
    {
        // extraEvent.toString() throws NullPointerException on a null event, so callers must pass
        // a non-null name.
        ClogLogger.logDebug(TAG, "casting event for app! " + extraEvent.toString());
        Intent intent = new Intent();
        intent.setAction("fabricReportEvents");
        intent.putExtra("event", extraEvent);

        // From API 26 most implicit broadcasts no longer reach manifest-declared receivers, which
        // is why this version check picks a separate delivery path.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            IntentUtil.broadcastToMatchingReceiverComponents(context, intent);
        } else
        {
            context.sendBroadcast(intent);
        }
    }

    public static final String FABRIC_EVENT_PERMISSION_PHONE_YES = "permission_phone_yes";
    public static final String FABRIC_EVENT_PERMISSION_PHONE_NO = "permission_phone_no";

    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_YES = "permission_contacts_yes";
    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_NO = "permission_contacts_no";

    public static final String FABRIC_EVENT_PERMISSION_LOCATION_YES = "permission_location_yes";
    public static final String FABRIC_EVENT_PERMISSION_LOCATION_NO = "permission_location_no";

    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_YES = "permission_overlay_yes";
    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_NO = "permission_overlay_no";

    /**
     * The call-log pair keeps uppercase in its values, so receivers must match these exact
     * strings.
     */
    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_NO = "permission_READ_CALL_LOG_no";
    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_YES = "permission_READ_CALL_LOG_yes";



}
