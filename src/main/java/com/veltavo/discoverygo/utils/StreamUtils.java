package com.veltavo.discoverygo.utils;

import com.veltavo.discoverygo.models.api.VideoStream;

/**
 * Stream time helpers.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * The stream position (ms) of a content position (ms); the content position when there is no
     * stream.
     */
    public static long getStreamPosition(long contentTimeMs, VideoStream videoStream) {
        return videoStream != null ? videoStream.convertContentTimeToStreamTimeInMs(contentTimeMs) : contentTimeMs;
    }
}
