/*
 * Builds the on-demand player's view model from the preview_video extra, taking the show id from
 * the separate preview_show extra, and writes it into the intent before the parent's onCreate
 * reads it.
 */
package com.veltavo.discoverygo.activities.videoplayer.preview;

import android.os.Bundle;

import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerTabletActivity;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

/**
 * A show's preview on a tablet (extras preview_video and preview_show), played by the on-demand
 * player with no up-next video.
 */
public class PreviewVideoPlayerTabletActivity extends VodVideoPlayerTabletActivity {
    public static final String BUNDLE_PREVIEW_VIDEO = "preview_video";
    public static final String BUNDLE_PREVIEW_SHOW = "preview_show";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Video video = getIntent().getParcelableExtra(BUNDLE_PREVIEW_VIDEO);
        Show show = getIntent().getParcelableExtra(BUNDLE_PREVIEW_SHOW);
        // Written on every onCreate, recreation included, so the model is always rebuilt from the
        // two preview extras.
        getIntent().putExtra(BUNDLE_VIDEO_PLAYER_VIEW_MODEL, new VodVideoPlayerViewModel(video, false, null,
                show != null ? show.getId() : null));
        super.onCreate(savedInstanceState);
    }
}
