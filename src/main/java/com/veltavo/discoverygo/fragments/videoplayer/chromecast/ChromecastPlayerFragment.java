package com.veltavo.discoverygo.fragments.videoplayer.chromecast;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.chromecast.models.CustomChannelData;
import com.veltavo.discoverygo.chromecast.models.CustomMessageData;
import com.veltavo.discoverygo.controls.views.PlayerControlsBar;
import com.veltavo.discoverygo.fragments.videoplayer.base.PlaybackFragmentHost;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChromecastPlayerFragment extends Fragment implements PlaybackFragmentHost {
    /**
     * Track id the receiver uses for closed captions. It is compared against MediaStatus active
     * track ids.
     */
    public static final long CLOSED_CAPTION_MEDIA_TRACK_ID = 1;
    // Offset added to the displayed playhead position
    private static final long SENDER_TIMER_CORRECTION_VALUE = TimeUnit.SECONDS.toMillis(1);

    String TAG = Logger.getTag(getClass());

    private static final String ARG_VIDEO_CONTENT = "video_content";
    private static final String ARG_VIDEO_STREAM = "video_stream";

    VideoCastConsumer mVideoCastConsumer;

    private IVideoContentModel mVideoContent;
    private VideoStream mVideoStream;
    private IVideoPlayerViewModel mVideoPlayerViewModel;
    private long mVideoDurationInCT;

    private Handler mSyncTimerHandler;

    private Runnable mSyncTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Ensure we are still connected
            if(DiscoveryCastManager.getInstance().isConnected()) {
                try {
                    // Determine current playhead position and duration
                    long playbackPositionInCT = getPlaybackPosition();
                    long totalDurationInCT = mVideoDurationInCT;
                    // Remaining is -1 until showPlaying has learned the content duration, which
                    // keeps the listener from receiving updates against a zero duration. It reads
                    // the position a second time, so it may differ slightly from
                    // playbackPositionInCT.
                    long remainingDurationInCT = mVideoDurationInCT > 0 ? TimeUtils.toSeconds(mVideoDurationInCT - getPlaybackPosition()) : -1;

                    // Log the current state of the video playback
                    if(playbackPositionInCT > 0 && totalDurationInCT > 0 && (TimeUtils.toSeconds(playbackPositionInCT) % 5) == 0){
                        String.format("runSyncTimer(%d, %d, %d)", playbackPositionInCT, totalDurationInCT, remainingDurationInCT);
                        Logger.debug();
                    }

                    // The displayed position is shifted forward by SENDER_TIMER_CORRECTION_VALUE
                    // only when the playhead is past 1000 and remaining is above 1000. For
                    // example, position 5000 ms with remaining above 1000 is shown as 6000 ms.
                    // Near the start and end the raw position is shown.
                    if (mControlsBar != null) {
                        // Update the current playhead position
                        mControlsBar.setPosition(playbackPositionInCT > 1000 && remainingDurationInCT > 1000 ? playbackPositionInCT + SENDER_TIMER_CORRECTION_VALUE : playbackPositionInCT);
                        mControlsBar.setDuration(totalDurationInCT);
                    }

                    if(mCurrentImageUrl == null) {
                        updateCurrentImage();
                    }

                    if(!mIsAdPlaying.get()) {
                        // Playhead updates are suppressed while an ad plays and while remaining is
                        // -1 (duration unknown). A remaining value of exactly 0 is reported only
                        // after the receiver has gone idle with reason FINISHED.
                        if (remainingDurationInCT > 0
                            || (remainingDurationInCT == 0 && mIsVideoPlaybackFinished.get())) {
                            mVideoPlayerActivityListener.onProgressUpdate(playbackPositionInCT, totalDurationInCT, remainingDurationInCT);
                        }
                    }

                    // Send IsPlayingContent data message on interval to keep the receiver in sync
                    DiscoveryCastManager.getInstance().sendDataMessage(mIsPlayingContentCustomChannelJson);
                } catch (Exception e) {
                    e.getMessage();
                    Logger.error();
                }
            }

            // Reschedules even while disconnected, so polling continues once a second until
            // stopSyncTimer nulls the handler. That null is the only thing that ends the chain.
            if (mSyncTimerHandler != null) {
                mSyncTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    protected VideoPlayerActivityListener mVideoPlayerActivityListener;


    TextView mChromecastStatusTextView;
    PlayerControlsBar mControlsBar;
    View mChromecastInfoContainer;

    private TextView mCastingOnTextView;
    private View mBackgroundImageContainer;
    private View mNetworkImageContainer;
    private ImageView mBackgroundImage;
    private ImageView mNetworkImage;
    private String mCurrentImageUrl;
    private LinearLayout mChromecastStatusContainer;
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * These flags are read by the sync timer and written from cast callbacks, hence atomic.
     */
    AtomicBoolean mIsAdPlaying = new AtomicBoolean(false);
    AtomicBoolean mIsVideoPlaybackFinished = new AtomicBoolean(false);
    private final String mIsPlayingContentCustomChannelJson = new CustomChannelData(CustomChannelData.CustomChannelType.IS_PLAYING_CONTENT).toString();
    ProgressBar mProgressBar;

    /**
     * Starts at 0, which is MediaStatus.PLAYER_STATE_UNKNOWN, so a showLoading call before any
     * other state is a no-op.
     */
    int mCurrentPlayerState;

    public static ChromecastPlayerFragment newInstance(IVideoContentModel videoContent, VideoStream videoStream) {
        ChromecastPlayerFragment fragment = new ChromecastPlayerFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_VIDEO_CONTENT, videoContent);
        args.putParcelable(ARG_VIDEO_STREAM, videoStream);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast if the host activity does not implement VideoPlayerActivityListener. Callbacks
     * rely on the listener being non-null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.trace();

        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance. bindPlayerData may replace these values later.
        Bundle arguments = getArguments();
        mVideoContent = arguments.getParcelable(ARG_VIDEO_CONTENT);
        mVideoStream = arguments.getParcelable(ARG_VIDEO_STREAM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.trace();

        View view = inflater.inflate(R.layout.fragment_video_player_chromecast, container, false);

        final View controlBarContainer = view.findViewById(R.id.controlsbar_container);
        if (controlBarContainer != null) {
            mControlsBar = new PlayerControlsBar(controlBarContainer, new PlayerControlsBar.ControlsListener() {

                @Override
                public void onPlayPauseToggled(boolean isPlaying, long position) {
                    // isPlaying is the state before the toggle, so playing leads to a pause.
                    if(isPlaying){
                        DiscoveryCastManager.getInstance().pause();
                    }
                    else{
                        DiscoveryCastManager.getInstance().play();
                    }
                }

                @Override
                public void onVolumeControlsRequested() {
                    DiscoveryCastManager.getInstance().showVolumeControls(getActivity());
                }

                @Override
                public void onClosedCaptionsToggled(boolean closedCaptionsEnabled) {
                    if(mVideoCastConsumer != null){
                        mVideoCastConsumer.onTextTrackEnabledChanged(!closedCaptionsEnabled);
                    }

                    DiscoveryCastManager.getInstance().toggleClosedCaptions(closedCaptionsEnabled);
                }

                // Stop pauses the receiver rather than ending the session, then halts polling and
                // hides the controls.
                @Override
                public void onStopClicked() {
                    DiscoveryCastManager.getInstance().pause();
                    stopSyncTimer();
                    setControlsShown(false);
                }

                // Seeks only when the receiver has media loaded, then resumes playback and
                // restarts polling.
                @Override
                public void onStopSeeking(long newPosition, long lastPosition) {
                    final MediaStatus status = DiscoveryCastManager.getInstance().getMediaStatus();
                    if(status != null && status.getMediaInfo() != null){
                        String.format("onStopSeeking(%d, %d)", newPosition, lastPosition);
                        Logger.trace();
                        DiscoveryCastManager.getInstance().seek((int)newPosition);
                        DiscoveryCastManager.getInstance().play();
                        startSyncTimer();
                        setControlsShown(true);
                    }
                }

                @Override
                public void onBackRequested() {
                    mVideoPlayerActivityListener.showControls();
                }

                @Override
                public void onSkipRequested() {
                    mVideoPlayerActivityListener.hideControls();
                }
            });
        }

        mProgressBar = (ProgressBar)view.findViewById(R.id.custom_progressbar);

        mChromecastInfoContainer = view.findViewById(R.id.chromecast_info_container);

        mBackgroundImageContainer = view.findViewById(R.id.chromecast_background_image_container);
        mBackgroundImage = (ImageView)view.findViewById(R.id.chromecast_background_image);

        mNetworkImageContainer = view.findViewById(R.id.chromecast_network_image_container);
        mNetworkImage = (ImageView)view.findViewById(R.id.chromecast_network_image);

        mChromecastStatusContainer = (LinearLayout)view.findViewById(R.id.chromecast_status_container);

        mChromecastStatusTextView = (TextView)view.findViewById(R.id.chromecast_status);
        mCastingOnTextView = (TextView)view.findViewById(R.id.casting_on);
        mCastingOnTextView.setText(DiscoveryCastManager.getInstance().getDeviceName());
        // Tints the left compound drawable grey, so the casting_on layout must supply one at index
        // 0.
        mCastingOnTextView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.trace();

        // Manage specialized control button states for linear playback
        mControlsBar.setSeekEnabled(!mVideoContent.isLiveVideo());
        mControlsBar.setSkipEnabled(!mVideoContent.isLiveVideo());
        mControlsBar.setRewindEnabled(!mVideoContent.isLiveVideo());
        mControlsBar.setStopEnabled(!mVideoContent.isLiveVideo());

        // Live content shows the network logo and on-demand content shows background art.
        // setCurrentImage writes to the matching view.
        mBackgroundImageContainer.setVisibility(mVideoContent.isLiveVideo() ? View.GONE : View.VISIBLE);
        mNetworkImageContainer.setVisibility(mVideoContent.isLiveVideo() ? View.VISIBLE : View.GONE);
        mChromecastStatusContainer.setGravity(mVideoContent.isLiveVideo() ? Gravity.START : Gravity.CENTER_HORIZONTAL);

        Logger.trace();

        mVideoCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onMediaLoadResult(int statusCode) {
                String.format("onMediaLoadResult(%d)", statusCode);
                Logger.info();
                super.onMediaLoadResult(statusCode);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();

                stopSyncTimer();
                Analytics.trackEvent(getActivity(), getString(R.string.analytics_t_remote_disconnected));
            }

            @Override
            public void onDataMessageReceived(String s) {
                try{
                    CustomMessageData messageData = CustomMessageData.createFromJsonString(s);
                    String.format("onDataMessageReceived(%s) - Type: %s", s, messageData.getType());
                    Logger.info();

                    // Acts only when the receiver's isPlayingContent disagrees with the current
                    // flag, with mIsAdPlaying = !isPlayingContent. Repeated messages carrying the
                    // same value change nothing, so onAdPlaying/onAdPaused fire once per
                    // transition.
                    if ((!mIsAdPlaying.get() && !messageData.getIsPlayingContent())
                    || (mIsAdPlaying.get() && messageData.getIsPlayingContent())) {
                        boolean newValue = !messageData.getIsPlayingContent();
                        String.format("setIsAdPlaying(%s)", String.valueOf(newValue));
                        Logger.info();
                        mIsAdPlaying.set(newValue);

                        if(mIsAdPlaying.get()){
                            mVideoPlayerActivityListener.onAdPlaying();
                        }
                        else{
                            mVideoPlayerActivityListener.onAdPaused();
                        }

                        if(mControlsBar != null){
                            boolean controlsVisible = !mIsAdPlaying.get();
                            if (mControlsBar.mRootView != null) {
                                // During an ad every child of the controls root is hidden, and
                                // they are all shown again when content resumes.
                                for (int i = 0; i < mControlsBar.mRootView.getChildCount(); i++) {
                                    mControlsBar.mRootView.getChildAt(i).setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
                                }
                            }
                            setControlsShown(!mIsAdPlaying.get());
                        }
                    }

                    if(messageData.getType() != null){
                        switch(messageData.getType()){
                            case "adstart":
                                break;
                            case "adend":
                                break;
                        }
                    }
                }
                catch(Exception e){
                    String.format("onDataMessageReceived(%s) - %s", s, e.getMessage());
                    Logger.error();
                }
            }

            @Override
            public void onTextTrackEnabledChanged(boolean enabled) {
                String.format("onTextTrackEnabledChanged(%s)", enabled);
                Logger.trace();
                super.onTextTrackEnabledChanged(enabled);
                if(mControlsBar != null){
                    mControlsBar.setClosedCaptionsChecked(enabled);
                }
            }

            @Override
            public void onVolumeChanged(double volume, boolean mute) {
                if(mControlsBar != null){
                    // A zero volume is shown as muted even when mute is off.
                    mControlsBar.setMuted(mute || volume == 0);
                }
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata identifier, String applicationStatus, boolean alreadyLaunched) {
                startSyncTimer();
                Analytics.trackEvent(getActivity(), getString(R.string.analytics_t_remote_connected));
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {
                updateCurrentImage();
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                // The status is read and applied on the main looper because every branch updates
                // views.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final MediaStatus status = DiscoveryCastManager.getInstance().getMediaStatus();

                        if(status != null){
                            if(mVideoCastConsumer != null) {
                                boolean enabled = false;

                                // Captions count as enabled only if track
                                // CLOSED_CAPTION_MEDIA_TRACK_ID is active. A null or empty id
                                // array means disabled.
                                if (status.getActiveTrackIds() != null && status.getActiveTrackIds().length > 0) {
                                    for (long mediaTrackId : status.getActiveTrackIds()) {
                                        if (mediaTrackId == CLOSED_CAPTION_MEDIA_TRACK_ID) {
                                            enabled = true;
                                            break;
                                        }
                                    }
                                }

                                mVideoCastConsumer.onTextTrackEnabledChanged(enabled);
                            }

                            String playerState = "";

                            switch (status.getPlayerState()) {
                                // BUFFERING deliberately falls through into PLAYING, so buffering
                                // is shown as playing. The isEmpty check keeps the "BUFFERED"
                                // label instead of overwriting it.
                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                    playerState = "BUFFERED";
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    if(playerState.isEmpty()) {
                                        playerState = "PLAYING";
                                    }

                                    showPlaying();
                                    break;
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    playerState = "PAUSED";
                                    // Only the transition into PAUSED updates the text and hides
                                    // the controls. Repeated paused statuses leave the UI alone.
                                    if (mCurrentPlayerState != MediaStatus.PLAYER_STATE_PAUSED) {
                                        Logger.trace();
                                        mCurrentPlayerState = MediaStatus.PLAYER_STATE_PAUSED;

                                        if (mChromecastStatusTextView != null) {
                                            mChromecastStatusTextView.setText(getString(R.string.cast_paused_on));
                                        }

                                        showCastingInfo();
                                        setControlsShown(false);
                                    }

                                    break;
                                case MediaStatus.PLAYER_STATE_IDLE:
                                    playerState = "IDLE";

                                    showIdle();

                                    // Only the FINISHED idle reason counts as completion. Setting
                                    // the flag lets the sync timer send the final zero-remaining
                                    // update.
                                    if(status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED){
                                        mIsVideoPlaybackFinished.set(true);
                                        mVideoPlayerActivityListener.onPlaybackCompleted();
                                    }

                                    break;
                                // Unknown and any unrecognised state show the loading indicator
                                // and log the raw state number.
                                case MediaStatus.PLAYER_STATE_UNKNOWN:
                                default:
                                    playerState = String.valueOf(status.getPlayerState());
                                    showLoading();
                                    break;
                            }

                            String.format("onRemoteMediaPlayerStatusUpdated(%s)", playerState);
                            Logger.info();
                        }
                        else {
                            showLoading();
                        }
                    }
                });
            }
        };

        DiscoveryCastManager.getInstance().addVideoCastConsumer(mVideoCastConsumer);

        // When already connected, request a fresh status so the status callback fills in the real
        // state. Idle is shown until then.
        if(DiscoveryCastManager.getInstance().isConnected()){
            DiscoveryCastManager.getInstance().requestStatus();
            showIdle();
        }

        // Clearing the image also resets mCurrentImageUrl to null, so the sync timer keeps
        // retrying updateCurrentImage until an image URL is found.
        setCurrentImage(null);

        // Loads only if the receiver is not already playing this content, so re-creating the view
        // does not restart playback.
        if(!DiscoveryCastManager.getInstance().isCurrentlyPlaying(mVideoContent)){
            Logger.debug();
            DiscoveryCastManager.getInstance().loadVideo(mVideoStream, mVideoContent);
        }
        else{
            Logger.debug();
            showPlaying();
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to ACTION_DOWN. During an ad a touch hides the controls, and while
                // the remote media is paused it does nothing.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(mIsAdPlaying.get()){
                        setControlsShown(false);
                    }
                    else if (!DiscoveryCastManager.getInstance().isRemoteMediaPaused()) {
                        if(mControlsBar != null) {
                            mControlsBar.showTemporarily();
                        }
                    }
                }

                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        Logger.trace();

        stopSyncTimer();

        // Pause is reported to analytics only if the remote media was actually playing.
        if(DiscoveryCastManager.getInstance().isRemoteMediaPlaying()){
            Analytics.trackPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.trace();

        // Keep-screen-on is turned off while casting, since video plays on the receiver.
        if(getActivity() instanceof BaseVideoPlayerActivity && DiscoveryCastManager.getInstance().isCasting()) {
            ((BaseVideoPlayerActivity) getActivity()).toggleKeepScreenOn(false);
        }

        startSyncTimer();
        Analytics.trackResume(getActivity());

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Logger.trace();

        stopSyncTimer();

        // Unregistering stops the cast manager from calling into this fragment after its views are
        // gone.
        if(mVideoCastConsumer != null) {
            DiscoveryCastManager.getInstance().removeVideoCastConsumer(mVideoCastConsumer);
        }

        if(mControlsBar != null){
            mControlsBar.release();
        }

        // View references are dropped here. Status code paths that null-check these views rely on
        // this.
        mBackgroundImage = null;
        mNetworkImage = null;
        mChromecastStatusTextView = null;
        mCastingOnTextView = null;

        super.onDestroyView();
    }

    @Override
    public void bindPlayerData(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel videoPlayerViewModel) {
        mVideoContent = videoContent;
        mVideoStream = videoStream;
        mVideoPlayerViewModel = videoPlayerViewModel;
    }

    @Override
    public void pause() {
        Analytics.trackPause();
        DiscoveryCastManager.getInstance().pause();
    }

    @Override
    public void stop() {
        Analytics.trackPause();
        Analytics.trackStop();

        DiscoveryCastManager.getInstance().stop();
    }

    @Override
    public void seekToCurrentPosition() {
        DiscoveryCastManager.getInstance().seekAndPlay((int)getPlaybackPosition());
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if(mControlsBar != null) {
            mControlsBar.setVisible(visible);
        }
    }

    @Override
    public boolean supportsFullScreen() {
        return false;
    }

    @Override
    public long getPlaybackPosition() {
        long currentPosition = 0;

        try{
            currentPosition = DiscoveryCastManager.getInstance().getCurrentMediaPosition();
        }
        catch(Exception e){
            e.getMessage();
            Logger.error();
        }

        // Failures fall back to 0, and negative positions are clamped to 0.
        return Math.max(0, currentPosition);
    }

    @Override
    public void setControlsShown(boolean shown) {
        if(mControlsBar != null) {
            mControlsBar.setVisibleState(shown);
        }
    }

    final void updateControls() {
        if(mControlsBar != null) {
            mControlsBar.refreshState();
        }
    }

    final void showCastingInfo() {
        if(mChromecastInfoContainer != null) {
            mChromecastInfoContainer.setVisibility(View.VISIBLE);
        }

        if(mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // Hides the casting info and shows the progress bar until the player state is known
    private void showLoading() {
        // Only a change of state touches the views, so repeated unknown statuses do not re-run
        // updateControls.
        if(mCurrentPlayerState != MediaStatus.PLAYER_STATE_UNKNOWN){
            Logger.trace();
            mCurrentPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
            Logger.trace();
            if (mChromecastInfoContainer != null) {
                mChromecastInfoContainer.setVisibility(View.GONE);
            }

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            updateControls();
        }
    }

    /**
     * Picks the widest image, and on equal widths keeps the first one. It shares the fragment's
     * monitor with setCurrentImage. With no metadata or images the URL is null, which clears the
     * view.
     */
    final void updateCurrentImage() {
        synchronized (this) {
            String imageUrl = null;
            MediaInfo mediaInfo = DiscoveryCastManager.getInstance().getRemoteMediaInformation();
            if (mediaInfo != null && mediaInfo.getMetadata() != null && mediaInfo.getMetadata().hasImages()) {
                WebImage selectedImage = null;
                for (WebImage webImage : mediaInfo.getMetadata().getImages()) {
                    if (selectedImage == null || webImage.getWidth() > selectedImage.getWidth()) {
                        selectedImage = webImage;
                    }
                }

                if (selectedImage != null && selectedImage.getUrl() != null) {
                    imageUrl = selectedImage.getUrl().toString();
                }
            }

            String.format("updateCurrentImage - %s", imageUrl);
            Logger.info();
            setCurrentImage(imageUrl);
        }
    }

    private synchronized void setCurrentImage(String imageUrl) {
        String.format("setCurrentImage(%s)", imageUrl);
        Logger.trace();

        if (imageUrl == null) {
            if (mVideoContent.isLiveVideo()) {
                mNetworkImage.setImageBitmap(null);
            } else {
                mBackgroundImage.setImageBitmap(null);
            }
        } else {
            if (mVideoContent.isLiveVideo()) {
                ImageLoader.loadImageSimple(mNetworkImage.getContext(), imageUrl, mNetworkImage);
            } else {
                ImageLoader.loadImageSimple(mBackgroundImage.getContext(), imageUrl, mBackgroundImage);
            }
        }

        // A null here makes the sync timer call updateCurrentImage on every tick.
        mCurrentImageUrl = imageUrl;
    }

    final void showPlaying() {
        // The duration is fetched only while still 0, so it stays unset until the receiver reports
        // a non-zero media duration. It is converted from stream time to content time, and ad
        // markers are placed once at that point.
        if (mVideoDurationInCT == 0) {
            long duration = DiscoveryCastManager.getInstance().getMediaDuration();
            if (duration != 0) {
                mVideoDurationInCT = mVideoStream.convertStreamTimeToContentTimeInMs(duration);
                setAdMarkers(mVideoDurationInCT);
            } else {
                Logger.info();
            }
        }

        // This early return comes after the duration check, so a missing duration can still be
        // picked up while already playing.
        if (mCurrentPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }

        Logger.trace();

        mCurrentPlayerState = MediaStatus.PLAYER_STATE_PLAYING;

        if (mChromecastStatusTextView != null) {
            mChromecastStatusTextView.setText(getString(R.string.cast_playing_on));
        }

        showCastingInfo();
        updateControls();
    }

    final void showIdle() {
        if(mCurrentPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return;
        }

        Logger.trace();
        mCurrentPlayerState = MediaStatus.PLAYER_STATE_IDLE;

        if(mChromecastStatusTextView != null){
            mChromecastStatusTextView.setText(getString(R.string.cast_idle));
        }

        showCastingInfo();
        updateControls();
    }

    /**
     * Stopping first guarantees a single pending runnable, so repeated starts (onResume,
     * onApplicationConnected, seeking) never speed up the tick rate. new Handler() binds to the
     * calling thread's looper, so this must be called from a looper thread.
     */
    final void startSyncTimer(){
        Logger.trace();

        stopSyncTimer();
        mSyncTimerHandler = new Handler();
        mSyncTimerHandler.postDelayed(mSyncTimerRunnable, 1000);
    }

    final void stopSyncTimer(){
        Logger.trace();

        if(mSyncTimerHandler != null){
            mSyncTimerHandler.removeCallbacks(mSyncTimerRunnable);
        }

        // Nulling the handler is what stops a run already in progress from posting itself again.
        mSyncTimerHandler = null;
    }

    private void setAdMarkers(Long totalVideoDuration) {
        Logger.debug();

        // Markers are fractions of the content duration in seconds. For example, a break
        // converting to 300 s of content time in a 1200000 ms video gives 300 / 1200 = 0.25.
        // Values past the end are clamped to 1, and breaks with zero duration get no marker.
        float totalVideoDurationInSeconds = totalVideoDuration / 1000F;

        List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();

        // Check our breaks to ensure that we have them
        if (mVideoStream == null || adBreaks.isEmpty() || totalVideoDuration == 0) {
            return;
        }

        List<Float> markers = new ArrayList<>();

        for (int i = 0; i < adBreaks.size(); i++) {
            Double breakInterval = adBreaks.get(i).getStartTime();

            float progress = mVideoStream.convertStreamTimeToContentTime(breakInterval).floatValue() / totalVideoDurationInSeconds;

            if(progress > 1) {
                progress = 1;
            }

            if (adBreaks.get(i) != null) {
                if (adBreaks.get(i).getDuration() > 0.0) {
                    markers.add(progress);
                }
            }
        }

        mControlsBar.mSeekBar.setMarkers(markers);
    }
}
