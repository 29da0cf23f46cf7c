// Stand-in for the Umlaut/P3 InsightCore SDK (not served). It measures nothing: it only keeps and
// reports whether it was initialised and its GUID.
package com.jalralin;

import android.content.Context;

import java.util.UUID;

public final class InsightCore {

    private static boolean initialized;
    private static String guid = "";
    private static final InsightSettings insightSettings = new InsightSettings();

    public static void init(Context context, int configResId) {
        initialized = true;
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getGUID() {
        return guid;
    }

    // The stand-in collects nothing, so consent and the service switches below change nothing.
    public static void consent(boolean given) {
    }

    public static void setConnectivityTestEnabled(boolean enabled) {
    }

    public static void setCoverageMapperServiceEnabled(boolean enabled) {
    }

    public static void setVoiceServiceEnabled(boolean enabled) {
    }

    public static void setAppUsageServiceEnabled(boolean enabled) {
    }

    public static void setTrafficAnalyzerEnabled(boolean enabled) {
    }

    public static void setWifiScanServiceEnabled(boolean enabled) {
    }

    public static void setBackgroundTestServiceEnabled(boolean enabled) {
    }

    public static InsightSettings getInsightSettings() {
        return insightSettings;
    }

    public static final class InsightSettings {
        public void setConnectivityTestTracerouteEnabled(boolean enabled) {
        }
    }
}
