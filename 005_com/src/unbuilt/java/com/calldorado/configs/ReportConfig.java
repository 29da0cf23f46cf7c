package com.calldorado.configs;

import android.content.Context;

import java.util.UUID;

/**
 * When stats are reported: the daily alarm, the periodic "stats_verifier" worker and the minimum
 * time between two dispatches, plus the id sent in each batch header. The values live under the
 * "cdo_config_stats" keys that SdkConfig's setters write.
 */
public class ReportConfig extends BaseConfig {

    public ReportConfig(Context context) {
        super(context);
        prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
    }

    /**
     * The stored id, or a new random one that is stored for later calls.
     */
    public String getAdid() {
        String adid = securePrefs.getString("adidString", "");
        if (adid.isEmpty()) {
            adid = UUID.randomUUID().toString();
            putValue("adidString", adid, true, securePrefs);
        }
        return adid;
    }

    /**
     * Delay in ms before the first stats alarm; 0 means one full interval.
     */
    public long getStatsAlarmOffset() {
        return prefs.getLong("statsAlarmOffset", 0);
    }

    public int getStatsIntervalHours() {
        return (int) prefs.getLong("dispatchEventsInterval", 4);
    }

    /**
     * In hours, despite the name: the worker setup multiplies it by 60.
     */
    public int getStatsWorkerIntervalMinutes() {
        return prefs.getInt("workManagerInterval", 4);
    }

    public int getStatsMinHoursBetweenDispatch() {
        return prefs.getInt("statSendingInterval", 4);
    }
}
