package com.veltavo.discoverygo.interfaces.listeners;

/**
 * A screen that can load its content again after an error.
 */
public interface Retryable {
    void onRetry();
}
