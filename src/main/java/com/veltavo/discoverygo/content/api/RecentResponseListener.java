package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;

/**
 * Reads a page of an editorial collection into the content loader worker's result, with its next
 * page's URL; anything else becomes the worker's error. Then releases the waiting recent task.
 */
final class RecentResponseListener implements Response.Listener<JSONArray>
{
    final RecentTask task;

    RecentResponseListener(RecentTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response)
    {
        try
        {
            if (response == null || response.length() == 0)
                throw new Exception("Recent response is null or empty");

            EditorialCollection recent = new EditorialCollectionParser(response).getCollection();
            if (recent == null)
                throw new Exception("Recent is null");

            task.contentLoader.mAsyncWorker.setResult(new ApiResponse<>(recent, recent.getEmbedPagination().getNext()));
        }
        catch (Exception e)
        {
            task.contentLoader.mAsyncWorker.setError(e);
        }

        // Count down on every path, so the waiting task is always released.
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
