/*
 * Reads the state of the device's active network through ConnectivityManager and registers one
 * app-wide default network callback. The query methods return false, -1 or null when the context,
 * the system service or an active network is missing. setupStatWifiListener shares two flags with
 * the rest of the app. One is the communication config's try-handshake-again flag, which it sets
 * on every call and clears after a retry. The other is the application's
 * default-network-callback-set flag, which lets the callback be registered only once.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.calldorado.CalldoradoApplication;

import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsEventDispatcher;

public class NetworkUtil {

    public static final String TAG = "NetworkUtil";

    /**
     * Returns false for a null context, a missing ConnectivityManager, or no active network;
     * otherwise it returns the active network's connected state.
     */
    public static boolean isNetworkConnected(Context ctx) {
        if (ctx != null) {

            ConnectivityManager connMgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
            }
            return networkInfo != null && networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Returns -1 below API 23 (M) or when the active network reports no capabilities. Unlike the
     * other queries, ctx must be non-null here.
     */
    public static int getDownStreamBandwidthInKbps(Context ctx) {
        int downStreamBandwidth = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    downStreamBandwidth = capabilities.getLinkDownstreamBandwidthKbps();
                }
            }
        }
        return downStreamBandwidth;
    }

    /**
     * Returns null when the context, the service or the active network is missing, so callers must
     * handle null as well as each State value.
     */
    public static NetworkInfo.State getNetworkState(Context ctx) {
        if (ctx != null) {

            ConnectivityManager connMgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getState();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Has the same null cases as getNetworkState, but returns the finer DetailedState.
     */
    public static NetworkInfo.DetailedState getNetworkStateDetailed(Context ctx) {
        if (ctx != null) {

            ConnectivityManager connMgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.getDetailedState();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the active NetworkInfo's toString text for logging, or null in the same cases as the
     * state queries.
     */
    public static String getAllNetworkDetails(Context ctx) {
        if (ctx != null) {

            ConnectivityManager connMgr = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;

            if (connMgr != null) {
                networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.toString();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Registers a default network callback that reacts when Wi-Fi becomes available
     *
     */
    public static void setupStatWifiListener(final Context context) {
        //a flag to re-run handshake
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setTryHandshakeAgain(true);
        // The retry flag above is set on every call, even when the callback already exists. A
        // repeat call therefore arms one more handshake retry for the callback that is already
        // registered.
        if (!CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet()) {
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && cm != null) {
                    // The flag is set before registering, so a later call sees the callback as
                    // present and does not register a second one.
                    CalldoradoApplication.getInstance(context).setDefaultNetworkCallbackSet(true);
                    // registerDefaultNetworkCallback needs API 26 (O), which the check above
                    // ensures.
                    cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {


                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);

                            // This runs on every capability change while the network uses Wi-Fi.
                            // The stat event can therefore fire several times per connection, but
                            // the handshake is retried only while the flag is set, and the flag is
                            // cleared right after.
                            if (networkCapabilities != null) {
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    StatsEventDispatcher.dispatchStatEvent(context, "WIFI_LISTENER");
                                    //re-run handshake if it is still flagged
                                    if(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isTryHandshakeAgain())
                                    {
                                        UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
                                        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setTryHandshakeAgain(false);
                                    }
                                }

                            }
                        }
                    });

                } else {
                    // Below API 26 no callback is registered and the set-flag stays false, so a
                    // later call on a newer path could still register one.
                    ClogLogger.logDebug(Util.TAG, "API version not supported");
                }
            } else {
                ClogLogger.logDebug(Util.TAG, "Context null");
            }
        }
        // Logs whether a callback is registered after this call, whichever branch was taken.
        ClogLogger.logDebug(Util.TAG, "isDefaultNetworkCallbackSet = " + CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet());
    }

}
