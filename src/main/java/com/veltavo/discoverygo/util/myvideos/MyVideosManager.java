package com.veltavo.discoverygo.util.myvideos;

/**
 * The user's videos: continue watching, favorites and watch later.
 */
public final class MyVideosManager {
    private static MyVideosManager sInstance;

    public static synchronized MyVideosManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyVideosManager();
        }
        return sInstance;
    }
}
