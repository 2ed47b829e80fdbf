/*
 * Shows the list at the MORESHOWS link of the show passed in extra "show", hosted in a
 * MoreShowsFragment under a title built from the show's name; a show picked there opens its own
 * page. onCreate only reads the extra. onPostCreate validates it and then builds the toolbar and
 * the fragment, so a missing show leaves the error view and no fragment, and onRetry then does
 * nothing.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;

import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.MoreShowsFragment;
import com.veltavo.discoverygo.interfaces.activity.MoreShowsActivityListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.dsfgo.R;

/**
 * The shows a show's page suggests (extra "show", the show whose MORESHOWS link is listed): hosts
 * a MoreShowsFragment; a show picked opens its page.
 */
public class MoreShowsActivity extends BaseActivity implements MoreShowsActivityListener {
    public static final String BUNDLE_SHOW = "show";

    private Show mShow;
    private MoreShowsFragment mMoreShowsFragment;

    @Override
    protected boolean validateBundles() {
        // mShow is set in onCreate, so this check holds only once onCreate has run, as it has by
        // onPostCreate.
        if (mShow == null) {
            showAndTrackErrorView(ErrorType.MORE_SHOWS_ERROR, "Show bundle is null");
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_shows);
        mShow = getIntent().getParcelableExtra(BUNDLE_SHOW);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles()) {
            return;
        }
        // The toolbar becomes the action bar before its up button and title are set.
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.more_shows_title, mShow.getName()));
        // Kept in a field so that onRetry can reload it; the fragment replaces the container's
        // content on every post-create, recreation included.
        mMoreShowsFragment = MoreShowsFragment.newInstance(mShow.getLinksHref(RelEnum.MORESHOWS));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_more_shows, mMoreShowsFragment).commit();
    }

    @Override
    public void onShowSelected(Show show) {
        gotoShowPage(show);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with this pair of animations instead of the default transition.
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Null when the show was missing, so a retry then leaves the error view in place.
        if (mMoreShowsFragment != null) {
            mMoreShowsFragment.reloadContent();
        }
    }
}
