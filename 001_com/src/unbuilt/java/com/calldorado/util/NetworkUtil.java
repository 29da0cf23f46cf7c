/*
 * Reports on the active network through the system ConnectivityManager and sets up a listener for
 * Wi-Fi. The query methods return a fallback (false, -1 or null) when the context, the manager or
 * the active network is missing. setupStatWifiListener registers at most one default network
 * callback per application instance, guarded by a flag on the application singleton. It also uses
 * a pending flag in the communication config, so the handshake retry runs once per call after
 * Wi-Fi appears.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.calldorado.CalldoradoApplication;

import unnamed.ClogBuilder;
import unnamed.StatsWorkScheduler;

public class NetworkUtil {
    public static final String TAG = "NetworkUtil";

    /**
     * Returns true only when there is an active network and it reports connected; a null context
     * or a missing manager gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Returns the active network's estimated downstream bandwidth in kbps. It returns -1 below API
     * 23 or when no manager or capabilities are available.
     */
    public static int getDownStreamBandwidthInKbps(Context context) {
        int downstreamBandwidth = -1;
        ConnectivityManager connectivityManager;
        NetworkCapabilities networkCapabilities;

        // For getNetworkCapabilities API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    downstreamBandwidth = networkCapabilities.getLinkDownstreamBandwidthKbps();
                }
            }
        }

        return downstreamBandwidth;
    }

    /**
     * Returns the coarse state of the active network, or null when the context, the manager or the
     * active network is missing.
     */
    public static NetworkInfo.State getNetworkState(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return activeNetworkInfo != null ? activeNetworkInfo.getState() : null;
        } else {
            return null;
        }
    }

    /**
     * Follows the same null rules as getNetworkState but returns the finer-grained detailed state.
     */
    public static NetworkInfo.DetailedState getNetworkStateDetailed(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return activeNetworkInfo != null ? activeNetworkInfo.getDetailedState() : null;
        } else {
            return null;
        }
    }

    /**
     * Returns the active NetworkInfo's toString text, or null under the same conditions as the
     * state getters.
     */
    public static String getAllNetworkDetails(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return activeNetworkInfo != null ? activeNetworkInfo.toString() : null;
        } else {
            return null;
        }
    }

    /**
     * Marks a handshake retry as pending on every call, even when the callback is already
     * registered, so an existing callback picks it up on its next Wi-Fi capability change.
     */
    public static void setupStatWifiListener(Context context) {
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setWifiListenerPending(true);
        if (!CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet()) {
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The registration flag is set before registering, and only on API 26 and above.
                // On older versions it stays false, so each later call logs instead and tries
                // again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connectivityManager != null) {
                    CalldoradoApplication.getInstance(context).setDefaultNetworkCallbackSet(true);

                    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            // Capability changes can fire repeatedly for the same network. The
                            // stat event is dispatched on every Wi-Fi change, while the handshake
                            // retry runs only while the pending flag is set and then clears it.
                            if (networkCapabilities != null && networkCapabilities
                                    .hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                                StatsWorkScheduler.dispatchStatEvent(context, "WIFI_LISTENER");

                                if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isWifiListenerPending()) {
                                    UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);

                                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setWifiListenerPending(false);
                                }
                            }
                        }
                    });
                } else {
                    ClogBuilder.debug(Util.TAG, "API version not supported");
                }
            } else {
                ClogBuilder.debug(Util.TAG, "Context null");
            }
        }
        // Logs the registration flag on every call, whichever branch was taken.
        ClogBuilder.debug(Util.TAG, "isDefaultNetworkCallbackSet = " + CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet());
    }
}
