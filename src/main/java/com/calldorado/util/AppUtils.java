/*
 * Static helpers about the host app: its display name, its icon as a scaled bitmap, PNG bytes, a
 * styled drawable or a resource URI, whether a named activity heads a running task, a support
 * email chooser, and wiping the app's data. Icon loading is layered: getAppIcon decodes and scales
 * the bytes from getAppLogo, and getAppIconAsync runs getAppIcon on a new thread and hands the
 * result back on the main thread. Most methods catch failures and return a default, null, an empty
 * array or false instead of throwing.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;


public class AppUtils {
    public static String getHostAppName(Context myContext) {
        PackageManager packageManager = myContext.getPackageManager();
        ApplicationInfo info;
        String packageName = "";
        try {
            info = packageManager.getApplicationInfo(myContext.getPackageName(), 0);
            packageName = packageManager.getPackageInfo(myContext.getPackageName(), 0).packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            info = null;
            e.printStackTrace();
        }

        // Returned unchanged when the application info lookup fails.
        String hostAppName = "ExampleApp";

        if (info != null)
        {
            hostAppName = packageManager.getApplicationLabel(info).toString();
            // A label equal to the package name means none was set, so the launcher activity's
            // label is used instead when there is one.
            if (hostAppName.equalsIgnoreCase(packageName)) {
                Intent launch = packageManager.getLaunchIntentForPackage(packageName);
                // A missing launch intent or an unresolved activity leaves the package-derived
                // label in place.
                ActivityInfo launchInfo = launch == null ? null : launch.resolveActivityInfo(packageManager, 0);
                if (launchInfo != null) {
                    hostAppName = (String) launchInfo.loadLabel(packageManager);
                    ALog.INSTANCE.d("TAGGING", "Application name not set in Manifest. Application name extracted to: " + hostAppName);
                }
            }
        }

        return hostAppName;
    }


    public static void deleteAppData(Context context) {
        try {
            // The third-party library is stopped before the clear command is launched, and an
            // exception from either step is only logged.
            CalldoradoApplication.getInstance(context).getThirdPartyLibraries().stopTutela();
            String packageName = context.getApplicationContext().getPackageName();
            Runtime runtime = Runtime.getRuntime();
            // Starts the package manager's clear command for this app's own package as a separate
            // process; exec does not wait for the command to finish.
            runtime.exec("pm clear " + packageName);
            ALog.INSTANCE.e(Util.TAG, "App data deleted");
        } catch (Exception e) {
            ALog.INSTANCE.e(Util.TAG, "Failed to delete app data, error: " + e);
        }
    }

    @SuppressLint("NewApi")
    public static boolean isActivityOnTop(Context context, String activityName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> runningTaskInfoList;
            Iterator<ActivityManager.RunningTaskInfo> runningTaskInfoIterator;

            if (am != null) {
                // Asks for at most 10 tasks, listed most recent first, so the first entry is the
                // foreground task.
                runningTaskInfoList = am.getRunningTasks(10);
            } else {
                ALog.INSTANCE.d(Util.TAG, "isActivityOnTop activityManager is null");
                runningTaskInfoList = null;
            }

            if (runningTaskInfoList != null) {
                runningTaskInfoIterator = runningTaskInfoList.iterator();
            } else {
                ALog.INSTANCE.d(Util.TAG, "isActivityOnTop runningTaskInfoList is null");
                runningTaskInfoIterator = null;
            }

            if (runningTaskInfoIterator != null) {

                ActivityManager.RunningTaskInfo runningTaskInfo;

                // Only the first task is examined, because every path through the loop body
                // returns.
                while (runningTaskInfoIterator.hasNext()) {
                    runningTaskInfo = runningTaskInfoIterator.next();

                    int id = runningTaskInfo.id;
                    CharSequence description = runningTaskInfo.description;
                    int numActivities = runningTaskInfo.numActivities;
                    ComponentName topActivity = runningTaskInfo.topActivity;
                    final String shortClassName = topActivity.getShortClassName();

                    ALog.INSTANCE.d(Util.TAG, "isActivityOnTop" + " id=" + id + ", desc=" + description + ", numOfActivities=" + numActivities + ", topActivity=" + shortClassName + ", activityName=" + activityName);

                    if (shortClassName != null) {
                        // The match is a substring test on the short class name. For activityName
                        // "Call", a top activity ".ui.CallActivity" counts as on top.
                        return shortClassName.contains(activityName);
                    }
                    return false;
                }
                return  false;
            }
            ALog.INSTANCE.d(Util.TAG, "isActivityOnTop runningTaskInfoIterator is null");
            return false;
        } catch (Exception e) {
            // Any exception, including one from a null topActivity, yields false.
            return false;
        }
    }


    public static Bitmap getAppIcon(Context context, int imgSize) {
        Bitmap logoBmp = null;
        try {
            byte[] byteArray = AppUtils.getAppLogo(context);

            // An empty array from getAppLogo decodes to null and takes the logging branch below.
            Bitmap logoDecodeBmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

            if (logoDecodeBmp != null) {
                // Scales to a square imgSize by imgSize with filtering, whatever the icon's aspect
                // ratio.
                logoBmp = Bitmap.createScaledBitmap(logoDecodeBmp, imgSize, imgSize, true);
            } else {
                ALog.INSTANCE.d(Util.TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the bitmap is null, report it and fall back to an empty bitmap
        if (logoBmp == null) {
            // Records the failure as a statistic before building the fallback.
            Calldorado.sendStat(context, "wic_app_icon_load_error");

            // BitmapFactory returns null for data it cannot decode, which sends control to the
            // blank ARGB bitmap below; that bitmap starts fully transparent.
            Bitmap bForTransparent = BitmapFactory.decodeByteArray(new byte[0], 0, 0, new BitmapFactory.Options());
            if (bForTransparent != null) {
                return bForTransparent;
            } else {
                return Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
            }
        }
        return logoBmp;
    }


    public static void getAppIconAsync(Context context, IconLoadedAsyncCallback iconLoadedCallback) {
        // Each call starts a new thread and builds a 100 by 100 icon off the main thread. The
        // callback is posted to the main looper, so it runs on the UI thread.
        Runnable runnable = () -> {
            Bitmap logoBmp = getAppIcon(context, 100);

            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(() -> {
                iconLoadedCallback.onIconLoaded(logoBmp);
            });
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }


    // This api gets the app logo of the host app
    public static byte[] getAppLogo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Only bitmap and adaptive icons are turned into bytes. Any other drawable type falls
            // through to the empty array at the end.
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());

            if (icon == null) {
                return new byte[0];
            }

            if (icon instanceof BitmapDrawable) {

                // The bitmap comes from ViewUtil by package name, not from icon. A null result
                // also ends in the empty array.
                Bitmap b = ViewUtil.convertDrawableToBitmap(pm, context.getApplicationContext().getPackageName());

                if (b != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect.
                    b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return stream.toByteArray();
                }
            } else if (icon instanceof AdaptiveIconDrawable) {

                // Background and foreground are stacked in that order into a two-layer drawable,
                // which is rendered at its intrinsic size.
                Drawable backgroundDr = ((AdaptiveIconDrawable) icon).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) icon).getForeground();

                Drawable[] layers = new Drawable[2];
                layers[0] = backgroundDr;
                layers[1] = foregroundDr;

                LayerDrawable layerDrawable = new LayerDrawable(layers);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                // An intrinsic size of zero or less makes createBitmap throw, and the catch below
                // turns that into an empty array.
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(b);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                if (b != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return stream.toByteArray();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public interface IconLoadedAsyncCallback {
        void onIconLoaded(Bitmap icon);
    }


    public static void sendEmail(Context context, String toAddress) {
        // For an app labelled Notes in package org.sample.notes, the subject is "Support: Notes
        // (org.sample.notes)".
        String subject = "Support: " + getHostAppName(context) + " (" + context.getPackageName() + ")";

        Uri.Builder uriBuilder = Uri.parse("mailto:" + toAddress).buildUpon();
        // The address goes both in the mailto path and in a to parameter. Subject and body are
        // sent as query parameters for the mail app to read.
        uriBuilder.appendQueryParameter("to", toAddress);
        uriBuilder.appendQueryParameter("subject", subject);
        uriBuilder.appendQueryParameter("body", "Describe the issue: \n");

        Uri uri = uriBuilder.build();

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        try {
            // If starting the chooser throws ActivityNotFoundException, a short toast is shown
            // instead.
            context.startActivity(Intent.createChooser(intent, "Send mail..."));

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    public static Drawable getAppIconStyled(Context context) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = pm.getApplicationIcon(context.getApplicationInfo());

        Bitmap b = ViewUtil.getBitmapFromDrawable(icon);

        if (b != null) {
            int iconHeight = 120;
            int iconWidth = 120;

            // Scaled to a fixed 120 by 120 without filtering. A null from ViewUtil makes the
            // method return null.
            Bitmap iconBmp = Bitmap.createScaledBitmap(b, iconWidth, iconHeight, false);
            return new BitmapDrawable(context.getResources(), iconBmp);
        } else {
            return null;
        }
    }


    public static Uri getAppIconUri(Context context) {
        String packageName = context.getPackageName();

        ApplicationInfo app;
        try {

            app = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            app = null;
            e.printStackTrace();
        }

        Uri logoUri = null;
        if (app != null) {
            // Builds an android.resource URI from the numeric icon resource id. When that id is 0
            // the logo id is used instead, and the logo id may also be 0.
            logoUri = Uri.parse("android.resource://" + packageName + "/" + app.icon);

            if (app.icon == 0) {
                logoUri = Uri.parse("android.resource://" + packageName + "/" + app.logo);
            }
        }

        // Null when the package lookup fails.
        return logoUri;
    }
}
