package com.veltavo.discoverygo.fragments.roadblock;

/**
 * The roadblock splash on a tablet; its layout adapts through the tablet resources.
 */
public class RoadBlockSplashTabletFragment extends RoadBlockSplashPhoneFragment {

    public static RoadBlockSplashTabletFragment newInstance() {
        return new RoadBlockSplashTabletFragment();
    }
}
