package com.veltavo.discoverygo.activities.videoplayer.vod;

/**
 * The on-demand player screen on a phone.
 */
public class VodVideoPlayerPhoneActivity extends VodVideoPlayerActivity {
}
