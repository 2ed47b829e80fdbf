/*
 * Exercises sign-in and sign-out against AppDriver.server(), checking the state the app keeps in
 * AuthManager, AffiliateManager and AppConfig. Most tests reach the provider list through
 * openProviderList, which launches the login deeplink, and signIn builds on it by picking PROVIDER
 * and waiting for home. signedOut runs before and after every test and clears the two singleton
 * fields, because those objects outlive a single test. Server failures set with failWith make a
 * request return 500 until cleared. The tests use them to stop the provider's page at a known
 * point or to make the list and logout requests fail.
 */
package com.veltavo.discoverygo.activities.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.controls.views.AuthWebViewClient;
import com.veltavo.discoverygo.fragments.signin.AffiliateSignInWebViewFragment;
import com.veltavo.discoverygo.models.api.AffiliateErrors;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.dsfgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/**
 * Signing in with a TV provider from the login deeplink, through the provider list and the
 * provider's page on the stub server; signing out; the session's expiry; the provider's errors.
 */
public class SignInTest extends AppTestCase {
    /**
     * The provider's display name as the server lists it; the tests click it, look for it on
     * screen and compare it to the stored provider.
     */
    private static final String PROVIDER = "Northwire Cable";

    @Before
    @After
    public void signedOut() {
        // Clearing these two fields is what resets the session between tests, so each test starts
        // with no token and no in-memory provider.
        AuthManager.getInstance().mEntitlementToken = null;
        AffiliateManager.getInstance().mSignedInAffiliate = null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens sign-in from the login deeplink, as a returning user, and waits for the providers. */
    private static AppDriver openProviderList() {
        AppConfig.isFirstLaunch(context());
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/login")));
        app.waitFor(SignInPhoneActivity.class, 60000);
        // The list is ready once the provider name is on screen; describe() gives the screen state
        // if it never appears.
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(PROVIDER), 20000));
        return app;
    }

    private static AppDriver signIn() {
        AppDriver app = openProviderList();
        // With no failure set, clicking the provider completes sign-in on its own, so signIn only
        // waits for home.
        app.click(PROVIDER);
        app.waitFor(HomeActivity.class, 20000);
        return app;
    }

    @Test
    public void signingInThroughAProviderStoresTheTokenAndTheProviderAndReturnsHomeWithItsLogo() {
        long before = System.currentTimeMillis();
        List<Boolean> authenticationChanges = new ArrayList<>();
        // Subscribed before sign-in so every emission during it is recorded, and disposed right
        // after so later changes are not.
        Disposable subscription = AuthManager.getInstance().refreshToken().subscribe(authenticationChanges::add);
        AppDriver app = signIn();
        subscription.dispose();

        // Exactly one change, to signed in, is expected; a list with more values or with false
        // fails.
        assertEquals(Arrays.asList(true), authenticationChanges);

        assertEquals("northwire", AuthManager.getInstance().mEntitlementToken.getAffiliateId());
        assertTrue(AuthManager.getInstance().hasToken());
        assertTrue(AppConfig.isSignedIn(context()));
        // Clearing the in-memory field forces the getter to rebuild the provider from what sign-in
        // stored.
        AffiliateManager.getInstance().mSignedInAffiliate = null;
        assertEquals(PROVIDER, AffiliateManager.getInstance().getSignedInAffiliate(context()).getName());
        // The provider's session lasts a day: its end is saved and an alarm set for it.
        long expiry = Long.parseLong(AppConfig.getSavedTimestamp(context()));
        // 86400000 ms is one day; the window runs from a day after the test began to a day after
        // now, e.g. starting at t and checking at t+5000 allows t+86400000 to t+86405000.
        assertTrue(expiry >= before + 86400000L && expiry <= System.currentTimeMillis() + 86400000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next scheduled alarm must fire at exactly that saved moment.
        assertEquals(expiry, alarm.getTriggerAtMs());
        // The drawer shows the provider's logo.
        app.click("Menu");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(PROVIDER), 10000));
    }

    @Test
    public void retryAfterTheProviderListFailedLoadsItAgain() {
        // The 500 on the provider list makes the first load show the login error; clearing it
        // before Retry lets the second request return the list.
        AppDriver.server().failWith("/affiliates", 500);
        AppConfig.isFirstLaunch(context());
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/login")));
        app.waitFor(SignInPhoneActivity.class, 60000);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(context().getString(R.string.error_affiliate_login)), 20000));

        AppDriver.server().clearFailures();
        app.click("Retry");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(PROVIDER), 20000));
    }

    @Test
    public void aRedirectWithAnotherRequestsStateOrNoneIsRefused() {
        // The authorize request fails, so the provider's page never completes a redirect itself
        // and the test feeds redirects to the web view client instead; the hit count shows the
        // page was requested before its fragment is read.
        AppDriver.server().failWith("/affiliates/northwire/authorize", 500);
        AppDriver app = openProviderList();
        app.click(PROVIDER);
        assertTrue(app.waitUntil(() -> AppDriver.server().hits("/affiliates/northwire/authorize") > 0, 10000));
        AffiliateSignInWebViewFragment page = (AffiliateSignInWebViewFragment) ((FragmentActivity) app.current())
                .getSupportFragmentManager().findFragmentById(R.id.container_sign_in_affiliates);

        // The provider's secure page takes no content over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.mWebView.getSettings().getMixedContentMode());

        // Two rounds: a redirect with no state parameter, then one with a state that is not this
        // request's; both must be refused the same way.
        for (String state : new String[] {"", "&state=notthisrequest"}) {
            // onPageStarted is called directly with the redirect URI and a fragment holding a
            // token, as the web view would report that navigation.
            shadowOf(page.mWebView).getWebViewClient().onPageStarted(page.mWebView, AuthWebViewClient.REDIRECT_URI
                    + "#access_token=abc&affiliate_id=northwire&expires_in=60" + state, null);
            // The error shows as one text: the provider name, a newline, then the login error.
            String error = PROVIDER + "\n" + context().getString(R.string.error_affiliate_login);
            assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(error), 5000));

            // After each refusal the user stays on sign-in and no token, flag or provider is
            // stored, so the second round starts from the same state.
            assertTrue(app.current() instanceof SignInPhoneActivity);
            assertFalse(AuthManager.getInstance().hasToken());
            assertFalse(AppConfig.isSignedIn(context()));
            assertNull(AffiliateManager.getInstance().getSignedInAffiliate(context()));
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void theTabletsGoBackReturnsFromTheProvidersPageToTheListAndCloseReturnsHome() {
        // Authorize fails so the provider's page stays open rather than signing in.
        AppDriver.server().failWith("/affiliates/northwire/authorize", 500);
        AppConfig.isFirstLaunch(context());
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/login")));
        SignInTabletActivity signIn = app.waitFor(SignInTabletActivity.class, 60000);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(PROVIDER), 20000));
        View goBack = signIn.findViewById(R.id.btn_sign_in_go_back);
        // Go back is hidden while the list shows and appears only once the provider's page
        // replaces the list.
        assertFalse(goBack.isShown());

        app.click(PROVIDER);
        assertTrue(app.waitUntil(() -> goBack.isShown() && !app.visibleTexts().contains(PROVIDER), 10000));
        goBack.performClick();
        assertTrue(app.waitUntil(() -> !goBack.isShown() && app.visibleTexts().contains(PROVIDER), 10000));

        signIn.findViewById(R.id.btn_sign_in_close).performClick();
        app.waitFor(HomeActivity.class, 10000);
        // Closing from sign-in leaves no provider stored.
        assertNull(AffiliateManager.getInstance().getSignedInAffiliate(context()));
    }

    @Test
    public void signingOutThroughTheLogoutLinkClearsTheSessionEvenWhenTheLinkFails() {
        // The first round has a working logout link and the second a failing one; the failure is
        // set after sign-in, so sign-in itself is unaffected.
        for (boolean linkFails : new boolean[] {false, true}) {
            AppDriver app = signIn();
            if (linkFails) {
                AppDriver.server().failWith("/affiliates/northwire/logout", 500);
            }
            int logouts = AppDriver.server().hits("/affiliates/northwire/logout");
            AtomicReference<Boolean> result = new AtomicReference<>();

            // checkAndRefreshSession reports its outcome through the callback, which the wait then
            // polls.
            AuthManager.getInstance().checkAndRefreshSession(app.current(), result::set);

            assertTrue(app.waitUntil(() -> result.get() != null, 10000));
            // The result is true when the link works and false when it fails, yet both rounds need
            // exactly one new logout request and a fully cleared session.
            assertEquals(!linkFails, result.get());
            assertEquals(logouts + 1, AppDriver.server().hits("/affiliates/northwire/logout"));
            assertNull(AuthManager.getInstance().mEntitlementToken);
            assertNull(AffiliateManager.getInstance().getSignedInAffiliate(context()));
            assertFalse(AppConfig.isSignedIn(context()));
            // Settling between rounds lets the app finish its pending work before the next
            // sign-in.
            AppDriver.settle();
        }
    }

    @Test
    public void theExpiryAlarmSavesTheMomentAndTheNextStartRefreshesTheSession() throws Exception {
        signIn();
        // The alarm is read right after sign-in, before settling, and its PendingIntent is later
        // sent by hand to act as the expiry.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        AppDriver.settle();

        long fired = System.currentTimeMillis();
        alarm.operation.send();
        // Idling the main looper runs what the alarm delivered, so the saved moment is written
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long saved = Long.parseLong(AppConfig.getSavedTimestamp(context()));
        // The saved moment must lie between just before sending and now.
        assertTrue(saved >= fired && saved <= System.currentTimeMillis());

        int logouts = AppDriver.server().hits("/affiliates/northwire/logout");
        // A plain launch after expiry must log out once, reset the saved moment to an empty string
        // and drop the provider and the token.
        AppDriver.launch(null).waitFor(HomeActivity.class, 60000);

        assertEquals(logouts + 1, AppDriver.server().hits("/affiliates/northwire/logout"));
        assertEquals("", AppConfig.getSavedTimestamp(context()));
        assertNull(AffiliateManager.getInstance().getSignedInAffiliate(context()));
        assertFalse(AuthManager.getInstance().hasToken());
    }

    @Test
    public void theProvidersErrorsGiveTheMessageForAnAssetOrANetwork() {
        AppConfig.isFirstLaunch(context());
        // The app is started and at home before the errors are fetched through AuthManager
        // directly.
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        AtomicReference<AffiliateErrors> errors = new AtomicReference<>();

        // The callback sets the reference once the errors arrive, and the wait polls it.
        AuthManager.getInstance().fetchAffiliateErrors(errors::set);
        assertTrue(app.waitUntil(() -> errors.get() != null, 10000));

        AuthManager auth = AuthManager.getInstance();
        // The same fetched errors give different messages by the ids passed. With "bfc", video
        // s02e2 gives the package message and s01e1 gives the network message. With no video id
        // and "ttv" the message falls back to error_no_affiliate_errors.
        assertEquals("This episode is not part of your package - Upgrade your plan to watch it",
                auth.buildErrorMessage(errors.get(), "s02e2", "bfc"));
        assertEquals("Brightfield Channel is not included with your TV provider",
                auth.buildErrorMessage(errors.get(), "s01e1", "bfc"));
        assertEquals(context().getString(R.string.error_no_affiliate_errors),
                auth.buildErrorMessage(errors.get(), null, "ttv"));
    }
}
