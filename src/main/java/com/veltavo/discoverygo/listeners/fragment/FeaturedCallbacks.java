package com.veltavo.discoverygo.listeners.fragment;

import com.veltavo.discoverygo.models.api.FeaturedItem;

/**
 * Told by a page of the featured carousel when its item is clicked.
 */
public interface FeaturedCallbacks {
    void onFeaturedItemClicked(FeaturedItem featuredItem);
}
