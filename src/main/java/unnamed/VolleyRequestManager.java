/*
 * Process-wide holder of one Volley RequestQueue whose HTTP stack uses a TLS socket factory built
 * from the platform defaults. getInstance creates the singleton with the first context it is
 * given, the constructor builds the queue at once, and addToRequestQueue tags each request before
 * adding it.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class VolleyRequestManager {
    private static VolleyRequestManager instance;
    private RequestQueue requestQueue;
    private Context context;

    private VolleyRequestManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleyRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    private static SSLSocketFactory createSocketFactory() {
        // If the TLS context cannot be built, the factory stays null and HurlStack uses the
        // connection's default socket factory.
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // null trust managers fall back to the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sslSocketFactory = null;
        } catch (KeyManagementException e) {
            sslSocketFactory = null;
        }
        return sslSocketFactory;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context,
                    new HurlStack(null, createSocketFactory()));
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request request) {
        // Every request gets this same tag, so cancelling by this tag on the queue cancels all
        // requests added here.
        request.setTag("ContentValues");
        getRequestQueue().add(request);
    }
}
