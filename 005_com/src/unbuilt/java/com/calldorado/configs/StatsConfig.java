package com.calldorado.configs;

import android.content.Context;

/**
 * Settings of the stats path: which stats are logged, where and how many rows go per batch, and
 * the stored times of the active-user pings. Keys are those of the "cdo_config_stats" store that
 * SdkConfig also reads; the stats server address sits in the shared secure store under
 * "statsUrl", so a config reply that replaces it there is what the workers post to.
 */
public class StatsConfig extends BaseConfig {

    private static final String DEFAULT_STATS_URL = "https://stats.vendor.example/r/Report.ashx";

    /**
     * Start of the request in flight on the async path, 0 when none; kept in memory only.
     */
    private long lastRequestTime = 0;

    public StatsConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
    }

    public String getLoggingConfig() {
        return prefs.getString("logLevelString", "");
    }

    public boolean isStatsEnabled() {
        return securePrefs.getBoolean("stats_enabled", true);
    }

    public boolean isAsyncStatsEnabled() {
        return prefs.getBoolean("asyncStats", false);
    }

    public String getStatsServerUrl() {
        return securePrefs.getString("statsUrl", DEFAULT_STATS_URL);
    }

    public void setStatsServerUrl(String url) {
        putValue("statsUrl", url, false, securePrefs);
    }

    public int getStatsRowLimit() {
        return securePrefs.getInt("sendStatsLimit", 150);
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    public boolean isDauGateEnabled() {
        return prefs.getBoolean("dauGate", false);
    }

    // "ActiveUsers" / "MonthlyActiveUsers" sent through StatsReceiver.broadcastActiveUserPing

    public long getLastDauTimestamp() {
        return prefs.getLong("latestDauReportedtimestamp", 0);
    }

    public void setLastDauTimestamp(long timestamp) {
        putValue("latestDauReportedtimestamp", timestamp, true, prefs);
    }

    public long getLastMauTimestamp() {
        return prefs.getLong("latestMauReportedTimestamp", 0);
    }

    public void setLastMauTimestamp(long timestamp) {
        putValue("latestMauReportedTimestamp", timestamp, true, prefs);
    }

    // The ping-action rows (ActiveUsersOld, MonthlyActiveUsersOld, InactiveUsers,
    // MonthlyInactiveUsers) kept by StatsDbHelper; 0 means not stored here.

    public long getLastDauTs() {
        return prefs.getLong("lastDauTs", 0);
    }

    public void setLastDauTs(long timestamp) {
        putValue("lastDauTs", timestamp, true, prefs);
    }

    public long getLastMauTs() {
        return prefs.getLong("lastMauTs", 0);
    }

    public void setLastMauTs(long timestamp) {
        putValue("lastMauTs", timestamp, true, prefs);
    }

    public long getLastDiauTs() {
        return prefs.getLong("lastDiauTs", 0);
    }

    public void setLastDiauTs(long timestamp) {
        putValue("lastDiauTs", timestamp, true, prefs);
    }

    public long getLastMiauTs() {
        return prefs.getLong("lastMiauTs", 0);
    }

    public void setLastMiauTs(long timestamp) {
        putValue("lastMiauTs", timestamp, true, prefs);
    }
}
