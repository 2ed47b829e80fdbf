/*
 * Holds one ad of a stream's ad break as read from the stream API: its ad ids, a measurement
 * parameter, and beacon lists for each playback milestone and for clicks. Each beacon getter hands
 * out a fresh list through beacons, and AdBreak sets the ad's place in its break when it looks the
 * ad up by stream position.
 */
package com.veltavo.models.api.streams;

import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad of the stream API. startTime and duration are seconds of stream time.
 */
public class Ad implements IAd {
    private double startTime;
    private double duration;
    private String fwAdId;
    private String fwCreativeId;
    private String moatParam;
    private List<Beacon> impression;
    private List<Beacon> firstQuartile;
    private List<Beacon> midpoint;
    private List<Beacon> thirdQuartile;
    private List<Beacon> complete;
    private List<Beacon> clickThrough;
    private List<Beacon> clickTracking;
    /**
     * Transient, so JSON neither fills nor writes it; it stays 0 until
     * AdBreak.getAdFromStreamPosition scans this ad.
     */
    transient int indexInAdBreak;

    public double getStartTime() {
        return startTime;
    }

    @Override
    public int getIndexInAdBreak() {
        return indexInAdBreak;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public String getFwAdId() {
        return fwAdId;
    }

    @Override
    public String getFwCreativeId() {
        return fwCreativeId;
    }

    @Override
    public String getMoatParam() {
        return moatParam;
    }

    @Override
    public List<IBeacon> getImpressionBeacons() {
        return beacons(impression);
    }

    @Override
    public List<IBeacon> getFirstQuartileBeacons() {
        return beacons(firstQuartile);
    }

    @Override
    public List<IBeacon> getMidpointBeacons() {
        return beacons(midpoint);
    }

    @Override
    public List<IBeacon> getThirdQuartileBeacons() {
        return beacons(thirdQuartile);
    }

    @Override
    public List<IBeacon> getCompletionBeacons() {
        return beacons(complete);
    }

    @Override
    public List<IBeacon> getClickThroughBeacon() {
        return beacons(clickThrough);
    }

    @Override
    public List<IBeacon> getClickTrackingBeacons() {
        return beacons(clickTracking);
    }

    /**
     * Returns a new mutable list on every call, empty when the JSON lacked the field, so callers
     * can change it without touching the ad's own list.
     */
    static List<IBeacon> beacons(List<Beacon> list) {
        return list == null ? new ArrayList<IBeacon>() : new ArrayList<IBeacon>(list);
    }
}
