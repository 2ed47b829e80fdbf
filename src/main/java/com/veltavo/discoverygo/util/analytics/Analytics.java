/*
 * Logs each analytics call instead of sending it anywhere. Every static tracking method formats
 * its arguments into one line and passes it to track, which writes it with Log.i under TAG. The
 * Context parameters and several others are accepted but not used. getInstance lazily creates one
 * shared object that holds four trackers, and the PlayerStateManager and AnalyticsSession are
 * static objects shared by all callers. Only the two Moat methods reach real code: they pass their
 * arguments on to MoatTracker.
 */
package com.veltavo.discoverygo.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import android.view.View;

import com.conviva.api.player.PlayerStateManager;
import com.veltavo.analytics.tracking.BeaconTracker;
import com.veltavo.analytics.tracking.StreamTracker;
import com.veltavo.analytics.trackers.AdTracker;
import com.veltavo.discoverygo.helpers.MoatTracker;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.vendor.MoatAdContainer;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.events.AnalyticsSession;
import com.veltavo.models.enums.TypeEnum;

import java.util.Collection;
import java.util.HashMap;

import java.util.Map;
import java.util.Set;

/**
 * The app's analytics facade. No analytics service is part of this build: each tracked event is
 * written to the log under the analytics tag.
 */
public final class Analytics {
    /**
     * Every line track writes carries this tag, so filtering the log by it shows the whole
     * analytics stream.
     */
    private static final String TAG = Logger.getTag("Analytics");

    /**
     * Set only by init and never cleared. track does not check it, so events are logged before
     * init as well.
     */
    private static boolean sInitialized;
    private static Analytics sInstance;
    /**
     * Created when the class loads and shared process-wide. getPlayerStateManager and
     * getEventSession return these same objects on every call.
     */
    private static final PlayerStateManager sPlayerStateManager = new PlayerStateManager();
    private static final AnalyticsSession sEventSession = new AnalyticsSession();

    /**
     * Instance fields, so they are created once together with the singleton, and each getter
     * returns the same tracker on every call.
     */
    private final BeaconTracker mAdBeaconTracker = new BeaconTracker(true);
    private final BeaconTracker mContentBeaconTracker = new BeaconTracker(false);
    private final StreamTracker mStreamTracker = new StreamTracker();
    private final AdTracker mAdTracker = new AdTracker();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private Analytics() {
    }

    /**
     * The context is ignored; this only sets the flag, so calling it twice has no further effect.
     */
    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setAdvertisingId(Context context, String key, String advertisingId) {
        // The caller's key becomes the kind label, so the line reads like "key: id".
        track(key, advertisingId);
    }

    public static void trackEvent(AnalyticsEvent event) {
        // Without a label no separator is added: action play with label home logs "event: play /
        // home", and with label null logs "event: play".
        track("event", event.action + (event.label == null ? "" : " / " + event.label));
    }

    /**
     * An event with its parameters, e.g. a show page's follow on Twitter.
     */
    public static void trackEvent(Context context, String action, Map<String, ?> params) {
        // The params are printed with Map.toString, e.g. "share {network=twitter}". A null map
        // prints as "null".
        track("event", action + " " + params);
    }

    public static void trackScreen(Activity activity) {
        // Uses only the simple class name, so two activities with the same simple name in
        // different packages log the same.
        track("screen", activity.getClass().getSimpleName());
    }

    public static void trackPageView(Context context, String page, String screenType, Map<String, String> properties) {
        // Properties are appended only when non-null, e.g. "page view: home / list {tab=all}".
        track("page view", page + " / " + screenType + (properties == null ? "" : " " + properties));
    }

    public static void trackDeeplink(Context context, Uri uri) {
        // String.valueOf logs a null uri as "null" instead of throwing.
        track("deeplink", String.valueOf(uri));
    }

    public static void trackUrl(String url) {
        track("url", url);
    }

    public static void logCustomEvent(String name, Map<String, String> properties, Context context) {
        track("custom event", name + " " + properties);
    }

    public static void setBooleanAttribute(Context context, String name, Boolean value) {
        track("attribute", name + "=" + value);
    }

    public static void setStringSetAttribute(Context context, String name, Set<String> values) {
        track("attribute", name + "=" + values);
    }

    /**
     * The single sink for every logging method in the class. Sending events to a real service
     * would start here.
     */
    private static void track(String kind, String value) {
        Log.i(TAG, kind + ": " + value);
    }

    /**
     * The trackers of the playback analytics: ad and content beacons, stream and ad events.
     */
    public static synchronized Analytics getInstance(Context context) {
        // synchronized makes the lazy creation happen once even when threads race. The context is
        // not used.
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public BeaconTracker getAdBeaconTracker() {
        return mAdBeaconTracker;
    }

    public BeaconTracker getContentBeaconTracker() {
        return mContentBeaconTracker;
    }

    public StreamTracker getStreamTracker() {
        return mStreamTracker;
    }

    public AdTracker getAdTracker() {
        return mAdTracker;
    }

    public static AnalyticsSession getEventSession(Context context) {
        return sEventSession;
    }

    public static PlayerStateManager getPlayerStateManager() {
        return sPlayerStateManager;
    }

    public static String join(Collection<String> values, String separator) {
        // A null collection gives "". Otherwise the values are joined in iteration order, e.g. [a,
        // b] with ", " gives "a, b".
        return values == null ? "" : android.text.TextUtils.join(separator, values);
    }

    /**
     * The half-hour segment of the stream the heartbeat falls in, counted from 1.
     */
    public static String getSegment(VideoStream videoStream, long heartBeatCount) {
        // videoStream is not used. Integer division buckets the count by 1800: 0 and 1799 give
        // "1", 1800 gives "2", 3700 gives "3".
        return String.valueOf(heartBeatCount / 1800 + 1);
    }

    public static String getVideoTypeName(Context context, TypeEnum type) {
        // A null type gives "". Otherwise the constant's name is lowercased with the default
        // locale.
        return type == null ? "" : type.name().toLowerCase();
    }

    public static void trackScreen(Context context, String name, String screenType, Show show) {
        // The show argument is not logged.
        track("screen", name + " / " + screenType);
    }

    public static void startSession(Context context) {
        track("session", "start");
    }

    public static void pauseSession() {
        track("session", "pause");
    }

    public static void pauseTracking() {
        track("tracking", "pause");
    }

    public static void releaseTracking() {
        track("tracking", "release");
    }

    public static void stopTracking() {
        track("tracking", "stop");
    }

    public static void incrementCustomAttribute(Context context, String name) {
        track("attribute", name + " +1");
    }

    public static void trackAttribute(Context context, String name, Collection<String> values) {
        track("attribute", name + "=" + values);
    }

    public static void trackWatchedAdEvent(HashMap<String, String> properties, String name) {
        track("watched ad", name + " " + properties);
    }

    public static void trackEvent(HashMap<String, String> properties, String name) {
        track("event", name + " " + properties);
    }

    public static void trackEvent(Context context, String name) {
        track("event", name);
    }

    public static void trackEvent(TrackingEvent event) {
        track("event", event.eventName + " " + event.eventInfo);
    }

    /**
     * A video event at a position (ms), with how the video was started.
     */
    public static void trackEvent(Context context, String name, Video video, VideoStream videoStream, long position,
                                  boolean isAutoPlayed, boolean isContinuousPlay) {
        // A null video logs its id as "null". Flags add a suffix, so play of v1 at 5000 with
        // autoplay logs "video event: play v1 at 5000 autoplay".
        track("video event", name + " " + (video != null ? video.getId() : null) + " at " + position
                + (isAutoPlayed ? " autoplay" : "") + (isContinuousPlay ? " continuous" : ""));
    }

    public static void trackAdStart(String adName) {
        track("ad", "start " + adName);
    }

    public static void trackAdEnd() {
        track("ad", "end");
    }

    public static void trackAdEvent(Context context, String adPosition, String value) {
        track("ad", adPosition + " " + value);
    }

    public static void trackAdPosition(String adPosition) {
        track("ad position", adPosition);
    }

    public static void trackAdStatus(Context context, Video video) {
        track("ad status", video != null ? video.getId() : null);
    }

    public static void trackAdCompleteEnd() {
        track("ad", "complete");
    }

    public static void trackAdPlayback(Context context, Video video) {
        track("ad playback", video != null ? video.getId() : null);
    }

    public static void trackAdBreakPlay(Context context, String type, String contentId) {
        track("ad break", "play " + type + " " + contentId);
    }

    public static void trackAdBreakStart(Context context, int duration, String position, int podIndex) {
        // The start line includes the duration in seconds; the end line below leaves it out.
        track("ad break", "start " + position + " pod " + podIndex + " " + duration + "s");
    }

    public static void trackAdBreakEnd(Context context, int duration, String position, int podIndex) {
        track("ad break", "end " + position + " pod " + podIndex);
    }

    public static void endAdBreakTracking() {
        track("ad break", "tracking end");
    }

    public static void trackAdBreakComplete() {
        track("ad break", "complete");
    }

    public static void trackAdPlayhead(long playheadMs) {
        track("ad playhead", String.valueOf(playheadMs));
    }

    public static void trackPause() {
        track("player", "pause");
    }

    public static void trackResume(Context context) {
        track("player", "resume");
    }

    public static void trackStop() {
        track("player", "stop");
    }

    public static void trackSeek(long position) {
        track("player", "seek " + position);
    }

    public static void trackContentPause() {
        track("content", "pause");
    }

    public static void startVideoTracking(Context context, IVideoContentModel content) {
        track("content", "tracking " + (content != null ? content.getId() : null));
    }

    public static void trackContentPlayback(Context context, IVideoContentModel content) {
        track("content", "playback " + (content != null ? content.getId() : null));
    }

    public static void startPlayerSession(Context context, IVideoContentModel content, VideoStream videoStream, IVideoPlayerViewModel viewModel) {
        // Either id is logged as "null" when its object is missing; viewModel is not used.
        track("player session", (content != null ? content.getId() : null) + " " + (videoStream != null ? videoStream.getSessionId() : null));
    }

    public static void endContentTracking() {
        track("content", "tracking end");
    }

    public static void trackPlayerState(Context context, boolean playWhenReady, int state, boolean isAdPlaying) {
        // state is logged as the raw integer. The playing/paused word comes only from
        // playWhenReady.
        track("player state", state + (playWhenReady ? " playing" : " paused") + (isAdPlaying ? " ad" : ""));
    }

    public static void trackPlaybackStart() {
        track("playback", "start");
    }

    public static void trackPlaybackPosition(long position) {
        track("playback", "position " + position);
    }

    public static void trackPlaybackComplete() {
        track("playback", "complete");
    }

    public static void trackVideoView(Context context, Video video) {
        track("video view", video != null ? video.getId() : null);
    }

    public static void trackVideo(Context context, Video video) {
        track("video", video != null ? video.getId() : null);
    }

    public static void trackLiveStreamEvent(Context context, String name, LiveStream liveStream, boolean isAutoPlayed) {
        track("live event", name + " " + (liveStream != null ? liveStream.getId() : null));
    }

    public static void trackMetadata(String metadata) {
        track("metadata", metadata);
    }

    public static void reportError(String error) {
        track("error", error);
    }

    /**
     * Hands a Moat ad event to the running Moat tracker.
     */
    public static void sendMoatBeacon(MoatAdContainer container) {
        // Unlike the logging methods, this dereferences its argument, so a null container throws.
        MoatTracker.dispatch(container.getMoatBeacon());
    }

    /**
     * Starts Moat measuring an ad shown in this view.
     */
    public static void startMoatTracker(Context context, View view, Map<String, String> adIds, int durationMs) {
        // The context is ignored; the other arguments go to MoatTracker in a different order.
        MoatTracker.startTracker(adIds, view, durationMs);
    }

    /**
     * An analytics event with its attributes.
     */
    public static class TrackingEvent {
        /**
         * Public mutable fields. trackEvent(TrackingEvent) logs eventName and the map's toString;
         * the context is not logged.
         */
        public Context context;
        public String eventName;
        public HashMap<String, Object> eventInfo;

        /**
         * Adds the attributes every event carries: the app's platform.
         */
        public static HashMap<String, Object> addDefaultAttributes(Context context, HashMap<String, Object> eventInfo) {
            // Mutates the passed map and returns it for chaining, replacing any existing platform
            // entry. A null map throws.
            eventInfo.put("platform", "android");
            return eventInfo;
        }
    }

    /**
     * An event: an action with an optional label.
     */
    public static final class AnalyticsEvent {
        /**
         * Package-private and final; read only by trackEvent(AnalyticsEvent).
         */
        final String action;
        final String label;

        /**
         * Private, so create is the only way to build one.
         */
        private AnalyticsEvent(String action, String label) {
            this.action = action;
            this.label = label;
        }

        /**
         * The context is ignored. A null label makes trackEvent print the action alone.
         */
        public static AnalyticsEvent create(Context context, String action) {
            return new AnalyticsEvent(action, null);
        }

        public static AnalyticsEvent create(Context context, String action, String label) {
            return new AnalyticsEvent(action, label);
        }
    }
}
