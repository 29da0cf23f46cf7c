package com.calldorado.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.TelephonyUtil;

import java.util.ArrayList;

/**
 * Permission helpers. Below SDK 23 most checks pass without asking, because runtime permissions
 * only exist from M onward.
 */
public abstract class PermissionUtils {
    private static final String TAG = "YAx";

    /**
     * Checks if a permission is granted
     *
     * @param context
     * @param permission
     * @return true if permission is granted and false if permission is not granted
     */
    public static boolean isGranted(Context context, String permission) {
        // Before M, permissions are granted at install time. So only READ_CALL_LOG gets an extra
        // check, and every other permission counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(permission)) {
                return TelephonyUtil.hasReadCallLogPermission(context);
            } else {
                return true;
            }
        }

        // PermissionChecker can also return PERMISSION_DENIED_APP_OP. Only an exact
        // PERMISSION_GRANTED counts as granted here.
        if (getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED) {
            ClogLogger.logInfo(TAG, "GRANTED " + permission);
            return true;
        } else {
            ClogLogger.logError(TAG, "DENIED " + permission);
            return false;
        }
    }

    /**
     * checks a permission status
     *
     * @param context
     * @param permission
     * @return the PermissionChecker result, or PackageManager.PERMISSION_GRANTED (int: 0) when the checker class is missing
     */
    public static int getPermissionStatus(Context context, String permission) {
        try {
            int permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
            return permissionCheck;
        } catch (NoClassDefFoundError e) {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Checks whether the app may draw overlays; always true below SDK 23
     *
     * @param context
     * @return true if overlays may be drawn
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            return Settings.canDrawOverlays(context);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * If the passed array contains a permission (key) it will add the value to the passed array
     *
     * @param permissionsToRequestList
     */
    public static void addImpliedPermissions(ArrayList<String> permissionsToRequestList) {
        if (permissionsToRequestList.contains(Manifest.permission.READ_PHONE_STATE)) {
            permissionsToRequestList.add(Manifest.permission.CALL_PHONE);
            // ANSWER_PHONE_CALLS exists only from API 26 (O), so it is not requested on older
            // releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissionsToRequestList.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
            if (!permissionsToRequestList.contains(Manifest.permission.READ_CALL_LOG)) {
                permissionsToRequestList.add(Manifest.permission.READ_CALL_LOG);
            }
        }
        if (permissionsToRequestList.contains(Manifest.permission.WRITE_CONTACTS)) {
            permissionsToRequestList.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionsToRequestList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsToRequestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Checks if a permission is present in the AndroidManifest.xml file
     *
     * @param context
     * @param permissionName The permission to check e.g. Manifest.permission.RECORD_AUDIO
     * @return true if permission is in AndroidManifest.xml and false if not
     */
    public static boolean isPermissionInManifest(Context context, String permissionName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String perm : permissions) {
                    if (perm.equals(permissionName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether coarse or fine location is present in the manifest
     *
     * @param context to get location permission in
     * @return boolean
     */

    public static boolean hasLocationPermission(Context context) {
        return isPermissionInManifest(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionInManifest(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
