/*
 * Finds the most accurate last known location among enabled providers and starts fetches on a new
 * LocationFetchThread. The thread is built with this fetcher, the context and the callback, and
 * GeocodeRunnable later reads its callback and this TAG.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationFetcher {
    /**
     * Read by GeocodeRunnable through the thread's fetcher for its log lines.
     */
    final String TAG = LocationFetcher.class.getSimpleName();

    static Location findBestLocation(Context context) {
        try {
            LocationManager locationManagerBest = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManagerBest.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                // Returns null unless fine or coarse location is granted; with no enabled
                // providers the loop never runs and null is returned too.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location l = locationManagerBest.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A lower accuracy value is a tighter radius, so a 5 m fix replaces a 20 m one.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        } catch (Exception e) {
            // Any exception while querying gives null rather than propagating.
            return null;
        }
    }

    public void fetchLocation(Context context, LocationCallback callback) {
        new LocationFetchThread(this, context, callback).start();
    }

    public interface LocationCallback {
        /**
         * Either argument may be null; GeocodeRunnable always passes a null location.
         */
        void locationFetched(Address address, Location location);
    }
}
