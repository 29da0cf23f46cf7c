/*
 * Static helpers that check runtime permissions, the overlay permission and manifest declarations,
 * plus a routine that adds related permissions to a request list. hasPermission logs every result,
 * granted or denied. hasLocationPermission checks only whether a location permission is declared
 * in the manifest, not whether it has been granted.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.appvestor.logging.sdk.ALog;

import java.util.ArrayList;

/**
 * Declared abstract and holds only static methods, so it is used without an instance.
 */
public abstract class PermissionUtil {

    private static final String TAG = "U27";

    public static boolean hasPermission(Context context, String permission) {
        if (getPermissionStatus(context, permission) == PackageManager.PERMISSION_GRANTED) {
            ALog.INSTANCE.i(TAG, "GRANTED " + permission);
            return true;
        }
        ALog.INSTANCE.e(TAG, "DENIED " + permission);
        return false;
    }

    /**
     * On NoClassDefFoundError this returns 0, the value of PackageManager.PERMISSION_GRANTED, so
     * hasPermission then reports the permission as granted.
     */
    public static int getPermissionStatus(Context context, String permission) {
        try {
            return PermissionChecker.checkSelfPermission(context, permission);
        } catch (NoClassDefFoundError e) {
            return 0;
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Changes the given list in place. READ_PHONE_STATE adds CALL_PHONE and ANSWER_PHONE_CALLS
     * without a duplicate check, and adds READ_CALL_LOG only if it is absent. For example,
     * [READ_PHONE_STATE, READ_CALL_LOG] gains CALL_PHONE and ANSWER_PHONE_CALLS but no second
     * READ_CALL_LOG. None of the added permissions trigger a later check.
     */
    public static void addRelatedPermissions(ArrayList<String> permissionsNeeded) {
        if (permissionsNeeded.contains(Manifest.permission.READ_PHONE_STATE)) {
            permissionsNeeded.add(Manifest.permission.CALL_PHONE);
            permissionsNeeded.add(Manifest.permission.ANSWER_PHONE_CALLS);
            if (!permissionsNeeded.contains(Manifest.permission.READ_CALL_LOG)) {
                permissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
            }
        }
        if (permissionsNeeded.contains(Manifest.permission.WRITE_CONTACTS)) {
            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }

        if (permissionsNeeded.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Reads the permissions requested by this app's own package and matches them by exact string.
     * A failed package lookup is printed and then treated as "not declared".
     */
    public static boolean isPermissionInManifest(Context context, String permission) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // requestedPermissions is null when the package declares no permissions, so both null
        // checks lead to false.
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (String p : packageInfo.requestedPermissions) {
                if (p.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasLocationPermission(Context context) {
        return isPermissionInManifest(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                isPermissionInManifest(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
