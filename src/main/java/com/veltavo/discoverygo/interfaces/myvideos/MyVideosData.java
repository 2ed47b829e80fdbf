package com.veltavo.discoverygo.interfaces.myvideos;

import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

/**
 * The page that holds the my videos tabs: it opens what a tab's item is.
 */
public interface MyVideosData {
    /**
     * Opens the item's show page, or plays its video.
     */
    void openMyVideosItem(MyVideosItem item);
}
