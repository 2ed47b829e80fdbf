package com.veltavo.discoverygo.interfaces.activity.home;

import com.veltavo.discoverygo.models.api.CollectionItem;

/**
 * The home screen host of the popular row: opens the content of a clicked entry.
 */
public interface IHomeActivityPopularListener {
    void onPopularItemClicked(CollectionItem item);
}
