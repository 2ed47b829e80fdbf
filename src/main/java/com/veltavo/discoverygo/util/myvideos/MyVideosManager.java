package com.veltavo.discoverygo.util.myvideos;

import android.content.Context;

import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.util.AuthManager;

/**
 * The user's videos: continue watching, favorite shows and watch later. A user signed in with a
 * TV provider keeps them on the content API, a signed-out one on the device.
 */
public final class MyVideosManager {
    private static MyVideosManager sInstance;
    private static final MediaRepository<Video> sContinueWatching = new MediaRepository<>(RelEnum.CONTINUE_WATCHING, Video.class);
    private static final MediaRepository<Show> sFavoriteShows = new MediaRepository<>(RelEnum.FAVORITE_SHOWS, Show.class);
    private static final MediaRepository<Video> sWatchLater = new MediaRepository<>(RelEnum.WATCH_LATER, Video.class);

    public static synchronized MyVideosManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyVideosManager();
        }
        return sInstance;
    }

    /**
     * Whether the user is signed in with a TV provider, so that the lists are the API's.
     */
    static boolean isSignedIn() {
        return AuthManager.getInstance().hasToken();
    }

    /**
     * The videos the user is part way through (continue watching).
     */
    public static MediaRepository<Video> getMedia() {
        return sContinueWatching;
    }

    private static final ProgressSyncRepository sProgress = new ProgressSyncRepository();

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
        return new ProgressRequest(sProgress, sContinueWatching);
    }

    /**
     * A save of progress markers kept on the device only.
     */
    public static ProgressRequest localProgressRequest() {
        return new ProgressRequest(sProgress, null);
    }

    /**
     * The position (ms of content time) of this video's saved progress, 0 when none.
     */
    public long getBookmarkPosition(String videoId) {
        com.veltavo.models.api.Marker marker = sProgress.find(videoId);
        return marker != null ? marker.getPosition() : 0;
    }

    /**
     * The user's favorite shows.
     */
    public static MediaRepository<Show> getMediaList() {
        return sFavoriteShows;
    }

    /**
     * The videos the user keeps to watch later; its pages may hold other content, which the
     * pagination filters out.
     */
    public static MediaRepository<Video> getFilteredMedia() {
        return sWatchLater;
    }

    public static MediaRepository<Video> getContinueWatchingRepository() {
        return sContinueWatching;
    }

    /**
     * Adds a show to the favorite shows, or a video to watch later.
     */
    public void addVideo(Context context, MyVideosItem item) {
        if (item.getItem() instanceof Show) {
            sFavoriteShows.add((Show) item.getItem());
        } else if (item.getItem() instanceof Video) {
            sWatchLater.add((Video) item.getItem());
        }
    }

    /**
     * Takes the video or show with this id off watch later and the favorite shows.
     */
    public void removeVideo(String id) {
        sWatchLater.remove(id);
        sFavoriteShows.remove(id);
    }

    /**
     * The device's entry for the video on watch later or continue watching (with its progress), or
     * null when neither list holds it.
     */
    public MyVideosItem getBookmark(String videoId) {
        Video video = sWatchLater.find(videoId);
        if (video == null) {
            video = sContinueWatching.find(videoId);
        }
        return video == null ? null : new MyVideosItem(video);
    }
}
