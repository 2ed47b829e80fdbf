package com.veltavo.discoverygo.interfaces.activities.touch;

/**
 * The host of the live streams strip: told when a finger goes down on the strip and when it
 * leaves it.
 */
public interface LiveStreamsFragmentTouchListener {
    void onLiveStreamsTouchDown();

    void onLiveStreamsTouchUp();
}
