package com.veltavo.discoverygo.testing;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: Robolectric on SDK 35 with the browser shadow; after each test the
 * app's image loads land, and the stub server's injected failures and setting overrides are reset.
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
    }
}
