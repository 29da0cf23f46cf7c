/*
 * Helpers for weather tests. DeviceGeocoder is a Robolectric shadow for Geocoder and takes effect
 * only in tests that list it among their shadows. deviceInCopenhagen resets the SDK, grants
 * location, gives both location providers one fix, and points WeatherApi at a fresh local server.
 * shown polls a text view until the background fetch has filled it.
 */
package com.calldorado.ui.views;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.calldorado.SdkTestReset;
import com.calldorado.localserver.LocalServer;
import com.calldorado.ui.aftercall.weather.WeatherApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Test helpers for the weather jobs: a device in Copenhagen with location granted, and the local weather server. */
public final class WeatherTestDevice {

    /** The device's geocoder (a network service): names the place at any coordinates Copenhagen, Denmark. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality("Copenhagen");
            address.setCountryName("Denmark");
            return Collections.singletonList(address);
        }
    }

    /** Grants location and puts the device in Copenhagen; the weather address points at the local server. */
    public static LocalServer deviceInCopenhagen(Application app) throws Exception {
        // The reset comes first, so this must be called before any other setup of SDK state, or
        // that setup is wiped.
        SdkTestReset.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6761);
        fix.setLongitude(12.5683);
        // An accuracy of 20 m makes the fix a precise one.
        fix.setAccuracy(20);
        // Both providers are enabled and hold the same fix, so whichever provider the weather code
        // asks for, it gets this location.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        // The caller owns the returned server and must stop it.
        LocalServer server = new LocalServer().start(0);
        WeatherApi.weatherHost = server.url();
        return server;
    }

    /** Runs the main looper until the text is no longer the placeholder (the fetch is on other threads). */
    public static String shown(TextView view) throws InterruptedException {
        // Runs up to 200 rounds of 20 ms (about 4 s) while the text is empty or the "--"
        // placeholder. It then returns whatever is shown, which may still be the placeholder.
        for (int i = 0; i < 200 && (view.getText().length() == 0 || view.getText().toString().equals("--")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }
}
