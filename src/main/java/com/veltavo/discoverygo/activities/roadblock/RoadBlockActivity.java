/*
 * Abstract base for the roadblock splash screens. onCreate sets the shared roadblock layout, and
 * onPostCreate runs validateBundles, which returns true here, so subclasses go on to fill the
 * layout's container_roadblock view with their splash fragment. finishRoadBlock and skipRoadBlock
 * both start the home screen, and finishRoadBlock also opens the roadblock web view when
 * Chromecast is enabled.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.os.Bundle;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.interfaces.callbacks.RoadBlockCallbacks;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

/**
 * Base class of the roadblock splash activities
 */
public abstract class RoadBlockActivity extends BaseActivity implements RoadBlockCallbacks.RoadBlockNavigator {

    private String TAG = Logger.getTag(getClass());

    //region Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain container_roadblock, because the phone and tablet subclasses put
        // their splash fragment there in onPostCreate.
        setContentView(R.layout.activity_roadblock);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /**
         * Validate we can continue
         */
        if (!validateBundles()) {
            // A failed check is only logged and does not stop creation; subclasses run their own
            // check and return early.
            Logger.warn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region BaseActivity Implementation
    @Override
    public boolean validateBundles() {
        return true;
    }
    //endregion

    //region RoadBlockCallbacks.RoadBlockNavigator Implementation
    private void launchNextActivity() {
        startActivity(IntentFactory.createHomeIntent(this, 0), 0, 0);
    }

    @Override
    public final void finishRoadBlock() {
        launchNextActivity();

        // The home screen is started first, so the web view opens on top of it only when
        // Chromecast is enabled.
        if (DiscoveryApplication.getInstance().isChromecastEnabled()) {
            gotoRoadBlockWebViewActivity(true);
        }
    }

    @Override
    public final void skipRoadBlock() {
        launchNextActivity();
    }
    //endregion
}
