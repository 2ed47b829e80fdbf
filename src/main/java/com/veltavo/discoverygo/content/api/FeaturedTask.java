/*
 * Fetches the featured content from a given href and makes the Volley request blocking.
 * computeResult queues the request with FeaturedResponseListener and FeaturedErrorListener through
 * the content loader. It then waits on the loader's async worker latch until one listener counts
 * it down, and returns the base WorkerTask result.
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
import com.veltavo.discoverygo.models.api.Featured;

public final class FeaturedTask extends WorkerTask
{
    final ContentLoader contentLoader;
    final Context context;
    final String featuredHref;

    public FeaturedTask(ContentLoader contentLoader, TaskRunner taskRunner, LoadCallback listener, Context context, String featuredHref)
    {
        super(taskRunner, listener);

        this.contentLoader = contentLoader;
        this.context = context;
        this.featuredHref = featuredHref;
    }

    @Override
    public final TaskResult<ApiResponse<Featured>> computeResult(Object... replies)
    {
        contentLoader.addRequest(ApiRequests.fetchByHref(context, featuredHref, new FeaturedResponseListener(this), new FeaturedErrorListener(this)));

        try
        {
            contentLoader.mAsyncWorker.mCountDownLatch.await();
        }

        catch (InterruptedException e)
        {
            // On interrupt the exception is logged, the interrupt flag is restored, and the base
            // result is returned without further waiting.
            e.getMessage();
            Logger.error();
            Thread.currentThread().interrupt();
        }

        return super.computeResult(replies);
    }
}
