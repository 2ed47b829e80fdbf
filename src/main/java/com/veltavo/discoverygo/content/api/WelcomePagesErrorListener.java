package com.veltavo.discoverygo.content.api;

import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.logging.Logger;

final class WelcomePagesErrorListener implements p.a_2 {
    final WelcomePagesRequest task;

    WelcomePagesErrorListener(WelcomePagesRequest welcomePagesRequest) {
        task = welcomePagesRequest;
    }

    @Override
    public final void a(u error) {
        error.getMessage();
        Logger.error();
        task.manager.mAsyncWorker.setError(error);
        // The error is stored before the latch is released, so it is in place when
        // WelcomePagesRequest resumes.
        task.manager.mAsyncWorker.mCountDownLatch.countDown();
    }
}
