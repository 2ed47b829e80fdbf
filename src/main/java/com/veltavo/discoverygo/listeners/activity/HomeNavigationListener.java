package com.veltavo.discoverygo.listeners.activity;

/**
 * The home screen host of the navigation drawer.
 */
public interface HomeNavigationListener {
    void onHomeSelected();

    void onCurrentNetworkSelected();

    /**
     * Opens the page that the front door link's href stands for.
     */
    void togglePage(String href);
}
