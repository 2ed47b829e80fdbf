package com.veltavo.discoverygo.util.myvideos;

import android.content.Context;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's videos: continue watching, favorites and watch later.
 */
public final class MyVideosManager {
    private static MyVideosManager sInstance;
    private static final MediaRepository sContinueWatching = new MediaRepository(RelEnum.CONTINUE_WATCHING);
    /**
     * The videos the user added on this device, by video id, in the order added.
     */
    private final Map<String, MyVideosItem> mVideos = new LinkedHashMap<String, MyVideosItem>();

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
     * The position (ms of content time) of this video's saved progress, 0 when none.
     */
    public long getBookmarkPosition(String videoId) {
        com.veltavo.models.api.Marker marker = sProgress.find(videoId);
        return marker != null ? marker.getPosition() : 0;
    }

    /**
     * Adds a video to the user's videos on this device (again at the end if it was there).
     */
    public synchronized void addVideo(Context context, MyVideosItem item) {
        String id = ((Video) item.getItem()).getId();
        mVideos.remove(id);
        mVideos.put(id, item);
    }

    public synchronized void removeVideo(String videoId) {
        mVideos.remove(videoId);
    }

    /**
     * The user's entry for the video, or null when it is not among the user's videos.
     */
    public synchronized MyVideosItem getBookmark(String videoId) {
        return mVideos.get(videoId);
    }
}
