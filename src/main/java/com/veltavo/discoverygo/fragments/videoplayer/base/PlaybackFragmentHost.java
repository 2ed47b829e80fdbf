package com.veltavo.discoverygo.fragments.videoplayer.base;

import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;

/**
 * The control surface of a player fragment, local or cast. setEnabled reaches the local player as
 * onControlsAutoHide and the cast player as setControlsShown.
 */
public interface PlaybackFragmentHost {
    void setVideoData(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel viewModel);

    void suspendPlayback();

    void resumePlayback();

    void stopPlayback();

    /**
     * The playback position in milliseconds of content time.
     */
    long getPlaybackPosition();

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
