package com.veltavo.api.repository;

/**
 * Switches of the app's features.
 */
public interface FeatureFlags {
    /**
     * Whether a signed-in viewer's progress is kept on the server.
     */
    boolean isProgressSyncEnabled();

    boolean isDebugEnabled();

    /**
     * Whether stream and ad beacons are hit.
     */
    boolean isBeaconFiringEnabled();
}
