/*
 * Loads curated lists one page at a time. Each loadPage call starts a CuratedlistTask on a
 * ContentLoader's async worker. The callback records the response's next URL and hands the
 * listener a single Curatedlist object rather than a list. The ContentLoader is created lazily,
 * reused across pages, and dropped by cancel() after its requests are cancelled.
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.CuratedlistTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading paginated curatedlist results.
 */
public final class CuratedlistPagination extends PaginationLoader<Curatedlist> {

    /**
     * Null until the first load and again after cancel(), which forces a fresh loader on the next
     * load.
     */
    private ContentLoader mCuratedlistTask;

    public CuratedlistPagination(String hrefUrl, @NonNull ResultCallback<Curatedlist> paginationListener) {
        super(hrefUrl, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mCuratedlistTask != null) {
            mCuratedlistTask.cancelRequests();
            mCuratedlistTask = null;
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
        // With no context nothing is requested, and the listener hears nothing more for this page.
        if (context == null) {
            return;
        }

        if (mCuratedlistTask == null) {
            mCuratedlistTask = new ContentLoader();
        }

        final LoadCallback<ApiResponse<Curatedlist>> callback = new LoadCallback<ApiResponse<Curatedlist>>() {
            @Override
            public void onSuccess(ApiResponse<Curatedlist> response) {
                // PaginationLoader.setNextUrl turns a null or blank URL into null. After that, the
                // next loadNextPage reports onComplete instead of loading.
                setNextUrl(response.mNextUrl);
                // One object is delivered per page, and it reaches the listener only while the
                // listener's context is non-null.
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

        String.format("getCuratedlistByHref(%s)", nextUrl);
        Logger.debug();
        // The callback is built first so that a missing href reaches the listener as onFailure
        // through deliverError.
        if (nextUrl == null) {
            callback.onError(new Exception("Curatedlist Href is null"));
            return;
        }
        mCuratedlistTask.mAsyncWorker.startTask(new CuratedlistTask(mCuratedlistTask,
                mCuratedlistTask.mAsyncWorker, callback, context, nextUrl));
    }
}
