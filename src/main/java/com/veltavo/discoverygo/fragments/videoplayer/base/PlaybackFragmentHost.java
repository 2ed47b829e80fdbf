package com.veltavo.discoverygo.fragments.videoplayer.base;

import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;

/**
 * The control surface of a player fragment, local or cast. The local and the cast player name
 * some controls differently; each pair forwards to its partner, and a player implements one name
 * of each pair.
 */
public interface PlaybackFragmentHost {
    default void setVideoData(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel viewModel) {
        bindPlayerData(videoContent, videoStream, viewModel);
    }

    default void bindPlayerData(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel viewModel) {
        setVideoData(videoContent, videoStream, viewModel);
    }

    default void suspendPlayback() {
        pause();
    }

    default void pause() {
        suspendPlayback();
    }

    default void resumePlayback() {
        seekToCurrentPosition();
    }

    default void seekToCurrentPosition() {
        resumePlayback();
    }

    default void play() {
        resumePlayback();
    }

    default void stopPlayback() {
        stop();
    }

    default void stop() {
        stopPlayback();
    }

    /**
     * The playback position in milliseconds of content time.
     */
    default long getPlaybackPosition() {
        return getCurrentContentTime();
    }

    default long getCurrentContentTime() {
        return getPlaybackPosition();
    }

    default void setMuted(boolean muted) {
        setControlsVisible(muted);
    }

    void setControlsVisible(boolean visible);

    default void setEnabled(boolean enabled) {
        onControlsAutoHide(enabled);
    }

    default void onControlsAutoHide(boolean isAutoHideAction) {
        setControlsShown(isAutoHideAction);
    }

    default void setControlsShown(boolean shown) {
    }

    default boolean isVideoPlaybackAllowed() {
        return true;
    }

    default boolean supportsFullScreen() {
        return false;
    }
}
