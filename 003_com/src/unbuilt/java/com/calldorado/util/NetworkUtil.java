/*
 * Reads the active network from the system ConnectivityManager and reports on it: whether it is
 * connected, its coarse and detailed state, a full text description, and its downstream link
 * bandwidth. Each method fetches the manager itself, so no state is shared and the methods can be
 * called in any order. The state and text queries return null when the context, the manager or the
 * active network is absent, and the connectivity check returns false in those cases.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Provides the functionality to check the network connection
 *
 */
public class NetworkUtil {

    public static final String TAG = "NetworkUtil";

    /**
     * @return true if there is an active network and it is connected
     */
    public static boolean isNetworkConnected(Context context) {

        // A null context gives false instead of throwing.
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            // A network can be active without being connected, for example while it is still
            // connecting, so both checks are needed before reporting true.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @return KiloBits per second, or -1 if unknown
     */
    public static int getDownStreamBandwidthInKbps(Context context) {
        // The -1 default is kept when the manager or the network capabilities are unavailable, for
        // example when no network is active.
        int downSpeedKbs = -1;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.
                    getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                // This is the platform's estimate of link bandwidth in kilobits per second, not a
                // measured throughput.
                downSpeedKbs = networkCapabilities.getLinkDownstreamBandwidthKbps();
            }
        }
        return downSpeedKbs;
    }

    /**
     * Returns the coarse state of the active network, such as CONNECTED or DISCONNECTED, or null
     * when the context, the manager or the active network is missing, so callers must check for
     * null.
     */
    public static NetworkInfo.State getNetworkState(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork != null) {
                return activeNetwork.getState();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Follows the same lookup as getNetworkState but returns the finer DetailedState, such as
     * AUTHENTICATING or OBTAINING_IPADDR.
     */
    public static NetworkInfo.DetailedState getNetworkStateDetailed(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork != null) {
                return activeNetwork.getDetailedState();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the NetworkInfo text dump of type, state and reason, which is suited to logging, or
     * null in the same missing cases.
     */
    public static String getAllNetworkDetails(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork != null) {
                return activeNetwork.toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
