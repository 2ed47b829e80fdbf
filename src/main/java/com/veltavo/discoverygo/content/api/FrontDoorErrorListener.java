/*
 * Volley error callback for FrontDoorTask. It stores the error on the config manager's shared
 * async worker, then counts down that worker's latch so the blocked task can return.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

final class FrontDoorErrorListener implements Response.ErrorListener
{
    final FrontDoorTask task;

    FrontDoorErrorListener(FrontDoorTask task)
    {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError)
    {
        volleyError.getMessage();
        Logger.error();
        task.configManager.mAsyncWorker.setError(volleyError);
        task.configManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
