package com.veltavo.discoverygo.callback;

import android.content.Context;

import java.util.List;

/**
 * Receives the pages a paginator loads: onStart when a page load begins, then the page's item or
 * items, or the failure, and onComplete when a load was cancelled or there are no more pages.
 */
public interface ResultCallback<T> {
    Context getContext();

    void onStart();

    void onSuccess(T result);

    void onSuccess(List<T> results);

    void onFailure(Exception error);

    void onComplete();
}
