/*
 * Sends one ad-beacon tracking event for each beacon in the list. Every event carries the same ad,
 * ad break, stream, content and stream position, and only the beacon differs. A null or empty list
 * sends nothing.
 */
package com.veltavo.discoverygo.tracking.beacons;

import android.content.Context;

import com.veltavo.analytics.tracking.events.BeaconEvent;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.List;

public final class BeaconReporter {
    public static void sendBeacons(Context context, List<IBeacon> beaconList, IAd ad, IAdBreak adBreak, IVideoStream videoStream, IMediaContent content, double currentStreamPosition) {
        if (beaconList != null && !beaconList.isEmpty()) {
            for (IBeacon beacon : beaconList) {
                BeaconEvent params = new BeaconEvent();
                params.beacon = beacon;
                params.videoStream = videoStream;
                params.ad = ad;
                params.adBreak = adBreak;
                params.currentStreamPosition = currentStreamPosition;
                params.content = content;
                // The tracker is looked up from the Analytics instance again for each beacon.
                Analytics.getInstance(context).getAdBeaconTracker().track(params);
            }
        }
    }
}
