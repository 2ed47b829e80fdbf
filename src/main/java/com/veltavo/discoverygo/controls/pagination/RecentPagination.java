/*
 * Loads recent editorial collections one page at a time through a RecentTask on a lazily created
 * ContentLoader's async worker. The callback records the next URL and delivers one
 * EditorialCollection per page. No initial URL is given, so start() reaches the null-href failure.
 * Pages load only after a URL is set through setNextUrl or setNext and loadNextPage is called.
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.RecentTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading paginated recent results.
 */
public final class RecentPagination extends PaginationLoader<EditorialCollection> {

    /**
     * Reused across pages, and null before the first load and after cancel().
     */
    private ContentLoader mRecentTask;

    public RecentPagination(@NonNull ResultCallback<EditorialCollection> paginationListener) {
        // A null initial URL means start() loads nothing and reports "Recent Href is null" to the
        // listener.
        super(null, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mRecentTask != null) {
            mRecentTask.cancelRequests();
            mRecentTask = null;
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
        // A missing context ends the load here with no callback to the listener.
        if (context == null) {
            return;
        }

        if (mRecentTask == null) {
            mRecentTask = new ContentLoader();
        }

        final LoadCallback<ApiResponse<EditorialCollection>> callback = new LoadCallback<ApiResponse<EditorialCollection>>() {
            @Override
            public void onSuccess(ApiResponse<EditorialCollection> response) {
                // A null or blank URL is stored as null, which makes the following loadNextPage
                // report onComplete.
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
        };

        String.format("getRecentByHref(%s)", nextUrl);
        Logger.debug();
        if (nextUrl == null) {
            // The error goes through the same callback, so the listener sees onFailure while its
            // context is non-null.
            callback.onError(new Exception("Recent Href is null"));
            return;
        }
        mRecentTask.mAsyncWorker.startTask(new RecentTask(mRecentTask,
                mRecentTask.mAsyncWorker, callback, context, nextUrl));
    }
}
