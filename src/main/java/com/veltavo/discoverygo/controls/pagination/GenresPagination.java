/*
 * Loads genre lists one page at a time, starting from the genres href that ConfigManager provides.
 * Each loadPage call starts a GenreListTask on a GenreRepository's async worker. The callback
 * saves the next URL and delivers that page's list. The repository is created on demand, shared by
 * later pages, and cancelled and discarded by cancel().
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.GenreRepository;
import com.veltavo.discoverygo.content.api.GenreListTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.utils.Logger;

import java.util.List;

/**
 * IEmbedPagination implementation for loading paginated genres results.
 */
public final class GenresPagination extends PaginationLoader<Genre> {

    /**
     * Null until the first load and after cancel(), so each restart after cancelling builds a new
     * repository.
     */
    private GenreRepository mGenresTask;

    public GenresPagination(@NonNull ResultCallback<Genre> paginationListener) {
        // The initial URL comes from configuration. If that lookup yields null, start() ends in
        // the "Genres Href is null" failure.
        super(ConfigManager.getInstance().getHref(RelEnum.GENRES), paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mGenresTask != null) {
            mGenresTask.cancelRequests();
            mGenresTask = null;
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
        // Without a context the load ends here and no callback reaches the listener.
        if (context == null) {
            return;
        }

        if (mGenresTask == null) {
            mGenresTask = new GenreRepository();
        }

        final LoadCallback<ApiResponse<List<Genre>>> callback = new LoadCallback<ApiResponse<List<Genre>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Genre>> response) {
                // A null or blank next URL is stored as null, so the following loadNextPage
                // reports onComplete.
                setNextUrl(response.mNextUrl);
                deliverResults(response.mResponseData);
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

        Logger.debug();
        if (nextUrl == null) {
            // The missing href goes through the callback so the listener receives onFailure, and
            // no task is started.
            callback.onError(new Exception("Genres Href is null"));
            return;
        }
        mGenresTask.mAsyncWorker.startTask(new GenreListTask(mGenresTask,
                mGenresTask.mAsyncWorker, callback, context, nextUrl));
    }
}
