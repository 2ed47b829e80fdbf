package com.veltavo.discoverygo.models.watchedvideos;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved continue-watching state: the ids of the videos it lists. Stored and restored as JSON
 * by ContinueWatchingList.
 */
public class WatchedVideos {
    private List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }
}
