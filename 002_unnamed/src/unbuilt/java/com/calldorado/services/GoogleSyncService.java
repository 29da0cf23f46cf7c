/*
 * Reads which in-app items and subscriptions the bound billing service reports as owned and stores
 * them in the purchase config. It marks the user as paying when any owned SKU matches the common
 * config's purchase SKU list. onStartCommand loads the configs and binds to the service in the
 * com.android.vending package, and the connection callback then runs checkPurchases on that
 * binder. checkPurchases queries "inapp" first and "subs" only when no in-app item matched, then
 * updates the user config; on a match it also raises the config request count and asks for a new
 * config before unbinding.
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
import com.calldorado.util.UpgradeUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugLog;
import unnamed.InAppBillingService;

/**
 * GoogleSyncService is a simple Service that checks which subscriptions/in-app purchases
 * have been bought, stores them in the configs and, if one of the configured SKUs was
 * bought, requests a new config.
 */
public class GoogleSyncService extends Service {

    private static final String TAG = "GoogleSyncService";

    /**
     * Set when the connection succeeds and cleared on disconnect; checkPurchases calls it
     * directly, so a null here ends that query in the NullPointerException handler with its result
     * left unset.
     */
    private InAppBillingService billingService;

    private ServiceConnection serviceConnection;

    private boolean purchaseChecked = false;

    private Configs configs = null;

    /**
     * Raw list reloaded from the common config at the start of every check and cast to
     * List<String> when compared against owned SKUs.
     */
    private List purchasedSkus;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding clients get no interface; the work is driven by onStartCommand.
        return null;
    }

    public GoogleSyncService() {
        // Created once in the constructor so the same connection object is handed to bindService
        // and later to unbindService, which the platform matches by identity.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService =
                        InAppBillingService.Stub.asInterface(service);

                checkPurchases();

            }
        };
    }

    /**
     * Queries the in-app purchases and, if none of them matches a configured SKU,
     * the subscriptions, then stores the results in the configs.
     */
    private void checkPurchases() {

        purchasedSkus = configs.getCommonConfig().getPurchaseSkus();

        boolean hasBought = false;
        // These stay empty when a successful response carries no item list, so the config is then
        // overwritten with an empty string.
        String fromInapp = "";
        String fromSubs = "";
        Bundle ownedSubs;
        try {
            // Asks for owned items of type "inapp" for this package; a RemoteException or a null
            // bundle lands in the handlers below, leaving fromInapp empty and hasBought false.
            Bundle ownedItems = billingService.sendRequest(
                    3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");

            DebugLog.info(TAG, "response inapp = " + response + " : package = " +
                    getPackageName());

            // Only a zero response code writes the in-app string; any other code keeps the
            // previously stored value.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (ownedSkus != null) {
                    DebugLog.info(TAG, "ownedSkus.size = " + ownedSkus.size());
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < ownedSkus.size(); i++) {
                        String skuBought = ownedSkus.get(i);
                        DebugLog.info(TAG, "skuBought = " + skuBought);
                        // Each SKU is written as "sku;\n", so owned items "a" and "b" give
                        // "a;\nb;\n".
                        stringBuilder.append(skuBought).append(";\n");
                        // The break leaves only this inner loop, so every owned SKU is still
                        // appended even after a match.
                        for (String s : (List<String>) purchasedSkus) {
                            if (skuBought.equals(s)) {
                                hasBought = true;
                                break;
                            }
                        }
                    }
                    fromInapp = stringBuilder.toString();
                }

                configs.getPurchaseConfig().setInAppPurchases(fromInapp);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Subscriptions are queried only when no in-app item matched, so after an in-app match the
        // stored subscriptions keep their old value.
        if (!hasBought) {
            try {
                ownedSubs = billingService.sendRequest(
                        3, getPackageName(), "subs", null);
                int response = ownedSubs.getInt("RESPONSE_CODE");

                DebugLog.info(TAG, "response subs = " + response + " : package = " +
                        getPackageName());
                if (response == 0) {
                    ArrayList<String> activeSubs =
                            ownedSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (activeSubs != null) {
                        DebugLog.info(TAG, "activeSubs.size = " + activeSubs.size());
                        // fromSubs is still empty here, so the string holds only this response's
                        // subscriptions.
                        StringBuilder stringBuilder = new StringBuilder(fromSubs);
                        for (int i = 0; i < activeSubs.size(); i++) {
                            String subBought = activeSubs.get(i);
                            DebugLog.info(TAG, "activeSubs = " + subBought);
                            stringBuilder.append(subBought).append(";\n");
                            for (String s : (List<String>) purchasedSkus) {
                                if (subBought.equals(s)) {
                                    hasBought = true;
                                    break;
                                }
                            }
                        }
                        fromSubs = stringBuilder.toString();
                    }

                    configs.getPurchaseConfig().setSubscriptions(fromSubs);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Written even when both queries failed; in that case hasBought is false and the user is
        // recorded as non-paying.
        configs.getUserConfig().setNonPaying(!hasBought);

        // If we've bought something, increase the config request count
        if (hasBought) {
            int current = configs.getCommonConfig().getConfigRequestCount();
            configs.getCommonConfig().setConfigRequestCount(current + 1);

            // Triggers the new config request after the count is raised, for example from 4 to 5,
            // passing TAG as the caller.
            UpgradeUtil.configRequest(this, TAG);
        }

        // Unbinds only while the binder reference is still set; after a disconnect it is null and
        // no unbind happens here.
        if (billingService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Must run before binding, because checkPurchases reads configs from the connection
        // callback.
        configs = CalldoradoApplication.getInstance(getApplicationContext()).getConfigs();

        Intent serviceIntent =
                new Intent(
                        "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it is not running. The result is not
        // checked, so if binding fails, checkPurchases never runs.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The system will not recreate this service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }
}
