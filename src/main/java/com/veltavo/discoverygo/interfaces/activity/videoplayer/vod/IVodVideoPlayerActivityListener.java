package com.veltavo.discoverygo.interfaces.activity.videoplayer.vod;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;

/**
 * What the on-demand player fragments report to their screen.
 */
public interface IVodVideoPlayerActivityListener {
    void onVideoLoaded(Video video);

    void onShowSelected(Show show);

    void onVideoSelected(Video video);
}
