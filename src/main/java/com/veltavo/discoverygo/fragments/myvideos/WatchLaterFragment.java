package com.veltavo.discoverygo.fragments.myvideos;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.controls.pagination.FilteredMediaPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * The my videos tab of the videos the user keeps to watch later; shows, series and specials are left out.
 */
public class WatchLaterFragment extends MyVideosTab {

    public static MyVideosTab newInstance(MyVideosData myVideosData) {
        return new WatchLaterFragment().setMyVideosData(myVideosData);
    }

    @Override
    protected PaginationLoader<IMediaContent> createPagination(ResultCallback<IMediaContent> callback) {
        return new FilteredMediaPagination(null, callback);
    }
}
