package com.veltavo.discoverygo.testing;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.AuthManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: Robolectric on SDK 35 with the browser shadow; after each test the
 * app's image loads land, the stub server's injected failures, setting overrides and lists are reset,
 * and a TV provider sign-in is undone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = BrowserShadowWebView.class)
public abstract class AppTestCase {

    @After
    public void resetServer() {
        AppDriver.settle();
        AppDriver.server().clearFailures();
        AppDriver.server().setMinimumVersionCode(1);
        AppDriver.server().setRoadBlockEnabled(false);
        AppDriver.server().setContentSeconds(null);
        AppDriver.server().resetMyVideos();
        AuthManager.getInstance().mEntitlementToken = null;
        AffiliateManager.getRequests().mSignedInAffiliate = null;
    }

    /** Signs in the way the TV provider's sign-in page ends: its redirect carries the token. */
    protected static void signInWithTvProvider() {
        Affiliate affiliate = GsonProvider.getGson().fromJson("{\"id\":\"aff-1\",\"name\":\"Test Cable\"}", Affiliate.class);
        AuthManager.getInstance().onRedirectUrl(RuntimeEnvironment.getApplication(),
                "dsfgo://auth#access_token=token-1&affiliate_id=aff-1&expires_in=3600", affiliate);
    }
}
