package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.discoverygo.remote.callback.LoadCallback;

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
     * Loads the settings at the href again, for the settings page.
     */
    public void loadSettings(Context context, String settingsHref, LoadCallback<Settings> callback) {
        mAsyncWorker.startTask(new SettingsTask(this, mAsyncWorker, callback, context, settingsHref));
    }

    /**
     * True when the settings ask for a newer version of the app than this one.
     */
    public boolean isUpdateRequired() {
        return mSettings != null && mSettings.getMinimumVersionCode() > DiscoveryApplication.getInstance().getVersionCode();
    }
}
