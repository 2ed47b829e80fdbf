package com.veltavo.discoverygo.content.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.logging.Logger;

/**
 * Stores the argument as the config manager worker's error, then releases the waiting front-door
 * task.
 */
final class FrontDoorErrorListener implements p.a_2
{
    final FrontDoorTask task;

    FrontDoorErrorListener(FrontDoorTask task)
    {
        this.task = task;
    }

    @Override
    public final void a(u volleyError)
    {
        volleyError.getMessage();
        Logger.logError();
        task.configManager.mAsyncWorker.setError(volleyError);
        task.configManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
