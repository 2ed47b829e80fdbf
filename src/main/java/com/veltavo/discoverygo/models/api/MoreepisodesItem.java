package com.veltavo.discoverygo.models.api;

/**
 * An entry of a page of further episodes: the episode.
 */
public class MoreepisodesItem {
    private Video item;

    public Video getItem() {
        return item;
    }
}
