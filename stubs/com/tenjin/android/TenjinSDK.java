// Stand-in for the Tenjin attribution SDK (com.tenjin.android.TenjinSDK), which is not served. It measures and
// sends nothing: it keeps whether the user opted in and connected, and answers the
// deep-link request with no attribution (no Tenjin link clicked, no campaign parameters).
package com.tenjin.android;

import android.content.Context;

import java.util.Collections;

public class TenjinSDK {
    private static String sdkVersion = "stand-in";
    private static TenjinSDK instance;

    private boolean optedIn;
    private boolean connected;
    private boolean firstSession = true;
    private Callback deeplinkCallback;

    public static TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void getDeeplink(Callback callback) {
        deeplinkCallback = callback;
    }

    public void optIn() {
        optedIn = true;
    }

    public void connect() {
        connected = optedIn;
        if (connected && deeplinkCallback != null) {
            deeplinkCallback.onSuccess(false, firstSession, Collections.emptyMap());
            firstSession = false;
        }
    }

    /** Events are not sent anywhere. */
    public void eventWithName(String name) {
    }

    public boolean isConnected() {
        return connected;
    }
}
