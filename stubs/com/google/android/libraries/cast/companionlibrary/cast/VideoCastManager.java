package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cast Companion Library's video cast manager (served by no registry). No cast
 * device is reachable here: the manager finds no route, never connects, and every media call
 * fails with NoConnectionException; it keeps its listeners so a session could be reported to them.
 */
public class VideoCastManager {
    private static VideoCastManager sInstance;

    protected String mApplicationId;
    protected MediaRouter mMediaRouter;
    protected GoogleApiClient mApiClient;
    protected final Context mContext;
    private final String mDataNamespace;
    private final List<BaseCastConsumer> mBaseCastConsumers = new CopyOnWriteArrayList<>();
    private final List<VideoCastConsumer> mVideoCastConsumers = new CopyOnWriteArrayList<>();
    private int mFeatures;

    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
        mDataNamespace = dataNamespace;
        mMediaRouter = MediaRouter.getInstance(mContext);
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        return sInstance;
    }

    public void enableFeatures(int features) {
        mFeatures = features;
    }

    public boolean isAnyRouteAvailable() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public String getDeviceName() {
        return null;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return null;
    }

    public int getPlaybackStatus() {
        return MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public void setActiveTrackIds(long[] trackIds) {
    }

    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        return button;
    }

    public void addBaseCastConsumer(BaseCastConsumer consumer) {
        mBaseCastConsumers.add(consumer);
    }

    public void removeBaseCastConsumer(BaseCastConsumer consumer) {
        mBaseCastConsumers.remove(consumer);
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        mVideoCastConsumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        mVideoCastConsumers.remove(consumer);
    }

    protected void onApplicationConnected(ApplicationMetadata appMetadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        }
    }

    protected void onDeviceUnselected() {
        for (VideoCastConsumer consumer : mVideoCastConsumers) {
            consumer.onDisconnected();
        }
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getMediaTimeRemaining() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isMute() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }
}
