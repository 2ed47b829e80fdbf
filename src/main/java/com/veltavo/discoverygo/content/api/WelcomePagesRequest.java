/*
 * Loads the welcome pages at one href through the startup manager. It queues a Volley request
 * whose listeners write the outcome to the manager's worker and count that worker's latch down. It
 * then blocks on the latch before deferring to the base computeResult.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.WelcomePages;

import java.util.List;

/**
 * This class loads the welcome pages
 */
public final class WelcomePagesRequest extends WorkerTask<List<WelcomePages>> {
    final StartupManager manager;
    final Context context;
    final String welcomePagesHref;

    public WelcomePagesRequest(StartupManager manager, TaskRunner taskRunner, LoadCallback callback, Context context, String welcomePagesHref) {
        super(taskRunner, callback);
        this.manager = manager;
        this.context = context;
        this.welcomePagesHref = welcomePagesHref;
    }

    @Override
    public TaskResult<List<WelcomePages>> computeResult(Object... params) {
        // Both listeners hold this task so they can reach the manager's worker, and each must
        // count the latch down or the await below never returns.
        manager.addRequest(ApiRequests.welcomePages(context, welcomePagesHref, new WelcomePagesResponseListener(this), new WelcomePagesErrorListener(this)));
        try {
            Logger.warn();
            // Waits until a listener has stored a result or error and counted the latch down.
            manager.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.getMessage();
            Logger.error();
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here to let code further up the thread still see the interruption.
            Thread.currentThread().interrupt();
        }
        return super.computeResult(params);
    }
}
