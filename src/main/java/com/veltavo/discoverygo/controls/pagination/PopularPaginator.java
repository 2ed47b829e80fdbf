package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading the next pages of the popular collection. It has no
 * initial URL: the first page comes with the featured page, and the row sets the next URL.
 */
public final class PopularPaginator extends PaginationLoader<EditorialCollection> {

    /**
     * Created lazily and reused across pages. cancel() nulls it, so a new ContentLoader is made on
     * the next load.
     */
    private ContentLoader mPopularTask;

    public PopularPaginator(@NonNull ResultCallback<EditorialCollection> paginationListener) {
        super(null, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mPopularTask != null) {
            mPopularTask.cancelRequests();
            mPopularTask = null;
        }
    }

    /**
     * Load the page at the given URL; a null URL is reported as an error by the loader.
     *
     * @param nextUrl The url to load of the next page.
     */
    @Override
    protected final void loadPage(String nextUrl) {
        final Context context = getContext();
        // With no context, no request is sent and the listener is not called.
        if (context == null) {
            return;
        }

        if (mPopularTask == null) {
            mPopularTask = new ContentLoader();
        }

        Logger.debug();
        mPopularTask.loadPopular(context, nextUrl, new LoadCallback<ApiResponse<EditorialCollection>>() {
            @Override
            public void onSuccess(ApiResponse<EditorialCollection> response) {
                // The next URL is stored before the page is delivered.
                setNextUrl(response.mNextUrl);
                deliverResult(response.mResponseData);
            }

            @Override
            public void onError(Exception e) {
                deliverError(e);
            }

            @Override
            public void onCancelled() {
                deliverCancelled();
            }
        });
    }
}
