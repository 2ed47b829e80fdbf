/*
 * Keeps one Moat video tracker at a time in static state shared across the app and forwards ad
 * events to it. startTracker replaces any running tracker for a new ad. Events reach the tracker
 * only after startAdTracking and until endSession, which stops the tracker and turns forwarding
 * off while keeping the reference until clear. Every method that changes this state runs under the
 * class lock.
 */
package com.veltavo.discoverygo.helpers;

import android.view.View;

import com.moat.analytics.mobile.dsy.MoatAdEvent;
import com.moat.analytics.mobile.dsy.MoatAdEventType;
import com.moat.analytics.mobile.dsy.NativeVideoTracker;

import java.util.Map;

/**
 * The player's Moat session: one video tracker per ad, to which the ad's events are dispatched.
 */
public final class MoatTracker {
    private static NativeVideoTracker sTracker;
    private static boolean sAdTracking;

    private MoatTracker() {
    }

    /**
     * Starts measuring an ad shown in this view, of this length.
     */
    public static synchronized void startTracker(Map<String, String> adIds, View view, int durationMs) {
        // Stops the previous ad's tracker so it is no longer measured before the new one starts.
        if (sTracker != null) {
            sTracker.stopTracking();
        }
        sTracker = new NativeVideoTracker();
        sTracker.trackVideoAd(adIds, view, durationMs);
    }

    public static synchronized NativeVideoTracker getTracker() {
        return sTracker;
    }

    public static synchronized void startAdTracking() {
        sAdTracking = true;
    }

    public static void sendAdEvent(int playheadMs, MoatAdEventType type) {
        dispatch(new MoatAdEvent(type, playheadMs));
    }

    /**
     * Each send method only wraps the given type and playhead; the type the caller passes decides
     * the event, not the method's name.
     */
    public static void sendFirstQuartile(int playheadMs, MoatAdEventType type) {
        dispatch(new MoatAdEvent(type, playheadMs));
    }

    public static void sendMidpoint(int playheadMs, MoatAdEventType type) {
        dispatch(new MoatAdEvent(type, playheadMs));
    }

    public static void sendThirdQuartile(int playheadMs, MoatAdEventType type) {
        dispatch(new MoatAdEvent(type, playheadMs));
    }

    public static void sendComplete(int playheadMs, MoatAdEventType type) {
        dispatch(new MoatAdEvent(type, playheadMs));
    }

    public static void trackEvent(int playheadMs, MoatAdEventType type, double volume) {
        dispatch(new MoatAdEvent(type, playheadMs, volume));
    }

    public static synchronized void dispatch(MoatAdEvent event) {
        // Events are dropped silently before startTracker, before startAdTracking and after
        // endSession.
        if (sTracker != null && sAdTracking) {
            sTracker.dispatchEvent(event);
        }
    }

    public static synchronized void endSession() {
        if (sTracker != null) {
            sTracker.stopTracking();
        }
        sAdTracking = false;
    }

    public static synchronized void clear() {
        sTracker = null;
    }
}
