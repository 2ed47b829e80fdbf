/*
 * Hosts video playback for one content item, putting either a local player or a cast player child
 * fragment into a single container. onCreate reads and validates the view model from the
 * arguments, and onResume calls reloadContent while data is not loaded. The subclass's loadContent
 * reports through a VideoLoadCallback, and onSuccess leads to onFragmentDataLoaded. That method
 * picks the player, registers a CastConsumer and starts a one-second keep-alive loop. Loader tasks
 * are cancelled on pause while unloaded and on view destruction, which also unregisters the
 * consumer and stops the loop, and the public playback controls delegate to whichever child player
 * is current.
 */
package com.veltavo.discoverygo.fragments.upnext;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.fragments.videoplayer.base.PlaybackFragmentHost;
import com.veltavo.discoverygo.fragments.videoplayer.chromecast.ChromecastPlayerFragment;
import com.veltavo.discoverygo.fragments.videoplayer.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.dsfgo.R;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VideoPlayerFragment
        extends DiscoveryFragment
        implements CollectionItemListener
{
    /**
     * Package-visible so CastConsumer and ForwardingLoadCallback can read it from the fragment.
     */
    String TAG = Logger.getTag(getClass());

    /**
     * One second between keep-alive runs.
     */
    final static int KEEP_ALIVE_UPDATE_FREQUENCY_IN_MILLISECONDS = 1000;

    protected IVideoPlayerViewModel mVideoPlayerViewModel;
    /**
     * Read when either child player is created and by ForwardingLoadCallback, so it must be set
     * before a load callback reports success.
     */
    public IVideoContentModel  mVideoContent;
    public VideoStream         mVideoStream;
    private ChromecastPlayerFragment  mChromecastVideoPlayerViewFragment;
    private LocalVideoPlayerFragment  mLocalVideoPlayerViewFragment;
    private VideoCastConsumer  mVideoCastConsumer;
    /**
     * Held so releaseTasks can cancel in-flight requests; it is nulled afterward, so a second
     * release skips it.
     */
    protected VideoLoader    mVideoContentTask;
    public    VideoLoader    mVideoStreamTask;
    public VideoPlayerActivityListener mVideoPlayerActivityListener;

    // flag to start the local player after chromecast was disconnected
    boolean mStartLocalPlayerAfterDisconnectFromChromecast = true;

    // handler that periodically runs the keep alive check
    private Handler mKeepAliveHandler;

    /**
     * Each run reports cast position and duration to the activity while a non-live video is
     * casting, inspects the stream's authorization expiry when one is set, and finally reposts
     * itself.
     */
    private Runnable mKeepAliveRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // if we're casting and it's not a live stream, send position/duration to interface
            if(DiscoveryCastManager.getInstance() != null && DiscoveryCastManager.getInstance().isCasting() && !mVideoContent.isLiveVideo())
            {
                // The cast to Video requires that any non-live content reaching this branch is a
                // Video instance, otherwise it throws ClassCastException.
                mVideoPlayerActivityListener.onPlaybackProgress(DiscoveryCastManager.getInstance().getCurrentMediaPosition(), DiscoveryCastManager.getInstance().getMediaDuration(), (Video) mVideoContent, VideoPlayerActivityListener.PlaybackEventType.UNKNOWN);
            }

            // A zero expiry timestamp skips the expiry block entirely; the repost below still
            // happens.
            if ( mVideoStream != null && mVideoStream.getExpiryTimestamp() != 0 ) {

                long currentTime = System.currentTimeMillis();
                // Positive while authorization is still ahead, for example expiry 1,000,000 and
                // now 995,000 give 5,000 ms.
                long distanceFromStreamAuthExpiry = mVideoStream.getExpiryTimestamp() - currentTime;

                // log expiry timestamps
                if ( TimeUtils.toSeconds(distanceFromStreamAuthExpiry) <= 10 ) {
                    Logger.debug();
                    Logger.debug();
                    Logger.debug();
                    Logger.debug();
                    new StringBuilder("runKeepAlive: mKeepAliveIsUpdating: ").append(mKeepAliveIsUpdating.get());
                    Logger.debug();
                    new StringBuilder("runKeepAlive: mKeepAliveForceCheck: ").append(mKeepAliveForceCheck.get());
                    Logger.debug();
                }

                // A pending forced check is dropped once an update is already running, so the two
                // flags are not left set together.
                if ( mKeepAliveForceCheck.get() && mKeepAliveIsUpdating.get() ) {
                    mKeepAliveForceCheck.set( false );
                }
            }
            // repost this runnable after the interval
            if(mKeepAliveHandler != null)   // need to check for null, handler.postDelayed(..) can still run after handler.removeCallbacks(..) is
                                            // called in onDestroyView()
            {
                // Reposting at the end means each run starts one interval after the previous run
                // finished, not on a fixed schedule.
                mKeepAliveHandler.postDelayed(this, KEEP_ALIVE_UPDATE_FREQUENCY_IN_MILLISECONDS);
            }
        }
    };

    /**
     * Package-visible because ForwardingLoadCallback.onSuccess clears it after a reload.
     */
    AtomicBoolean mKeepAliveIsUpdating = new AtomicBoolean( false );
    private AtomicBoolean mKeepAliveForceCheck = new AtomicBoolean( false );

    @Override
    public void onAttach(Activity activity)
    {
        Logger.verbose();
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, since it receives stream-loaded and
            // playback-progress events from this fragment.
            this.mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Missing arguments show an error and stop, leaving the view model null.
        if(extras == null) {
            showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, "Empty or invalid bundle provided to vod video player!");
            return;
        }

        // get mandatory objects from bundle
        mVideoPlayerViewModel = extras.getParcelable("video_player_view_model");
        if (mVideoPlayerViewModel == null) {
            showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, "Video player view model bundle is null or empty");
            return;
        }

        try {
            // A validation failure shows its message, but the view model stays assigned.
            mVideoPlayerViewModel.validate();
        } catch (Exception e) {
            showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, e.getMessage());
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Logger.verbose();
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onDestroyView()
    {
        Logger.verbose();

        // remove consumer
        if(mVideoCastConsumer != null)
            DiscoveryCastManager.getInstance().removeVideoCastConsumer(mVideoCastConsumer);

        // cancel running tasks and remove keep alive handler
        releaseTasks();
        Logger.verbose();

        // Queued runs are removed before the handler is dropped, so no further keep-alive run is
        // scheduled after the view is gone.
        if (null != mKeepAliveHandler) {
            mKeepAliveHandler.removeCallbacks(mKeepAliveRunnable);
        }
        mKeepAliveHandler = null;

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        Logger.verbose();
        super.onPause();
        // Tasks are cancelled only while loading is unfinished; once data is loaded, pausing keeps
        // it and resume does not reload.
        if(!isFragmentDataLoaded())
        {
            releaseTasks();
        }
    }

    @Override
    public void onResume()
    {
        Logger.verbose();
        super.onResume();

        // Pairs with onPause: a load cancelled there restarts here from scratch.
        if(!isFragmentDataLoaded())
        {
            reloadContent();
        }
    }

    /**
     * Implementations need to populate mVideoContent and mVideoStream before calling onSuccess,
     * because player setup after success reads both.
     */
    protected abstract void loadContent(VideoLoadCallback videoLoadCallback);

    /**
     * Cancels both loader tasks and nulls each, so repeated calls skip whatever is already
     * released.
     */
    private void releaseTasks()
    {
        Logger.info();

        // cancel the tasks if it was running
        if(mVideoContentTask != null)
        {
            mVideoContentTask.cancelRequests();
            mVideoContentTask = null;
        }
        if(mVideoStreamTask != null)
        {
            mVideoStreamTask.cancelRequests();
            mVideoStreamTask = null;
        }
    }

    /**
     * Final so every reload follows one sequence: cancel old tasks, show the loader, mark data
     * unloaded, then load.
     */
    @Override
    public final void reloadContent()
    {
        Logger.verbose();

        // release any tasks that might be currently running
        releaseTasks();

        showLoaderView();
        // Marking data unloaded first means a pause during this load cancels it and the next
        // resume retries.
        setIsFragmentDataLoaded(false);

        // load the content
        loadContent(new VideoLoadCallback() {
            @Override
            public void onSuccess()
            {
                onFragmentDataLoaded();
            }

            @Override
            public void onFailure(Exception exception)
            {
                String TAG = VideoPlayerFragment.this.TAG;
                exception.getMessage();
                Logger.error();
                if(exception instanceof SessionInvalidException)
                {
                    // No error view is shown here; session-invalid failures are handled entirely
                    // by onSessionInvalidated.
                    onSessionInvalidated();
                }
                else
                {
                    // The content name is passed only when content exists, since a failure may
                    // arrive before mVideoContent is set.
                    showAndTrackErrorView(ErrorType.VIDEO_PLAYER_ERROR, exception.getMessage(), null, mVideoContent == null ? null : mVideoContent.getName());
                }
            }

            @Override
            public void onForbidden(String assetId, String networkCode)
            {
                Map<String, String> map = new HashMap<>();
                map.put("assetID", assetId);
                map.put("networkCode", networkCode);
                String title = getContext().getString(R.string.error_unauthorized_title);
                showAndTrackErrorView(ErrorType.STREAM_FORBIDDEN_ERROR, title, map, mVideoContent.getName());
            }
        });
    }

    @Override
    public void onFragmentDataLoaded()
    {
        Logger.verbose();

        // The cast manager's state at load time chooses the first player; later switches come from
        // CastConsumer events.
        if(DiscoveryCastManager.getInstance().isCasting())
        {
            // start the chromecast player
            showChromecastPlayer();
        }
        else
        {
            // start the local the player
            showLocalPlayer( false );
        }

        // add the cast consumer
        mVideoCastConsumer = new CastConsumer(this);
        // Registered after the first player is shown so connect and disconnect events replace it
        // from then on; onDestroyView unregisters it.
        DiscoveryCastManager.getInstance().addVideoCastConsumer(mVideoCastConsumer);

        setIsFragmentDataLoaded(true);
        showContentView();

        Logger.verbose();

        // start the keep alive updates
        mKeepAliveHandler = new Handler();
        // The first keep-alive run comes one interval after load, and the runnable reposts itself
        // from then on.
        mKeepAliveHandler.postDelayed(mKeepAliveRunnable, KEEP_ALIVE_UPDATE_FREQUENCY_IN_MILLISECONDS);

        // notify the activity that the video stream is loaded
        mVideoPlayerActivityListener.onVideoStreamLoaded(mVideoStream);
    }

    /**
     * Both children are removed so a new player starts in an empty container; no transaction is
     * attempted once the activity is destroyed.
     */
    private void removeChildFragments()
    {
        if (!isActivityDestroyed())
        {
            if (mLocalVideoPlayerViewFragment != null)
            {
                try
                {
                    // commitAllowingStateLoss lets removal proceed after state is saved, accepting
                    // that the removal may be lost if state is restored.
                    getChildFragmentManager().beginTransaction().remove(mLocalVideoPlayerViewFragment).commitAllowingStateLoss();
                    mLocalVideoPlayerViewFragment = null;
                }
                catch (IllegalStateException e) {}  // needed in case onSaveInstanceState() has been called
            }
            if (mChromecastVideoPlayerViewFragment != null)
            {
                getChildFragmentManager().beginTransaction().remove(mChromecastVideoPlayerViewFragment).commitAllowingStateLoss();
                mChromecastVideoPlayerViewFragment = null;
            }
        }
    }

    /**
     * Prefers the cast player and returns null before any player has been shown, which each caller
     * below checks.
     */
    public final PlaybackFragmentHost getCurrentPlayerFragment()
    {
        if(mChromecastVideoPlayerViewFragment != null)
        {
            return mChromecastVideoPlayerViewFragment;
        }
        else
        {
            return mLocalVideoPlayerViewFragment;
        }
    }

    /**
     * disconnectedFromCC is passed on to the new local player, which then waits paused. The cast
     * disconnect path passes true and the first load passes false.
     */
    void showLocalPlayer(boolean disconnectedFromCC)
    {
        // remove any playback views before creating new views
        removeChildFragments();

        Logger.verbose();

        // store last video clicked
        setLastVideoClicked(mVideoContent);

        // create local player
        mLocalVideoPlayerViewFragment = LocalVideoPlayerFragment.newInstance(mVideoContent, mVideoStream, mVideoPlayerViewModel, disconnectedFromCC);

        // add fragment to ui
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_video_player, mLocalVideoPlayerViewFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Runs on first load while casting and on each cast connect, rebuilding the cast player from
     * the current content and stream without the view model.
     */
    final void showChromecastPlayer()
    {
        // remove any playback views before creating new views
        removeChildFragments();

        Logger.verbose();

        // create chromecast player
        mChromecastVideoPlayerViewFragment = ChromecastPlayerFragment.newInstance(mVideoContent, mVideoStream);

        // add fragment to ui
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_video_player, mChromecastVideoPlayerViewFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing when no player exists yet.
     */
    public final void pause()
    {
        if(getCurrentPlayerFragment() != null)
        {
            getCurrentPlayerFragment().suspendPlayback();
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public final long getCurrentPosition()
    {
        if(getCurrentPlayerFragment() != null)
        {
            return getCurrentPlayerFragment().getPlaybackPosition();
        }
        else
        {
            return 0;
        }
    }

    public final void setMuted(boolean mute)
    {
        if(getCurrentPlayerFragment() != null)
        {
            getCurrentPlayerFragment().setMuted(mute);
        }
    }

    /**
     * Reports whether the current player allows playback; with no player it returns true.
     */
    public final boolean isPlaying()
    {
        if(getCurrentPlayerFragment() != null)
        {
            return getCurrentPlayerFragment().isVideoPlaybackAllowed();
        }

        return true;
    }

    /**
     * Contract between loadContent implementations and the fragment: success leads to player
     * setup, failure to session handling or an error view, and forbidden to an unauthorized error
     * with asset details.
     */
    public interface VideoLoadCallback
    {
        void onSuccess();

        void onFailure(Exception exception);

        void onForbidden(String assetId, String networkCode);
    }
}
