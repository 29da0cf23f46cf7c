/*
 * Collects app-level helpers for the host application: its display name, icon in several forms
 * (PNG bytes, scaled bitmap, styled drawable, resource URI), a check of the foreground task's top
 * activity, a support email intent, and a full data wipe. getAppIcon decodes the PNG bytes from
 * getAppLogo, and getAppIconAsync runs getAppIcon on a new thread and posts the result to the main
 * thread. Most helpers catch their exceptions and fall back to empty, null or blank results
 * instead of throwing.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdResultSet;
import com.calldorado.configs.ClientConfig;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import unnamed.ClogLogger;

public class AppUtils {

    /**
     * Resolves the name shown for the host app. When the client config's never-enabled flag is
     * set, the configured impersonation name is returned and the package manager is never
     * consulted. If the package lookup fails, the initial literal is returned.
     */
    public static String getHostAppName(Context context) {
        String hostAppName = "Acme Apps";
        ClientConfig clientConfig = CalldoradoApplication
                .getInstance(context)
                .getConfigs().getClientConfig();

        if (clientConfig.isNeverEnabled()) {
            return clientConfig.getImpersonationAppName();
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String customerKey = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            customerKey = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            hostAppName = packageManager.getApplicationLabel(applicationInfo).toString();
            // When the application label equals the package name, no readable label is set. The
            // label of the launcher activity is used instead.
            if (hostAppName.equalsIgnoreCase(customerKey)) {
                hostAppName = (String) packageManager.getLaunchIntentForPackage(customerKey).resolveActivityInfo(packageManager, 0).loadLabel(packageManager);
                ClogLogger.debug("TAGGING", "Application name not set in Manifest. Application name extracted to: " + hostAppName);
            }
        }

        return hostAppName;
    }

    /**
     * Deletes application data
     *
     * @param context The {@link Context} reference used to stop the third party libraries and clear the app data
     */
    public static void deleteAppData(Context context) {
        try {
            ThirdPartyLibraries tpl = new ThirdPartyLibraries(context, CalldoradoApplication.getInstance(context).getConfigs());
            tpl.stopTutela();
            String packageName = context.getApplicationContext().getPackageName();

            Runtime.getRuntime().exec("pm clear " + packageName);
            ClogLogger.error(Util.TAG, "App data deleted");
        } catch (Exception e) {
            ClogLogger.error(Util.TAG, "Failed to delete app data, error: " + e);
        }
    }

    /**
     * Checks if the given activity is the top activity of the first running task
     *
     * @param context      the {@link Context} used to retrieve the ActivityManager
     * @param activityName the name of the activity to check if it's on top
     * @return true if it's on top, false otherwise
     */
    @SuppressLint("NewApi")
    public static boolean isActivityOnTop(Context context, String activityName) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = null;
            if (am != null) {
                runningTaskInfoList = am.getRunningTasks(10);
            } else {
                ClogLogger.debug(Util.TAG, "isActivityOnTop activityManager is null");
            }

            Iterator<ActivityManager.RunningTaskInfo> runningTaskInfoIterator = null;

            if (runningTaskInfoList != null) {
                runningTaskInfoIterator = runningTaskInfoList.iterator();
            } else {
                ClogLogger.debug(Util.TAG, "isActivityOnTop runningTaskInfoList is null");
            }

            if (runningTaskInfoIterator != null) {
                if (runningTaskInfoIterator.hasNext()) {
                    ActivityManager.RunningTaskInfo info = runningTaskInfoIterator.next();
                    int id = info.id;
                    CharSequence desc = info.description;
                    int numOfActivities = info.numActivities;
                    String className = info.topActivity.getShortClassName();
                    ClogLogger.debug(Util.TAG, "isActivityOnTop id=" + id +
                            ", desc=" + desc +
                            ", numOfActivities=" + numOfActivities +
                            ", topActivity=" + className +
                            ", activityName=" + activityName);

                    if (className != null && className.contains(activityName)) {
                        return true;
                    }
                }
            } else {
                ClogLogger.debug(Util.TAG, "isActivityOnTop runningTaskInfoIterator is null");
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a size-by-size bitmap of the app icon, made from the PNG bytes of getAppLogo and
     * scaled with filtering. This method never returns null: when decoding fails, a stat is sent
     * and a blank transparent ARGB_8888 bitmap of the requested size is produced.
     */
    public static Bitmap getAppIcon(Context context, int size) {
        Bitmap icon = null;
        try {
            byte[] logo = AppUtils.getAppLogo(context);
            Bitmap logoDecodeBmp = BitmapFactory.decodeByteArray(logo, 0, logo.length);
            if (logoDecodeBmp != null) {
                icon = Bitmap.createScaledBitmap(logoDecodeBmp, size, size, true);
            } else {
                ClogLogger.debug(Util.TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            Calldorado.sendStat(context, "wic_app_icon_load_error");

            byte[] decodedString = {};

            icon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, new BitmapFactory.Options());
            if (icon == null) {
                icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
        }
        return icon;
    }

    public interface IconLoadedAsyncCallback {
        void onIconLoaded(Bitmap bmp);
    }

    /**
     * Loads a 100 by 100 icon on a new background thread and delivers it to the callback on the
     * main looper. Callers can therefore update views directly from the callback.
     */
    public static void getAppIconAsync(Context context, IconLoadedAsyncCallback iconLoadedCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getAppIcon(context, 100);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> iconLoadedCallback.onIconLoaded(bitmap));
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Returns the app icon encoded as PNG at quality 100. The result is an empty array when the
     * icon is null, of an unsupported drawable type, or when any step throws. Callers must handle
     * length 0.
     */
    public static byte[] getAppLogo(Context context) {
        byte[] logo;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageItemInfo appInfo = context.getApplicationInfo();
            Drawable drawable = appInfo.loadIcon(context.getPackageManager());
            if (drawable == null) {
                logo = new byte[0];
            } else if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ViewUtil.convertDrawableToBitmap(pm, context.getApplicationContext().getPackageName());
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    logo = stream.toByteArray();
                } else {
                    logo = new byte[0];
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    drawable instanceof AdaptiveIconDrawable) {
                Drawable backgroundDr = ((AdaptiveIconDrawable) drawable).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) drawable).getForeground();
                Drawable[] drr = new Drawable[2];
                drr[0] = backgroundDr;
                drr[1] = foregroundDr;
                LayerDrawable layerDrawable = new LayerDrawable(drr);
                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();
                // Bitmap.createBitmap throws for a width or height of 0 or less; the catch below
                // turns that into an empty array.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    logo = stream.toByteArray();
                } else {
                    logo = new byte[0];
                }
            } else {
                logo = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            logo = new byte[0];
        }
        return logo;
    }

    /**
     * Opens a chooser for an email to emailTo, with the subject and body passed as mailto query
     * parameters. For example, a host app named "Notes" in package com.example.notes gets the
     * subject "Support: Notes (com.example.notes)". If no activity can handle ACTION_SENDTO, a
     * toast is shown instead.
     */
    public static void sendEmail(Context context, AdResultSet adResultSet, String emailTo) {
        String hostAppName = AppUtils.getHostAppName(context);

        final String emailSubject = "Support: " + hostAppName + " (" + context.getPackageName() + ")";
        final Uri uri = Uri.parse("mailto:" + emailTo)
                .buildUpon()
                .appendQueryParameter("to", emailTo)
                .appendQueryParameter("subject", emailSubject)
                .appendQueryParameter("body", "Describe the issue: \n")
                .build();
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app icon scaled to 120 by 120 pixels without filtering, or null when the
     * drawable cannot be turned into a bitmap.
     */
    public static Drawable getAppIconStyled(Context context) {
        Drawable appIconStyled = null;

        Drawable appIconDrawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        Bitmap appIconDrawableBitmap = ViewUtil.getBitmapFromDrawable(appIconDrawable);

        if (appIconDrawableBitmap != null) {
            appIconStyled = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(appIconDrawableBitmap, 120, 120, false));
        }

        return appIconStyled;
    }

    public static Uri getAppIconUri(Context context) {
        Uri uri = null;
        final String appPackageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            uri = Uri.parse("android.resource://" + appPackageName + "/" + appInfo.icon);
            if (appInfo.icon == 0) {
                uri = Uri.parse("android.resource://" + appPackageName + "/" + appInfo.logo);
            }
        }
        return uri;
    }
}
