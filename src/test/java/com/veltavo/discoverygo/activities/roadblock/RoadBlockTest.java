/*
 * Drives the app from a cold launch to the roadblock screen and checks what follows from it. Each
 * test begins in startAtTheRoadBlock, which turns the roadblock on in AppDriver.server() before
 * launching. Each test then goes through continueToThePage, which clicks Continue and returns the
 * page activity once home has also been started. loaded reads the page's web fragment to tell when
 * its content has arrived, and the tests use it or the error text as the sign that loading ended.
 * Failures set with failWith stay in force until clearFailures, so each test clears them before
 * the step that must succeed.
 */
package com.veltavo.discoverygo.activities.roadblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.fragments.support.RoadBlockWebViewFragment;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The roadblock, which the start opens when the settings enable casting and its splash page:
 * finishing it opens home and the roadblock's web page, whose video links play in the player,
 * and back from that player returns to the page.
 */
public class RoadBlockTest extends AppTestCase {
    private AppDriver mApp;

    @Before
    public void startAtTheRoadBlock() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        // Set before launch so the launch already finds the roadblock on; the 60 s wait covers a
        // cold start.
        AppDriver.server().setRoadBlockEnabled(true);
        mApp = AppDriver.launch(null);
        mApp.waitFor(RoadBlockPhoneActivity.class, 60000);
    }

    private RoadBlockWebViewActivity continueToThePage() {
        mApp.click("Continue");
        RoadBlockWebViewActivity page = mApp.waitFor(RoadBlockWebViewActivity.class, 10000);
        // Continue also starts home: the check scans every intent AppDriver recorded, so home may
        // sit under the page rather than be current.
        assertTrue(mApp.started().stream().anyMatch(i -> i.getComponent().getClassName().equals(HomeActivity.class.getName())));
        return page;
    }

    private boolean loaded(RoadBlockWebViewActivity page) {
        // The fragment is looked up in container_webview on each call, and the cast requires that
        // container to hold a RoadBlockWebViewFragment.
        return ((RoadBlockWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.container_webview)).isFragmentDataLoaded();
    }

    @Test
    public void finishOpensThePageWhoseVideoLinkPlaysTheVideoFromTheRoadBlock() {
        RoadBlockWebViewActivity page = continueToThePage();
        // describe() is the failure message, so a timeout prints the screen state.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> loaded(page), 10000));
        assertTrue(mApp.visibleTexts().contains(mApp.current().getString(R.string.app_name)));

        mApp.tapLink("go://videos/s18e1");

        // The player intent is found by its view-model extra rather than by its class, then the
        // first such intent is unpacked to check the video id and the roadblock flag.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(i -> i.hasExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL)), 10000));
        Intent player = mApp.started().stream().filter(i -> i.hasExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL)).findFirst().get();
        VodVideoPlayerViewModel model = player.getParcelableExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL);
        assertEquals("s18e1", model.getContentModel().getId());
        assertTrue(model.isRoadBlockInitiated());
        // While the player runs, the application's field holds the roadblock page URL on the
        // server.
        assertEquals(AppDriver.server().baseUrl() + "/roadblock", DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl);

        mApp.waitFor(VodVideoPlayerPhoneActivity.class, 10000).onBackPressed();
        // A count of 2 means the page was started once by Continue and once more by back from the
        // player.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().filter(i -> i.getComponent().getClassName()
                .equals(RoadBlockWebViewActivity.class.getName())).count() == 2, 10000));
        mApp.waitFor(RoadBlockWebViewActivity.class, 10000);
    }

    @Test
    public void aPageThatFailsShowsTheErrorRetryLoadsItAndBackGoesHome() {
        // A 500 for the page path makes the first load fail; clearing failures before Retry lets
        // the second load succeed.
        AppDriver.server().failWith("/roadblock", 500);
        RoadBlockWebViewActivity page = continueToThePage();
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("The settings could not be loaded."), 10000));

        AppDriver.server().clearFailures();
        mApp.click("Retry");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> loaded(page), 10000));

        page.onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void aFailedPageTheBrowserStillFinishesLoadsAgainWhenThePageComesBack() {
        AppDriver.server().failWith("/roadblock", 500);
        RoadBlockWebViewActivity page = continueToThePage();
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("The settings could not be loaded."), 10000));
        // As a browser does, the failed page is reported finished after its error.
        WebView view = page.findViewById(R.id.webView);
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, AppDriver.server().baseUrl() + "/roadblock");
        AppDriver.server().clearFailures();
        // The hit count is taken after clearing failures, so the final wait needs at least one new
        // request for the page path.
        int loads = AppDriver.server().hits("/roadblock");

        // Opening another web page in front of the roadblock page, then pressing back, brings the
        // page back to the front, which must fetch it again.
        page.startActivity(IntentFactory.createWebViewIntent(page, WebViewActivity.PageType.GENERIC,
                AppDriver.server().baseUrl() + "/support/affiliate", null));
        assertTrue(mApp.waitUntil(() -> mApp.current() != page, 10000));
        mApp.current().onBackPressed();
        // Both must hold together: the page is current again and the server has seen more requests
        // for it than before.
        assertTrue(mApp.waitUntil(() -> mApp.current() == page && AppDriver.server().hits("/roadblock") > loads, 10000));
    }
}
