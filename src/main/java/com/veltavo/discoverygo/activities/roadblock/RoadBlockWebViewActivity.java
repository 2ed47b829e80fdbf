/*
 * Hosts the roadblock web page in a RoadBlockWebViewFragment and shows it under a toolbar that has
 * an up button. The page address comes from the "href" extra. It is read in onCreate and
 * onNewIntent, saved in onSaveInstanceState, and read again in onResume from whichever bundle was
 * stored last. On tablets a custom toolbar view with a media route button is added. launchVideo
 * turns a video id into a URL from the config template, fetches the video and opens the player.
 * Back and up both go to the home page.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.interfaces.activity.IRoadBlockActivityListener;
import com.veltavo.discoverygo.interfaces.activity.IWebViewActivityListener;
import com.veltavo.discoverygo.interfaces.listeners.Retryable;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.RoadBlockWebViewFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.dsfgo.R;

/**
 * Shows the roadblock web page named by the "href" extra. The web fragment can retitle the toolbar
 * through updateTitle and start playback through launchVideo.
 */
public class RoadBlockWebViewActivity extends BaseActivity implements
                                                          IWebViewActivityListener,
                                                          IRoadBlockActivityListener.ILaunchVideoActivityListener,
                                                          Retryable {

    private String TAG = Logger.getTag(getClass());

    //region Members
    public static final String BUNDLE_HREF = "href";
    /**
     * The page address given to the fragment; it is null when no extras or no "href" key are
     * present.
     */
    private String mHref;
    /**
     * The last bundle seen, either the intent extras or the restored state; onResume reads it once
     * and then clears it.
     */
    private Bundle bundle;
    //endregion

    //region Fragments
    private BaseWebViewFragment mWebViewFragment;
    //endregion

    //region BaseActivity LifeCycle
    @Override
    public boolean validateBundles() {
        Logger.logEnter();

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only the stored href and bundle change here; the fragment already on screen is not
        // replaced by this method.
        bundle = intent.getExtras();

        if (bundle != null) {
            mHref = bundle.getString(BUNDLE_HREF);
        }

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restored state arrives after onCreate has read the intent extras; onResume later takes
        // the saved href from this bundle.
        super.onRestoreInstanceState(savedInstanceState);
        /**
         * Store bundle
         */
        bundle = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current href so a recreated activity can get it back through
        // onRestoreInstanceState.
        outState.putString(BUNDLE_HREF, mHref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logEnter();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // The href must be read here because onPostCreate passes it to the fragment before
        // onResume runs.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mHref = bundle.getString(BUNDLE_HREF);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Logger.logEnter();

        super.onPostCreate(savedInstanceState);

        /**
         * Validate we at least somewhat expected params.
         */
        if (!validateBundles()) {
            return;
        }

        // The activity_webview layout must supply the roadblock toolbar; without it the check
        // below throws.
        setSupportActionBar(getRoadBlockToolbar());

        if (getSupportActionBar() == null) {
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setTitle(DiscoveryApplication.getInstance().getAppTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Only tablets get the custom toolbar view with the media route button; phones keep the
        // plain title bar.
        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try {
                // No parent is given, so the inflated view takes its size from the WRAP_CONTENT
                // layout params set below, aligned to the end.
                View mediaRouterToolbar = LayoutInflater.from(this).inflate(R.layout.toolbar_webview, null, false);
                getSupportActionBar().setCustomView(mediaRouterToolbar, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.END));

                // The toolbar_webview layout must contain btn_media_router as a MediaRouteButton,
                // otherwise the cast or null access is caught below.
                addMediaRouterButton(((MediaRouteButton) mediaRouterToolbar.findViewById(R.id.btn_media_router)));
            } catch (Exception e) {
                new StringBuilder("Failed to inflate proper toolbar layout: ").append(e.getMessage());
                Logger.warn();
                // On tablets an inflate failure returns before the fragment is added, so no web
                // page is loaded.
                return;
            }
        }

        // mHref may still be null here if the intent had no extras.
        mWebViewFragment = RoadBlockWebViewFragment.newInstance(mHref);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_webview, mWebViewFragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        Logger.logEnter();
        // Clearing the fragment reference makes a later onRetry show the error view instead of
        // reloading.
        mWebViewFragment = null;
        mHref = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.logEnter();

        super.onResume();
        // The bundle is consumed once, so a later resume without a new intent or restore keeps the
        // current href.
        if (bundle != null) {
            mHref = bundle.getString(BUNDLE_HREF);
            bundle = null;
        }
    }

    @Override
    public void onStart() {
        Logger.logEnter();
        super.onStart();

    }

    @Override
    public void onPause() {
        Logger.logEnter();
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.logEnter();
        super.onStop();
    }
    //endregion

    //region Options Menu

    /**
     * Handle toolbar MenuItem selection; the back/home button goes through onBackPressed()
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logEnter();

        // Every item except home goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }
    //endregion

    //region IWebViewActivityListener implementation
    @Override
    public final void updateTitle(final String title) {
        Logger.logEnter();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
    //endregion

    //region BaseActivity Implementation
    @Override
    public void onBackPressed() {
        Logger.logEnter();

        // Back returns to the home page instead of the previous screen in the back stack.
        gotoHomePage();
    }

    @Override
    public void onRetry() {
        Logger.logEnter();

        super.onRetry();

        // Retrying reloads the existing page; with no fragment it reports an application error
        // instead.
        if (mWebViewFragment != null) {
            mWebViewFragment.reloadContent();
        } else {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Fragment missing");
        }
    }
    //endregion

    @Override
    public final void launchVideo(final String videoId) {
        String.format("launchVideoPlayer ( %s )", videoId);
        Logger.logEnter();

        final VideoLoader contentFactory = new VideoLoader();
        String videoWithIdUrlString;
        String videoWithIdUrlStringFinal = null;
        // A URL is built only when both the id is non-empty and the config has a VIDEO_WITH_ID
        // href.
        if (!TextUtils.isEmpty(videoId) && (videoWithIdUrlString = ConfigManager.getInstance()
                                                         .getHref(RelEnum.VIDEO_WITH_ID)) != null) {
            // Fills the template placeholder, for example "a/{videoId}/b" with id "42" becomes
            // "a/42/b".
            videoWithIdUrlStringFinal = videoWithIdUrlString.replace("{videoId}", videoId);
        }

        if (videoWithIdUrlStringFinal != null) {
            // The loader view shows while the single-video request runs; success or error moves on
            // from it.
            showLoaderView();
            contentFactory.fetchSingleVideo(this, videoWithIdUrlStringFinal, new LoadCallback() {
                @Override
                public void onSuccess(Object result) {
                    Video video = (Video) result;
                    new StringBuilder("IContentFactoryListener: ")
                            .append(String.format("launchVideoPlayer, video.getPlayLinkHref(): ( %s )",
                                    video.getPlayLinkHref()));
                    Logger.logEnter();
                    // The player model is built with the second argument set to true and up-next
                    // set to MOREEPISODES, and it is flagged as started from the roadblock.
                    final VodVideoPlayerViewModel videoPlayerViewModel = new VodVideoPlayerViewModel(video, true, VodVideoPlayerViewModel.UpNextType.MOREEPISODES);
                    videoPlayerViewModel.setIsRoadBlockInitiated(true);
                    // The player is told not to finish right after it starts.
                    videoPlayerViewModel.setFinishAfterStart(false);
                    video.setIsRoadBlockInitiated(true);
                    gotoVideoPlayerPage(videoPlayerViewModel);
                }

                @Override
                public void onError(Exception e) {
                    new StringBuilder("IContentFactoryListener: ").append(e.getMessage());
                    Logger.error();
                    // An invalid session goes to the session handler; any other failure shows the
                    // generic invalid-video error.
                    if (e instanceof SessionInvalidException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
                    }
                }

                @Override
                public void onCancelled() {
                    Logger.logEnter();
                }
            });
        } else {
            // A missing id or a missing config template ends here without a network request.
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
        }
    }
}
