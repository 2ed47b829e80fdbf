package com.veltavo.discoverygo.remote.task;

/**
 * The result of a worker run: the data when mState is true, else the exception.
 */
public class TaskResult<T> {
    public boolean mState;
    public T mData;
    public Exception mException;

    public void setData(T data) {
        mData = data;
        mException = null;
        mState = true;
    }

    public void setException(Exception exception) {
        mException = exception;
        mState = false;
    }
}
