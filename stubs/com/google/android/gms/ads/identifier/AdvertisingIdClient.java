// Stand-in for Google Play services (com.google.android.gms.ads.identifier.AdvertisingIdClient). Not served; this
// machine has no Play services, so the lookup fails as it does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {
        public String getId() { return null; }

        public boolean isLimitAdTrackingEnabled() { return true; }
    }
}
