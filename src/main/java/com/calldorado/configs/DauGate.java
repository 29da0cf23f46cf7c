/*
 * Both checks read CommunicationConfig through the application's configs: shouldCheckDauReported
 * says whether the gate is on, and checkDauReported says whether the stored latest DAU timestamp
 * falls on today's date.
 */
package com.calldorado.configs;

import android.content.Context;
import android.text.format.DateUtils;

import com.calldorado.CalldoradoApplication;

/**
 * Gate in front of the daily-active-user stats (StatsReceiver's "ActiveUsers" and the partner DAU
 * workers): when the stats config turns it on, a DAU already reported today is not reported again.
 */
public class DauGate {

    public interface Callback {
        void onResult(boolean wasDauReported);
    }

    public static boolean shouldCheckDauReported(Context context) {
        return CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDauGateEnabled();
    }

    public static void checkDauReported(Context context, Callback callback) {
        long lastDau = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLatestDauTimestamp();
        // isToday uses the device's time zone, and the callback runs on the calling thread before
        // this method returns.
        callback.onResult(DateUtils.isToday(lastDau));
    }
}
