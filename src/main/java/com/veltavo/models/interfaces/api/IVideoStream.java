package com.veltavo.models.interfaces.api;

/**
 * A playable stream of a piece of content, known to the trackers by its session.
 */
public interface IVideoStream {
    String getSessionId();
}
