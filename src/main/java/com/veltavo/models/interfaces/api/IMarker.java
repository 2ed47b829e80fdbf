package com.veltavo.models.interfaces.api;

import org.joda.time.DateTime;

/**
 * A viewer's progress in a video: the position reached, the share watched in percent and when.
 */
public interface IMarker {
    enum TimeUnit {
        MILLISECONDS,
        SECONDS
    }

    String getVideoId();

    void setVideoId(String videoId);

    /**
     * The position in milliseconds of content time.
     */
    long getPosition();

    void setPosition(long position, TimeUnit unit);

    int getCompletion();

    void setCompletion(int completion);

    void setUpdated(DateTime updated);
}
