package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * Told when an entry of the watch more row is clicked.
 */
public interface WatchMoreListener {
    void onItemClicked(CollectionItem item);
}
