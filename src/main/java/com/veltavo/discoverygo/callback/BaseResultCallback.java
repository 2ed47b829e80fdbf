/*
 * Gives result callbacks default hooks that only log through Logger. Subclasses override
 * onSuccess, onFailure and onStart to act on results, while onComplete is final and only logs.
 */
package com.veltavo.discoverygo.callback;

import com.veltavo.discoverygo.utils.Logger;

import java.util.List;

/**
 * A ResultCallback that logs each call; subclasses override what they act on.
 */
public abstract class BaseResultCallback<T> implements ResultCallback<T> {
	public final String TAG = Logger.getTag(this.getClass());
	@Override
	public void onSuccess(T result) {
		// A null result is formatted as "null" instead of throwing.
		String.format("onSuccess(%s)", (result==null ? "null" : result.toString()));
		Logger.debug();
	}

	@Override
	public void onSuccess(List<T> results) {
		// A null list is reported as zero results.
		String.format("onSuccess(%d)", (results==null ? 0 : results.size()));
		Logger.debug();
	}

	@Override
	public void onFailure(Exception error) {
		String.format("onSuccess(%s)", error.getMessage());
		Logger.error();
	}

	@Override
	public final void onComplete() {
		Logger.info();
	}
	
	@Override
	public void onStart() {
		Logger.info();
	}
	
}
