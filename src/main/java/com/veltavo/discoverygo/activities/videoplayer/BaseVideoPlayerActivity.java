/*
 * Holds the shared lifecycle and callback handling for full-screen landscape video player screens,
 * while subclasses supply the layout and the title. onCreate reads the player view model and a
 * JSON video from the intent extras. onPostCreate validates them, builds the overlay toolbar and a
 * volume receiver, then calls onRetry. Playback, ad and progress callbacks arrive through the
 * listener interfaces. The ad callbacks set mIsAdPlaying, which picks the toolbar mode, silences
 * the volume reaction and stops progress recording. Progress callbacks turn the playhead into a
 * completion fraction and write markers through MyVideosManager, throttling anonymous saves with
 * mLastSavedAnonymousProgress.
 */
package com.veltavo.discoverygo.activities.videoplayer;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.veltavo.ApiClient;
import com.veltavo.ads.tracking.BeaconUtils;
import com.veltavo.api.repository.FeatureFlags;
import com.veltavo.api.repository.TokenProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.chromecast.ShowcaseFragment;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.controls.views.VideoOverlayView;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.upnext.VideoPlayerFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.MoatTracker;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener.PlaybackEventType;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.util.continuewatching.ContinueWatchingList;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

/**
 * Base Activity for the video player.
 */
public abstract class BaseVideoPlayerActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, VideoOverlayView.VideoOverlayListener, VideoPlayerActivityListener, ShowcaseFragment.IShowcaseFragmentListener {
    /**
     * Of these four extra keys, onCreate reads only BUNDLE_VIDEO_PLAYER_VIEW_MODEL (a parcelable)
     * and BUNDLE_VIDEO (a JSON string).
     */
    public static final String BUNDLE_VIDEO_CONTENT_MODEL = "video_content";
    public static final String BUNDLE_VIDEO_PLAYER_VIEW_MODEL = "video_player_view_model";
    public static final String BUNDLE_VIDEO = "video_object";
    public static final String BUNDLE_VIDEO_STREAM_MODEL = "video_stream";
    /**
     * The same tag serves two purposes: it is checked before a showcase is added, so at most one
     * is attached, and onShowcaseFinish uses it to find the fragment again for removal.
     */
    private static final String TAG_SHOWCASE = "ShowcaseFragment";

    /**
     * The conversion is from seconds to seconds, so the value is simply 90 and its unit is
     * seconds.
     */
    protected static final long UP_NEXT_INVOCATION_DEADLINE = TimeUnit.SECONDS.toSeconds(90L);
    protected static int CONTINUE_WATCHING_DELTA_TIME = 5000;

    /**
     * onPlaybackProgress compares this value with the playhead after converting it to seconds, so
     * it means 90 seconds of playback.
     */
    private static final long CONTINUE_WATCHING_AUTO_ADD_TIME = TimeUnit.SECONDS.toSeconds(90L);
    /**
     * This is a fraction, not a percent: a completion of 0.95 or more is raised to exactly 1 in
     * onPlaybackProgress.
     */
    private static final float CONTINUE_WATCHING_AUTO_REMOVE_PERCENT = .95f;
    /**
     * The interval is in milliseconds (30000), matching the playhead positions it is compared
     * against.
     */
    private static final long CONTINUE_WATCHING_SAVE_ANON_PROGRESS_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    /**
     * The platform's volume broadcast action and its extra are written here as literal strings;
     * the receiver reads the new stream volume from the extra.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    protected static int ANALYTICS_EPISODE_COMPLETE_TIME = 60;

    /**
     * onPlaybackStarted and onPlaybackCompleted dereference this fragment without a null check, so
     * it must be set before playback callbacks arrive; the other methods check it first.
     */
    protected VideoPlayerFragment mVideoPlayerFragment;
    protected VideoOverlayView mVideoPlayerToolbar;

    /**
     * Read from the intent extras in onCreate; validateBundles fails when it is still null.
     */
    protected IVideoPlayerViewModel mVideoPlayerViewModel;

    protected VideoStream mVideoStream;

    /**
     * Playhead in milliseconds at the last save. It is the base of the 30 second anonymous
     * throttle and is reset to 0 when a video completes.
     */
    protected long mLastSavedAnonymousProgress;
    protected long mContinueWatchingLastUpdateTime;
    protected boolean mIsUpNextInvoked = false;
    /**
     * Set only through setAdPlaying. It is read by the volume receiver, by updateToolbarState and
     * by onPlaybackProgress, which records nothing while it is true.
     */
    protected AtomicBoolean mIsAdPlaying = new AtomicBoolean(false);
    private AtomicBoolean mIsAdInterrupted = new AtomicBoolean(false);

    private final String TAG = Logger.getTag(getClass());
    private AudioManager mAudioManager;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Together with _features, this decides whether progress counts as anonymous: either sync is
     * disabled or no token is held.
     */
    TokenProvider mAuth;
    protected FeatureFlags _features;

    protected abstract int getLayoutResId();
    protected abstract String getVideoTitle();

    /**
     * Both services are resolved at construction time, so they are available to every callback
     * without waiting for onCreate.
     */
    public BaseVideoPlayerActivity() {
        mAuth = ApiClient.getService(TokenProvider.class);
        _features = ApiClient.getService(FeatureFlags.class);
    }

    /**
     * Called from onPostCreate, which stops all further setup on false. An exception from
     * validate() has its message shown and tracked as a player error.
     */
    @Override
    public boolean validateBundles() {
        Logger.debug();

        if (mVideoPlayerViewModel == null) {
            showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, "Video player view model bundle is null");
            return false;
        }

        try {
            mVideoPlayerViewModel.validate();
        } catch (Exception e) {
            showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());

        // When there are no extras, the view model stays null, and validateBundles later reports
        // that.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mVideoPlayerViewModel = extras.getParcelable(BUNDLE_VIDEO_PLAYER_VIEW_MODEL);
            extras.setClassLoader(IVideoContentModel.class.getClassLoader());
            // The video is parsed from a JSON string extra and replaces the content model only
            // when both it and the view model exist. The cast means that any view model arriving
            // with a video must be a VodVideoPlayerViewModel.
            Video v = new Video().fromJson(extras.getString(BUNDLE_VIDEO));
            if (v != null && mVideoPlayerViewModel != null) {
                ((VodVideoPlayerViewModel) mVideoPlayerViewModel).setContentModel(v);
            }
        }

        // Paired with onWindowFocusChanged, so that immersive flags are applied again after the
        // system bars appear.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared, for example when the system bars are
                // revealed, the flags are set again to re-enter immersive mode.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    toggleImmersiveMode();
                }
            }
        });

        // The live page view is tracked only for a live view model, while the screen is tracked on
        // every create.
        if (mVideoPlayerViewModel != null && mVideoPlayerViewModel.isLiveVideo()) {
            Analytics.trackPageView(this, getString(R.string.analytics_pageview_live), getString(R.string.analytics_screentype_live), null);
        }

        Analytics.trackScreen(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Returning here skips the toolbar, the volume receiver and onRetry, leaving the error
        // view shown by validateBundles.
        if (!validateBundles()) {
            Logger.error();
            return;
        }

        // The toolbar is built only when the layout has this container. Otherwise
        // mVideoPlayerToolbar stays null and every toolbar-dependent method here does nothing.
        RelativeLayout toolbarContainer = (RelativeLayout) findViewById(R.id.container_toolbar);
        if (toolbarContainer != null) {
            mVideoPlayerToolbar = new VideoOverlayView(toolbarContainer, this);
            addMediaRouterButton(mVideoPlayerToolbar.mMediaRouteButton);
            // Applies AD or VIDEO mode according to the current value of mIsAdPlaying.
            updateToolbarState();
        }

        if(mBroadcastReceiver == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(VOLUME_CHANGED_ACTION);
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Check Bundle info for a Volume change
                    Bundle bundle = intent.getExtras();
                    // Bundle.getInt returns 0 when the extra is absent, and that case is treated
                    // the same as a volume of 0.
                    int volume = bundle.getInt(EXTRA_VOLUME_STREAM_VALUE);

                    // Do nothing if ad is playing
                    if (mIsAdPlaying.get()) {
                        return;
                    }

                    // Check if Volume KEY or MUTE has been pressed
                    if (volume == 0) {
                        showVolumeUi();
                    }
                }
            };
        }

        registerReceiver(mBroadcastReceiver, mIntentFilter);

        // Runs BaseActivity's retry handling, then detaches any existing player fragment.
        onRetry();
    }

    @Override
    public void onStart() {
        Logger.debug();
        super.onStart();
        // Focus for the music stream is requested on each start and released in onDestroy or on a
        // permanent loss in onAudioFocusChange.
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onResume() {
        // Pairs with the unregister in onPause; the receiver is null once onDestroy has run.
        if (mBroadcastReceiver != null) {
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger.debug();

        // These references and the toolbar's view fields are cleared, so that the destroyed
        // activity's views cannot be reached through the toolbar object.
        mVideoPlayerFragment = null;
        mBroadcastReceiver = null;

        if (mVideoPlayerToolbar != null) {
            mVideoPlayerToolbar.mRootView = null;
            mVideoPlayerToolbar.mNetworkLogo = null;
            mVideoPlayerToolbar.mShareButton = null;
            mVideoPlayerToolbar.mInfoButton = null;
            mVideoPlayerToolbar.mShowNameTextView = null;
            mVideoPlayerToolbar.mAdCountdownTextView = null;
            mVideoPlayerToolbar.mAdTitleContainerLayout = null;
            mVideoPlayerToolbar.mMediaRouteButton = null;
            mVideoPlayerToolbar.mAffiliateImageView = null;
            mVideoPlayerToolbar = null;
        }

        getAudioManager().abandonAudioFocus(this);

        // Ends the ad measurement session and resets beacon state, so the next player starts
        // without leftovers.
        MoatTracker.endSession();
        MoatTracker.clear();
        BeaconUtils.reset();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Logger.debug();
            // Clearing all system UI flags undoes the immersive state that toggleImmersiveMode
            // set.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }

        super.onDestroy();
    }

    @Override
    public void initOrientationSettings() {
        // Sensor landscape allows either landscape direction but never portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // Playback is paused before finishing. The road block page then opens only when the
        // app-wide flag is on and this view model initiated a road block.
        if (mVideoPlayerFragment != null && mVideoPlayerFragment.isPlaying()) {
            pauseVideoFragment();
        }
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);
        DiscoveryApplication.getInstance();
        if (DiscoveryApplication.isRoadBlockEnabled() && mVideoPlayerViewModel != null && mVideoPlayerViewModel.isRoadBlockInitiated()) {
            gotoRoadBlockWebViewActivity(false);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The fragment is detached rather than removed, so it stays in the fragment manager;
        // commit() applies the change asynchronously.
        Fragment playerFragment = getFragmentManager().findFragmentByTag("VideoPlayerFragment");
        if (playerFragment != null) {
            getFragmentManager().beginTransaction().detach(playerFragment).commit();
        }
    }

    @Override
    public final void onPlaybackError(String errorMessage) {
        String.format("onVideoPlayerError(%s)", errorMessage);
        Logger.error();

        // For example, a message of "timeout" is tracked as "Video Error [timeout]".
        String errorTrackingData = String.format("Video Error [%s]",errorMessage);

        showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, errorTrackingData);
    }

    @Override
    public void onPlaybackStarted(long playheadPosition, long videoDuration) {
        // Live videos are skipped. For all others, the last clicked content is cast to Video, and
        // the same eight properties are sent twice: once through logCustomEvent and once through
        // trackEvent.
        if(!mVideoPlayerFragment.getLastVideoClicked().isLiveVideo()){ // skipped for live video
            HashMap<String, String> analyticsEventProperties = new HashMap<>();
            Video video = (Video)mVideoPlayerFragment.getLastVideoClicked();
            analyticsEventProperties.put(getString(R.string.ab_event_video_name_property), video.getName());
            analyticsEventProperties.put(getString(R.string.ab_event_video_id_property), video.getId());
            analyticsEventProperties.put(getString(R.string.ab_event_episode_number_property), String.valueOf(video.getEpisodeNumber()));
            analyticsEventProperties.put(getString(R.string.ab_event_genre_property), Analytics.join(video.getGenres(), "|"));
            analyticsEventProperties.put(getString(R.string.ab_event_show_name_property), video.getShowName());
            analyticsEventProperties.put(getString(R.string.ab_event_show_id_property), video.getShow().getId());
            // A season number of 0 or less becomes an empty string. For example, season 3 gives
            // "3" and season 0 gives "".
            analyticsEventProperties.put(getString(R.string.ab_event_season_number_property), (video.getSeasonNumber() > 0) ? String.valueOf(video.getSeasonNumber()) : "");
            analyticsEventProperties.put(getString(R.string.ab_event_type_property), video.getTypeEnum().toString());

            Analytics.logCustomEvent(getString(R.string.ab_event_watched_video), analyticsEventProperties, this);

            // The total view counter goes up on every non-live start, and then either the
            // authenticated counter or the free counter goes up.
            Analytics.incrementCustomAttribute(this, getString(R.string.ab_custom_attributes_video_viewed_number));

            if (video.isAuthenticated()) {
                Analytics.incrementCustomAttribute(this, getString(R.string.ab_custom_attributes_videos_viewed_authentication_number));
            } else {
                Analytics.incrementCustomAttribute(this, getString(R.string.ab_custom_attributes_video_viewed_free_number));
            }

                HashMap<String, String> brazeEventsProps = new HashMap<>();
                brazeEventsProps.put(getString(R.string.ab_event_video_name_property), video.getName());
                brazeEventsProps.put(getString(R.string.ab_event_video_id_property), video.getId());
                brazeEventsProps.put(getString(R.string.ab_event_episode_number_property), String.valueOf(video.getEpisodeNumber()));
                brazeEventsProps.put(getString(R.string.ab_event_genre_property), Analytics.join(video.getGenres(), "|"));
                brazeEventsProps.put(getString(R.string.ab_event_show_name_property), video.getShowName());
                brazeEventsProps.put(getString(R.string.ab_event_show_id_property), video.getShow().getId());
                brazeEventsProps.put(getString(R.string.ab_event_season_number_property), (video.getSeasonNumber() > 0) ? String.valueOf(video.getSeasonNumber()) : "");
                brazeEventsProps.put(getString(R.string.ab_event_type_property), video.getTypeEnum().toString());
                Analytics.trackEvent(brazeEventsProps, getString(R.string.ab_event_watched_video));
        }

        String.format("onVideoPlayerInitialPlaybackStarted(playheadPosition=%d, videoDuration=%d)", new Object[]{Long.valueOf(playheadPosition), Long.valueOf(videoDuration)});
        Logger.debug();
    }

    @Override
    public void onPlaybackCompleted() {
        // The position is read before the type check, so the clip-complete event carries the
        // playhead at the moment of completion.
        final long currentPosition = mVideoPlayerFragment.getCurrentPosition();

        if (mVideoPlayerFragment.getLastVideoClicked() instanceof com.veltavo.discoverygo.models.api.Video) {
            com.veltavo.discoverygo.models.api.Video video = (com.veltavo.discoverygo.models.api.Video) mVideoPlayerFragment.getLastVideoClicked();

            // Only Video content reaches this branch: it tracks completion, deletes the stored
            // progress for that id, and resets the anonymous save throttle to 0.
            Analytics.trackEvent(this, getString(R.string.analytics_t_clip_complete), video, mVideoStream, currentPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());

            List<String> videoId = new ArrayList<>();
            videoId.add(video.getId());

            MyVideosManager.getProgressRepository().delete(videoId);

            mLastSavedAnonymousProgress = 0;
        }

        String.format("onVideoPlayerCompleted() - current video time: %dms", new Object[]{Long.valueOf(currentPosition)});
        Logger.debug();
    }

    /**
     * Empty on purpose in this class; progress is recorded in onPlaybackProgress instead.
     */
    @Override
    public void onProgressUpdate(long playheadPosition, long videoDuration, long remainingSeconds) {
        
    }

    @Override
    public void onPlayClicked(long playheadPosition, long videoDuration) {
        String.format("onVideoPlayerIsPlayed(%d, %d)", Long.valueOf(playheadPosition), Long.valueOf(videoDuration));
        Logger.debug();
    }

    @Override
    public void onPauseClicked(long playheadPosition, long videoDuration) {
        String.format("onVideoPlayerIsPaused(%d, %d)", Long.valueOf(playheadPosition), Long.valueOf(videoDuration));
        Logger.debug();
    }

    @Override
    public void onSeekCompleted(long position, long duration) {
        String.format("onVideoPlayerSeekTo(%d)", Long.valueOf(position));
        Logger.debug();
    }

    @Override
    public void showControls() {
        // Acts only when the visibility actually changes, so repeated show calls do nothing while
        // the toolbar is visible.
        if ((mVideoPlayerToolbar != null) && !mVideoPlayerToolbar.isVisible()) {
            Logger.debug();
            mVideoPlayerToolbar.show();
        }
    }

    @Override
    public void hideControls() {
        // The same guard as showControls, for hiding.
        if ((mVideoPlayerToolbar != null) && mVideoPlayerToolbar.isVisible()) {
            Logger.debug();
            mVideoPlayerToolbar.hide();
        }
    }

    /**
     * Created lazily. The first call also routes the hardware volume keys to the music stream for
     * this activity.
     */
    public final AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        return mAudioManager;
    }

    @Override
    public final void showVolumeUi() {
        if (getAudioManager() != null) {
            // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
            // level.
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onBackClicked() {
        onGoBack();
    }

    /**
     * Works on the inner current player fragment and does nothing if either fragment is missing.
     */
    protected final void resumePlayback() {
        VideoPlayerFragment fragment = mVideoPlayerFragment;
        if ((fragment != null) && (fragment.getCurrentPlayerFragment() != null)) {
            fragment.getCurrentPlayerFragment().resumePlayback();
        }
    }

    /**
     * Uses suspendPlayback on the inner player, whereas pauseVideoFragment calls pause on the
     * outer fragment.
     */
    protected final void pausePlayback() {
        VideoPlayerFragment fragment = mVideoPlayerFragment;
        if ((fragment != null) && (fragment.getCurrentPlayerFragment() != null)) {
            fragment.getCurrentPlayerFragment().suspendPlayback();
        }
    }

    private void pauseVideoFragment() {
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.pause();
        }
    }

    /**
     * Pauses before finishing, so playback stops even while the exit animation runs.
     */
    protected final void exitPlayer() {
        Logger.debug();
        pauseVideoFragment();
        finish();
    }

    protected final void setPlayerEnabled(boolean enable) {
        VideoPlayerFragment fragment = mVideoPlayerFragment;
        if (fragment != null && fragment.getCurrentPlayerFragment() != null) {
            fragment.getCurrentPlayerFragment().setEnabled(enable);
        }
    }

    /**
     * Replaces the show name with a bold, white advertisement title, taking the context from the
     * toolbar's root view.
     */
    protected final void showCoppaComplianceTitle() {
        VideoOverlayView toolbar = mVideoPlayerToolbar;
        if (toolbar != null) {
            getVideoTitle();
            if (toolbar.mShowNameTextView != null) {
                Context context = toolbar.mRootView.getContext();
                toolbar.mShowNameTextView.setTypeface(toolbar.mShowNameTextView.getTypeface(), Typeface.BOLD);
                toolbar.mShowNameTextView.setText(context.getString(R.string.coppa_compliance_advertisement_title));
                toolbar.mShowNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    /**
     * ad start and playing set the ad flag, while ad end and pause clear it. Each call then
     * refreshes the toolbar mode to match.
     */
    @Override
    public void onAdBreakStarted(String adName, String url) {
        Logger.debug();
        setAdPlaying(true);
        updateToolbarState();

        Analytics.trackAdStart(adName);
    }

    @Override
    public void onAdBreakStopped() {
        Logger.debug();
        // This only records the interruption. mIsAdPlaying stays as it was until onAdBreakEnded or
        // onAdPaused.
        setAdInterrupted(true);
        // An ad end is tracked both when a break is stopped and when it ends.
        Analytics.trackAdEnd();
    }

    @Override
    public void onAdBreakEnded() {
        Logger.debug();
        setAdPlaying(false);
        updateToolbarState();

        updateToolbarState();
        Analytics.trackAdEnd();
    }

    @Override
    public void onAdPlaying() {
        Logger.debug();
        setAdPlaying(true);
        updateToolbarState();
    }

    @Override
    public void onAdPaused() {
        Logger.debug();
        setAdPlaying(false);
        updateToolbarState();
    }

    @Override
    public void onAdProgress(int breakIndex, long streamPosition, long adCountdownTime, List<IAdBreak> adBreaks) {
        // The countdown is stored on the toolbar before its visibility is refreshed.
        if (mVideoPlayerToolbar != null) {
            mVideoPlayerToolbar.mAdCountdownTime = adCountdownTime;
            mVideoPlayerToolbar.updateVisibility();
        }
    }

    private void setAdInterrupted(boolean isAdInterrupted) {
        String.format("isAdInterrupted(%s)", new Object[]{Boolean.valueOf(isAdInterrupted)});
        Logger.debug();
        this.mIsAdInterrupted.set(isAdInterrupted);
    }

    private void setAdPlaying(boolean isAdPlaying) {
        String.format("setIsAdPlaying(%s)", new Object[]{Boolean.valueOf(isAdPlaying)});
        Logger.debug();
        this.mIsAdPlaying.set(isAdPlaying);
    }

    private void updateToolbarState() {
        if (mVideoPlayerToolbar != null) {
            // AD mode while an ad plays, otherwise VIDEO mode.
            if (mIsAdPlaying.get()) {
                mVideoPlayerToolbar.setMode(VideoOverlayView.PlayerMode.AD);
            } else {
                mVideoPlayerToolbar.setMode(VideoOverlayView.PlayerMode.VIDEO);
            }
        }
    }

    @Override
    public final void onVideoStreamLoaded(VideoStream videoStream) {
        // A null stream is stored and logged as an error, and the showcase is still attempted.
        mVideoStream = videoStream;
        
        if (mVideoStream == null) {
            Logger.error();
        }
        
        if (mVideoStream != null) {
            String.format("onVideoPlayerVideoStreamLoaded(%s)", new Object[]{videoStream.getSsdaiStreamUrl()});
            Logger.debug();
        }
        showChromecastShowcase();
    }

    @Override
    public void gotoVideoPlayerPage(IVideoPlayerViewModel vm) {
        // Pauses the current video before BaseActivity opens the next player page.
        pauseVideoFragment();
        super.gotoVideoPlayerPage(vm);
    }

    /**
     * Introduces casting once, over the player and pointing at its cast button, when a cast
     * device is there.
     */
    private void showChromecastShowcase() {
        // All three conditions must hold: the showcase was not shown before, the cast icon is
        // visible, and no showcase fragment is attached yet. commitNow makes the fragment findable
        // by tag at once, so a second call adds nothing.
        if (!AppConfig.isChromecastShowcaseShown(this) && isChromecastIconVisible()
                && getSupportFragmentManager().findFragmentByTag(TAG_SHOWCASE) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ShowcaseFragment.newInstance(getChromecastIconLocation()), TAG_SHOWCASE)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onShowcaseFinish(boolean wasShown) {
        // The shown flag is set even when wasShown is false, so the showcase is not offered again
        // after any finish.
        AppConfig.setChromecastShowcaseShown(this, true);
        androidx.fragment.app.Fragment showcase = getSupportFragmentManager().findFragmentByTag(TAG_SHOWCASE);
        if (showcase != null) {
            getSupportFragmentManager().beginTransaction().remove(showcase).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isChromecastIconVisible() {
        // The cast icon needs the toolbar, its route button, and a cast manager that reports
        // casting is possible.
        return mVideoPlayerToolbar != null &&
                mVideoPlayerToolbar.mMediaRouteButton != null &&
                DiscoveryCastManager.getInstance().canCast();
    }

    @Override
    public Point getChromecastIconLocation() {
        // Window coordinates of the route button. The result is (0, 0) when there is no toolbar or
        // button.
        final int[] data = {0,0};
        if(mVideoPlayerToolbar != null && mVideoPlayerToolbar.mMediaRouteButton != null) {
            mVideoPlayerToolbar.mMediaRouteButton.getLocationInWindow(data);
        }
        return new Point(data[0], data[1]);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus sets the immersive flags again.
        if (hasFocus) {
            toggleImmersiveMode();
        }
    }

    /**
     * Each flag is set with OR, so a call while already immersive keeps the state. Example: from no
     * flags on API 18 and later, one call sets hide-navigation, fullscreen and immersive-sticky,
     * and the next call leaves all three set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void toggleImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        // Starts from the current flags, so flags set elsewhere are kept. Each flag below is added
        // only from the API level that defines it.
        int sysUiVis = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sysUiVis = sysUiVis | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sysUiVis = sysUiVis | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sysUiVis = sysUiVis | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        Logger.debug();
        getWindow().getDecorView().setSystemUiVisibility(sysUiVis);
    }

    /**
     * Adds or clears the window's keep-screen-on flag, depending on the argument.
     */
    public final void toggleKeepScreenOn(boolean isKeepScreenOn) {
        String.format("toggleKeepScreenOn(%s)", new Object[]{Boolean.valueOf(isKeepScreenOn)});
        Logger.debug();

        if (isKeepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlaybackProgress(long playheadPosition, long videoDuration, Video video, int eventType) {
        // Nothing is recorded during an ad, so ad time never counts as progress.
        if (mIsAdPlaying.get()) {
            return;
        }

        float completion;

        // A zero duration gives 0 instead of dividing by zero. For example, a playhead of 600000
        // over 1200000 gives 0.5, and 1140000 gives 0.95, which is then raised to 1.
        if (videoDuration == 0) {
            completion = 0f;
        } else {
            completion = playheadPosition / (float) videoDuration;
        }

        if (completion >= CONTINUE_WATCHING_AUTO_REMOVE_PERCENT) {
            completion = 1f;
        }

        // A negative playhead, or a duration of zero or less, is only logged; nothing is saved.
        if (playheadPosition >= 0 && videoDuration > 0) {

            String.format("onPlaybackProgress(%s - %d, %d) - %3.5f", new Object[]{video.getId(), Long.valueOf(playheadPosition), Long.valueOf(videoDuration), Float.valueOf(completion)});
            Logger.debug();

            final long progressInSeconds = TimeUtils.millisToSeconds(playheadPosition);

            if (completion == 1.0f) {
                if (MyVideosManager.getContinueWatchingRepository().remove(video.getId())) {
                    new StringBuilder().append("updateContinueWatching - Continue Watching ").append(video.getId()).append(" removed");
                    Logger.debug();

                    ContinueWatchingList continueWatchingList = ContinueWatchingList.getInstance();
                    String videoId = video.getId();

                    if (!continueWatchingList.contains(videoId)) {
                        continueWatchingList.getEditor().addItem(videoId);
                        continueWatchingList.save(this);
                    }
                } else {
                    new StringBuilder().append("updateContinueWatching - Continue Watching ").append(video.getId()).append(" could not be removed");
                    Logger.error();
                }
            } else if ((progressInSeconds >= CONTINUE_WATCHING_AUTO_ADD_TIME) && (video.getTypeEnum() != TypeEnum.CLIP)) {
                ContinueWatchingList continueWatchingList = ContinueWatchingList.getInstance();
                String videoId = video.getId();

                if (continueWatchingList.contains(videoId)) {
                    continueWatchingList.getEditor().removeItem(videoId);
                    continueWatchingList.save(this);
                }
            }

            // Seek, pause and play save at once through saveProgress. Progress ticks and unknown
            // types take the local path below.
            switch (eventType) {
                case PlaybackEventType.SEEK:
                case PlaybackEventType.PAUSE:
                case PlaybackEventType.PLAY:
                    saveProgress(video, playheadPosition, completion);
                    return;
                case PlaybackEventType.PROGRESS:
                default:
                    // Clips, and a null video, record no progress here.
                    if ((video != null) && (video.getTypeEnum() != TypeEnum.CLIP)) {
                        // Anonymous progress is only saved once the interval has passed
                        if (!_features.isProgressSyncEnabled() || !mAuth.hasToken()) {
                            // For example, with the last save at 60000 and the playhead at 95000,
                            // the gap of 35000 exceeds 30000, so progress is saved and 95000
                            // becomes the new base. At 85000 the gap is only 25000, so the code
                            // falls through to the local marker. With sync enabled and a token,
                            // this throttle is skipped.
                            if (playheadPosition - mLastSavedAnonymousProgress > CONTINUE_WATCHING_SAVE_ANON_PROGRESS_INTERVAL) {
                                mLastSavedAnonymousProgress = playheadPosition;
                                saveProgress(video, playheadPosition, completion);
                                return;
                            }
                        }

                        // A marker is created from the video when it has none. Completion is
                        // stored as a truncated whole percent, so 0.734 becomes 73 and a clamped 1
                        // becomes 100.
                        if (video.getProgress() == null) {
                            video.setProgress(Marker.fromVideo(video, playheadPosition, null));
                        }
                
                        video.getProgress().setPosition(playheadPosition, IMarker.TimeUnit.MILLISECONDS);
                        video.getProgress().setUpdated(new DateTime());
                        video.getProgress().setCompletion((int) (100 * completion));
                
                        List<Marker> markerList = new ArrayList<>();
                        markerList.add((Marker) video.getProgress());

                        // A local-only progress request; unlike saveProgress, it does not set the
                        // marker's video id.
                        MyVideosManager.localProgressRequest().withMarkers(markerList).withValue(1L).submit();
                    }
                    break;
            }
        } else {
            String.format("Zero or Negative - Playhead Position (%d) -- Duration (%d)", new Object[]{Long.valueOf(playheadPosition), Long.valueOf(videoDuration)});
            Logger.error();
            return;
        }
    }

    /**
     * Ignores null videos and clips. It fills the marker the same way as the local path, but also
     * stamps the video id and submits through progressRequest.
     */
    private void saveProgress(Video video, long playheadPosition, float completion) {
        if ((video != null) && (video.getTypeEnum() != TypeEnum.CLIP)) {
    
            if (video.getProgress() == null) {
                video.setProgress(Marker.fromVideo(video, playheadPosition, null));
            }
    
            video.getProgress().setVideoId(video.getId());
            video.getProgress().setPosition(playheadPosition, IMarker.TimeUnit.MILLISECONDS);
            video.getProgress().setUpdated(new DateTime());
            video.getProgress().setCompletion((int) (100 * completion));
    
            List markerList = new ArrayList();
            markerList.add(video.getProgress());

            MyVideosManager.progressRequest().withMarkers(markerList).withValue(1L).submit();

            // Without sync or a token, a video already in the continue watching repository is also
            // handed to the progress repository.
            if (((!_features.isProgressSyncEnabled() || !mAuth.hasToken())) && (MyVideosManager.getContinueWatchingRepository().find(video.getId()) != null)) {
                List<MediaContent> videos = new ArrayList<>();
                videos.add(new com.veltavo.models.api.Video(video));
                MyVideosManager.getProgressRepository().addVideos(videos);
            }

            // The throttle base moves to this position, so the next anonymous progress save waits
            // another 30 seconds from here.
            mLastSavedAnonymousProgress = playheadPosition;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss releases focus; transient losses and ducking are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            getAudioManager().abandonAudioFocus(this);
        }
    }
}
