/*
 * Plays a stream with ad breaks stitched into it through a VideoPlayer drawn on a SurfaceView, and
 * keeps a content controls bar and an ad controls bar in step with playback. onCreate reads the
 * arguments written by newInstance to set the content, stream, view model and resume position.
 * surfaceCreated builds and prepares the player once, and onPlayerStateChanged starts a one-second
 * runnable for heartbeats and buffering detection. Player callbacks drive the rest: onAdProgress
 * enters ad state and fires impression beacons and ad analytics, onMediaProgress leaves it, and
 * both feed onPlayheadUpdate, which sends Ping API requests, progress updates and content beacons.
 * Positions move between stream time (ads included) and content time (ads removed) through the
 * VideoStream, and the shared flag mIsAdPlaying picks which path each callback takes.
 */
package com.veltavo.discoverygo.fragments.videoplayer.chromecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.conviva.api.Client;
import com.conviva.api.player.PlayerStateManager;
import com.veltavo.ApiClient;
import com.veltavo.ads.tracking.BeaconUtils;
import com.veltavo.ads.tracking.ClickThroughChecker;
import com.veltavo.api.repository.FeatureFlags;
import com.veltavo.events.AnalyticsSession;
import com.veltavo.analytics.tracking.events.BeaconEvent;
import com.veltavo.events.tracking.beacons.BeaconSender;
import com.veltavo.player.VideoPlayer;
import com.veltavo.player.metadata.LogListener;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.views.PlayerControlsBar;
import com.veltavo.discoverygo.fragments.videoplayer.base.PlaybackFragmentHost;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.MoatTracker;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.tracking.stream.StreamReporter;
import com.veltavo.discoverygo.util.NetworkQueue;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.veltavo.models.api.streams.AdBreak;
import com.veltavo.models.enums.UplynkEventType;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.gson.Gson;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the surface callback, the player listener and the playback host at once, so one instance
 * owns the player, the surface binding and the ad state for a single piece of content.
 */
public class LocalVideoPlayerFragment extends Fragment implements
        SurfaceHolder.Callback,
        LogListener,
        VideoPlayer.VideoPlayerListener,
        PlaybackFragmentHost {
    /**
     * Set in onAttach from the host activity; every playback, seek, ad and error event is reported
     * through it.
     */
    protected VideoPlayerActivityListener mVideoPlayerActivityListener;
    String TAG = Logger.getTag(getClass());

    public static final String BUNDLE_START_AFTER_DISCONNECT_CAST = "local_player_after_disconnect_cast";
    protected IVideoContentModel mVideoContent;
    protected VideoStream mVideoStream;
    private IVideoPlayerViewModel mVideoPlayerViewModel;
    VideoPlayer mVideoPlayer;
    /**
     * Ad breaks learned from Ping API responses during live playback; getAdBreak reads this list
     * instead of the stream's own list when the content is live.
     */
    private List<IAdBreak> mLiveStreamAdBreaks = new ArrayList<>();

    private AspectRatioFrameLayout mVideoFrame;
    private SurfaceView mSurfaceView;
    SubtitleView mSubtitles;
    private ProgressBar mProgressBar;

    /**
     * Set from BUNDLE_START_AFTER_DISCONNECT_CAST; while true, onResume and surfaceCreated leave
     * the player paused, and surfaceCreated then clears it.
     */
    private boolean mIsDisconnectedFromCC;
    PlayerControlsBar mVideoControlsBar;

    private PlayerControlsBar mAdControlsBar;
    /**
     * True after a forward seek was redirected into an ad break, so that onMediaProgress seeks on
     * to mSeekPositionInST once that break ends.
     */
    private boolean mLastActiveAdBreakPlaying;

    /**
     * Set by the pause buttons; resumePlayback checks it so that lifecycle resumes do not override
     * a pause the user chose.
     */
    boolean mHasUserPausedPlayback;
    private boolean mIsVideoPlaying;
    /**
     * Ad state shared by the player callbacks, the touch listener and the progress runnable; set
     * on the first onAdProgress of a break and cleared by onMediaProgress or endAdBreak.
     */
    AtomicBoolean mIsAdPlaying = new AtomicBoolean(false);
    private List<IBeacon> mAdBreakBeacons = new ArrayList<>();

    /**
     * Resume point in stream-time milliseconds, 0 meaning none; surfaceCreated seeks to it and
     * onPlayheadUpdate clears it after the first update.
     */
    private long mResumePositionMilliseconds;
    private long mVideoDuration;
    /**
     * Stream-time target of the last user seek, kept so playback can return to it after a
     * skipped-to ad break.
     */
    long mSeekPositionInST;
    /**
     * Stream-time position when the user began dragging; a nonzero value marks a pending seek for
     * onPlayheadUpdate, which sends a SEEK ping and then resets it to 0.
     */
    long mPositionBeforeSeek;
    /**
     * Content-time duration, set when the player reaches STATE_READY and passed to the listener
     * with every progress, seek and pause report.
     */
    long mVideoDurationInCT;
    /**
     * Index of the current ad break as reported by the player in onAdProgress; it indexes the live
     * list or the stream list through getAdBreak.
     */
    int mCurrentAdBreakIndex;
    /**
     * One-based ad pod number for VOD analytics, set to the break index plus one when a break
     * starts.
     */
    private int mConvivaAdPodIndex;
    /**
     * Last whole second into the ad break that was reported as the ad playhead; -1 means nothing
     * reported yet.
     */
    private long mNielsenOldPlayHeadPosition = -1;
    /**
     * Player time in seconds at which the next periodic Ping API request is due; -1 means no
     * request is scheduled.
     */
    private double mPingApiNextTimeInSeconds = -1.0;

    private ConcurrentHashMap<Long, String> mAdTimeOffsetHashMap = new ConcurrentHashMap<>();

    /**
     * Number of live ad breaks started, incremented before each live start event so start and end
     * events share the same count.
     */
    private int mLiveStreamAdBreakCount = 0;

    private Handler mErrorTimeoutHandler;
    private ErrorTimeoutRunnable mErrorTimeoutRunnable;

    /**
     * Handler that runs mProgressChangedRunnable; cancelProgressTracking nulls it, and the
     * runnable only reposts itself while it is non-null.
     */
    Handler mProgressChangedHandler;
    private Runnable mProgressChangedRunnable;
    /**
     * Position seen on the previous tick of the progress runnable; reset to -1 so the first tick
     * never counts as frozen.
     */
    long mProgressChangedLastCheckTime;
    /**
     * Consecutive ticks with an unchanged position; at 2 the loading bar is shown and the count
     * restarts.
     */
    int mProgressChangedCounter;
    /**
     * Ticks of the progress runnable; every positive multiple of 30 sends a heartbeat event.
     */
    int mHeartBeatCounter = 0;

    /**
     * Heartbeat period, compared against tick counts of one second each.
     */
    private final long HALF_MINUTE_IN_SECONDS = 30;
    // modify the value of INTERVAL_IN_SECONDS if you want to
    // change the interval time between progress bar updating.
    private static final int INTERVAL_IN_SECONDS = 1;
    /**
     * Equals 1000; it is also used as the plain divisor that turns bitrates into kbps and
     * milliseconds into seconds.
     */
    private final long SECOND_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Set when a new player is built, so prepare runs once even if surfaceCreated is called again
     * for the same player.
     */
    private boolean mPlayerRequiresPreparation;

    @Override
    public final void logMessage(String message) {
        Analytics.trackMetadata(message);
    }

    /* INITIALIZATION */

    public static LocalVideoPlayerFragment newInstance(IVideoContentModel content, VideoStream stream, IVideoPlayerViewModel viewModel, boolean disconnectedFromCC) {
        // The argument keys written here must match those read back in onCreate, since the
        // fragment holds no other copy of the data after being recreated.
        LocalVideoPlayerFragment localVideoPlayerFragment = new LocalVideoPlayerFragment();
        Bundle localVideoPlayerFragmentBundle = new Bundle();
        localVideoPlayerFragmentBundle.putParcelable("video_content", content);
        localVideoPlayerFragmentBundle.putParcelable("video_stream", stream);
        localVideoPlayerFragmentBundle.putParcelable("video_player_view_model", viewModel);
        localVideoPlayerFragmentBundle.putBoolean(BUNDLE_START_AFTER_DISCONNECT_CAST, disconnectedFromCC);
        localVideoPlayerFragment.setArguments(localVideoPlayerFragmentBundle);

        return localVideoPlayerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug();
        super.onAttach(activity);
        try {
            // The host activity has to implement VideoPlayerActivityListener; otherwise attaching
            // fails right away with a message naming the activity.
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug();
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created through newInstance; without arguments getArguments
        // returns null and this step fails.
        Bundle localVideoPlayerFragmentBundle = getArguments();
        IVideoContentModel contentModel = localVideoPlayerFragmentBundle.getParcelable("video_content");
        VideoStream videoStream = localVideoPlayerFragmentBundle.getParcelable("video_stream");
        IVideoPlayerViewModel videoPlayerViewModel = localVideoPlayerFragmentBundle.getParcelable("video_player_view_model");
        mIsDisconnectedFromCC = localVideoPlayerFragmentBundle.getBoolean(BUNDLE_START_AFTER_DISCONNECT_CAST);
        setVideoData(contentModel, videoStream, videoPlayerViewModel);
    }

    Button mAdButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug();
        // The layout must supply the video frame, surface, subtitles, click-through button,
        // progress bar and both controls containers found here and in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_video_player_local, container, false);

        mVideoFrame = view.findViewById(R.id.video_frame);
        mSurfaceView = view.findViewById(R.id.surface_view);

        mSubtitles = view.findViewById(R.id.subtitles);
        mAdButton = view.findViewById(R.id.btn_more_from_this_advertiser);
        // Touches on the whole view toggle the content controls, but not while an ad plays, when
        // the ad bar manages itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   if (!mIsAdPlaying.get()) {
                       mVideoControlsBar.toggleVisibility();
                   }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // performClick on release keeps the touch handling visible to accessibility
                    // services, since the listener consumes the event.
                    v.performClick();
                }
                // Returning true consumes every touch so that later events of the gesture keep
                // arriving here.
                return true;
            }
        });
        mProgressBar = view.findViewById(R.id.custom_progressbar);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.debug();
        super.onViewCreated(view, savedInstanceState);

        Analytics.init(getActivity().getApplicationContext());

        Logger.debug();
        hideProgressBar();

        // Registering the callback makes surfaceCreated build and prepare the player once the
        // surface exists.
        mSurfaceView.getHolder().addCallback(this);

        // initialize main player controls
        mVideoControlsBar = new PlayerControlsBar(getView().findViewById(R.id.asset_controls_container), new PlayerControlsBar.ControlsListener() {
            @Override
            public final void onPlayButtonClicked(boolean playbackStopped, long currentTime) {
                String.format("onPlayButtonClicked(%b)", playbackStopped);
                Logger.debug();

                // playbackStopped is true when the button now means paused; both branches also
                // tell the listener the content-time position and duration.
                if (playbackStopped) {
                    // stop playback and handle UI state changes
                    Analytics.trackPause();
                    Analytics.pauseSession();
                    Analytics.trackContentPause();

                    // Recorded so that resumePlayback during later lifecycle changes keeps the
                    // player paused.
                    mHasUserPausedPlayback = true;
                    mVideoPlayer.setPlayWhenReady(false);

                    mVideoPlayerActivityListener.onPauseClicked(currentTime, mVideoDurationInCT);

                } else {
                    Analytics.trackResume(getActivity());
                    Analytics.startVideoTracking(getActivity(), mVideoContent);
                    Analytics.trackContentPlayback(getActivity(), mVideoContent);
                    // resume playback
                    mHasUserPausedPlayback = false;
                    mVideoPlayer.setPlayWhenReady(true);

                    mVideoPlayerActivityListener.onPlayClicked(currentTime, mVideoDurationInCT);
                }
            }

            @Override
            public final void onBackClicked() {
                mVideoPlayerActivityListener.onBackClicked();
            }

            @Override
            public final void onClosedCaptionToggled(boolean toggled) {
                String.format("onClosedCaptionButtonClicked(%b)", toggled);
                Logger.debug();

                if (toggled) {
                    mSubtitles.setVisibility(View.VISIBLE);
                } else {
                    mSubtitles.setVisibility(View.GONE);
                }
            }
            
            @Override
            public final void onSeekTo(long seekPosition, long duration) {
                // convert seek position from content-time to stream-time
                mSeekPositionInST = mVideoStream.convertContentTimeToStreamTimeInMs(seekPosition);
                String.format("Seeking to position: %dms (in stream-time)...previous position: %dms (in stream-time)", mSeekPositionInST, mPositionBeforeSeek);
                Logger.debug();

                // Analytics receives the content-time target; the player itself works in stream
                // time.
                Analytics.trackSeek(seekPosition);
                // obtain last active ad break before the seek position
                IAdBreak tracksAdBreak = mVideoStream.getLastActiveAdBreak(mSeekPositionInST);
                // A forward seek that jumps past an ad break plays the last such break first and
                // keeps the target in mSeekPositionInST; onMediaProgress seeks there when the
                // break ends. Backward seeks, or seeks with no break in between, go straight to
                // the target.
                if (mSeekPositionInST > mPositionBeforeSeek && tracksAdBreak != null) {
                    seekToAdBreak(tracksAdBreak);
                } else {
                    seekPlayerToPosition(mSeekPositionInST);
                }
            }

            @Override
            public final void onSeekStarted() {
                // Playback halts while the thumb is dragged, and the start point is cached in
                // stream time for the forward-or-backward test in onSeekTo and for the SEEK ping.
                mVideoPlayer.setPlayWhenReady(false);
                mVideoControlsBar.show(false);

                long start = mVideoControlsBar.mCurrentTime;
                mPositionBeforeSeek = mVideoStream.convertContentTimeToStreamTimeInMs(start);
            }

            @Override
            public final void onControlsShown() {
                mVideoPlayerActivityListener.showControls();
            }

            @Override
            public final void onControlsHidden() {
                mVideoPlayerActivityListener.hideControls();
            }
        });

        // Live streams have no fixed timeline, so times, seeking and captions are turned off on
        // the content bar.
        if (mVideoContent.isLiveVideo()) {
            mVideoControlsBar.setCurrentTimeVisible(false);
            mVideoControlsBar.setEndTimeVisible(false);
            mVideoControlsBar.setSeekEnabled(false);
            mVideoControlsBar.setClosedCaptionVisible(false);
        }

        // initialize ad controls
        mAdControlsBar = new PlayerControlsBar(getView().findViewById(R.id.ad_controls_container), new PlayerControlsBar.ControlsListener() {
            @Override
            public final void onBackClicked() {
                mVideoPlayerActivityListener.onBackClicked();
            }

            @Override
            public final void onPlayButtonClicked(boolean playbackStopped, long currentTime) {
                String.format("AdControlsBar onPlayButtonClicked(%b)", playbackStopped);
                Logger.debug();
                // Pauses only while an ad plays; any other press resumes playback and reports play
                // for the ad break at mCurrentAdBreakIndex.
                if (mIsAdPlaying.get() && playbackStopped) {
                    // Reporting when we pause playback
                    Analytics.pauseSession();
                    Analytics.trackPause();
                    // stop playback and handle UI state changes
                    mHasUserPausedPlayback = true;
                    mVideoPlayer.setPlayWhenReady(false);
                    return;
                }

                // The content is cast to Video and the break is looked up in the stream's own
                // list, so this resume path expects VOD content.
                Analytics.trackAdPlayback(getActivity(), (Video) mVideoContent);
                Analytics.trackResume(getActivity());

                // Throws IndexOutOfBoundsException when the index is past the stream's ad breaks.
                IAdBreak adBreak = mVideoStream.getAdBreaks().get(mCurrentAdBreakIndex);
                Analytics.trackAdBreakPlay(getActivity(), adBreak.getType(), mVideoContent.getId());
                // resume playback
                mHasUserPausedPlayback = false;
                mVideoPlayer.setPlayWhenReady(true);
            }

            @Override
            public final void onClosedCaptionToggled(boolean toggled) {
                String.format("onClosedCaptionButtonClicked(%b)", toggled);
                Logger.debug();
                if (toggled) {
                    mSubtitles.setVisibility(View.VISIBLE);
                } else {
                    mSubtitles.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onSeekTo(long seekPosition, long ignored) {
            }

            @Override
            public final void onSeekStarted() {
            }

            // Both visibility callbacks keep the click-through button hidden; onAdProgress makes
            // it visible again when the current ad has a click-through.
            @Override
            public final void onControlsHidden() {
                mVideoPlayerActivityListener.hideControls();
                mAdButton.setVisibility(View.GONE);
            }

            @Override
            public final void onControlsShown() {
                mVideoContent.isLiveVideo();

                mAdButton.setVisibility(View.GONE);
                mVideoPlayerActivityListener.showControls();
            }
        });

        // ad playback cannot be seeked
        if (mAdControlsBar.mSeekBar != null) {
            // Ad positions cannot be changed by the user, so the ad seek bar is disabled and the
            // bar starts hidden until a break begins.
            mAdControlsBar.mSeekBar.setEnabled(false);
        }
        mAdControlsBar.hide();

        // hide the ad seek and time controls for Live Video
        if (mVideoContent.isLiveVideo()) {
            // For live content only the bar's back and caption parts stay visible during ads.
            mAdControlsBar.mSeekBar.setVisibility(View.INVISIBLE);
            mAdControlsBar.mPlayButton.setVisibility(View.INVISIBLE);
            mAdControlsBar.mCurrentTimeTextView.setVisibility(View.INVISIBLE);
            mAdControlsBar.mEndTimeTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        Logger.debug();

        // Keeps the screen awake while this fragment is in front; onPause undoes it.
        if (getActivity() instanceof BaseVideoPlayerActivity) {
            ((BaseVideoPlayerActivity) getActivity()).toggleKeepScreenOn(true);
        }

        // After the disconnect the play button is updated instead of resuming; otherwise playback
        // resumes unless the user paused it.
        if (mIsDisconnectedFromCC) {
            if (mVideoControlsBar != null) {
                mVideoControlsBar.updatePlayButton(false);
            }
        } else {
            resumePlayback();
        }

        // track analytics
        Analytics.startVideoTracking(getActivity(), mVideoContent);
        // Analytics sessions restart on each resume because onPause stops tracking.
        Analytics.startPlayerSession(getActivity(), mVideoContent, mVideoStream, mVideoPlayerViewModel);
        // When the fragment resumes mid-break, the ad break start is reported again with the
        // stored index so the host and analytics return to ad state.
        if (mIsAdPlaying.get()) {
            hideProgressBar();
            // Catches a break index that is missing from the stream list; for a missing index
            // getAdBreak itself returns null rather than throwing.
            try {
                if (!mVideoContent.isLiveVideo()) {
                    Analytics.trackAdPlayback(getActivity(), (Video) mVideoContent);
                }
                mAdControlsBar.updatePlayButton(true);
                // Resolved against the live or stream list, depending on the content.
                IAdBreak adBreak = getAdBreak(mCurrentAdBreakIndex);
                mVideoPlayerActivityListener.onAdBreakStarted(adBreak.getPosition().getValue(), mVideoContent.getId());
                Analytics.trackAdBreakPlay(getActivity(), adBreak.getType(), mVideoContent.getId());
            } catch (IndexOutOfBoundsException e) {
                String.format("onResume() - current adBreak index (%d) does not exist in stream response for video id: %s", mCurrentAdBreakIndex, mVideoContent.getId());
                Logger.error();
            }
        } else {
            if (!mVideoContent.isLiveVideo()) {
                Analytics.trackContentPlayback(getActivity(), mVideoContent);
            }
        }
        super.onResume();
    }

    /**
     * Returns the break at the given index from the live list for live content or from the stream
     * list otherwise, and null when the index is out of range, including negative.
     */
    private IAdBreak getAdBreak(int adBreakId) {
        try {
            if (mVideoContent.isLiveVideo()) {
                return mLiveStreamAdBreaks.get(adBreakId);
            }
            return mVideoStream.getAdBreaks().get(adBreakId);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public void onPause() {
        Logger.debug();

        if (getActivity() instanceof BaseVideoPlayerActivity) {
            ((BaseVideoPlayerActivity) getActivity()).toggleKeepScreenOn(false);
        }

        // stop playback
        stopPlayback();

        // untrack analytics
        Analytics.stopTracking();

        // Stops the progress runnable and hides the loading bar; onPlayerStateChanged starts the
        // runnable again once the player is ready.
        cancelProgressTracking();

        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.info();
        super.onStop();
    }

    /**
     * Runs before onDestroy; the player is only paused and ended out of ad state here, and is kept
     * for onDestroy to release.
     */
    @Override
    public void onDestroyView() {
        Logger.debug();

        // reset on fragment disconnect
        mIsDisconnectedFromCC = false;

        // suspend playback
        suspendPlayback();

        // release controls
        if (mVideoControlsBar != null) {
            mVideoControlsBar.release();
        }
        if (mAdControlsBar != null) {
            mAdControlsBar.release();
        }

        // Nulled so that showProgressBar and hideProgressBar do nothing until a new view is
        // created.
        mProgressBar = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.debug();

        // untrack analytics
        Analytics.endContentTracking();
        Analytics.stopTracking();
        Analytics.releaseTracking();

        // Releases the ExoPlayer instance and drops the reference; afterwards every method that
        // reads mVideoPlayer needs a new player from surfaceCreated.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.mProgressRunnableStarted = false;
            mVideoPlayer.mRenderSurface = null;
            mVideoPlayer.mExoplayer.release();
            mVideoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.debug();
        super.onDetach();
    }

    /* VIDEO CONTENT & COVER IMAGE */

    @Override
    public final void setVideoData(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel videoPlayerViewModel) {
        // Called from onCreate, before any player exists; the resume position computed here is
        // applied later by surfaceCreated.
        mVideoContent = videoContent;
        mVideoStream = videoStream;
        mVideoPlayerViewModel = videoPlayerViewModel;

        // Without a signed-in affiliate the resume point comes from the local bookmark store; with
        // one it comes from the content model.
        if (AffiliateManager.getInstance().getSignedInAffiliate(getActivity()) == null) {
            // check if there is a bookmarked playback position...if so, attempt to resume playback from it
            boolean hasBookmark = false;


            // A missing bookmark leaves mResumePositionMilliseconds at 0, so playback starts from
            // the beginning.
            if (MyVideosManager.getInstance().getBookmark(mVideoPlayerViewModel.getId()) != null) {
                hasBookmark = true;
            }
            if (hasBookmark) {
                long newPosition = MyVideosManager.getInstance().getBookmarkPosition(mVideoPlayerViewModel.getId());
                String.format("Resuming video at position: %dms in content-time", newPosition);
                Logger.debug();
                // Bookmarks hold content time; the player seeks in stream time, where earlier ad
                // breaks shift the position later.
                mResumePositionMilliseconds = mVideoStream.convertContentTimeToStreamTimeInMs(newPosition);
            }
        } else {
            // check if localized resume position is available...if so, attempt to resume playback from playback position
            if (mVideoContent != null && mVideoContent.getResumePositionPercent() < 1) {
                // we should have a cached resume position - retrieve it
                long newPosition = mVideoContent.getResumePositionMilliseconds();
                String.format("Resuming video at position: %dms in content-time", newPosition);
                Logger.debug();
                // Runs only while less than the whole of the content is marked as watched;
                // otherwise playback begins from the start.
                mResumePositionMilliseconds = mVideoStream.convertContentTimeToStreamTimeInMs(newPosition);

            } else {
                // attempt to begin playback immediately
                resumePlayback();
            }
        }
    }

    /* PLAYBACK MANAGEMENT */

    @Override
    public final void stopPlayback() {
        // stop video player
        if (mVideoPlayer != null) {
            // Pauses first, then stops, so the player cannot start again on its own once it is
            // restarted.
            mVideoPlayer.setPlayWhenReady(false);
            mVideoPlayer.stop();
        }
    }

    /**
     * Unlike stopPlayback, the player is only paused; any open ad break is also closed so its end
     * event is sent.
     */
    @Override
    public final void suspendPlayback() {
        Logger.debug();
        // pause video player
        if (mIsVideoPlaying) {
            mVideoPlayer.setPlayWhenReady(false);
        }
        // Stopping the progress runnable here also means no heartbeat runs while suspended.
        cancelProgressTracking();

        Logger.debug();
        // Hides the ad bar whether or not a break is running.
        resetAdControlsAutoHide();
        if (mIsAdPlaying.get()) {
            endAdBreak();
        }
    }

    /**
     * Hides both bars, clears the ad flag, sends the ad break end for mCurrentAdBreakIndex and
     * tells the listener the break stopped.
     */
    private void endAdBreak() {
        mVideoControlsBar.hide();
        Logger.info();
        resetAdControlsAutoHide();

        // Cleared before the end event so that callbacks that follow treat the player as in
        // content.
        mIsAdPlaying.set(false);

        sendAdBreakEndEvent();
        mVideoPlayerActivityListener.onAdBreakStopped();
    }

    @Override
    public final void resumePlayback() {
        // resume video playback if it has not been paused by user through pause button
        if (mHasUserPausedPlayback) {
            // update control bar to pause state
            mVideoControlsBar.updatePlayButton(true);
        } else {
            // resume video player
            if (mVideoPlayer != null) {
                // No effect before surfaceCreated has built the player.
                mVideoPlayer.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Both bars take the same visibility; during an ad the change also goes to MoatTracker as a
     * volume event.
     */
    @Override
    public final void setControlsVisible(boolean visible) {
        if (mVideoControlsBar != null) {
            mVideoControlsBar.setVisible(visible);
        }
        if (mAdControlsBar != null) {
            mAdControlsBar.setVisible(visible);
            // Volume is the music stream level, or -1 when the activity has no AudioManager; the
            // position is the stream position cut to an int.
            if (mIsAdPlaying.get()) {
                double volume = -1;
                BaseVideoPlayerActivity activity = ((BaseVideoPlayerActivity) getActivity());
                if (activity.getAudioManager() != null) {
                    volume = activity.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                MoatTracker.trackEvent(Long.valueOf(mVideoPlayer.mExoplayer.getCurrentPosition()).intValue(), MoatAdEventType.AD_EVT_VOLUME_CHANGE, volume);
            }
        }
    }

    /* PLAYBACK CONTROLS */

    @Override
    public final long getPlaybackPosition() {
        // Returns content time; with no player the position 0 is converted as well.
        long position = 0;
        if (mVideoPlayer != null) {
            position = mVideoPlayer.mExoplayer.getCurrentPosition();
        }
        return mVideoStream.convertStreamTimeToContentTimeInMs(position);
    }

    @Override
    public final void onControlsAutoHide(boolean isAutoHideAction) {
        // While an ad plays the ad bar is shown again rather than hidden, so the ad controls stay
        // on screen.
        if (mIsAdPlaying.get()) {
            if (mAdControlsBar != null) {
                mAdControlsBar.show(false);
            }
        } else {
            // normal auto hide behavior
            resetAdControlsAutoHide();
        }
    }

    /**
     * Sets the bar's auto-hide flag before hiding it; endAdBreak, suspendPlayback and
     * onMediaProgress use it to close the ad bar.
     */
    private void resetAdControlsAutoHide() {
        if (mAdControlsBar != null) {
            // manually set flag
            mAdControlsBar.mIsAutoHide = true;
            mAdControlsBar.hide();
        }
    }

    /* PROGRESS BAR DISPLAY */

    final void showProgressBar() {
        // Visibility is only written when it changes; the null check covers calls after
        // onDestroyView.
        if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /* PLAYBACK PROGRESS */

    private long mPreviousContentTimeUpdate;
    /**
     * Seconds of content actually watched, counted in steps of at most one second; it picks which
     * content beacons fire.
     */
    private long mTotalContentTimeProgressed;
    /**
     * Last whole stream second handled by onPlayheadUpdate; -1 until the first update after the
     * fragment is created.
     */
    private long mOldPlayheadPositionSeconds = -1;

    /**
     * Shared by content and ad progress callbacks; sends Ping API requests, reports progress once
     * per second, counts watched content seconds and fires content beacons.
     */
    private void onPlayheadUpdate(long currentStreamTime, long totalStreamTime) {
        // Content time removes ad durations; for example with a 30 s break at the start, stream
        // 40000 ms becomes 10000 ms.
        Long currentContentTime = mVideoStream.convertStreamTimeToContentTimeInMs(currentStreamTime);
        Long timeRemaining = -1L;
        // An unknown total (0) leaves timeRemaining at -1.
        if (totalStreamTime > 0) {
            timeRemaining = TimeUtils.toSeconds(totalStreamTime - currentStreamTime);
        }

        // Long division truncates before rounding, so 2999 ms gives second 2.
        long secondsUpdate = Math.round(currentStreamTime / SECOND_IN_MILLISECONDS);
        // Exact player time in seconds, for example 2999 ms gives 2.999, used for the Ping API.
        double playerTime = (double) currentStreamTime / SECOND_IN_MILLISECONDS;

        // Both flags are true only on the first update: isStart for a fresh start, isLoadResume
        // when surfaceCreated seeked to a resume point.
        boolean isStart = (mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds == 0);
        boolean isLoadResume = (mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds != 0);
        // Set by onSeekStarted and cleared at the end of this method, so it holds for exactly one
        // update after a user seek.
        boolean isSeek = (mPositionBeforeSeek != 0);

        // perform UpLynk request(s) if we're on first callback of video playback
        if (isStart) {
            // A fresh start sends one START ping; a resume sends START and then SEEK from 0.
            sendPingRequest(playerTime, UplynkEventType.START, null);
        } else if (isLoadResume) {
            sendPingRequest(playerTime, UplynkEventType.START, null);
            sendPingRequest(playerTime, UplynkEventType.SEEK, 0L);
        } else if (isSeek) {
            // The seek origin is sent in whole seconds, for example 65400 ms becomes 65.
            long fromTime = Math.round(mPositionBeforeSeek / SECOND_IN_MILLISECONDS);
            sendPingRequest(playerTime, UplynkEventType.SEEK, fromTime);
        } else if (mPingApiNextTimeInSeconds != -1.0 && playerTime >= mPingApiNextTimeInSeconds) {
            // Periodic ping, sent only once a Ping API response has set the next due time;
            // sendPingRequest sets it back to -1 until the next response.
            sendPingRequest(playerTime, UplynkEventType.NULL, null);
        }

        // update progress every second
        if (mOldPlayheadPositionSeconds != secondsUpdate) {

            // handle normal state playhead position
            mVideoPlayerActivityListener.onProgressUpdate(currentContentTime, mVideoDurationInCT, timeRemaining);

            // Stream and content positions in seconds, passed to the content beacon report.
            double adjustSst = TimeUtils.toSeconds(currentStreamTime);
            double adjustCt = TimeUtils.toSeconds(currentContentTime);

            // track current playback progress of content
            if (!mVideoContent.isLiveVideo()) {
                // Whole seconds since the previous update; for example 10 to 11 gives 1, while a
                // seek from 10 to 40 gives 30.
                long timeUpdateDelta = Math.abs(secondsUpdate - mPreviousContentTimeUpdate);
                String.format("TimeUpdateDelta: %s | PlayheadPositionSeconds: %s | ContentTime Progressed: %s", timeUpdateDelta, secondsUpdate, mTotalContentTimeProgressed);
                Logger.debug();

                // ensure that interval delta is not off by more than 1 second before adding to time progressed
                mPreviousContentTimeUpdate = secondsUpdate;
                // Only steps of 0 or 1 seconds outside ads are added, so seeks and ads do not
                // count as watched content, though the previous second is still updated.
                if (!mIsAdPlaying.get() && (timeUpdateDelta <= 1)) {
                    mTotalContentTimeProgressed += timeUpdateDelta;
                }
                // track content beacon firing if we have a match for current content time
                if (BeaconUtils.VIDEO_VIEW_TIMELINE.containsKey(mTotalContentTimeProgressed)) {
                    // Beacons fire at the timeline milestones in BeaconUtils.VIDEO_VIEW_TIMELINE,
                    // and after that at every multiple of 300 watched seconds, reported as
                    // progress 300.
                    fireContentBeacons(BeaconUtils.getTimelineProgress(mTotalContentTimeProgressed), adjustSst, adjustCt);
                } else if (mTotalContentTimeProgressed > 0 && (mTotalContentTimeProgressed % 300) == 0) {
                    fireContentBeacons(300, adjustSst, adjustCt);
                }
            }
        }

        // report playback start if we're on first callback of video playback
        if ((mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds == 0)) {
            // Reported only on the first update of a fresh start, not after a resume seek.
            mVideoPlayerActivityListener.onPlaybackStarted(currentContentTime, mVideoDurationInCT);
        }
        // Updated after the checks above so that the first-update tests hold for the whole of the
        // first call.
        mOldPlayheadPositionSeconds = secondsUpdate;

        // clear playback resume time once played
        if (mResumePositionMilliseconds != 0) {
            // Clearing these makes the START and SEEK pings one-time events.
            mResumePositionMilliseconds = 0;
        }
        if (mPositionBeforeSeek != 0) {
            mPositionBeforeSeek = 0;
        }
    }

    /**
     * Feature flags from the API client; isBeaconFiringEnabled decides whether beacons are sent
     * over the network.
     */
    private FeatureFlags mFeatures;

    {
        // Instance initializer, run for every new fragment before the constructor body.
        mFeatures = ApiClient.getService(FeatureFlags.class);
    }

    /**
     * Sends the content beacons for the given progress once; nothing is sent for live content or
     * during ads.
     */
    private void fireContentBeacons(int progress, double adjustedSst, double adjustedCt) {
        // fire beacons for reported content progress to beacon servers
        if (!mVideoContent.isLiveVideo() && !mIsAdPlaying.get()) {
            // obtain the beacons for the reported content view progress
            List<IBeacon> uplynkContentBeacons = BeaconUtils.getContentBeacons(mVideoStream, progress);
            // No beacons for this progress means nothing is marked or reported.
            if (uplynkContentBeacons.isEmpty()) {
                Logger.warn();
                return;
            } else if (mFeatures.isBeaconFiringEnabled() && !BeaconUtils.haveContentBeaconsFired(mVideoStream, uplynkContentBeacons)) {
                // fire all Uplynk beacons
                BeaconUtils.fireBeacons(uplynkContentBeacons);
            }
            // Beacons are marked as fired even when firing is switched off, so switching it on
            // later does not send them late.
            BeaconUtils.markContentBeaconsFired(mVideoStream, uplynkContentBeacons);

            // Runs on every call that found beacons, including when they had already fired.
            StreamReporter.sendFirstBeacon(getActivity(), uplynkContentBeacons, mVideoStream, mVideoContent, adjustedSst, adjustedCt);
        }
    }

    /* ERROR HANDLING */

    protected final void onVideoError(String error) {
        // suspend playback
        suspendPlayback();

        // propagate error back to listener
        if (mVideoPlayerActivityListener != null) {
            // Runs after suspendPlayback, so the listener receives the error with the player
            // paused and ad state closed.
            mVideoPlayerActivityListener.onPlaybackError(error);
        }
    }

    /* SEEK-TO MANAGEMENT */

    protected final void seekPlayerToPosition(long seekTime) {
        // Takes stream time; resumes playback, shows the content bar and reports the target to the
        // listener in content time.
        String.format("seekPlayerToPosition: %dms", seekTime);
        Logger.debug();

        // seek player to previous/next position
        mVideoPlayer.seekTo(seekTime);

        // ensure playback resumes immediately if it was previously playing
        mVideoPlayer.setPlayWhenReady(true);
        // Passing true to show is also used after seeks to show the bar; onSeekStarted passes
        // false.
        mVideoControlsBar.show(true);

        // propagate seek-to time to player listener
        long seekPositionInCT = mVideoStream.convertStreamTimeToContentTimeInMs(seekTime);
        // The listener receives content time, for example stream 70000 ms after a 30 s break
        // becomes 40000 ms.
        mVideoPlayerActivityListener.onSeekCompleted(seekPositionInCT, mVideoDurationInCT);
    }

    /**
     * Flags the redirect, then seeks to the break start; the flag makes onMediaProgress continue
     * to mSeekPositionInST when the break ends.
     */
    protected final void seekToAdBreak(IAdBreak adBreak) {
        Logger.info();

        // flag ad-break as active
        mLastActiveAdBreakPlaying = true;
        // The start time is in seconds and the cast drops its fraction, so 120.8 s seeks to 120000
        // ms.
        long seekPosition = TimeUtils.toMillis(((long) adBreak.getStartTime()));
        seekPlayerToPosition(seekPosition);
    }

    /* ADVERTISING MANAGEMENT */

    private void onAdClickThrough(IAdBreak adBreak, long currentStreamTime, View view) {
        // Uses the ad at the position stored when the click listener was set, so the ad is the one
        // playing at the break start.
        if (adBreak.getAdFromStreamPosition(currentStreamTime) != null) {
            IAd adToTrack = adBreak.getAdFromStreamPosition(currentStreamTime);

            // only allow url redirects to be handled if we have a non-empty ad
            if (ClickThroughChecker.hasClickThrough(adToTrack)) {
                // track ad progress and send to beacons
                String.format("Ad click-through detected for ad: %d", adToTrack.getIndexInAdBreak());
                Logger.debug();

                // The first click-through beacon gives the URL to open; the click-tracking beacons
                // are fired and sent as events before the browser opens.
                List<IBeacon> clickThroughBeacons = adToTrack.getClickThroughBeacon();
                List<IBeacon> clickTrackingBeacons = BeaconUtils.getClickTrackingBeacons(adToTrack);


                // get active click-through beacon url to open requested URL
                String clickThroughUrl = clickThroughBeacons.get(0).getBeaconUrl();
                // An ad with no click-through URL opens nothing and fires no beacons.
                if (adToTrack != null && clickThroughUrl != null) {
                    // fire valid click-tracking beacons from beacon servers
                    BeaconUtils.fireBeacons(adToTrack.getClickTrackingBeacons());
                    // Marks the click-tracking beacons as fired after firing them.
                    BeaconUtils.markClickTrackingBeaconsFired(adToTrack, clickTrackingBeacons);
                    FragmentActivity activity = getActivity();
                    // Sends one BeaconEvent per click-tracking beacon through the session's beacon
                    // sender, carrying the ad, break, stream position and content.
                    if (clickTrackingBeacons != null && !clickTrackingBeacons.isEmpty()) {
                        for (IBeacon beacon : clickTrackingBeacons) {
                            BeaconEvent beaconEvent = new BeaconEvent();
                            beaconEvent.beacon = beacon;
                            beaconEvent.videoStream = mVideoStream;
                            beaconEvent.ad = adToTrack;
                            beaconEvent.adBreak = adBreak;
                            beaconEvent.currentStreamPosition = currentStreamTime;
                            beaconEvent.content = mVideoContent;
                            Analytics.getEventSession(activity).createBeaconSender().send(beaconEvent);
                        }
                    }
                    // Opens the URL with ACTION_VIEW, which leaves playback to the lifecycle
                    // methods of this fragment.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl)));
                }
            } else {
                String.format("Clickthrough URL for current Ad could not be obtained for stream position: %d", currentStreamTime);
                Logger.error();
            }
        }
    }


    /**
     * Fires a break's impression beacons once per break, skipped for live content; each beacon is
     * also sent as a BeaconEvent.
     */
    private void sendImpressionBeacons(IAdBreak adBreak, long currentStreamPosition) {
        if (mVideoContent.isLiveVideo()) {
            return;
        }
        // send all impression beacons immediately to respective server
        if (adBreak.getImpressionBeacons() != null) {
            // Empty lists and lists already marked fired send nothing, so calling this on every
            // break start does not send twice.
            List<IBeacon> adBreakImpressions = adBreak.getImpressionBeacons();
            if (!adBreakImpressions.isEmpty() && !BeaconUtils.haveImpressionBeaconsFired(adBreak, adBreakImpressions)) {
                // fire all beacons
                if (mFeatures.isBeaconFiringEnabled()) {
                    // When firing is switched off the beacons are still marked and events still
                    // sent.
                    BeaconUtils.fireBeacons(adBreakImpressions);
                }
                BeaconUtils.markImpressionBeaconsFired(adBreak, adBreakImpressions);
                FragmentActivity activity = getActivity();
                double streamPosition = currentStreamPosition;
                if (adBreakImpressions != null && !adBreakImpressions.isEmpty()) {
                    for (IBeacon beacon : adBreakImpressions) {
                        BeaconEvent beaconEvent = new BeaconEvent();
                        beaconEvent.beacon = beacon;
                        beaconEvent.videoStream = mVideoStream;
                        beaconEvent.adBreak = adBreak;
                        beaconEvent.currentStreamPosition = streamPosition;
                        beaconEvent.content = mVideoContent;
                        AnalyticsSession session = Analytics.getEventSession(activity);
                        // A new BeaconSender is built from the session queue and attributes for
                        // each beacon.
                        BeaconSender sender = new BeaconSender(session.eventsQueue);
                        sender.clientAttributes = session.clientAttributes;
                        sender.productAttributes = session.productAttributes;
                        sender.send(beaconEvent);
                    }
                }
            }
        }
    }

    /**
     * Live and VOD content report the start with different events; VOD also passes the current
     * player position and autoplay flags.
     */
    private void sendAdBreakStartEvent(IAdBreak adBreak) {
        if (mVideoContent.isLiveVideo()) {
            Analytics.trackLiveStreamEvent(getActivity(), getString(R.string.analytics_t_ad_break_start), (LiveStream) mVideoContent, mVideoPlayerViewModel.isAutoPlayed());
        } else {
            Analytics.trackEvent(getActivity(), getString(R.string.analytics_t_ad_break_start), (Video) mVideoContent, mVideoStream, mVideoPlayer.mExoplayer.getCurrentPosition(), mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        // The live count is pre-incremented, so the first live break is pod 1; VOD uses
        // mConvivaAdPodIndex, the break index plus one.
        Analytics.trackAdBreakStart(getActivity(), (int) adBreak.getDuration(), adBreak.getPosition().getValue(), (mVideoContent.isLiveVideo() ? ++mLiveStreamAdBreakCount : mConvivaAdPodIndex));
    }

    private void sendAdBreakEndEvent() {
        // Analytics ad break tracking ends even when the break index cannot be resolved.
        Analytics.endAdBreakTracking();

        // A missing break skips the end event without failing.
        IAdBreak currentAdBreak = getAdBreak(mCurrentAdBreakIndex);
        if (currentAdBreak != null) {
            // Uses the same pod number as the start event: the live count without increment, or
            // mConvivaAdPodIndex.
            Analytics.trackAdBreakEnd(getActivity(), (int) currentAdBreak.getDuration(), currentAdBreak.getPosition().toString(), (mVideoContent.isLiveVideo() ? mLiveStreamAdBreakCount : mConvivaAdPodIndex));
        }
    }

    /* PLAYBACK DISCONNECT STATE */

    /**
     * Helper method that kills progress handlers
     */
    private void cancelProgressTracking() {
        // Removes pending ticks and drops the handler; a tick that is already running sees the
        // null handler and does not repost.
        Logger.debug();

        if (mProgressChangedHandler != null) {
            mProgressChangedHandler.removeCallbacks(mProgressChangedRunnable);
            // Nulling the handler is what stops the runnable, as it reposts only while the handler
            // exists.
            mProgressChangedHandler = null;
        }


        hideProgressBar();
    }

    /**
     * Builds a Ping API URL from the stream's ping URL and queues it; the response can set the
     * next due time and, for live content, add or update ad breaks.
     */
    private void sendPingRequest(final double playerTime, final UplynkEventType eventType, final Long fromTime) {
        String pingUrl;
        try {
            // A stream without the vendor or ping attributes makes a link in this chain null; the
            // request is skipped.
            pingUrl = mVideoStream.getVendorAttributes().getUpLynk().getPingUrl();
        } catch (NullPointerException npe) {
            String.format("Unable to access pingUrl due to nonexistent stream attribute: %s", npe.getMessage());
            Logger.error();
            return;
        }

        // NULL marks a periodic ping, which carries no ev parameter.
        boolean hasEventType = !eventType.equals(UplynkEventType.NULL);

        // append all conditional parameters to Ping API string
        Uri.Builder uriBuilder = Uri.parse(pingUrl).buildUpon();
        if (hasEventType) {
            // Query parameters: ev when a type is set, playerTime always, ft only for seeks; for
            // example a periodic ping at 62.5 s adds only playerTime=62.5.
            uriBuilder.appendQueryParameter("ev", eventType.getValue());
        }
        // START always reports player time 0.0, even when playback starts from a resume point.
        uriBuilder.appendQueryParameter("playerTime", String.valueOf(eventType.equals(UplynkEventType.START) ? 0.0 : playerTime));
        if (fromTime != null) {
            uriBuilder.appendQueryParameter("ft", fromTime.toString());
        }
        String uri = uriBuilder.build().toString();

        String.format("Sending Ping API request to: %s", uri);
        Logger.debug();
        // The request is asynchronous; the callbacks run later, after mPingApiNextTimeInSeconds
        // has been reset below.
        NetworkQueue.getInstance().add(ApiRequests.createJsonRequest(uri, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {

                // process response
                if (response.has("error")) {
                    String.format("Error sending Ping API request: %s", response.optString("error"));
                    Logger.error();
                } else if (!response.has("next_time")) {
                    Logger.error();
                } else {
                    // next_time is in seconds of player time; onPlayheadUpdate sends the next
                    // periodic ping once the player reaches it.
                    mPingApiNextTimeInSeconds = response.optDouble("next_time");
                    // For live content a next_time of -1 is replaced by the current content
                    // position plus 3 seconds, so live pings keep coming.
                    if (mPingApiNextTimeInSeconds == -1 && mVideoContent.isLiveVideo()) {
                        mPingApiNextTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(getPlaybackPosition()) + TimeUnit.SECONDS.toSeconds(3);

                    }

                    // Live responses can list ad breaks; each is parsed into an AdBreak through a
                    // Gson map and merged into the live list by start time.
                    if (mVideoContent.isLiveVideo() && response.has("ads")) {
                        try {
                            JSONObject adData = response.getJSONObject("ads");
                            if (adData != null) {
                                JSONArray adBreaks = adData.getJSONArray("breaks");
                                if (adBreaks != null) {
                                    for (int i = 0; i < adBreaks.length(); i++) {
                                        String adBreakJSON = adBreaks.get(i).toString();
                                        // Gson parses the break into a raw Map, the form the
                                        // AdBreak constructor takes.
                                        Map map = new Gson().fromJson(adBreakJSON, Map.class);
                                        AdBreak adBreak = new AdBreak(map);
                                        boolean updateExisting = false;
                                        boolean addNew = true;

                                        // Breaks are matched by start time: a match is never added
                                        // twice, and a match that now has a break end updates the
                                        // player range.
                                        Iterator it = mLiveStreamAdBreaks.iterator();
                                        while (it.hasNext()) {
                                            IAdBreak current = (IAdBreak) it.next();
                                            if (current.getStartTime() != adBreak.getStartTime()) {
                                                continue;
                                            }
                                            if (adBreak.getBreakEnd() != null) {
                                                updateExisting = true;
                                            }
                                            addNew = false;
                                            break;
                                        }

                                        // Second values become milliseconds, for example 12.5 s
                                        // becomes 12500; like the ranges built in surfaceCreated,
                                        // the second value is the duration.
                                        long startTime = Math.round(SECOND_IN_MILLISECONDS * adBreak.getStartTime());
                                        long endTime = Math.round(SECOND_IN_MILLISECONDS * adBreak.getDuration());

                                        // Sets the end of every player range with the same start
                                        // millisecond.
                                        if (updateExisting && mVideoPlayer != null) {
                                            VideoPlayer.AdBreakRange range = new VideoPlayer.AdBreakRange(startTime, endTime);
                                            List<VideoPlayer.AdBreakRange> breaks = mVideoPlayer.mAdBreaks;
                                            Iterator it1 = breaks.iterator();
                                            while (it1.hasNext()) {
                                                VideoPlayer.AdBreakRange currentRange = (VideoPlayer.AdBreakRange) it1.next();
                                                if (currentRange.startTime != range.startTime) {
                                                    continue;
                                                }
                                                currentRange.endTime = range.endTime;
                                            }
                                        }

                                        // New breaks go to the live list and, if a player exists,
                                        // to its ad ranges so the player can report them.
                                        if (addNew) {
                                            mLiveStreamAdBreaks.add(adBreak);

                                            if (mVideoPlayer != null) {
                                                VideoPlayer.AdBreakRange range = new VideoPlayer.AdBreakRange(startTime, endTime);
                                                List<VideoPlayer.AdBreakRange> breaks = mVideoPlayer.mAdBreaks;
                                                if (breaks != null) {
                                                    breaks.add(range);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    String.format("Error sending Ping API request...code (%d), response: %s", error.networkResponse.statusCode, error.networkResponse.toString());
                    Logger.error();
                } else {
                    String.format("Error sending Ping API request - %s", error.getMessage());
                    Logger.error();
                }
            }
        }));

        // reset next time for manually checking every second
        mPingApiNextTimeInSeconds = -1;
    }

    /* EXOPLAYER EVENT LISTENERS */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Builds the player on the first surface only; later surfaces, such as after returning
        // from the background, reuse the same player and only rebind the surface.
        Logger.debug();
        // create video player seek bounds
        if (mVideoPlayer == null) {
            // Ad ranges in milliseconds are built from the stream's break list, for example start
            // 600.25 s and duration 90 s give 600250 and 90000.
            List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();
            List<VideoPlayer.AdBreakRange> adBreakRanges = new ArrayList<>();
            for (IAdBreak adBreak : adBreaks) {
                long adBreakStartMilli = Math.round(SECOND_IN_MILLISECONDS * adBreak.getStartTime());
                long adBreakDurationMilli = Math.round(SECOND_IN_MILLISECONDS * adBreak.getDuration());
                adBreakRanges.add(new VideoPlayer.AdBreakRange(adBreakStartMilli, adBreakDurationMilli));
                String.format("Ad Break - start: %sms, duration: %sms",
                        adBreakStartMilli, adBreakDurationMilli);
                Logger.debug();
            }
            // create video player for video content
            String playUrl;
            mVideoContent.getSsdaiPlayLink();
            Logger.info();
            // The player uses the stream's SSDAI URL.
            playUrl = mVideoStream.getSsdaiStreamUrl();
            String.format("Video stream url: %s", playUrl);
            Logger.debug();
            // The fragment registers as player listener and as the ID3 metadata listener, so
            // metadata goes to logMessage.
            mVideoPlayer = new VideoPlayer(getContext(), playUrl, adBreakRanges);
            mVideoPlayer.mListeners.add(this);
            mVideoPlayer.id3MetadataListener = this;

            // seek to playback time if required
            if (mResumePositionMilliseconds != 0) {
                String.format("Resuming playback at %dms in stream-time", mResumePositionMilliseconds);
                Logger.debug();
                // The seek happens before prepare, so playback starts at the resume point.
                mVideoPlayer.seekTo(mResumePositionMilliseconds);
            }

            // Preparation waits for the block below, which runs once per new player.
            mPlayerRequiresPreparation = true;
        }

        // handle player preparation
        if (mPlayerRequiresPreparation) {
            // Format and renderer are cleared before prepare, which sets them again.
            mVideoPlayer.mVideoFormat = null;
            mVideoPlayer.mVideoRenderer = null;
            mVideoPlayer.prepare();
            mPlayerRequiresPreparation = false;
        }

        // bind player with rendering surface
        mVideoPlayer.mRenderSurface = holder.getSurface();
        // The surface must be stored on the player before attachSurface is called.
        mVideoPlayer.attachSurface();

        // resume playback in case it was paused
        if (mIsDisconnectedFromCC) {
            // disconnect is complete - turn off disconnect flag
            mIsDisconnectedFromCC = false;
            // After a disconnect the player stays paused, and the flag is cleared so later
            // surfaces resume as usual.
            mVideoPlayer.setPlayWhenReady(false);
        } else {
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Always allows playback in this fragment.
     */
    @Override
    public boolean isVideoPlaybackAllowed() {
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the surface but keeps the player, so surfaceCreated can rebind the next surface
        // without preparing again.
        if (mVideoPlayer != null) {
            mVideoPlayer.mRenderSurface = null;
            mVideoPlayer.mExoplayer.clearVideoSurface();
        }
    }

    /**
     * On READY the duration, seek markers and progress runnable are set up; on ENDED with play
     * requested, tracking ends and completion is reported.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String.format("player state changed - playWhenReady: %b, playbackState: %d", playWhenReady, playbackState);
        Logger.debug();

        // display video content duration in UI once player has been prepared
        Analytics.trackPlayerState(getActivity(), playWhenReady, playbackState, mIsAdPlaying.get());
        if (playbackState == ExoPlayer.STATE_READY) {
            // An unset duration, as in some live streams, is treated as 0.
            mVideoDuration = mVideoPlayer.mExoplayer.getDuration() == C.TIME_UNSET ? 0 : mVideoPlayer.mExoplayer.getDuration();
            // The content-time duration drives the controls bar and the progress reports.
            mVideoDurationInCT = mVideoStream.convertStreamTimeToContentTimeInMs(mVideoDuration);
            mVideoControlsBar.setDuration(mVideoDurationInCT);

            if (!mVideoContent.isLiveVideo()) {
                // mark ad break positions on the seek bar as fractions of the content duration
                long durationInCT = mVideoDurationInCT;
                Logger.debug();
                // Markers are fractions of the content duration; a break at content 300 s in 1200
                // s gives 0.25, and values above 1 are clamped to 1.
                float durationSeconds = (float) durationInCT / SECOND_IN_MILLISECONDS;
                List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();
                if (mVideoStream != null && !adBreaks.isEmpty() && durationInCT != 0L) {
                    ArrayList<Float> seekPositions = new ArrayList<>();
                    for (int i = 0; i < adBreaks.size(); i++) {
                        Double startTime = adBreaks.get(i).getStartTime();
                        float markerPosition = mVideoStream.convertStreamTimeToContentTime(startTime).floatValue() / durationSeconds;
                        if (markerPosition > 1.0F) {
                            markerPosition = 1.0F;
                        }
                        // Breaks with zero duration get no marker.
                        if (adBreaks.get(i).getDuration() > 0.0) {
                            seekPositions.add(markerPosition);
                        }
                    }
                    // Only runs for VOD content with a nonzero duration and at least one ad break.
                    mVideoControlsBar.mSeekBar.setMarkers(seekPositions);
                }
            }

            // ready to play video
            if (playWhenReady) {
                // reporting Analysis for video play

                mVideoPlayerActivityListener.onPlaybackReady(mVideoStream);

                Logger.debug();

                // update progress tracking
                cancelProgressTracking();
                // -1 matches no real position, so the first tick never counts as frozen.
                mProgressChangedLastCheckTime = -1;
                mProgressChangedRunnable = new Runnable() {
                    @Override
                    public final void run() {

                        // Content-time position, compared across ticks to detect buffering.
                        long currentTime = getPlaybackPosition();

                        // True on ticks 30, 60, 90 and so on; tick 0 is skipped by the first test.
                        boolean isIntervalHalfMinute = mHeartBeatCounter / HALF_MINUTE_IN_SECONDS >= 1
                                && mHeartBeatCounter % HALF_MINUTE_IN_SECONDS == 0;

                        // send heartbeat analytics every half minute
                        if (isIntervalHalfMinute) {
                            if (mVideoContent.isLiveVideo()) {
                                Context context = getActivity();
                                IVideoContentModel videoContent = mVideoContent;
                                Analytics.TrackingEvent trackingEvent = new Analytics.TrackingEvent();
                                trackingEvent.context = context;
                                trackingEvent.eventName = context.getString(R.string.analytics_t_timer_live_stream);
                                // Live heartbeats carry access type, access content and the
                                // network code with a -live suffix as title.
                                HashMap<String, Object> eventInfo = Analytics.TrackingEvent.addDefaultAttributes(context, new HashMap<String, Object>());
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_access_type),
                                        videoContent.isAuthenticated() ? context.getString(R.string.analytics_t_authenticated_visit)
                                        : context.getString(R.string.analytics_t_non_authenticated_visit));
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_access_content),
                                        videoContent.isAuthenticated() ? context.getString(R.string.analytics_t_authenticated_content)
                                        : context.getString(R.string.analytics_t_non_authenticated_content));
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_title),
                                        videoContent.getPrimaryNetworkCode().toLowerCase() + "-live");
                                trackingEvent.eventInfo = eventInfo;
                                Analytics.trackEvent(trackingEvent);
                            } else {
                                Context context = getActivity();
                                Video video = (Video) mVideoContent;
                                VideoStream videoStream = mVideoStream;
                                // The tick count picks the segment value through
                                // Analytics.getSegment.
                                long heartBeatCount = mHeartBeatCounter;
                                Analytics.TrackingEvent trackingEvent = new Analytics.TrackingEvent();
                                trackingEvent.context = context;
                                trackingEvent.eventName = context.getString(R.string.analytics_t_timer_vod);
                                HashMap<String, Object> eventInfo = Analytics.TrackingEvent.addDefaultAttributes(context, new HashMap<String, Object>());
                                // An empty name is sent when no affiliate is signed in.
                                eventInfo.put(context.getString(R.string.analytics_dlv_mso_name),
                                        AffiliateManager.getInstance().getSignedInAffiliate(context) == null ? ""
                                        : AffiliateManager.getInstance().getSignedInAffiliate(context).getName());
                                eventInfo.put(context.getString(R.string.analytics_dlv_remote_type),
                                        context.getResources().getStringArray(R.array.analytics_dlv_remote_type_values)[0]);
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_title), video.getName().toLowerCase());
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_type), video.getTypeEnum());
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_access_type),
                                        video.isAuthenticated() ? context.getString(R.string.analytics_t_authenticated_visit)
                                        : context.getString(R.string.analytics_t_non_authenticated_visit));
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_show_name), video.getShow().getName());
                                eventInfo.put(context.getString(R.string.analytics_dlv_episode_number), video.getEpisodeNumber());
                                eventInfo.put(context.getString(R.string.analytics_dlv_network),
                                        video.getPrimaryNetwork().getCode().toLowerCase());
                                eventInfo.put(context.getString(R.string.analytics_dlv_season), video.getSeasonNumber());
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_id), video.getAdVideoId());
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_category),
                                        Analytics.join(video.getCategories(), "|"));
                                // Missing dates are sent as the text null.
                                String airDate = TimeUtils.formatDate(video.getPrimaryNetwork().getAirDate(), "yyyy-MM-dd");
                                String publicationDate = TimeUtils.formatDate(video.getLicense().getStartDate(), "yyyy-MM-dd");
                                eventInfo.put(context.getString(R.string.analytics_dlv_publication_date), publicationDate == null ? "null" : publicationDate);
                                eventInfo.put(context.getString(R.string.analytics_dlv_segment),
                                        Analytics.getSegment(videoStream, heartBeatCount));
                                eventInfo.put(context.getString(R.string.analytics_dlv_air_date), airDate == null ? "null" : airDate);
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_access_content),
                                        video.isAuthenticated() ? context.getString(R.string.analytics_t_authenticated_content)
                                        : context.getString(R.string.analytics_t_non_authenticated_content));
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_type),
                                        Analytics.getVideoTypeName(context, video.getTypeEnum()));
                                eventInfo.put(context.getString(R.string.analytics_dlv_video_keywords),
                                        video.getTags() != null ? com.annimon.stream.Stream.of(video.getTags()).collect(com.annimon.stream.Collectors.joining("|")) : null);
                                trackingEvent.eventInfo = eventInfo;
                                Analytics.trackEvent(trackingEvent);
                            }
                        }

                        // check if video progress is frozen on same playback position, indicating that video is buffering
                        if (!mIsAdPlaying.get()) {
                            Activity activity = getActivity();
                            // Runs only while the activity is present and not closing; isDestroyed
                            // is only checked on API 17 and later.
                            if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
                                // The same position on consecutive ticks counts as frozen: three
                                // equal readings, about two seconds, show the loading bar.
                                if (mProgressChangedLastCheckTime == currentTime) {
                                    mProgressChangedCounter++;
                                } else {
                                    mProgressChangedCounter = 0;
                                }
                                // The count is reset after showing the bar, so a long stall shows
                                // it again every two further ticks.
                                if (mProgressChangedCounter == 2) {
                                    Logger.warn();
                                    showProgressBar();
                                    mProgressChangedCounter = 0;
                                }
                            }
                        }
                        // Stored on every tick, including during ads, so the first content tick
                        // after an ad compares against a fresh value.
                        mProgressChangedLastCheckTime = currentTime;

                        // run task again in 1 second
                        if (mProgressChangedHandler != null) {
                            // The tick count only grows while the handler exists, that is, while
                            // tracking has not been cancelled.
                            mHeartBeatCounter++;
                            mProgressChangedHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(INTERVAL_IN_SECONDS));
                        }
                    }
                };
                // Created on the calling thread, so ticks run on the main thread.
                mProgressChangedHandler = new Handler();
                mProgressChangedHandler.post(mProgressChangedRunnable);
                // Any existing runnable was cancelled first, so only one runs at a time.
                showProgressBar();

                // Read by suspendPlayback to decide whether to pause the player.
                mIsVideoPlaying = true;
            } else {
                // playback stopped
                cancelProgressTracking();
                mIsVideoPlaying = false;
            }
            // The READY handling ends by hiding the loading bar whatever playWhenReady was.
            hideProgressBar();
        } else if (playWhenReady && playbackState == ExoPlayer.STATE_ENDED) {
            // Completion is handled only when play was requested, so a stopped player reaching the
            // end reports nothing.
            mIsVideoPlaying = false;
            cancelProgressTracking();

            // clear all tracked video analytics

            Analytics.endContentTracking();
            Analytics.stopTracking();
            Analytics.trackPlaybackComplete();

            // The listener hears of completion only after all tracking has ended.
            mVideoPlayerActivityListener.onPlaybackCompleted();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        String.format("onVideoSizeChanged(%d, %d, %d, %f)", width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        Logger.debug();
        // Aspect ratio is width times pixel ratio over height, for example 1920 by 1080 at ratio 1
        // gives 1.777; a height of 0 gives 1.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        mVideoFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public final void onBitrateChanged(long bitrateEstimate, float frameRate) {
        String.format("Bitrate changed %d", bitrateEstimate);
        Logger.debug();
        try {
            PlayerStateManager playerStateManager = Analytics.getPlayerStateManager();
            if (playerStateManager != null) {
                // The estimate is divided by 1000 before going to the player state manager, for
                // example 2500000 gives 2500 kbps; the frame rate is truncated to an int.
                playerStateManager.setBitrateKbps((int) (bitrateEstimate / SECOND_IN_MILLISECONDS));
                playerStateManager.setRenderedFrameRate((int) frameRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCaptionsChanged(List<Cue> cues) {
        // A null list is ignored and the subtitles keep their last cues.
        if (cues == null) return;

        String cuesString = "";
        for (Cue cue : cues) {
            if (!cuesString.isEmpty()) {
                cuesString += " | ";
            }
            cuesString += cue.text;
        }
        String.format("onCaptioningChange - cues: %s", cuesString);
        Logger.debug();
        // The cue text joined above only feeds the log; the view draws the cues.
        mSubtitles.setCues(cues);
    }

    @Override
    public final void onMediaProgress(long currentPosition, long bufferedPosition) {
        String.format("onMediaProgress - current position: %dms, buffered position: %dms", currentPosition, bufferedPosition);
        Logger.debug();
        // content progress while an ad break is flagged as playing means the ad break has ended
        if (mIsAdPlaying.get()) {
            Logger.debug();
            // A content progress event while the ad flag is set means the break has ended; the ad
            // state is closed here.
            Analytics.trackAdBreakComplete();
            boolean killEventWork = false;
            // Cleared first, so later callbacks take the content path.
            mIsAdPlaying.set(false);
            mVideoControlsBar.hide();

            // reset auto hide for video content only
            resetAdControlsAutoHide();
            mVideoPlayerActivityListener.onAdBreakEnded();


            // reset player seek position to cached content seek position and clear flag
            if (mLastActiveAdBreakPlaying) {
                Logger.debug();
                // A break reached by a forward seek hands over to the user's seek target, and this
                // content update is dropped at the end of the block because its position is before
                // the seek.
                seekPlayerToPosition(mSeekPositionInST);
                mLastActiveAdBreakPlaying = false;
                mAdBreakBeacons = null;
                killEventWork = true;
            }

            // Throws a NullPointerException when the break index is not in the list, since
            // getAdBreak returns null.
            getAdBreak(mCurrentAdBreakIndex).setActive(false);

            // send ad break end event
            sendAdBreakEndEvent();


            // remove live ad breaks that are inactive or already passed, along with their player ranges
            if (mVideoContent.isLiveVideo()) {
                // After a live break ends, a break is kept only if it is still active and both its
                // end and its break end (when known), in seconds taken to milliseconds, lie after
                // the current content time. Every other break is dropped, together with its player
                // range matched by start millisecond.
                for (Iterator<IAdBreak> iBreak = mLiveStreamAdBreaks.iterator(); iBreak.hasNext(); ) {
                    IAdBreak liveAdBreak = iBreak.next();
                    if (liveAdBreak.isActive() && !(SECOND_IN_MILLISECONDS * liveAdBreak.getEndTime() <= getPlaybackPosition())
                            && !(liveAdBreak.getBreakEnd() != null && SECOND_IN_MILLISECONDS * liveAdBreak.getBreakEnd() <= getPlaybackPosition())) {
                        continue;
                    }
                    iBreak.remove();

                    // The player must exist here; this is called from player callbacks.
                    VideoPlayer player = mVideoPlayer;
                    long startMillis = Math.round(SECOND_IN_MILLISECONDS * liveAdBreak.getStartTime());

                    // Ranges are matched by start millisecond, the same rounding used when they
                    // were added.
                    if (player.mAdBreaks != null) {
                        for (Iterator<VideoPlayer.AdBreakRange> bIterator = player.mAdBreaks.iterator(); bIterator.hasNext(); ) {
                            VideoPlayer.AdBreakRange adRange = bIterator.next();
                            if (adRange.startTime == startMillis) {
                                bIterator.remove();
                            }
                        }
                    }
                }
            }
            Logger.debug();

            // Skips the control and playhead updates for this stale position after a redirect
            // seek.
            if (killEventWork) return;
        }


        // Content progress means playback is moving, so the loading bar is hidden.
        hideProgressBar();

        // Both positions are shown in content time; the buffered position is converted in the same
        // way.
        long newStreamPosition = mVideoStream.convertStreamTimeToContentTimeInMs(currentPosition);
        mVideoControlsBar.setCurrentPosition(newStreamPosition);

        long newBufferedPosition = mVideoStream.convertStreamTimeToContentTimeInMs(bufferedPosition);
        mVideoControlsBar.setBufferedPosition(newBufferedPosition);

        // The duration passed on is in stream time, matching the position.
        onPlayheadUpdate(currentPosition, mVideoDuration);
    }

    @Override
    public final void onAdProgress(long streamPosition, long timeRemainingInBreak, long totalAdBreakDuration, int currentBreak) {
        String
                .format("onAdProgress - current position: %dms, time left in break: %dms, total break duration: %dms breakIndex: %d",
                        streamPosition,
                        timeRemainingInBreak,
                        totalAdBreakDuration,
                        currentBreak
                );
        Logger.debug();
        // Player index of the current break, stored for getAdBreak, the ad bar and the break end
        // event.
        mCurrentAdBreakIndex = currentBreak;
        // Seconds left in the break for the listener, for example 14500 ms gives 14.
        long timeRemainingSeconds = TimeUtils.toSeconds(timeRemainingInBreak);
        // The ad lookup requires a break at this index; an unknown index makes getAdBreak return
        // null and the lookup fails.
        IAdBreak adBreak = getAdBreak(mCurrentAdBreakIndex);
        IAd ad = adBreak.getAdFromStreamPosition(streamPosition);

        // toggle the visibility of the clickthrough button if we have a valid URL
        if (ad != null) {
            if (!mVideoContent.isLiveVideo()) {
                // VOD shows the click-through button only for ads that have a click-through; live
                // content leaves the button as it is.
                mAdButton.setVisibility(ClickThroughChecker.hasClickThrough(ad) ?
                        View.VISIBLE : View.GONE);
            }
        }


        // The first ad progress event of a break sets up the ad state; later events skip this
        // block.
        if (!mIsAdPlaying.get()) {
            long currentPosition = mVideoPlayer.mExoplayer.getCurrentPosition();
            IAdBreak currentAdBreak = getAdBreak(currentBreak);
            // Pod numbers start at 1, so break index 0 is pod 1.
            mConvivaAdPodIndex = mCurrentAdBreakIndex + 1;

            // A break that ClickThroughChecker reports as completed still gets its impression and
            // start events for VOD, but is marked inactive instead of entering ad state.
            boolean adBreakCompleted = ClickThroughChecker.isAdBreakCompleted(currentAdBreak);
            if (adBreakCompleted && !mVideoContent.isLiveVideo()) {
                Logger.debug();
                IAdBreak expiredAdBreak = getAdBreak(currentBreak);
                if (expiredAdBreak != null) {
                    sendImpressionBeacons(expiredAdBreak, currentPosition);
                    sendAdBreakStartEvent(expiredAdBreak);
                    Analytics.trackAdBreakPlay(getActivity(), expiredAdBreak.getPosition().getValue(), mVideoContent.getId());
                }
                // Marking the break inactive keeps its finished state.
                getAdBreak(mCurrentAdBreakIndex).setActive(false);
            } else {
                String.format("[Ad Break %d] onAdBreakStarted", currentBreak);
                Logger.debug();

                // ad break started - propagate event to ad controls bar
                mIsAdPlaying.set(true);

                // The content bar is hidden and the ad bar shown; the touch listener no longer
                // toggles the content bar while the flag is set.
                mVideoControlsBar.hide();
                mAdControlsBar.show(false);

                try {
                    // The click listener keeps the break and position from the start of the break.
                    mAdButton.setOnClickListener(view -> onAdClickThrough(currentAdBreak, currentPosition, view));

                    // send out impression beacons for active ad if there are any associated ad beacons
                    if (currentAdBreak != null) {
                        sendImpressionBeacons(currentAdBreak, currentPosition);
                        sendAdBreakStartEvent(currentAdBreak);
                    }

                    // Throws a NullPointerException when the break is missing, which the
                    // IndexOutOfBoundsException handler does not catch.
                    mVideoPlayerActivityListener.onAdBreakStarted(currentAdBreak.getPosition().getValue(), mVideoContent.getId());
                } catch (IndexOutOfBoundsException e) {
                    String.format("Break index (%d) provided by player does not exist in stream response for video id: %s", currentBreak, mVideoContent.getId());
                    Logger.error();
                }
            }

            // For a completed break the method stops here, so no duration, listener or playhead
            // updates are made.
            if (ClickThroughChecker.isAdBreakCompleted(adBreak)) {
                return;
            }

            // set total ad break duration & end position
            mAdControlsBar.setDuration(totalAdBreakDuration);
            // Stream position plus the break duration is used as the ad bar's buffered end.
            mAdControlsBar.setBufferedPosition(streamPosition + totalAdBreakDuration);
        }
        // Live breaks come from the Ping API list, and the ad bar stays hidden for live content on
        // every update.
        if (mVideoContent.isLiveVideo()) {
            mVideoPlayerActivityListener.onAdProgress(currentBreak, streamPosition, timeRemainingSeconds, mLiveStreamAdBreaks);
            mAdControlsBar.hide();
        } else {
            mVideoPlayerActivityListener.onAdProgress(currentBreak, streamPosition, timeRemainingSeconds, mVideoStream.getAdBreaks());
        }

        double streamPositionSeconds = TimeUtils.toSeconds(streamPosition);
        double adBreakStartSeconds = adBreak.getStartTime();

        // Whole seconds into the break, for example stream 125.7 s in a break starting at 120 s
        // gives 5.
        Long nielsenPlayhead = Double.valueOf(streamPositionSeconds - adBreakStartSeconds).longValue();
        // Reported only when the second changes, so at most once per second, converted back to
        // milliseconds.
        if (mNielsenOldPlayHeadPosition != nielsenPlayhead) {
            mNielsenOldPlayHeadPosition = nielsenPlayhead.longValue();
            Analytics.trackAdPlayhead(TimeUtils.toMillis(mNielsenOldPlayHeadPosition));
        }

        // Elapsed time in the break, for example 30000 ms total with 14500 ms left gives 15500.
        mAdControlsBar.setCurrentPosition(totalAdBreakDuration - timeRemainingInBreak);
        hideProgressBar();
        // Ad time also reaches onPlayheadUpdate, so Ping API requests continue during breaks.
        onPlayheadUpdate(streamPosition, mVideoDuration);
    }

    @Override
    public final void onPlayerError(Exception e) {
        new StringBuilder("onError: ").append(e.getMessage());
        Logger.error();
        hideProgressBar();

        String errorMessage = e.getMessage();

        // A null message is replaced by the exception's string for the error report; the fatal
        // error and the listener still get the raw message.
        if (e.getMessage() == null) {
            errorMessage = e.toString();
        }

        // Failures while reporting are ignored, so the listener is always told of the error.
        try {
            PlayerStateManager playerStateManager = Analytics.getPlayerStateManager();
            if (playerStateManager != null) {
                playerStateManager.sendError(e.getMessage(), Client.ErrorSeverity.FATAL);
            }
            Analytics.reportError(errorMessage);
        } catch (Exception ignored) {
        }

        // Playback is not suspended here, unlike onVideoError.
        mVideoPlayerActivityListener.onPlaybackError(e.getMessage());
    }

    /**
     * Reports an error once run; the handler check decides whether the error is still delivered.
     */
    final class ErrorTimeoutRunnable implements Runnable {
        private String mError;

        public ErrorTimeoutRunnable(String error) {
            mError = error;
        }

        @Override
        public final void run() {
            // Delivers the error through onVideoError, which suspends playback before telling the
            // listener.
            if (mErrorTimeoutHandler != null) {
                onVideoError(mError);
            }
        }
    }

}
