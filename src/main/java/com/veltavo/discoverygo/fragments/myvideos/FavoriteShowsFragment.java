/*
 * Supplies the favorite shows tab of the my videos page. MyVideosTab does all loading and display;
 * this class only picks the pagination.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.controls.pagination.MediaListPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.models.interfaces.api.IMediaContent;

/**
 * The my videos tab of the user's favorite shows.
 */
public class FavoriteShowsFragment extends MyVideosTab {

    public static MyVideosTab newInstance(MyVideosData myVideosData) {
        return new FavoriteShowsFragment().setMyVideosData(myVideosData);
    }

    @Override
    protected PaginationLoader<IMediaContent> createPagination(ResultCallback<IMediaContent> callback) {
        // Called by MyVideosTab.refresh, so each refresh gets a new MediaListPagination from the
        // first page.
        return new MediaListPagination(null, callback);
    }
}
