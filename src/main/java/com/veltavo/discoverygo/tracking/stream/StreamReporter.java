/*
 * Reports playback to analytics. sendFirstBeacon sends only the first beacon of a list to the
 * content beacon tracker, with both stream and content positions. sendStreamStart sends a START
 * stream event labelled LIVE or VOD from the content's live flag, keyed by the stream's session ID
 * and the content ID.
 */
package com.veltavo.discoverygo.tracking.stream;

import android.content.Context;

import com.veltavo.analytics.tracking.StreamTracker;
import com.veltavo.analytics.tracking.events.BeaconEvent;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.List;

public final class StreamReporter {
    public static void sendFirstBeacon(Context context, List<IBeacon> beaconList, IVideoStream videoStream, IMediaContent content, double currentStreamPosition, double currentContentPosition) {
        if (beaconList != null && !beaconList.isEmpty()) {
            BeaconEvent params = new BeaconEvent();
            // Only index 0 is sent; any other beacons in the list are ignored.
            params.beacon = beaconList.get(0);
            params.videoStream = videoStream;
            params.currentStreamPosition = currentStreamPosition;
            params.currentContentPosition = currentContentPosition;
            params.content = content;
            Analytics.getInstance(context).getContentBeaconTracker().track(params);
        }
    }

    public static void sendStreamStart(Context context, IVideoStream videoStream, IVideoContentModel videoContent, double currentStreamPosition, double currentContentPosition) {
        // videoContent and videoStream are dereferenced without a null check. The two branches
        // differ only in the stream type passed.
        if (videoContent.isLiveVideo())
            Analytics.getInstance(context).getStreamTracker().trackStreamEvent(videoStream.getSessionId(), videoContent.getId(), currentStreamPosition, currentContentPosition, StreamTypeEnum.LIVE, StreamTracker.Event.START);
        else
            Analytics.getInstance(context).getStreamTracker().trackStreamEvent(videoStream.getSessionId(), videoContent.getId(), currentStreamPosition, currentContentPosition, StreamTypeEnum.VOD, StreamTracker.Event.START);
    }
}
