/*
 * Checks the start from SplashActivity to the first screen under different server states: a token
 * fetched through the authorize endpoint, a first launch against a returning user, a deeplink, the
 * road block, an expired session, and three start errors with Retry. Each test sets the server or
 * AppConfig before AppDriver.launch so that the start sees it. forgetToken clears the AuthManager
 * token before each test, so a token left by an earlier test cannot make authorization look done.
 * The error tests share assertErrorThenRetryReachesHome, which takes the message resource and a
 * Runnable that restores the server before Retry.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;



import com.veltavo.discoverygo.activities.roadblock.RoadBlockPhoneActivity;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: SplashActivity loads the front door, the settings and a token from the stub server,
 * then routes to the first screen or shows the error that stopped it.
 */
public class SplashActivityTest extends AppTestCase {
    @Before
    public void forgetToken() {
        AuthManager.getInstance().mEntitlementToken = null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the app as launched before, so the start goes past the welcome screen. */
    private void launchedBefore() {
        AppConfig.isFirstLaunch(context());
    }

    @Test
    public void startReachesHomeWithATokenFromTheAuthorizationLink() {
        launchedBefore();
        // Counting hits before the launch lets the test check that this start made exactly one
        // authorize request, whatever earlier tests sent.
        int authorizations = AppDriver.server().hits("/authorize");

        AppDriver.launch(null).waitFor(HomeActivity.class, 60000);

        assertNotNull(AuthManager.getInstance().mEntitlementToken);
        assertNotNull(AuthManager.getInstance().mEntitlementToken.getAccessToken());
        assertEquals(authorizations + 1, AppDriver.server().hits("/authorize"));
    }

    @Test
    public void firstLaunchReachesWelcome() {
        // Without launchedBefore this is a first launch, so the start ends on the welcome screen
        // instead of home.
        AppDriver.launch(null).waitFor(WelcomeActivity.class, 60000);
    }

    @Test
    public void deeplinkUriGoesThroughDeeplinkActivity() {
        launchedBefore();
        // An unknown deeplink path still ends at home, but only after passing through
        // DeeplinkActivity, which the list of started intents records.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/unknown"));

        AppDriver app = AppDriver.launch(intent);
        app.waitFor(HomeActivity.class, 60000);

        assertTrue(app.started().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(DeeplinkActivity.class.getName())));
    }

    @Test
    public void enabledCastingAndSplashPageRouteToTheRoadBlockWhoseSkipGoesHome() {
        launchedBefore();
        AppDriver.server().setRoadBlockEnabled(true);

        AppDriver app = AppDriver.launch(null);
        app.waitFor(RoadBlockPhoneActivity.class, 60000);
        app.click("Skip");

        app.waitFor(HomeActivity.class, 60000);
    }

    @Test
    public void expiredSessionIsRefreshedOnceThenTheStartGoesOn() {
        launchedBefore();
        // The test name treats this saved timestamp as an expired session; reaching home with the
        // timestamp cleared shows the refresh ran.
        AppConfig.setSavedTimestamp(context(), "1000");

        AppDriver.launch(null).waitFor(HomeActivity.class, 60000);

        assertEquals("", AppConfig.getSavedTimestamp(context()));
    }

    @Test
    public void updateRequiredShowsItsErrorAndRetryReachesHome() {
        // While the minimum version code is 2 the start stops with error_minimum_version; lowering
        // it to 1 lets Retry get through.
        AppDriver.server().setMinimumVersionCode(2);
        assertErrorThenRetryReachesHome(R.string.error_minimum_version, () -> AppDriver.server().setMinimumVersionCode(1));
    }

    @Test
    public void forbiddenFrontDoorShowsTheGeoBlockAndRetryReachesHome() {
        AppDriver.server().failWith("/frontdoor", 403);
        assertErrorThenRetryReachesHome(R.string.error_geo_block, () -> AppDriver.server().clearFailures());
    }

    @Test
    public void failingServerShowsTheUnknownErrorAndRetryReachesHome() {
        AppDriver.server().failWith("/settings", 500);
        assertErrorThenRetryReachesHome(R.string.error_unknown_application, () -> AppDriver.server().clearFailures());
    }

    private void assertErrorThenRetryReachesHome(int messageRes, Runnable mendServer) {
        launchedBefore();
        AppDriver app = AppDriver.launch(null);
        String message = context().getString(messageRes);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 60000));
        // The error is shown on the splash itself, so Retry reruns the start from there and goes
        // on to home.
        assertTrue(app.current() instanceof SplashActivity);

        mendServer.run();
        app.current().findViewById(R.id.btn_base_error_retry).performClick();

        app.waitFor(HomeActivity.class, 60000);
    }
}
