/*
 * Reads the MCC, MNC or country ISO of the active SIM subscriptions and can register a listener
 * that rereads the MCC when subscriptions change. multipleSim stores the SubscriptionManager in a
 * field that addSubscriptionListener later uses, so it must be called first on the same instance.
 */
package com.calldorado.util.sim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.appvestor.logging.sdk.ALog;


import unnamed.PermissionUtil;

public class SimInfo {
    private static final String TAG = SimInfo.class.getSimpleName();
    /**
     * Selectors for the infoType argument of multipleSim; any other value leaves the result null.
     */
    public static final int MCC = 0;
    public static final int MNC = 1;
    public static final int COUNTRY_ISO = 2;
    private SubscriptionManager subManager;
    private ActiveSim activeSim;
    private boolean listenerSet = false;

    @SuppressLint("MissingPermission")
    public String multipleSim(final Context context, int infoType) {
        String result = null;
        subManager = SubscriptionManager.from(context);
        if (subManager == null) {
            return result;
        }
        // Without READ_PHONE_STATE the null check is skipped, and the list call below may throw
        // SecurityException, which is caught and turned into null.
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            if (subManager.getActiveSubscriptionInfoList() == null) {
                return result;
            }
        }
        try {
            for (SubscriptionInfo subInfo : subManager.getActiveSubscriptionInfoList()) {
                switch (infoType) {
                    case MCC:
                        result = String.valueOf(subInfo.getMcc());
                        ALog.INSTANCE.d(TAG, "MCC " + result);
                        break;
                    case MNC:
                        result = String.valueOf(subInfo.getMnc());
                        ALog.INSTANCE.d(TAG, "MNC " + result);
                        break;

                    case COUNTRY_ISO:
                        result = subInfo.getCountryIso();
                        ALog.INSTANCE.d(TAG, "COUNTRY_ISO " + result);
                        break;
                }

                // For MCC, a subscription whose carrier is named No service is passed over, but
                // result keeps its value, so if it is the last subscription its MCC is still
                // returned.
                if (infoType == MCC) {
                    if (result != null) {
                        if (subInfo.getCarrierName() != null) {
                            if ((subInfo.getCarrierName().toString().equalsIgnoreCase("No service"))) {
                                ALog.INSTANCE.i(TAG, "Trying next MCC");
                                continue;
                            }
                        }
                    }
                }

                // The first subscription giving a non-null value wins; getMcc and getMnc return
                // ints, so String.valueOf never gives null for them.
                if (result != null) {
                    break;
                }
            }
        } catch (NullPointerException | SecurityException e) {
            return null;
        }
        ALog.INSTANCE.d(TAG, "Returning: " + result);
        return result;
    }

    public void addSubscriptionListener(final Context context) {
        // Registers at most once per instance; the MCC read by the callback is not stored.
        if (activeSim == null && !listenerSet) {
            activeSim = new ActiveSim(new ActiveSim.SimInfoChanged() {
                @Override
                public void onSimChanged() {
                    multipleSim(context, MCC);
                }
            });
            subManager.addOnSubscriptionsChangedListener(activeSim);
            listenerSet = true;
        }
    }

    public boolean isListenerSet() {
        return listenerSet;
    }
}
