package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Affiliate;

import java.util.List;

/**
 * Stores a page of affiliates, with its next page's URL, as the manager worker's result, then
 * releases the waiting affiliates task.
 */
final class AffiliatesResponseListener implements Response.Listener<ApiResponse<List<Affiliate>>>
{
    final AffiliatesTask task;

    AffiliatesResponseListener(AffiliatesTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResponse(ApiResponse<List<Affiliate>> response)
    {
        task.affiliateManager.mAsyncWorker.setResult(response);
        task.affiliateManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
