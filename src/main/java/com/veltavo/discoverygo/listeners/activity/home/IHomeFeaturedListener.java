package com.veltavo.discoverygo.listeners.activity.home;

import com.veltavo.discoverygo.models.api.FeaturedItem;

/**
 * The home screen host of the featured carousel: opens the content of a clicked page (a show, a
 * video, a curated list).
 */
public interface IHomeFeaturedListener {
    void openFeaturedItem(FeaturedItem featuredItem);
}
