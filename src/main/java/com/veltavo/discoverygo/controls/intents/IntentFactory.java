package com.veltavo.discoverygo.controls.intents;

import android.content.Context;
import android.content.Intent;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.activities.signin.SignInPhoneActivity;
import com.veltavo.discoverygo.activities.signin.SignInTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

/**
 * Builds the intents that open the app's screens.
 */
public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The home screen on a tab: 0 home, 1 shows, 2 genres (tablet).
     */
    public static Intent createHomeIntent(Context context, int tab) {
        return new Intent(context, HomeActivity.class).putExtra(HomeActivity.EXTRA_TAB, tab);
    }

    /**
     * The home screen's shows tab, sorted 0 by name or 1 by air date.
     */
    public static Intent createAllShowsIntent(Context context, int sort) {
        return createHomeIntent(context, HomeActivity.TAB_SHOWS).putExtra(HomeActivity.EXTRA_SORT, sort);
    }

    /**
     * The in-app web page of this type showing the href, scrolled to the anchor if one is given.
     */
    public static Intent createWebViewIntent(Context context, WebViewActivity.PageType pageType, String href, String anchor) {
        return new Intent(context, WebViewActivity.class).putExtra(WebViewActivity.BUNDLE_PAGE_TYPE, pageType)
                .putExtra(WebViewActivity.BUNDLE_HREF, href).putExtra(WebViewActivity.BUNDLE_HREF_ANCHOR, anchor);
    }

    /**
     * The drawer footer's page: signing in with a TV provider.
     */
    public static Intent createFooterIntent(Context context) {
        return new Intent(context, DeviceFormUtil.getDeviceForm(context) == DeviceForm.Tablet
                ? SignInTabletActivity.class : SignInPhoneActivity.class);
    }

    /**
     * The video's page: the video player screen showing the video with its details, its up next
     * taken from the more episodes of its show.
     */
    public static Intent createVideoIntent(Context context, Video video) {
        return new Intent(context, VodVideoPlayerPhoneActivity.class)
                .putExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL, new VodVideoPlayerViewModel(video, false,
                        VodVideoPlayerViewModel.UpNextType.MOREEPISODES, video.getShow() != null ? video.getShow().getId() : null));
    }
}
