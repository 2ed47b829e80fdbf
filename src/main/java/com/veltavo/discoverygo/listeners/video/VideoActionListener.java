package com.veltavo.discoverygo.listeners.video;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Told of the actions on the rows of a curated list: an entry picked, a video's action button
 * tapped or held, a row held, and an error met.
 */
public interface VideoActionListener {
    void onItemClick(CuratedlistItem curatedlistItem);

    void onVideoClick(Video video);

    void onVideoLongClick(Video video);

    void onVideoAction(Video video);

    void onErrorTracked(ErrorType errorType);
}
