package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.streams.Beacon;

import java.util.List;

/**
 * A playable stream of a piece of content, known to the trackers by its session.
 */
public interface IVideoStream {
    String getSessionId();

    /**
     * The content beacons, each with the progress mark it fires at.
     */
    List<Beacon> getContentBeacons();
}
