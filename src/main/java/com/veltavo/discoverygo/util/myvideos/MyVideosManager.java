package com.veltavo.discoverygo.util.myvideos;

import com.veltavo.discoverygo.models.api.enums.RelEnum;

/**
 * The user's videos: continue watching, favorites and watch later.
 */
public final class MyVideosManager {
    private static MyVideosManager sInstance;
    private static final MediaRepository sContinueWatching = new MediaRepository(RelEnum.CONTINUE_WATCHING);

    public static synchronized MyVideosManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyVideosManager();
        }
        return sInstance;
    }

    /**
     * The videos the user is part way through (continue watching), from the content API.
     */
    public static MediaRepository getMedia() {
        return sContinueWatching;
    }

    private static final ProgressSyncRepository sProgress = new ProgressSyncRepository();

    public static MediaRepository getContinueWatchingRepository() {
        return sContinueWatching;
    }

    /**
     * The viewer's saved progress in each video.
     */
    public static ProgressSyncRepository getProgressRepository() {
        return sProgress;
    }

    /**
     * A save of progress markers as playback reaches them.
     */
    public static ProgressRequest progressRequest() {
        return new ProgressRequest(sProgress);
    }

    /**
     * A save of progress markers kept on the device only.
     */
    public static ProgressRequest localProgressRequest() {
        return new ProgressRequest(sProgress);
    }

    /**
     * The saved progress of this video, where playback resumes, or null.
     */
    public com.veltavo.models.api.Marker getBookmark(String videoId) {
        return sProgress.find(videoId);
    }

    /**
     * The position (ms of content time) of this video's saved progress, 0 when none.
     */
    public long getBookmarkPosition(String videoId) {
        com.veltavo.models.api.Marker marker = sProgress.find(videoId);
        return marker != null ? marker.getPosition() : 0;
    }
}
