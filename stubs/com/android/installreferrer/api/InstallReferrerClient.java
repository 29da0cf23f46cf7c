// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer), which is not
// served. There is no Play Store here: the client answers at once with the referrer Play gives an install
// that came from no campaign (organic), and keeps whether it is connected.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always answers OK and never calls onInstallReferrerServiceDisconnected, whereas Play's
     * client binds a Play Store service that can be unavailable or drop.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        connected = true;
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected");
        }
        return new ReferrerDetails(ORGANIC_REFERRER);
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
