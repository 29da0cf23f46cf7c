// Stand-in for Google Play services (com.google.android.gms.security.ProviderInstaller). Not served; it answers as
// a device without Play services does: the provider is not installed (error 1, service missing), with no resolution.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;

public class ProviderInstaller {
    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        // Fails at once on the calling thread, while Play services reports later on the UI thread.
        listener.onProviderInstallFailed(1, null);
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }
}
