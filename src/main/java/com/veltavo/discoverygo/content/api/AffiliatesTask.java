/*
 * Fetches the affiliates list from a given href and turns Volley's callback-based request into a
 * blocking call. computeResult queues the request through the affiliate manager, then waits on the
 * manager's async worker latch. The response or error listener counts that latch down, and the
 * task then returns what the base WorkerTask computeResult builds.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Affiliate;

import java.util.List;

public final class AffiliatesTask extends WorkerTask
{
    final AffiliateManager affiliateManager;
    final Context context;
    final String affiliatesHref;

    public AffiliatesTask(AffiliateManager affiliateManager, TaskRunner taskRunner, LoadCallback listener, Context context, String affiliatesHref)
    {
        super(taskRunner, listener);

        this.affiliateManager = affiliateManager;
        this.context = context;
        this.affiliatesHref = affiliatesHref;
    }

    @Override
    public final TaskResult<ApiResponse<List<Affiliate>>> computeResult(Object... objects)
    {
        affiliateManager.addRequest(ApiRequests.getAffiliates(context, affiliatesHref, new AffiliatesResponseListener(this), new AffiliatesErrorListener(this)));

        try
        {
            affiliateManager.mAsyncWorker.mCountDownLatch.await();
        }

        catch (InterruptedException e)
        {
            // On interrupt the exception is only logged. The task stops waiting and returns the
            // base result straight away.
            e.getMessage();
            Logger.error();
        }

        return super.computeResult(objects);
    }
}
