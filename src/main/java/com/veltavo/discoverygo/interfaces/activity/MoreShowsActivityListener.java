package com.veltavo.discoverygo.interfaces.activity;

import com.veltavo.discoverygo.models.api.Show;

/**
 * The more shows screen's host: opens the show picked from the list.
 */
public interface MoreShowsActivityListener {
    void onShowSelected(Show show);
}
