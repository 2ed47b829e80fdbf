/*
 * Starts the app with no intent, waits for the home screen and checks the drawer's order, the
 * affiliate link, the shows page with its sort and paging, picking a network and, under a tablet
 * configuration, the bar of tabs. Setup launches once per test and stores the driver in mApp,
 * which the helpers and most tests use; the deeplink test launches a driver of its own. Checks
 * poll visible text, adapter counts and started intents with timeouts.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.genres.GenreShowsActivity;
import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.dsfgo.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen as a returning user reaches it from the start: its drawer, the networks and the
 * shows page; on a tablet, the bar beside Menu.
 */
public class HomeActivityTest extends AppTestCase {
    private AppDriver mApp;

    /**
     * Runs before every test, including the tablet test, whose qualifiers apply to this launch as
     * well.
     */
    @Before
    public void startAsAReturningUser() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
    }

    /**
     * Opens the drawer, waits up to 10 seconds for the item to show, then clicks it.
     */
    private void openDrawerItem(String item) {
        mApp.click("Menu");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains(item), 10000));
        mApp.click(item);
    }

    @Test
    public void drawerListsTheMenuThenTheNetworksThenSettings() {
        mApp.click("Menu");
        assertTrue(mApp.waitUntil(() -> mApp.visibleTexts().contains("Settings"), 10000));

        List<String> texts = mApp.visibleTexts();
        List<String> expected = Arrays.asList("Home", "Shows", "Continue Watching", "Favorite Shows", "Watch Later",
                "Watch Live TV", "Genres", "Tallowmere TV", "Brightfield Channel", "Settings");
        // The ten expected labels must appear consecutively from Home among the visible texts, so
        // an extra, missing or reordered entry fails; if Home is absent, indexOf gives -1 and
        // subList throws.
        int at = texts.indexOf("Home");
        assertEquals(texts.toString(), expected, texts.subList(at, at + expected.size()));
    }

    @Test
    public void affiliateLogoOpensTheSettingsAffiliateLinkInAWebPage() {
        mApp.click("Menu");
        assertTrue(mApp.waitUntil(() -> mApp.visibleTexts().contains("Your TV provider"), 10000));
        // The logo is clicked only after the provider section shows; it must open a generic web
        // page at the stub server's affiliate support path.
        mApp.current().findViewById(R.id.img_affiliate).performClick();

        WebViewActivity page = mApp.waitFor(WebViewActivity.class, 10000);
        assertEquals(WebViewActivity.PageType.GENERIC, page.getIntent().getSerializableExtra(WebViewActivity.BUNDLE_PAGE_TYPE));
        assertEquals(AppDriver.server().baseUrl() + "/support/affiliate", page.getIntent().getStringExtra(WebViewActivity.BUNDLE_HREF));
    }

    @Test
    public void allShowsDeeplinkOpensTheShowsPageSortedByAirDate() {
        // Launches a second driver; the check holds only when the home screen lists Riverbend Vets
        // before Frostline, the order expected from sorting by air date.
        AppDriver app = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dsfgo://go.dsfgo.example/app/shows/all?sort=airDate")));

        assertTrue(app.describe(), app.waitUntil(() -> app.current() instanceof HomeActivity
                && app.visibleTexts().indexOf("Riverbend Vets") >= 0
                && app.visibleTexts().indexOf("Riverbend Vets") < app.visibleTexts().indexOf("Frostline"), 60000));
    }

    @Test
    public void pickingANetworkMakesItCurrent() {
        openDrawerItem("Brightfield Channel");

        // Reads the network id the manager now holds and resolves it to a name through its network
        // list; get fails if no network has that id.
        String id = NetworksManager.getInstance().mCurrentNetworkId;
        assertEquals("Brightfield Channel", NetworksManager.getInstance().getNetworks().stream()
                .filter(network -> network.getId().equals(id)).findFirst().get().getName());
    }

    @Test
    public void showsPageListsTheShowsPagesOnScrollAndOpensAShow() {
        openDrawerItem("Shows");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Harbor Lights"), 10000));

        RecyclerView shows = (RecyclerView) mApp.current().findViewById(R.id.rv_shows);
        // The count before scrolling is the first page; scrolling to its last item and 10 pixels
        // more reaches the end, which must load more.
        int firstPage = shows.getAdapter().getItemCount();
        shows.scrollToPosition(firstPage - 1);
        shows.scrollBy(0, 10);
        assertTrue(mApp.waitUntil(() -> shows.getAdapter().getItemCount() > firstPage, 10000));

        shows.scrollToPosition(0);
        assertTrue(mApp.waitUntil(() -> mApp.visibleTexts().contains("Harbor Lights"), 10000));
        mApp.click("Harbor Lights");
        // The show screen is matched by its exact class name and a show_id extra of s01.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals("com.veltavo.discoverygo.activities.ShowActivity")
                && "s01".equals(intent.getStringExtra("show_id"))), 5000));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void theTabletsBarOpensTheShowsAndGenresTabs() {
        mApp.click("Shows");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Harbor Lights"), 10000));
        mApp.click("Genres");
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Adventure"), 10000));

        mApp.click("Adventure");
        mApp.waitFor(GenreShowsActivity.class, 10000);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Copper Canyon Crew"), 10000));
    }
}
