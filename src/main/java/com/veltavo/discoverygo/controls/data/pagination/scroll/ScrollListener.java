package com.veltavo.discoverygo.controls.data.pagination.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when a list scrolls near its last item; once released it asks no more.
 */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {
    /** How close to the last item, in items, a scroll asks for more. */
    private static final int THRESHOLD = 3;

    public RecyclerView.LayoutManager mLayoutManager;

    public ScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mLayoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            if (lastVisible >= 0 && lastVisible + THRESHOLD >= mLayoutManager.getItemCount()) {
                onLoadMore();
            }
        }
    }

    public void release() {
        mLayoutManager = null;
    }

    public abstract void onLoadMore();
}
