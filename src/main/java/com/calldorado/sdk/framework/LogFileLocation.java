/*
 * Holds the settings that identify one SDK's logging setup and derives where its files live: a
 * directory named after the reporting name under the app's files directory, holding an info file
 * and a log file with that same base name. The paths are fixed at construction and only read
 * afterwards through the getters. Equality and hashing both go through toString, so two instances
 * match when their deployment key, reporting name and three version strings match, whatever their
 * context.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.io.File;

final class LogFileLocation {
    private final File directory;
    private final String gpsVersion;
    private final Context context;
    private final File infoFile;

    private final String deploymentKey;
    private final String sdkReportingName;
    private final String sdkVer;
    private final String dbVer;
    private final File logFile;

    protected LogFileLocation(Context context, String deploymentKey, String sdkReportingName, String sdkVer, String dbVer, String gpsVersion) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.sdkReportingName = sdkReportingName;
        this.sdkVer = sdkVer;
        this.dbVer = dbVer;
        this.gpsVersion = gpsVersion;
        // For reporting name abc this is <filesDir>/TLogs/abc/; only File objects are made, and
        // nothing is created on disk here.
        this.directory = new File(context.getFilesDir().getAbsolutePath() + "/TLogs" + "/" + sdkReportingName + "/");
        // Gives abc.tdinfo here and abc.tlog on the next line, both inside that directory.
        this.infoFile = new File(directory, sdkReportingName + ".tdinfo");
        this.logFile = new File(directory, sdkReportingName + ".tlog");
    }

    protected final Context getContext() {
        return context;
    }

    protected final String getDeploymentKey() {
        return deploymentKey;
    }

    final String getSdkReportingName() {
        return sdkReportingName;
    }

    final String getSdkVer() {
        return sdkVer;
    }

    final String getDbVer() {
        return dbVer;
    }

    final String getGpsVersion() {
        return gpsVersion;
    }

    final File getDirectory() {
        return directory;
    }

    final File getInfoFile() {
        return infoFile;
    }

    final File getLogFile() {
        return logFile;
    }

    @Override
    public final String toString() {
        return "TULC: [deploymentKey=" + deploymentKey + ", sdkReportingName=" + sdkReportingName + ", sdkVer=" + sdkVer + ", dbVer=" + dbVer + ", gps_version=" + gpsVersion + "]";
    }

    @Override
    public final int hashCode() {
        // Hashing the same string that equals compares keeps hashCode consistent with equals.
        return toString().hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Null and objects of any other type are never equal to this one.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LogFileLocation)) {
            return false;
        }
        LogFileLocation other = (LogFileLocation) obj;
        return toString().equals(other.toString());
    }
}
