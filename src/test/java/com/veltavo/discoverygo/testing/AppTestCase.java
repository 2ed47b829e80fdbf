package com.veltavo.discoverygo.testing;

import com.google.gson.JsonParser;
import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.util.NetworkQueue;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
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
        // The app's process ends with the test: a request still in flight lands in no later test.
        NetworkQueue.getInstance().cancelAll();
        AppDriver.server().clearFailures();
        AppDriver.server().setMinimumVersionCode(1);
        AppDriver.server().setRoadBlockEnabled(null);
        AppDriver.server().setContentSeconds(null);
        AppDriver.server().resetMyVideos();
        AuthManager.getInstance().mEntitlementToken = null;
        AffiliateManager.getInstance().mSignedInAffiliate = null;
    }

    /**
     * Signs in the way the TV provider's sign-in page ends: its redirect carries the token and the
     * state of the app's authorization request.
     */
    protected static void signInWithTvProvider() {
        Affiliate affiliate = GsonProvider.getGson().fromJson("{\"id\":\"aff-1\",\"name\":\"Test Cable\"}", Affiliate.class);
        String state = AuthManager.getInstance().buildAuthUrl("{state}");
        AuthManager.getInstance().onRedirectUrl(RuntimeEnvironment.getApplication(),
                "dsfgo://auth#access_token=token-1&affiliate_id=aff-1&expires_in=3600&state=" + state, affiliate);
    }

    /** Puts the stub server's continue watching, with each video's progress, on the signed-out viewer's device. */
    protected static void continueWatchingOnDevice() {
        try (InputStream in = new URL(AppDriver.server().baseUrl() + "/continue-watching").openStream()) {
            Video[] videos = GsonProvider.getGson().fromJson(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("result"), Video[].class);
            for (int i = videos.length - 1; i >= 0; i--) {
                MyVideosManager.getContinueWatchingRepository().add(videos[i]);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
