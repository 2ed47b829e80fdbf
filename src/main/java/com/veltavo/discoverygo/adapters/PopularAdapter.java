package com.veltavo.discoverygo.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.fragment.PopularItemListener;
import com.veltavo.discoverygo.models.api.CollectionItem;

import java.util.List;

/**
 * The entries of the popular row; a click on one goes to the listener.
 */
public class PopularAdapter extends HomeRowAdapter {
    private final PopularItemListener mListener;

    /**
     * The entries look the same on both device forms.
     */
    public PopularAdapter(DeviceForm deviceForm, PopularItemListener listener) {
        mListener = listener;
    }

    public List<CollectionItem> getItems() {
        return copyItems();
    }

    /**
     * Shows the entries again on the list when its screen comes back.
     */
    public void resume(RecyclerView recyclerView) {
        attachTo(recyclerView);
    }

    /**
     * Ends a page load: the entries are redrawn as they now are.
     */
    public void finishLoading() {
        notifyDataSetChanged();
    }

    @Override
    void onItemClicked(CollectionItem item) {
        mListener.onItemClicked(item);
    }
}
