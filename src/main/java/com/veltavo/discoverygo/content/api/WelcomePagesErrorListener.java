/*
 * Handles a failed welcome-pages request by storing the Volley error on the startup manager's
 * worker and counting its latch down, which releases the wait in
 * WelcomePagesRequest.computeResult.
 */
package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.utils.Logger;

final class WelcomePagesErrorListener implements Response.ErrorListener {
    final WelcomePagesRequest task;

    WelcomePagesErrorListener(WelcomePagesRequest welcomePagesRequest) {
        task = welcomePagesRequest;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.getMessage();
        Logger.error();
        task.manager.mAsyncWorker.setError(error);
        task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
