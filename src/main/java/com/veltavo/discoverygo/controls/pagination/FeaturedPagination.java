/*
 * Loads featured content one page at a time by starting a FeaturedTask on a lazily created
 * ContentLoader's async worker. The task's callback saves the response's next URL and delivers one
 * Featured object per page. cancel() cancels the loader's requests and forgets it, so the next
 * load starts with a new loader.
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.FeaturedTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading paginated featured results.
 */
public final class FeaturedPagination extends PaginationLoader<Featured> {

    /**
     * Reused across pages, and null before the first load and after cancel().
     */
    private ContentLoader mFeaturedTask;

    public FeaturedPagination(String hrefUrl, @NonNull ResultCallback<Featured> paginationListener) {
        super(hrefUrl, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mFeaturedTask != null) {
            mFeaturedTask.cancelRequests();
            mFeaturedTask = null;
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
        // A missing context stops the load silently, with no success, failure or completion
        // callback.
        if (context == null) {
            return;
        }

        if (mFeaturedTask == null) {
            mFeaturedTask = new ContentLoader();
        }

        final LoadCallback<ApiResponse<Featured>> callback = new LoadCallback<ApiResponse<Featured>>() {
            @Override
            public void onSuccess(ApiResponse<Featured> response) {
                // Setting the next URL before delivering lets the listener request the following
                // page from within onSuccess.
                setNextUrl(response.mNextUrl);
                deliverResult(response.mResponseData);
            }

            @Override
            public void onError(Exception e) {
                deliverError(e);
            }

            @Override
            public void onCancelled() {
                // A cancelled task is reported to the listener as onComplete.
                deliverCancelled();
            }
        };

        String.format("getFeaturedByHref(%s)", nextUrl);
        Logger.debug();
        if (nextUrl == null) {
            // A null href is turned into an exception and reported through the normal error path,
            // and no task is started.
            callback.onError(new Exception("Featured Href is null"));
            return;
        }
        mFeaturedTask.mAsyncWorker.startTask(new FeaturedTask(mFeaturedTask,
                mFeaturedTask.mAsyncWorker, callback, context, nextUrl));
    }
}
