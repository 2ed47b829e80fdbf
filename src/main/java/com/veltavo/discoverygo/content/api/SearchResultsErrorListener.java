package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

/**
 * Stores the argument as the search worker's error, then releases the waiting page task.
 */
final class SearchResultsErrorListener implements Response.ErrorListener
{
    final SearchResultsPageTask task;

    SearchResultsErrorListener(SearchResultsPageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        error.getMessage();
        Logger.error();
        task.searchResultsTask.mAsyncWorker.setError(error);
        task.searchResultsTask.mAsyncWorker.mCountDownLatch.countDown();
    }
}
