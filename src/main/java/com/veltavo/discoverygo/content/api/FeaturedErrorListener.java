/*
 * Volley error callback for FeaturedTask. It stores the error on the content loader's shared async
 * worker, then counts down that worker's latch so the blocked task resumes.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

final class FeaturedErrorListener implements Response.ErrorListener
{
    final FeaturedTask task;

    FeaturedErrorListener(FeaturedTask task)
    {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        error.getMessage();
        Logger.error();
        task.contentLoader.mAsyncWorker.setError(error);
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
