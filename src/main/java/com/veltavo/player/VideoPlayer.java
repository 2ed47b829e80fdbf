package com.veltavo.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.video.VideoSize;
import com.veltavo.player.metadata.LogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's video player: plays one stream URL (HLS or progressive) with ExoPlayer, on the surface
 * the caller attaches, and reports to its listeners the player state, the video size, the bitrate,
 * the captions, errors and, about once a second while it plays, its position: as ad progress while
 * the position lies inside one of the ad breaks, as media progress otherwise. Timed ID3 metadata of
 * the stream goes to id3MetadataListener.
 */
public class VideoPlayer {

    /** How often the position is reported while playing. */
    static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * An ad break of the stream, in stream milliseconds. Callers give the break's start and, as
     * endTime, its length: the break covers startTime up to startTime + endTime.
     */
    public static class AdBreakRange {
        public long startTime;
        public long endTime;

        public AdBreakRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public interface VideoPlayerListener {
        /** playbackState is one of ExoPlayer's STATE_ values. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /** The estimated bandwidth in bits per second and the video's frame rate (0 when unknown). */
        void onBitrateChanged(long bitrateEstimate, float frameRate);

        void onCaptionsChanged(List<Cue> cues);

        void onMediaProgress(long currentPosition, long bufferedPosition);

        /** Inside ad break currentBreak: the position, the time left in the break and its length, in ms. */
        void onAdProgress(long streamPosition, long timeRemainingInBreak, long totalAdBreakDuration, int currentBreak);

        void onPlayerError(Exception e);
    }

    public List<VideoPlayerListener> mListeners = new ArrayList<>();
    public LogListener id3MetadataListener;
    /** True while the position is being reported; clearing it stops the reports. */
    public boolean mProgressRunnableStarted;
    public Surface mRenderSurface;
    public ExoPlayer mExoplayer;
    public List<AdBreakRange> mAdBreaks;
    /** The format of the video being played, once known. */
    public Format mVideoFormat;
    /** The renderer that draws the video, once the player is prepared. */
    public Renderer mVideoRenderer;

    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mProgressRunnableStarted || mExoplayer == null) {
                return;
            }
            reportProgress();
            mProgressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public VideoPlayer(Context context, String url, List<AdBreakRange> adBreaks) {
        mAdBreaks = adBreaks;
        mExoplayer = new ExoPlayer.Builder(context).build();
        mExoplayer.addListener(new PlayerEvents());
        mExoplayer.addAnalyticsListener(new BandwidthEvents());
        // The item is set now so that a seek made before prepare() is kept.
        mExoplayer.setMediaItem(MediaItem.fromUri(url));
    }

    public void prepare() {
        for (int i = 0; i < mExoplayer.getRendererCount(); i++) {
            if (mExoplayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                mVideoRenderer = mExoplayer.getRenderer(i);
                break;
            }
        }
        mExoplayer.prepare();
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
        stopProgress();
        mExoplayer.stop();
    }

    private void startProgress() {
        if (!mProgressRunnableStarted) {
            mProgressRunnableStarted = true;
            mProgressHandler.post(mProgressRunnable);
        }
    }

    private void stopProgress() {
        mProgressRunnableStarted = false;
        mProgressHandler.removeCallbacks(mProgressRunnable);
    }

    private void reportProgress() {
        long position = mExoplayer.getCurrentPosition();
        List<AdBreakRange> adBreaks = mAdBreaks;
        if (adBreaks != null) {
            for (int i = 0; i < adBreaks.size(); i++) {
                AdBreakRange range = adBreaks.get(i);
                long end = range.startTime + range.endTime;
                if (position >= range.startTime && position < end) {
                    for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
                        listener.onAdProgress(position, end - position, range.endTime, i);
                    }
                    return;
                }
            }
        }
        long buffered = mExoplayer.getBufferedPosition();
        for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onMediaProgress(position, buffered);
        }
    }

    private void notifyState() {
        boolean playWhenReady = mExoplayer.getPlayWhenReady();
        int state = mExoplayer.getPlaybackState();
        if (playWhenReady && state == Player.STATE_READY) {
            startProgress();
        } else {
            stopProgress();
        }
        for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private final class PlayerEvents implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            notifyState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            notifyState();
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height,
                        videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCues(@NonNull CueGroup cueGroup) {
            for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onCaptionsChanged(cueGroup.cues);
            }
        }

        @Override
        public void onMetadata(@NonNull Metadata metadata) {
            LogListener logListener = id3MetadataListener;
            if (logListener == null) {
                return;
            }
            for (int i = 0; i < metadata.length(); i++) {
                logListener.logMessage(metadata.get(i).toString());
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            stopProgress();
            for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onPlayerError(error);
            }
        }
    }

    private final class BandwidthEvents implements AnalyticsListener {
        @Override
        public void onVideoInputFormatChanged(@NonNull EventTime eventTime, @NonNull Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
            mVideoFormat = format;
        }

        @Override
        public void onBandwidthEstimate(@NonNull EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            Format format = mVideoFormat;
            float frameRate = format == null || format.frameRate == Format.NO_VALUE ? 0 : format.frameRate;
            for (VideoPlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onBitrateChanged(bitrateEstimate, frameRate);
            }
        }
    }
}
