/*
 * Lists the shows of one genre, identified by an href passed in the intent extras. onCreate reads
 * the href and onPostCreate validates it, then sets up the toolbar: a custom view with name, logo
 * and cast button on tablets, or a plain title with logo on phones. onPostCreate then adds a
 * GenreShowsFragment built from the href. The fragment calls back through onGenreLoaded, which
 * fills in the title or the custom toolbar views, and onShowSelected, which opens the show page.
 * onRetry asks the fragment to reload.
 */
package com.veltavo.discoverygo.activities.genres;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.interfaces.activity.GenreShowsActivityListener;
import com.veltavo.discoverygo.fragments.GenreShowsFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

public class GenreShowsActivity extends BaseActivity implements GenreShowsActivityListener
{
    private String TAG = Logger.getTag(getClass());

    /**
     * Extra key for the genre href. A missing or empty value makes validateBundles show the error
     * view.
     */
    public static final String BUNDLE_GENRE_HREF = "genre_href";

    private String mGenreHref;
    private Genre mGenre;
    private ImageView mGenreLogoImageView;
    private TextView mGenreNameTextView;
    private GenreShowsFragment mGenreShowsFragment;



    @Override
    public boolean validateBundles()
    {
        Logger.info();

        // On failure onPostCreate stops before the toolbar and fragment are set up, so
        // mGenreShowsFragment stays null.
        if(mGenreHref == null || mGenreHref.isEmpty())
        {
            showAndTrackErrorView(ErrorType.GENRES_ERROR, "Genre Href bundle is null or empty");
            return false;
        }

        return true;
    }



    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_genre_shows);

        // Without extras mGenreHref stays null, and validateBundles reports it in onPostCreate.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            mGenreHref = bundle.getString(BUNDLE_GENRE_HREF);
        }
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
            // Stops with an exception if the layout supplies no toolbar, since every later step
            // uses the action bar.
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Tablets hide the standard title and show the custom layout, whose name and logo views
        // onGenreLoaded fills in later.
        if(getDeviceForm() == DeviceForm.Tablet)
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try
            {
                View customToolbarLayout = LayoutInflater.from(this).inflate(R.layout.toolbar_genre_shows, null, false);
                getSupportActionBar().setCustomView(customToolbarLayout);

                mGenreNameTextView = (TextView) customToolbarLayout.findViewById(R.id.txt_genre_name);
                mGenreLogoImageView = (ImageView) customToolbarLayout.findViewById(R.id.img_genre_logo);

                MediaRouteButton mediaRouteButton = (MediaRouteButton) customToolbarLayout.findViewById(R.id.btn_media_router);
                addMediaRouterButton(mediaRouteButton);
            }
            catch(Exception e)
            {
                // A failed tablet toolbar setup returns before the fragment is added, leaving
                // mGenreShowsFragment null.
                Logger.error();
                return;
            }
        }
        else
        {
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // The fragment loads the genre from the href and reports back through the listener methods
        // below.
        mGenreShowsFragment = GenreShowsFragment.newInstance(mGenreHref);
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.container_genre_shows, mGenreShowsFragment)
            .commit();
    }



    @Override
    public void onDestroy()
    {
        Logger.debug();

        mGenreShowsFragment = null;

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
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }



    @Override
    public final void onShowSelected(final Show show)
    {
        gotoShowPage(show);
    }



    @Override
    public final void onGenreLoaded(final Genre genre)
    {
        mGenre = genre;

        // Phones with an action bar show the genre name as the title. Every other case writes to
        // the custom toolbar views that onPostCreate creates on tablets.
        if(getSupportActionBar() != null && getDeviceForm() == DeviceForm.Phone)
        {
            getSupportActionBar().setTitle(mGenre.getName());
        }
        else
        {
            mGenreNameTextView.setText(mGenre.getName());

            String genreLogoUrl = mGenre.getLogoGreyscaleUrl();
            // The logo view is hidden when there is no greyscale URL, so no empty slot is left in
            // the toolbar.
            if(!TextUtils.isEmpty(genreLogoUrl))
            {
                mGenreLogoImageView.setVisibility(View.VISIBLE);

                ImageLoader.loadImageSimple(this, genreLogoUrl, mGenreLogoImageView);
            }
            else
            {
                mGenreLogoImageView.setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onRetry()
    {
        super.onRetry();

        // The fragment is null when onPostCreate stopped early, so the retry shows the error view
        // again.
        if(mGenreShowsFragment != null)
        {
            mGenreShowsFragment.reloadContent();
        }
        else
        {
            showAndTrackErrorView(ErrorType.GENRES_ERROR, "Fragment missing");
        }
    }

}
