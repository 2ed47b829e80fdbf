package com.veltavo.discoverygo.interfaces.fragment;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Told when an entry of the popular row is clicked.
 */
public interface PopularItemListener {
    void onItemClicked(CollectionItem item);
}
