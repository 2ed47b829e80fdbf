package com.veltavo.discoverygo.remote.callback;

/**
 * Receives the outcome of an asynchronous load: exactly one of the three calls.
 */
public interface LoadCallback<T> {
    void onSuccess(T data);

    void onError(Exception e);

    void onCancelled();
}
