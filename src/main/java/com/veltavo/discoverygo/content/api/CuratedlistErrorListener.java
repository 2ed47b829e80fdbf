package com.veltavo.discoverygo.content.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.logging.Logger;

/**
 * Stores the argument as the content loader worker's error, then releases the waiting curated-list
 * task.
 */
final class CuratedlistErrorListener implements p.a_2
{
    final CuratedlistTask task;

    CuratedlistErrorListener(CuratedlistTask task)
    {
        this.task = task;
    }

    @Override
    public final void a(u error)
    {
        error.getMessage();
        Logger.logError();
        task.contentLoader.mAsyncWorker.setError(error);
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
