package com.veltavo.discoverygo.activities.videoplayer.vod;

/**
 * The on-demand player screen on a tablet.
 */
public class VodVideoPlayerTabletActivity extends VodVideoPlayerActivity {
}
