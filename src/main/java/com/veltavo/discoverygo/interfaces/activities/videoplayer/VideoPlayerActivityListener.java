package com.veltavo.discoverygo.interfaces.activities.videoplayer;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.List;

/**
 * What a player fragment reports to the player screen that hosts it. Positions are milliseconds
 * of content time unless named otherwise.
 */
public interface VideoPlayerActivityListener {

    /**
     * Why a progress update is saved: at a seek, a pause or a play it is saved at once; as
     * playback progresses (or for an unknown reason) it is throttled.
     */
    final class PlaybackEventType {
        public static final int SEEK = 0;
        public static final int PAUSE = 1;
        public static final int PLAY = 2;
        public static final int PROGRESS = 3;
        public static final int UNKNOWN = -1;

        private PlaybackEventType() {
        }
    }

    void onPlaybackError(String errorMessage);

    void onPlaybackStarted(long playheadPosition, long videoDuration);

    /**
     * The stream is ready to play.
     */
    default void onPlaybackReady(VideoStream videoStream) {
    }

    void onPlaybackCompleted();

    void onProgressUpdate(long playheadPosition, long videoDuration, long remainingSeconds);

    void onPlayClicked(long playheadPosition, long videoDuration);

    void onPauseClicked(long playheadPosition, long videoDuration);

    void onSeekCompleted(long seekPosition, long videoDuration);

    void showControls();

    void hideControls();

    void showVolumeUi();

    void onBackClicked();

    void onAdBreakStarted(String adPosition, String contentId);

    void onAdBreakStopped();

    void onAdBreakEnded();

    void onAdPlaying();

    void onAdPaused();

    /**
     * An ad tick: the break's index, the stream position (ms), the seconds left in the break and
     * the stream's breaks.
     */
    void onAdProgress(int breakIndex, long streamPosition, long remainingSeconds, List<IAdBreak> adBreaks);

    void onVideoStreamLoaded(VideoStream videoStream);

    /**
     * Saves the viewer's progress in the video; eventType is one of PlaybackEventType.
     */
    void onPlaybackProgress(long playheadPosition, long videoDuration, Video video, int eventType);
}
