package com.veltavo.discoverygo.interfaces.fragment;

import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * Told by a recent or short form row when an entry is clicked, or a video's image, info or share
 * button.
 */
public interface ShortformListener {
    void onItemClicked(CollectionItem item);

    void onVideoClicked(Video video);

    void onVideoInfoClicked(Video video);

    void onVideoShareClicked(Video video);
}
