/*
 * Fetches the list of genres as a standalone WorkerTask subclass, borrowing a GenreRepository for
 * its request queue and worker state. computeResult queues the genres request through the
 * repository, then waits on the repository's mAsyncWorker latch. The listeners store either the
 * genres with the response's next URL or an error on that same worker before releasing the latch,
 * after which the base computeResult supplies the TaskResult.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.remote.task.TaskResult;
import com.veltavo.discoverygo.remote.task.TaskRunner;
import com.veltavo.discoverygo.remote.task.WorkerTask;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.utils.Logger;

import java.util.Arrays;
import java.util.List;

/**
 * Fetcher for getting list of genres.
 */
public final class GenreListTask extends WorkerTask<ApiResponse<List<Genre>>> {

    /**
     * Supplies addRequest and the mAsyncWorker on which the result, error and latch are kept; this
     * class adds no result field of its own.
     */
    final GenreRepository repository;
    final Context context;
    final String genresHref;

    /**
     * All five arguments are stored or passed on as given, with no null checks.
     */
    public GenreListTask(GenreRepository repository, TaskRunner taskRunner, LoadCallback loadCallback,
                         Context context, String genresHref) {
        super(taskRunner, loadCallback);
        this.repository = repository;
        this.context = context;
        this.genresHref = genresHref;
    }

    @Override
    public TaskResult<ApiResponse<List<Genre>>> computeResult(Object... args) {
        repository.addRequest(ApiRequests.genresRequest(context,
                        genresHref,
                        new Response.Listener<ApiResponse<Genre[]>>() {
                            @Override
                            public void onResponse(ApiResponse<Genre[]> response) {
                                try {
                                    // A missing wrapper, a missing data array and a zero-length
                                    // array all fail the same way, so an empty genre list is
                                    // delivered as an error, never as an empty result.
                                    if (response == null || response.mResponseData == null || response.mResponseData.length == 0) {
                                        throw new Exception("Genres response is null or empty");
                                    }
                                    // Arrays.asList gives a fixed-size list view over the response
                                    // array, and mNextUrl is passed through unchanged alongside
                                    // it.
                                    List<Genre> genres = Arrays.asList(response.mResponseData);
                                    repository.mAsyncWorker.setResult(new ApiResponse<List<Genre>>(genres, response.mNextUrl));
                                } catch (Exception e) {
                                    new StringBuilder("exception: ").append(e.getMessage());
                                    Logger.logException();
                                    repository.mAsyncWorker.setError(e);
                                }
                                // Released after the result or error is stored, so the awaiting
                                // computeResult sees it.
                                repository.mAsyncWorker.mCountDownLatch.countDown();
                            }
                        },
                        new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Logger.error();
                        repository.mAsyncWorker.setError(error);
                        repository.mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));

        try {
            // Blocks until a listener counts down; an interrupt is only logged and the base result
            // is returned anyway.
            repository.mAsyncWorker.mCountDownLatch.await();
        } catch (InterruptedException e) {
            e.getMessage();
            Logger.error();
        }
        return super.computeResult(args);
    }
}
