package com.veltavo.discoverygo.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.veltavo.discoverygo.DiscoveryApplication;

import java.io.File;

/**
 * The one Volley queue that every content request goes through.
 */
public final class NetworkQueue {
    private static NetworkQueue sInstance;

    public final RequestQueue mContentQueue;

    private NetworkQueue() {
        // Built as Volley.newRequestQueue builds it on current Android; that helper also names the
        // legacy Apache HTTP client, which current Android no longer ships.
        File cacheDir = new File(DiscoveryApplication.getAppContext().getCacheDir(), "volley");
        mContentQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        mContentQueue.start();
    }

    public static synchronized NetworkQueue getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkQueue();
        }
        return sInstance;
    }

    public void add(Request<?> request) {
        mContentQueue.add(request);
    }

    /**
     * Cancels every queued or running request.
     */
    public void cancelAll() {
        mContentQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
