package com.veltavo.discoverygo.controls.intents;

import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.activities.HomeActivity;

/**
 * Builds the intents that open the app's screens.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The home screen on a tab: 0 home, 1 shows, 2 genres (tablet).
     */
    public static Intent createHomeIntent(Context context, int tab) {
        return new Intent(context, HomeActivity.class).putExtra(HomeActivity.EXTRA_TAB, tab);
    }

    /**
     * The home screen's shows tab, sorted 0 by name or 1 by air date.
     */
    public static Intent createAllShowsIntent(Context context, int sort) {
        return createHomeIntent(context, HomeActivity.TAB_SHOWS).putExtra(HomeActivity.EXTRA_SORT, sort);
    }

    /**
     * A screen of the app that is not part of this build yet, named by its class. Its issue
     * replaces the name with its class when it lands.
     */
    public static Intent createScreenIntent(Context context, String activityClassName) {
        return new Intent().setClassName(context, activityClassName);
    }
}
