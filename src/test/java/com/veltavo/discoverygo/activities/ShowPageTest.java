/*
 * Drives the show page and the more shows screen end to end: each test launches the app through
 * AppDriver, either from home or by a show deeplink, waits for ShowActivity and its list of rows,
 * then clicks visible texts and checks what is shown, the intents the app started and
 * MyVideosManager's bookmarks. openOrchard, rows, scrollTo and lastStarted are the helpers the
 * tests share. Failures are set on the server before the launch and cleared before Retry, so the
 * order failWith, launch, clearFailures, click matters.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The show page and the more shows screen, reached from the home rows or a deeplink as a
 * returning user starts.
 */
public class ShowPageTest extends AppTestCase {

    /** Opens The Quiet Orchard (2 seasons, clips, a preview, Twitter) by its deeplink. */
    private static AppDriver openOrchard(String season) {
        // Marking the first launch as done before launching keeps the start from stopping at the
        // welcome screen, so the deeplink can reach the show.
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        // The last segment of the deeplink picks the season the page opens on: "2" shows Season 2
        // and leaves Season 1 off the screen, as the deeplink test checks.
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("dsfgo://go.dsfgo.example/app/shows/s04/seasons/" + season)));
        app.waitFor(ShowActivity.class, 60000);
        // Waiting for all ten rows keeps later scrolls to positions 4 and 8 from landing on rows
        // that are not there yet.
        assertTrue(app.describe(), app.waitUntil(() -> rows(app).getAdapter().getItemCount() == 10, 30000));
        return app;
    }

    private static RecyclerView rows(AppDriver app) {
        // The list is looked up on the current activity at each call, so after going back from the
        // player it finds the ShowActivity that is on top again.
        return (RecyclerView) app.current().findViewById(R.id.rv_show);
    }

    /**
     * An offset of 0 puts the row at the top of the list so its texts count as visible; the 100 ms
     * wait on a condition that is never true only lets the app lay out the scroll before the next
     * click.
     */
    private static void scrollTo(AppDriver app, int position) {
        ((LinearLayoutManager) rows(app).getLayoutManager()).scrollToPositionWithOffset(position, 0);
        app.waitUntil(() -> false, 100);
    }

    /**
     * Returns the last matching intent in the started list, so when an activity was started more
     * than once the newest start is the one checked.
     */
    private static Intent lastStarted(AppDriver app, String classNameEnd) {
        // The wait gives the click up to 5 s to start the activity; its result is ignored because
        // the assertNotNull below reports a miss together with the app's description.
        app.waitUntil(() -> app.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith(classNameEnd)), 5000);
        Intent found = null;
        for (Intent intent : app.started()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(classNameEnd)) {
                found = intent;
            }
        }
        assertNotNull(classNameEnd + " not started:\n" + app.describe(), found);
        return found;
    }

    @Test
    public void showOpensFromHomeWithItsEpisodesBySeason() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("Copper Canyon Crew"), 60000));

        app.click("Copper Canyon Crew");

        ShowActivity show = app.waitFor(ShowActivity.class, 10000);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("First Light"), 30000));
        assertTrue(app.describe(), app.visibleTexts().containsAll(Arrays.asList(
                "Copper Canyon Crew", "A family of prospectors works an old claim.", "Season 2")));
        assertEquals(5, rows(app).getAdapter().getItemCount());
        // The href extra is absolute, the server's base URL plus /shows/s02, so it is compared
        // against baseUrl rather than a fixed host.
        assertEquals(AppDriver.server().baseUrl() + "/shows/s02", show.getIntent().getStringExtra(ShowActivity.BUNDLE_SHOW_HREF));
    }

    @Test
    public void deeplinkOpensTheShowAtItsSeasonWithItsClips() {
        AppDriver app = openOrchard("2");

        assertTrue(app.describe(), app.visibleTexts().containsAll(Arrays.asList("Season 2", "Blossom")));
        assertTrue(app.describe(), !app.visibleTexts().contains("Season 1"));
        // Row 8 is below the first screen; the clips heading and the clip's title only become
        // visible once it is scrolled into view.
        scrollTo(app, 8);
        assertTrue(app.describe(), app.visibleTexts().contains("Clips"));
        assertTrue(app.describe(), app.visibleTexts().contains("Grafting an Old Tree"));
    }

    @Test
    public void rowsAndButtonsPlayPreviewInformFollowAndAddToMyVideos() {
        AppDriver app = openOrchard("1");

        scrollTo(app, 4);
        app.click("Arrival");
        // The player gets its view model as a parcelable extra; the content id s04e3 ties the
        // clicked row to its episode.
        VodVideoPlayerViewModel model = lastStarted(app, ".VodVideoPlayerPhoneActivity")
                .getParcelableExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL);
        assertEquals("s04e3", model.getContentModel().getId());
        // Going back from the player must return to the same show page before its header buttons
        // can be used.
        app.waitFor(VodVideoPlayerPhoneActivity.class, 10000).onBackPressed();
        app.waitFor(ShowActivity.class, 10000);

        scrollTo(app, 0);
        app.click("Info");
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("A year in a forgotten apple orchard."), 5000));
        app.click("Follow");
        // Follow leaves the app with an ACTION_VIEW intent, matched here on the whole follow Uri.
        Uri follow = Uri.parse("https://twitter.com/intent/follow?screen_name=quietorchard");
        assertTrue(app.waitUntil(() -> app.started().stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && follow.equals(intent.getData())), 5000));

        // Both the label and the stored bookmark are checked: the button reads "Remove from my
        // videos" once s04e1 is bookmarked in MyVideosManager, and it flips back when the bookmark
        // is removed.
        app.click("Add to my videos");
        assertTrue(app.waitUntil(() -> app.visibleTexts().contains("Remove from my videos"), 5000));
        assertNotNull(MyVideosManager.getInstance().getBookmark("s04e1"));
        app.click("Remove from my videos");
        assertTrue(app.waitUntil(() -> !app.visibleTexts().contains("Remove from my videos"), 5000));
        assertNull(MyVideosManager.getInstance().getBookmark("s04e1"));

        scrollTo(app, 8);
        app.click("Next Time in the Orchard");
        // The preview row starts a separate preview player activity and passes a Video under
        // preview_video, not a view model.
        Video preview = lastStarted(app, ".PreviewVideoPlayerPhoneActivity").getParcelableExtra("preview_video");
        assertEquals("s04p1", preview.getId());
    }

    @Test
    public void moreShowsListsTheNearestShowsAndOpensOne() {
        AppDriver app = openOrchard("1");
        scrollTo(app, 0);

        app.click("More shows");

        app.waitFor(MoreShowsActivity.class, 10000);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("Frostline"), 30000));
        assertTrue(app.describe(), app.visibleTexts().contains("More like The Quiet Orchard"));
        app.click("Frostline");
        // The condition also needs Frostline's description, because being a ShowActivity alone
        // could still mean the page that was already open.
        assertTrue(app.describe(), app.waitUntil(() -> app.current() instanceof ShowActivity
                && app.visibleTexts().contains("A research base prepares for the polar winter."), 30000));
    }

    @Test
    public void failingShowPageShowsItsErrorAndRetryLoadsIt() {
        // The failure is set before the launch so that the first request for the show fails; the
        // message is read from error_shows rather than written out as a literal.
        AppDriver.server().failWith("/shows/s04", 500);
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/shows/s04/seasons/1")));
        app.waitFor(ShowActivity.class, 60000);
        String message = app.current().getString(R.string.error_shows);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 30000));

        AppDriver.server().clearFailures();
        app.click("Retry");

        // Retry counts as done only when Season 1 is shown and the error message is gone, checked
        // together in one condition.
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("Season 1")
                && !app.visibleTexts().contains(message), 30000));
    }
}
