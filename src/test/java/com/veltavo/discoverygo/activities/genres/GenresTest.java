/*
 * Walks from the Genres entry in the home drawer to the genre list, then a genre's shows, then a
 * show, checking the paging of the shows list and each screen's error and Retry. The setup
 * launches as a returning user, opens the drawer and waits for the Genres entry, so every test
 * starts with it on screen. waitForText is the shared wait. Failures are set on the server just
 * before the screen that requests them opens and cleared before Retry.
 */
package com.veltavo.discoverygo.activities.genres;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The genres and a genre's shows as a returning user opens them from the home screen's drawer.
 */
public class GenresTest extends AppTestCase {
    private AppDriver mApp;

    @Before
    public void openTheGenresFromTheDrawer() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
        mApp.click("Menu");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Genres"), 10000));
    }

    private void waitForText(String text) {
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains(text), 10000));
    }

    @Test
    public void aGenreListsItsShowsPageByPageAndOpensAShow() {
        mApp.click("Genres");
        mApp.waitFor(GenresActivity.class, 10000);
        waitForText("Curious Minds");
        mApp.click("Adventure");

        mApp.waitFor(GenreShowsActivity.class, 10000);
        waitForText("Copper Canyon Crew");
        assertTrue(mApp.describe(), mApp.visibleTexts().contains("Adventure"));
        RecyclerView shows = (RecyclerView) mApp.current().findViewById(R.id.rv_shows);
        // The first page holds ten shows; scrolling to the last one and 10 px past it asks for the
        // next page, which brings the count to eleven.
        assertTrue(mApp.waitUntil(() -> shows.getAdapter().getItemCount() == 10, 10000));
        shows.scrollToPosition(9);
        shows.scrollBy(0, 10);
        assertTrue(mApp.waitUntil(() -> shows.getAdapter().getItemCount() == 11, 10000));

        shows.scrollToPosition(0);
        waitForText("Copper Canyon Crew");
        mApp.click("Copper Canyon Crew");
        // The show is checked on the started intent, by class name and by its id s02 under
        // show_id, rather than by waiting for the screen to open.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals("com.veltavo.discoverygo.activities.ShowActivity")
                && "s02".equals(intent.getStringExtra("show_id"))), 5000));
    }

    @Test
    public void eachScreenShowsItsErrorAndRetries() {
        AppDriver.server().failWith("/genres", 500);
        mApp.click("Genres");
        mApp.waitFor(GenresActivity.class, 10000);
        waitForText("The genres could not be loaded.");
        AppDriver.server().clearFailures();
        mApp.click("Retry");
        waitForText("Curious Minds");

        // Only the shows of genre g2, the genre behind Curious Minds, fail, so the genre list
        // loaded above stays usable for the click.
        AppDriver.server().failWith("/genres/g2/shows", 500);
        mApp.click("Curious Minds");
        mApp.waitFor(GenreShowsActivity.class, 10000);
        waitForText("The shows could not be loaded.");
        AppDriver.server().clearFailures();
        mApp.click("Retry");
        waitForText("Deep Field");
    }
}
