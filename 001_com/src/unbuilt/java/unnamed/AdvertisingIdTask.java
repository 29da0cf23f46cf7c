/*
 * Reads the advertising id info on an AsyncTask background thread and passes it, or null when the
 * lookup fails, to a callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.ReceiverCallNotAllowedException;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {
    private static final String TAG = AdvertisingIdTask.class.getSimpleName();

    private Context context;
    private AdvertisingIdCallback callback;

    /**
     * tag only appears in the debug log, to show which caller built the task.
     */
    public AdvertisingIdTask(Context context, String tag, AdvertisingIdCallback callback) {
        this.context = context;
        this.callback = callback;
        ClogLogger.debug(TAG, "contstructed from = " + tag);
    }

    // Fetches the advertising id info off the main thread; null when it cannot be read.
    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... voids) {
        ClogLogger.debug(TAG, "doInBackground()");
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Each of the four caught failures leaves adInfo null instead of failing the task.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (ReceiverCallNotAllowedException e) {
            e.printStackTrace();
        }

        return adInfo;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
        ClogLogger.debug(TAG, "onPostExecute()");
        super.onPostExecute(adInfo);
        // Called even when the lookup failed, so the callback must accept null.
        callback.onAdvertisingIdResult(adInfo);
    }

    /**
     * Implemented by callers to receive the result on the main thread.
     */
    public interface AdvertisingIdCallback {
        void onAdvertisingIdResult(AdvertisingIdClient.Info info);
    }
}
