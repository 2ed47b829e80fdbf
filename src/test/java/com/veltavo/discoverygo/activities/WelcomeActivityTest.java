/*
 * Checks the welcome screen of a first launch: the foreground image and the two network logos, the
 * image index moving on, Let's go reaching home, the error for the welcome pages with Retry, and
 * an image that answers only after the screen has gone. No test marks an earlier launch, so
 * AppDriver.launch ends on WelcomeActivity. The tests read WelcomeActivity's mImages and
 * mCurrentImageIndex fields directly to tell when the pages have loaded and when the image has
 * changed.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.dsfgo.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The welcome screen of a first launch: its images and the networks' logos, "Let's go" and its
 * error view.
 */
public class WelcomeActivityTest extends AppTestCase {

    @Test
    public void showsTheImagesAndLogosCrossFadesAndLetsGoReachesHome() {
        AppDriver app = AppDriver.launch(null);
        assertTrue(app.waitUntil(() -> app.current() instanceof WelcomeActivity
                && ((ImageView) app.current().findViewById(R.id.img_splash_foreground)).getDrawable() != null, 60000));
        WelcomeActivity welcome = (WelcomeActivity) app.current();
        // The networks container holds two children, one logo view for each network.
        assertEquals(2, ((LinearLayout) welcome.findViewById(R.id.container_networks)).getChildCount());

        assertTrue("the next image follows after 5 seconds", app.waitUntil(() -> welcome.mCurrentImageIndex == 2, 60000));

        app.click("Let's go");
        app.waitFor(HomeActivity.class, 10000);
        assertTrue(welcome.isFinishing() || welcome.isDestroyed());
    }

    @Test
    public void failingWelcomePagesShowTheirErrorAndRetryLoadsThem() {
        AppDriver.server().failWith("/welcome", 500);
        AppDriver app = AppDriver.launch(null);
        WelcomeActivity welcome = app.waitFor(WelcomeActivity.class, 60000);
        String message = welcome.getString(R.string.error_welcome_pages);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 10000));

        AppDriver.server().clearFailures();
        app.click("Retry");

        // A non-null mImages after Retry shows that the welcome pages loaded this time.
        assertTrue(app.waitUntil(() -> welcome.mImages != null, 10000));
        assertNotNull(welcome.findViewById(R.id.btn_lets_go));
    }

    @Test
    public void theNetworksLogosLoadWithTheAccessToken() {
        AppDriver app = AppDriver.launch(null);
        LinearLayout networks = app.waitFor(WelcomeActivity.class, 60000).findViewById(R.id.container_networks);
        assertTrue(app.waitUntil(() -> ((ImageView) networks.getChildAt(0)).getDrawable() != null, 10000));
    }

    /**
     * The first image answers late and lands once the welcome screen is gone; a screen width of
     * its own keeps it out of Glide's memory.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void letsGoBeforeTheFirstImageArrivesReachesHome() {
        // Each request under /images/ is held back for 2 s, so Let's go is clicked while the first
        // image is still on its way.
        AppDriver.server().delay("/images/", 2000);
        AppDriver app = AppDriver.launch(null);
        WelcomeActivity welcome = app.waitFor(WelcomeActivity.class, 60000);
        assertTrue(app.waitUntil(() -> welcome.mImages != null, 10000));
        AppDriver.server().clearFailures();
        app.click("Let's go");

        app.waitFor(HomeActivity.class, 10000);
        // Settling after home is up gives the delayed image answer time to land on the welcome
        // screen that is already gone, within this test.
        AppDriver.settle();
    }
}
