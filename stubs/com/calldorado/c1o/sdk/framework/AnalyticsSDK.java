// Stand-in for the Tutela SDK's version holder (AnalyticsSDK, not served). There is no SDK behind it,
// so the version it reports says so.
package com.calldorado.c1o.sdk.framework;

public final class AnalyticsSDK {

    public static final String VERSION_2 = "stand-in (no SDK)";

    private AnalyticsSDK() {
    }
}
