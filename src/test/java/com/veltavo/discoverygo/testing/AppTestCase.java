package com.veltavo.discoverygo.testing;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: Robolectric on SDK 35 with the browser shadow, and the stub server's
 * injected failures and minimum version reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = BrowserShadowWebView.class)
public abstract class AppTestCase {

    @After
    public void resetServer() {
        AppDriver.server().clearFailures();
        AppDriver.server().setMinimumVersionCode(1);
    }
}
