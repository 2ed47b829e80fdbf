/*
 * Keeps a single in-memory WatchedVideos whose id list an Editor changes. save writes the whole
 * object as one JSON string to its own preferences file. A new instance starts with an empty list,
 * and loadJson only returns the saved text without reading it back into the list.
 */
package com.veltavo.discoverygo.util.continuewatching;

import android.content.Context;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.models.watchedvideos.WatchedVideos;

/**
 * The continue-watching list, saved as JSON in the app's preferences.
 */
public final class ContinueWatchingList {
    private static final String PREFERENCES = "continue_watching";
    private static final String KEY_JSON = "watched_videos";
    private static ContinueWatchingList sInstance;

    public WatchedVideos mWatchedVideos = new WatchedVideos();

    /**
     * synchronized so racing threads share one instance.
     */
    public static synchronized ContinueWatchingList getInstance() {
        if (sInstance == null) {
            sInstance = new ContinueWatchingList();
        }
        return sInstance;
    }

    /**
     * The saved list's JSON, or null when nothing was saved.
     */
    public static String loadJson(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_JSON, null);
    }

    public WatchedVideos getWatchedVideos() {
        return mWatchedVideos;
    }

    public void save(Context context) {
        // Replaces the whole stored JSON with the current list.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_JSON, GsonProvider.getGson().toJson(mWatchedVideos)).apply();
    }

    public boolean contains(String videoId) {
        // Linear search using String.equals.
        return mWatchedVideos.getItems().contains(videoId);
    }

    public Editor getEditor() {
        return new Editor();
    }

    /**
     * Changes the list's ids; save stores them.
     */
    public final class Editor {
        public Editor addItem(String videoId) {
            // Duplicates are not checked, so adding an id twice stores it twice.
            mWatchedVideos.getItems().add(videoId);
            return this;
        }

        public Editor removeItem(String videoId) {
            // Removes only the first occurrence of the id.
            mWatchedVideos.getItems().remove(videoId);
            return this;
        }
    }
}
