/*
 * Starts the app at the home screen and checks each row's first page, the continue-watching
 * progress, the featured carousel's automatic advance, the share and info actions, paging of a
 * row, and the error view when the featured page or continue watching fails. Tests that need the
 * continue-watching row call signInWithTvProvider before launching, and server failures are set
 * before startAtHome so that the first load fails. Rows are read through their adapters by view
 * id.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.discoverygo.fragments.videoinformation.VideoInformationDialog;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tab's rows, loaded from the stub catalog's featured page as a returning user starts.
 */
public class HomeRowsTest extends AppTestCase {

    /**
     * Every test launches through this; it calls isFirstLaunch before the launch and waits up to
     * 60 seconds for HomeActivity.
     */
    private AppDriver startAtHome() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        AppDriver app = AppDriver.launch(null);
        app.waitFor(HomeActivity.class, 60000);
        return app;
    }

    /**
     * Item count of the row with this id on the current screen, or 0 while the view or its adapter
     * is absent, so polls can call it before layout.
     */
    private static int count(AppDriver app, int recyclerViewId) {
        RecyclerView row = (RecyclerView) app.current().findViewById(recyclerViewId);
        return row == null || row.getAdapter() == null ? 0 : row.getAdapter().getItemCount();
    }

    @Test
    public void eachRowShowsItsCollectionsFirstPage() {
        signInWithTvProvider();
        AppDriver app = startAtHome();

        // Waits until both the watch-more row and continue watching have items; the three rows
        // must then each hold exactly one page of five.
        assertTrue(app.describe(), app.waitUntil(() -> count(app, R.id.rv_watch_more) > 0 && count(app, R.id.rv_continue_watching) > 0, 60000));
        assertEquals(5, count(app, R.id.rv_popular));
        assertEquals(5, count(app, R.id.rv_shortform));
        assertEquals(5, count(app, R.id.rv_watch_more));
        assertTrue(app.visibleTexts().contains("Copper Canyon Crew"));
        assertTrue(app.visibleTexts().contains("Ridgeback Rescue"));
        assertTrue(app.visibleTexts().contains("Salt and Ember"));
    }

    @Test
    public void continueWatchingListsTheVideosInProgress() {
        signInWithTvProvider();
        AppDriver app = startAtHome();

        assertTrue(app.waitUntil(() -> count(app, R.id.rv_continue_watching) >= 3, 60000));
        RecyclerView row = (RecyclerView) app.current().findViewById(R.id.rv_continue_watching);
        // Uses the second visible child when there are at least two, else the first; the progress
        // bar nested in it must show some progress.
        ProgressBar progress = findProgressBar(row.getChildAt(row.getChildCount() > 1 ? 1 : 0));
        assertTrue(progress != null && progress.getProgress() > 0);
    }

    /**
     * Depth-first search for the first ProgressBar at or under view; returns null when none is
     * found, and for a null view, since instanceof fails and the loop never runs.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = findProgressBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void carouselAdvancesAndItsItemOpensItsContent() {
        AppDriver app = startAtHome();
        assertTrue(app.waitUntil(() -> app.visibleTexts().contains("The Quiet Orchard"), 60000));
        ViewPager carousel = (ViewPager) app.current().findViewById(R.id.vp_featured);

        // The carousel must move from page 0 to page 1 on its own within 8 seconds; it is then set
        // back to 0 without animation so that the first item's title is the one clicked.
        assertTrue("advances after 5 seconds", app.waitUntil(() -> carousel.getCurrentItem() == 1, 8000));
        carousel.setCurrentItem(0, false);
        app.click("The Quiet Orchard");

        // Clicking the featured item must start the show screen for s04.
        assertTrue(app.waitUntil(() -> app.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith(".ShowActivity")
                && "s04".equals(intent.getStringExtra("show_id"))), 5000));
    }

    @Test
    public void videoShareAndInfoOpenTheShareIntentAndTheDialog() {
        AppDriver app = startAtHome();
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains("Share"), 60000));

        // Share must start a chooser intent; Info must show the video information dialog, looked
        // up by its class's simple name as the fragment tag.
        app.click("Share");
        assertTrue(app.waitUntil(() -> app.started().stream().anyMatch(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())), 5000));

        app.click("Info");
        assertTrue(app.describe(), app.waitUntil(() -> {
            DialogFragment dialog = (DialogFragment) ((HomeActivity) app.current()).getSupportFragmentManager()
                    .findFragmentByTag(VideoInformationDialog.class.getSimpleName());
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        }, 5000));
    }

    @Test
    public void rowLoadsItsNextPageAsItScrolls() {
        AppDriver app = startAtHome();
        assertTrue(app.waitUntil(() -> count(app, R.id.rv_popular) == 5, 60000));

        RecyclerView popular = (RecyclerView) app.current().findViewById(R.id.rv_popular);
        // Scrolls to the fifth item and 10 pixels past it, reaching the end of the first page of
        // five.
        popular.scrollToPosition(4);
        popular.scrollBy(10, 0);

        assertTrue(app.waitUntil(() -> count(app, R.id.rv_popular) > 5, 10000));
    }

    @Test
    public void failingContinueWatchingShowsTheHomeErrorView() {
        // Only continue-watching requests fail; with the sign-in, the home screen must show its
        // error text.
        AppDriver.server().failWith("/continue-watching", 500);
        signInWithTvProvider();
        AppDriver app = startAtHome();

        String message = app.current().getString(R.string.error_home_screen);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 60000));
    }

    @Test
    public void failingFeaturedPageShowsTheHomeErrorAndRetryLoadsTheRows() {
        // Without sign-in, a failing featured page alone must show the home error; clearing it and
        // pressing Retry must load the popular row's five items.
        AppDriver.server().failWith("/featured", 500);
        AppDriver app = startAtHome();
        String message = app.current().getString(R.string.error_home_screen);
        assertTrue(app.describe(), app.waitUntil(() -> app.visibleTexts().contains(message), 10000));

        AppDriver.server().clearFailures();
        app.click("Retry");

        assertTrue(app.waitUntil(() -> count(app, R.id.rv_popular) == 5, 60000));
    }
}
