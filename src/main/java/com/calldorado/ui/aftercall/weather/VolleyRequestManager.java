/*
 * Keeps one process-wide Volley RequestQueue whose HurlStack uses a TLS socket factory, and tags
 * each request added through it with a fixed tag. getInstance is synchronized, and the context
 * from the first call is the one kept for building the queue; later contexts are ignored.
 */
package com.calldorado.ui.aftercall.weather;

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

    /**
     * Returns null when TLS is unavailable or initialization throws; the caller passes that result
     * to HurlStack unchanged.
     */
    private static SSLSocketFactory createSocketFactory() {
        SSLContext sslContext = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null trust managers keep the platform's default certificate validation
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
        }
        return sslSocketFactory;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(null, createSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * The tag overwrites any tag the request already had, so every request added here can be
     * cancelled together by that tag.
     */
    public void addToRequestQueue(Request request) {
        request.setTag("ContentValues");
        getRequestQueue().add(request);
    }
}
