/*
 * Answers permission questions for the app: whether a runtime permission is granted, whether
 * overlays may be drawn, and whether a permission is declared in the manifest. Runtime checks go
 * through checkSelfPermission. Before API level M they report granted, except for the call log,
 * which TelephonyUtil decides. expandPermissionGroups widens a caller's permission list in place
 * with related permissions.
 */
package unnamed;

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

public abstract class PermissionUtil {
    private static final String TAG = "PermissionUtil";


    /**
     * Each result from API level M on is logged as granted or denied; below M only READ_CALL_LOG
     * is actually checked, and any other permission returns true.
     */
    public static boolean isPermissionGranted(Context context, String permission){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if (Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(permission)) {
                return TelephonyUtil.hasReadCallLogPermission(context);
            }
            return true;
        }

        if(checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED){
            ClogLogger.logInfo(TAG, "GRANTED "+permission);
            return true;
        }

        ClogLogger.logError(TAG, "DENIED "+permission);
        return false;
    }

    public static int checkSelfPermission(Context context, String permission){
        try {
            return PermissionChecker.checkSelfPermission(context, permission);
        }catch(NoClassDefFoundError e){
            // Without the support library the permission is treated as granted
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Before API level M, drawing overlays needs no user grant, so this reports true; any
     * exception from Settings.canDrawOverlays is treated as not allowed.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        try {
            return Settings.canDrawOverlays(context);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Add permissions to a list depending on what permission groups they are part of
     * @param permissions the permissions to expand
     */
    public static void expandPermissionGroups(ArrayList permissions) {
        // The list is changed in place. READ_CALL_LOG is added only when absent, but CALL_PHONE,
        // READ_CONTACTS and ACCESS_FINE_LOCATION are appended even if already listed, so the list
        // can end up with repeated entries.
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            //If READ_PHONE_STATE is granted, or denied, so is CALL_PHONE
            permissions.add(Manifest.permission.CALL_PHONE);
            // ANSWER_PHONE_CALLS exists only from API level 26 (O), so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }
            if (!permissions.contains(Manifest.permission.READ_CALL_LOG)) {
                permissions.add(Manifest.permission.READ_CALL_LOG);
            }
        }
        if (permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
            //If WRITE_CONTACTS is granted, or denied, so is READ_CONTACTS
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            //If ACCESS_COARSE_LOCATION is granted, or denied, so is ACCESS_FINE_LOCATION
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Checks the permissions declared in the app's own manifest, not whether they are granted; if
     * the package info cannot be read or declares no permissions, the answer is false.
     */
    public static boolean isPermissionRequested(Context context, String permission) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String requestedPermission:permissions) {
                    if (requestedPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when either coarse or fine location is declared in the manifest; it reads declarations
     * through isPermissionRequested and does not check whether the user granted them.
     */
    public static boolean hasLocationPermission(Context context) {
        return (isPermissionRequested(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                isPermissionRequested(context, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
