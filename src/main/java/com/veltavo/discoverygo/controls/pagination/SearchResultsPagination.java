/*
 * Loads search results one page at a time. A SearchResultsTask object holds the async worker, and
 * a SearchResultsPageTask started on that worker fetches each URL. The callback stores the
 * response's next URL and hands the listener one SearchResults object per page. The holder is
 * created on first use, shared by later pages, and cancelled and dropped by cancel().
 */
package com.veltavo.discoverygo.controls.pagination;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.content.api.SearchResultsTask;
import com.veltavo.discoverygo.content.api.SearchResultsPageTask;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.callback.ResultCallback;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.utils.Logger;

/**
 * IEmbedPagination implementation for loading paginated search results
 */
public final class SearchResultsPagination extends PaginationLoader<SearchResults> {

    /**
     * Holds the worker that every page request runs on. It is null before the first load and after
     * cancel().
     */
    private SearchResultsTask mSearchResultsTask;

    public SearchResultsPagination(String hrefUrl, @NonNull ResultCallback<SearchResults> paginationListener) {
        super(hrefUrl, paginationListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancel() {
        if (mSearchResultsTask != null) {
            mSearchResultsTask.cancelRequests();
            // The next loadPage then builds a new holder instead of reusing the cancelled one.
            mSearchResultsTask = null;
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
        // Without a context no request starts and the listener receives nothing for this page.
        if (context == null) {
            return;
        }

        if (mSearchResultsTask == null) {
            mSearchResultsTask = new SearchResultsTask();
        }

        final LoadCallback<ApiResponse<SearchResults>> callback = new LoadCallback<ApiResponse<SearchResults>>() {
            @Override
            public void onSuccess(ApiResponse<SearchResults> response) {
                // The URL is stored before delivery so that the listener can request the next page
                // from onSuccess. Blank values become null and end paging.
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

        String.format("getSearchResultsByHref(%s)", nextUrl);
        Logger.debug();
        if (nextUrl == null) {
            // Reporting through the callback gives the listener onFailure instead of a silent
            // return, and no task is started.
            callback.onError(new Exception("SearchResults Href is null"));
            return;
        }
        mSearchResultsTask.mAsyncWorker.startTask(new SearchResultsPageTask(mSearchResultsTask,
                mSearchResultsTask.mAsyncWorker, callback, context, nextUrl));
    }
}
