package com.veltavo.discoverygo.interfaces.activity;

/**
 * What the roadblock's web page asks of its host activity.
 */
public interface IRoadBlockActivityListener {
    /**
     * Plays a video that the page links to as go://videos/<id>.
     */
    interface ILaunchVideoActivityListener {
        void launchVideo(String videoId);
    }
}
