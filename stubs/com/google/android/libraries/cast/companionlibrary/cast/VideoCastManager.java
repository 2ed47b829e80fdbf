package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the Cast Companion Library's video cast manager (served by no registry), together
 * with the one cast device it reaches. The device is published to the media router as a route
 * ("Living Room TV") for the app's receiver, so the cast button finds it; picking it (the user, in
 * the cast button's dialog) connects, and the receiver then plays what it is sent: it loads a
 * MediaInfo (and, as the receiver does, fetches the stream's ad breaks named by its custom data),
 * keeps its state (playing, paused, idle with its reason: finished at the end of the stream, when
 * it lets the media go), its position on the clock (read and sought in content time, the ad
 * breaks left out), the duration, mute and the active tracks,
 * answers the app's data messages and tells the listeners of each change on the main thread.
 * Unselecting the route disconnects.
 */
public class VideoCastManager {
    static final String DEVICE_NAME = "Living Room TV";
    private static final String ROUTE_ID = "receiver";
    private static final int VOLUME_MAX = 20;

    private static VideoCastManager sInstance;

    protected String mApplicationId;
    protected MediaRouter mMediaRouter;
    protected GoogleApiClient mApiClient;
    protected final Context mContext;
    private final String mDataNamespace;
    private final MediaRouteSelector mSelector;
    private final List<BaseCastConsumer> mBaseCastConsumers = new CopyOnWriteArrayList<>();
    private final List<VideoCastConsumer> mVideoCastConsumers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RemoteMediaPlayer mRemoteMediaPlayer = new ReceiverMediaPlayer();
    private int mFeatures;

    // The receiver's state, written from the main thread and from the app's loader thread
    private String mDeviceName;
    private boolean mConnecting;
    private boolean mConnected;
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition;
    private long mPlayingSince;
    private double mVolume = 1;
    private boolean mMute;
    private long[] mActiveTrackIds = new long[0];
    private volatile List<long[]> mAdBreaks = new ArrayList<>();

    private final Runnable mEndOfStream = new Runnable() {
        @Override
        public void run() {
            synchronized (VideoCastManager.this) {
                if (mPlayerState != MediaStatus.PLAYER_STATE_PLAYING) {
                    return;
                }
                long remaining = duration() - position();
                if (remaining > 0) {
                    mMainHandler.postDelayed(this, remaining);
                    return;
                }
                // The media session ends with the stream: the receiver holds no media after.
                mMediaInfo = null;
                mPosition = 0;
                mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
                mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
            }
            notifyStatus();
        }
    };

    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
        mDataNamespace = dataNamespace;
        String category = CastMediaControlIntent.categoryForCast(applicationId);
        mSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        mMediaRouter = MediaRouter.getInstance(mContext);
        mMediaRouter.addProvider(new ReceiverRouteProvider(mContext, category));
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        return sInstance;
    }

    /**
     * The manager set up by initialize (or written there by a subclass), null before.
     */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public void enableFeatures(int features) {
        mFeatures = features;
    }

    public boolean isAnyRouteAvailable() {
        return mMediaRouter.isRouteAvailable(mSelector, 0);
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized boolean isConnecting() {
        return mConnecting;
    }

    public synchronized String getDeviceName() {
        return mDeviceName;
    }

    /**
     * The receiver's media channel, while connected.
     */
    public synchronized RemoteMediaPlayer getRemoteMediaPlayer() {
        return mConnected ? mRemoteMediaPlayer : null;
    }

    public synchronized int getPlaybackStatus() {
        return mPlayerState;
    }

    public synchronized int getIdleReason() {
        return mIdleReason;
    }

    public synchronized MediaStatus getMediaStatus() {
        if (!mConnected) {
            return null;
        }
        return new MediaStatus(mMediaInfo, 1L, 0, 1.0, mPlayerState, mIdleReason, contentPosition(), 0L,
                mVolume, mMute, mActiveTrackIds.clone(), 0, 0, null, 0, new ArrayList<>(), false, null, null, null, null);
    }

    /**
     * Turns on the given tracks of the receiver's media (none: captions off); they stay across
     * loads, as the receiver's choice of tracks.
     */
    public void setActiveTrackIds(long[] trackIds) {
        synchronized (this) {
            mActiveTrackIds = trackIds.clone();
        }
        notifyStatus();
    }

    /**
     * Points the button at this app's receiver, so that it finds and lists the device.
     */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        button.setRouteSelector(mSelector);
        return button;
    }

    /**
     * A listener of the connection; a video listener (added below) hears it too.
     */
    public void addBaseCastConsumer(BaseCastConsumer consumer) {
        if (consumer != null && !mBaseCastConsumers.contains(consumer)) {
            mBaseCastConsumers.add(consumer);
        }
    }

    public void removeBaseCastConsumer(BaseCastConsumer consumer) {
        mBaseCastConsumers.remove(consumer);
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null && !mVideoCastConsumers.contains(consumer)) {
            mVideoCastConsumers.add(consumer);
            addBaseCastConsumer(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        mVideoCastConsumers.remove(consumer);
        removeBaseCastConsumer(consumer);
    }

    /**
     * The receiver application runs on the device: the video listeners hear of it.
     */
    protected void onApplicationConnected(ApplicationMetadata appMetadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        }
    }

    /**
     * The device was let go: the session ends and the listeners hear of the disconnection.
     */
    protected void onDeviceUnselected() {
        synchronized (this) {
            mConnected = false;
            mConnecting = false;
            mDeviceName = null;
            mMediaInfo = null;
            mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
            mIdleReason = MediaStatus.IDLE_REASON_NONE;
            mPosition = 0;
        }
        mMainHandler.removeCallbacks(mEndOfStream);
        for (BaseCastConsumer consumer : mBaseCastConsumers) {
            consumer.onDisconnected();
        }
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                return;
            }
            startPlaying();
        }
        notifyStatus();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            if (mMediaInfo == null) {
                return;
            }
            mPosition = position();
            mPlayerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
        notifyStatus();
    }

    /**
     * Stops the media on the receiver, which goes idle (cancelled).
     */
    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            if (mMediaInfo == null) {
                return;
            }
            mPosition = position();
            mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
            mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
        }
        notifyStatus();
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (isRemoteMediaPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Seeks to the position in content time: the stream position past the ad breaks before it.
     */
    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            if (mMediaInfo == null) {
                return;
            }
            long streamPosition = position;
            for (long[] adBreak : mAdBreaks) {
                if (adBreak[0] < streamPosition) {
                    streamPosition += adBreak[1] - adBreak[0];
                }
            }
            mPosition = Math.max(0, Math.min(streamPosition, duration()));
            if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
                startPlaying();
            }
        }
        notifyStatus();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        seek(position);
        synchronized (this) {
            if (mMediaInfo == null) {
                return;
            }
            startPlaying();
        }
        notifyStatus();
    }

    public synchronized long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return duration();
    }

    /**
     * The position in content time.
     */
    public synchronized long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return contentPosition();
    }

    public synchronized long getMediaTimeRemaining() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return duration() - position();
    }

    public synchronized boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mPlayerState == MediaStatus.PLAYER_STATE_PLAYING || mPlayerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public synchronized boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mPlayerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public synchronized boolean isMute() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMute;
    }

    public synchronized MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo;
    }

    /**
     * The receiver loads the media and starts at the position (ms of the stream), playing or
     * paused; the listeners hear the load's result, the new metadata and the new status.
     */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        fetchAdBreaks(media);
        synchronized (this) {
            mMediaInfo = media;
            mIdleReason = MediaStatus.IDLE_REASON_NONE;
            mPosition = Math.max(0, Math.min(position, duration()));
            if (autoPlay) {
                startPlaying();
            } else {
                mPlayerState = MediaStatus.PLAYER_STATE_PAUSED;
            }
        }
        postToVideoConsumers(consumer -> {
            consumer.onMediaLoadResult(CommonStatusCodes.SUCCESS);
            consumer.onRemoteMediaPlayerMetadataUpdated();
        });
        notifyStatus();
    }

    /**
     * A message to the receiver on the app's channel. The receiver answers a question of the
     * form {"type":"IS_PLAYING_CONTENT"} with the type and "isPlayingContent": false while its
     * position is in one of the stream's ad breaks; other messages have no answer.
     */
    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mDataNamespace == null) {
            throw new IllegalStateException("No data channel");
        }
        final String answer;
        try {
            JSONObject question = new JSONObject(message);
            if (!"IS_PLAYING_CONTENT".equals(question.optString("type"))) {
                return;
            }
            long position;
            synchronized (this) {
                position = position();
            }
            boolean playingContent = true;
            for (long[] adBreak : mAdBreaks) {
                playingContent &= position < adBreak[0] || position >= adBreak[1];
            }
            answer = new JSONObject().put("type", question.optString("type")).put("isPlayingContent", playingContent).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        postToVideoConsumers(consumer -> consumer.onDataMessageReceived(answer));
    }

    /**
     * As the receiver does with the media's custom data, fetches the stream's description from
     * the stream API with the viewer's token, for its ad breaks (seconds of the stream), before it
     * plays the media (the app loads it from its loader thread).
     */
    private void fetchAdBreaks(final MediaInfo media) {
        mAdBreaks = new ArrayList<>();
        final JSONObject custom = media.getCustomData();
        if (custom == null || custom.optString("streamApiUrl", "").isEmpty()) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(custom.getString("streamApiUrl")).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + custom.optString("authToken"));
            String body;
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
            JSONArray breaks = new JSONObject(body).optJSONArray("adBreaks");
            List<long[]> adBreaks = new ArrayList<>();
            for (int i = 0; breaks != null && i < breaks.length(); i++) {
                JSONObject adBreak = breaks.getJSONObject(i);
                long start = (long) (adBreak.getDouble("startTime") * 1000);
                adBreaks.add(new long[] {start, start + (long) (adBreak.getDouble("duration") * 1000)});
            }
            mAdBreaks = adBreaks;
        } catch (IOException | JSONException e) {
            // Without its description the receiver plays the stream as content.
        }
    }

    private synchronized void checkConnectivity() throws NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException("Not connected to a cast device");
        }
    }

    // The caller holds the lock.
    private void startPlaying() {
        mPlayerState = MediaStatus.PLAYER_STATE_PLAYING;
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        mPlayingSince = SystemClock.uptimeMillis();
        mMainHandler.removeCallbacks(mEndOfStream);
        mMainHandler.postDelayed(mEndOfStream, Math.max(0, duration() - mPosition));
    }

    // The caller holds the lock.
    private long position() {
        if (mPlayerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        mPosition = Math.min(mPosition + SystemClock.uptimeMillis() - mPlayingSince, duration());
        mPlayingSince = SystemClock.uptimeMillis();
        return mPosition;
    }

    // The caller holds the lock. The stream position less the ads played before it: held at its
    // break's start while an ad plays.
    private long contentPosition() {
        long position = position();
        long contentPosition = position;
        for (long[] adBreak : mAdBreaks) {
            contentPosition -= Math.max(0, Math.min(position, adBreak[1]) - adBreak[0]);
        }
        return contentPosition;
    }

    // The caller holds the lock.
    private long duration() {
        return mMediaInfo == null ? 0 : Math.max(0, mMediaInfo.getStreamDuration());
    }

    private void notifyStatus() {
        postToVideoConsumers(VideoCastConsumer::onRemoteMediaPlayerStatusUpdated);
    }

    /**
     * Tells each video listener, on the main thread.
     */
    private void postToVideoConsumers(final Consumer<VideoCastConsumer> message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mVideoCastConsumers) {
                    message.accept(consumer);
                }
            }
        });
    }

    private void onDeviceSelected(String name) {
        synchronized (this) {
            mDeviceName = name;
            mConnecting = true;
        }
        // The device answers after the selection has been handled.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoCastManager.this) {
                    if (!mConnecting) {
                        return;
                    }
                    mConnecting = false;
                    mConnected = true;
                }
                for (BaseCastConsumer consumer : mBaseCastConsumers) {
                    consumer.onConnected();
                }
                onApplicationConnected(null, "Ready", UUID.randomUUID().toString(), true);
            }
        });
    }

    private void onVolumeSet(int volume) {
        synchronized (this) {
            mVolume = Math.max(0, Math.min(volume, VOLUME_MAX)) / (double) VOLUME_MAX;
            mMute = volume <= 0;
        }
        postToVideoConsumers(consumer -> consumer.onVolumeChanged(mVolume, mMute));
    }

    /**
     * The receiver's media channel: a status request has the status sent to the listeners.
     */
    private final class ReceiverMediaPlayer extends RemoteMediaPlayer {
        @Override
        public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient apiClient) {
            notifyStatus();
            return null;
        }
    }

    /**
     * Publishes the cast device as a route for the receiver's category; selecting the route
     * connects to it, unselecting disconnects, and its volume is the receiver's.
     */
    private final class ReceiverRouteProvider extends MediaRouteProvider {
        ReceiverRouteProvider(Context context, String category) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, DEVICE_NAME)
                    .setDescription("Cast device")
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                    .setVolumeMax(VOLUME_MAX)
                    .setVolume(VOLUME_MAX)
                    .setEnabled(true)
                    .build();
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    onDeviceSelected(DEVICE_NAME);
                }

                @Override
                public void onUnselect() {
                    onDeviceUnselected();
                }

                @Override
                public void onSetVolume(int volume) {
                    onVolumeSet(volume);
                }
            };
        }
    }
}
