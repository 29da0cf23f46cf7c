/*
 * Resolves a place name from the SIM country on a worker thread, for use when no device location
 * fix is available. It reads the context and listener from the LocationFetchThread that created
 * it. It stores the resolved locality in the location config that thread also writes, and delivers
 * the first address to the listener. Only the success path is posted to the main looper; the
 * no-country, empty-result and exception paths call the listener directly on this worker thread
 * with both arguments null.
 */
package com.calldorado.ui.aftercall.card_list;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;

import unnamed.ClogLogger;

class GeocodeTask implements Runnable {
    final LocationFetchThread fetchThread;
    final Geocoder geocoder;
    final Configs configs;

    GeocodeTask(LocationFetchThread fetchThread, Geocoder geocoder, Configs configs) {
        this.fetchThread = fetchThread;
        this.geocoder = geocoder;
        this.configs = configs;
    }

    @Override
    public void run() {
        try {
            List<Address> listOfAddresses;
            // getSimCountry is called up to three times, and each call is checked for a null
            // result or a null country before the geocoder uses it.
            if (TelephonyUtil.getSimCountry(fetchThread.context) == null ||
                    TelephonyUtil.getSimCountry(fetchThread.context).getCountry() == null) {
                if (fetchThread.listener != null) fetchThread.listener.locationFetched(null, null);
                return;
            }
            // A maxResults of 1 means the list holds at most one address, so index 0 is the only
            // candidate.
            listOfAddresses = geocoder.getFromLocationName(
                    TelephonyUtil.getSimCountry(fetchThread.context).getCountry(), 1);

            if (listOfAddresses != null && listOfAddresses.size() > 0) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                String locality = "";
                Address addresses = listOfAddresses.get(0);
                if (addresses != null) {
                    // Fallback chain: locality, else country name, else (below) the locality
                    // already saved in config. For example, an address with a null locality and
                    // country name "Chile" stores "Chile".
                    locality = addresses.getLocality() != null ?
                            addresses.getLocality() : addresses.getCountryName();
                    ClogLogger.debug(fetchThread.locationApi.TAG,
                            "address.getLocality() = " + addresses.getLocality());
                    ClogLogger.debug(fetchThread.locationApi.TAG,
                            "address.getCountryName() = " + addresses.getCountryName());
                }

                if (locality == null) {
                    locality = configs.getLocationConfig().getLocality();
                }
                ClogLogger.debug(fetchThread.locationApi.TAG, "locality= " + locality);
                configs.getLocationConfig().setLocality(locality);
                // The location argument is always null here, because only a name was geocoded and
                // no coordinates exist.
                LocationApi.LocationCallback callback = fetchThread.listener;
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.locationFetched(listOfAddresses.get(0), null);
                    }
                });
            } else {
                if (fetchThread.listener != null) fetchThread.listener.locationFetched(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fetchThread.listener != null) fetchThread.listener.locationFetched(null, null);
        }
    }
}
