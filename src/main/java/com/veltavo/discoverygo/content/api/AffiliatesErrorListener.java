/*
 * Volley error callback for AffiliatesTask. It records the error on the manager's shared async
 * worker, then counts down that worker's latch so the task thread waiting in computeResult can
 * continue.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

final class AffiliatesErrorListener implements Response.ErrorListener
{
    final AffiliatesTask task;

    AffiliatesErrorListener(AffiliatesTask task)
    {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        error.getMessage();
        Logger.error();
        task.affiliateManager.mAsyncWorker.setError(error);
        task.affiliateManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
