package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.videoplayer.VodVideoPlayerTest;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerActivity;
import com.veltavo.discoverygo.fragments.videoplayer.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.testing.StandInDecoder;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Live TV as a returning user opens it from the home screen's drawer: the list of the live
 * streams, and the live player, through the real VideoPlayer and ExoPlayer, with the strip of the
 * streams over it and the live ad breaks that the stream's ping announces (Tallowmere's first at
 * 4 s, Brightfield's at 30 s).
 */
public class LiveStreamsTest extends AppTestCase {
    private AppDriver mApp;

    @Before
    public void openLiveTvFromTheDrawer() {
        StandInDecoder.install();
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
        mApp.click("Menu");
        waitForText("Watch Live TV");
    }

    private void waitForText(String text) {
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains(text), 20000));
    }

    /**
     * Picks the stream in the Live TV list and waits for its player to play.
     */
    private LiveVideoPlayerActivity play(String name) {
        mApp.click("Watch Live TV");
        mApp.waitFor(LiveStreamsActivity.class, 10000);
        waitForText(name);
        mApp.click(name);
        return playing();
    }

    private LiveVideoPlayerActivity playing() {
        LiveVideoPlayerActivity player = mApp.waitFor(LiveVideoPlayerActivity.class, 10000);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> localPlayer() != null && localPlayer().getView() != null, 20000));
        VodVideoPlayerTest.createSurface((SurfaceView) localPlayer().getView().findViewById(R.id.surface_view));
        assertTrue(mApp.describe(), mApp.waitUntil(() -> localPlayer().getPlaybackPosition() > 1000, 30000));
        return player;
    }

    private LocalVideoPlayerFragment localPlayer() {
        return VodVideoPlayerTest.localPlayer(mApp.current());
    }

    private static String playingId(LiveVideoPlayerActivity player) {
        return ((LiveVideoPlayerViewModel) player.getIntent().getParcelableExtra("video_player_view_model")).getId();
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A tap on the playing stream: it shows the player's controls, with the strip, or hides them.
     */
    private void tapThePlayer() {
        touch(localPlayer().getView(), MotionEvent.ACTION_DOWN);
        touch(localPlayer().getView(), MotionEvent.ACTION_UP);
        mApp.waitUntil(() -> false, 100);
    }

    @Test
    public void theListShowsTheStreamsAndTheStripSwitchesThePlayingOne() {
        LiveVideoPlayerActivity player = play("Brightfield Live");
        assertEquals("net-2", playingId(player));
        View strip = player.findViewById(R.id.container_livestreams);
        RecyclerView streams = (RecyclerView) strip.findViewById(R.id.rv_livestreams);
        assertTrue(mApp.waitUntil(() -> streams.getAdapter().getItemCount() == 2, 10000));

        // The controls show at the start and hide on the first tap; the second shows them again.
        tapThePlayer();
        assertFalse(strip.isShown());
        tapThePlayer();
        assertTrue(mApp.describe(), strip.isShown() && mApp.visibleTexts().containsAll(
                Arrays.asList("Tallowmere TV Live", "Now: Harbor Lights", "Brightfield Live", "Now: The Quiet Orchard")));
        // While a finger is on the strip, it stays past the controls' 3 s.
        touch(streams, MotionEvent.ACTION_DOWN);
        mApp.waitUntil(() -> false, 4000);
        assertTrue(strip.isShown());
        touch(streams, MotionEvent.ACTION_UP);
        assertFalse(strip.isShown());
        // A touch that a parent takes over ends in a cancel, after which the controls hide again.
        tapThePlayer();
        touch(streams, MotionEvent.ACTION_DOWN);
        touch(streams, MotionEvent.ACTION_CANCEL);
        assertTrue(mApp.waitUntil(() -> !strip.isShown(), 5000));

        tapThePlayer();
        mApp.click("Tallowmere TV Live");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.current() != player, 10000));
        assertEquals("net-1", playingId(playing()));

        mApp.current().onBackPressed();
        mApp.waitFor(LiveStreamsActivity.class, 10000);
        mApp.current().onBackPressed();
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void aLiveAdBreakFromThePingPlaysAsAnAd() {
        LiveVideoPlayerActivity player = play("Tallowmere TV Live");
        TextView countdown = (TextView) player.findViewById(R.id.txt_ad_countdown);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> countdown.isShown() && countdown.getText().length() > 0, 20000));
        assertTrue(AppDriver.server().requests("/livestreams/net-1/ping/").stream().anyMatch(request -> request.endsWith("?ev=start&playerTime=0.0")));
        assertTrue(mApp.describe(), mApp.waitUntil(() -> !countdown.isShown() && localPlayer().getPlaybackPosition() > 15000, 30000));
    }

    @Test
    public void aFailingListShowsItsErrorAndRetries() {
        AppDriver.server().failWith("/livestreams", 500);
        mApp.click("Watch Live TV");
        mApp.waitFor(LiveStreamsActivity.class, 10000);
        waitForText("The live streams could not be loaded.");
        AppDriver.server().clearFailures();
        mApp.click("Retry");
        waitForText("Now: The Quiet Orchard");
    }
}
