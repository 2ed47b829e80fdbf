package com.veltavo.discoverygo.adapters;

import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured items of a list form of the carousel. FeaturedFragment declares one but never
 * creates it (the carousel is a pager, FeaturedPagerAdapter), so this only keeps the items.
 */
public class HomeFeaturedAdapter {
    private final List<FeaturedItem> mFeaturedItems = new ArrayList<FeaturedItem>();

    public List<FeaturedItem> getFeaturedItems() {
        return new ArrayList<FeaturedItem>(mFeaturedItems);
    }

    public void addFeaturedItems(List<FeaturedItem> featuredItems) {
        mFeaturedItems.addAll(featuredItems);
    }

    public void clearFeaturedItems() {
        mFeaturedItems.clear();
    }

    public void showLoadingIndicator() {
        Logger.debug();
    }
}
