/*
 * Holds the state shared between one WorkerTask and the request listeners that feed it: the
 * TaskResult being filled, the latch the task waits on, and the task itself. startTask resets this
 * state before running the task, so setResult and setError only work once startTask has run and
 * mWorkerResult is non-null.
 */
package com.veltavo.discoverygo.remote.task;

import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.util.AsyncTaskExecutor;

import java.util.concurrent.CountDownLatch;

public final class TaskRunner<T> {
    private String TAG = Logger.getTag(getClass());
    
    public TaskResult<T> mWorkerResult;
    public CountDownLatch mCountDownLatch;
    private WorkerTask<T> mAsyncTask;
    private int mCountDownLatchSize;

    public TaskRunner(int countDownLatchSize) {
        mCountDownLatchSize = countDownLatchSize;
    }
    
    public final void cancelTask() {
        // Finished tasks are left alone; cancel(true) may interrupt a background thread that is
        // blocked on the latch.
        if (mAsyncTask != null && !mAsyncTask.mIsFinished.get()) {
            Logger.debug();
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        } 
    }
    
    public final void setError(Exception e) {
        mWorkerResult.setException(e);
    }
    
    public final void setResult(T data) {
        mWorkerResult.setData(data);
    }
    
    public final void startTask(WorkerTask<T> task) {
        resetTask(task);
        
        // execute task on separated thread
        AsyncTaskExecutor.executeTask(task, true);
    }
    
    public final void resetTask(WorkerTask<T> task) {
        Logger.debug();
        
        cancelTask();
        
        Logger.debug();
        mWorkerResult = new TaskResult<T>();
        // A new latch is created for each task because a CountDownLatch cannot be reset once it
        // reaches zero.
        mCountDownLatch = new CountDownLatch(mCountDownLatchSize);
        mAsyncTask = task;
    }
}
