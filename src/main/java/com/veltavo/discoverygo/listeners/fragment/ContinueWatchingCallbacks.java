package com.veltavo.discoverygo.listeners.fragment;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

/**
 * Told by the continue watching row when a page starts or ends loading and when an entry or its
 * video is clicked.
 */
public interface ContinueWatchingCallbacks {
    void onLoadStarted();

    void onLoadFinished();

    void onContinueWatchingItemClicked(MyVideosItem item);

    void onVideoClicked(Video video);
}
