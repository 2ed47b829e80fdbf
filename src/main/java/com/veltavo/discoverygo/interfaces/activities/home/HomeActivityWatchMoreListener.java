package com.veltavo.discoverygo.interfaces.activities.home;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * The home screen host of the watch more row: opens the content of a clicked entry.
 */
public interface HomeActivityWatchMoreListener {
    void onWatchMoreItemClicked(CollectionItem item);
}
