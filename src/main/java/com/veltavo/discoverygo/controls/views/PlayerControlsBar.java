package com.veltavo.discoverygo.controls.views;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.dsfgo.R;

/**
 * The player's controls, put into the given container: play/pause, the seek bar with the ad
 * breaks marked, the current and end times and the captions switch, and for the cast player stop
 * and volume. Positions are milliseconds.
 * The bar hides itself a few seconds after it is shown for a while.
 */
public class PlayerControlsBar {
    private static final long AUTO_HIDE_DELAY_MS = 3000;

    public ViewGroup mRootView;
    public MarkerSeekBar mSeekBar;
    public View mPlayButton;
    public TextView mCurrentTimeTextView;
    public TextView mEndTimeTextView;
    public long mCurrentTime;
    public boolean mIsAutoHide;

    private final ControlsListener mListener;
    private final ToggleButton mClosedCaptionsButton;
    private final View mStopButton;
    private final Button mVolumeButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoHide = this::hide;
    private long mDuration;
    private boolean mPlaybackStopped;
    private boolean mMuted;
    private boolean mSeekEnabled = true;

    public PlayerControlsBar(View container, ControlsListener listener) {
        mListener = listener;
        mRootView = (ViewGroup) container;
        View bar = LayoutInflater.from(container.getContext()).inflate(R.layout.view_player_controls, mRootView, false);
        mRootView.addView(bar);
        mPlayButton = bar.findViewById(R.id.btn_player_play);
        mSeekBar = (MarkerSeekBar) bar.findViewById(R.id.seek_player);
        mCurrentTimeTextView = (TextView) bar.findViewById(R.id.txt_player_current_time);
        mEndTimeTextView = (TextView) bar.findViewById(R.id.txt_player_end_time);
        mClosedCaptionsButton = (ToggleButton) bar.findViewById(R.id.btn_player_closed_captions);
        mStopButton = bar.findViewById(R.id.btn_player_stop);
        mVolumeButton = (Button) bar.findViewById(R.id.btn_player_volume);

        mPlayButton.setOnClickListener(v -> {
            updatePlayButton(!mPlaybackStopped);
            mListener.onPlayButtonClicked(mPlaybackStopped, mCurrentTime);
            showTemporarily();
        });
        // Only the user's taps are reported, not the players' own setClosedCaptionsChecked.
        mClosedCaptionsButton.setOnClickListener(v -> mListener.onClosedCaptionToggled(mClosedCaptionsButton.isChecked()));
        mStopButton.setOnClickListener(v -> mListener.onStopClicked());
        mVolumeButton.setOnClickListener(v -> mListener.onVolumeControlsRequested());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private long mStartPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mCurrentTimeTextView.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartPosition = mCurrentTime;
                mHandler.removeCallbacks(mAutoHide);
                mListener.onSeekStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCurrentTime = seekBar.getProgress();
                mListener.onSeekTo(mCurrentTime, mDuration);
                mListener.onStopSeeking(mCurrentTime, mStartPosition);
            }
        });
        updatePlayButton(false);
    }

    private String format(long positionMs) {
        return TimeUtils.formatTime(mRootView.getContext(), TimeUtils.toSeconds(Math.max(0, positionMs)));
    }

    public void setCurrentPosition(long position) {
        mCurrentTime = position;
        mSeekBar.setProgress((int) position);
        mCurrentTimeTextView.setText(format(position));
    }

    public void setPosition(long position) {
        setCurrentPosition(position);
    }

    public void setDuration(long duration) {
        mDuration = duration;
        mSeekBar.setMax((int) duration);
        mEndTimeTextView.setText(format(duration));
    }

    public long getDuration() {
        return mDuration;
    }

    public void setBufferedPosition(long position) {
        mSeekBar.setSecondaryProgress((int) position);
    }

    public void setSeekEnabled(boolean enabled) {
        mSeekEnabled = enabled;
        mSeekBar.setEnabled(enabled);
    }

    public boolean isSeekEnabled() {
        return mSeekEnabled;
    }

    public void setSkipEnabled(boolean enabled) {
    }

    public void setRewindEnabled(boolean enabled) {
    }

    /**
     * Stop and volume are the cast player's, the one player that sets them: stop is shown while
     * enabled, volume from then on.
     */
    public void setStopEnabled(boolean enabled) {
        mStopButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mVolumeButton.setVisibility(View.VISIBLE);
    }

    public void setClosedCaptionsChecked(boolean checked) {
        mClosedCaptionsButton.setChecked(checked);
    }

    public void setClosedCaptionVisible(boolean visible) {
        mClosedCaptionsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCurrentTimeVisible(boolean visible) {
        mCurrentTimeTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEndTimeVisible(boolean visible) {
        mEndTimeTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        mVolumeButton.setVisibility(View.VISIBLE);
        mVolumeButton.setText(muted ? R.string.player_muted : R.string.player_volume);
    }

    public boolean isMuted() {
        return mMuted;
    }

    /**
     * Shows or hides the bar for good (no auto-hide).
     */
    public void setVisible(boolean visible) {
        if (visible) {
            show(false);
        } else {
            hide();
        }
    }

    public void setVisibleState(boolean visible) {
        setVisible(visible);
    }

    public boolean isVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the bar; with autoHide it hides again after a few seconds.
     */
    public void show(boolean autoHide) {
        mHandler.removeCallbacks(mAutoHide);
        if (!isVisible()) {
            mRootView.setVisibility(View.VISIBLE);
            mListener.onNextRequested();
        }
        if (autoHide) {
            mHandler.postDelayed(mAutoHide, AUTO_HIDE_DELAY_MS);
        }
    }

    public void hide() {
        mHandler.removeCallbacks(mAutoHide);
        if (isVisible()) {
            mRootView.setVisibility(View.GONE);
            mListener.onPreviousRequested();
        }
    }

    public void showTemporarily() {
        show(true);
    }

    public void toggleVisibility() {
        if (isVisible()) {
            hide();
        } else {
            showTemporarily();
        }
    }

    /**
     * Shows the button for the stopped state (play) or the playing one (pause).
     */
    public void updatePlayButton(boolean playbackStopped) {
        mPlaybackStopped = playbackStopped;
        if (mPlayButton instanceof Button) {
            ((Button) mPlayButton).setText(playbackStopped ? R.string.player_play : R.string.player_pause);
        }
    }

    public boolean isPlaybackStopped() {
        return mPlaybackStopped;
    }

    public void refreshState() {
        updatePlayButton(mPlaybackStopped);
        setCurrentPosition(mCurrentTime);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * What the bar reports. The local and the cast player name some reports differently; each
     * pair's first name forwards to its second, and a player overrides the one it uses.
     */
    public interface ControlsListener {
        /**
         * Play or pause pressed: playbackStopped when playback is to stop, at this position.
         */
        default void onPlayButtonClicked(boolean playbackStopped, long currentTime) {
            onPlayPauseToggled(playbackStopped, currentTime);
        }

        default void onPlayPauseToggled(boolean playbackStopped, long position) {
        }

        default void onClosedCaptionToggled(boolean enabled) {
            onClosedCaptionsToggled(enabled);
        }

        default void onClosedCaptionsToggled(boolean enabled) {
        }

        default void onSeekStarted() {
        }

        /**
         * The user let go of the seek bar at this position.
         */
        default void onSeekTo(long position, long duration) {
        }

        default void onStopSeeking(long newPosition, long lastPosition) {
        }

        /**
         * The bar was shown.
         */
        default void onNextRequested() {
            onBackRequested();
        }

        default void onBackRequested() {
        }

        /**
         * The bar was hidden.
         */
        default void onPreviousRequested() {
            onSkipRequested();
        }

        default void onSkipRequested() {
        }

        default void onBackClicked() {
        }

        default void onVolumeControlsRequested() {
        }

        default void onStopClicked() {
        }
    }
}
