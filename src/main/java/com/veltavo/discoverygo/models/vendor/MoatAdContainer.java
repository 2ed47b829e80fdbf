package com.veltavo.discoverygo.models.vendor;

import com.moat.analytics.mobile.dsy.MoatAdEvent;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

/**
 * A Moat ad event (its type and the playhead in ms) waiting to be dispatched.
 */
public class MoatAdContainer {
    private final MoatAdEvent mMoatBeacon;

    public MoatAdContainer(MoatAdEventType type, int playheadMs) {
        mMoatBeacon = new MoatAdEvent(type, playheadMs);
    }

    public MoatAdEvent getMoatBeacon() {
        return mMoatBeacon;
    }
}
