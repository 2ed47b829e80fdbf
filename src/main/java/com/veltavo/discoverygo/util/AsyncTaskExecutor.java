package com.veltavo.discoverygo.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.veltavo.discoverygo.utils.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages the AsyncTask thread pool all around the application
 */
public class AsyncTaskExecutor {

    private static final int corePoolSize = 0;
    private static final long keepAliveTime = 10000;
    private static final int maxPoolSize = Integer.MAX_VALUE;

    // An idle thread is reused and ends after keepAliveTime; a task finding none gets a new one.
    private static Executor mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            keepAliveTime, TimeUnit.MILLISECONDS,
            new SynchronousQueue<Runnable>());

    private final static String TAG = AsyncTaskExecutor.class.getSimpleName();

    /**
     * Execute the task on the shared executor or on the default task queue
     * @param executeOnExecutor If true, tasks would be executed on executor instead of the default task queue.
     */
    @SuppressLint("NewApi")
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, boolean executeOnExecutor, final P... params)  {
        try {
            if(executeOnExecutor) {
                task.executeOnExecutor(mExecutor, params);
            } else {
                task.execute(params);
            }
            Logger.debug();
        } catch (RejectedExecutionException e) {
            new StringBuilder("error could not execute ").append(e.getMessage());
            Logger.debug();
            new StringBuilder("Could not execute task: ").append(e.getMessage());
            Logger.error();
            // The task that never ran is cancelled, so its listener hears onCancelled.
            task.cancel(true);
        } catch (OutOfMemoryError e) {
            new StringBuilder("error could not execute ").append(e.getMessage());
            Logger.debug();
            new StringBuilder("Could not execute task: ").append(e.getMessage());
            Logger.error();
            task.cancel(true);
        }
    }
}
