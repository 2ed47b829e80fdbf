package com.veltavo.analytics.trackers;

import android.util.Log;

import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;

/**
 * Sends ad start and complete events with the ad's creative and the stream position in seconds,
 * written to the log (no ad analytics service is part of this build).
 */
public class AdTracker {
    public static final String TAG = "AdTracker";

    public enum AdEventType {
        START,
        COMPLETE
    }

    public void sendAdEvent(IVideoStream videoStream, IAd ad, double streamPosition, AdEventType type) {
        Log.i(TAG, type + " session=" + (videoStream != null ? videoStream.getSessionId() : null)
                + " creative=" + (ad != null ? ad.getFwCreativeId() : null) + " at " + streamPosition + "s");
    }
}
