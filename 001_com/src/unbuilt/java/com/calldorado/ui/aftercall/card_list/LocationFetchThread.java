/*
 * Works on a background thread to find a device location and a place name, then reports them to
 * the listener. It prefers a coarse-accuracy provider and falls back to fine. With no provider, it
 * geocodes the SIM country inline. With a provider but no cached fix, it hands off to GeocodeTask.
 * With a fix, it reverse-geocodes the coordinates. Each geocoding success saves the locality into
 * the location config and posts the callback to the main looper, while most other outcomes call
 * the listener directly on the current thread.
 */
package com.calldorado.ui.aftercall.card_list;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;
import java.util.Locale;

import unnamed.ClogLogger;

class LocationFetchThread extends Thread {
    final Context context;
    final LocationApi.LocationCallback listener;
    final LocationApi locationApi;


    LocationFetchThread(LocationApi locationApi, Context context, LocationApi.LocationCallback listener) {
        this.locationApi = locationApi;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable target was passed to the Thread
        // constructor.
        super.run();
        Configs configs = null;

        try{
            // If reading configs throws, the outer catch reports an empty result to the
            // listener.
            configs = CalldoradoApplication.getInstance(context).getConfigs();
            // Both permissions are read once, up front; they decide which accuracy criteria are
            // tried below.
            boolean permissionCoarseLocation = context.checkCallingOrSelfPermission(Manifest.permission
                    .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean permissionFineLocation = context.checkCallingOrSelfPermission(Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            try{
                ClogLogger.debug(locationApi.TAG, "fetchLocation()    permissionCoarseLocation = " + permissionCoarseLocation
                        + ",   permissionFineLocation = " + permissionFineLocation);
                LocationManager locationManager = (LocationManager) context.getSystemService(Context
                        .LOCATION_SERVICE);

                if (locationManager == null) {
                    ClogLogger.debug(locationApi.TAG, "locationManager is null");
                    // Returning here ends the thread without calling the listener.
                    return;
                }

                String provider = null;
                Criteria criteria = new Criteria();
                // Excludes providers that may incur monetary cost. Passing true to getBestProvider
                // limits the search to enabled providers.
                criteria.setCostAllowed(false);
                if (permissionCoarseLocation) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    provider = locationManager.getBestProvider(criteria, true);
                }
                // Fine accuracy is tried only if the coarse search found nothing or coarse
                // permission is missing. For example, with only fine granted, the coarse step is
                // skipped and the reused Criteria is set to fine.
                if (provider == null && permissionFineLocation) {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    provider = locationManager.getBestProvider(criteria, true);
                }

                // With no provider, the SIM country is geocoded here on this thread, mirroring
                // GeocodeTask.
                if (provider == null) {
                    ClogLogger.debug(locationApi.TAG, "Unable to fetch a location provider");
                    if (context == null) {
                        if (listener != null) listener.locationFetched(null, null);
                    }

                    // Fall back to geocoding the SIM country
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    if (TelephonyUtil.getSimCountry(context) == null ||
                            TelephonyUtil.getSimCountry(context).getCountry() == null) {
                        if (listener != null) listener.locationFetched(null, null);
                        return;
                    }

                    // Forward geocoding of the country string, capped at one result.
                    List<Address> listOfAddresses = geocoder.getFromLocationName(
                            TelephonyUtil.getSimCountry(context).getCountry(), 1);

                    if (listOfAddresses != null && listOfAddresses.size() > 0) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        // Same fallback order as the reverse-geocoding path: locality, then
                        // country name, then the stored locality.
                        String locality = listOfAddresses.get(0).getLocality() == null ?
                                listOfAddresses.get(0).getCountryName() :
                                listOfAddresses.get(0).getLocality();

                        if (locality == null) {
                            locality = configs.getLocationConfig().getLocality();
                        }
                        ClogLogger.debug(locationApi.TAG, "locality= " + locality);
                        configs.getLocationConfig().setLocality(locality);

                        mainHandler.post(() -> {
                            // The address-only success carries a null location, since no fix was
                            // read.
                            if (listener != null)  listener.locationFetched(listOfAddresses.get(0), null);
                        });
                    } else {
                        if (listener != null) listener.locationFetched(null, null);
                    }
                    // Prevents the provider-based path below from running with a null provider.
                    return;
                }

                ClogLogger.debug(locationApi.TAG, "weather test 1    provider = " + provider);
                // getLastKnownLocation returns only a cached fix and may give null. The fallback
                // scans every enabled provider and keeps the most accurate fix.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    location = LocationApi.getBestLastKnownLocation(context);
                }
                ClogLogger.debug(locationApi.TAG, "fetchLocation: " + location);

                if (location == null) {
                    ClogLogger.debug(locationApi.TAG, "weather test 4");
                    if (context == null) {
                        if (listener != null) listener.locationFetched(null, null);
                    }

                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // The geocoding continues on a separate thread while this one finishes.
                    // GeocodeTask reads context and listener back from this object.
                    new Thread(new GeocodeTask(this, geocoder, configs)).start();
                } else {
                    ClogLogger.debug(locationApi.TAG, "weather test 2");
                    ClogLogger.debug(locationApi.TAG, "Latitude = " + location.getLatitude());
                    ClogLogger.debug(locationApi.TAG, "Longtitude = " + location.getLongitude());

                    try {
                        if (context == null) {
                            listener.locationFetched(null, null);
                        }

                        // A fix without a SIM country is still reported, but with no address.
                        if (TelephonyUtil.getSimCountry(context) == null ||
                                TelephonyUtil.getSimCountry(context).getCountry() == null) {
                            if (listener != null) listener.locationFetched(null, location);
                            return;
                        }

                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        // Reverse geocoding of the coordinates, capped at one result.
                        List<Address> listOfAddresses = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(), 1);
                        if (listOfAddresses != null && listOfAddresses.size() > 0) {
                            String locality = "";
                            Address addresses = listOfAddresses.get(0);
                            if (addresses != null) {
                                locality = addresses.getLocality() != null ?
                                        addresses.getLocality() :
                                        addresses.getCountryName();
                                ClogLogger.debug(locationApi.TAG,
                                        "address.getLocality() = " + addresses.getLocality());
                                ClogLogger.debug(locationApi.TAG,
                                        "address.getCountryName() = " + addresses.getCountryName());
                            }

                            if (locality == null) {
                                locality = configs.getLocationConfig().getLocality();
                            }
                            ClogLogger.debug(locationApi.TAG, "locality= " + locality);
                            configs.getLocationConfig().setLocality(locality);

                            ClogLogger.info(locationApi.TAG, locality);

                            // location is reassigned above, so it is not effectively final; this
                            // copy lets the lambda capture it.
                            Location finalLocation = location;
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> {
                                if (listener != null) {
                                    // The success case delivers both the address and the fix
                                    // together.
                                    listener.locationFetched(addresses, finalLocation);
                                }
                            });
                        } else {
                            // An empty geocoder result still delivers the fix, called directly on
                            // this thread rather than posted.
                            if (listener != null) listener.locationFetched(null, location);
                        }
                    } catch (Exception e) {
                        // Any failure during reverse geocoding still delivers the fix, posted to
                        // the main looper.
                        ClogLogger.debug(locationApi.TAG, "weather test 3");
                        e.printStackTrace();
                        Location finalLocation1 = location;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> {
                            if (listener != null) {
                                listener.locationFetched(null, finalLocation1);
                            }
                        });
                    }
                }
            }catch (NullPointerException nullPointerException){
                // A NullPointerException from this inner block that the reverse-geocoding catch
                // did not handle ends the thread without calling the listener.
                return;
            }
        }catch (Exception e){
            // Other exceptions, including a failure to read configs, report null for both address
            // and location on this thread.
            if (listener != null) listener.locationFetched(null, null);
            return;
        }



    }
}
