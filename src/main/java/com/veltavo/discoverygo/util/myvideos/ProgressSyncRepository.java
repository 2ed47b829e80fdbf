/*
 * Keeps each video's progress as a Marker written to JSON in a private preferences file, under the
 * video's id, and keeps in the same file a set of video ids whose progress waits to be synced.
 * save writes markers, find reads one back and parses it, delete drops ids, and addVideos merges
 * ids into the pending set.
 */
package com.veltavo.discoverygo.util.myvideos;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The viewer's progress in each video, kept on the device by video id, and the videos whose
 * progress waits to be synced.
 */
public class ProgressSyncRepository {
    private static final String PREFERENCES = "video_progress";
    private static final String KEY_PENDING = "pending_sync";

    private SharedPreferences preferences() {
        return DiscoveryApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void save(List<Marker> markers) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Marker marker : markers) {
            // Markers that are null or have no video id are skipped, since the id is the key; a
            // later save of the same id replaces the earlier one.
            if (marker != null && marker.getVideoId() != null) {
                editor.putString(marker.getVideoId(), GsonProvider.getGson().toJson(marker));
            }
        }
        // All puts go in one edit, which apply writes in the background.
        editor.apply();
    }

    /**
     * The saved progress of this video, or null.
     */
    public Marker find(String videoId) {
        String json = videoId != null ? preferences().getString(videoId, null) : null;
        return json != null ? GsonProvider.getGson().fromJson(json, Marker.class) : null;
    }

    public void delete(List<String> videoIds) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String id : videoIds) {
            editor.remove(id);
        }
        editor.apply();
    }

    /**
     * Marks these videos' progress to be synced.
     */
    public void addVideos(List<MediaContent> videos) {
        // The set from getStringSet must not be changed in place, so ids are added to a copy that
        // is then written back whole.
        Set<String> pending = new HashSet<>(preferences().getStringSet(KEY_PENDING, new HashSet<String>()));
        for (MediaContent video : videos) {
            pending.add(video.getId());
        }
        preferences().edit().putStringSet(KEY_PENDING, pending).apply();
    }
}
