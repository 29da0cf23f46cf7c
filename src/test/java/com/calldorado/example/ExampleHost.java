/*
 * Sets up the SDK's working environment before the SDK starts, each time Robolectric creates this
 * application for a test. The order in onCreate matters. State is reset and WorkManager prepared
 * first, then the host's manifest data is set up. Next the local server is started, and its
 * address must be known before the SDK's server, weather and stats addresses can be set.
 * Calldorado.start comes last, so its first requests already go to the local server.
 */
package com.calldorado.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.localserver.LocalServer;
import com.calldorado.localserver.StatsHandler;
import com.calldorado.ui.aftercall.weather.WeatherApi;

import org.robolectric.shadows.ShadowLog;

/**
 * The example host app, run under Robolectric (README: "Start"). It does the host's part and no more: the
 * SDK's manifest meta-data (account id, app id) and the app's label, WorkManager (library manifests are not merged here, so its
 * start-up provider is not there), the local server stand-in with the SDK's server address pointed at it,
 * the weather and stats addresses too, and Calldorado.start.
 */
public class ExampleHost extends Application {
    /**
     * Package-private so that ExampleHostTest can stop the server after each test and read the
     * records it received.
     */
    LocalServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sends Robolectric's captured log output to standard output so the SDK's log lines show
        // in the test run.
        ShadowLog.stream = System.out;
        try {
            SdkTestReset.reset();
            SdkTestReset.workManager(this);
            Bundle metaData = new Bundle();
            metaData.putString("com.calldorado.AccountId", "demo-account");
            metaData.putString("com.calldorado.AppId", "demo-app");
            // The meta-data goes into the package info Robolectric keeps for this app, which is
            // where the SDK reads the manifest's account and app ids.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = metaData;
            // The host app's label, as its manifest's android:label gives it (the registration request sends it).
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.nonLocalizedLabel = "Example Host";
            // The server's address is always read back through server.url() below, never built
            // from a fixed port.
            server = new LocalServer().start(0);
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions; wrapping them makes a failed set-up stop
            // application creation, so the test fails at once rather than later against an unset
            // server.
            throw new IllegalStateException(e);
        }
        // All three addresses are assigned before Calldorado.start, so no request made during
        // start-up reaches any other host.
        CalldoradoApplication.serverUrl = server.url();
        WeatherApi.weatherHost = server.url();
        CalldoradoApplication.getInstance(this).getConfigs().getCommunicationConfig().setStatsUrl(server.url() + StatsHandler.PATH);
        Calldorado.start(this);
    }
}
