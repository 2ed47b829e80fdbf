package com.veltavo.discoverygo.helpers;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * A background thread running posted tasks; tasks posted before its handler exists wait and run
 * once it does.
 */
public class DelayedTaskHandler {
    public final Object mHandlerCreatedLock = new Object();
    public final List<Runnable> mRunAfterCreated = new ArrayList<>();
    public Handler mHandler;

    public DelayedTaskHandler() {
        HandlerThread thread = new HandlerThread("DelayedTaskHandler") {
            @Override
            protected void onLooperPrepared() {
                synchronized (mHandlerCreatedLock) {
                    mHandler = new Handler(getLooper());
                    for (Runnable runnable : mRunAfterCreated) {
                        mHandler.post(runnable);
                    }
                    mRunAfterCreated.clear();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs the task at this uptime (ms), on the background thread.
     */
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        synchronized (mHandlerCreatedLock) {
            if (mHandler != null) {
                mHandler.postAtTime(runnable, uptimeMillis);
            } else {
                mRunAfterCreated.add(runnable);
            }
        }
    }
}
