/*
 * Turns one search-results page request into a task result inside computeResult. The request is
 * queued on the owning SearchResultsTask with two listeners. Each listener writes a result or an
 * error into that search's mAsyncWorker and then counts its latch down. Only after that does the
 * wait end and the base computeResult run.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.utils.Logger;

/**
 * Fetches a page of search results by href and blocks until a listener counts down the search's
 * worker latch.
 */
public final class SearchResultsPageTask extends WorkerTask
{
    final SearchResultsTask searchResultsTask;
    final Context context;
    final String searchResultsHref;

    public SearchResultsPageTask(SearchResultsTask searchResultsTask, TaskRunner taskRunner, LoadCallback listener, Context context, String searchResultsHref)
    {
        super(taskRunner, listener);

        this.searchResultsTask = searchResultsTask;
        this.context = context;
        this.searchResultsHref = searchResultsHref;
    }

    @Override
    public final TaskResult<ApiResponse<SearchResults>> computeResult(Object... replies)
    {
        // Both listeners are given this task, so they write into and count down the same worker
        // latch that is awaited below.
        searchResultsTask.addRequest(ApiRequests.fetchByHref(context, searchResultsHref, new SearchResultsResponseListener(this), new SearchResultsErrorListener(this)));

        try
        {
            searchResultsTask.mAsyncWorker.mCountDownLatch.await();
        }

        catch (InterruptedException e)
        {
            // An interrupt ends the wait early, possibly before any listener has stored a result
            // or an error.
            e.getMessage();
            Logger.error();
        }

        return super.computeResult(replies);
    }
}
