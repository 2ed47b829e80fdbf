package com.moat.analytics.mobile.dsy;

/**
 * Stand-in for the Moat SDK: an ad event at a playhead position (ms), with the volume when known.
 */
public class MoatAdEvent {
    public final MoatAdEventType type;
    public final int playheadMs;
    public final double volume;

    public MoatAdEvent(MoatAdEventType type, int playheadMs, double volume) {
        this.type = type;
        this.playheadMs = playheadMs;
        this.volume = volume;
    }

    public MoatAdEvent(MoatAdEventType type, int playheadMs) {
        this(type, playheadMs, Double.NaN);
    }

    @Override
    public String toString() {
        return type + "@" + playheadMs;
    }
}
