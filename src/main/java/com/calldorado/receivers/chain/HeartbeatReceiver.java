/*
 * Takes part in the receiver chain and handles the HEARTBEAT action. It keeps the intent, finds
 * the AppPackage in the host app's package snapshot that matches the intent's clid extra, stamps
 * it with the current time and saves the snapshot. Any other action goes on to nextReceiver.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

import unnamed.AppPackage;
import unnamed.PackageSnapshot;

public class HeartbeatReceiver extends AbstractReceiver {
    private static final String TAG = "HeartbeatReceiver";

    public HeartbeatReceiver(Context context) {
        super(context);
    }

    /**
     * This reads the intent field, so handleIntent must set this.intent before calling it; a
     * missing clid, snapshot or matching package ends it without saving anything.
     */
    private void refreshClidTimestamp() {
        String clid = intent.getStringExtra("clid");
        if (clid == null) return;

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        PackageSnapshot snapshot = configs.getHostAppConfig().getPackageSnapshot();
        if (snapshot == null) return;

        AppPackage appPackage = snapshot.findPackage(clid);
        if (appPackage == null) return;

        ClogLogger.logInfo(TAG, "updating timestamp for clid = " + clid);
        appPackage.setTimestamp(System.currentTimeMillis());

        // Saving the whole snapshot is what persists the timestamp set on the package found inside
        // it.
        configs.getHostAppConfig().saveSnapshot(snapshot);
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            if (intent.getAction().equals("com.calldorado.android.intent.HEARTBEAT")) {
                ClogLogger.logDebug(TAG, " processing intent ...");
                this.intent = intent;
                refreshClidTimestamp();
            } else if (nextReceiver != null) {
                nextReceiver.handleIntent(intent);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
