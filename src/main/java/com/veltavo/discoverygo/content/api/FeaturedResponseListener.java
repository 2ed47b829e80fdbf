package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Featured;

import org.json.JSONArray;

/**
 * Reads a page of the featured collection (the first element of the answer) into the content
 * loader worker's result, with its next page's URL; anything else becomes the worker's error.
 * Then releases the waiting featured task.
 */
final class FeaturedResponseListener implements Response.Listener<JSONArray>
{
    final FeaturedTask task;

    FeaturedResponseListener(FeaturedTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response)
    {
        try
        {
            if (response == null || response.length() == 0)
                throw new Exception("Featured response is null or empty");

            Featured featured = GsonProvider.getGson().fromJson(response.getJSONObject(0).toString(), Featured.class);
            if (featured == null)
                throw new Exception("Featured is null");

            task.contentLoader.mAsyncWorker.setResult(new ApiResponse<>(featured, featured.getEmbedPagination().getNext()));
        }
        catch (Exception e)
        {
            task.contentLoader.mAsyncWorker.setError(e);
        }

        // Count down on every path, so the waiting task is always released.
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
