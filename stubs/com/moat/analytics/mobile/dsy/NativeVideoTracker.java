package com.moat.analytics.mobile.dsy;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Moat SDK's video tracker: it measures nothing and sends nothing; it keeps the
 * ad it tracks and the events dispatched to it, and logs them.
 */
public class NativeVideoTracker {
    private static final String TAG = "Moat";
    private final List<MoatAdEvent> mEvents = Collections.synchronizedList(new ArrayList<MoatAdEvent>());
    private Map<String, String> mAdIds;
    private boolean mTracking;

    public boolean trackVideoAd(Map<String, String> adIds, View view, int durationMs) {
        mAdIds = adIds;
        mTracking = true;
        Log.i(TAG, "track ad " + adIds + " (" + durationMs + " ms)");
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        mEvents.add(event);
        Log.i(TAG, "event " + event + " for " + mAdIds);
    }

    public void stopTracking() {
        mTracking = false;
    }

    public boolean isTracking() {
        return mTracking;
    }

    public List<MoatAdEvent> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
