package com.veltavo.ads.tracking;

import android.util.Log;

import com.veltavo.models.api.streams.Beacon;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fires beacons (an HTTP GET of each URL, off the main thread) and remembers which beacon lists
 * of which ad, ad break and stream have fired, so each fires once. Content beacons belong to the
 * watched time: VIDEO_VIEW_TIMELINE maps the watched seconds at which they fire to their progress
 * mark; past the timeline they fire every 300 seconds.
 */
public final class BeaconUtils {
    private static final String TAG = "BeaconUtils";

    public static final Map<Long, Integer> VIDEO_VIEW_TIMELINE;

    static {
        Map<Long, Integer> timeline = new LinkedHashMap<>();
        for (int seconds : new int[] {3, 10, 30, 60, 120, 180}) {
            timeline.put((long) seconds, seconds);
        }
        VIDEO_VIEW_TIMELINE = Collections.unmodifiableMap(timeline);
    }

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "beacons");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<Object, Set<String>> sFired = new IdentityHashMap<>();

    private BeaconUtils() {
    }

    public static int getTimelineProgress(long watchedSeconds) {
        Integer progress = VIDEO_VIEW_TIMELINE.get(watchedSeconds);
        return progress != null ? progress : (int) watchedSeconds;
    }

    /**
     * The stream's content beacons of this progress mark.
     */
    public static List<IBeacon> getContentBeacons(IVideoStream videoStream, int progress) {
        List<IBeacon> beacons = new ArrayList<>();
        if (videoStream != null) {
            for (Beacon beacon : videoStream.getContentBeacons()) {
                if (beacon.getProgress() != null && beacon.getProgress() == progress) {
                    beacons.add(beacon);
                }
            }
        }
        return beacons;
    }

    public static boolean haveContentBeaconsFired(IVideoStream videoStream, List<IBeacon> beacons) {
        return isAlreadyFired(videoStream, beacons);
    }

    public static void markContentBeaconsFired(IVideoStream videoStream, List<IBeacon> beacons) {
        markFired(videoStream, beacons);
    }

    public static boolean haveImpressionBeaconsFired(IAdBreak adBreak, List<IBeacon> beacons) {
        return isAlreadyFired(adBreak, beacons);
    }

    public static void markImpressionBeaconsFired(IAdBreak adBreak, List<IBeacon> beacons) {
        markFired(adBreak, beacons);
    }

    /**
     * The ad's click-tracking beacons not fired yet.
     */
    public static List<IBeacon> getClickTrackingBeacons(IAd ad) {
        List<IBeacon> beacons = new ArrayList<>();
        synchronized (sFired) {
            for (IBeacon beacon : ad.getClickTrackingBeacons()) {
                if (!hasFired(ad, beacon)) {
                    beacons.add(beacon);
                }
            }
        }
        return beacons;
    }

    public static void markClickTrackingBeaconsFired(IAd ad, List<IBeacon> beacons) {
        markFired(ad, beacons);
    }

    /**
     * True when every beacon of the list has fired for this owner (an ad, a break or a stream).
     */
    public static boolean isAlreadyFired(Object owner, List<IBeacon> beacons) {
        synchronized (sFired) {
            // nothing fired for the owner: not even an empty list counts as fired
            if (!sFired.containsKey(owner)) {
                return false;
            }
            for (IBeacon beacon : beacons) {
                if (!hasFired(owner, beacon)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static boolean hasFired(Object owner, IBeacon beacon) {
        synchronized (sFired) {
            Set<String> fired = sFired.get(owner);
            return fired != null && fired.contains(beacon.getBeaconUrl());
        }
    }

    public static void markFired(Object owner, List<IBeacon> beacons) {
        synchronized (sFired) {
            Set<String> fired = sFired.get(owner);
            if (fired == null) {
                fired = new java.util.HashSet<>();
                sFired.put(owner, fired);
            }
            for (IBeacon beacon : beacons) {
                fired.add(beacon.getBeaconUrl());
            }
        }
    }

    public static void logBeacons(List<IBeacon> beacons) {
        for (IBeacon beacon : beacons) {
            Log.d(TAG, "beacon " + beacon.getBeaconUrl());
        }
    }

    /**
     * Forgets every fired beacon, as a player closes.
     */
    public static void reset() {
        synchronized (sFired) {
            sFired.clear();
        }
    }

    /**
     * Hits each beacon's URL with a GET, in order, off the calling thread.
     */
    public static void fireBeacons(List<IBeacon> beacons) {
        if (beacons == null) {
            return;
        }
        for (IBeacon beacon : beacons) {
            final String url = beacon.getBeaconUrl();
            if (url == null) {
                continue;
            }
            sExecutor.execute(() -> {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    Log.d(TAG, "fired " + url + ": " + connection.getResponseCode());
                } catch (IOException e) {
                    Log.w(TAG, "beacon " + url + " failed: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            });
        }
    }
}
