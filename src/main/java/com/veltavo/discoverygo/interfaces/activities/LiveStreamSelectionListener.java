package com.veltavo.discoverygo.interfaces.activities;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * The host of a live streams list: plays the stream the user picked.
 */
public interface LiveStreamSelectionListener {
    void onLiveStreamItemSelected(LiveStream liveStream);
}
