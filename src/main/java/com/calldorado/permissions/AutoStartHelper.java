package com.calldorado.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.CustomizationUtil;

import java.util.List;

import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;

/**
 * On a fixed set of device brands, asks the user to allow this app in the brand's autostart page
 * and opens that page.
 */
public final class AutoStartHelper {
    private static final String LOG_TAG = "AutoStartHelper";
    private static AutoStartHelper instance = null;

    private AutoStartHelper(Context context) {
    }

    /**
     * The context is not stored. Only the first call creates the instance, and later arguments are
     * ignored.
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
     * Checks a series of conditions in order to tell us if this user should get prompted
     * for autostart or not.
     */
    public static boolean shouldCheckAutoStart(Context context) {
        // Any exception means no prompt.
        try {
            //just extra safety catching here
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            boolean allow;
            // Requires a matching brand with its settings package installed, plus both autostart
            // flags in the configs.
            if (isAutoStartManufacturer(context) && configs.getPermissionsConfig().isAskAutoRun() && configs.getPermissionsConfig().isAutoStartEnabled()) {
                ClogLogger.logInfo(LOG_TAG, "shouldCheckAutoStart: Last call detected " + (System.currentTimeMillis() - configs.getPermissionsConfig().getLastCallTime()) + "milli seconds ago");

                // The count is raised in buildAutoStartDialog, not here, so calling this method
                // alone never changes it.
                int showCount = configs.getPermissionsConfig().getAutoStartRequestCounter();
                //We always show the activity on first time.
                if (showCount == 0) {
                    allow = true;
                    ClogLogger.logInfo(LOG_TAG, "shouldCheckAutoStart: We should show autostart activity on first time");
                    // save the time of the first call, to control the timeout if repeat is enabled.
                    configs.getPermissionsConfig().setLastCallTime(System.currentTimeMillis());
                } else if (showCount < 5 && (System.currentTimeMillis() - configs.getPermissionsConfig().getLastCallTime() > 172800000L) && configs.getPermissionsConfig().isAutoStartRepeatEnabled() && "0".compareTo(configs.getPermissionsConfig().getAutoStartRepeatValue()) != 0) {
                    allow = true;
                    ClogLogger.logInfo(LOG_TAG, "shouldCheckAutoStart: We should show autostart activity on timeout");
                } else {
                    allow = false;
                    ClogLogger.logInfo(LOG_TAG, "shouldCheckAutoStart: We should NOT show autostart activity2");
                }
            } else {
                allow = false;
                ClogLogger.logInfo(LOG_TAG, "shouldCheckAutoStart: We should NOT show autostart activity1: " + (!isAutoStartManufacturer(context)) + ", " + (!configs.getPermissionsConfig().isAskAutoRun()) + ", " + (!configs.getPermissionsConfig().isAutoStartEnabled()) + ", " + (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)));
            }
            return allow;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isAutoStartManufacturer(Context context) {
        try {
            String manufacturer = Build.BRAND.toLowerCase();

            // Only the first character of the release is parsed: "6.0.1" gives 6, "9" gives 9,
            // "10" gives 1. A non-digit first character throws, and the method returns false.
            int androidVer = Integer.parseInt(android.os.Build.VERSION.RELEASE.substring(0, 1));
            ClogLogger.logDebug(LOG_TAG, "Android version: " + androidVer);

             /*
                Check for LeEco
             */
            if (manufacturer.equals("letv") && isPackageInstalled(context, "com.letv.android.letvsafe")) {
                return true;
            } else if (manufacturer.equals("oppo") && isPackageInstalled(context, "com.coloros.safecenter")) {
                return true;
            } else if (manufacturer.equals("vivo") && isPackageInstalled(context, "com.iqoo.secure")) {
                return true;
            } else if (manufacturer.equals("xiaomi") && isPackageInstalled(context, "com.miui.securitycenter")) {
                return true;
            } else if (manufacturer.equals("honor") && isPackageInstalled(context, "com.huawei.systemmanager") && androidVer < 7) {
                return true;
            } else if (manufacturer.equals("huawei") && isPackageInstalled(context, "com.huawei.systemmanager") && androidVer < 7) {
                return true;
            }
        } catch (Exception e) {
            ClogLogger.logDebug(LOG_TAG, "isAutoStartManufacture: " + e);
        }
        return false;
    }


    /**
     * This function creates the autostart dialog and returns it
     *
     * @param context The activity that the dialog is built for
     */

    private Dialog createAutoStartDialog(final Activity context) {
        ClogLogger.logDebug(LOG_TAG, "requesting AutoStart permission");
        Dialog autoStartDialog = CustomizationUtil.getMaterialDesignDialog(
                context,
                null,
                getAutoStartMessage(context),
                LocalizedStrings.getInstance(context).autoStartButtonText,
                null,
                new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        // Opens the brand's settings page, then closes the dialog.
                        getAutoStartPermission(context);
                        dialog.dismiss();
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        ClogLogger.logDebug(LOG_TAG, "callback no on delete info dialog  = cancel");
                        // The activity must be a PermissionCheckActivity, or this cast throws.
                        dialog.dismiss();
                        ((PermissionCheckActivity) context).finishAutoRun();
                    }
                });


        // The dialog is not cancelable, so it closes only through a button.
        autoStartDialog.setCancelable(false);
        return autoStartDialog;
    }

    /**
     * This function matches the phones Manufacturer with the correct supported string
     *
     * @param context The context that is used to get the string translations
     * @return the correct message for each phone
     */
    private String getAutoStartMessage(final Activity context) {
        // Brands not listed fall through to the default message, which some listed brands also
        // use.
        try {
            String manufacturer = Build.BRAND.toLowerCase();
            switch (manufacturer) {
                case "huawei":
                    return LocalizedStrings.getInstance(context).autoStartMessageHuawei;
                case "xiaomi":
                    return LocalizedStrings.getInstance(context).autoStartMessageDefault;
                case "letv":
                    return LocalizedStrings.getInstance(context).autoStartMessageLetv;
                case "honor":
                    return LocalizedStrings.getInstance(context).autoStartMessageHuawei;
                case "oppo":
                    return LocalizedStrings.getInstance(context).autoStartMessageOppo;
                case "vivo":
                    return LocalizedStrings.getInstance(context).autoStartMessageDefault;
                default:
                    return LocalizedStrings.getInstance(context).autoStartMessageDefault;
            }
        } catch (Exception e) {
            // Used only if reading the translations throws.
            return "One last thing! Please scroll down to this app and enable “Autostart” in settings, for the app to run perfectly.";
        }

    }

    /**
     * This function matches the phone's Manufacturer with the correct Autostart page
     *
     * @param context The context that is used to get the phones Manufacturer and Platform version
     */
    private void getAutoStartPermission(Activity context) {
        double androidVer = -1;
        String androidNumber = Build.VERSION.RELEASE;
        ClogLogger.logDebug(LOG_TAG, "getAutoStartPermission: " + androidNumber);
        String manufacturer = Build.BRAND.toLowerCase();
        if (androidNumber.length() > 1) {
            // Unlike isAutoStartManufacturer, this parses the first two characters as a double:
            // "6.0.1" gives 6.0, "10" gives 10.0, and a one-character "9" gives 9.0. A release
            // that does not parse throws out of this method.
            androidVer = Double.parseDouble(androidNumber.substring(0, 2));
        } else {
            androidVer = Double.parseDouble(androidNumber);
        }
        // Other brands open nothing.
        switch (manufacturer) {
            case "huawei":
                // At version 7 or above nothing is opened for this brand, but the dialog still
                // closes.
                if (androidVer < 7) {
                    autoStartHuaweiProtect(context);
                }
                break;
            case "xiaomi":
                autoStartXiaomi(context);
                break;
            case "letv":
                autoStartLetv(context);
                break;
            case "honor":
                if (androidVer < 7) {
                    autoStartHuaweiLegacy(context);
                }
                break;
            case "oppo":
                autoStartOppo(context);
                break;
            case "vivo":
                autoStartVivo(context);


                break;
            default:
                break;
        }
    }

    /**
     * Opens the Huawei autoboot page
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartHuaweiProtect(Activity context) {
        if (isPackageInstalled(context, "com.huawei.systemmanager")) {
            String componentClass = "com.huawei.systemmanager.optimize.process.ProtectActivity";
            try {
                startComponent(context, "com.huawei.systemmanager", componentClass);
            } catch (Exception e) {
                ClogLogger.logDebug(LOG_TAG, "autoStartHuawei: " + e);
            }
        }
    }

    /**
     * Opens the Xiaomi autoboot page
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartXiaomi(Activity context) {
        if (isPackageInstalled(context, "com.miui.securitycenter")) {
            String componentClass = "com.miui.permcenter.autostart.AutoStartManagementActivity";
            try {
                startComponent(context, "com.miui.securitycenter", componentClass);
            } catch (Exception e) {
                ClogLogger.logDebug(LOG_TAG, "autoStartXiaomi: " + e);
            }
        }
    }

    /**
     * Opens the LeEco autoboot page
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartLetv(Activity context) {
        if (isPackageInstalled(context, "com.letv.android.letvsafe")) {
            String componentClass = "com.letv.android.letvsafe.AutobootManageActivity";
            try {
                startComponent(context, "com.letv.android.letvsafe", componentClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the Huawei autoboot page for Honor devices
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartHuaweiLegacy(Activity context) {
        if (isPackageInstalled(context, "com.huawei.systemmanager")) {
            String componentClass = "com.huawei.systemmanager.optimize.process.ProtectActivity";

            try {
                startComponent(context, "com.huawei.systemmanager", componentClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the Oppo autoboot page
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartOppo(Activity context) {
        // Either package is enough. The three components are tried in order, and each failure
        // falls to the next because startComponent rethrows. The first and third attempts target
        // the same package.
        if (isPackageInstalled(context, "com.coloros.safecenter") || isPackageInstalled(context, "com.oppo.safe")) {
            String componentClass = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
            try {
                startComponent(context, "com.coloros.safecenter", componentClass);
            } catch (Exception e) {
                e.printStackTrace();
                componentClass = "com.oppo.safe.permission.startup.StartupAppListActivity";
                try {
                    startComponent(context, "com.oppo.safe", componentClass);
                } catch (Exception f) {
                    f.printStackTrace();
                    componentClass = "com.coloros.safecenter.startupapp.StartupAppListActivity";
                    try {
                        startComponent(context, "com.coloros.safecenter", componentClass);
                    } catch (Exception i) {
                        i.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Opens the Vivo autoboot page
     *
     * @param context The context that is used to run the intent
     */
    private void autoStartVivo(Activity context) {
        // Uses the same fallback chain as autoStartOppo. Either package is enough, and each failed
        // component moves on to the next.
        if (isPackageInstalled(context, "com.iqoo.secure") || isPackageInstalled(context, "com.vivo.permissionmanager")) {
            String componentClass = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
            try {
                startComponent(context, "com.iqoo.secure", componentClass);
            } catch (Exception e) {
                e.printStackTrace();
                componentClass = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
                try {
                    startComponent(context, "com.vivo.permissionmanager", componentClass);
                } catch (Exception f) {
                    f.printStackTrace();
                    componentClass = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";
                    try {
                        startComponent(context, "com.iqoo.secure", componentClass);
                    } catch (Exception i) {
                        i.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts the given component for result from the calling activity
     *
     * @param context       The context that is used to run the activity
     * @param packageName   The package name
     * @param componentName The component package name
     */

    private void startComponent(Activity context, String packageName, String componentName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, componentName));
            // A missing or unexported component throws here, for example ActivityNotFoundException
            // or SecurityException. The result returns to the activity's onActivityResult with
            // this request code.
            context.startActivityForResult(intent, 154366743);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so callers can try their next component.
            throw e;
        }
    }


    /**
     * Checks if the supplied apk is installed on the phone
     *
     * @param context     The context that is used to get the PackageManager
     * @param packageName The package name to look for
     * @return Returns true or false depending on if it's installed
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Scans every installed application on each call. On Android 11 and later only packages
        // visible to this app are listed.
        List<ApplicationInfo> infos = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : infos) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null on any failure. The shown count is raised before the dialog is built, so it
     * increases even when creation fails or the dialog is never shown.
     */
    public Dialog buildAutoStartDialog(Activity parentActivity) {
        Dialog autoStartDialog;
        try {
            Configs configs;
            configs = CalldoradoApplication.getInstance(parentActivity).getConfigs();
            int showCount = configs.getPermissionsConfig().getAutoStartRequestCounter();
            configs.getPermissionsConfig().setAutoStartRequestCounter(showCount + 1);
            autoStartDialog = createAutoStartDialog(parentActivity);
        } catch (Exception ex) {
            ClogLogger.logDebug(LOG_TAG, "buildCorrectNeedAutoStartPermissionDialog: " + ex);
            autoStartDialog = null;
        }
        return autoStartDialog;

    }
}
