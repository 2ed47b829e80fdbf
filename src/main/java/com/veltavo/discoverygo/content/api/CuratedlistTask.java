/*
 * Fetches a curated list from a given href and makes the asynchronous Volley request blocking.
 * computeResult queues the request with CuratedlistResponseListener and CuratedlistErrorListener
 * through the content loader. It then waits on the loader's async worker latch until one of those
 * listeners counts it down, and returns the base WorkerTask result.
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
import com.veltavo.discoverygo.models.api.Curatedlist;

public final class CuratedlistTask extends WorkerTask
{
    final ContentLoader contentLoader;
    final Context context;
    final String curatedlistHref;

    public CuratedlistTask(ContentLoader contentLoader, TaskRunner taskRunner, LoadCallback listener, Context context, String curatedlistHref)
    {
        super(taskRunner, listener);

        this.contentLoader = contentLoader;
        this.context = context;
        this.curatedlistHref = curatedlistHref;
    }

    @Override
    public final TaskResult<ApiResponse<Curatedlist>> computeResult(Object... objects)
    {
        contentLoader.addRequest(ApiRequests.fetchByHref(context, curatedlistHref, new CuratedlistResponseListener(this), new CuratedlistErrorListener(this)));

        try
        {
            contentLoader.mAsyncWorker.mCountDownLatch.await();
        }

        catch (InterruptedException e)
        {
            // On interrupt the exception is logged and the thread's interrupt flag is set again,
            // so code further up can still see it. The base result is then returned without
            // waiting further.
            e.getMessage();
            Logger.error();
            Thread.currentThread().interrupt();
        }

        return super.computeResult(objects);
    }
}
