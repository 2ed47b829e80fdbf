package com.veltavo.discoverygo.content.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.logging.Logger;

/**
 * Stores the argument as the manager worker's error, then releases the waiting affiliates task.
 */
final class AffiliatesErrorListener implements p.a_2
{
    final AffiliatesTask task;

    AffiliatesErrorListener(AffiliatesTask task)
    {
        this.task = task;
    }

    @Override
    public final void a(u error)
    {
        error.getMessage();
        Logger.logError();
        task.affiliateManager.mAsyncWorker.setError(error);
        task.affiliateManager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
