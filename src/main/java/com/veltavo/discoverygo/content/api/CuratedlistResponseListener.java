package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Curatedlist;

import org.json.JSONArray;

/**
 * Reads a page of a curated list (the first element of the answer) into the content loader
 * worker's result, with its next page's URL; anything else becomes the worker's error. Then
 * releases the waiting curated list task.
 */
final class CuratedlistResponseListener implements Response.Listener<JSONArray>
{
    final CuratedlistTask task;

    CuratedlistResponseListener(CuratedlistTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response)
    {
        try
        {
            if (response == null || response.length() == 0)
                throw new Exception("Curatedlist response is null or empty");

            Curatedlist curatedlist = GsonProvider.getGson().fromJson(response.getJSONObject(0).toString(), Curatedlist.class);
            if (curatedlist == null)
                throw new Exception("Curatedlist is null");

            task.contentLoader.mAsyncWorker.setResult(new ApiResponse<>(curatedlist, curatedlist.getEmbedPagination().getNext()));
        }
        catch (Exception e)
        {
            task.contentLoader.mAsyncWorker.setError(e);
        }

        // Count down on every path, so the waiting task is always released.
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
