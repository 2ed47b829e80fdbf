/*
 * Launches the app as far as the on-demand player and checks playback against the stub server's
 * request log and MyVideosManager's repositories: ad beacons, pings, saved progress, seeks,
 * resuming and error screens. play() runs continueWatchingOnDevice() and then
 * playFirstContinueWatching(). That second step launches the app, waits for the home screen's
 * continue watching row and taps its first item. It then hands the player's SurfaceView a surface
 * through createSurface(), as the system would once the view shows. The @Before snapshot of the
 * request count lets requests() and beaconHits() see only the requests made by the current test,
 * and every wait polls with a timeout in milliseconds.
 */
package com.veltavo.discoverygo.activities.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.fragments.videoplayer.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.testing.StandInDecoder;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.veltavo.models.api.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A video of the home screen's continue watching row plays in the on-demand player, through the
 * real VideoPlayer and ExoPlayer, from the stub server's stream: 10.3 s preroll, content (12 s
 * here) with a 10.3 s midroll at its half.
 */
public class VodVideoPlayerTest extends AppTestCase {
    /**
     * Id of the video the tests play, save progress for, and fail or rewrite the stream link of;
     * its stream path is /videos/<id>/stream.
     */
    private static final String VIDEO_ID = "s02e2";

    /**
     * Size of the server's request log when the current test began; static so the static helpers
     * can read it, and set again by shortStreams() before each test.
     */
    private static int sRequestsBefore;

    @Before
    public void shortStreams() {
        // Taken before anything else runs, so requests logged by earlier tests fall below this
        // index and requests() skips them.
        sRequestsBefore = AppDriver.server().requests("").size();
        StandInDecoder.install();
        // With 12 s of content the midroll sits at 6 s, so a seek to 10000 ms crosses it and a
        // seek to 4000 ms does not.
        AppDriver.server().setContentSeconds(12);
    }

    /**
     * Package-private and static, returning the driver with the player open; the test that must
     * change the continue watching entry first calls the two steps separately instead.
     */
    static AppDriver play() {
        continueWatchingOnDevice();
        return playFirstContinueWatching();
    }

    private static AppDriver playFirstContinueWatching() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        // Polls up to 60 s for the row to exist and lay out at least one child; the view is looked
        // up on every poll because the current activity can change between polls.
        assertTrue(app.describe(), app.waitUntil(() -> {
            RecyclerView row = (RecyclerView) app.current().findViewById(R.id.rv_continue_watching);
            return row != null && row.getChildCount() > 0;
        }, 60000));
        RecyclerView row = (RecyclerView) app.current().findViewById(R.id.rv_continue_watching);
        // Taps the first row, so whichever item the row lists first is the one played.
        row.getChildAt(0).performClick();
        assertNotNull(app.describe(), app.waitFor(VodVideoPlayerPhoneActivity.class, 20000));
        // The surface is created only if the player fragment and its view appear within 20 s;
        // otherwise the driver is returned anyway, which lets the forbidden stream test assert
        // that no player exists.
        if (app.waitUntil(() -> localPlayer(app.current()) != null && localPlayer(app.current()).getView() != null, 20000)) {
            createSurface((SurfaceView) localPlayer(app.current()).getView().findViewById(R.id.surface_view));
        }
        return app;
    }

    /**
     * Creates the surface of the player's view, as the system does once the view shows.
     */
    public static void createSurface(SurfaceView view) {
        Surface surface = new Surface(new SurfaceTexture(0));
        // The holder is a dynamic proxy: getSurface() returns this surface, methods returning
        // boolean give false, int gives 0 and every other method gives null, so for example
        // isCreating() answers false.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSurface")) {
                        return surface;
                    }
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
        // The callbacks are copied first, so a callback that registers or removes callbacks during
        // surfaceCreated() does not change the list being iterated; each registered callback
        // receives the proxy holder.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Searches one level deep only, the child fragments of each fragment in the activity's support
     * manager, and returns the first LocalVideoPlayerFragment found or null; the activity must be
     * a FragmentActivity or the cast throws.
     */
    public static LocalVideoPlayerFragment localPlayer(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof LocalVideoPlayerFragment) {
                    return (LocalVideoPlayerFragment) child;
                }
            }
        }
        return null;
    }

    static long contentTime(AppDriver app) {
        LocalVideoPlayerFragment player = localPlayer(app.current());
        // Gives -1 when no player fragment exists, so waits such as contentTime(app) > 1000 stay
        // false instead of throwing before the player appears.
        return player == null ? -1 : player.getPlaybackPosition();
    }

    /**
     * The requests of this test whose path starts with the prefix.
     */
    private static List<String> requests(String pathPrefix) {
        // The whole log is fetched on each call; a prefix of "" returns every entry of this test.
        List<String> all = AppDriver.server().requests("");
        List<String> found = new ArrayList<>();
        // Only entries from index sRequestsBefore on are checked: with 40 logged before the test
        // and 52 now, the last 12 are filtered. Math.min keeps the start inside the list if the
        // log is shorter than the snapshot, in which case nothing is returned.
        for (String request : all.subList(Math.min(sRequestsBefore, all.size()), all.size())) {
            if (request.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    private static int beaconHits(String name) {
        // The match includes the leading slash, so "preroll/impression" counts a path ending
        // /preroll/impression but not one ending /preroll-ad/impression.
        return (int) requests("/beacons/").stream().filter(request -> request.endsWith("/" + name)).count();
    }

    @Test
    public void aVideoPlaysItsPrerollThenToTheEndSavingProgress() {
        AppDriver app = play();
        TextView countdown = (TextView) app.current().findViewById(R.id.txt_ad_countdown);
        // A countdown that is shown and has text marks the preroll as playing before any beacon is
        // counted.
        assertTrue(app.describe(), app.waitUntil(() -> countdown.isShown() && countdown.getText().length() > 0, 30000));

        String[] adBeacons = {"preroll/impression", "preroll-ad/impression", "preroll-ad/firstQuartile", "preroll-ad/midpoint",
                "preroll-ad/thirdQuartile", "preroll-ad/complete"};
        // Once the complete beacon has arrived and content has passed 1 s, each preroll beacon is
        // expected exactly once, and no click-through may have been sent.
        assertTrue(app.waitUntil(() -> beaconHits("preroll-ad/complete") > 0 && contentTime(app) > 1000, 30000));
        for (String beacon : adBeacons) {
            assertEquals(beacon, 1, beaconHits(beacon));
        }
        assertEquals(0, beaconHits("preroll-ad/clickThrough"));

        // Progress for the video must be stored while content plays; the final wait then expects
        // that entry to be gone again after the midroll has completed, which is what the "ends"
        // assertion checks.
        assertTrue(app.waitUntil(() -> MyVideosManager.getProgressRepository().find(VIDEO_ID) != null, 20000));
        assertTrue(app.waitUntil(() -> beaconHits("content-3") == 1, 20000));
        assertTrue("ends", app.waitUntil(() -> beaconHits("midroll-ad/complete") == 1
                && MyVideosManager.getProgressRepository().find(VIDEO_ID) == null, 60000));
        assertEquals(1, beaconHits("content-10"));
    }

    @Test
    public void theStartPingCarriesItsParametersAndTheNextComesAtNextTime() {
        AppDriver app = play();
        assertTrue(app.waitUntil(() -> requests("/ping/").size() >= 2, 40000));
        List<String> pings = requests("/ping/");
        // The first ping must carry the start event at player time 0.0; the second carries no
        // event and a player time from 10 to just under 20.
        assertTrue(pings.toString(), pings.get(0).endsWith("?ev=start&playerTime=0.0"));
        assertTrue(pings.toString(), pings.get(1).matches(".*\\?playerTime=1[0-9]\\.[0-9]+$"));
    }

    @Test
    public void playbackResumesAtTheSavedProgress() {
        // The video is added to my videos and given a 6000 ms progress marker before the player
        // opens, so play() should resume there.
        Video video = new Video().fromJson("{\"id\":\"" + VIDEO_ID + "\"}");
        MyVideosManager.getInstance().addVideo(RuntimeEnvironment.getApplication(), new MyVideosItem(video));
        MyVideosManager.progressRequest().withMarkers(Collections.singletonList(Marker.fromVideo(video, 6000, null))).withValue(1).submit();
        AppDriver app = play();

        assertTrue(app.waitUntil(() -> contentTime(app) >= 6000, 20000));
        assertTrue(app.waitUntil(() -> requests("/ping/").size() >= 2, 10000));
        // The start and the seek ping go out together; they may arrive in either order.
        assertTrue(requests("/ping/").toString(), requests("/ping/").stream().limit(2)
                .anyMatch(ping -> ping.matches(".*\\?ev=seek&playerTime=16\\.[0-9]+&ft=0")));
        // A resumed video must send no preroll impression beacon.
        assertEquals(0, beaconHits("preroll/impression"));
    }

    /** Drags the player's seek bar to this content time (ms) once the content plays. */
    private static void seekOnceItPlays(AppDriver app, int contentMs) {
        // Waits for more than 1 s of content first, so the drag lands while content plays.
        assertTrue(app.waitUntil(() -> contentTime(app) > 1000, 40000));
        SeekBar seekBar = (SeekBar) localPlayer(app.current()).getView().findViewById(R.id.asset_controls_container).findViewById(R.id.seek_player);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener calls copy a user's drag in the order the framework makes them: start
        // tracking, progress change, stop tracking. A bare setProgress() would never tell the
        // listener that a drag ended.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(contentMs);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void aSeekPastTheMidrollPlaysTheMidrollFirst() {
        AppDriver app = play();
        seekOnceItPlays(app, 10000);

        // Seeking to 10000 ms, past the 6 s midroll, must play the midroll first: its impression
        // is sent once and the ad controls show, and content reaches 10000 ms only after the
        // midroll completes.
        assertTrue(app.waitUntil(() -> beaconHits("midroll/impression") == 1, 10000));
        View adControls = localPlayer(app.current()).getView().findViewById(R.id.ad_controls_container);
        assertTrue(adControls.isShown());
        assertTrue(app.waitUntil(() -> contentTime(app) >= 10000 && beaconHits("midroll-ad/complete") == 1, 30000));
    }

    @Test
    public void aVideoWithAnEmptyStreamLinkIsFetchedByItsSelfLinkAndPlays() {
        continueWatchingOnDevice();
        // The stored entry is round-tripped through JSON with its stream URL replaced by "". If
        // that URL text did not appear verbatim, the entry would be added back unchanged.
        String json = GsonProvider.getGson().toJson(MyVideosManager.getContinueWatchingRepository().find(VIDEO_ID));
        MyVideosManager.getContinueWatchingRepository().add(GsonProvider.getGson().fromJson(
                json.replace(AppDriver.server().baseUrl() + "/videos/" + VIDEO_ID + "/stream", ""), Video.class));
        AppDriver app = playFirstContinueWatching();

        assertTrue(app.describe(), app.waitUntil(() -> contentTime(app) > 500, 40000));
        // At least 500 ms of content with no player error text on screen shows that the video was
        // fetched and played.
        assertFalse(app.describe(), app.describe().contains(app.current().getString(R.string.error_video_player)));
    }

    @Test
    public void aPlayerStartedWithoutItsVideoShowsItsErrorAlsoOnRetry() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        // The player activity is started with a bare intent that carries no video; the error must
        // show, and show again after a tap on retry.
        app.current().startActivity(new Intent(app.current(), VodVideoPlayerPhoneActivity.class));
        app.waitFor(VodVideoPlayerPhoneActivity.class, 10000);
        String message = app.current().getString(R.string.error_video_player);
        assertTrue(app.describe(), app.waitUntil(() -> app.describe().contains(message), 5000));

        app.current().findViewById(R.id.btn_base_error_retry).performClick();
        assertTrue(app.describe(), app.waitUntil(() -> app.describe().contains(message), 5000));
    }

    @Test
    public void aForbiddenStreamShowsItsError() {
        // The server now answers this video's stream path with 403.
        AppDriver.server().failWith("/videos/" + VIDEO_ID + "/stream", 403);
        AppDriver app = play();

        String message = app.current().getString(R.string.error_stream_forbidden);
        assertTrue(app.describe(), app.waitUntil(() -> app.describe().contains(message), 20000));
        // The error shows in place of the player, so no LocalVideoPlayerFragment may exist.
        assertNull(localPlayer(app.current()));
    }

    @Test
    public void aVideoLeftPartWayIsListedInContinueWatchingAtItsPosition() {
        AppDriver app = play();
        // 4000 ms is a third of the 12 s content. Once the bookmark reaches it, the row in the
        // continue watching list should show at least 30 (4000 / 12000 ≈ 33 %). Finishing the
        // player returns home, where the drawer opens that list.
        seekOnceItPlays(app, 4000);
        assertTrue(app.waitUntil(() -> MyVideosManager.getInstance().getBookmarkPosition(VIDEO_ID) >= 4000, 10000));

        app.current().finish();
        app.waitFor(HomeActivity.class, 10000);
        app.clickDrawerItem("Continue Watching");
        assertTrue(app.describe(), app.waitUntil(() -> {
            RecyclerView list = (RecyclerView) app.current().findViewById(R.id.rv_my_videos);
            View row = list == null ? null : list.getChildAt(0);
            return row != null && "Hard Going".contentEquals(((TextView) row.findViewById(R.id.txt_row_item_name)).getText())
                    && ((ProgressBar) row.findViewById(R.id.pb_row_item_progress)).getProgress() >= 30;
        }, 20000));
    }
}
