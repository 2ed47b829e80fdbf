package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * Told by the live streams adapter which stream the user tapped.
 */
public interface LiveStreamsListener {
    void onLiveStreamSelected(LiveStream liveStream);
}
