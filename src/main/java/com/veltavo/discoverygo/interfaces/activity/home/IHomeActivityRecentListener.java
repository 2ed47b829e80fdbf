package com.veltavo.discoverygo.interfaces.activity.home;

import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Video;

/**
 * The home screen host of the recently added and short form rows: opens the content of a clicked
 * entry, plays a video, opens a video's information or shares it.
 */
public interface IHomeActivityRecentListener {
    void onRecentItemClicked(CollectionItem item);

    void onVideoClicked(Video video);

    void onVideoInfoClicked(Video video);

    void onVideoShareClicked(Video video);
}
