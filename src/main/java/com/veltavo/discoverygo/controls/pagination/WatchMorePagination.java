package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.ContentRepository;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading the watch more collection. start() loads its first
 * page from the front door's COLLECTION_WITH_SLUG link; each further page is loaded from the URL
 * the previous page named.
 */
public final class WatchMorePagination extends PaginationLoader<EditorialCollection> {

    /**
     * Both are created lazily and reused across pages; cancel() nulls them.
     */
    private ContentRepository mWatchMoreTask;
    private ContentLoader mNextPageTask;

    public WatchMorePagination(@NonNull ResultCallback<EditorialCollection> paginationListener) {
        super(null, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mWatchMoreTask != null) {
            mWatchMoreTask.cancelRequests();
            mWatchMoreTask = null;
        }
        if (mNextPageTask != null) {
            mNextPageTask.cancelRequests();
            mNextPageTask = null;
        }
    }

    /**
     * Load the page at the given URL, or the first page when it is null.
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

        Logger.debug();
        if (nextUrl == null) {
            if (mWatchMoreTask == null) {
                mWatchMoreTask = new ContentRepository();
            }
            mWatchMoreTask.loadWatchMoreList(context, new LoadCallback<EditorialCollectionParser>() {
                @Override
                public void onSuccess(EditorialCollectionParser parser) {
                    EditorialCollection collection = parser.getCollection();
                    if (collection == null) {
                        deliverError(new Exception("Watch more collection is null"));
                        return;
                    }
                    setNextUrl(collection.getEmbedPagination().getNext());
                    deliverResult(collection);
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
            return;
        }

        if (mNextPageTask == null) {
            mNextPageTask = new ContentLoader();
        }
        mNextPageTask.loadPopular(context, nextUrl, new LoadCallback<ApiResponse<EditorialCollection>>() {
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
