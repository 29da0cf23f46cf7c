/*
 * Geocodes the SIM country name to one address, saves a locality and a country name into the
 * features config, and reports the address to the fetch thread's callback. On success the callback
 * runs on the main looper. When there is no SIM country, no result or an exception, the callback
 * gets nulls directly on the thread running this task.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;

class GeocodeRunnable implements Runnable {

    final LocationFetchThread thread;
    final Geocoder geocoder;
    final Configs configs;

    GeocodeRunnable(final LocationFetchThread thread, Geocoder geocoder, Configs configs) {
        this.thread = thread;
        this.geocoder = geocoder;
        this.configs = configs;
    }

    @Override
    public void run() {
        try {
            if (TelephonyUtil.getSimCountry(thread.context) == null || TelephonyUtil.getSimCountry(thread.context).getCountryName() == null) {
                if (thread.callback != null) {
                    thread.callback.locationFetched(null, null);
                }
                return;
            }
            // Asks for at most one match, so only index 0 is ever read below.
            List<Address> addressList = geocoder.getFromLocationName(TelephonyUtil.getSimCountry(thread.context).getCountryName(), 1);
            if (addressList == null || addressList.size() <= 0) {
                if (thread.callback != null) {
                    thread.callback.locationFetched(null, null);
                }
                return;
            }

            final Handler handler = new Handler(Looper.getMainLooper());

            Address addressFetched = addressList.get(0);
            // Starts as an empty string, so a null first element stores an empty locality instead
            // of reaching the config fallback.
            String countryName = "";
            if (addressFetched != null) {
                // Locality is preferred and the address's country name is the fallback; the stored
                // locality is used only when both are null.
                countryName = addressFetched.getLocality() == null ? addressFetched.getCountryName() : addressFetched.getLocality();
                ALog.INSTANCE.d(thread.fetcher.TAG, "address.getLocality() = " + addressFetched.getLocality());
                ALog.INSTANCE.d(thread.fetcher.TAG, "address.getCountryName() = " + addressFetched.getCountryName());
            }

            if (countryName == null) {
                countryName = configs.getFeaturesConfig().getLocality();
            }
            ALog.INSTANCE.d(thread.fetcher.TAG, "locality= " + countryName);

            configs.getFeaturesConfig().setLocality(countryName);
            // The country name is written only when present, so otherwise the earlier stored value
            // stays.
            if (addressList.get(0) != null && addressList.get(0).getCountryName() != null) {
                configs.getFeaturesConfig().setCountryName(addressList.get(0).getCountryName());
            }

            // Read once here; the posted task uses this value rather than reading the thread
            // again.
            final LocationFetcher.LocationCallback cb = thread.callback;
            handler.post(() -> {
                if (cb != null) {
                    cb.locationFetched(addressList.get(0), null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (thread.callback != null) {
                thread.callback.locationFetched(null, null);
            }
        }
    }
}
