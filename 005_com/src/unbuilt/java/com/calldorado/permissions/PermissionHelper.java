/*
 * Answers whether runtime permissions are granted to the running app. The overlay-settings action
 * string is treated as a special permission and checked through PermissionUtils, while every other
 * name goes through PermissionChecker. getDeniedPermissions runs isPermissionGranted over a list
 * and collects the names that fail. On devices below Android 6.0 every check reports granted,
 * because those versions grant permissions at install time.
 */
package com.calldorado.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.calldorado.log.ClogLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Helper Class for PermissionObjects
 */

public class PermissionHelper implements Serializable {
    /**
     * Package-private, so instances can only be made inside this package; every check except
     * getDeniedPermissions is static.
     */
    PermissionHelper() {
    }

    /**
     * Determines if supplied permission is granted.
     *
     * @param permission permission as string to check
     * @return if permission is currently granted
     */
    public static boolean isPermissionGranted(Context context, String permission) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // The permission must not be null, because a switch on a null String throws
        // NullPointerException. The overlay settings action is not a manifest permission, so it
        // gets its own check.
        switch (permission) {
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                return isOverlayPermissionGranted(context);
            default:
                return checkPermission(context, permission);
        }
    }

    private static boolean checkPermission(Context context, String permission) {
        int check;

        try {
            check = PermissionChecker.checkSelfPermission(context, permission);
        } catch (NoClassDefFoundError e) {
            PackageInfo packageInfo;
            int minAppVersion;

            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                minAppVersion = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException error) {
                ClogLogger.logDebug("PermissionObject", "NameNotFoundException: " + error.getMessage());
                return false;
            }

            if (minAppVersion >= Build.VERSION_CODES.M) {
                ClogLogger.logDebug("PermissionObject", "NoClassDefFoundError when looking for android.support.v4.content.PermissionChecker -a bad version of v4 may be used");
                return false;
            }
            return true;
        }

        return check == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean isOverlayPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * Determines if supplied permissions are granted.
     *
     * @param permissions permissions as ArrayList of strings to check
     * @return which permissions currently not granted
     */
    public ArrayList getDeniedPermissions(Context parentContext, ArrayList permissions) {
        ArrayList deniedList = new ArrayList();
        if (permissions != null) {
            for (int i = 0; i < permissions.size(); i++) {
                // Each element is cast to String, so a non-String entry throws ClassCastException;
                // a null list skips the loop and returns an empty list.
                if (!isPermissionGranted(parentContext, (String) permissions.get(i))) {
                    com.calldorado.log.ClogLogger.logDebug("PermissionObject", "permission is not granted: " + (String) permissions.get(i));
                    deniedList.add((String) permissions.get(i));
                }
            }
        }
        return deniedList;
    }


}
