/*
 * Launches the app with a view intent for each deeplink path against the stub server and checks
 * that a screen with the expected class and extra was started. Matching goes through the driver's
 * list of started intents, with player view models reduced to the id of what they play so every
 * case compares strings. The second test fails video fetches first, waits for the unknown-error
 * message, and only then clears the failure and presses Retry.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A start with a deeplink: each key of its path opens its screen, an unknown path goes home.
 */
public class DeeplinkActivityTest extends AppTestCase {
    /**
     * Fully qualified screen class names; opened compares them with equals, so the package prefix
     * must match exactly.
     */
    private static final String SCREENS = "com.veltavo.discoverygo.activities.";
    private static final String PLAYER = SCREENS + "videoplayer.vod.VodVideoPlayerPhoneActivity";
    private static final String LIVE_PLAYER = SCREENS + "videoplayer.live.LiveVideoPlayerActivity";

    @Before
    public void launchedBefore() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
    }

    /**
     * Calls settle before launching, since eachKeyOpensItsScreen launches once per case within a
     * single test.
     */
    private static AppDriver start(String path) {
        AppDriver.settle();
        return AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/" + path)));
    }

    /** The extra as text: a player's view model by the id of what it plays. */
    private static String extra(Intent intent, String key) {
        // A missing bundle or key gives null, which String.valueOf turns into the text "null".
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        if (value instanceof VodVideoPlayerViewModel) {
            return ((VodVideoPlayerViewModel) value).getContentModel().getId();
        }
        return value instanceof LiveVideoPlayerViewModel ? ((LiveVideoPlayerViewModel) value).getContentModel().getId() : String.valueOf(value);
    }

    /**
     * True when any started intent has exactly this component class and, unless key is null, an
     * extra whose text equals value; value is the receiver of equals, so it must be non-null
     * whenever key is given.
     */
    private static boolean opened(AppDriver app, String screen, String key, String value) {
        return app.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(screen) && (key == null || value.equals(extra(intent, key))));
    }

    @Test
    public void eachKeyOpensItsScreen() {
        String base = AppDriver.server().baseUrl();
        // Each row is path, expected screen, extra key and expected extra text; a null key and
        // value check the screen only. Sort extras compare as text, so airDate expects 1 and name
        // 0, and an unknown path expects HomeActivity with tab 0.
        String[][] cases = {
                {"shows/s02", SCREENS + "ShowActivity", "show_id", "s02"},
                {"shows/s01/seasons/2", SCREENS + "ShowActivity", "season_id", "2"},
                {"shows/all?sort=airDate", SCREENS + "HomeActivity", "sort", "1"},
                {"shows/all?sort=name", SCREENS + "HomeActivity", "sort", "0"},
                {"shows", SCREENS + "HomeActivity", "tab", "1"},
                {"episodes/s01e1", PLAYER, BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL, "s01e1"},
                {"genres/g1", SCREENS + "genres.GenreShowsActivity", "genre_href", base + "/genres/g1"},
                {"browse/g2", SCREENS + "genres.GenreShowsActivity", "genre_href", base + "/genres/g2"},
                {"genres", SCREENS + "genres.GenresActivity", null, null},
                {"curatedlists/recommended", SCREENS + "CuratedlistActivity", "curatedlist_href", base + "/curatedlists/recommended"},
                {"live/net-1", LIVE_PLAYER, BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL, "net-1"},
                {"login", SCREENS + "signin.SignInPhoneActivity", null, null},
                {"somewhere/else", SCREENS + "HomeActivity", "tab", "0"},
        };
        for (String[] c : cases) {
            AppDriver app = start(c[0]);
            // Each case gets up to 60 seconds; the failure message names the path, the screen and
            // the driver's description.
            assertTrue(c[0] + " opens " + c[1] + "\n" + app.describe(), app.waitUntil(() -> opened(app, c[1], c[2], c[3]), 60000));
        }
    }

    @Test
    public void aFailedFetchShowsTheErrorAndRetryOpensThePlayer() {
        // Requests for /videos/ answer 500, so fetching the episode fails and the generic
        // unknown-error text must appear.
        AppDriver.server().failWith("/videos/", 500);
        AppDriver app = start("episodes/s01e1");
        String message = RuntimeEnvironment.getApplication().getString(R.string.error_unknown_application);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 60000));

        AppDriver.server().clearFailures();
        app.click("Retry");
        assertTrue(app.waitUntil(() -> opened(app, PLAYER, BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL, "s01e1"), 10000));
    }
}
