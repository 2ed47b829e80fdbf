package com.veltavo.discoverygo.models.myvideos;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * An entry of the user's videos: the content and how much of it has been watched (0 to 1).
 */
public class MyVideosItem {
    private final IMediaContent mItem;
    private final float mProgress;

    public MyVideosItem(Video video, float progress) {
        mItem = video;
        mProgress = progress;
    }

    /**
     * An entry of a loaded list; a video brings the progress the API sent with it.
     */
    public MyVideosItem(IMediaContent content) {
        mItem = content;
        mProgress = content instanceof Video ? ((Video) content).getProgressFraction() : 0f;
    }

    public IMediaContent getItem() {
        return mItem;
    }

    public float getProgress() {
        return mProgress;
    }
}
