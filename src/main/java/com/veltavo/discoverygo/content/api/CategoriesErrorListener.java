/*
 * Handles a failed categories request by storing the Volley error on the fetcher's worker and
 * counting its latch down, which releases the wait in CategoriesTask.computeResult.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

final class CategoriesErrorListener implements Response.ErrorListener {
    final CategoriesTask task;

    CategoriesErrorListener(CategoriesTask categoriesTask) {
        task = categoriesTask;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.getMessage();
        Logger.error();
        task.fetcher.mAsyncWorker.setError(error);
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
