package com.veltavo.discoverygo.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.veltavo.discoverygo.utils.Logger;

import java.util.Map;
import java.util.Set;

/**
 * The app's analytics facade. No analytics service is part of this build: each tracked event is
 * written to the log under the analytics tag.
 */
public final class Analytics {
    private static final String TAG = Logger.getTag("Analytics");

    private static boolean sInitialized;

    private Analytics() {
    }

    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setAdvertisingId(Context context, String key, String advertisingId) {
        track(key, advertisingId);
    }

    public static void trackEvent(AnalyticsEvent event) {
        track("event", event.action + (event.label == null ? "" : " / " + event.label));
    }

    /**
     * An event with its parameters, e.g. a show page's follow on Twitter.
     */
    public static void trackEvent(Context context, String action, Map<String, ?> params) {
        track("event", action + " " + params);
    }

    public static void trackScreen(Activity activity) {
        track("screen", activity.getClass().getSimpleName());
    }

    public static void trackPageView(Context context, String page, String screenType, Map<String, String> properties) {
        track("page view", page + " / " + screenType + (properties == null ? "" : " " + properties));
    }

    public static void trackDeeplink(Context context, Uri uri) {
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

    private static void track(String kind, String value) {
        Log.i(TAG, kind + ": " + value);
    }

    /**
     * An event: an action with an optional label.
     */
    public static final class AnalyticsEvent {
        final String action;
        final String label;

        private AnalyticsEvent(String action, String label) {
            this.action = action;
            this.label = label;
        }

        public static AnalyticsEvent create(Context context, String action) {
            return new AnalyticsEvent(action, null);
        }

        public static AnalyticsEvent create(Context context, String action, String label) {
            return new AnalyticsEvent(action, label);
        }
    }
}
