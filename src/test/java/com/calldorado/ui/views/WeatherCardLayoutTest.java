package com.calldorado.ui.views;

import static org.junit.Assert.assertEquals;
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

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.localserver.LocalServer;
import com.calldorado.ui.aftercall.weather.WeatherApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherCardLayoutTest.DeviceGeocoder.class)
public class WeatherCardLayoutTest {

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

    private LocalServer server;
    private Application app;

    /** Grants location and puts the device in Copenhagen; the weather address points at the local server. */
    public static LocalServer deviceInCopenhagen(Application app) throws Exception {
        SdkTestReset.reset();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6761);
        fix.setLongitude(12.5683);
        fix.setAccuracy(20);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        LocalServer server = new LocalServer().start(0);
        WeatherApi.weatherHost = server.url();
        return server;
    }

    /** Runs the main looper until the text is no longer the placeholder (the fetch is on other threads). */
    public static String shown(TextView view) throws InterruptedException {
        for (int i = 0; i < 200 && (view.getText().length() == 0 || view.getText().toString().equals("--")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = deviceInCopenhagen(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardFetchesTheWeatherForTheDeviceLocationAndShowsIt() throws Exception {
        WeatherCardLayout card = new WeatherCardLayout(app);

        assertEquals("21 °C", shown(card.findViewById(R.id.card_listitem_temp)));
        assertEquals("Clear sky", ((TextView) card.findViewById(R.id.card_listitem_tvheader)).getText().toString());
        assertEquals("Copenhagen, Denmark", ((TextView) card.findViewById(R.id.card_listitem_tvbody)).getText().toString());
        assertEquals("5.9 m/s SSW", ((TextView) card.findViewById(R.id.textView5)).getText().toString());
        assertEquals(1, server.records("weather").size());
        assertEquals("55.6761", server.records("weather").get(0).getString("lat"));
    }

    @Test
    public void secondCardUsesTheCacheUntilItExpires() throws Exception {
        shown(new WeatherCardLayout(app).findViewById(R.id.card_listitem_temp));

        WeatherCardLayout second = new WeatherCardLayout(app);
        assertEquals("21 °C", ((TextView) second.findViewById(R.id.card_listitem_temp)).getText().toString());
        assertEquals("Copenhagen, Denmark", ((TextView) second.findViewById(R.id.card_listitem_tvbody)).getText().toString());
        assertEquals(1, server.records("weather").size());

        // the cache is kept for the fetch interval (3 hours), then the card asks again
        CalldoradoApplication.getInstance(app).getConfigs().getAftercallConfig()
                .setAftercallCachedWeatherTimer(System.currentTimeMillis() - 3 * 3600000L - 1000);
        shown(new WeatherCardLayout(app).findViewById(R.id.card_listitem_temp));
        assertEquals(2, server.records("weather").size());
    }
}
