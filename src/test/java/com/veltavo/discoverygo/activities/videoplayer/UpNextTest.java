/*
 * Tests what the on-demand player shows around the playing video, on the same short streams as the
 * cast tests. Each test starts through play, which is VodVideoPlayerTest.play, and reads the panel
 * under container_up_next, with text returning a TextView's text as a String. startPlayer serves
 * players not started by play: it waits for the activity and its local player view, then creates
 * the surface. Progress is measured with contentTime, so the pause and end checks are in content
 * milliseconds.
 */
package com.veltavo.discoverygo.activities.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.veltavo.discoverygo.activities.videoplayer.VodVideoPlayerTest.contentTime;
import static com.veltavo.discoverygo.activities.videoplayer.VodVideoPlayerTest.createSurface;
import static com.veltavo.discoverygo.activities.videoplayer.VodVideoPlayerTest.localPlayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerActivity;
import com.veltavo.discoverygo.fragments.videoinformation.VideoInformationDialog;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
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
 * Up next and continuous play, the video information dialog and share from the player's overlay,
 * and a show's preview: the continue watching row's "Hard Going" (s02e2, Copper Canyon Crew) is
 * followed by "Turning Point" (s02e3). Streams: 10.3 s preroll, 12 s content, 10.3 s midroll.
 */
public class UpNextTest extends AppTestCase {

    @Before
    public void shortStreams() {
        StandInDecoder.install();
        // Every test runs on 12 s content, so the end of the video and the switch to up next come
        // within the waits.
        AppDriver.server().setContentSeconds(12);
    }

    private static AppDriver play() {
        return VodVideoPlayerTest.play();
    }

    /** Waits for the player screen and creates its surface, as the system does once it shows. */
    private static AppDriver startPlayer(AppDriver app, Class<? extends Activity> player) {
        // A null from waitFor fails with the screen state; the activity is then taken as the
        // current one.
        assertNotNull(app.describe(), app.waitFor(player, 20000));
        Activity activity = app.current();
        assertTrue(app.describe(), app.waitUntil(() -> localPlayer(activity) != null && localPlayer(activity).getView() != null, 20000));
        createSurface((SurfaceView) localPlayer(activity).getView().findViewById(R.id.surface_view));
        return app;
    }

    private static View upNextPanel(AppDriver app) {
        return app.current().findViewById(R.id.container_up_next);
    }

    private static String text(View root, int id) {
        return String.valueOf(((android.widget.TextView) root.findViewById(id)).getText());
    }

    @Test
    public void thePanelShowsTheVideoThenItsNextWhichPlaysAtTheEnd() {
        AppDriver app = play();
        Activity first = app.current();
        View panel = upNextPanel(app);
        // Before the end, the panel shows the now playing block with this video's title, show and
        // description.
        assertTrue(app.describe(), app.waitUntil(() -> panel.findViewById(R.id.layout_now_playing_container) != null
                && panel.findViewById(R.id.layout_now_playing_container).isShown()
                && text(panel, R.id.txt_video_name).equals("Hard Going"), 20000));
        assertEquals("Copper Canyon Crew", text(panel, R.id.txt_show_name));
        assertEquals("Episode 2.", text(panel, R.id.txt_video_description));

        // Near the end the panel switches to up next: the same title field now holds the next
        // video's name, and now playing is hidden.
        assertTrue(app.describe(), app.waitUntil(() -> panel.findViewById(R.id.layout_up_next_container).isShown()
                && text(panel, R.id.txt_video_name).equals("Turning Point"), 40000));
        assertFalse(panel.findViewById(R.id.layout_now_playing_container).isShown());
        // The countdown text must change within 5 s, which shows it is counting.
        String countdown = text(panel, R.id.txt_up_next_countdown);
        assertTrue(countdown, app.waitUntil(() -> !text(panel, R.id.txt_up_next_countdown).equals(countdown), 5000));

        // With no action the next video opens in a new player activity and the first one finishes.
        assertTrue(app.describe(), app.waitUntil(() -> app.current() != first && app.current() instanceof VodVideoPlayerActivity, 60000));
        assertTrue(first.isFinishing());
        // The new player's model names the next video and marks it as continuous play.
        VodVideoPlayerViewModel next = app.current().getIntent().getParcelableExtra(BaseVideoPlayerActivity.BUNDLE_VIDEO_PLAYER_VIEW_MODEL);
        assertEquals("s02e3", next.getId());
        assertTrue(next.isContinuousPlay());
    }

    @Test
    public void withoutItsMoreEpisodesTheVideoEndsWithNoNextOne() {
        // With the more-episodes request failing there is no next video to offer.
        AppDriver.server().failWith("/videos/s02e2/moreepisodes", 500);
        AppDriver app = play();
        Activity first = app.current();
        View panel = upNextPanel(app);
        // 11000 ms is within the last second of the 12 s content, and the extra 3 s leaves time
        // for any end-of-video step.
        assertTrue(app.describe(), app.waitUntil(() -> contentTime(app) >= 11000, 60000));
        app.waitUntil(() -> false, 3000);
        // The player stays current and is not finishing, and the panel still shows now playing.
        assertTrue(app.describe(), app.current() == first && !first.isFinishing());
        assertTrue(panel.findViewById(R.id.layout_now_playing_container).isShown());
        // Exactly one phone player start is recorded; intents without a component are skipped, and
        // the suffix matches any phone player class.
        assertEquals(1, app.started().stream().filter(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith("VideoPlayerPhoneActivity")).count());
    }

    @Test
    public void tappingTheNextVideoPlaysItAndTheShowsNameOpensItsPage() {
        AppDriver app = play();
        Activity first = app.current();
        View panel = upNextPanel(app);
        assertTrue(app.describe(), app.waitUntil(() -> panel.findViewById(R.id.layout_up_next_container) != null
                && panel.findViewById(R.id.layout_up_next_container).isShown(), 40000));
        // Tapping the thumbnail plays the next video without waiting for the countdown.
        panel.findViewById(R.id.layout_thumbnail_container).performClick();
        assertTrue(app.describe(), app.waitUntil(() -> app.current() != first && app.current() instanceof VodVideoPlayerActivity, 10000));
        assertEquals("s02e3", ((VodVideoPlayerViewModel) app.current().getIntent()
                .getParcelableExtra(BaseVideoPlayerActivity.BUNDLE_VIDEO_PLAYER_VIEW_MODEL)).getId());

        View nextPanel = upNextPanel(app);
        assertTrue(app.describe(), app.waitUntil(() -> nextPanel.findViewById(R.id.txt_show_name) != null
                && text(nextPanel, R.id.txt_video_name).equals("Turning Point"), 20000));
        // The show name in the new player's panel opens the show's page, recognised by its
        // description.
        nextPanel.findViewById(R.id.layout_show_name_container).performClick();
        assertTrue(app.describe(), app.waitUntil(() -> app.current() instanceof ShowActivity
                && app.visibleTexts().contains("A family of prospectors works an old claim."), 30000));
    }

    @Test
    public void theInfoDialogPausesPlaybackUntilItCloses() {
        AppDriver app = play();
        View info = app.current().findViewById(R.id.btn_video_info);
        // Waiting for over 500 ms of content ensures playback is under way before the dialog
        // opens.
        assertTrue(app.describe(), app.waitUntil(() -> info.isShown() && contentTime(app) > 500, 40000));
        info.performClick();
        assertTrue(app.describe(), app.waitUntil(() -> infoDialog(app) != null && infoDialog(app).getDialog() != null
                && infoDialog(app).getDialog().isShowing(), 5000));
        assertTrue(app.describe(), app.visibleTexts().containsAll(Arrays.asList("Hard Going", "Episode 2.")));
        // The first 500 ms let the pause take hold; then content may move less than 250 ms over
        // the next 1500 ms, e.g. 2000 then 2100 passes.
        app.waitUntil(() -> false, 500);
        long paused = contentTime(app);
        app.waitUntil(() -> false, 1500);
        assertTrue(paused + " then " + contentTime(app), contentTime(app) - paused < 250);

        infoDialog(app).getDialog().findViewById(R.id.btn_dismiss).performClick();
        // Closing the dialog resumes play, with more than 500 ms of content within 5 s, and
        // removes the dialog fragment.
        assertTrue(app.describe(), app.waitUntil(() -> contentTime(app) > paused + 500, 5000));
        assertEquals(null, infoDialog(app));
    }

    private static VideoInformationDialog infoDialog(AppDriver app) {
        // The dialog is found by its class's simple name used as the tag.
        return (VideoInformationDialog) ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(VideoInformationDialog.class.getSimpleName());
    }

    @Test
    public void shareSendsTheVideosSocialUrl() {
        AppDriver app = play();
        View share = app.current().findViewById(R.id.btn_video_share);
        assertTrue(app.describe(), app.waitUntil(share::isShown, 40000));
        share.performClick();
        // Share starts a chooser, and the intent it wraps is the send intent.
        assertTrue(app.waitUntil(() -> app.started().stream().anyMatch(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())), 5000));
        Intent chooser = app.started().stream().filter(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())).findFirst().get();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains(AppDriver.server().baseUrl() + "/videos/s02e2"));
        // The subject is the show name, a colon and the video title.
        assertEquals("Copper Canyon Crew: Hard Going", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theShowsPreviewPlaysWithoutAnUpNextPanel() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        // The show deeplink for s04 season 1 opens the show page directly.
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/shows/s04/seasons/1")));
        app.waitFor(ShowActivity.class, 60000);
        RecyclerView rows = (RecyclerView) app.current().findViewById(R.id.rv_show);
        // Ten rows mark the page as loaded; scrolling row 8 to the top brings the preview's title
        // into view so click can find it, and the 100 ms wait lets the layout run.
        assertTrue(app.describe(), app.waitUntil(() -> rows.getAdapter().getItemCount() == 10, 30000));
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(8, 0);
        app.waitUntil(() -> false, 100);
        app.click("Next Time in the Orchard");

        startPlayer(app, PreviewVideoPlayerPhoneActivity.class);
        assertTrue(app.describe(), app.waitUntil(() -> contentTime(app) > 500, 40000));
        // The preview player plays s04p1, and its up-next container has no children.
        assertEquals("s04p1", ((VodVideoPlayerViewModel) app.current().getIntent()
                .getParcelableExtra(BaseVideoPlayerActivity.BUNDLE_VIDEO_PLAYER_VIEW_MODEL)).getId());
        assertEquals(0, ((ViewGroup) upNextPanel(app)).getChildCount());
    }
}
