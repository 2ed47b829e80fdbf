package com.veltavo.analytics.tracking;

import android.util.Log;

import com.veltavo.models.enums.StreamTypeEnum;

/**
 * Sends the stream events of a playback session (start, seek, pause, resume, progress, complete)
 * with the playhead and stream positions in seconds. No stream analytics service is part of this
 * build: each event is written to the log under this tracker's tag.
 */
public class StreamTracker {
    public static final String TAG = "StreamTracker";

    public enum Event {
        START,
        SEEK,
        PAUSE,
        RESUME,
        PROGRESS,
        COMPLETE
    }

    public void trackStreamEvent(String sessionId, String contentId, double playhead, double streamPosition, StreamTypeEnum streamType, Event event) {
        Log.i(TAG, event + " session=" + sessionId + " id=" + contentId + " playhead=" + playhead
                + " stream=" + streamPosition + " type=" + streamType);
    }
}
