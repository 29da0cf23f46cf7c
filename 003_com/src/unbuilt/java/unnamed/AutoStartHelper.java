/*
 * Decides whether to prompt the user to let the app start on its own on certain phone brands,
 * builds that prompt as a dialog and, when the user agrees, opens the brand's own autostart
 * settings screen. shouldShowAutoStart gates the prompt on brand, an installed settings package
 * and remote config switches, plus a stored show count and timestamp. createAutoStartDialog raises
 * that count and builds the dialog, whose positive button goes through requestAutoStartPermission
 * to a brand-specific launcher. Each launcher starts an explicit component of a system app, and
 * some fall back through alternative component names when one fails to start. The count and
 * timestamp live in the shared permissions config, so callers should check with
 * shouldShowAutoStart before creating the dialog.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.PermissionCheckActivity;
import com.calldorado.util.CustomizationUtil;

import java.util.List;

public final class AutoStartHelper {

    private static final String TAG = "Qiq";
    /**
     * Single shared instance, created lazily by getInstance; the constructor keeps nothing from
     * the context it receives.
     */
    private static AutoStartHelper instance = null;


    private AutoStartHelper(Context ctx) {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance;
     * the context passed on later calls is ignored and the existing object is returned.
     */
    public static AutoStartHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoStartHelper.class) {
                if (instance == null) {
                    instance = new AutoStartHelper(context);
                }
            }
        }
        return instance;

    }

    /**
     * Returns true when the prompt should be shown now. A supported brand and both config switches
     * are required first. After that it shows when the count is zero, or repeats while the count
     * is below 5, more than 48 hours have passed since the stored timestamp, and repeat is enabled
     * with a value other than "0". Any exception yields false, for example a config lookup failing
     * or a null repeat value making compareTo throw.
     */
    public static boolean shouldShowAutoStart(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            if (!isAutoStartManufacturer(context)
                    || !configs.getPermissionsConfig().isAutoStartEnabled()
                    || !configs.getClientConfig().isEnabled()) {
                // The last value logged is the phone-state permission, which is only logged here
                // and plays no part in the decision.
                ALog.INSTANCE.i(TAG, "shouldCheckAutoStart: " +
                        "We should NOT show autostart activity1: " +
                        !isAutoStartManufacturer(context) + ", " +
                        !configs.getPermissionsConfig().isAutoStartEnabled() + ", " +
                        !configs.getClientConfig().isEnabled() + ", " +
                        !PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE));
                return false;
            }

            // The elapsed time is measured from the stored timestamp, which is written when the
            // prompt is shown, not on every check.
            ALog.INSTANCE.i(TAG, "shouldCheckAutoStart: Last call detected " +
                    (System.currentTimeMillis() - configs.getPermissionsConfig().getAutoStartTimestamp()) +
                    "milli seconds ago");

            // The count is raised only by createAutoStartDialog, never here; if no dialog is
            // created after a true result, the count stays 0 and the next call returns true again.
            int permTimes = configs.getPermissionsConfig().getAutoStartCount();

            // first time, it should show
            if (permTimes == 0) {
                // The timestamp is written here, on the first showing, and again on each repeat
                // showing. Later windows are measured from the latest write: shown at t, a check
                // at t+49h passes and starts a new 48 hour window.
                configs.getPermissionsConfig().setAutoStartTimestamp(System.currentTimeMillis());
                ALog.INSTANCE.i(TAG, "shouldCheckAutoStart: We should show autostart activity on first time");
                return true;
            }

            //then every 48 hours, it should show
            else if (permTimes < 5
                    && System.currentTimeMillis() - configs.getPermissionsConfig().getAutoStartTimestamp() > 48 * DateUtils.HOUR_IN_MILLIS
                    && configs.getClientConfig().isAutoStartRepeatEnabled()
                    && 0 != "0".compareTo(configs.getClientConfig().getAutoStartRepeatValue())) {
                // Reached, for example, with count 2, the last showing at t, and a check at t+49h
                // with repeat enabled and value "1"; at t+47h, or with count 5, the else branch
                // returns false instead.
                configs.getPermissionsConfig().setAutoStartTimestamp(System.currentTimeMillis());
                ALog.INSTANCE.i(TAG, "shouldCheckAutoStart: We should show autostart activity on timeout");
                return true;
            } else {
                ALog.INSTANCE.i(TAG, "shouldCheckAutoStart: We should NOT show autostart activity2");
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Check manufacturer to check if we should ask for permissions
     *
     * @return boolean true if correct OEM
     */
    public static boolean isAutoStartManufacturer(Context context) {
        // Requires both a matching brand and that brand's settings package, so a rebranded phone
        // without the package is not prompted.
        try {

            // Lowercasing the brand lets the comparisons below use lowercase names regardless of
            // how the device reports it.
            String manu = Build.BRAND.toLowerCase();
            // Takes the major version from the release string: "8.1.0" splits to "8" and parses to
            // 8. A release that does not start with digits makes parseInt throw, and the catch
            // returns false for every brand.
            String androidVersionS = Build.VERSION.RELEASE.split("\\.")[0];
            int androidVersion = Integer.parseInt(androidVersionS);
            ALog.INSTANCE.d(TAG, "Android version: " + androidVersion);

            if (manu.equals("letv") && isPackageInstalled(context, "com.letv.android.letvsafe")) {
                return true;
            } else if (manu.equals("oppo") && isPackageInstalled(context, "com.coloros.safecenter")) {
                return true;
            } else if (manu.equals("vivo") && isPackageInstalled(context, "com.iqoo.secure")) {
                return true;
            } else if (manu.equals("xiaomi") && isPackageInstalled(context, "com.miui.securitycenter")) {
                return true;
            } else if (manu.equals("honor") && isPackageInstalled(context, "com.huawei.systemmanager") && androidVersion < 7) {
                return true;
            } else {
                return manu.equals("huawei") && isPackageInstalled(context, "com.huawei.systemmanager") && androidVersion < 7;
            }
        } catch (Exception e) {
            ALog.INSTANCE.d(TAG, "isAutoStartManufacture: " + e);
            return false;
        }
    }

    private Dialog buildAutoStartDialog(Activity activity) {

        ALog.INSTANCE.d(TAG, "requesting AutoStart permission");

        // The yes path opens the settings screen and then dismisses. The no path dismisses and
        // asks the hosting activity to send its callback and finish.
        final Dialog materialDesignDialog = CustomizationUtil.getMaterialDesignDialog(activity, null, getAutoStartMessage(activity),
                LocalizedStrings.getInstance(activity).autoStartButtonText,
                null, new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        requestAutoStartPermission(activity);
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        ALog.INSTANCE.d(TAG, "callback no on delete info dialog  = cancel");
                        // The no path casts the activity to PermissionCheckActivity, so this
                        // dialog must be hosted by that activity or the cast throws.
                        dialog.dismiss();
                        ((PermissionCheckActivity) activity).sendAutoRunCallbackAndFinish();
                    }
                });

        // Not cancelable, so back presses and outside taps leave it open and one of the two
        // buttons must be used.
        materialDesignDialog.setCancelable(false);

        return materialDesignDialog;

    }

    private String getAutoStartMessage(Activity context) {
        try {

            String phoneBrand = Build.BRAND.toLowerCase();
            // Vivo and Xiaomi share the default text with unknown brands, and Honor shares
            // Huawei's text.
            switch (phoneBrand) {
                case "vivo":
                case "xiaomi":
                    return LocalizedStrings.getInstance(context).autoStartMessageDefault;

                case "letv":
                    return LocalizedStrings.getInstance(context).autoStartMessageLetv;

                case "honor":
                case "huawei":
                    return LocalizedStrings.getInstance(context).autoStartMessageHuawei;

                case "oppo":
                    return LocalizedStrings.getInstance(context).autoStartMessageOppo;

                default:
                    return LocalizedStrings.getInstance(context).autoStartMessageDefault;

            }
        } catch (Exception e) {
            // Used when the localized strings cannot be loaded.
            return "One last thing! Please scroll down to this app and enable \u201cAutostart\u201d" +
                    " in settings, for the app to run perfectly.";
        }

    }

    private void requestAutoStartPermission(Activity context) {
        String release = Build.VERSION.RELEASE;
        ALog.INSTANCE.d(TAG,
                "getAutoStartPermission: " + release);
        String phoneBrand = Build.BRAND.toLowerCase();
        double v;
        // Uses the first two characters as the version: "10.0" gives 10.0, "8.1" gives "8.", which
        // parses as 8.0, and a one-character release such as "9" is parsed whole. Huawei and Honor
        // then launch only below 7.0, other listed brands always launch, and an unlisted brand
        // does nothing.
        if (release.length() > 1) {
            v = (Double.parseDouble(release.substring(0, 2)));
        } else {
            v = (Double.parseDouble(release));
        }

        switch (phoneBrand) {
            case "huawei":
                if (v < 7.0) {
                    autoStartHuawei(context);
                }
                break;
            case "xiaomi":
                autoStartXiaomi(context);
                break;
            case "letv":
                autoStartLetv(context);
                break;
            case "honor":
                if (v < 7.0) {
                    autoStartHonor(context);
                }
                break;
            case "oppo":
                autoStartOppo(context);
                break;
            case "vivo":
                autoStartVivo(context);
                break;
        }
    }

    private void autoStartHuawei(final Activity context) {
        // The package check skips the launch on phones without the manager app; a failed start is
        // logged and dropped.
        if (isPackageInstalled(context, "com.huawei.systemmanager")) {
            final String activity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            try {
                startAutoStartActivity(context, "com.huawei.systemmanager", activity);
            } catch (Exception e) {
                ALog.INSTANCE.d(TAG, "autoStartHuawei: " + e);
            }
        }

    }

    private void autoStartXiaomi(final Activity context) {
        if (isPackageInstalled(context, "com.miui.securitycenter")) {
            final String activity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            try {
                startAutoStartActivity(context, "com.miui.securitycenter", activity);
            } catch (Exception e) {
                ALog.INSTANCE.d(TAG, "autoStartXiaomi: " + e);
            }
        }

    }

    /**
     * Letv and Honor each try a single component, and a failure is printed and dropped.
     */
    private void autoStartLetv(final Activity context) {
        if (isPackageInstalled(context, "com.letv.android.letvsafe")) {
            final String activity = "com.letv.android.letvsafe.AutobootManageActivity";
            try {
                startAutoStartActivity(context, "com.letv.android.letvsafe", activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void autoStartHonor(final Activity context) {
        if (isPackageInstalled(context, "com.huawei.systemmanager")) {
            final String activity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            try {
                startAutoStartActivity(context, "com.huawei.systemmanager", activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void autoStartOppo(final Activity context) {
        // Either package admits the attempts. The three components are tried in order, each only
        // after the previous start threw, and the last failure is printed and dropped.
        if (isPackageInstalled(context, "com.coloros.safecenter") || isPackageInstalled(context, "com.oppo.safe")) {
            String activity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
            try {
                startAutoStartActivity(context, "com.coloros.safecenter", activity);

            } catch (Exception e) {
                e.printStackTrace();
                activity = "com.oppo.safe.permission.startup.StartupAppListActivity";
                try {
                    startAutoStartActivity(context, "com.oppo.safe", activity);

                } catch (Exception e2) {
                    e2.printStackTrace();
                    activity = "com.coloros.safecenter.startupapp.StartupAppListActivity";
                    try {
                        startAutoStartActivity(context, "com.coloros.safecenter", activity);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    private void autoStartVivo(final Activity context) {
        // Same fallback chain as the Oppo launcher: three components tried in order, moving on
        // only when a start throws.
        if (isPackageInstalled(context, "com.iqoo.secure") || isPackageInstalled(context, "com.vivo.permissionmanager")) {
            String activity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
            try {
                startAutoStartActivity(context, "com.iqoo.secure", activity);
            } catch (Exception e) {
                e.printStackTrace();
                activity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
                try {
                    startAutoStartActivity(context, "com.vivo.permissionmanager", activity);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    activity = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
                    try {
                        startAutoStartActivity(context, "com.iqoo.secure", activity);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    private void startAutoStartActivity(Activity context, String pkg, String activity) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, activity));
            // A missing component makes the start throw; the rethrow is what lets the brand
            // launchers move on to their next candidate.
            context.startActivityForResult(intent, 154366743); // Put the unique request code for this variable type
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed application on each call for an exact package-name match; flags 0
        // asks for no extra metadata.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if reading the config or building the dialog throws, after logging the error.
     */
    public Dialog createAutoStartDialog(Activity activity) {
        try {
            Configs configs = CalldoradoApplication.getInstance(activity).getConfigs();
            int permTimes = configs.getPermissionsConfig().getAutoStartCount();
            // The count is raised before building, so 0 becomes 1 here and later checks move from
            // the first-time branch to the 48 hour rule; counts 1 to 4 allow four repeats, so at
            // most five dialogs pass the check.
            configs.getPermissionsConfig().setAutoStartCount(permTimes + 1);
            return buildAutoStartDialog(activity);
        } catch (Exception e) {
            ALog.INSTANCE.d(TAG, "buildCorrectNeedAutoStartPermissionDialog: " + e);
        }
        return null;
    }

}
