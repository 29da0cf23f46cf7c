// Stand-in for Google Play services (com.google.android.gms.ads.identifier.AdvertisingIdClient). Not served; it
// answers as Play services does for a user who opted out of ad personalisation: the zeroed id, limit ad tracking on.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    /**
     * Never throws, while Play services throws when this is called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info();
    }

    public static final class Info {
        public String getId() { return "00000000-0000-0000-0000-000000000000"; }

        public boolean isLimitAdTrackingEnabled() { return true; }
    }
}
