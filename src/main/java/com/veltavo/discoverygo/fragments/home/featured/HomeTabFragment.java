package com.veltavo.discoverygo.fragments.home.featured;

import com.veltavo.discoverygo.fragments.DiscoveryFragment;

/**
 * A row of the home tab's featured page.
 */
public abstract class HomeTabFragment extends DiscoveryFragment {
}
