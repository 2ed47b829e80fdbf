/*
 * Extends the cast companion library's video manager into an app-wide singleton that wraps
 * playback calls, builds receiver media descriptions from app content models and launches videos
 * on the cast device. initialize creates the one instance and also writes it into the library's
 * static instance field by reflection, so library code that looks up its own singleton gets this
 * subclass; getInstance returns null until initialize has run. loadVideo cancels pending work and
 * posts a VideoLoader to mVideoLauncherHandler. The loader polls the casting state on the main
 * thread, then builds a MediaInfo through buildMediaInfo and getMetadata and calls loadMedia. Most
 * overridden library calls catch the library's connection exceptions, log them and return false, 0
 * or null instead. onApplicationConnected stores the connection details that reconnectMediaChannel
 * later replays.
 */
package com.veltavo.discoverygo.chromecast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.veltavo.discoverygo.chromecast.models.CustomReceiverData;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.helpers.DelayedTaskHandler;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Caption;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.remotecontrol.VideoIntentReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryCastManager extends VideoCastManager
{
    /**
     * Both caption tracks built in buildMediaInfo use this id, and toggleClosedCaptions activates
     * it by id, so captions can be switched on or off whichever track type was sent.
     */
    private static final long CLOSED_CAPTION_MEDIA_TRACK_ID = 1;

    private static final Class TARGET_CAST_INTENT_ACTIVITY = ChromecastInterceptIntentActivity.class;
    private static final String TAG = Logger.getTag(DiscoveryCastManager.class);

    /**
     * Set only by initialize; getInstance returns it as is, so it is null until initialize has
     * been called.
     */
    private static DiscoveryCastManager mCastManager;

    /**
     * mApplicationStatus, mSessionId, mAppMetadata and mWasLaunched keep the arguments of the last
     * onApplicationConnected call, so reconnectMediaChannel can replay them.
     */
    private String mApplicationStatus;
    private String mSessionId;

    private ApplicationMetadata mAppMetadata;

    private boolean mWasLaunched;
    private final DelayedTaskHandler mVideoLauncherHandler = new DelayedTaskHandler(); // the handler that processes async messages on video launched sequence
    /**
     * Main-looper handler used by postIsCasting to read the casting state on the UI thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private VideoLoader mCurrentVideoLoader; //a reference to the current videoLoader to keep track of it and interrupt the stale loaders.

    /**
     * Private; instances are only created through initialize.
     */
    private DiscoveryCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace)
    {
        super(context, applicationId, targetActivity, dataNamespace);
    }

    /**
     * Setter for mApplicationId.
     *
     * @param applicationId The Chromecast application id to set
     */
    public void setApplicationId(String applicationId)
    {
        mApplicationId = applicationId;
    }

    public boolean canCast()
    {
        // True only when the base class reports an available route, the media router exists, and
        // its route list is non-null with at least one entry; the double negation amounts to
        // requiring all four.
        return !(!isAnyRouteAvailable() || mMediaRouter == null || mMediaRouter.getRoutes() == null || mMediaRouter.getRoutes().size() <= 0);
    }

    public boolean isCasting()
    {
        // Casting means a usable route exists and the session is either connected or still
        // connecting.
        return (canCast() && (isConnected() || isConnecting()));
    }

    public boolean postIsCasting()
    {
        //Checks the casting state on the UI thread
        final class BooleanWrapper
        {
            boolean bool = false;
        }
        final BooleanWrapper isCasting = new BooleanWrapper();

        // The latch blocks the calling thread until the main thread has evaluated isCasting, so
        // this must be called off the main thread; on the main thread the posted Runnable could
        // never run while the caller waits.
        final CountDownLatch latch = new CountDownLatch(1);

        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                isCasting.bool = isCasting();
                latch.countDown();
            }
        });
        try
        {
            latch.await();
        }
        catch (final InterruptedException e)
        {
            //Just catch the error
        }
        // If the wait is interrupted before the Runnable runs, the holder still has its initial
        // false, so the method reports not casting.
        return (isCasting.bool);
    }

    public boolean isReadyToCast()
    {
        if (getRemoteMediaPlayer() == null)
            return (false);

        final int status = getPlaybackStatus();
        // Any non-idle state counts as ready only when it is playing, paused or buffering; other
        // states, such as loading, give false.
        if (status != MediaStatus.PLAYER_STATE_IDLE)
        {
            return (status == MediaStatus.PLAYER_STATE_PLAYING
                    || status == MediaStatus.PLAYER_STATE_PAUSED
                    || status == MediaStatus.PLAYER_STATE_BUFFERING);
        }
        getIdleReason();
        // An idle player is ready to receive a new load.
        return (true);
    }

    public boolean isCurrentlyPlaying(IVideoContentModel videoContentModel)
    {
        boolean currentlyPlaying = false;
        if (isCasting() && isRemoteMediaPlaying())
        {
            try
            {
                // The receiver echoes back the custom data sent with the media in buildMediaInfo,
                // so rebuilding CustomReceiverData from it and from the given model lets the two
                // be compared.
                final JSONObject customData = getMediaStatus().getMediaInfo().getCustomData();
                if (customData != null)
                {
                    final CustomReceiverData customReceiverData = CustomReceiverData.createFromJsonObject(customData);
                    String.format("isCurrentlyPlaying(customData): %s", customReceiverData.toString());
                    Logger.debug();

                    final CustomReceiverData contentReceiverData = CustomReceiverData.createFromContentModel(videoContentModel);
                    String.format("isCurrentlyPlaying(contentReceiverData): %s", contentReceiverData.toString());
                    Logger.debug();

                    // Uses CustomReceiverData.equals; any exception above, such as a missing media
                    // status, leaves the result false.
                    currentlyPlaying = contentReceiverData.equals(customReceiverData);
                    String.format("isCurrentlyPlaying(): %s", currentlyPlaying);
                    Logger.debug();
                }
            }
            catch (final Exception e)
            {
                new StringBuilder("Failed to compare currently playing media with provided models: ").append(e.getMessage());
                Logger.error();
            }
        }
        return (currentlyPlaying);
    }

    /**
     * Sends the stream selection to the cast device, cancelling any pending load.
     *
     * @param videoStream       VideoStream to load
     * @param videoContentModel Content model, which must implement a few pieces of info
     */
    public synchronized void loadVideo(final VideoStream videoStream, IVideoContentModel videoContentModel)
    {
        Logger.info();
        // Under the handler's creation lock, tasks queued before the handler existed and messages
        // already posted to it are both removed, so an older loader that has not started yet never
        // runs.
        synchronized (mVideoLauncherHandler.mHandlerCreatedLock)
        {
            // Drop any pending launch tasks
            if (!mVideoLauncherHandler.mRunAfterCreated.isEmpty())
            {
                mVideoLauncherHandler.mRunAfterCreated.clear();
            }
            if (mVideoLauncherHandler.mHandler != null)
            {
                mVideoLauncherHandler.mHandler.removeCallbacksAndMessages(null);
            }
        }
        // Current remote playback is stopped before the new video is queued.
        stop(); //stop any current playback
        if (mCurrentVideoLoader != null)
        {
            // A loader already inside its wait loop sees this volatile flag after its next
            // one-second sleep and returns without loading.
            mCurrentVideoLoader.isCancelled = true;
        }
        mCurrentVideoLoader = new VideoLoader(videoStream, videoContentModel);
        // Uptime plus zero posts the loader to run as soon as the handler can.
        mVideoLauncherHandler.postAtTime(mCurrentVideoLoader, SystemClock.uptimeMillis() + 0L);
    }

    private MediaInfo buildMediaInfo(VideoStream videoStream, IVideoContentModel videoContentModel) throws JSONException
    {
        int streamType;
        String streamUrl;
        List<MediaTrack> mediaTracks = new ArrayList<>();
        final CustomReceiverData customReceiverData = CustomReceiverData.createFromContentModel(videoContentModel);

        //Send closed captioning with live streams
        if (videoContentModel.isLiveVideo())
        {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
            streamUrl = videoStream.getStreamUrl();
            // Caption lookup failures are only logged, so a live load still goes out, just without
            // captions.
            try
            {
                final Caption captionTrack = videoStream.getCaptionByType(Caption.CaptionFileType.VTT);

                // Only a caption with a known file type is attached; its file URL becomes the
                // track content id.
                if (captionTrack != null && captionTrack.getFileType() != Caption.CaptionFileType.UNKNOWN)
                {
                    final MediaTrack track = new MediaTrack.Builder(CLOSED_CAPTION_MEDIA_TRACK_ID, MediaTrack.TYPE_TEXT)
                            .setContentType("text/vtt")
                            .setContentId(captionTrack.getFileUrl())
                            .setLanguage(captionTrack.getFileLang())
                            .setName("Closed Captions").build();
                    mediaTracks.add(track);
                    // Captions default to on whenever a caption track is attached.
                    toggleClosedCaptions(true);
                }
            }
            catch (Exception e)
            {
                e.getMessage();
                Logger.warn();
            }
        }
        //Send SSDAI streams and CEA captions for VOD
        else
        {
            streamType = MediaInfo.STREAM_TYPE_BUFFERED;
            streamUrl = videoStream.getSsdaiStreamUrl();
            // For VOD the receiver gets the play-link template and the entitlement access token in
            // the custom data, alongside the SSDAI stream URL.
            customReceiverData.setStreamApiUrl(videoContentModel.getSsdaiPlayLinkTemplate())
                    .setAuthToken(AuthManager.getInstance().mEntitlementToken.getAccessToken());
            // No content id is set, so the track refers to captions carried inside the stream
            // itself.
            final MediaTrack closedCaptionTrack = new MediaTrack.Builder(CLOSED_CAPTION_MEDIA_TRACK_ID, MediaTrack.TYPE_TEXT)
                    .setContentType("text/cea-608")
                    .setLanguage("en")
                    .setName("Closed Captions").build();
            mediaTracks.add(closedCaptionTrack);
            toggleClosedCaptions(true);
        }

        new StringBuilder("buildMediaInfo: ").append(customReceiverData.toString());
        Logger.debug();
        // The content-type is HLS for both stream types, and the duration is the content duration
        // converted into stream time by the VideoStream.
        return new MediaInfo.Builder(streamUrl)
                .setStreamType(streamType)
                .setContentType("application/x-mpegURL")
                .setStreamDuration(videoStream.convertContentTimeToStreamTimeInMs(videoContentModel.getDurationMilliseconds()))
                .setMetadata(getMetadata(videoContentModel))
                .setMediaTracks(mediaTracks)
                .setCustomData(customReceiverData.toJSONObject())
                .build();
    }

    /**
     * Sets the default closed caption state
     */
    public void toggleClosedCaptions(boolean enable)
    {
        String.format("toggleClosedCaptions(%b)", enable);
        Logger.verbose();
        if (enable)
        {
            // Enabling activates only track id 1; disabling sends an empty array, which leaves no
            // track active.
            setActiveTrackIds(new long[]{CLOSED_CAPTION_MEDIA_TRACK_ID});
        }
        else
        {
            setActiveTrackIds(new long[]{});
        }
    }

    private MediaMetadata getMetadata(IVideoContentModel videoContentModel)
    {
        MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        // The token is appended with a leading ampersand, so it extends a query string the image
        // URLs already carry.
        final String accessToken = String.format("&access_token=%s", AuthManager.getInstance().mEntitlementToken.getAccessToken());
        metaData.putString(MediaMetadata.KEY_TITLE, videoContentModel.getTitle());
        metaData.putString(MediaMetadata.KEY_SUBTITLE, videoContentModel.getSubTitle());
        if (videoContentModel.isLiveVideo())
        {
            final String logoImage;
            // Live items show the primary network's color logo, declared as 400 by 400; no image
            // is added when the logo URL is null.
            if ((logoImage = videoContentModel.getPrimaryNetwork().getLogoColorUrl()) != null)
            {
                //Not sure what a good resolution is for live
                metaData.addImage(new WebImage(Uri.parse(logoImage + accessToken), 400, 400));
            }
        }
        else
        {
            final String videoImage;
            String smallVideoImage;
            // VOD items get up to two 16:9 images: the 1920-wide one declared as 1920x1080 and the
            // 200-wide one declared as 200x112, about 200 times 9/16; each is skipped when its
            // href is null.
            if (((videoImage = videoContentModel.getImageHref(RelEnum.IMAGE_16x9, 1920)) != null))
            {
                metaData.addImage(new WebImage(Uri.parse(videoImage + accessToken), 1920, 1080));
            }
            if (((smallVideoImage = videoContentModel.getImageHref(RelEnum.IMAGE_16x9, 200)) != null))
            {
                metaData.addImage(new WebImage(Uri.parse(smallVideoImage + accessToken), 200, 112));
            }
        }

        return (metaData);
    }

    @Override
    public void togglePlayback()
    {
        try
        {
            super.togglePlayback();
        }
        catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to toggle playback: ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public void seek(int position)
    {
        String.format("seek(%d)", position);
        Logger.debug();
        try
        {
            super.seek(position);
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to seek to position ").append(position).append(": ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public void seekAndPlay(int position)
    {
        String.format("seekAndPlay(%d)", position);
        Logger.debug();
        try
        {
            super.seekAndPlay(position);
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to seek to ").append(position).append(" and resume playback: ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public void play()
    {
        try
        {
            // Play is sent only when media is not already playing, and pause only when it is, so
            // repeated taps do not send redundant commands.
            if (!isRemoteMediaPlaying())
            {
                super.play();
            }
        }
        catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to play: ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public void pause()
    {
        try
        {
            if (isRemoteMediaPlaying())
            {
                super.pause();
            }
        }
        catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to pause: ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public void stop()
    {
        try
        {
            super.stop();
        }
        catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to stop: ").append(e.getMessage());
            Logger.error();
        }
    }

    @Override
    public long getMediaDuration()
    {
        // These getters start from zero and return it unchanged when the base call throws, so
        // callers see 0 ms rather than an exception.
        long duration = 0;
        try
        {
            duration = super.getMediaDuration();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to determine media duration: ").append(e.getMessage());
            Logger.error();
        }
        return (duration);
    }

    @Override
    public long getCurrentMediaPosition()
    {
        long position = 0;
        try
        {
            position = super.getCurrentMediaPosition();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to determine media position: ").append(e.getMessage());
            Logger.error();
        }
        return (position);
    }

    @Override
    public long getMediaTimeRemaining()
    {
        long remaining = 0;
        try
        {
            remaining = super.getMediaTimeRemaining();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to determine media remaining time: ").append(e.getMessage());
            Logger.error();
        }
        return (remaining);
    }

    @Override
    public boolean isRemoteMediaPlaying()
    {
        boolean playing = false;
        try
        {
            playing = super.isRemoteMediaPlaying();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            // The playing and paused checks return false on failure after printing the stack
            // trace.
            e.printStackTrace();
        }
        return (playing);
    }

    @Override
    public boolean isRemoteMediaPaused()
    {
        boolean paused = false;
        try
        {
            paused = super.isRemoteMediaPaused();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            e.printStackTrace();
        }
        return (paused);
    }

    @Override
    public boolean isMute()
    {
        boolean mute = false;
        try
        {
            mute = super.isMute();
        }
        catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to determine mute status: ").append(e.getMessage());
            Logger.error();
        }
        return (mute);
    }

    /**
     * Requests current status from the Chromecast.
     */
    public void requestStatus()
    {
        try
        {
            // The broad catch also covers a null remote media player, which throws here.
            getRemoteMediaPlayer().requestStatus(mApiClient);
        }
        catch (Exception e)
        {
            new StringBuilder("Failed to send status request: ").append(e.getMessage());
            Logger.error();
        }
    }

    public void showVolumeControls(Context context)
    {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the volume.
        audio.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);

    }

    @Override
    public MediaInfo getRemoteMediaInformation()
    {
        MediaInfo mediaInfo = null;
        try
        {
            mediaInfo = super.getRemoteMediaInformation();
        }
        catch (TransientNetworkDisconnectionException | NoConnectionException e)
        {
            new StringBuilder("Failed to get remote media information: ").append(e.getMessage());
            Logger.error();
        }
        // Null when the base call failed for lack of a connection.
        return (mediaInfo);
    }

    public static DiscoveryCastManager getInstance()
    {
        return (mCastManager);
    }

    /**
     * Static initializer to retrieve the DiscoveryCastManager instance.
     *
     * @param context The parent context.
     * @return The DiscoveryCastManager instance.
     */
    public static synchronized DiscoveryCastManager initialize(Context context)
    {
        // Only the first call does any work; later calls return the existing instance and ignore
        // their context.
        if (mCastManager == null)
        {
            // The companion library's VideoIntentReceiver handles audio-becoming-noisy,
            // media-button and the library's own toggle-playback and stop actions.
            final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            intentFilter.addAction("com.google.android.libraries.cast.companionlibrary.action.toggleplayback");
            intentFilter.addAction("com.google.android.libraries.cast.companionlibrary.action.stop");
            context.registerReceiver(new VideoIntentReceiver(), intentFilter);

            // If construction with the configured app id throws, a fixed id is saved to AppConfig
            // and construction is tried once more with it.
            try
            {
                mCastManager = new DiscoveryCastManager(context, AppConfig.getChromecastAppId(context),
                        TARGET_CAST_INTENT_ACTIVITY, "urn:x-cast:com.discoverygo.cast");
            }
            catch (Exception e)
            {
                // Fall back to a fixed receiver app id
                e.getMessage();
                Logger.warn();
                AppConfig.setChromecastAppId(context, "YOUR_CAST_APP_ID");
                mCastManager = new DiscoveryCastManager(context, AppConfig.getChromecastAppId(context), TARGET_CAST_INTENT_ACTIVITY, "urn:x-cast:com.discoverygo.cast");
            }

            try
            {
                // The library keeps its singleton in a private static field; writing this subclass
                // into it makes the library's own lookups return this object. Field.set ignores
                // the target object for static fields.
                final Field instance = VideoCastManager.class.getDeclaredField("sInstance");

                final boolean isAccessible = instance.isAccessible();
                instance.setAccessible(true);
                instance.set(mCastManager, mCastManager);
                // The field's accessibility flag is restored after the write.
                instance.setAccessible(isAccessible); //Set the accessibility back

            }
            catch (final NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | IllegalStateException e)
            {
                new StringBuilder("Failed to set instance variable via reflection; setting via initializer (may cause issues): ").append(e.getMessage());
                Logger.error();
                // When reflection fails, the library is initialized directly, and the library then
                // holds a separate instance from mCastManager.
                VideoCastManager.initialize(context, "YOUR_CAST_APP_ID", TARGET_CAST_INTENT_ACTIVITY, null);
            }
            mCastManager.enableFeatures(62);
        }
        return (mCastManager);
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String applicationStatus,
                                       String sessionId, boolean wasLaunched)
    {
        // The base class runs first; the logging below is wrapped because formatting a null
        // appMetadata throws.
        super.onApplicationConnected(appMetadata, applicationStatus, sessionId, wasLaunched);
        try
        {
            String.format("onApplicationConnected(%s, %s, %s, %s)", appMetadata.toString(), applicationStatus, sessionId, wasLaunched);
            Logger.info();
        }
        catch (Exception e)
        {
            e.getMessage();
            Logger.warn();
        }

        //remember the metadata so we can use for re-connecting in case of a temporary disconnection
        mAppMetadata = appMetadata;
        mApplicationStatus = applicationStatus;
        mSessionId = sessionId;
        mWasLaunched = wasLaunched;
    }

    public void reconnectMediaChannel()
    {
        // Replays the stored connection after device teardown; it assumes onApplicationConnected
        // has run before, otherwise null values are passed back in.
        onDeviceUnselected();
        onApplicationConnected(mAppMetadata, mApplicationStatus, mSessionId, mWasLaunched);
    }

    /**
     * Runnable class to handle video loading to Chromecast
     */
    class VideoLoader implements Runnable
    {
        /**
         * The stream and model are fixed at construction, so each loadVideo call gets its own
         * loader.
         */
        private final VideoStream videoStream;
        private final IVideoContentModel videoContentModel;
        /**
         * Volatile because loadVideo sets it from another thread while run is looping.
         */
        private volatile boolean isCancelled = false;
        /**
         * Counts the one-second waits; with maxTryCount of 10 the loader waits about ten seconds
         * at most.
         */
        private int tryCount = 0;
        private final int maxTryCount = 10;

        private VideoLoader(VideoStream videoStream, IVideoContentModel videoContentModel)
        {
            super();
            this.videoStream = videoStream;
            this.videoContentModel = videoContentModel;
        }

        @Override
        public void run()
        {
            // Keeps waiting while the session is neither casting nor ready. tryCount++ is checked
            // before it is incremented: it passes for 0 through 9, and the eleventh check fails
            // and leaves tryCount at 11.
            while (!postIsCasting() && !isReadyToCast() && (tryCount++ < maxTryCount))
            {
                Logger.verbose();
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // Ignored; the loop checks the cancelled flag next
                }

                // Cancellation is checked after each sleep; an interrupt only shortens the sleep.
                if (isCancelled)
                {
                    Logger.verbose();
                    break;
                }
            }

            if (isCancelled)
            {
                return;
            }

            // Reaching maxTryCount means the waits ran out, also when the state turned ready only
            // after the tenth wait; the load is sent anyway in both cases.
            if (tryCount >= maxTryCount)
            {
                Logger.info();
            }
            else
            {
                Logger.verbose();
            }
            new StringBuilder("Sending load command for {").append(videoStream.toString()).append(" +, ").append(videoContentModel.toString());
            Logger.verbose();
            try
            {
                final MediaInfo mediaInfo = buildMediaInfo(videoStream, videoContentModel);
                // The resume point is converted from content time into stream time and narrowed to
                // int; 0 starts playback from the beginning.
                int resumePosition = (int) videoStream.convertContentTimeToStreamTimeInMs(videoContentModel.getResumePositionMilliseconds());
                if (resumePosition != 0)
                {
                    String.format("Resuming playback at %dms", resumePosition);
                    Logger.debug();
                }
                // The true argument asks the receiver to start playing once loaded, at
                // resumePosition.
                loadMedia(mediaInfo, true, resumePosition);
            }
            catch (TransientNetworkDisconnectionException | NoConnectionException | JSONException e)
            {
                new StringBuilder("Failed to load media: ").append(e.getMessage());
                Logger.error();
            }
        }
    }
}
