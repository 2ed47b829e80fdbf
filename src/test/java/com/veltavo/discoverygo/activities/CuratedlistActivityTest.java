/*
 * Drives the app through AppDriver against the stub server, opening the curated list with a
 * deeplink view intent and checking what it shows and which screens it starts. Each test launches
 * afresh through openWeekendPicks. Tests wait on visible text or view geometry with timeouts
 * rather than fixed sleeps, and read started intents to check the extras handed to the player and
 * show screens. The failure test makes list requests fail before launching and clears that before
 * pressing Retry, so the order of failWith, launch, clearFailures and click matters.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A curated list as a returning user opens it from a deeplink: its header and entries, page by
 * page; a video plays, a show opens its page; a failed load shows the error, and retry loads it.
 */
public class CuratedlistActivityTest extends AppTestCase {
    private AppDriver mApp;

    /**
     * Runs before each test and ahead of any launch, so whatever it records about the first launch
     * is in place when the activity starts.
     */
    @Before
    public void returningUser() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
    }

    private void openWeekendPicks() {
        // Stores the driver in mApp, which every other helper reads, so this must run before
        // waitForText or started; the launch waits up to 60 seconds for the list screen.
        mApp = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/curatedlists/weekend-picks")));
        mApp.waitFor(CuratedlistActivity.class, 60000);
    }

    private void waitForText(String text) {
        // Polls for up to 10 seconds; on failure the message is the driver's description of the
        // screen, which shows what was visible instead.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains(text), 10000));
    }

    private Intent started(String className) {
        // Waits up to 5 seconds for a started intent whose component class name ends with the
        // given suffix, then returns the last such intent, so a screen started twice yields its
        // latest extras; suffix matching lets callers pass a name such as .ShowActivity without
        // the package.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith(className)), 5000));
        return mApp.started().stream().filter(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith(className)).reduce((first, last) -> last).get();
    }

    @Test
    public void showsItsHeaderAndEntriesPageByPageAndOpensThem() {
        openWeekendPicks();
        waitForText("Weekend Picks");
        waitForText("Seven picks for a slow weekend.");
        RecyclerView videos = (RecyclerView) mApp.current().findViewById(R.id.rv_videos);
        // On a phone the panel of entries starts below the name and description.
        View description = mApp.current().findViewById(R.id.txt_curatedlist_description);
        // The panel must sit below its parent's top, and the description's bottom must be at or
        // above the panel's top, taken in window coordinates as the panel's bottom minus its
        // height.
        assertTrue(mApp.waitUntil(() -> videos.getTop() > 0 && bottomInWindow(description) <= bottomInWindow(videos) - videos.getHeight(), 10000));
        // The first page's five entries all show, so their end is reached and the second page loads.
        assertTrue(mApp.waitUntil(() -> videos.getAdapter().getItemCount() == 7, 10000));

        // Back at the top, the first entry is on screen before it is clicked by its title.
        videos.scrollToPosition(0);
        waitForText("Arrival");
        mApp.click("Arrival");
        // The extra must name the clicked entry and mark up-next as the curated list with this
        // list's id.
        VodVideoPlayerViewModel model = started(".VodVideoPlayerPhoneActivity").getParcelableExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL);
        assertEquals("s01e1", model.getContentModel().getId());
        assertEquals(VodVideoPlayerViewModel.UpNextType.CURATEDLIST, model.getUpNextType());
        assertEquals("weekend-picks", model.getCuratedlistId());
        // Pressing back on the player must return to the list screen before the next entry is
        // clicked.
        mApp.waitFor(VodVideoPlayerPhoneActivity.class, 10000).onBackPressed();
        mApp.waitFor(CuratedlistActivity.class, 10000);

        waitForText("Ridgeback Rescue");
        mApp.click("Ridgeback Rescue");
        assertEquals("s05", started(".ShowActivity").getStringExtra("show_id"));
    }

    /**
     * Window y of the view's bottom edge: index 1 of getLocationInWindow is its top, plus the
     * height; a top of 300 with a height of 120 gives 420.
     */
    private static int bottomInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /**
     * Sends a synthetic vertical swipe: a down at fromY, ten moves 20 ms apart each a tenth
     * further, and an up 220 ms after the down at toY; from 405 to 5 the first move lands at 365.
     */
    private static void drag(View view, float x, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void thePanelSlidesUpAndAVideosActionsActOnMyVideosAndItsDetails() {
        openWeekendPicks();
        waitForText("Arrival");
        View panel = mApp.current().findViewById(R.id.rv_videos);
        View layout = mApp.current().findViewById(R.id.sliding_layout);
        // The panel starts partly open: its top lies inside the sliding layout, above zero and
        // below the layout's height.
        assertTrue(mApp.waitUntil(() -> panel.getTop() > 0 && panel.getTop() < layout.getHeight(), 10000));
        // Drags from just below the panel's top edge to near the layout's top, which must expand
        // the panel until its top is 0.
        drag(layout, 10, panel.getTop() + 5, 5);
        assertTrue(mApp.waitUntil(() -> panel.getTop() == 0, 5000));

        // Clicking the first My Videos action bookmarks that entry; a long press on the same
        // entry's action button removes the bookmark.
        mApp.click("My Videos");
        assertNotNull(MyVideosManager.getInstance().getBookmark("s01e1"));
        View button = ((RecyclerView) panel).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_curatedlist_item_action);
        button.performLongClick();
        assertNull(MyVideosManager.getInstance().getBookmark("s01e1"));

        ((RecyclerView) panel).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A long press on the entry row itself starts the player for that entry.
        VodVideoPlayerViewModel model = started(".VodVideoPlayerPhoneActivity").getParcelableExtra(BaseActivity.EXTRA_VIDEO_PLAYER_VIEW_MODEL);
        assertEquals("s01e1", model.getContentModel().getId());
    }

    @Test
    public void failingListShowsTheErrorAndRetries() {
        // Requests for /curatedlists answer 500 until cleared, so the first load fails and the
        // error text must show.
        AppDriver.server().failWith("/curatedlists", 500);
        openWeekendPicks();
        waitForText("The list could not be loaded.");

        // Failures are cleared before Retry so the reload succeeds and the header appears.
        AppDriver.server().clearFailures();
        mApp.click("Retry");
        waitForText("Weekend Picks");
    }
}
