/*
 * Loads the more-shows content as a single page. loadPage starts a MoreshowsTask on a lazily
 * created ContentLoader's async worker. Its callback always clears the next URL before delivering
 * the one Moreshows object, so any later loadNextPage reports onComplete instead of fetching.
 * cancel() cancels the loader's requests and drops it.
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.MoreshowsTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading paginated moreshows results.
 */
public final class MoreShowsPagination extends PaginationLoader<Moreshows> {

    /**
     * Created on the first load and set back to null by cancel(), so the next load starts with a
     * fresh loader.
     */
    private ContentLoader mMoreshowsTask;

    public MoreShowsPagination(String hrefUrl, @NonNull ResultCallback<Moreshows> paginationListener) {
        super(hrefUrl, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mMoreshowsTask != null) {
            mMoreshowsTask.cancelRequests();
            mMoreshowsTask = null;
        }
    }

    /**
     * Load the next page of results, if available.
     *
     * @param nextUrl The url to load of the next page.
     */
    @Override
    protected final void loadPage(String nextUrl) {
        final Context context = getContext();
        // Without a context nothing is requested and the listener gets no further callback.
        if (context == null) {
            return;
        }

        if (mMoreshowsTask == null) {
            mMoreshowsTask = new ContentLoader();
        }

        final LoadCallback<ApiResponse<Moreshows>> callback = new LoadCallback<ApiResponse<Moreshows>>() {
            @Override
            public void onSuccess(ApiResponse<Moreshows> response) {
                // The response's next URL is ignored, so paging always stops after this one page.
                setNextUrl(null);
                deliverResult(response.mResponseData);
            }

            @Override
            public void onError(Exception e) {
                deliverError(e);
            }

            // A cancelled task is reported to the listener as onComplete.
            @Override
            public void onCancelled() {
                deliverCancelled();
            }
        };

        String.format("getMoreshowsByHref(%s)", nextUrl);
        Logger.debug();
        if (nextUrl == null) {
            // A null href is turned into an exception and reported as onFailure, and no task is
            // started.
            callback.onError(new Exception("Moreshows Href is null"));
            return;
        }
        mMoreshowsTask.mAsyncWorker.startTask(new MoreshowsTask(mMoreshowsTask,
                mMoreshowsTask.mAsyncWorker, callback, context, nextUrl));
    }
}
