/*
 * Finds a device location and, where it can, an address, then reports both through a
 * LocationFetcher.LocationCallback. The run method checks the coarse and fine location
 * permissions, picks an enabled provider and reads its last known fix, falling back to
 * LocationFetcher.findBestLocation. With no provider it geocodes the SIM country name; with no fix
 * it hands geocoding to a GeocodeRunnable on a new thread; with a fix it reverse-geocodes the
 * coordinates. The lookups done in this class write the locality and country name into the shared
 * features config before reporting. Depending on the path, the callback runs on this worker thread
 * or is posted to the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;
import java.util.Locale;

/**
 * Resolves a location and address in the background, then reports through the callback.
 */
class LocationFetchThread extends Thread {
    /**
     * Used here for its log tag; on the no-fix path the whole thread, not just the fetcher, is
     * handed to GeocodeRunnable.
     */
    final LocationFetcher fetcher;
    final Context context;

    /**
     * Checked for null before most reports, so a null callback just drops the result.
     */
    final LocationFetcher.LocationCallback callback;

    LocationFetchThread(LocationFetcher fetcher, Context context, LocationFetcher.LocationCallback callback) {
        this.fetcher = fetcher;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so this call does nothing and all work is in
        // the body below.
        super.run();
        // Any exception other than a NullPointerException escaping this block reports an empty result.
        try {
            boolean permissionCoarseLocation = false;
            boolean permissionFineLocation = false;
            // Read once; its features config is what the geocoding paths update with the locality
            // and country name.
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            // checkCallingOrSelfPermission also counts the app's own grants, which is what applies
            // on a plain background thread with no binder caller.
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionCoarseLocation = true;
            }

            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionFineLocation = true;
            }

            ALog.INSTANCE.d(fetcher.TAG, "fetchLocation()    permissionCoarseLocation = " + permissionCoarseLocation + ",   permissionFineLocation = " + permissionFineLocation);

            LocationManager locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            // Returns without calling back, so the caller receives no result at all on this path.
            if (locationManager == null) {
                ALog.INSTANCE.d(fetcher.TAG, "locationManager is null");
                return;
            }
            String provider = null;
            Criteria criteria = new Criteria();
            // Excludes providers that may incur a monetary cost.
            criteria.setCostAllowed(false);

            // Coarse accuracy is tried first; fine is tried only when coarse yields no enabled
            // provider.
            if (permissionCoarseLocation) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // With enabledOnly set to true, only enabled providers qualify, and null comes
                // back when none match.
                provider = locationManager.getBestProvider(criteria, true);
            }

            // Also reached when coarse permission is missing, since provider is then still null.
            if (provider == null) {
                if (permissionFineLocation) {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                    provider = locationManager.getBestProvider(criteria, true);
                }
            }

            // No provider: the SIM country is geocoded synchronously on this thread.
            if (provider == null) {
                ALog.INSTANCE.d(fetcher.TAG, "Unable to fetch a location provider");
                // No provider: fall back to geocoding the SIM country
                if (context == null) {
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                }
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                // Without a SIM country, an empty result is reported.
                if (TelephonyUtil.getSimCountry(context) == null || TelephonyUtil.getSimCountry(context).getCountryName() == null) {
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                    return;
                }
                // Forward lookup of the country name, asking for at most one match. An IOException
                // thrown here is not caught locally and ends in the outer catch below.
                List<Address> addressList = geocoder.getFromLocationName(TelephonyUtil.getSimCountry(context).getCountryName(), 1);
                if (addressList == null || addressList.size() <= 0) {
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                    return;
                }
                // Created only for the success post; the failure returns above call back directly
                // on this worker thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                // Locality is preferred over the country name, with the stored locality as the
                // last resort.
                String countryName = addressList.get(0).getLocality() == null ? addressList.get(0).getCountryName() : addressList.get(0).getLocality();

                if (countryName == null) {
                    countryName = configs.getFeaturesConfig().getLocality();
                }
                ALog.INSTANCE.d(fetcher.TAG, "locality= " + countryName);

                // Example: an address with no locality and country name "Norway" gives countryName
                // "Norway", stored as both locality and country name. If both are null, the stored
                // locality is written back unchanged.
                configs.getFeaturesConfig().setLocality(countryName);
                if (addressList.get(0) != null && addressList.get(0).getCountryName() != null) {
                    configs.getFeaturesConfig().setCountryName(addressList.get(0).getCountryName());
                }

                final LocationFetcher.LocationCallback cb = callback;
                // Posted so the address result reaches the callback on the main thread; the
                // location argument is null because no fix was read on this path.
                handler.post(() -> {
                    if (cb != null) {
                        cb.locationFetched(addressList.get(0), null);
                    }
                });
                return;
            }

            ALog.INSTANCE.d(fetcher.TAG, "weather test 1    provider = " + provider);
            // Only cached fixes are used; no fresh location request is made, so the fix may be old
            // or absent.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                // Used only when the chosen provider has no cached fix.
                location = LocationFetcher.findBestLocation(context);
            }
            ALog.INSTANCE.d(fetcher.TAG, "fetchLocation: " + location);
            if (location == null) {
                ALog.INSTANCE.d(fetcher.TAG, "weather test 4");
                if (context == null) {
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                }
                // GeocodeRunnable receives this thread, the geocoder and the configs, and reports
                // on its own.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Geocoding moves to another thread and this one ends at once.
                new Thread(new GeocodeRunnable(this, geocoder, configs)).start();
                return;
            }
            ALog.INSTANCE.d(fetcher.TAG, "weather test 2");
            ALog.INSTANCE.d(fetcher.TAG, "Latitude = " + location.getLatitude());
            ALog.INSTANCE.d(fetcher.TAG, "Longtitude = " + location.getLongitude());


            // Any failure inside here still delivers the location, without an address, on the main
            // thread.
            try {
                if (context == null) {
                    callback.locationFetched(null, null);
                }
                // Reverse geocoding is attempted only when a SIM country is known, although it
                // uses coordinates.
                if (TelephonyUtil.getSimCountry(context) == null || TelephonyUtil.getSimCountry(context).getCountryName() == null) {
                    if (callback != null) {
                        callback.locationFetched(null, location);
                    }
                    return;
                }
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Blocking reverse lookup of the fix; at most one result.
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList == null || addressList.size() <= 0) {
                    if (callback != null) {
                        callback.locationFetched(null, location);
                    }
                    return;
                }
                Address addressFetched = addressList.get(0);
                // Starts as an empty string, so a null address stores an empty locality; only null
                // values from the Address getters fall back to the stored config locality.
                String countryName = "";
                if (addressFetched != null) {
                    countryName = addressFetched.getLocality() == null ? addressFetched.getCountryName() : addressFetched.getLocality();
                    ALog.INSTANCE.d(fetcher.TAG, "address.getLocality() = " + addressFetched.getLocality());
                    ALog.INSTANCE.d(fetcher.TAG, "address.getCountryName() = " + addressFetched.getCountryName());
                }

                if (countryName == null) {
                    countryName = configs.getFeaturesConfig().getLocality();
                }
                ALog.INSTANCE.d(fetcher.TAG, "locality= " + countryName);

                configs.getFeaturesConfig().setLocality(countryName);
                if (addressFetched != null && addressFetched.getCountryName() != null) {
                    configs.getFeaturesConfig().setCountryName(addressFetched.getCountryName());
                }
                ALog.INSTANCE.i(fetcher.TAG, countryName);
                // Success is posted to the main thread. The early returns above call back on this
                // thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                // location is reassigned above, so it is not effectively final; this copy lets the
                // lambda capture it.
                final Location finalLocation = location;
                handler.post(() -> {
                    if (callback != null) {
                        callback.locationFetched(addressFetched, finalLocation);
                    }
                });

            } catch (Exception e) {
                ALog.INSTANCE.d(fetcher.TAG, "weather test 3");

                e.printStackTrace();
                final Handler handler = new Handler(Looper.getMainLooper());
                // Same copy as in the success path, so the lambda can capture the fix.
                final Location finalLocation = location;
                handler.post(() -> {
                    if (callback != null) {
                        callback.locationFetched(null, finalLocation);
                    }
                });
                return;
            }
        }
        catch (NullPointerException ex) {
        } catch (Exception e) {
            // Reached, for example, by an IOException from the SIM-country lookup in the
            // no-provider branch, which has no inner try of its own.
            if (callback != null) {
                callback.locationFetched(null, null);
            }
        }
    }
}
