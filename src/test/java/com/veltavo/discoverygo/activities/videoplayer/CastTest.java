/*
 * Tests casting from the on-demand player, reaching the cast device through the same dialog the
 * cast button opens. playAndCast plays the video with VodVideoPlayerTest.play, clicks the media
 * route button, picks the first device and waits until the receiver reports the video playing. It
 * also stores the driver in mApp so stopCasting can wait on it after the test. status, controls
 * and seekTo all read the fragment castPlayer finds, and they assume it exists. The tests check
 * both the app's screen and DiscoveryCastManager's view of the receiver, and stopCasting ends any
 * session still open so the next test starts locally.
 */
package com.veltavo.discoverygo.activities.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.fragments.videoplayer.chromecast.ChromecastPlayerFragment;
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
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Casting a playing video: the user picks the cast device in the player's cast button, the
 * receiver stand-in loads the video and the cast player controls it until the user stops casting.
 */
public class CastTest extends AppTestCase {
    private static final String VIDEO_ID = "s02e2";

    @Before
    public void shortStreams() {
        // StandInDecoder.install() runs before every test, and 12 s content keeps playback short
        // enough to reach the ends within the waits.
        StandInDecoder.install();
        AppDriver.server().setContentSeconds(12);
    }

    private AppDriver mApp;

    /**
     * Stops casting, if still on, as the user does, and lets the player go back to local playback.
     */
    @After
    public void stopCasting() {
        // Only a connected session is stopped; unselecting with UNSELECT_REASON_STOPPED is how a
        // user's stop reaches the app, and the wait lets the player return to local playback.
        if (cast().isConnected()) {
            MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            mApp.waitUntil(() -> VodVideoPlayerTest.localPlayer(mApp.current()) != null, 20000);
        }
    }

    private static DiscoveryCastManager cast() {
        return DiscoveryCastManager.getInstance();
    }

    /**
     * Plays the video, then picks the cast device in the cast button's dialog, as the user does.
     */
    private AppDriver playAndCast() {
        AppDriver app = VodVideoPlayerTest.play();
        // Kept in the field for stopCasting, which runs after the test and has no other handle on
        // the driver.
        mApp = app;
        MediaRouteButton button = (MediaRouteButton) app.current().findViewById(R.id.btn_media_router);
        // The button is usable only once it is visible and the cast manager reports a device to
        // cast to.
        assertTrue(app.waitUntil(() -> button.getVisibility() == View.VISIBLE && cast().canCast(), 10000));
        // A device is there: the cast introduction shows, on first use.
        String introduction = app.current().getString(R.string.cast_ftu_message);
        assertTrue(app.describe(), app.waitUntil(() -> app.describe().contains(introduction), 10000));
        assertTrue(button.performClick());
        // Both the dialog and at least one route must exist before the list is read, since
        // deviceList returns null while no dialog is showing.
        assertTrue(app.waitUntil(() -> deviceList() != null && deviceList().getAdapter().getCount() > 0, 10000));
        ListView devices = deviceList();
        assertEquals("Living Room TV", ((MediaRouter.RouteInfo) devices.getAdapter().getItem(0)).getName());
        // performItemClick on the first child selects that route as a tap would.
        devices.performItemClick(devices.getChildAt(0), 0, devices.getAdapter().getItemId(0));
        // Done only when the cast player fragment has a view and the receiver has media and is
        // playing.
        assertTrue(app.waitUntil(() -> castPlayer(app) != null && cast().getRemoteMediaInformation() != null
                && cast().isRemoteMediaPlaying(), 20000));
        return app;
    }

    private static ListView deviceList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be closed or absent, so null means no chooser is showing.
        return dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(androidx.mediarouter.R.id.mr_chooser_list);
    }

    private static ChromecastPlayerFragment castPlayer(AppDriver app) {
        // The cast player sits as a child of one of the activity's fragments, so each top-level
        // fragment's children are scanned, skipping any without a view.
        for (Fragment fragment : ((VodVideoPlayerPhoneActivity) app.current()).getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof ChromecastPlayerFragment && child.getView() != null) {
                    return (ChromecastPlayerFragment) child;
                }
            }
        }
        return null;
    }

    private static String status(AppDriver app) {
        return ((TextView) castPlayer(app).getView().findViewById(R.id.chromecast_status)).getText().toString();
    }

    private static void seekTo(AppDriver app, int positionMs) {
        // The seek bar's progress is in milliseconds, as the tests pass positions like 6000 and
        // 60000.
        SeekBar seekBar = (SeekBar) castPlayer(app).getView().findViewById(R.id.seek_player);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Start and stop tracking wrap the new progress as a drag would, so the listener sees a
        // whole drag rather than a bare progress change.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(positionMs);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void theCastIntroductionClosesOnOkForGood() {
        AppDriver app = VodVideoPlayerTest.play();
        String introduction = app.current().getString(R.string.cast_ftu_message);
        assertTrue(app.describe(), app.waitUntil(() -> app.describe().contains(introduction), 10000));
        // OK must close the introduction and record that it was shown, so it does not show again.
        app.click(app.current().getString(R.string.cast_ftu_ok));
        assertTrue(app.waitUntil(() -> !app.describe().contains(introduction), 5000));
        assertTrue(AppConfig.isChromecastShowcaseShown(app.current()));
    }

    @Test
    public void pickingTheDeviceLoadsThePlayingVideoOnTheReceiver() throws Exception {
        AppDriver app = playAndCast();
        // Once casting, no local player fragment remains.
        assertNull(VodVideoPlayerTest.localPlayer(app.current()));
        // Connecting closed the cast introduction.
        assertTrue(app.waitUntil(() -> !app.describe().contains(app.current().getString(R.string.cast_ftu_message)), 5000));
        assertTrue(AppConfig.isChromecastShowcaseShown(app.current()));

        MediaInfo media = cast().getRemoteMediaInformation();
        // The content id is a stream URL on the test server for this video.
        assertTrue(media.getContentId(), media.getContentId().startsWith(AppDriver.server().baseUrl() + "/streams/" + VIDEO_ID + "/"));
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals(1, media.getMediaTracks().size());
        MediaTrack captions = media.getMediaTracks().get(0);
        assertEquals(1, captions.getId());
        assertEquals("text/cea-608", captions.getContentType());
        // The single caption track, id 1 with CEA-608 text, starts active.
        assertArrayEquals(new long[] {1}, cast().getMediaStatus().getActiveTrackIds());

        assertEquals("Hard Going", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // Every image URL must end with the current access token and load with HTTP 200 from the
        // server.
        String token = "access_token=" + com.veltavo.discoverygo.util.AuthManager.getInstance().mEntitlementToken.getAccessToken();
        for (WebImage image : media.getMetadata().getImages()) {
            assertTrue(image.getUrl().toString(), image.getUrl().toString().endsWith(token));
            assertEquals(image.getUrl().toString(), 200, ((HttpURLConnection) new URL(image.getUrl().toString()).openConnection()).getResponseCode());
        }
        JSONObject custom = media.getCustomData();
        // The receiver's custom data names the video, carries a non-empty auth token and has a
        // stream API URL key.
        assertEquals(VIDEO_ID, custom.getString("contentId"));
        assertTrue(custom.toString(), custom.getString("authToken").length() > 0 && custom.has("streamApiUrl"));

        View castingOn = castPlayer(app).getView().findViewById(R.id.casting_on);
        assertEquals("Living Room TV", ((TextView) castingOn).getText().toString());
        assertTrue(app.waitUntil(() -> app.current().getString(R.string.cast_playing_on).equals(status(app)), 5000));
    }

    private static View controls(AppDriver app) {
        // The play button stands for the whole control set; the tests read its visibility to tell
        // whether the controls show.
        return castPlayer(app).getView().findViewById(R.id.btn_player_play);
    }

    @Test
    public void theControlsReachTheReceiverAndItsEndCompletesTheVideo() {
        Video video = new Video().fromJson("{\"id\":\"" + VIDEO_ID + "\"}");
        // A progress marker at 3000 ms is submitted before playing, so a saved progress record
        // exists that the end of the video must remove.
        MyVideosManager.progressRequest().withMarkers(Collections.singletonList(Marker.fromVideo(video, 3000, null))).withValue(1).submit();
        AppDriver app = playAndCast();
        View playButton = castPlayer(app).getView().findViewById(R.id.btn_player_play);

        // Each press toggles the receiver between paused and playing, and the status text follows.
        playButton.performClick();
        assertTrue(app.waitUntil(() -> cast().isRemoteMediaPaused()
                && app.current().getString(R.string.cast_paused_on).equals(status(app)), 5000));
        playButton.performClick();
        assertTrue(app.waitUntil(() -> cast().isRemoteMediaPlaying()
                && app.current().getString(R.string.cast_playing_on).equals(status(app)), 5000));

        // Once the seek bar has the content's duration: at the midroll (6 s of content) the
        // receiver plays an ad, and the controls give way to it.
        SeekBar seekBar = (SeekBar) castPlayer(app).getView().findViewById(R.id.seek_player);
        // SeekBar.setProgress clamps to the bar's max, so the seek to 60000 waits until the max
        // exceeds it.
        assertTrue(app.waitUntil(() -> seekBar.getMax() > 60000, 5000));
        seekTo(app, 6000);
        assertTrue(app.waitUntil(() -> !controls(app).isShown(), 5000));
        seekTo(app, 60000);
        // After the seek to 60000 the receiver's position must fall within the next 5 s, from
        // 60000 to 64999.
        long position = cast().getCurrentMediaPosition();
        assertTrue(String.valueOf(position), position >= 60000 && position < 65000);
        assertTrue(app.waitUntil(() -> controls(app).isShown(), 5000));

        castPlayer(app).getView().findViewById(R.id.btn_player_closed_captions).performClick();
        // The captions button turns the caption track off, leaving no active track ids.
        assertArrayEquals(new long[0], cast().getMediaStatus().getActiveTrackIds());

        // Volume opens the volume control; the TV's volume at 0 shows as muted. Stop pauses the TV.
        Button volume = (Button) castPlayer(app).getView().findViewById(R.id.btn_player_volume);
        assertTrue(volume.isShown() && volume.performClick());
        assertEquals(app.current().getString(R.string.player_volume), volume.getText().toString());
        // Setting the selected route's volume to 0 directly, as the TV would report it, must
        // change the button's label to player_muted.
        MediaRouter.getInstance(app.current()).getSelectedRoute().requestSetVolume(0);
        assertTrue(app.waitUntil(() -> app.current().getString(R.string.player_muted).equals(volume.getText().toString()), 5000));
        View stop = castPlayer(app).getView().findViewById(R.id.btn_player_stop);
        assertTrue(stop.isShown() && stop.performClick());
        // Stop pauses the receiver and hides the controls.
        assertTrue(app.waitUntil(() -> cast().isRemoteMediaPaused() && !controls(app).isShown(), 5000));

        assertNotNull(MyVideosManager.getProgressRepository().find(VIDEO_ID));
        // Seeking to the max ends the content; within 30 s the receiver goes idle with the
        // finished reason.
        seekTo(app, seekBar.getMax());
        assertTrue(app.waitUntil(() -> cast().getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
                && cast().getIdleReason() == MediaStatus.IDLE_REASON_FINISHED, 30000));
        // Finishing removes the progress record and shows the cast_idle status.
        assertTrue(app.waitUntil(() -> MyVideosManager.getProgressRepository().find(VIDEO_ID) == null
                && app.current().getString(R.string.cast_idle).equals(status(app)), 5000));
    }

    @Test
    public void stoppingCastingResumesLocallyPausedAtTheCastPosition() {
        // null returns the server to its own content length, long enough to reach the 690 s resume
        // point.
        AppDriver.server().setContentSeconds(null);
        Video video = new Video().fromJson("{\"id\":\"" + VIDEO_ID + "\"}");
        // The video is added to my videos and given a progress marker before casting.
        MyVideosManager.getInstance().addVideo(RuntimeEnvironment.getApplication(), new MyVideosItem(video));
        MyVideosManager.progressRequest().withMarkers(Collections.singletonList(Marker.fromVideo(video, 5000, null))).withValue(1).submit();
        AppDriver app = playAndCast();
        // The receiver plays from the video's resume point (690 s), the midroll there, then the
        // content, whose position (content time) the player saves.
        assertTrue(app.waitUntil(() -> MyVideosManager.getInstance().getBookmarkPosition(VIDEO_ID) > 690000, 20000));
        long castPosition = cast().getCurrentMediaPosition();
        // A cast position between 690000 and 695000 ms means the receiver is playing just past the
        // resume point.
        assertTrue(String.valueOf(castPosition), castPosition > 690000 && castPosition < 695000);

        // The user stops casting in the cast button's dialog.
        MediaRouter.getInstance(app.current()).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        assertTrue(app.waitUntil(() -> VodVideoPlayerTest.localPlayer(app.current()) != null
                && VodVideoPlayerTest.localPlayer(app.current()).getView() != null, 20000));
        assertNull(castPlayer(app));
        // Back in local playback the volume button is gone.
        assertEquals(View.GONE, VodVideoPlayerTest.localPlayer(app.current()).getView().findViewById(R.id.btn_player_volume).getVisibility());
        // The surface is created by hand, as the system would once the view shows, so local
        // playback can run.
        VodVideoPlayerTest.createSurface((SurfaceView) VodVideoPlayerTest.localPlayer(app.current()).getView().findViewById(R.id.surface_view));
        assertTrue(app.waitUntil(() -> VodVideoPlayerTest.contentTime(app) > 0, 20000));
        long local = VodVideoPlayerTest.contentTime(app);
        // Local playback must resume within 2000 ms of where casting left off.
        assertTrue(local + " at " + castPosition, Math.abs(local - castPosition) < 2000);
        // A condition that never holds makes waitUntil simply wait 1500 ms; an unchanged content
        // time afterwards shows local play stayed paused.
        app.waitUntil(() -> false, 1500);
        assertEquals(local, VodVideoPlayerTest.contentTime(app));
    }
}
