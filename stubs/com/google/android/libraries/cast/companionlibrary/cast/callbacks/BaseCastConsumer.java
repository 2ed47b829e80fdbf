package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

/**
 * Stand-in for the Cast Companion Library: what a listener of the cast connection hears.
 */
public interface BaseCastConsumer {
    void onConnected();

    void onDisconnected();
}
