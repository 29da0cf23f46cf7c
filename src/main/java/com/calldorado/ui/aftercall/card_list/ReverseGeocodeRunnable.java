/*
 * Forward-geocodes the SIM country name with the given Geocoder, saves the first result's locality
 * (or its country name) as the weather location, saves its country name in the features config,
 * and passes that Address to the spawning thread's listener with a null Location.
 * LocationFetchThread runs it on a separate thread when no last known location exists, and it
 * reads that thread's context, listener and log tag.
 */
package com.calldorado.ui.aftercall.card_list;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.TelephonyUtil;

import java.util.List;

class ReverseGeocodeRunnable implements Runnable {
    final Geocoder geocoder;
    final Configs configs;
    final LocationFetchThread locationFetchThread;

    ReverseGeocodeRunnable(LocationFetchThread locationFetchThread, Geocoder geocoder, Configs configs) {
        this.locationFetchThread = locationFetchThread;
        this.geocoder = geocoder;
        this.configs = configs;
    }

    @Override
    public void run() {
        try {
            // Without a SIM country name there is nothing to look up, so the listener gets (null,
            // null) directly on this thread.
            if (TelephonyUtil.getSimCountry(locationFetchThread.context) != null && TelephonyUtil.getSimCountry(locationFetchThread.context).getName() != null) {

                List<Address> addresses = geocoder.getFromLocationName(TelephonyUtil.getSimCountry(locationFetchThread.context).getName(), 1);

                if (addresses != null && addresses.size() > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());

                    // Starts empty, so a null first Address stores an empty weather location,
                    // while an Address with neither locality nor country falls back to the stored
                    // one.
                    String locality = "";
                    if (addresses.get(0) != null) {
                        locality = addresses.get(0).getLocality() == null ? addresses.get(0).getCountryName() : addresses.get(0).getLocality();
                        ClogLogger.logDebug(locationFetchThread.locationHelper.LOG_TAG, "address.getLocality() = " + addresses.get(0).getLocality());
                        ClogLogger.logDebug(locationFetchThread.locationHelper.LOG_TAG, "address.getCountryName() = " + addresses.get(0).getCountryName());
                    }
                    if (locality == null) {
                        locality = configs.getFeaturesConfig().getWeatherLocation();
                    }

                    ClogLogger.logDebug(locationFetchThread.locationHelper.LOG_TAG, "locality= " + locality);
                    configs.getFeaturesConfig().setWeatherLocation(locality);
                    if (addresses.get(0) != null && addresses.get(0).getCountryName() != null) {
                        configs.getFeaturesConfig().setCountryName(addresses.get(0).getCountryName());
                    }


                    // Only the success result is posted to the main looper; the failure branches
                    // below call the listener on this background thread.
                    LocationHelper.LocationCallback callback = locationFetchThread.listener;
                    handler.post(() -> {
                        if (callback != null) {
                            callback.locationFetched(addresses.get(0), null);
                        }
                    });
                } else {
                    if (locationFetchThread.listener != null) {
                        locationFetchThread.listener.locationFetched(null, null);
                    }
                    return;
                }


            } else {
                if (locationFetchThread.listener != null) {
                    locationFetchThread.listener.locationFetched(null, null);
                }
                return;
            }
        } catch (Exception e) {
            // Geocoder I/O errors and any other exception also end in (null, null) for the
            // listener.
            e.printStackTrace();
            if (locationFetchThread.listener != null) {
                locationFetchThread.listener.locationFetched(null, null);
            }
        }
    }
}
