package com.veltavo.discoverygo.content.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.WelcomePages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the welcome pages as the manager worker's result (an error when there are none), then
 * releases the waiting welcome pages task.
 */
final class WelcomePagesResponseListener implements Response.Listener<WelcomePages[]> {
    final WelcomePagesRequest task;

    WelcomePagesResponseListener(WelcomePagesRequest task) {
        this.task = task;
    }

    @Override
    public void onResponse(WelcomePages[] welcomePages) {
        if (welcomePages == null) {
            task.manager.mAsyncWorker.setError(new Exception("WelcomePages response is null"));
        } else {
            List<WelcomePages> pages = new ArrayList<WelcomePages>(Arrays.asList(welcomePages));
            task.manager.mAsyncWorker.setResult(pages);
        }
        task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
