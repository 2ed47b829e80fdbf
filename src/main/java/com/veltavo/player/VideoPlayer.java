package com.veltavo.player;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.text.Cue;
import com.veltavo.player.metadata.LogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's video player: plays one stream URL with ExoPlayer and reports to its listeners.
 */
public class VideoPlayer {

    /** An ad break of the stream, in stream milliseconds: its start and, in endTime, its length. */
    public static class AdBreakRange {
        public long startTime;
        public long endTime;

        public AdBreakRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public interface VideoPlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onBitrateChanged(long bitrateEstimate, float frameRate);

        void onCaptionsChanged(List<Cue> cues);

        void onMediaProgress(long currentPosition, long bufferedPosition);

        void onAdProgress(long streamPosition, long timeRemainingInBreak, long totalAdBreakDuration, int currentBreak);

        void onPlayerError(Exception e);
    }

    public List<VideoPlayerListener> mListeners = new ArrayList<>();
    public LogListener id3MetadataListener;
    public boolean mProgressRunnableStarted;
    public Surface mRenderSurface;
    public ExoPlayer mExoplayer;
    public List<AdBreakRange> mAdBreaks;
    public Format mVideoFormat;
    public Renderer mVideoRenderer;

    private final Context mContext;
    private final String mUrl;

    public VideoPlayer(Context context, String url, List<AdBreakRange> adBreaks) {
        mContext = context;
        mUrl = url;
        mAdBreaks = adBreaks;
        mExoplayer = new ExoPlayer.Builder(context).build();
    }

    public void prepare() {
    }

    public void attachSurface() {
        mExoplayer.setVideoSurface(mRenderSurface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mExoplayer.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        mExoplayer.seekTo(positionMs);
    }

    public void stop() {
        mExoplayer.stop();
    }
}
