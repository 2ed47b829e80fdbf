/*
 * Abstract base activity for on-demand video playback. It hosts a VodVideoPlayerFragment and an
 * optional up-next fragment, and turns the player's callbacks into analytics events,
 * stream-tracker events, ad beacons and ad viewability events. Content callbacks (start, pause,
 * play, seek, progress, completion) send stream events keyed by the stream's session id, with
 * playhead and stream position converted to seconds. onProgressUpdate also drives the up-next
 * countdown and the once-only percent and completion events, each guarded by a boolean flag. The
 * ad callbacks share state: onAdProgress stores the break index, the stream position and the
 * current ad index, trackWatchedAd later reads them from onAdBreakEnded and onAdBreakStopped, and
 * onVideoLoaded and onAdBreakEnded set the ad index back to -1. Picking another video rewrites the
 * shared view model and opens a new player page.
 */
package com.veltavo.discoverygo.activities.videoplayer.vod;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.veltavo.ads.tracking.BeaconUtils;
import com.veltavo.analytics.trackers.AdTracker.AdEventType;
import com.veltavo.analytics.tracking.StreamTracker;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.controls.intents.WebIntentFactory;
import com.veltavo.discoverygo.fragments.upnext.BaseUpNextVideoFragment;
import com.veltavo.discoverygo.fragments.upnext.MoreepisodesUpNextVideoFragment;
import com.veltavo.discoverygo.fragments.videoinformation.VideoInformationDialog;
import com.veltavo.discoverygo.fragments.vodplayer.VodVideoPlayerFragment;
import com.veltavo.discoverygo.interfaces.listeners.VideoInformationDialogListener;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.helpers.PlaybackUtils;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.vendor.MoatAdContainer;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener.PlaybackEventType;
import com.veltavo.discoverygo.interfaces.activity.videoplayer.vod.IVodVideoPlayerActivityListener;
import com.veltavo.discoverygo.tracking.beacons.BeaconReporter;
import com.veltavo.discoverygo.tracking.stream.StreamReporter;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.MoatTracker;
import com.veltavo.discoverygo.utils.StreamUtils;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.AdPosition;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VodVideoPlayerActivity extends BaseVideoPlayerActivity implements IVodVideoPlayerActivityListener, VideoInformationDialogListener {

    public static final String BUNDLE_VIDEO_TO_PLAY = "video_to_play";
    public static final String BUNDLE_VIDEO = "video";

    /**
     * Set by onVideoLoaded. Several callbacks below call methods on it without checking for null,
     * so they assume onVideoLoaded has already run.
     */
    protected Video mVideo;
    /**
     * The now-playing and up-next panel; null when the video has no up-next source.
     */
    protected BaseUpNextVideoFragment mUpNextVideoFragment;

    /**
     * Built from the runtime class, so it names the concrete subclass rather than this abstract
     * class.
     */
    private final String TAG = Logger.getTag(getClass());

    /**
     * Each percent flag lets its event fire only once per activity, because onProgressUpdate can
     * compute the same rounded percent on several ticks in a row.
     */
    private boolean mClipStart25Passed = false;
    private boolean mClipStart50Passed = false;
    private boolean mClipStart75Passed = false;
    /**
     * Shared by onPlaybackCompleted and onProgressUpdate, so whichever path runs first is the only
     * one that reports completion.
     */
    private boolean mFullEpisodeCompletePassed = false;

    @SuppressWarnings("unused")
    private boolean mClipEnded = false;
    /**
     * Set once the tracker's COMPLETE event is sent, so the repeated ticks above 95 percent send
     * it only once. Only a tick of the same ad that is below 25 percent clears it.
     */
    private boolean mAdCompleted = false;

    /**
     * Stored by onAdProgress so trackWatchedAd can find the same break after the countdown
     * call has returned.
     */
    private int mCurrentAdBreakIndex;
    /**
     * Index within its break of the ad whose start was last reported. A tick whose ad has a
     * different index takes the start branch in onAdProgress.
     */
    private int mCurrentAdIndex;
    /**
     * Stream position, in milliseconds, from the latest onAdProgress tick.
     */
    private long mPlayheadPosition;
    /**
     * Wall-clock milliseconds of the last PROGRESS stream event. It starts at 0, so the first
     * content tick always passes the interval check.
     */
    private long mPlaybackProgressUpdateTime;
    @SuppressWarnings("unused")
    private int[] mCuePoints;

    /**
     * Casts the model held by the base class. It assumes the model was created as a
     * VodVideoPlayerViewModel; any other type throws ClassCastException.
     */
    protected final VodVideoPlayerViewModel getVodVideoPlayerViewModel(){
        return((VodVideoPlayerViewModel) mVideoPlayerViewModel);
    }

    @Override
    public final int getLayoutResId(){
        return R.layout.activity_vod_video_player;
    }

    @Override
    public void onRetry(){
        super.onRetry();
        // Without a valid view model the error view stays.
        if(!validateBundles()){
            return;
        }
        // The fragment receives a new VodVideoPlayerViewModel built from the current one, not the
        // activity's own instance.
        mVideoPlayerFragment = VodVideoPlayerFragment.newInstance(new VodVideoPlayerViewModel((VodVideoPlayerViewModel) mVideoPlayerViewModel));
        // Uses replace rather than add, so a retry swaps out any player fragment already in the
        // container instead of stacking a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video_player, mVideoPlayerFragment).commit();
        // A video played from its show (or a row) gets the now-playing and up-next panel.
        if(((VodVideoPlayerViewModel) mVideoPlayerViewModel).getUpNextType() == VodVideoPlayerViewModel.UpNextType.MOREEPISODES){
            mUpNextVideoFragment = MoreepisodesUpNextVideoFragment.newInstance(new VodVideoPlayerViewModel((VodVideoPlayerViewModel) mVideoPlayerViewModel));
            getSupportFragmentManager().beginTransaction().replace(R.id.container_up_next, mUpNextVideoFragment).commit();
        }
    }

    @Override
    public final void onVideoLoaded(Video video){
        mVideo = video;
        // The screen name is the network code, " - shows - ", the show name, " - " and the video
        // name. For example, code "abc", show "Show" and video "Ep" give "abc - shows - Show -
        // Ep". The show object is passed along too.
        Analytics.trackScreen(this, mVideo.getPrimaryNetwork().getCode() + " - shows - " + mVideo.getShow().getName() + " - " + mVideo.getName(),
                getString(R.string.analytics_screentype_video_page), mVideo.getShow());
        if(mVideo == null) {
          Logger.error();
        }
        if(mVideo != null) {
          String.format("onVideoPlayerVideoLoaded(%s, %s)", mVideo.getId(), mVideo.getName());
          Logger.verbose();
        }
        // -1 marks that no ad has started yet, so the next ad found in onAdProgress takes the
        // start branch.
        mCurrentAdIndex = -1;
        showCoppaComplianceTitle();
    }

    @Override
    public void onResume(){
        // The analytics session starts on every resume, before the base class resumes.
        Analytics.startSession(this);
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public void onPause(){
        Logger.verbose();
        // Tracking is paused and released only when a video, a stream and a player fragment all
        // exist.
        if((mVideo != null) && (mVideoStream != null) && (mVideoPlayerFragment != null)){
            Analytics.pauseTracking();
            Analytics.releaseTracking();
        }

        super.onPause();
    }

    @Override
    public final String getVideoTitle(){
        // Returns the show's name, not the episode's, and needs mVideo to be loaded.
        return mVideo.getShowName();
    }

    @Override
    public final void onSeekCompleted(long seekPosition, long duration){
        super.onSeekCompleted(seekPosition, duration);
        // Reports the seek through onPlaybackProgress, which here only forwards to the base class,
        // before sending the stream-tracker SEEK event.
        onPlaybackProgress(seekPosition, duration, mVideo, PlaybackEventType.SEEK);
        if(mVideo != null){
            double playhead = TimeUtils.toSeconds(seekPosition);
            // StreamUtils maps the playhead to a position in the stream. The playhead and the
            // mapped position are both converted to seconds for the tracker. Pause, play, progress
            // and completion use the same pattern.
            double streamPosition = TimeUtils.toSeconds(StreamUtils.getStreamPosition(seekPosition, mVideoStream));
            Analytics.getInstance(this).getStreamTracker().trackStreamEvent(
                    mVideoStream.getSessionId(), mVideo.getId(), playhead, streamPosition, StreamTypeEnum.VOD, StreamTracker.Event.SEEK);
        }
    }

    @Override
    public final void onPauseClicked(long pausePlayheadPosition, long videoDuration){
        super.onPauseClicked(pausePlayheadPosition, videoDuration);
        // While an ad plays, a pause also goes to the ad viewability tracker as AD_EVT_PAUSED,
        // with the playhead narrowed to an int.
        if(mIsAdPlaying.get()){
            MoatAdContainer moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_PAUSED, Long.valueOf(pausePlayheadPosition).intValue());
            Analytics.sendMoatBeacon(moatAdContainer);
            new StringBuilder("Moat ").append(moatAdContainer.getMoatBeacon()).append(" dispatched");
            Logger.debug();
        }
        // The pause is recorded for the base class before the PAUSE stream event below.
        onPlaybackProgress(pausePlayheadPosition, videoDuration, mVideo, PlaybackEventType.PAUSE);
        if(mVideo != null){
            double playhead = TimeUtils.toSeconds(pausePlayheadPosition);
            double streamPosition = TimeUtils.toSeconds(StreamUtils.getStreamPosition(pausePlayheadPosition, mVideoStream));
            Analytics.getInstance(this).getStreamTracker().trackStreamEvent(
                    mVideoStream.getSessionId(), mVideo.getId(), playhead, streamPosition, StreamTypeEnum.VOD, StreamTracker.Event.PAUSE);
        }
    }

    @Override
    public final void onPlayClicked(long resumePlayheadPosition, long videoDuration){
        super.onPlayClicked(resumePlayheadPosition, videoDuration);
        onPlaybackProgress(resumePlayheadPosition, videoDuration, mVideo, PlaybackEventType.PLAY);
        // A resume during content counts as a new video view unless the video is live. A resume
        // during an ad only goes to the viewability tracker as AD_EVT_PLAYING.
        if(!mIsAdPlaying.get()){
            if(!mVideo.isLiveVideo()){
                Analytics.trackVideoView(this, mVideo);
            }
        }
        else{
            MoatAdContainer moatAdContainer = new MoatAdContainer(MoatAdEventType.AD_EVT_PLAYING,
                    Long.valueOf(resumePlayheadPosition).intValue());
            Analytics.sendMoatBeacon(moatAdContainer);
            new StringBuilder("Moat ").append(moatAdContainer.getMoatBeacon()).append(" dispatched");
            Logger.debug();
        }
        if(mVideo != null){
            double playhead = TimeUtils.toSeconds(resumePlayheadPosition);
            double streamPosition = TimeUtils.toSeconds(StreamUtils.getStreamPosition(resumePlayheadPosition, mVideoStream));
            // RESUME is sent for every play click, whether content or an ad is playing.
            Analytics.getInstance(this).getStreamTracker().trackStreamEvent(
                    mVideoStream.getSessionId(), mVideo.getId(), playhead, streamPosition, StreamTypeEnum.VOD, StreamTracker.Event.RESUME);
        }
    }

    @Override
    public final void onPlaybackStarted(long playheadPosition, long videoDuration){
        super.onPlaybackStarted(playheadPosition, videoDuration);

        // Clips send short_form_start. Every type other than CLIP and PREVIEW sends
        // full_episode_start. Previews send neither.
        if(mVideo.getTypeEnum() == TypeEnum.CLIP){
            Analytics.trackEvent(this, getString(R.string.analytics_t_short_form_start), mVideo, mVideoStream, playheadPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        } else if(mVideo.getTypeEnum() != TypeEnum.PREVIEW) {
            Analytics.trackEvent(this, getString(R.string.analytics_t_full_episode_start), mVideo, mVideoStream, playheadPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }

        // clip_start is sent for every type, using the fragment's current position rather than the
        // callback's playhead position.
        Analytics.trackEvent(this, getString(R.string.analytics_t_clip_start), mVideo, mVideoStream, mVideoPlayerFragment.getCurrentPosition(),
                mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());

        if(mVideo != null){
            double playhead = TimeUtils.toSeconds(playheadPosition);
            double streamPositionSeconds = TimeUtils.toSeconds(StreamUtils.getStreamPosition(playheadPosition, mVideoStream));
            // The stream start goes through StreamReporter, not through the StreamTracker used by
            // the other callbacks.
            StreamReporter.sendStreamStart(this, mVideoStream, mVideo, playhead, streamPositionSeconds);
        }

        //Analytics
        Analytics.trackPlaybackStart();

        // The stored tracking setting is turned off once any playback starts. The check avoids a
        // write when it is already off.
        if(AppConfig.isTrackingEnabled(this)){
            AppConfig.setTrackingEnabled(this, false);
        }
        // The attribute is sent only when addToStringSet returns true, and its value is the
        // whole stored list.
        if((mVideo.getShow() != null) && (AppConfig.addToStringSet(this, "appboy_list_shows_watched", mVideo.getShow().getName()))){
            Analytics.trackAttribute(this, getString(R.string.ab_custom_attributes_shows_watched),
                    AppConfig.getStringSet(this, "appboy_list_shows_watched"));
        }
    }

    @Override
    public void onPlaybackCompleted(){
        super.onPlaybackCompleted();
        // This callback carries no position, so the position is read from the fragment.
        long currentPosition = mVideoPlayerFragment.getCurrentPosition();
        // Whichever of this method and onProgressUpdate reaches the completion event first sends
        // it. Here a CLIP sends short_form_complete and any other type sends
        // full_episode_complete.
        if(!mFullEpisodeCompletePassed){
            mFullEpisodeCompletePassed = true;
            Analytics.trackEvent(this,
                    getString(mVideo.getTypeEnum() == TypeEnum.CLIP ? R.string.analytics_t_short_form_complete : R.string.analytics_t_full_episode_complete),
                    mVideo, mVideoStream, currentPosition, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        if(mVideo != null){
            double playhead = TimeUtils.toSeconds(currentPosition);
            double streamPosition = TimeUtils.toSeconds(StreamUtils.getStreamPosition(currentPosition, mVideoStream));
            // With no stream, the session id falls back to a string resource that marks the stream
            // as abandoned, so the COMPLETE event still goes out.
            String sessionId = (mVideoStream != null) ? mVideoStream.getSessionId() :
                    DiscoveryApplication.getAppContext().getString(R.string.evt_stream_abandoned);

            Analytics.getInstance(this).getStreamTracker().trackStreamEvent(
                    sessionId, mVideo.getId(), playhead, streamPosition, StreamTypeEnum.VOD, StreamTracker.Event.COMPLETE);
        }
        // The countdown has run out: the up-next video plays as continuous play.
        if((mUpNextVideoFragment != null) && mUpNextVideoFragment.hasUpNextVideo()){
            playVideo(mUpNextVideoFragment.mUpNextVideo);
        }
    }

    /**
     * Within UP_NEXT_INVOCATION_DEADLINE seconds of the end the up-next video is asked for once;
     * once it is known, the panel shows it with the seconds left, and a tap on it plays it.
     */
    private void updateUpNext(long remainingSeconds){
        // Copied to a final local so the click listener below keeps this fragment even if the
        // field is replaced later.
        final BaseUpNextVideoFragment upNext = mUpNextVideoFragment;
        // Nothing happens until the panel has a view and its data has loaded. A negative remaining
        // time is ignored.
        if((upNext == null) || (upNext.getView() == null) || !upNext.isFragmentDataLoaded() || (remainingSeconds < 0)){
            return;
        }
        // mIsUpNextInvoked is set on the first tick at or under the deadline, so later ticks never
        // request again.
        if(!mIsUpNextInvoked && (remainingSeconds <= UP_NEXT_INVOCATION_DEADLINE)){
            mIsUpNextInvoked = true;
            upNext.playUpNextVideo();
        }
        // Until the request yields a video, the panel stays in its now-playing state and no
        // countdown is shown.
        if(!upNext.hasUpNextVideo()){
            return;
        }
        upNext.mUpNextTimeRemaining = remainingSeconds;
        // The switch runs only once: it hides the now-playing layout, shows the up-next layout,
        // binds the up-next video and wires the thumbnail tap. Later ticks only refresh the
        // countdown.
        if(upNext.mVideoInfoState != BaseUpNextVideoFragment.VideoInfoState.UP_NEXT){
            upNext.mVideoInfoState = BaseUpNextVideoFragment.VideoInfoState.UP_NEXT;
            upNext.mNowPlayingLayoutContainer.setVisibility(View.GONE);
            upNext.mUpNextLayoutContainer.setVisibility(View.VISIBLE);
            upNext.bindVideo(upNext.mUpNextVideo);
            upNext.mThumbnailLayoutContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // A tap goes through onVideoSelected, which marks the play as continuous, the
                    // same as the automatic path in onPlaybackCompleted.
                    onVideoSelected(upNext.mUpNextVideo);
                }
            });
        }
        // Formats the remaining seconds into the countdown string; for example, 7 seconds left
        // puts 7 into the up_next_countdown format.
        upNext.mUpNextCountdownTextView.setText(getString(R.string.up_next_countdown, upNext.mUpNextTimeRemaining));
    }

    @Override
    public void onProgressUpdate(long streamPlayHeadPosition, long duration, long remainingSeconds){
        super.onProgressUpdate(streamPlayHeadPosition, duration, remainingSeconds);

        // During an ad nothing below runs: no up-next, no content progress and no percent events.
        if(mIsAdPlaying.get()){
            return;
        }

        updateUpNext(remainingSeconds);

        // One wall-clock reading serves both throttles below, so they compare against the same
        // instant.
        long time = System.currentTimeMillis();

        //update continue watching data
        if((time - mContinueWatchingLastUpdateTime) > CONTINUE_WATCHING_DELTA_TIME){
            // Sent at most once per CONTINUE_WATCHING_DELTA_TIME of wall-clock time, not playback
            // time. Pausing does not advance this throttle's clock.
            onPlaybackProgress(streamPlayHeadPosition, duration, mVideo, PlaybackEventType.PROGRESS);
            mContinueWatchingLastUpdateTime = time;
        }

        // The interval comes from the loaded settings and is read again on each tick. The stream
        // type is LIVE for a live video and VOD otherwise.
        if((time - mPlaybackProgressUpdateTime) > SettingsLoader.getInstance().mSettings.getEntries()
                .getEvents().getPlaybackProgressFrequencyInMs()){
            mPlaybackProgressUpdateTime = time;
            if(mVideo != null){
                double playhead = TimeUtils.toSeconds(streamPlayHeadPosition);
                double streamPosition = TimeUtils.toSeconds(StreamUtils.getStreamPosition(streamPlayHeadPosition, mVideoStream));
                Analytics.getInstance(this).getStreamTracker().trackStreamEvent(mVideoStream.getSessionId(), mVideo.getId(),
                        playhead, streamPosition, mVideo.isLiveVideo() ? StreamTypeEnum.LIVE : StreamTypeEnum.VOD, StreamTracker.Event.PROGRESS);
            }
        }
        // The percent is rounded, so exactly a quarter is not needed. For example, 24,600 ms of
        // 100,000 ms is 24.6, which rounds to 25. A duration of 0 gives NaN or infinity, which
        // round to 0 or Integer.MAX_VALUE, so no percent branch matches.
        int playPercent = Math.round(((float) streamPlayHeadPosition / (float) duration) * 100);

        // Only EPISODE videos get here, on the tick whose remaining seconds equal
        // ANALYTICS_EPISODE_COMPLETE_TIME exactly. For that type the string choice gives
        // full_episode_complete.
        if(remainingSeconds == ANALYTICS_EPISODE_COMPLETE_TIME && mVideo.getTypeEnum() == TypeEnum.EPISODE && !mFullEpisodeCompletePassed){
            mFullEpisodeCompletePassed = true;
            Analytics.trackEvent(this,
                    getString(mVideo.getTypeEnum() == TypeEnum.CLIP ? R.string.analytics_t_short_form_complete : R.string.analytics_t_full_episode_complete),
                    mVideo, mVideoStream, streamPlayHeadPosition, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        // The 25, 50 and 75 percent events are sent only for the EPISODE type, each at most once
        // per activity.
        if(playPercent == 25 && mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart25Passed){
            mClipStart25Passed = true;
            Analytics.trackEvent(this, getString(R.string.analytics_t_clip_25), mVideo, mVideoStream, streamPlayHeadPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        if(playPercent == 50 && mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart50Passed){
            mClipStart50Passed = true;
            Analytics.trackEvent(this, getString(R.string.analytics_t_clip_50), mVideo, mVideoStream, streamPlayHeadPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        if(playPercent == 75 && mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart75Passed){
            mClipStart75Passed = true;
            Analytics.trackEvent(this, getString(R.string.analytics_t_clip_75), mVideo, mVideoStream, streamPlayHeadPosition,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }

        // Whether position tracking runs is decided by PlaybackUtils on every tick.
        if(PlaybackUtils.shouldTrackProgress(this)){
            Analytics.trackPlaybackPosition(streamPlayHeadPosition);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // The action-bar home button behaves like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onAdBreakStarted(String adPosition, String adLength){
        super.onAdBreakStarted(adPosition, adLength);
        // Without a player fragment nothing is tracked, because the playhead comes from the
        // fragment.
        if(mVideoPlayerFragment!=null) {
            long playheadPosition = mVideoPlayerFragment.getCurrentPosition();
            Analytics.trackVideo(this, mVideo);
            Analytics.trackAdEvent(this, adPosition, adLength);
            Analytics.trackAdPosition(adPosition);

            // Any non-preroll ad interrupts content, so the current clip is closed here.
            // onAdBreakEnded opens a new one with clip_start.
            if (!adPosition.equals(AdPosition.PREROLL.getValue())) {
                Analytics.trackEvent(this, getString(R.string.analytics_t_clip_complete),
                        mVideo, mVideoStream, playheadPosition, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void hideControls(){
        // Controls stay visible while an ad plays; the base class hides them only during content.
        if(!mIsAdPlaying.get()){
            super.hideControls();
        }
    }

    @Override
    public final void onShareClicked(){
        //Analytics Tracking
        if((mVideoPlayerFragment != null) && mVideoStream != null){
            Analytics.trackEvent(this, this.getString(R.string.analytics_t_video_share_link),
                    mVideo, mVideoStream, mVideoPlayerFragment.getCurrentPosition(),
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        //Share intent
        startActivity(WebIntentFactory.createShareIntent(this,
                (mVideo.getShow() == null) ? "" : mVideo.getShow().getName(),
                mVideo.getName(),
                mVideo.getSocialUrl()));
    }

    /**
     * The overlay's info button: the video's information, over the paused video.
     */
    @Override
    public void onInfoClicked(){
        if(mVideo != null){
            // Tagged with the dialog's class name. This activity's onDialogShown and
            // onDialogDismissed pause playback while the dialog is up and resume it afterwards.
            VideoInformationDialog.newInstance(mVideo).show(getSupportFragmentManager(), VideoInformationDialog.class.getSimpleName());
        }
    }

    @Override
    public void onDialogShown(){
        pausePlayback();
    }

    @Override
    public void onDialogDismissed(){
        resumePlayback();
    }

    /**
     * The TV provider's logo only tells whose subscription plays the video.
     */
    @Override
    public void onAffiliateClicked(ImageView view){
    }

    @Override
    public final void onShowSelected(Show selectedShow){
        // A different show from the one the player was opened from leaves the player and opens
        // that show's page. The same show, or null, only goes back.
        if((selectedShow != null) && !selectedShow.getId().equals(((VodVideoPlayerViewModel) mVideoPlayerViewModel).getComingFromShowId())){
            exitPlayer();
            gotoShowPage(selectedShow);
        } else{
            onGoBack();
        }
    }

    /**
     * Rewrites the shared view model in place with the new video, sets the finish-after-start and
     * continuous-play flags, and opens a new player page with it.
     */
    @Override
    public final void onVideoSelected(Video selectedVideo){
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).updateModel(selectedVideo);
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).setFinishAfterStart(true);
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).setIsContinuousPlay(true);
        gotoVideoPlayerPage(mVideoPlayerViewModel);
    }

    /**
     * Does the same steps as onVideoSelected. onPlaybackCompleted uses it when the up-next
     * countdown runs out.
     */
    public final void playVideo(Video selectedVideo){
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).updateModel(selectedVideo);
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).setFinishAfterStart(true);
        ((VodVideoPlayerViewModel) mVideoPlayerViewModel).setIsContinuousPlay(true);
        gotoVideoPlayerPage(mVideoPlayerViewModel);
    }

    @Override
    public final void onAdBreakEnded(){
        super.onAdBreakEnded();
        // Runs before the index reset below, while the stored break index and position still point
        // at the last ad.
        trackWatchedAd();
        Analytics.trackAdStatus(this, mVideo);
        // Pairs with the clip_complete sent in onAdBreakStarted for mid-rolls, restarting the content
        // clip after the ad.
        Analytics.trackEvent(this, getString(R.string.analytics_t_clip_start), mVideo, mVideoStream,
                mVideoPlayerFragment.getCurrentPosition(), mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        if(!mVideo.isLiveVideo()){
            Analytics.trackVideoView(this, mVideo);
        }

        Analytics.trackAdCompleteEnd();
        // Reset so the first ad of the next break takes the start branch in onAdProgress, even if
        // its index in the break equals the last one.
        mCurrentAdIndex = -1;
    }

    @Override
    public final void onAdPlaying(){
        super.onAdPlaying();
        Analytics.trackVideo(this, mVideo);
    }

    @Override
    public final void onAdPaused(){
        super.onAdPaused();
        Analytics.trackAdStatus(this, mVideo);
    }

    @Override
    public final void onAdProgress(int breakIndex, long streamPosition, long remainingSeconds, List<IAdBreak> adBreaks){
        super.onAdProgress(breakIndex, streamPosition, remainingSeconds, adBreaks);
        mCurrentAdBreakIndex = breakIndex;
        try{

            // The long position is narrowed to int for the logs and the viewability calls. A value
            // above Integer.MAX_VALUE milliseconds would wrap.
            int playHeadPositionInMillis = Long.valueOf(streamPosition).intValue();

            // An index outside the list throws. The catch below turns that into a logged error and
            // an early return.
            IAdBreak adBreak = adBreaks.get(breakIndex);
            new StringBuilder("Ad Break Index - ").append(breakIndex).append(", Ad Break Position - ")
                    .append(adBreak.getPosition()).append(", playHeadPositionInMillis - ").append(playHeadPositionInMillis);
            Logger.debug();

            // Retrieve the adBreak and currentAd
            IAd ad = adBreak.getAdFromStreamPosition(streamPosition);
            // Kept so trackWatchedAd, called later from onAdBreakEnded or onAdBreakStopped, resolves
            // the same ad.
            mPlayheadPosition = streamPosition;
            // When no ad covers this position, the code only logs. The stored break index and
            // position have already changed by this point.
            if(ad != null){
                // A tick for the same ad as before sends the beacons for its progress. A different
                // index means a new ad has started.
                if((ad.getIndexInAdBreak() == mCurrentAdIndex)){

                    // Progress is a percent of this ad. The branches are checked from the highest
                    // level down, so each tick picks at most one beacon group.
                    int adProgressInAdBreak = adBreak.getAdProgressInAdBreakForStreamPosition(ad,
                            streamPosition);

                    playHeadPositionInMillis = Long.valueOf(streamPosition).intValue();
                    new StringBuilder("Current Ad Index - ").append(mCurrentAdIndex)
                            .append(", playHeadPositionInMillis - ").append(playHeadPositionInMillis)
                            .append(", Ad Progress Percent ").append(adProgressInAdBreak);
                    Logger.debug();

                    List<IBeacon> beaconList = null;

                    // For example, progress 97 sends the completion beacons and the viewability
                    // COMPLETE on every such tick. mAdCompleted limits the tracker's COMPLETE
                    // event to one.
                    if(adProgressInAdBreak > 95 && adProgressInAdBreak <= 100){
                        beaconList = ad.getCompletionBeacons();

                        MoatTracker.sendComplete(playHeadPositionInMillis, MoatAdEventType.AD_EVT_COMPLETE);

                        if(!mAdCompleted){
                            double playhead = TimeUtils.toSeconds(streamPosition);
                            Analytics.getInstance(this).getAdTracker().sendAdEvent(
                                    mVideoStream, ad, playhead, AdEventType.COMPLETE);

                            mAdCompleted = true;
                        }
                    } else if(adProgressInAdBreak >= 75){
                        beaconList = ad.getThirdQuartileBeacons();
                        MoatTracker.sendThirdQuartile(playHeadPositionInMillis, MoatAdEventType
                                .AD_EVT_THIRD_QUARTILE);
                    } else if(adProgressInAdBreak >= 50){
                        beaconList = ad.getMidpointBeacons();
                        MoatTracker.sendMidpoint(playHeadPositionInMillis, MoatAdEventType
                                .AD_EVT_MID_POINT);
                    } else if(adProgressInAdBreak >= 25){
                        beaconList = ad.getFirstQuartileBeacons();
                        MoatTracker.sendFirstQuartile(playHeadPositionInMillis,
                                MoatAdEventType.AD_EVT_FIRST_QUARTILE);
                    } else{
                        // Below 25 percent no beacons are chosen, and the completion guard is
                        // cleared so this ad can complete again.
                        mAdCompleted = false;
                    }

                    // beaconList is still null below 25 percent, and fireBeacons returns at once
                    // on null.
                    fireBeacons(beaconList, ad, adBreak, streamPosition);
                } else{
                    // Recorded first so the following ticks of this ad take the beacon branch
                    // above.
                    mCurrentAdIndex = ad.getIndexInAdBreak();

                    fireBeacons(ad.getImpressionBeacons(), ad, adBreak, streamPosition);

                    // Start Analytical Tracking
                    Analytics.trackEvent(this, getString(R.string.analytics_t_ad_start), mVideo,
                            mVideoStream, streamPosition, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());

                    // Reports the ad at the stored break and position, which is the ad that just
                    // started.
                    trackWatchedAd();
                    double playhead = TimeUtils.toSeconds(streamPosition);
                    Analytics.getInstance(this).getAdTracker().sendAdEvent(
                            mVideoStream, ad, playhead, AdEventType.START);

                    MoatTracker.startAdTracking();

                    // The surface view goes to the viewability tracker only while the fragment
                    // reports playing; otherwise the tracker gets null.
                    View surfaceView = null;

                    if(mVideoPlayerFragment.isPlaying()){
                        surfaceView = this.findViewById(R.id.surface_view);
                    }
                    // level1 and level4 carry the ad id and the creative id, and zMoatParam
                    // carries the ad's own parameter. The other keys are sent empty.
                    Map<String, String> moatParams = new HashMap<>();
                    moatParams.put("level1", ad.getFwAdId());
                    moatParams.put("level2", "");
                    moatParams.put("level3", "");
                    moatParams.put("level4", ad.getFwCreativeId());
                    moatParams.put("zMoatParam", ad.getMoatParam());
                    moatParams.put("slicer1", "");
                    moatParams.put("slicer2", "");

                    // The ad duration is multiplied by 1000 and truncated to an int; for example,
                    // 30.0 gives 30000.
                    Analytics.startMoatTracker(this, surfaceView, moatParams, Double.valueOf(ad.getDuration() * 1000.0).intValue());
                    new StringBuilder("Moat Video Tracker created, currentAdIndex - ").append(mCurrentAdIndex)
                            .append(", playHeadPositionInMillis - ").append((long) playHeadPositionInMillis)
                            .append(", isLocalVideoPlayer - ").append(mVideoPlayerFragment.isPlaying());
                    Logger.debug();
                    MoatTracker.sendAdEvent(playHeadPositionInMillis, MoatAdEventType.AD_EVT_START);
                }
            } else{

                // Start and end are read only for the log message below.
                double startSeconds = adBreak.getStartTime();
                double endSeconds = adBreak.getEndTime();
                String.format("Could not determine Ad (breakIndex=%d) from stream position (%dms) - break start: %ss, end: %ss",
                        mCurrentAdBreakIndex, mPlayheadPosition, Double.toString(startSeconds), Double.toString(endSeconds));
                Logger.error();
            }

        } catch(Exception e){
            // Any exception in the block ends up here, not only a bad break index, and the method
            // returns without further tracking.
            String.format("Break index (%d) provided by player does not exist in stream response for video id: %s",
                    mCurrentAdBreakIndex, mVideo.getId());
            Logger.error();
            return;
        }
    }

    @Override
    public final void onPlaybackProgress(long position, long duration, Video video, int type){
        // Only forwards to the base class. Being final, the seek, pause, play and progress paths
        // all report the same way in every subclass.
        super.onPlaybackProgress(position, duration, video, type);
    }

    @Override
    public final void onAdBreakStopped(){
        // A stopped break also reports the watched ad. Unlike onAdBreakEnded, it does not reset
        // the ad index or send clip_start.
        super.onAdBreakStopped();
        trackWatchedAd();
    }

    /**
     * Needs mVideoStream and a break index already set by onAdProgress that lies inside the
     * stream's ad break list. If no ad covers the stored position, nothing is sent.
     */
    private void trackWatchedAd(){
        // Needs a stream and a stored break index that is inside its break list; otherwise the
        // lookup throws.
        IAd ad = mVideoStream.getAdBreaks().get(mCurrentAdBreakIndex).getAdFromStreamPosition(mPlayheadPosition);
        if(ad != null){
            HashMap<String, String> map = new HashMap<>();
            map.put(getString(R.string.k_creative_id), ad.getFwCreativeId());
            // The watched-ad event name is also the key of a "true" entry, next to the ad's
            // creative id.
            map.put(getString(R.string.k_watched_ad_event), "true");
            Analytics.trackWatchedAdEvent(map, getString(R.string.k_watched_ad_event));
        }
    }

    /**
     * Sends a beacon list once per ad: empty lists and lists BeaconUtils already marks as fired
     * return early.
     */
    private void fireBeacons(List<IBeacon> beaconList, IAd ad, IAdBreak adBreak, long playHeadPositionMilliSeconds){
        //verify beacons
        if((beaconList == null) || beaconList.isEmpty()){
            return;
        }
        if(beaconList.isEmpty()){
            return;
        }
        if(BeaconUtils.isAlreadyFired(ad, beaconList)){
            return;
        }

        // _features is not defined in this class. The beacons are logged only when it reports
        // debug mode.
        if(_features.isDebugEnabled()){
            BeaconUtils.logBeacons(beaconList);
        }

        // The list is marked before it is sent, so a later tick with the same list for this ad
        // stops at the check above.
        BeaconUtils.markFired(ad, beaconList);
        // The playhead goes to BeaconReporter in seconds, together with the ad, its break, the
        // stream and the video.
        double playhead = TimeUtils.toSeconds(playHeadPositionMilliSeconds);
        BeaconReporter.sendBeacons(this, beaconList, ad, adBreak, mVideoStream,
                mVideo, playhead);
    }
}
