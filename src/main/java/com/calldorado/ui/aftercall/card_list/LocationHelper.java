/*
 * fetchLocation starts a LocationFetchThread and returns at once; the result arrives later through
 * LocationCallback. getBestLastKnownLocation is a static fallback that the thread uses when its
 * chosen provider has no cached fix.
 */
package com.calldorado.ui.aftercall.card_list;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
    final String LOG_TAG = LocationHelper.class.getSimpleName();

    /**
     * Goes through each enabled provider's cached fix and keeps the one with the smallest accuracy
     * radius; e.g. fixes of 20 m and 1500 m yield the 20 m one. Returns null if neither location
     * permission is held, if no provider has a fix, or if any exception occurs.
     */
    static Location getBestLastKnownLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        } catch (Exception e) {
            return null;
        }
    }

    public void fetchLocation(Context context, LocationCallback listener) {
        new LocationFetchThread(this, context, listener).start();
    }

    public interface LocationCallback {
        void locationFetched(Address address, Location location);
    }
}
