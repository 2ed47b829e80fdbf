package com.veltavo.models.api.streams;

import com.veltavo.models.interfaces.api.streams.IBeacon;

/**
 * A beacon of the stream API: {"beaconUrl": ...}; content beacons also carry the watched
 * seconds ("progress") they belong to.
 */
public class Beacon implements IBeacon {
    private String beaconUrl;
    private Integer progress;

    @Override
    public String getBeaconUrl() {
        return beaconUrl;
    }

    public Integer getProgress() {
        return progress;
    }
}
