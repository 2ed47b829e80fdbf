package com.veltavo.discoverygo.content.api;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.dsfgo.R;

/**
 * Holds the front door, the root of every API address, and resolves its links.
 */
public class ConfigManager extends BaseFetcher {
    private static ConfigManager sInstance;

    public FrontDoor mFrontDoor;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * The front door's address, a setting of the app.
     */
    public static String getFrontDoorUrl() {
        return DiscoveryApplication.getAppContext().getString(R.string.front_door_url);
    }

    /**
     * The href of the front door's link with this relation, or null before the front door has
     * loaded or when it has no such link.
     */
    public String getHref(RelEnum rel) {
        return mFrontDoor == null ? null : mFrontDoor.getLinksHref(rel);
    }
}
