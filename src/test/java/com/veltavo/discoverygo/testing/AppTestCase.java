package com.veltavo.discoverygo.testing;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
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

    /**
     * Each test starts the app as a new process would: no media router and no cast manager left
     * from an earlier test (the system's router they held is gone).
     */
    @Before
    public void freshCastState() throws ReflectiveOperationException {
        for (String[] field : new String[][] {{"androidx.mediarouter.media.MediaRouter", "sGlobal"},
                {"com.veltavo.discoverygo.chromecast.DiscoveryCastManager", "mCastManager"},
                {"com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager", "sInstance"}}) {
            Field instance = Class.forName(field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void resetServer() {
        AppDriver.settle();
        AppDriver.server().clearFailures();
        AppDriver.server().setMinimumVersionCode(1);
        AppDriver.server().setRoadBlockEnabled(null);
        AppDriver.server().setContentSeconds(null);
    }
}
