package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.fragments.home.HomeNavigationFragment;
import com.veltavo.discoverygo.fragments.home.HomeShowsFragment;
import com.veltavo.discoverygo.listeners.activity.FragmentDataListener;
import com.veltavo.discoverygo.listeners.activity.HomeNavigationListener;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

/**
 * The home screen, opened on a tab: 0 home, 1 shows, 2 genres (tablet). Its navigation drawer
 * switches networks and opens the app's pages.
 */
public class HomeActivity extends BaseActivity implements HomeNavigationListener, FragmentDataListener {
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_SORT = "sort";
    public static final int TAB_HOME = 0;
    public static final int TAB_SHOWS = 1;
    private static final String[] SORTS = {"name", "airDate"};

    private DrawerLayout mDrawerLayout;

    @Override
    protected boolean validateBundles() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_home);
        findViewById(R.id.btn_home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_home_navigation, HomeNavigationFragment.newInstance())
                    .commit();
            showTab(getIntent().getIntExtra(EXTRA_TAB, TAB_HOME));
        }
    }

    /**
     * Shows the tab's page. Tabs whose pages are not part of this build show nothing.
     */
    private void showTab(int tab) {
        if (tab == TAB_SHOWS) {
            String showsHref = ConfigManager.getInstance().getHref(RelEnum.SHOWS);
            int sort = getIntent().getIntExtra(EXTRA_SORT, -1);
            if (sort >= 0 && sort < SORTS.length) {
                showsHref += "?sort=" + SORTS[sort];
            }
            showPage(HomeShowsFragment.newInstance(showsHref));
        } else {
            Logger.debug();
        }
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_home_page, page).commit();
    }

    @Override
    public void onHomeSelected() {
        mDrawerLayout.closeDrawers();
        showTab(TAB_HOME);
    }

    @Override
    public void onCurrentNetworkSelected() {
        onHomeSelected();
    }

    @Override
    public void onNetworkChanged() {
        onHomeSelected();
    }

    /**
     * Opens the page of a front door link picked in the drawer. Pages that are not part of this
     * build yet are not opened.
     */
    @Override
    public void togglePage(String href) {
        mDrawerLayout.closeDrawers();
        if (href != null && href.equals(ConfigManager.getInstance().getHref(RelEnum.SHOWS))) {
            showPage(HomeShowsFragment.newInstance(href));
        } else {
            Logger.warn();
        }
    }
}
