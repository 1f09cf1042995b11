/*
 * Keeps one Volley request queue, built on the application context, and builds a fresh one
 * whenever getInstance is called from a different application object. Callers get the manager
 * through getInstance and then pass each request to addToRequestQueue. That method tags the
 * request, gives it a retry policy whose timeout comes from MyApplication.volleyTimeout, and
 * queues it.
 */
package id.elritro.plus.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import id.elritro.plus.activities.MyApplication;

/**
 * The app's one Volley request queue.
 */
public class RequestQueueManager {
    private static RequestQueueManager instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext);
    }

    /** The queue of the running application (a new one if the application was replaced). */
    public static synchronized RequestQueueManager getInstance(Context context) {
        // The check compares application contexts by reference, so only a different application
        // object, not a different activity of the same one, causes a new queue to be built.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    /** Tags the request, gives it the configured timeout and queues it. */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        // MyApplication.volleyTimeout is read on every call, so a change to it affects requests
        // queued afterwards; retry count and backoff stay at Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(MyApplication.volleyTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
