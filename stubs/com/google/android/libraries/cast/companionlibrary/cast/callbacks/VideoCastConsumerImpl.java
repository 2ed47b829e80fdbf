/*
 * Implements each media and connection callback with an empty body, so every event is ignored.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Stand-in for the Cast Companion Library: a media listener that ignores every event.
 */
public class VideoCastConsumerImpl implements VideoCastConsumer {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
    }

    @Override
    public void onDataMessageReceived(String message) {
    }

    @Override
    public void onTextTrackEnabledChanged(boolean enabled) {
    }

    @Override
    public void onVolumeChanged(double volume, boolean muted) {
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }
}
