package com.veltavo.discoverygo.content.api;

import com.veltavo.discoverygo.remote.callback.BaseFetcher;

/**
 * Owns the startup task (front door, then settings) and the welcome pages task.
 */
public class StartupManager extends BaseFetcher {
    private static StartupManager sInstance;

    public static synchronized StartupManager getInstance() {
        if (sInstance == null) {
            sInstance = new StartupManager();
        }
        return sInstance;
    }
}
