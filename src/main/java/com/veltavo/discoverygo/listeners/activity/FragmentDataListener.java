package com.veltavo.discoverygo.listeners.activity;

/**
 * The home screen host, told when the user picks another network in the drawer.
 */
public interface FragmentDataListener {
    void onNetworkChanged();
}
