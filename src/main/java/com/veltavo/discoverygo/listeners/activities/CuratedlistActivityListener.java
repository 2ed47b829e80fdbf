package com.veltavo.discoverygo.listeners.activities;

import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * The host of a curated list: told when the list has loaded, when an entry is picked, and of the
 * my videos and video details actions on a video.
 */
public interface CuratedlistActivityListener {
    void onCuratedlistLoaded(Curatedlist curatedlist);

    void onItemClick(CuratedlistItem curatedlistItem);

    void onVideoClick(Video video);

    void onVideoLongClick(Video video);

    void onVideoAction(Video video);
}
