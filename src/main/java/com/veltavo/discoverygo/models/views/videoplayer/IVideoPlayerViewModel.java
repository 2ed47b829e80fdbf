package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcelable;

/**
 * What a player screen is started with: the content to play and how it was asked for. It travels
 * in the intent extra "video_player_view_model".
 */
public interface IVideoPlayerViewModel extends Parcelable {

    /**
     * True for a live stream, false for a video on demand.
     */
    boolean isLiveVideo();

    /**
     * True when the screen that opens the player finishes once the player has started.
     */
    boolean isFinishAfterStart();

    boolean isAutoPlayed();

    boolean isContinuousPlay();

    boolean isRoadBlockInitiated();

    /**
     * The id of the content to play.
     */
    String getId();

    /**
     * Throws, with a message fit for the error view, when the model cannot be played.
     */
    void validate() throws Exception;
}
