/*
 * Registers interest in network capability changes and, when a network's transport info is a
 * CellInfo, starts the launcher's connection handling. This happens only on API 34 and above while
 * the app is in the foreground. The Context given at construction is kept for the callback's
 * lifetime. ConnectivityCallbackManager creates and registers this callback.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.CellInfo;

final class CellInfoNetworkCallback extends ConnectivityManager.NetworkCallback {

    private Context context;

    //passes flag param to super() and initializes context
    CellInfoNetworkCallback(int flags, Context context) {
        super(flags);
        this.context = context;
    }

    @Override
    public final void onCapabilitiesChanged(Network network,
                                            NetworkCapabilities networkCapabilities) {
        //if supplied transportInfo is of type CellInfo, handle Connection
        if ((Object) networkCapabilities.getTransportInfo() instanceof CellInfo) {
            // Both gates must hold. On API 33 or lower, or with the app in the background, the
            // change is ignored without logging.
            if (Build.VERSION.SDK_INT > 33 && ProcessState.isAppForeground()) {
                Logger2.log(LogLevel.INFO.value,
                        "TUCellIConnectivityManagerCompat34",
                        "NETWORK CALLBACK RECEIVED - HANDLE CONNECTION", null);
                SdkLauncher.handleConnection();
            }
        }
    }

}
