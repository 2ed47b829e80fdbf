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
}
