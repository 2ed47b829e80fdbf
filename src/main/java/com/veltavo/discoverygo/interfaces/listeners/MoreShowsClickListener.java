package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.Show;

/**
 * Told when a show of the more shows list is clicked.
 */
public interface MoreShowsClickListener {
    void onShowClicked(Show show);
}
