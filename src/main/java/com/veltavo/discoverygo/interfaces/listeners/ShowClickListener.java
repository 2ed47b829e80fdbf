package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.Show;

/**
 * Told when a show in a list is clicked.
 */
public interface ShowClickListener {
    void onShowClicked(Show show);
}
