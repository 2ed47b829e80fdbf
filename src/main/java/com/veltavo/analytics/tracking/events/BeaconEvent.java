package com.veltavo.analytics.tracking.events;

import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

/**
 * A beacon that fired, with where in which stream, ad break and ad it fired. Positions are in
 * seconds.
 */
public class BeaconEvent {
    public IBeacon beacon;
    public IVideoStream videoStream;
    public IAd ad;
    public IAdBreak adBreak;
    public double currentStreamPosition;
    public double currentContentPosition;
    public IMediaContent content;
}
