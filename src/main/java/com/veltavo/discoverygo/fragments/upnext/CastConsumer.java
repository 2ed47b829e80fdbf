/*
 * Relays cast connection events into the owning player fragment. On connect it swaps in the cast
 * player. On disconnect it sets the fragment's flag to start the local player and reloads content
 * through a ForwardingLoadCallback, whose success path consumes that flag.
 */
package com.veltavo.discoverygo.fragments.upnext;

import com.veltavo.discoverygo.utils.Logger;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

final class CastConsumer
        extends VideoCastConsumerImpl
{
    final VideoPlayerFragment fragment;

    CastConsumer(VideoPlayerFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onConnected()
    {
        String TAG = fragment.TAG;
        Logger.debug();
        fragment.showChromecastPlayer();
    }

    @Override
    public final void onDisconnected()
    {
        String TAG = fragment.TAG;
        Logger.debug();
        // Must be set before loadContent so the forwarding callback's onSuccess sees it and shows
        // the local player with disconnectedFromCC true.
        fragment.mStartLocalPlayerAfterDisconnectFromChromecast = true;
        fragment.loadContent(new ForwardingLoadCallback(fragment));
    }
}
