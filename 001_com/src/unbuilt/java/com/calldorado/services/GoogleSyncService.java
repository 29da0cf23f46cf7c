/*
 * On each start command, binds to the Play Store billing service. Once connected, it checks owned
 * one-time products and, if none is premium, subscriptions, comparing each against the configured
 * premium SKU list. The SKU lists are saved to the debug config, and ads are turned off when a
 * premium SKU is owned. A premium match also raises a sync counter and sends a config change
 * notice before the service unbinds. configs is set in onStartCommand and billingService in
 * onServiceConnected, both before syncPurchases runs.
 */
package com.calldorado.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClogLogger;
import unnamed.ConfigChangeNotifier;
import unnamed.InAppBillingService;

public class GoogleSyncService extends Service {

    private static final String TAG = "GoogleSyncService";
    private InAppBillingService billingService;
    private Configs configs = null;
    private List<String> knownSkus;
    private boolean syncInProgress = false;

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must be loaded before binding, because syncPurchases reads configs from the connection
        // callback.
        configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Not sticky, so a killed service is not recreated; a new sync needs a new start command.
        return START_NOT_STICKY;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null reference makes the queries throw a NullPointerException, which they catch,
            // and makes the final unbind get skipped.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = InAppBillingService.Stub.asInterface(service);
            syncPurchases();
        }
    };

    // Checks owned in-app items and subscriptions against the premium SKUs, then unbinds from billing
    private void syncPurchases(){

        knownSkus = configs.getCommunicationConfig().getPremiumSkus();

        // Set true by the first owned SKU that equals a premium SKU; it decides whether
        // subscriptions are queried and whether ads stay enabled.
        boolean waeret = false;
        try {
            Bundle ownedItems = billingService.queryPurchases(3, getPackageName(), "inapp", null);
            int bravo = ownedItems.getInt("RESPONSE_CODE");

            ClogLogger.debug(TAG, "response inapp = " + bravo + " : package = " + getPackageName());
            String clcr = "";
            // Only response code 0 is treated as success; on any other code the stored debug
            // string is left as it was.
            if (bravo == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (ownedSkus != null) {

                    ClogLogger.debug(TAG, "ownedSkus.size = " + ownedSkus.size());

                    // Every SKU is written followed by ";\n", so owned ["a","b"] gives "a;\nb;\n".
                    // The break leaves only the inner loop, so all owned SKUs are still recorded.
                    StringBuilder sb = new StringBuilder(clcr);
                    for (int i = 0; i < ownedSkus.size(); i++) {
                        String skuBought = ownedSkus.get(i);
                        ClogLogger.debug(TAG, "skuBought = " + skuBought);
                        sb.append(skuBought).append(";\n");
                        for (String knownSku : knownSkus) {
                            if (skuBought.equals(knownSku)) {
                                waeret = true;
                                break;
                            }
                        }
                    }
                    clcr = sb.toString();
                }
                // A null item list stores an empty string.
                configs.getDebugConfig().setInAppPurchases(clcr);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Skipped once an in-app SKU has matched, so the subscription debug string is then not
        // updated.
        if (!waeret) {
            try {
                Bundle skuInfo = billingService.queryPurchases(3, getPackageName(), "subs", null);
                int response = skuInfo.getInt("RESPONSE_CODE");

                ClogLogger.debug(TAG, "response subs = " + response + " : package = " + getPackageName());

            String clcr = "";
                if (response == 0) {

                    ArrayList<String> activeSubs = skuInfo.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (activeSubs != null) {

                        ClogLogger.debug(TAG, "activeSubs.size = " + activeSubs.size());

                        StringBuilder sb = new StringBuilder(clcr);
                        for (int i = 0; i < activeSubs.size(); i++) {
                            String skuBought = activeSubs.get(i);
                            ClogLogger.debug(TAG, "activeSubs = " + skuBought);
                            sb.append(skuBought).append(";\n");
                            for (String knownSku : knownSkus) {
                                if (skuBought.equals(knownSku)) {
                                    waeret = true;
                                    break;
                                }
                            }
                        }
                        clcr = sb.toString();

                    }
                    configs.getDebugConfig().setSubscriptionPurchases(clcr);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Ads stay enabled whenever no match was found, including when both queries failed.
        configs.getAdConfig().setAdsEnabled(!waeret);

        if (waeret){
            // Incremented on every sync that finds a premium SKU.
            configs.getCommunicationConfig().setPremiumSyncCount(configs.getCommunicationConfig().getPremiumSyncCount()+1);
            new ConfigChangeNotifier().notifyChange(this, TAG);
        }

        // After a disconnect the reference is null and the unbind is skipped.
        if (billingService != null) {
            unbindService(serviceConnection);
        }
    }
}
