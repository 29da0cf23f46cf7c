/*
 * Starts one LocationFetchThread per fetchLocation call and defines the callback through which
 * results arrive. It also offers a helper that the thread uses to pick a last known fix when its
 * chosen provider has none.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationApi
{

	/**
	 * Instance field that the fetch thread and geocode task use as their log tag, reaching it
	 * through this object.
	 */
	final String TAG = LocationApi.class.getSimpleName();

	// Returns the most accurate last known location among the enabled providers
	@SuppressLint("MissingPermission")
	static Location getBestLastKnownLocation(Context context) {
		try {
			LocationManager mLocationManager =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Passing true lists only the providers that are currently enabled, so an empty list
			// makes the method return null.
			List<String> providers = mLocationManager.getProviders(true);
			Location bestLocation = null;
			for (String provider : providers) {
				// If neither location permission is granted, the method returns null before any
				// provider is read.
				if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
					return null;
				}
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				// A smaller accuracy value is a tighter radius in metres, so a 20 m fix replaces a
				// 500 m one.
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
		// The thread has no cancellation, and the callback may arrive on the main thread or on a
		// worker thread.
		Thread thread = new LocationFetchThread(this, context, listener);
		thread.start();
	}

	public interface LocationCallback {
		void locationFetched(Address address, Location location);
	}
}
