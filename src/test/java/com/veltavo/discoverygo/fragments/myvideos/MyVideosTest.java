/*
 * Opens the home drawer's continue watching, favorite shows and watch later entries and compares
 * the names in the current tab of the ViewPager, read through tabNames(), with expected lists.
 * Signed-in tests call signInWithTvProvider() before startAtHome() and also check the stub
 * server's hits; the signed-out test works on the device's own lists. Changes go through
 * MyVideosManager or the show page's action, and a test clicks the drawer entry again to see the
 * changed list.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.common.json.GsonProvider;
import com.veltavo.discoverygo.activities.HomeActivity;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.myvideos.MyVideosPagerAdapter;
import com.veltavo.discoverygo.testing.AppDriver;
import com.veltavo.discoverygo.testing.AppTestCase;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.veltavo.models.api.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The my videos pages from the home screen's drawer: continue watching, favorite shows and watch
 * later, from the stub server for a viewer signed in with a TV provider and from the device for a
 * signed-out one, with the videos and shows added and removed through MyVideosManager.
 */
public class MyVideosTest extends AppTestCase {
    /**
     * Set by startAtHome(), which each test calls after any sign-in.
     */
    private AppDriver mApp;

    private void startAtHome() {
        AppConfig.isFirstLaunch(RuntimeEnvironment.getApplication());
        mApp = AppDriver.launch(null);
        mApp.waitFor(HomeActivity.class, 60000);
    }

    private View currentTab() {
        ViewPager pager = (ViewPager) mApp.current().findViewById(R.id.vp_my_videos);
        // Null while the current activity has no pager; otherwise the view of the fragment that
        // the adapter returns for the selected page.
        return pager == null ? null : ((MyVideosPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The names listed by the current tab, once it has loaded this many. */
    private List<String> tabNames(int count) {
        // Polls up to 20 s until the current tab's list has an adapter and exactly count named
        // rows, then reads the names again outside the lambda; with count 0 it waits for an
        // adapter and no named rows.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> {
            View tab = currentTab();
            RecyclerView list = tab == null ? null : (RecyclerView) tab.findViewById(R.id.rv_my_videos);
            return list != null && list.getAdapter() != null && names(list).size() == count;
        }, 20000));
        return names((RecyclerView) currentTab().findViewById(R.id.rv_my_videos));
    }

    /**
     * Reads only the rows the RecyclerView holds as children, in child order, and skips any row
     * without a name view.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.txt_row_item_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    private static Video video(String id, String name) {
        // Builds an episode from JSON joined by string concatenation, with only id, name and type
        // EPISODE set.
        return GsonProvider.getGson().fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"EPISODE\"}", Video.class);
    }

    @Test
    public void signedInTabsListTheServersItems() {
        signInWithTvProvider();
        startAtHome();

        mApp.clickDrawerItem("Continue Watching");
        assertEquals(Arrays.asList("Hard Going", "Homeward", "Hard Going"), tabNames(3));
        mApp.clickDrawerItem("Favorite Shows");
        assertEquals(Arrays.asList("Salt and Ember", "Market Day"), tabNames(2));
        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("First Light", "Turning Point"), tabNames(2));
    }

    @Test
    public void retryOnAFailedListLoadsThatListAgain() {
        signInWithTvProvider();
        startAtHome();
        AppDriver.server().failWith("/favorite-shows", 500);
        mApp.clickDrawerItem("Favorite Shows");
        // The failed favorites request shows the home error text. Clearing the failures before
        // Retry lets the second load succeed, and the tab then lists both shows.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("The home screen could not be loaded."), 10000));

        AppDriver.server().clearFailures();
        mApp.click("Retry");
        assertEquals(Arrays.asList("Salt and Ember", "Market Day"), tabNames(2));
    }

    @Test
    public void signedInProgressPutsTheVideoAtTheTopOfTheServersContinueWatchingAtItsPosition() {
        signInWithTvProvider();
        startAtHome();
        // Progress for Hard Going is sent at 420000 ms with value 1, and one hit on
        // /continue-watching/s07e2 confirms it reached the server. The tab then lists that video
        // first, ahead of the two earlier entries, with its bar at 25.
        List<Marker> markers = Collections.singletonList(Marker.fromVideo(video("s07e2", "Hard Going"), 420000, null));
        MyVideosManager.progressRequest().withMarkers(markers).withValue(1).submit();
        assertTrue(mApp.waitUntil(() -> AppDriver.server().hits("/continue-watching/s07e2") == 1, 10000));

        mApp.clickDrawerItem("Continue Watching");
        assertEquals(Arrays.asList("Hard Going", "Hard Going", "Homeward"), tabNames(3));
        RecyclerView list = (RecyclerView) currentTab().findViewById(R.id.rv_my_videos);
        assertEquals(25, ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_row_item_progress)).getProgress());
    }

    @Test
    public void signedOutTabsListTheDevicesItemsAndShowTheirChanges() {
        startAtHome();
        // Two videos with zero progress and one show go to the device's lists. Watch later lists
        // the later addition first, and continue watching stays empty.
        MyVideosManager.getInstance().addVideo(mApp.current(), new MyVideosItem(video("s07e2", "Hard Going"), 0f));
        MyVideosManager.getInstance().addVideo(mApp.current(), new MyVideosItem(video("s04e2", "Homeward"), 0f));
        Show show = GsonProvider.getGson().fromJson("{\"id\":\"s09\",\"name\":\"Deep Field\"}", Show.class);
        MyVideosManager.getInstance().addVideo(mApp.current(), new MyVideosItem(show));

        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("Homeward", "Hard Going"), tabNames(2));
        mApp.clickDrawerItem("Favorite Shows");
        assertEquals(Arrays.asList("Deep Field"), tabNames(1));

        // After the show and Homeward are removed by id, each tab is reopened through the drawer
        // to read its changed list.
        MyVideosManager.getInstance().removeVideo("s09");
        MyVideosManager.getInstance().removeVideo("s04e2");
        mApp.clickDrawerItem("Favorite Shows");
        assertEquals(Arrays.asList(), tabNames(0));
        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("Hard Going"), tabNames(1));
        mApp.clickDrawerItem("Continue Watching");
        assertEquals(Arrays.asList(), tabNames(0));
    }

    @Test
    public void signedInAddAndRemoveChangeTheServersList() throws IOException {
        signInWithTvProvider();
        startAtHome();
        MyVideosManager.getInstance().addVideo(mApp.current(), new MyVideosItem(video("s07e2", "Hard Going"), 0f));
        // Adding while signed in must send one request to the video's path under the server's
        // watch later.
        assertTrue(mApp.waitUntil(() -> AppDriver.server().hits("/watch-later/s07e2") == 1, 10000));
        // A show on the server's watch later (put there by another app) is left out of the tab.
        HttpURLConnection put = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "/watch-later/s03").openConnection();
        put.setRequestMethod("PUT");
        // The PUT goes straight to the server, outside the app, and must answer 200; the tab then
        // lists three videos but not the show s03.
        assertEquals(200, put.getResponseCode());

        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("Hard Going", "First Light", "Turning Point"), tabNames(3));

        // Removing s01e2, listed as First Light, hits its server path once and drops it from the
        // reopened tab.
        MyVideosManager.getInstance().removeVideo("s01e2");
        assertTrue(mApp.waitUntil(() -> AppDriver.server().hits("/watch-later/s01e2") == 1, 10000));
        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("Hard Going", "Turning Point"), tabNames(2));
    }

    @Test
    public void anItemOpensItsShowOrPlaysItsVideo() {
        signInWithTvProvider();
        startAtHome();

        mApp.clickDrawerItem("Favorite Shows");
        tabNames(2);
        mApp.click("Market Day");
        // Tapping Market Day must start ShowActivity with the show_id extra s12; the show screen
        // is then finished to get back home before the next tab.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith(".ShowActivity")
                && "s12".equals(intent.getStringExtra("show_id"))), 5000));
        mApp.waitFor(ShowActivity.class, 10000).finish();
        mApp.waitFor(HomeActivity.class, 10000);

        mApp.clickDrawerItem("Watch Later");
        tabNames(2);
        mApp.click("First Light");
        // Only the started intent's class name is checked, here for any class containing
        // VideoPlayer.
        assertTrue(mApp.waitUntil(() -> mApp.started().stream().anyMatch(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().contains("VideoPlayer")), 5000));
    }

    /** From the home rows, opens the show page and taps its my-videos action, then goes back home. */
    private void tapShowPageAction(String action, String then) {
        // Waits for the show on the home rows, opens it, taps the action and waits for the button
        // to read the opposite action, then finishes back to home.
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains("Copper Canyon Crew"), 60000));
        mApp.click("Copper Canyon Crew");
        mApp.waitFor(ShowActivity.class, 10000);
        assertTrue(mApp.describe(), mApp.waitUntil(() -> mApp.visibleTexts().contains(action), 30000));
        mApp.click(action);
        assertTrue(mApp.waitUntil(() -> mApp.visibleTexts().contains(then), 5000));
        mApp.current().finish();
        mApp.waitFor(HomeActivity.class, 10000);
    }

    @Test
    public void addingFromTheShowPageShowsInWatchLaterAndRemovingDropsIt() {
        signInWithTvProvider();
        startAtHome();
        tapShowPageAction("Add to my videos", "Remove from my videos");
        mApp.clickDrawerItem("Watch Later");
        // Adding from the show page puts First Light at the top of watch later, next to the First
        // Light already listed; removing it leaves the two earlier entries.
        assertEquals(Arrays.asList("First Light", "First Light", "Turning Point"), tabNames(3));

        mApp.clickDrawerItem("Home");
        tapShowPageAction("Remove from my videos", "Add to my videos");
        mApp.clickDrawerItem("Watch Later");
        assertEquals(Arrays.asList("First Light", "Turning Point"), tabNames(2));
    }
}
