package com.veltavo.discoverygo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerTabletActivity;

import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.content.api.SettingsLoader;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.activities.genres.GenreShowsActivity;
import com.veltavo.discoverygo.activities.genres.GenresActivity;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockWebViewActivity;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.Map;

/**
 * Base of every screen: the screen's content sits under a loading view and an error view with a
 * retry button, and the navigation to the other screens starts here.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_PLAYER_VIEW_MODEL = "video_player_view_model";
    private static final String PACKAGE = "com.veltavo.discoverygo.activities.";

    private View mContentView;
    private View mLoaderView;
    private View mErrorView;
    private TextView mErrorMessageView;
    private boolean mIsDestroyed;
    private boolean mIsDeeplinked;
    private MenuItem mAffiliateMenuItem;

    /**
     * The TV provider the user signed in with, and its logo's address, for the toolbar.
     */
    protected Affiliate mSignedInAffiliate;
    protected String mAffiliateImageUrl;

    /**
     * Checks the intent's extras; false when the screen can't show what it was asked for.
     */
    protected abstract boolean validateBundles();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        ViewGroup container = (ViewGroup) findViewById(R.id.container_base_content);
        mContentView = getLayoutInflater().inflate(layoutResID, container, false);
        container.addView(mContentView);
        mLoaderView = findViewById(R.id.view_base_loader);
        mErrorView = findViewById(R.id.view_base_error);
        mErrorMessageView = (TextView) findViewById(R.id.txt_base_error_message);
        findViewById(R.id.btn_base_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    public boolean isActivityDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Loads the screen again; the error view's retry button calls it. Subclasses load their
     * content after calling super, which hides the error view.
     */
    public void onRetry() {
        Logger.logEnter();
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the device is online; otherwise the error view says so and offers a retry.
     */
    public boolean checkNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        showErrorMessage(getString(R.string.error_no_connection));
        return false;
    }

    public void showLoaderView() {
        setOverlay(View.VISIBLE, View.GONE);
    }

    public void showContentView() {
        setOverlay(View.GONE, View.GONE);
    }

    public void showAndTrackErrorView(ErrorType errorType) {
        showAndTrackErrorView(errorType, null, null, null);
    }

    public void showAndTrackErrorView(ErrorType errorType, String message) {
        showAndTrackErrorView(errorType, message, null, null);
    }

    /**
     * Tracks the error and shows its view; a title, when given, heads the error's message.
     */
    public void showAndTrackErrorView(ErrorType errorType, String message, Map optionalValuesToTrack, String title) {
        trackError(errorType, message);
        showErrorMessage(title == null ? getString(errorType.messageRes) : title + "\n" + getString(errorType.messageRes));
    }

    public void showAndTrackErrorView(ErrorType errorType, String message, String title) {
        showAndTrackErrorView(errorType, message, null, title);
    }

    public void showErrorView(ErrorType errorType, String message, Map optionalValuesToTrack) {
        Logger.warn();
        showErrorMessage(getString(errorType.messageRes));
    }

    public void trackError(ErrorType errorType) {
        trackError(errorType, null);
    }

    private void trackError(ErrorType errorType, String message) {
        Analytics.trackEvent(Analytics.AnalyticsEvent.create(this, errorType.name(), message));
    }

    /**
     * The content is not available in the user's region.
     */
    public void showGeoBlockErrorMessage(String message) {
        Logger.warn();
        Analytics.trackEvent(Analytics.AnalyticsEvent.create(this, "geo_block", message));
        showErrorMessage(getString(R.string.error_geo_block));
    }

    /**
     * The API no longer accepts the session: it is refreshed, then the screen loads again.
     */
    public void onSessionInvalidated() {
        Logger.warn();
        AuthManager.getInstance().checkAndRefreshSession(this, new AffiliateManager.LogoutCallback() {
            @Override
            public void onComplete(boolean success) {
                onRetry();
            }
        });
    }

    private void showErrorMessage(String message) {
        if (mErrorView == null) {
            return;
        }
        mErrorMessageView.setText(message);
        setOverlay(View.GONE, View.VISIBLE);
    }

    private void setOverlay(int loaderVisibility, int errorVisibility) {
        if (mErrorView == null) {
            return;
        }
        mLoaderView.setVisibility(loaderVisibility);
        mErrorView.setVisibility(errorVisibility);
        mContentView.setVisibility(errorVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void setIsDeeplinked(boolean isDeeplinked) {
        mIsDeeplinked = isDeeplinked;
    }

    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Colours the toolbar's background.
     */
    public void setThemeColors(Toolbar toolbar, int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    /**
     * The roadblock's web page has the web page's toolbar.
     */
    public Toolbar getRoadBlockToolbar() {
        return getToolbar();
    }

    /**
     * Sets up a cast button: it finds cast devices, and shows when this screen offers casting and
     * the settings enable it.
     */
    public void addMediaRouterButton(MediaRouteButton mediaRouteButton) {
        if (DiscoveryCastManager.getInstance() != null) {
            DiscoveryCastManager.getInstance().addMediaRouterButton(mediaRouteButton);
        } else {
            mediaRouteButton.setRouteSelector(new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                    .build());
        }
        boolean visible = isChromecastIconAvailable() && DiscoveryApplication.getInstance().isChromecastEnabled();
        mediaRouteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's menu item of the signed-in TV provider, which opens the provider's page; with
     * no provider signed in, a sign-in item when asked for.
     */
    public void createMenuForAffiliate(Menu menu, boolean showSignIn) {
        mSignedInAffiliate = AffiliateManager.getInstance().getSignedInAffiliate(this);
        mAffiliateMenuItem = null;
        if (mSignedInAffiliate != null) {
            mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();
            mAffiliateMenuItem = menu.add(Menu.NONE, R.id.menu_affiliate, Menu.NONE, mSignedInAffiliate.getName());
            mAffiliateMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mAffiliateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openAffiliateLink();
                    return true;
                }
            });
        } else if (showSignIn) {
            menu.add(Menu.NONE, R.id.menu_sign_in, Menu.NONE, R.string.menu_sign_in).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    gotoSignInPage();
                    return true;
                }
            });
        }
    }

    /**
     * Shows the provider's item only while a provider is signed in.
     */
    public void prepareMenuWithAffiliate() {
        if (mAffiliateMenuItem != null) {
            mAffiliateMenuItem.setVisible(AffiliateManager.getInstance().getSignedInAffiliate(this) != null);
        }
    }

    /**
     * The app's logo in the toolbar.
     */
    public void setLogo() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_launcher);
        }
    }

    /**
     * A tap on the provider's logo opens the provider's page.
     */
    public void imageAffiliateClickHandler(ImageView imageAffiliate) {
        imageAffiliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAffiliateLink();
            }
        });
    }

    private void openAffiliateLink() {
        String affiliateLink = SettingsLoader.getInstance().mSettings.getAffiliateLink();
        if (affiliateLink != null && Patterns.WEB_URL.matcher(affiliateLink).matches()) {
            startActivity(IntentFactory.createWebViewIntent(this, WebViewActivity.PageType.GENERIC, affiliateLink, null),
                    R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    public boolean isChromecastIconAvailable() {
        return true;
    }

    public boolean isChromecastMenuItemEnabled() {
        return true;
    }

    /**
     * Sets the screen orientations this screen allows; any by default.
     */
    public void initOrientationSettings() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrientationSettings();
    }

    /**
     * Leaves this screen as the back key does.
     */
    public void onGoBack() {
        onBackPressed();
    }

    /**
     * The toolbar's home arrow leaves this screen as the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onGoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether this screen shows the cast button, for the cast introduction to point at.
     */
    public boolean isChromecastIconVisible() {
        return false;
    }

    /**
     * Where the cast button is on the screen, or null when there is none.
     */
    public Point getChromecastIconLocation() {
        return null;
    }

    public DeviceForm getDeviceForm() {
        return DeviceFormUtil.getDeviceForm(this);
    }

    public void gotoHomePage() {
        gotoHomePage(0);
    }

    public void gotoHomePage(int tab) {
        startActivity(IntentFactory.createHomeIntent(this, tab));
    }

    public void gotoHomeAllShowsPage(int sort) {
        startActivity(IntentFactory.createAllShowsIntent(this, sort));
    }

    public void gotoShowPage(Show show) {
        gotoShowPage(show.getLinksHref(RelEnum.SELF), show.getId(), null, null);
    }

    public void gotoShowPage(String showHref, String showId, String seasonId, String extrasHref) {
        startActivity(new Intent(this, ShowActivity.class)
                .putExtra("show_href", showHref).putExtra("show_id", showId)
                .putExtra("season_id", seasonId).putExtra("clips", extrasHref));
    }

    /**
     * Opens a piece of content on its own page: a show's page, a video's player, a collection's
     * curated list.
     */
    public void gotoPageByType(ContentModel content) {
        if (content instanceof Show) {
            gotoShowPage((Show) content);
        } else if (content instanceof Video) {
            gotoVideoPlayerPage(new VodVideoPlayerViewModel((Video) content, false, VodVideoPlayerViewModel.UpNextType.MOREEPISODES));
        } else if (content != null) {
            gotoCuratedlistPage(content.getLinksHref(RelEnum.SELF));
        }
    }

    public void gotoGenreShowsPage(String genreHref) {
        startActivity(new Intent(this, GenreShowsActivity.class).putExtra(GenreShowsActivity.BUNDLE_GENRE_HREF, genreHref));
    }

    public void gotoGenresPage() {
        startActivity(new Intent(this, GenresActivity.class));
    }

    public void gotoLiveStreamsPage() {
        startActivity(new Intent(this, LiveStreamsActivity.class), R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void gotoCuratedlistPage(String curatedlistHref) {
        startActivity(new Intent(this, CuratedlistActivity.class).putExtra(CuratedlistActivity.BUNDLE_CURATEDLIST_HREF, curatedlistHref));
    }

    public void gotoSignInPage() {
        startActivity(IntentFactory.createFooterIntent(this));
    }

    /**
     * Opens the player of the video: the live player for a live stream, else the on-demand player
     * of this device's form.
     */
    public void gotoVideoPlayerPage(IVideoPlayerViewModel videoPlayerViewModel) {
        Intent intent = videoPlayerViewModel.isLiveVideo()
                ? new Intent(this, LiveVideoPlayerActivity.class)
                : new Intent(this, getDeviceForm() == DeviceForm.Tablet ? VodVideoPlayerTabletActivity.class : VodVideoPlayerPhoneActivity.class);
        startActivity(intent.putExtra(EXTRA_VIDEO_PLAYER_VIEW_MODEL, videoPlayerViewModel));
        if (videoPlayerViewModel.isFinishAfterStart()) {
            finish();
        }
    }

    /**
     * A video that needs a TV provider: sign-in opens, and plays the video once signed in.
     */
    protected void gotoVideoPlayerPageAfterSignIn(IVideoPlayerViewModel videoPlayerViewModel) {
        startActivity(IntentFactory.createFooterIntent(this).putExtra(EXTRA_VIDEO_PLAYER_VIEW_MODEL, videoPlayerViewModel));
    }

    /**
     * Opens the roadblock's web page: its first page from the settings when initial, else the
     * page the user left for a video.
     */
    public void gotoRoadBlockWebViewActivity(boolean initial) {
        String href = DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl;
        if (initial || href == null) {
            href = SettingsLoader.getInstance().mSettings.getRoadBlockLink();
        }
        startActivity(new Intent(this, RoadBlockWebViewActivity.class).putExtra(RoadBlockWebViewActivity.BUNDLE_HREF, href));
    }
}
