/*
 * Flushes queued stats events through StatsCommunicationService.dispatchEvents whenever a
 * connectivity-change broadcast arrives while the Wi-Fi network reports connected. Any other
 * action, or a change with Wi-Fi down, does nothing.
 */
package com.calldorado.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.android.Logger2;

public class WifiReceiver extends BroadcastReceiver {

    private static final String TAG = WifiReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger2.debug(TAG, "CONNECTIVITY_ACTION");
            if (isConnectedViaWifi(context)) {
                Logger2.debug(TAG, "isConnectedViaWifi");
                StatsCommunicationService.dispatchEvents(context);
            }
        }
    }

    /**
     * Returns false when the ConnectivityManager or the Wi-Fi NetworkInfo is unavailable, so a
     * missing service never triggers a dispatch.
     */
    private boolean isConnectedViaWifi(Context context) {
        boolean connected = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            // Asks for the Wi-Fi network by type, so Wi-Fi must itself be connected; a connection
            // over any other network type does not count.
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = wifiInfo != null && wifiInfo.isConnected();
        }

        Logger2.debug(TAG, "connected2WiFi=" + connected);

        return connected;
    }
}
