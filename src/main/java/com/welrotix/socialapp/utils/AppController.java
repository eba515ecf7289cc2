/*
 * Application subclass that stores itself as a static instance when it starts. On first use it
 * lazily creates the Volley request queue and the PrefManager, so each is created once for the
 * process. It also registers a connectivity receiver at runtime for the life of the process.
 */
package com.welrotix.socialapp.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    private PrefManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object to any code that runs after onCreate.
        // Before that point getInstance returns null.
        mInstance = this;
        // CONNECTIVITY_CHANGE from the manifest is not delivered to apps on API 24+
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context, so the queue does not keep an activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /** Queues the request under the given tag, so the caller can cancel its own with cancelAll(tag). */
    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // Replaces any tag already on the request. The one-argument overload passes TAG.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public PrefManager getPrefManager() {
        if (pref == null) {
            pref = new PrefManager(this);
        }
        return pref;
    }
}
