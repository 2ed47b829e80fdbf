package com.veltavo.discoverygo.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.listeners.WatchMoreListener;
import com.veltavo.discoverygo.models.api.CollectionItem;

import java.util.List;

/**
 * The entries of the watch more row; a click on one goes to the listener.
 */
public class WatchMoreAdapter extends HomeRowAdapter {
    private final WatchMoreListener mListener;

    /**
     * The entries look the same on both device forms.
     */
    public WatchMoreAdapter(DeviceForm deviceForm, WatchMoreListener listener) {
        mListener = listener;
    }

    public List<CollectionItem> getAdapterItems() {
        return copyItems();
    }

    /**
     * Shows the entries again on the list when its screen comes back.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        attachTo(recyclerView);
    }

    /**
     * Redraws the entries as they now are.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    void onItemClicked(CollectionItem item) {
        mListener.onItemClicked(item);
    }
}
