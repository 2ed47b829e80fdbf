package com.veltavo.api.repository;

/**
 * The features of a release build: progress sync and beacons on, debugging off.
 */
public class DefaultFeatureFlags implements FeatureFlags {
    @Override
    public boolean isProgressSyncEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isBeaconFiringEnabled() {
        return true;
    }
}
