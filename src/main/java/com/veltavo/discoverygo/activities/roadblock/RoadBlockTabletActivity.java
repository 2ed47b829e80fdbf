/*
 * Tablet roadblock screen that puts a new RoadBlockSplashTabletFragment into the
 * container_roadblock view of the layout set by RoadBlockActivity.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.os.Bundle;

import com.veltavo.discoverygo.fragments.roadblock.RoadBlockSplashTabletFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public class RoadBlockTabletActivity extends RoadBlockActivity {

    private String TAG = Logger.getTag(getClass());

    //region Fragments
    private RoadBlockSplashTabletFragment mRoadBlockSplashTabletFragment;
    //endregion

    //region Activity lifecycle
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /**
         * Validate we at least somewhat expected params.
         */
        if (!validateBundles()) {
            Logger.warn();
            // Returning here leaves the container empty, so no splash fragment is shown.
            return;
        }

        mRoadBlockSplashTabletFragment = RoadBlockSplashTabletFragment.newInstance();

        // replace swaps out any fragment already held by the container, so running onPostCreate
        // again after recreation does not stack two splash fragments.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_roadblock, mRoadBlockSplashTabletFragment)
                .commit();
    }
    //endregion
}
