package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Stand-in for the Cast Companion Library: what a listener of the cast device's media hears.
 */
public interface VideoCastConsumer extends BaseCastConsumer {
    void onMediaLoadResult(int statusCode);

    void onDataMessageReceived(String message);

    void onTextTrackEnabledChanged(boolean enabled);

    void onVolumeChanged(double volume, boolean muted);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();
}
