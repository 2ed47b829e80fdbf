package com.veltavo.discoverygo.interfaces.fragment;

/**
 * A fragment told when its data has loaded, to show it.
 */
public interface FragmentDataListener {
    void onFragmentDataLoaded();
}
