/*
 * Runs on a background thread started by LocationHelper.fetchLocation and turns the device's
 * position into an Address, saving its locality as the weather location and its country name in
 * the features config. It chooses a location provider according to the granted permissions, reads
 * that provider's last known location, and falls back to LocationHelper.getBestLastKnownLocation
 * if there is none. It then reverse-geocodes the coordinates. With no provider it forward-geocodes
 * the SIM country name instead; with no location at all it hands that same lookup to
 * ReverseGeocodeRunnable on another thread. Successful results are posted to the main looper, but
 * several failure paths call the listener directly on the worker thread, so a listener must work
 * on either thread.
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
import com.calldorado.log.ClogLogger;
import com.calldorado.util.TelephonyUtil;

import java.util.List;
import java.util.Locale;

class LocationFetchThread extends Thread {
    /**
     * Package-private so ReverseGeocodeRunnable can read the context, the listener and the log tag
     * of the thread that started it.
     */
    final Context context;
    final LocationHelper.LocationCallback listener;
    final LocationHelper locationHelper;

    LocationFetchThread(LocationHelper locationHelper, Context context, LocationHelper.LocationCallback listener) {
        this.locationHelper = locationHelper;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        final Configs configs;
        // If the configs cannot be obtained, the thread ends silently without calling the
        // listener.
        try {
            configs = CalldoradoApplication.getInstance(context).getConfigs();
        } catch (Exception e) {
            return;
        }
        boolean permissionCoarseLocation, permissionFineLocation;
        try {
            // checkCallingOrSelfPermission reports whether this process holds each permission;
            // either one is enough to try a provider below.
            permissionCoarseLocation = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            permissionFineLocation = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            return;
        }
        LocationManager locationManager;
        try {
            ClogLogger.logDebug(locationHelper.LOG_TAG, "fetchLocation()" +
                    "    permissionCoarseLocation = " + permissionCoarseLocation +
                    ",   permissionFineLocation = " + permissionFineLocation);

            //lets start by fetching the LocationManager
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                ClogLogger.logDebug(locationHelper.LOG_TAG, "locationManager is null");
                return;
            }

            //lets determine a provider to request for last known location
            String locationProvider = null;

            //lets make a criteria to determine a best provider
            Criteria criteria = new Criteria();
            // Keeps providers that may incur monetary cost out of getBestProvider's choice.
            criteria.setCostAllowed(false);

            //if coarse permission is granted, lets ask the provider manager for a suggested provider
            if (permissionCoarseLocation) {
                try {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    // With enabledOnly set to true, only providers that are currently switched on
                    // are considered; null means none matched.
                    locationProvider = locationManager.getBestProvider(criteria, true);
                } catch (NullPointerException ex) {
                    //no provider found
                    return;
                }
            }


            //if we don't have a provider yet, and fine permission is granted, lets ask for a fine accuracy level
            if (locationProvider == null && permissionFineLocation) {
                try {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    locationProvider = locationManager.getBestProvider(criteria, true);
                } catch (NullPointerException ex) {
                    //no provider found
                    return;
                }
            }

            //if we still don't have a provider lets face it. we dont have permissions, or no providers
            if (locationProvider == null) {
                ClogLogger.logDebug(locationHelper.LOG_TAG, "Unable to fetch a location provider");

                if (context == null) {
                    if (listener != null) {
                        listener.locationFetched(null, null);
                    }
                }

                Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

                if (TelephonyUtil.getSimCountry(context) != null && TelephonyUtil.getSimCountry(context).getName() != null) {
                    // getFromLocationName blocks until the lookup finishes, which is one reason
                    // this work stays on a worker thread; maxResults of 1 keeps only the first
                    // match.
                    List<Address> addresses = geoCoder.getFromLocationName(TelephonyUtil.getSimCountry(context).getName(), 1);

                    if (addresses != null && addresses.size() > 0) {

                        Handler handler = new Handler(Looper.getMainLooper());

                        // Order of preference is locality, then country name, then the stored
                        // weather location; e.g. a result with a null locality and country
                        // "Denmark" stores "Denmark".
                        String locality = addresses.get(0).getLocality() == null ? addresses.get(0).getCountryName() : addresses.get(0).getLocality();
                        if (locality == null) {
                            locality = configs.getFeaturesConfig().getWeatherLocation();
                        }

                        ClogLogger.logDebug(locationHelper.LOG_TAG, "locality= " + locality);
                        configs.getFeaturesConfig().setWeatherLocation(locality);
                        if (addresses.get(0) != null && addresses.get(0).getCountryName() != null) {
                            configs.getFeaturesConfig().setCountryName(addresses.get(0).getCountryName());
                        }

                        // The config writes above happen on this worker thread; only the listener
                        // call is posted to the main looper.
                        handler.post(() -> {
                            if (listener != null) {
                                listener.locationFetched(addresses.get(0), null);
                            }
                        });


                    } else {
                        if (listener != null) {
                            listener.locationFetched(null, null);
                        }
                        return;
                    }

                } else if (listener != null) {
                    listener.locationFetched(null, null);
                }
                return;
            }


            ClogLogger.logDebug(locationHelper.LOG_TAG, "weather test 1" + "    provider = " + locationProvider);

            //lets get the last known position, of the provider that we determined
            Location l = locationManager.getLastKnownLocation(locationProvider);
            if (l == null) {
                l = LocationHelper.getBestLastKnownLocation(context);
            }
            ClogLogger.logDebug(locationHelper.LOG_TAG, "fetchLocation: " + l);

            //if this is null, no last known location was available
            //this might happen if a provider hasn't been started or is off
            if (l == null) {
                ClogLogger.logDebug(locationHelper.LOG_TAG, "weather test 4");

                if (context == null) {
                    if (listener != null) {
                        listener.locationFetched(null, null);
                    }
                }

                Geocoder geoCoder = new Geocoder(context, Locale.getDefault());

                // No fix at all: the country-name lookup moves to ReverseGeocodeRunnable on a new
                // thread, which reads context and listener from this thread's fields. This thread
                // then ends without calling the listener itself.
                Thread thread = new Thread(new ReverseGeocodeRunnable(LocationFetchThread.this, geoCoder, configs));

                thread.start();


            } else {
                ClogLogger.logDebug(locationHelper.LOG_TAG, "weather test 2");

                ClogLogger.logDebug(locationHelper.LOG_TAG, "Latitude = " + l.getLatitude());
                ClogLogger.logDebug(locationHelper.LOG_TAG, "Longtitude = " + l.getLongitude());

                try {

                    if (context == null) {
                        listener.locationFetched(null, null);
                    }

                    // The coordinates are reverse-geocoded only when a SIM country name is
                    // available; otherwise the listener gets the raw Location with a null Address.
                    if (TelephonyUtil.getSimCountry(context) != null && TelephonyUtil.getSimCountry(context).getName() != null) {
                        Geocoder gcd = new Geocoder(context, Locale.getDefault());
                        List<Address> addresses = gcd.getFromLocation(l.getLatitude(),
                                l.getLongitude(), 1);

                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            // Starts as an empty string, so a null Address stores an empty weather
                            // location; an Address with neither locality nor country falls back to
                            // the stored value.
                            String locality = "";
                            if (address != null) {
                                locality = address.getLocality() == null ? address.getCountryName() : address.getLocality();
                                ClogLogger.logDebug(locationHelper.LOG_TAG, "address.getLocality() = " + address.getLocality());
                                ClogLogger.logDebug(locationHelper.LOG_TAG, "address.getCountryName() = " + address.getCountryName());

                            }
                            if (locality == null) {
                                locality = configs.getFeaturesConfig().getWeatherLocation();
                            }

                            ClogLogger.logDebug(locationHelper.LOG_TAG, "locality= " + locality);
                            configs.getFeaturesConfig().setWeatherLocation(locality);

                            if (address != null && address.getCountryName() != null) {
                                configs.getFeaturesConfig().setCountryName(address.getCountryName());
                            }

                            ClogLogger.logInfo(locationHelper.LOG_TAG, locality);

                            final Location location = l;
                            // Address and coordinates are delivered together on the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (listener != null) {
                                    listener.locationFetched(address, location);
                                }
                            });

                        } else {
                            // The Geocoder found nothing, so the listener still receives the
                            // Location, but it is called directly on this worker thread.
                            if (listener != null) {
                                listener.locationFetched(null, l);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.locationFetched(null, l);
                        }
                    }
                } catch (Exception e) {
                    ClogLogger.logDebug(locationHelper.LOG_TAG, "weather test 3");

                    e.printStackTrace();

                    final Location location = l;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (listener != null) {
                            listener.locationFetched(null, location);
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any failure escaping the steps above reports (null, null) directly on the worker
            // thread.
            if (listener != null) {
                listener.locationFetched(null, null);
            }
        }
    }
}
