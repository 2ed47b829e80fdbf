package com.veltavo.discoverygo.content.api;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;

/**
 * Loads and holds the settings document.
 */
public class SettingsLoader extends BaseFetcher {
    private static SettingsLoader sInstance;

    public Settings mSettings;

    public static synchronized SettingsLoader getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsLoader();
        }
        return sInstance;
    }

    /**
     * True when the settings ask for a newer version of the app than this one.
     */
    public boolean isUpdateRequired() {
        return mSettings != null && mSettings.getMinimumVersionCode() > DiscoveryApplication.getInstance().getVersionCode();
    }
}
