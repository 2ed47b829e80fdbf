package com.veltavo.models.interfaces.api.streams;

/**
 * A tracking URL that is hit (GET) when its event happens.
 */
public interface IBeacon {
    String getBeaconUrl();
}
