package com.veltavo.discoverygo.fragments.myvideos;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.controls.pagination.MediaPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * The my videos tab of the videos the user is part way through, with how much of each was watched.
 */
public class ContinueWatchingFragment extends MyVideosTab {

    public static MyVideosTab newInstance(MyVideosData myVideosData) {
        return new ContinueWatchingFragment().setMyVideosData(myVideosData);
    }

    @Override
    protected PaginationLoader<IMediaContent> createPagination(ResultCallback<IMediaContent> callback) {
        return new MediaPagination(null, callback);
    }
}
