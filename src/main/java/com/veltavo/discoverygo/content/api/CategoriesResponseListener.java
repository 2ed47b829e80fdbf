package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.Category;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores the categories of the answer as a list in the show fetcher worker's result; an empty
 * answer becomes the worker's error. Then releases the waiting categories task.
 */
final class CategoriesResponseListener implements Response.Listener<Category[]> {
    final CategoriesTask task;

    CategoriesResponseListener(CategoriesTask categoriesTask) {
        task = categoriesTask;
    }

    @Override
    public final void onResponse(Category[] response) {
        try {
            if (response == null || response.length == 0) {
                throw new Exception("Categories response is null or empty");
            }
            task.fetcher.mAsyncWorker.setResult(new ArrayList<>(Arrays.asList(response)));
        } catch (Exception e) {
            task.fetcher.mAsyncWorker.setError(e);
        }
        // Count down on every path, so the waiting task is always released.
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
