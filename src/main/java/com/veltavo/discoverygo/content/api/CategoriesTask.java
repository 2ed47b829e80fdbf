/*
 * Loads the categories at one href by queuing a Volley request on the show fetcher and then
 * blocking on the fetcher's worker latch. The response and error listeners write the outcome to
 * that same worker and count the latch down. Only after that does computeResult defer to the base
 * implementation.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Category;

import java.util.List;

/**
 * This class simply loads the categories
 */
public final class CategoriesTask extends WorkerTask<List<Category>> {
    /**
     * The fetcher supplies the request queue entry point and the worker whose latch and result
     * slot the listeners write to.
     */
    final ShowFetcher fetcher;
    final Context context;
    final String categoryHref;

    public CategoriesTask(ShowFetcher fetcher, TaskRunner manager, LoadCallback callback, Context context, String categoryHref) {
        super(manager, callback);
        this.fetcher = fetcher;
        this.context = context;
        this.categoryHref = categoryHref;
    }

    @Override
    public TaskResult<List<Category>> computeResult(Object... params) {
        fetcher.addRequest(ApiRequests.categories(context, categoryHref, new CategoriesResponseListener(this), new CategoriesErrorListener(this)));
        try {
            // This wait ends only when a listener counts the latch down, so both listeners must do
            // so on every path.
            fetcher.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.getMessage();
            Logger.error();
        }
        return super.computeResult(params);
    }
}
