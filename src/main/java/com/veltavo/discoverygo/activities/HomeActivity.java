/*
 * Builds the home screen's content in one of two places: the scrolling rows of the featured page,
 * or a single page container that hides those rows. showTab routes a tab number to loadHomeRows or
 * showPage; the tab comes from the intent on a fresh start, from the tablet bar, or from retry and
 * network picks. Drawer links arrive through togglePage, which picks a page by comparing the href
 * with the configured links. loadHomeRows requests the featured page through the shared
 * ContentRepository and requests the watch more list only after that succeeds; onDestroy cancels
 * whatever is pending. Item clicks from the rows and the video dialog mostly funnel into
 * gotoPageByType.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.ContentRepository;
import com.veltavo.discoverygo.controls.intents.WebIntentFactory;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.home.featured.ContinueWatchingFragment;
import com.veltavo.discoverygo.fragments.home.featured.FeaturedFragment;
import com.veltavo.discoverygo.fragments.home.featured.PopularFragment;
import com.veltavo.discoverygo.fragments.home.featured.RecentFragment;
import com.veltavo.discoverygo.fragments.home.featured.ShortformFragment;
import com.veltavo.discoverygo.fragments.home.featured.WatchMoreFragment;
import com.veltavo.discoverygo.fragments.myvideos.MyVideosFragment;
import com.veltavo.discoverygo.fragments.videoinformation.VideoInformationDialog;
import com.veltavo.discoverygo.interfaces.activities.home.HomeActivityWatchMoreListener;
import com.veltavo.discoverygo.interfaces.activity.home.IHomeActivityPopularListener;
import com.veltavo.discoverygo.interfaces.activity.home.IHomeActivityRecentListener;
import com.veltavo.discoverygo.interfaces.listeners.VideoInformationDialogListener;
import com.veltavo.discoverygo.listeners.activity.home.IHomeContinueWatchingListener;
import com.veltavo.discoverygo.listeners.activity.home.IHomeFeaturedListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.pages.FeaturedPageParser;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.fragments.home.HomeNavigationFragment;
import com.veltavo.discoverygo.fragments.home.GenresFragment;
import com.veltavo.discoverygo.fragments.home.HomeShowsFragment;
import com.veltavo.discoverygo.fragments.settings.SettingsFragment;
import com.veltavo.discoverygo.interfaces.listeners.GenresListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.listeners.activity.FragmentDataListener;
import com.veltavo.discoverygo.listeners.activity.HomeNavigationListener;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen, opened on a tab: 0 home (the rows of the featured page), 1 shows, 2 genres
 * (tablet). Its navigation drawer switches networks and opens the app's pages; the rows' items open
 * their content.
 */
public class HomeActivity extends BaseActivity implements HomeNavigationListener, FragmentDataListener,
        IHomeFeaturedListener, IHomeContinueWatchingListener, IHomeActivityPopularListener,
        IHomeActivityRecentListener, HomeActivityWatchMoreListener, VideoInformationDialogListener, GenresListener {
    /**
     * Holds TAB_HOME, TAB_SHOWS or TAB_GENRES; any other value reaches showTab's last branch,
     * which only logs and shows nothing.
     */
    public static final String EXTRA_TAB = "tab";
    /**
     * An index into SORTS, read only when the shows tab opens; for example 1 appends
     * "?sort=airDate" to the shows link, while a missing value or anything outside 0..1 leaves the
     * link unsorted.
     */
    public static final String EXTRA_SORT = "sort";
    public static final int TAB_HOME = 0;
    public static final int TAB_SHOWS = 1;
    public static final int TAB_GENRES = 2;
    /**
     * Positions matter: they are the values EXTRA_SORT takes.
     */
    private static final String[] SORTS = {"name", "airDate"};
    /** The drawer's links to the my videos page, in the order of its tabs. */
    private static final List<RelEnum> MY_VIDEOS_RELS = Arrays.asList(RelEnum.CONTINUE_WATCHING, RelEnum.FAVORITE_SHOWS, RelEnum.WATCH_LATER);

    /**
     * Shared by both row loads, so the single cancelRequests call in onDestroy stops whichever of
     * them is still pending.
     */
    private final ContentRepository mContentRepository = new ContentRepository();
    private DrawerLayout mDrawerLayout;
    /**
     * Visible only on the home tab. showPage hides it and loadHomeRows shows it again, and
     * togglePage reads it to tell whether the page container is what is on screen.
     */
    private View mHomeRows;

    @Override
    protected boolean validateBundles() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_home);
        mHomeRows = findViewById(R.id.scroll_home_rows);
        // The phone's only way into the drawer; the drawer slides in from the start edge.
        findViewById(R.id.btn_home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Tablets (layout-sw600dp) have a bar beside Menu: the tabs, and the drawer's pages as on phones.
        if (findViewById(R.id.layout_home_bar) != null) {
            findViewById(R.id.btn_home_tab_home).setOnClickListener(v -> showTab(TAB_HOME));
            findViewById(R.id.btn_home_tab_shows).setOnClickListener(v -> showTab(TAB_SHOWS));
            findViewById(R.id.btn_home_tab_genres).setOnClickListener(v -> showTab(TAB_GENRES));
            // The bar's page buttons go through togglePage just as the drawer does, so a link
            // missing from the config only logs a warning.
            findViewById(R.id.btn_home_continue_watching).setOnClickListener(v -> togglePage(ConfigManager.getInstance().getHref(RelEnum.CONTINUE_WATCHING)));
            findViewById(R.id.btn_home_live_tv).setOnClickListener(v -> togglePage(ConfigManager.getInstance().getHref(RelEnum.LIVE)));
            findViewById(R.id.btn_home_settings).setOnClickListener(v -> togglePage(ConfigManager.getInstance().getHref(RelEnum.SETTINGS)));
        }
        // Only on a fresh start; after recreation the fragment manager restores the navigation
        // fragment and whatever page or row fragments were shown, so nothing is loaded again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home_navigation, HomeNavigationFragment.newInstance())
                    .commit();
            // With no extra the screen opens on the home tab.
            showTab(getIntent().getIntExtra(EXTRA_TAB, TAB_HOME));
        }
    }

    /**
     * Shows the tab's page. Tabs whose pages are not part of this build show nothing.
     */
    private void showTab(int tab) {
        if (tab == TAB_SHOWS) {
            String showsHref = ConfigManager.getInstance().getHref(RelEnum.SHOWS);
            // A default of -1 means no sort parameter.
            int sort = getIntent().getIntExtra(EXTRA_SORT, -1);
            if (sort >= 0 && sort < SORTS.length) {
                showsHref += "?sort=" + SORTS[sort];
            }
            showPage(HomeShowsFragment.newInstance(showsHref));
        } else if (tab == TAB_HOME) {
            loadHomeRows();
        } else if (tab == TAB_GENRES) {
            showPage(GenresFragment.newInstance());
        } else {
            // An unknown tab only logs, so the current content stays on screen.
            Logger.debug();
        }
    }

    private void showPage(Fragment page) {
        // The rows are hidden first so that only the page shows; the new page replaces any page
        // already in the container.
        mHomeRows.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_home_page, page).commit();
    }

    /**
     * The home tab: the featured page's collections, each in its row, continue watching and the
     * watch more list.
     */
    private void loadHomeRows() {
        // Removes any page that an earlier tab or drawer link left in the container, so the rows
        // are what shows.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container_home_page);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
        }
        mHomeRows.setVisibility(View.VISIBLE);
        // The loader stays until the featured page answers; onSuccess switches to the content and
        // onError to the error view.
        showLoaderView();
        mContentRepository.loadFeaturedPage(this, ConfigManager.getInstance().getHref(RelEnum.FEATURED), new LoadCallback<FeaturedPageParser>() {
            @Override
            public void onSuccess(FeaturedPageParser featuredPage) {
                // The answer can arrive after the activity is gone, and fragment transactions on
                // it would then fail, so the result is dropped.
                if (isActivityDestroyed()) {
                    return;
                }
                // One transaction sets every row. Recent and recommended use the same fragment
                // class and are told apart by the second argument.
                FragmentTransaction rows = getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_home_featured, FeaturedFragment.newInstance(featuredPage.getFeatured()))
                        .replace(R.id.container_home_continue_watching, ContinueWatchingFragment.newInstance())
                        .replace(R.id.container_home_recent, RecentFragment.newInstance(featuredPage.getRecent(), "recent"))
                        .replace(R.id.container_home_shortform, ShortformFragment.newInstance(featuredPage.getShortform()));
                // The recommended and popular collections may be absent; their containers are then
                // left as they were, which is empty on a first load.
                if (featuredPage.getRecommended() != null) {
                    rows.replace(R.id.container_home_recommended, RecentFragment.newInstance(featuredPage.getRecommended(), "recommended"));
                }
                if (featuredPage.getPopular() != null) {
                    rows.replace(R.id.container_home_popular, PopularFragment.newInstance(featuredPage.getPopular()));
                }
                // Allows state loss because the answer can arrive after the activity's state is
                // saved, when a plain commit would throw IllegalStateException.
                rows.commitAllowingStateLoss();
                showContentView();
                // Starts only after the featured rows are set, so a failed featured page never
                // loads the watch more list.
                loadWatchMoreRow();
            }

            @Override
            public void onError(Exception e) {
                // The error view's retry comes back through onRetry, which reloads the home tab
                // unless a reloadable page is shown.
                showAndTrackErrorView(ErrorType.HOME_SCREEN_ERROR, e.getMessage());
            }

            @Override
            public void onCancelled() {
                Logger.debug();
            }
        });
    }

    private void loadWatchMoreRow() {
        mContentRepository.loadWatchMoreList(this, new LoadCallback<EditorialCollectionParser>() {
            @Override
            public void onSuccess(EditorialCollectionParser watchMore) {
                if (!isActivityDestroyed()) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_home_watch_more, WatchMoreFragment.newInstance(watchMore.getCollection()))
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(Exception e) {
                // A watch more failure replaces the whole screen with the error view, even though
                // the featured rows have already loaded.
                showAndTrackErrorView(ErrorType.HOME_SCREEN_ERROR, e.getMessage());
            }

            @Override
            public void onCancelled() {
                Logger.debug();
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Retry reloads the page itself only for settings, my videos, or a visible genres page;
        // anything else, including the shows page, falls back to reloading the home tab.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container_home_page);
        if (page instanceof SettingsFragment || page instanceof MyVideosFragment || (page instanceof GenresFragment && page.isVisible())) {
            ((CollectionItemListener) page).reloadContent();
            return;
        }
        showTab(TAB_HOME);
    }

    @Override
    public void onDestroy() {
        // Cancels before super.onDestroy so that no pending load calls back into the activity once
        // it is torn down.
        mContentRepository.cancelRequests();
        super.onDestroy();
    }

    @Override
    public void openFeaturedItem(FeaturedItem featuredItem) {
        gotoPageByType(featuredItem.getItem());
    }

    @Override
    public void onPopularItemClicked(CollectionItem item) {
        gotoPageByType(item.getItem());
    }

    @Override
    public void onRecentItemClicked(CollectionItem item) {
        gotoPageByType(item.getItem());
    }

    @Override
    public void onWatchMoreItemClicked(CollectionItem item) {
        gotoPageByType(item.getItem());
    }

    @Override
    public void onVideoClicked(Video video) {
        gotoPageByType(video);
    }

    @Override
    public void playVideo(Video video) {
        gotoPageByType(video);
    }

    @Override
    public void openContinueWatchingItem(MyVideosItem item) {
        // Continue watching items that are not videos are ignored.
        if (item.getItem() instanceof Video) {
            gotoPageByType((Video) item.getItem());
        }
    }

    @Override
    public void onVideoInfoClicked(Video video) {
        // Uses the class's simple name as the fragment tag.
        VideoInformationDialog.newInstance(video).show(getSupportFragmentManager(), VideoInformationDialog.class.getSimpleName());
    }

    @Override
    public void onDialogShown() {
        Analytics.trackEvent(Analytics.AnalyticsEvent.create(this, "video_information", "shown"));
    }

    @Override
    public void onDialogDismissed() {
        Analytics.trackEvent(Analytics.AnalyticsEvent.create(this, "video_information", "dismissed"));
    }

    @Override
    public void onVideoShareClicked(Video video) {
        // The share gets the show's name only when the video has a show; otherwise it gets null.
        startActivity(WebIntentFactory.createShareIntent(this, video.getShow() == null ? null : video.getShow().getName(),
                video.getName(), video.getLinksHref(RelEnum.SELF)));
    }

    @Override
    public void onHomeSelected() {
        // Closes the drawer, then reloads the home tab from the featured link.
        mDrawerLayout.closeDrawers();
        showTab(TAB_HOME);
    }

    @Override
    public void onCurrentNetworkSelected() {
        // Picking the current network again acts just like picking home.
        onHomeSelected();
    }

    @Override
    public void onNetworkChanged() {
        // A network change also reloads the home tab, so the rows are requested again.
        onHomeSelected();
    }

    /**
     * Opens the page of a front door link picked in the drawer. Pages that are not part of this
     * build yet are not opened.
     */
    @Override
    public void togglePage(String href) {
        // Closes the drawer before checking the href, so it closes even when nothing opens.
        mDrawerLayout.closeDrawers();
        if (href == null) {
            Logger.warn();
            return;
        }
        // The matching index in MY_VIDEOS_RELS is the my videos tab to show; for example the
        // WATCH_LATER link gives tab 2, and -1 means the href is not a my videos link.
        int myVideosTab = -1;
        for (int tab = 0; tab < MY_VIDEOS_RELS.size(); tab++) {
            if (isLink(href, MY_VIDEOS_RELS.get(tab))) {
                myVideosTab = tab;
            }
        }
        // Checked in this order, with my videos after shows, settings and genres and live last; an
        // href matching none of them only logs a warning.
        if (isLink(href, RelEnum.SHOWS)) {
            showPage(HomeShowsFragment.newInstance(href));
        } else if (isLink(href, RelEnum.SETTINGS)) {
            showPage(SettingsFragment.newInstance(href));
        } else if (isLink(href, RelEnum.GENRES)) {
            // Tablets show the genres as a page of the home screen, phones on a screen of their own.
            if (getDeviceForm() == DeviceForm.Tablet) {
                showPage(GenresFragment.newInstance());
            } else {
                gotoGenresPage();
            }
        } else if (myVideosTab >= 0) {
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.container_home_page);
            // A my videos page counts as shown only while the rows are hidden; otherwise a new
            // page is created, opened on the tab asked for.
            if (page instanceof MyVideosFragment && mHomeRows.getVisibility() != View.VISIBLE) {
                // The my videos page is shown: it turns to the tab and loads its tabs again.
                ((MyVideosFragment) page).showTab(myVideosTab);
                ((MyVideosFragment) page).reloadContent();
            } else {
                showPage(MyVideosFragment.newInstance(myVideosTab));
            }
        } else if (isLink(href, RelEnum.LIVE)) {
            gotoLiveStreamsPage();
        } else {
            Logger.warn();
        }
    }

    /**
     * Needs an exact string match with the configured link, so a shows link carrying "?sort=name"
     * does not count as SHOWS. When the config has no link for the rel, the result is false,
     * because href is never null here.
     */
    private static boolean isLink(String href, RelEnum rel) {
        return href.equals(ConfigManager.getInstance().getHref(rel));
    }

    @Override
    public void onGenreSelected(Genre genre) {
        // The genre's self link opens the page of that genre's shows.
        gotoGenreShowsPage(genre.getSelfHref());
    }
}
