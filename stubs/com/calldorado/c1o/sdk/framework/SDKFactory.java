// Stand-in for the Tutela SDK's SDKFactory (not served). It collects no data: it only keeps and
// reports its running state, in the state strings ThirdPartyLibraries reads.
package com.calldorado.c1o.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class SDKFactory {

    private static final SDKFactory THE_SDK = new SDKFactory();

    private String runningState = "Not Running";

    public static SDKFactory getTheSDK() {
        return THE_SDK;
    }

    public void initialize(Context context, String deploymentKey) {
    }

    public void startDataCollection(Context context) {
        runningState = "Running";
    }

    public void stopDataCollection(Context context) throws TUException {
        runningState = "Not Running";
    }

    public String getRunningState(Context context) {
        return runningState;
    }

    /** No deployment-key broadcasts are sent by the stand-in, so the receiver is not kept. */
    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
    }
}
