package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

/**
 * Stand-in for the Cast Companion Library: a connection listener that ignores every event.
 */
public class DataCastConsumerImpl implements BaseCastConsumer {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
