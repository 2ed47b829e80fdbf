package com.veltavo.discoverygo.listeners.activity.home;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

/**
 * The home screen host of the continue watching row: opens a clicked entry or plays its video.
 */
public interface IHomeContinueWatchingListener {
    void openContinueWatchingItem(MyVideosItem item);

    void playVideo(Video video);
}
