package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.SearchResults;

import org.json.JSONArray;

/**
 * Reads a page of search results (the first element of the answer) into the search worker's
 * result, with its next page's URL; a page without results, or anything else, becomes the
 * worker's error. Then releases the waiting page task.
 */
final class SearchResultsResponseListener implements Response.Listener<JSONArray>
{
    final SearchResultsPageTask task;

    SearchResultsResponseListener(SearchResultsPageTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response)
    {
        try
        {
            if (response == null || response.length() == 0)
                throw new Exception("SearchResults response is null or empty");

            SearchResults results = GsonProvider.getGson().fromJson(response.getJSONObject(0).toString(), SearchResults.class);
            if (results == null || results.getItems() == null || results.getItems().isEmpty())
                throw new Exception("SearchResults is null or empty");

            task.searchResultsTask.mAsyncWorker.setResult(new ApiResponse<>(results, results.getEmbedPagination().getNext()));
        }
        catch (Exception e)
        {
            task.searchResultsTask.mAsyncWorker.setError(e);
        }

        // Count down on every path, so the waiting task is always released.
        task.searchResultsTask.mAsyncWorker.mCountDownLatch.countDown();
    }
}
