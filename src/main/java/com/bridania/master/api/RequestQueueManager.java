package com.bridania.master.api;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueManager {
    public static final String TAG = RequestQueueManager.class.getSimpleName();
    private static RequestQueueManager instance;
    private RequestQueue requestQueue;
    private static Context context;

    private RequestQueueManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }

        return instance;
    }

    /**
     * Builds the queue on the first call only; later calls return the same running queue.
     */
    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Instantiate the cache
            Cache cache = new DiskBasedCache(context.getCacheDir(), 5 * 1024 * 1024); // 5 MB cap

            // Set up the network to use HttpURLConnection as the HTTP client.
            Network network = new BasicNetwork(new HurlStack());
            // Setup number of concurrent network threads
            int threads = 8;

            // Instantiate the RequestQueue with the cache and network. Start the queue.
            requestQueue = new RequestQueue(cache, network, threads);
            // Started here so callers can add requests straight away.
            requestQueue.start();
        }

        return requestQueue;
    }

}
