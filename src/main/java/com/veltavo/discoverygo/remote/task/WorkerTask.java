/*
 * Runs a computation on an AsyncTask thread and reports its TaskResult to a LoadCallback.
 * Subclasses override computeResult to fill the runner's shared result and then call the base
 * version, which checks that result. mIsFinished lets the listener hear at most one of success,
 * error or cancellation.
 */
package com.veltavo.discoverygo.remote.task;

import android.os.AsyncTask;

import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class WorkerTask<T> extends AsyncTask<Object, Object, TaskResult<T>> {
    private String TAG = Logger.getTag(getClass());
    
    LoadCallback<T> mListener;
    TaskRunner<T> mWorker;
    AtomicBoolean mIsFinished;
    
    public WorkerTask(TaskRunner<T> worker, LoadCallback<T> listener) {
        mListener = listener;
        mWorker = worker;
        
        mIsFinished = new AtomicBoolean(false);
    }

    @Override
    protected TaskResult<T> doInBackground(Object... params) {
        return this.computeResult(params);
    }
    
    protected TaskResult<T> computeResult(Object... params) { 
        // A cancellation error is recorded only when mState is false, and a result with mState
        // true but null data is turned into an error rather than passed on as a success.
        if (isCancelled() && !mWorker.mWorkerResult.mState) {
            mWorker.setError(new Exception(String.format("%s AsyncTask cancelled", TAG)));
        } else if (mWorker.mWorkerResult.mState && mWorker.mWorkerResult.mData == null) {
            mWorker.setError(new Exception("Data is null"));
        }
        
        return mWorker.mWorkerResult;
    }
    
    @Override
    protected void onPostExecute(TaskResult<T> result) {
        String.format("onPostExecute(%s)", result == null ? null : Boolean.valueOf(result.mState));
        Logger.debug();
        super.onPostExecute(result);
        
        // getAndSet also tells cancelTask that the task is done, and it keeps a later onCancelled
        // from calling the listener a second time.
        if (!mIsFinished.getAndSet(true)) {
            if (result != null && result.mState) {
                Logger.debug();
                mListener.onSuccess(result.mData);
            } else {
                // A null result has no exception to forward, so it is reported as an unknown
                // error.
                Exception e = result != null ? result.mException : new Exception("Unknown error");
                Logger.error();
                mListener.onError(e);
            }
        }
    }
    
    @Override
    protected void onCancelled(TaskResult<T> result) {
        String.format("onCancelled(%s)", result == null ? null : Boolean.valueOf(result.mState));
        Logger.debug();
        super.onCancelled(result);
        
        // AsyncTask calls this instead of onPostExecute after a cancel, so the result computed in
        // the background, including any cancellation error, is not delivered; the listener only
        // gets onCancelled.
        if (!mIsFinished.getAndSet(true)) {
            Logger.debug();
            mListener.onCancelled();
        }
    }
}
