/*
 * Loads one genre by href and delivers it through a LoadCallback. loadGenre starts an anonymous
 * WorkerTask on the inherited mAsyncWorker, whose computeResult queues the request with
 * addRequest. It then blocks on the worker's latch until a listener stores the first genre or an
 * error and counts down. The same repository also lends addRequest and mAsyncWorker to
 * GenreListTask.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.utils.Logger;

public final class GenreRepository extends BaseFetcher {

    private String TAG = Logger.getTag(getClass());

    public final void loadGenre(Context context, final String genreHref, LoadCallback<Genre> callback) {
        Logger.logMethodCall();
        // A null href is reported to the callback synchronously and no request is made.
        if (genreHref == null) {
            callback.onError(new Exception("Genre Href is null"));
            return;
        }
        mAsyncWorker.startTask(new WorkerTask<Genre>(mAsyncWorker, callback) {
            @SuppressWarnings("unchecked")
            @Override
            public TaskResult<Genre> computeResult(Object... params) {
                addRequest(ApiRequests.genreRequest(context, genreHref, new Response.Listener<Genre[]>() {
                    @Override
                    public void onResponse(Genre[] response) {
                        try {
                            if (response == null || response.length == 0) {
                                throw new Exception("Genre response is null or empty");
                            }
                            // The endpoint returns an array and only its first element is
                            // delivered, so a three-genre response yields response[0], while an
                            // empty array becomes an error.
                            mAsyncWorker.setResult(response[0]);
                        } catch (Exception e) {
                            mAsyncWorker.setError(e);
                        }
                        mAsyncWorker.mCountDownLatch.countDown();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Logger.error();
                        mAsyncWorker.setError(error);
                        mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));

                try {
                    // Waits for either listener; on interrupt the failure is only logged and the
                    // base computeResult runs with whatever the worker already holds.
                    mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.getMessage();
                    Logger.error();
                }
                return super.computeResult(params);
            }
        });
    }

}
