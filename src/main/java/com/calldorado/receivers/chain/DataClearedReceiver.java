/*
 * Takes part in the receiver chain and handles package removed, fully removed, data cleared and
 * its own DATA_CLEARED action. For the two data-cleared actions it appends the packageName extra
 * to the stored PackageFilter and bumps its counter. Each accepted action then calls
 * UpgradeUtil.configRequest, except when the name is missing or equals the store id. Any other
 * action is passed on to nextReceiver.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.configs.Configs;

import java.util.ArrayList;

import com.calldorado.log.ClogLogger;
import com.calldorado.util.UpgradeUtil;
import unnamed.PackageFilter;

public class DataClearedReceiver extends AbstractReceiver {
    private static final String TAG = "kqB";

    public DataClearedReceiver(Context context) {
        super(context);
    }

    private void reportDataCleared() {
        UpgradeUtil.configRequest(context, TAG);
    }


    @Override
    public void handleIntent(Intent intent) {
        try {

            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED) ||
                    intent.getAction().equals("com.calldorado.android.intent.DATA_CLEARED")) {

                ClogLogger.logDebug(TAG, " processing intent ... " + intent.getAction());
                this.intent = intent;
            } else {
                if (nextReceiver != null) {
                    nextReceiver.handleIntent(intent);
                }
                // Returning here keeps forwarded intents from reaching reportDataCleared below.
                return;
            }
            if (intent.getAction().equals("com.calldorado.android.intent.DATA_CLEARED")
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {

                // Record the cleared package before notifying; skipped for the own store package
                try {
                    Configs configs = app.getConfigs();
                    String packageName = intent.getStringExtra("packageName");

                    // This return leaves handleIntent as a whole, so reportDataCleared is also
                    // skipped for a missing name or for the store id package.
                    if (packageName == null || packageName.equals(configs.getClientConfig().getStoreId())) return;

                    PackageFilter packageFilter = configs.getHostAppConfig().getPackageFilter();
                    // A missing filter or packet list is replaced by a new one before the name is
                    // added; a name cleared twice is appended twice and counted twice.
                    if (packageFilter == null) {
                        packageFilter = new PackageFilter();
                    }
                    packageFilter.setCclid(packageFilter.getCclid() + 1);
                    ArrayList<String> packets = packageFilter.getPackets();
                    if (packets == null) {
                        packets = new ArrayList<>();
                    }
                    packets.add(packageName);
                    packageFilter.setPackets(packets);
                    configs.getHostAppConfig().savePackageFilter(packageFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            reportDataCleared();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
