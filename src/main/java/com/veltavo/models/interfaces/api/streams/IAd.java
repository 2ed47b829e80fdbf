package com.veltavo.models.interfaces.api.streams;

import java.util.List;

/**
 * One ad stitched into an ad break, with its tracking beacons. Durations are in seconds.
 */
public interface IAd {
    int getIndexInAdBreak();

    double getDuration();

    String getFwAdId();

    String getFwCreativeId();

    String getMoatParam();

    List<IBeacon> getImpressionBeacons();

    List<IBeacon> getFirstQuartileBeacons();

    List<IBeacon> getMidpointBeacons();

    List<IBeacon> getThirdQuartileBeacons();

    List<IBeacon> getCompletionBeacons();

    List<IBeacon> getClickThroughBeacon();

    List<IBeacon> getClickTrackingBeacons();
}
