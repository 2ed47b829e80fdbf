/*
 * Turns the preview_video extra into the on-demand player's view model and writes it into the
 * intent before the parent's onCreate runs, so the inherited player setup finds it as if the
 * caller had passed it.
 */
package com.veltavo.discoverygo.activities.videoplayer.preview;

import android.os.Bundle;

import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

/**
 * A show's preview on a phone (extra preview_video), played by the on-demand player with no
 * up-next video.
 */
public class PreviewVideoPlayerPhoneActivity extends VodVideoPlayerPhoneActivity {
    public static final String BUNDLE_PREVIEW_VIDEO = "preview_video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Video video = getIntent().getParcelableExtra(BUNDLE_PREVIEW_VIDEO);
        // The show id comes from the video's own show, and is null when the video or its show is
        // missing.
        String showId = (video != null && video.getShow() != null) ? video.getShow().getId() : null;
        // Must come before super.onCreate, which is where the parent reads this extra.
        getIntent().putExtra(BUNDLE_VIDEO_PLAYER_VIEW_MODEL, new VodVideoPlayerViewModel(video, false, null, showId));
        super.onCreate(savedInstanceState);
    }
}
