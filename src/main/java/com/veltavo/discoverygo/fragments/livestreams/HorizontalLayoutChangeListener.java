package com.veltavo.discoverygo.fragments.livestreams;

import android.view.View;

import com.veltavo.discoverygo.models.api.LiveStream;

import java.util.List;

/**
 * Keeps the now-playing stream in view in the horizontal strip: once the strip's list is laid out
 * with that stream loaded, it scrolls to it (once per strip).
 */
public final class HorizontalLayoutChangeListener implements View.OnLayoutChangeListener {
    private final HorizontalLiveStreamsFragment mFragment;
    private boolean mScrolled;

    public HorizontalLayoutChangeListener(HorizontalLiveStreamsFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mScrolled || mFragment.mLiveStreamsAdapter == null || mFragment.mLiveStreamsRecyclerView == null) {
            return;
        }
        LiveStream nowPlaying = mFragment.mLiveStreamsAdapter.mNowPlayingLiveStream;
        List<LiveStream> items = mFragment.mLiveStreamsAdapter.getItems();
        for (int i = 0; nowPlaying != null && i < items.size(); i++) {
            if (items.get(i).getId() != null && items.get(i).getId().equals(nowPlaying.getId())) {
                mScrolled = true;
                mFragment.mLiveStreamsRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }
}
