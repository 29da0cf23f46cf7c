/*
 * Keeps one process-wide manager whose request queue is built lazily on first use, and adds
 * requests to it, each with the same fixed tag.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calldorado.util.workmanagers.RequestQueueFactory;

public class RequestQueueManager {
    private static RequestQueueManager instance;
    private RequestQueue requestQueue;

    private Context context;

    private RequestQueueManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueManager(context);

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = RequestQueueFactory.INSTANCE.create(context);
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request req) {
        // One shared tag lets every request added here be cancelled together by tag.
        req.setTag("ContentValues");

        getRequestQueue().add(req);
    }
}
