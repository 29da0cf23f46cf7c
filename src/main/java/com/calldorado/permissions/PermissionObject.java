package com.calldorado.permissions;

import android.content.Context;

import com.appvestor.logging.sdk.ALog;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.PermissionUtil;

/**
 * Serializable so that lists of these objects can be passed as intent extras to
 * PermissionCheckActivity.
 */
public class PermissionObject implements Serializable {

    PermissionObject() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {

        /*
         * Special permissions are a subset of permissions that require special handling
         * because Android deems them more sensitive.
         * *
         * This handling varies by Android platform release. This makes it possible for some
         * special permissions to be granted to apps installed through Google Play.
         * */

        switch (permission) {
            // This name is a settings action, not a manifest permission, so it is answered through
            // the overlay check instead of the usual grant lookup.
            case "android.settings.action.MANAGE_OVERLAY_PERMISSION":
                return hasOverlayPermission(context);
            default:
                return PermissionUtil.isPermissionGranted(context, permission);
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        return PermissionUtil.canDrawOverlays(context);
    }

    /**
     * Keeps the input order. A null list gives an empty result.
     */
    public ArrayList getNotGrantedPermissions(Context parentContext, ArrayList permissionNames) {
        ArrayList<String> notGrantedPermissions = new ArrayList<>();

        if (permissionNames != null) {
            for (int i = 0; i < permissionNames.size(); i++) {
                if (!isPermissionGranted(parentContext, (String) permissionNames.get(i))) {
                    ALog.INSTANCE.d("PermissionObject", "permission is not granted: " + (String) permissionNames.get(i));
                    notGrantedPermissions.add((String) permissionNames.get(i));
                }
            }
        }

        return notGrantedPermissions;

    }


}
