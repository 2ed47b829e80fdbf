package com.veltavo.discoverygo.fragments;

import android.content.Context;

import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.models.api.Show;

import java.util.List;

/**
 * Receives the pages of a genre's shows: each page goes into the fragment's list; the first ends
 * its loading. A failure before that shows the shows error.
 */
final class ShowsPaginationCallback extends BaseResultCallback<Show> {
    private final GenreShowsFragment mFragment;

    ShowsPaginationCallback(GenreShowsFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(List<Show> shows) {
        super.onSuccess(shows);
        if (mFragment.mHomeAllShowsAdapter != null && shows != null && !shows.isEmpty()) {
            mFragment.mHomeAllShowsAdapter.addItems(shows);
        }
        if (!mFragment.isFragmentDataLoaded()) {
            mFragment.mShows = mFragment.mHomeAllShowsAdapter != null ? mFragment.mHomeAllShowsAdapter.getItems() : shows;
            mFragment.onFragmentDataLoaded();
        }
    }

    @Override
    public void onFailure(Exception error) {
        super.onFailure(error);
        if (!mFragment.isFragmentDataLoaded()) {
            mFragment.onLoadFailed(ErrorType.SHOWS_ERROR, error);
        }
    }

    @Override
    public Context getContext() {
        return mFragment.isActivityDestroyed() ? null : mFragment.getActivity();
    }
}
