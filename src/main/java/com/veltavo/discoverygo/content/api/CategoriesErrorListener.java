package com.veltavo.discoverygo.content.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.logging.Logger;

final class CategoriesErrorListener implements p.a_2 {
    final CategoriesTask task;

    CategoriesErrorListener(CategoriesTask categoriesTask) {
        task = categoriesTask;
    }

    @Override
    public final void a(u error) {
        error.getMessage();
        Logger.error();
        task.fetcher.mAsyncWorker.setError(error);
        // The error is stored before the latch is released, so it is already set when
        // CategoriesTask.computeResult resumes.
        task.fetcher.mAsyncWorker.mCountDownLatch.countDown();
    }
}
