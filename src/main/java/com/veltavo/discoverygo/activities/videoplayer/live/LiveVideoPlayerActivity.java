package com.veltavo.discoverygo.activities.videoplayer.live;

import android.view.View;
import android.widget.ImageView;

import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.fragments.liveplayer.LiveVideoPlayerFragment;
import com.veltavo.discoverygo.fragments.livestreams.HorizontalLiveStreamsFragment;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.interfaces.activities.LiveStreamSelectionListener;
import com.veltavo.discoverygo.interfaces.activities.touch.LiveStreamsFragmentTouchListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.tracking.stream.StreamReporter;
import com.veltavo.dsfgo.R;

/**
 * The live player screen: plays a live stream, with the strip of the live streams over it to
 * switch to another one. The strip shows and hides with the player's controls, and stays while a
 * finger is on it.
 */
public class LiveVideoPlayerActivity extends BaseVideoPlayerActivity implements LiveStreamSelectionListener, LiveStreamsFragmentTouchListener {

    private boolean mIsLiveStreamsTouched;
    private boolean mIsHideControlsPending;

    private LiveStream getLiveStream() {
        return ((LiveVideoPlayerViewModel) mVideoPlayerViewModel).getContentModel();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_live_video_player;
    }

    @Override
    protected String getVideoTitle() {
        return getLiveStream().getName();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Without a valid view model the error view stays.
        if (!validateBundles()) {
            return;
        }
        mVideoPlayerFragment = LiveVideoPlayerFragment.newInstance((LiveVideoPlayerViewModel) mVideoPlayerViewModel);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_video_player, mVideoPlayerFragment)
                .replace(R.id.container_livestreams, HorizontalLiveStreamsFragment.newInstance(getLiveStream()))
                .commit();
    }

    @Override
    public void onPlaybackStarted(long playheadPosition, long videoDuration) {
        super.onPlaybackStarted(playheadPosition, videoDuration);
        if (mVideoStream != null) {
            double playhead = TimeUtils.toSeconds(playheadPosition);
            StreamReporter.sendStreamStart(this, mVideoStream, getLiveStream(), playhead, playhead);
        }
    }

    /**
     * For LiveStreamSelectionListener: another stream of the strip replaces this player (which
     * finishes once the new one starts).
     */
    @Override
    public void onLiveStreamItemSelected(LiveStream liveStream) {
        if (liveStream.getId() != null && liveStream.getId().equals(getLiveStream().getId())) {
            return;
        }
        gotoVideoPlayerPage(new LiveVideoPlayerViewModel(liveStream, true));
    }

    @Override
    public void onLiveStreamsTouchDown() {
        mIsLiveStreamsTouched = true;
    }

    @Override
    public void onLiveStreamsTouchUp() {
        mIsLiveStreamsTouched = false;
        if (mIsHideControlsPending) {
            hideControls();
        }
    }

    @Override
    public void showControls() {
        mIsHideControlsPending = false;
        super.showControls();
        findViewById(R.id.container_livestreams).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideControls() {
        mIsHideControlsPending = mIsLiveStreamsTouched;
        if (!mIsLiveStreamsTouched) {
            super.hideControls();
            findViewById(R.id.container_livestreams).setVisibility(View.GONE);
        }
    }

    /**
     * A live stream has nothing to share or describe: its toolbar has no such buttons.
     */
    @Override
    public void onShareClicked() {
    }

    @Override
    public void onInfoClicked() {
    }

    @Override
    public void onAffiliateClicked(ImageView view) {
    }
}
