package com.veltavo.discoverygo.helpers;

import android.content.Context;

import com.veltavo.discoverygo.util.AppConfig;

/**
 * Playback decisions that depend on the app's settings.
 */
public final class PlaybackUtils {
    private PlaybackUtils() {
    }

    /**
     * Whether the playback position is reported to analytics: only while tracking is enabled.
     */
    public static boolean shouldTrackProgress(Context context) {
        return AppConfig.isTrackingEnabled(context);
    }
}
