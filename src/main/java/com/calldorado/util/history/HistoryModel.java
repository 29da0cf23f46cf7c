/*
 * A Room entity with final fields and no setters, so Room builds rows through the constructor,
 * matching its parameter names to the field names, and reads columns through the getters. Each
 * field maps to the column named in its @ColumnInfo, and the HistoryDAO queries use those names.
 */
package com.calldorado.util.history;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the install history: the SDK and host app versions seen at an init or upgrade.
 */
@Entity(tableName = "history")
public class HistoryModel {

    /**
     * The primary key: inserting a second row with the same id fails, and delete finds rows by it.
     */
    @PrimaryKey
    @NonNull
    private final String id;

    @ColumnInfo(name = "calldorado_version")
    private final String calldoradoVersion;

    @ColumnInfo(name = "app_name")
    private final String appName;

    /**
     * Queried by HistoryDAO as app_code, both to load a row and to check that a code is stored.
     */
    @ColumnInfo(name = "app_code")
    private final long appVersionCode;

    @ColumnInfo(name = "target_sdk")
    private final int targetSdk;

    @ColumnInfo(name = "minimum_sdk")
    private final int minimumSdk;

    @ColumnInfo(name = "android_version")
    private final String androidVersion;

    /**
     * Orders rows in findNewest, newest first.
     */
    @ColumnInfo(name = "timestamp")
    private final long timeStamp;

    public HistoryModel(@NonNull String id, String calldoradoVersion, String appName, long appVersionCode,
                        int targetSdk, int minimumSdk, String androidVersion, long timeStamp) {
        this.id = id;
        this.calldoradoVersion = calldoradoVersion;
        this.appName = appName;
        this.appVersionCode = appVersionCode;
        this.targetSdk = targetSdk;
        this.minimumSdk = minimumSdk;
        this.androidVersion = androidVersion;
        this.timeStamp = timeStamp;
    }

    @NonNull
    public String getId() { return id; }

    public String getCalldoradoVersion() { return calldoradoVersion; }

    public String getAppName() { return appName; }

    public long getAppVersionCode() { return appVersionCode; }

    public int getTargetSdk() { return targetSdk; }

    public int getMinimumSdk() { return minimumSdk; }

    public String getAndroidVersion() { return androidVersion; }

    public long getTimeStamp() { return timeStamp; }

    @NonNull
    @Override
    public String toString() {
        // Lists every field for logging; strings are quoted, numbers are not.
        return "HistoryModel{id='" + id + "', calldoradoVersion='" + calldoradoVersion + "', appName='" + appName
                + "', appVersionCode=" + appVersionCode + ", targetSdk=" + targetSdk + ", minimumSdk=" + minimumSdk
                + ", androidVersion='" + androidVersion + "', timeStamp=" + timeStamp + '}';
    }
}
