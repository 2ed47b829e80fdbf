/*
 * Tests the settings screen end to end through AppDriver. Each test launches the app, waits for
 * the home screen and opens Settings from the drawer. It then checks the rows, the pages and the
 * sign-in flow they lead to, and the error view with its retry. The tests see the app only through
 * its visible texts and the intents it starts.
 */
package com.veltavo.discoverygo.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.activities.WebViewActivity;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The settings page, opened from the home screen's drawer as a returning user does.
 */
public class SettingsFragmentTest extends AppTestCase {
    /**
     * Expected order of the rows that follow the sign-in row; rows() sizes its slice from this
     * list, so adding a row here widens the slice too.
     */
    private static final List<String> SUPPORT_ROWS = Arrays.asList("Support", "Terms of Use", "Help", "Contact Us",
            "Privacy", "About Nielsen Measurement");

    /**
     * Waits up to 60 s for the home screen, then up to 10 s each for the drawer's Settings item
     * and for firstRow; firstRow tells the signed-out screen (Account) from the signed-in one
     * (Sign Out).
     */
    private AppDriver openSettings(String firstRow) {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        app.click("Menu");
        assertTrue(app.waitUntil(() -> app.visibleTexts().contains("Settings"), 10000));
        app.click("Settings");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(firstRow), 10000));
        return app;
    }

    /**
     * Takes 2 + 6 = 8 texts starting at Account: Account, the sign-in row, then the support rows.
     * Math.min keeps the end in range when fewer texts follow; a missing Account gives index -1,
     * which subList rejects.
     */
    private static List<String> rows(AppDriver app) {
        List<String> texts = app.visibleTexts();
        int at = texts.indexOf("Account");
        return texts.subList(at, Math.min(texts.size(), at + 2 + SUPPORT_ROWS.size()));
    }

    @Test
    public void listsItsRowsAndASupportRowOpensItsPage() {
        AppDriver app = openSettings("Account");
        assertEquals(app.describe(), "Sign In with Your TV Provider", rows(app).get(1));
        assertEquals(SUPPORT_ROWS, rows(app).subList(2, rows(app).size()));

        app.click("Help");
        WebViewActivity page = app.waitFor(WebViewActivity.class, 10000);
        assertEquals(WebViewActivity.PageType.SUPPORT_PAGE, page.getIntent().getSerializableExtra(WebViewActivity.BUNDLE_PAGE_TYPE));
        assertEquals("#faq", page.getIntent().getStringExtra(WebViewActivity.BUNDLE_HREF_ANCHOR));
        assertTrue(app.waitUntil(() -> "Help".equals(String.valueOf(page.getSupportActionBar().getTitle())), 10000));
    }

    @Test
    public void signInOpensTheSignInPageAndSignOutSignsOut() {
        AppDriver app = openSettings("Account");
        app.click("Sign In with Your TV Provider");
        // Sign-in screens are matched by class-name prefix, so any class in the signin package
        // whose name starts with SignIn passes.
        assertTrue(app.waitUntil(() -> app.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.veltavo.discoverygo.activities.signin.SignIn")), 5000));

        // Lets this launch's image loads land before the next launch, because Glide outlives the
        // launch.
        AppDriver.settle();
        signInWithTvProvider();
        AppDriver signedIn = openSettings("Sign Out");
        signedIn.click("Sign Out");
        assertTrue(signedIn.describe(), signedIn.waitUntil(() -> signedIn.visibleTexts().contains("Sign In with Your TV Provider"), 10000));
        assertFalse(AppConfig.isSignedIn(RuntimeEnvironment.getApplication()));
        assertFalse(AuthManager.getInstance().hasToken());
        // The drawer no longer shows the provider.
        signedIn.click("Menu");
        assertFalse(signedIn.describe(), signedIn.visibleTexts().contains("Test Cable"));
    }

    @Test
    public void anErrorShowsTheSettingsErrorAndRetryLoadsThePage() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        // The failure is set only once the home screen is up, so loading home is unaffected, and
        // the settings request returns 500 until clearFailures.
        AppDriver.server().failWith("/settings", 500);
        app.click("Menu");
        assertTrue(app.waitUntil(() -> app.visibleTexts().contains("Settings"), 10000));
        app.click("Settings");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("The settings could not be loaded."), 10000));

        AppDriver.server().clearFailures();
        app.click("Retry");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("Terms of Use"), 10000));
    }
}
