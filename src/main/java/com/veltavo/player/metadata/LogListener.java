package com.veltavo.player.metadata;

/**
 * Receives the timed metadata (ID3 frames) that VideoPlayer finds in a stream, one line each.
 */
public interface LogListener {
    void logMessage(String message);
}
