/*
 * Hosts a GenresFragment that lists genres, under a toolbar titled with the upper-cased browse
 * string. When the fragment reports a chosen genre, onGenreSelected tracks an analytics page view
 * and opens that genre's shows page using its self href. onRetry asks the fragment to reload.
 */
package com.veltavo.discoverygo.activities.genres;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.interfaces.listeners.GenresListener;
import com.veltavo.discoverygo.fragments.home.GenresFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;

public class GenresActivity extends BaseActivity implements GenresListener
{
    private String TAG = Logger.getTag(getClass());

    private GenresFragment mGenresFragment;



    @Override
    public boolean validateBundles()
    {
        // The screen needs no extras, so validation always passes.
        return true;
    }



    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_genres);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        createMenuForAffiliate(menu, false);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        prepareMenuWithAffiliate();
        return true;
    }



    @Override
    public void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if(!validateBundles())
        {
            Logger.error();
            return;
        }

        setSupportActionBar(getToolbar());

        if(getSupportActionBar() == null)
        {
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // toUpperCase uses the device's default locale.
        getSupportActionBar().setTitle(getResources().getString(R.string.browse).toUpperCase());

        mGenresFragment = GenresFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.container_genres, mGenresFragment)
            .commit();
    }



    @Override
    public void onDestroy()
    {
        Logger.debug();

        mGenresFragment = null;

        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItemId = item.getItemId();

        if(menuItemId == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onBackPressed()
    {
        // Back and Up both close the screen with the pull-in / push-out animation pair.
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);
    }



    @Override
    public void onRetry()
    {
        Logger.info();
        super.onRetry();

        // Before onPostCreate adds the fragment, a retry does nothing beyond the base class.
        if(mGenresFragment != null)
        {
            mGenresFragment.reloadContent();
        }
    }



    @Override
    public final void onGenreSelected(final Genre genre)
    {
        Affiliate affiliate = AffiliateManager.getInstance().getSignedInAffiliate(this);
        // The page name joins the parts with no separator. For example, affiliate code "ABC",
        // pageview string "P:" and genre "Nature" give "ABCP:Nature". With no signed-in affiliate
        // it starts with the pageview string.
        String pageName = affiliate == null ? "" : affiliate.getCode();
        pageName += getString(R.string.analytics_pageview_genres);
        pageName += genre.getName();

        String category = getString(R.string.analytics_screentype_genre_hub);

        Analytics.trackPageView(this, pageName, category, null);

        // Opens the shows page using the genre's self href.
        gotoGenreShowsPage(genre.getSelfHref());
    }

}
