/*
 * Queues the settings request on the SettingsLoader and waits inside computeResult for its answer.
 * The response listener stores the settings on the loader and records either a result or an error.
 * The error listener records the error. Each listener counts the loader worker's latch down once,
 * which ends the wait before the base computeResult runs.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.utils.Logger;

/**
 * Fetches the settings from the front door's settings link into the settings loader. Settings
 * that require a newer app are kept but reported as an error.
 */
final class SettingsTask extends WorkerTask<Settings> {
    final SettingsLoader settingsLoader;
    final Context context;
    final String settingsHref;

    SettingsTask(SettingsLoader settingsLoader, TaskRunner taskRunner, LoadCallback callback, Context context, String settingsHref) {
        super(taskRunner, callback);
        this.settingsLoader = settingsLoader;
        this.context = context;
        this.settingsHref = settingsHref;
    }

    @Override
    public TaskResult<Settings> computeResult(Object... params) {
        // This is the loader's own worker, the one SettingsLoader.loadSettings also passes in as
        // the task runner, so both listeners and the await use the same latch.
        final TaskRunner<Settings> worker = settingsLoader.mAsyncWorker;
        settingsLoader.addRequest(ApiRequests.settings(context, settingsHref, new Response.Listener<Settings>() {
            @Override
            public void onResponse(Settings settings) {
                // The settings are stored before the checks because isUpdateRequired reads
                // mSettings. For example, a minimum version code of 42 against an app version code
                // of 40 gives 42 > 40, so the settings stay held while the worker gets an error.
                settingsLoader.mSettings = settings;
                if (settings == null) {
                    worker.setError(new Exception("Settings response is null"));
                } else if (settingsLoader.isUpdateRequired()) {
                    worker.setError(new Exception("An update of the app is required"));
                } else {
                    worker.setResult(settings);
                }
                worker.mCountDownLatch.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error();
                worker.setError(error);
                worker.mCountDownLatch.countDown();
            }
        }));
        try {
            // An interrupt ends the wait early, possibly before either listener has run.
            worker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            Logger.error();
        }
        return super.computeResult(params);
    }
}
