package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Moreshows;

import org.json.JSONArray;

/**
 * Reads the more shows answer (an array whose first element is the list) into the content loader
 * worker's result; anything else becomes the worker's error. Then releases the waiting task.
 */
final class MoreshowsResponseListener implements Response.Listener<JSONArray>
{
    final MoreshowsTask task;

    MoreshowsResponseListener(MoreshowsTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response)
    {
        try
        {
            if (response == null || response.length() == 0)
                throw new Exception("Moreshows response is null or empty");

            Moreshows moreshows = GsonProvider.getGson().fromJson(response.getJSONObject(0).toString(), Moreshows.class);
            if (moreshows == null)
                throw new Exception("Moreshows is null");

            task.contentLoader.mAsyncWorker.setResult(new ApiResponse<>(moreshows, null));
        }
        catch (Exception e)
        {
            task.contentLoader.mAsyncWorker.setError(e);
        }

        // Count down on every path, so the waiting task is always released.
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
