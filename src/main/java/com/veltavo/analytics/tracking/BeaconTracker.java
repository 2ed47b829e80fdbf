package com.veltavo.analytics.tracking;

import android.util.Log;

import com.veltavo.ads.tracking.BeaconUtils;
import com.veltavo.analytics.tracking.events.BeaconEvent;

import java.util.Collections;

/**
 * Tracks beacon events. The ad beacon tracker also hits each beacon's URL; the content beacon
 * tracker only records the event, its beacons being hit by BeaconUtils.fireBeacons.
 */
public class BeaconTracker {
    private static final String TAG = "BeaconTracker";
    private final boolean mFiresBeacon;

    public BeaconTracker(boolean firesBeacon) {
        mFiresBeacon = firesBeacon;
    }

    public void track(BeaconEvent event) {
        if (event == null || event.beacon == null) {
            return;
        }
        Log.i(TAG, "beacon " + event.beacon.getBeaconUrl() + " at " + event.currentStreamPosition + "s");
        if (mFiresBeacon) {
            BeaconUtils.fireBeacons(Collections.singletonList(event.beacon));
        }
    }
}
