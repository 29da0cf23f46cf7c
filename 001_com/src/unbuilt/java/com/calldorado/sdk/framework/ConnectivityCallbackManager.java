/*
 * Holds one process-wide registration of a cellular network callback. The first getInstance call
 * on API 34 or later with a non-null Context does the setup: it creates the callback, looks up
 * ConnectivityManager and registers the callback for cellular networks with internet capability.
 * Later calls reuse that state and register at most once. reset unregisters and discards the
 * instance, so a following getInstance builds and registers anew.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

public final class ConnectivityCallbackManager {

    /**
     * Lazily created singleton; reset sets it back to null.
     */
    private static ConnectivityCallbackManager instance;

    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Set only after registerNetworkCallback returns, so a registration that throws is attempted
     * again on the next getInstance.
     */
    private boolean callbackRegistered = false;

    private ConnectivityCallbackManager() {
    }

    static ConnectivityCallbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityCallbackManager();
        }
        // A null Context still yields the instance, but nothing is created or registered, because
        // both the callback and the system service lookup need it.
        if (context == null) {
            Logger2.log(LogLevel.WARNING.altValue,
                    "TUCellIConnectivityManagerCompat34",
                    "null Context passed to getInstance",
                    null);
            return instance;
        }
        // The callback only acts on API 34 and above, so older releases skip creating and
        // registering it.
        if (Build.VERSION.SDK_INT <= 33) {
            return instance;
        }
        try {
            //instantiates the networkCallback
            if (instance.networkCallback == null) {
                instance.networkCallback = new CellInfoNetworkCallback(1, context);
            }
            //instantiates the connectivityManager
            if (instance.connectivityManager == null) {
                instance.connectivityManager = context.getSystemService(ConnectivityManager.class);
            }
            //registers the callback if it hasn't been registered already
            if (!instance.callbackRegistered) {
                NetworkRequest networkRequest = new NetworkRequest.Builder().
                        addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).
                        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).
                        build();
                instance.connectivityManager.
                        registerNetworkCallback(networkRequest, instance.networkCallback);
                instance.callbackRegistered = true;
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed. The instance is still returned, with whatever
            // fields were set before the exception.
            Logger2.log(LogLevel.WARNING.altValue,
                    "TUCellIConnectivityManagerCompat34",
                    "Exception in TUCellInfoManager.getInstance() " + e.getMessage(),
                    e);
        }

        return instance;
    }

    /**
     * Unregisters only when the callback was registered. Either way the instance is
     * dropped, so the next getInstance starts fresh.
     */
    @SuppressLint("NewApi")
    static void reset() {
        if (instance == null) {
            return;
        }
        // A null manager means registration was never reached (null Context, API 33 or lower, or
        // an earlier failure), so there is nothing to unregister.
        if (instance.connectivityManager == null) {
            instance = null;
            return;
        } else {
            if (instance.callbackRegistered) {
                instance.connectivityManager.unregisterNetworkCallback(instance.networkCallback);
            }
            instance.connectivityManager = null;
            instance.networkCallback = null;
            instance.callbackRegistered = false;
            instance = null;
        }
    }


}
