package com.veltavo.discoverygo.callback;

/**
 * A screen part whose content its host can load again.
 */
public interface CollectionItemListener {
    void reloadContent();
}
