package com.veltavo.discoverygo.models.api;

/**
 * An entry of a list of more shows: the show.
 */
public class MoreshowsItem {
    private Show item;

    public Show getItem() {
        return item;
    }
}
