/*
 * Records and queries a history of app and Calldorado versions kept in the HistoryDataBase reached
 * through CalldoradoApplication. captureHistory reads package and SDK version data into a
 * HistoryModel and passes it to save, which inserts it only when no stored entry shares its app
 * version code; addDummyHistoryEvent does the same with random values and reports the outcome.
 * hasUserBeenOnLowerVersionsThanTarget compares every stored Calldorado version against a target
 * using only their first three dot-separated parts.
 */
package com.calldorado.util.history;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class HistoryUtil {

    public static final int NOT_AVAILABLE = -1;
    private static final String TAG = HistoryUtil.class.getSimpleName();

    public static void captureHistory(Context context) {
        PackageManager pm = context.getPackageManager();
        int targetVersion = NOT_AVAILABLE;
        int minVersion = NOT_AVAILABLE;
        long appVersionCode = NOT_AVAILABLE;

        String appVersionName = null;
        // If the package lookup fails, the SDK levels and version code stay at NOT_AVAILABLE and
        // the version name stays null, and the entry is still saved.
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            targetVersion = ai.targetSdkVersion;
            minVersion = ai.minSdkVersion;

            appVersionCode = pm.getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            appVersionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String cdoVersion = CalldoradoApplication.getInstance(context).getVersion();
        String androidVersion = CalldoradoApplication.getInstance(context).getAndroidVersion();

        String id = UUID.randomUUID().toString();

        save(context, new HistoryModel(id, cdoVersion, appVersionName, appVersionCode, targetVersion, minVersion, androidVersion, System.currentTimeMillis()));
    }

    private static void save(Context context, HistoryModel historyModel) {
        try {

            HistoryDataBase db = CalldoradoApplication.getInstance(context).getHistoryDataBase();

            // The DAO result equals the candidate's code only when a row with that code exists,
            // which keeps one entry per app version code.
            boolean exists = db.historyDAO().hasAppVersionCode(historyModel.getAppVersionCode()) == historyModel.getAppVersionCode();
            if (!exists) {
                ALog.INSTANCE.d(TAG, "saving history " + historyModel.toString());
                db.historyDAO().insertAll(historyModel);
            } else {
                ALog.INSTANCE.d(TAG, "save, entry already exists!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean addDummyHistoryEvent(Context context) {
        // The random app build serves as both the version code and the last part of the name, e.g.
        // 412 gives code 412 and name 1.0.412; a repeat of a stored code returns false instead of
        // inserting.
        int appBuild = ThreadLocalRandom.current().nextInt(0, 1000);
        int cdoBuild = ThreadLocalRandom.current().nextInt(0, 10000);

        HistoryModel freshDummy = new HistoryModel(UUID.randomUUID().toString(),
                "5.9.77." + cdoBuild, "1.0." + appBuild, appBuild, 29, 17, CalldoradoApplication.getInstance(context).getAndroidVersion(), System.currentTimeMillis());
        HistoryDataBase db = CalldoradoApplication.getInstance(context).getHistoryDataBase();

        // Unlike save, database errors here reach the caller.
        boolean exists = db.historyDAO().hasAppVersionCode(freshDummy.getAppVersionCode()) == freshDummy.getAppVersionCode();
        if (!exists) {
            ALog.INSTANCE.d(TAG, "saving history " + freshDummy.toString());
            db.historyDAO().insertAll(freshDummy);
            return true;
        } else {
            ALog.INSTANCE.d(TAG, "save, entry already exists!");
            return false;
        }
    }

    public static void deleteEntireHistory(Context context) {
        CalldoradoApplication.getInstance(context).getHistoryDataBase().clearAllTables();
    }

    public static HistoryList getAllEntries(Context context) {
        HistoryDataBase db = CalldoradoApplication.getInstance(context).getHistoryDataBase();
        return new HistoryList(db.historyDAO().getAll());
    }

    public static boolean hasUserBeenOnLowerVersionsThanTarget(Context context, String targetVersion) {
        HistoryDataBase db = CalldoradoApplication.getInstance(context).getHistoryDataBase();
        targetVersion = trimToThreeParts(targetVersion);
        for(HistoryModel model : db.historyDAO().getAll()) {
            if(compareThreePartVersions(trimToThreeParts(model.getCalldoradoVersion()), targetVersion) < 0) {
                return true;
            }
        }
        return false;
    }

    private static String trimToThreeParts(String version) {
        String[] parts = version.split("\\.");
        // Versions with fewer than three parts come back unchanged; parts past the third are
        // dropped.
        if (parts.length < 3) {
            return version;
        }
        String part1 = parts[0];
        String part2 = parts[1];
        String part3 = parts[2];
        return String.join(".", new CharSequence[]{part1, part2, part3});
    }

    private static int compareThreePartVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");

        // Compare each part of the version
        for (int i = 0; i < 3; i++) {
            // Missing parts count as 0, so 5.9 equals 5.9.0; a non-numeric part makes parseInt
            // throw NumberFormatException. Callers use only the sign of the result.
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (num1 != num2) {
                return num1 - num2;
            }
        }
        return 0; // All parts are equal
    }
}
