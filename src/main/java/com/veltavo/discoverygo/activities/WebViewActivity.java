/*
 * Shows a web page inside one of three web view fragments, chosen by the page-type extra. onCreate
 * reads the page type, href and optional anchor. onPostCreate rejects a blank href, sets up an
 * action bar whose title updateTitle can change, and adds the fragment to the container. On
 * tablets the action bar also gets a custom toolbar with a cast button. Back presses step through
 * the web view's history before finishing, and onRetry reloads the fragment kept in
 * mWebViewFragment.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.SupportPageFragment;
import com.veltavo.discoverygo.fragments.support.UrlWebViewFragment;
import com.veltavo.discoverygo.fragments.support.ZoomableWebViewFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.interfaces.activity.IWebViewActivityListener;
import com.veltavo.discoverygo.interfaces.listeners.Retryable;
import com.veltavo.dsfgo.R;

/**
 * Hosts a web view fragment chosen by the page type bundle
 */
public class WebViewActivity extends BaseActivity implements Retryable, IWebViewActivityListener {

    ////////////
    // Enums //
    ///////////

    public enum PageType {
        /**
         * GENERIC opens a UrlWebViewFragment, SUPPORT_PAGE a SupportPageFragment that also takes
         * the anchor, and NIELSEN a ZoomableWebViewFragment.
         */
        GENERIC, NIELSEN, SUPPORT_PAGE
    }

    /////////////
    // Members //
    ////////////

    private String TAG = Logger.getTag(getClass());

    // Public Constants //
    public static final String BUNDLE_PAGE_TYPE = "page_type";
    public static final String BUNDLE_HREF = "href";
    /**
     * Only the SUPPORT_PAGE fragment receives the anchor value.
     */
    public static final String BUNDLE_HREF_ANCHOR = "href_anchor";

    // Private Variables //
    private PageType mWebViewPageType;
    private String mHref;
    private String mHrefAnchor;

    /**
     * Set in onPostCreate and cleared in onDestroy. Both onBackPressed and onRetry check it for
     * null.
     */
    private BaseWebViewFragment mWebViewFragment;

    /////////////////////
    // WebViewActivity API //
    ////////////////////

    /**
     * Checks that an href was passed in
     */
    @Override
    protected boolean validateBundles() {
        Logger.logEnter();
        // Whitespace-only hrefs count as missing and show the unknown-application error view.
        if (mHref == null || mHref.trim().isEmpty()) {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Href bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The page type is stored as a serializable enum, so it is read with get and cast
            // rather than with a typed getter.
            mWebViewPageType = (PageType) extras.get(BUNDLE_PAGE_TYPE);
            mHref = extras.getString(BUNDLE_HREF);
            mHrefAnchor = extras.getString(BUNDLE_HREF_ANCHOR);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles()) {
            Logger.error();
            return;
        }

        // Setup the toolbar and action bar
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null)
            throw new NullPointerException("Toolbar is missing");
        // The title starts empty but stays displayed, so updateTitle can fill it in later.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try {
                // Inflated without a parent; the layout parameters are supplied when the view is
                // set as the custom view.
                View customView = LayoutInflater.from(this).inflate(R.layout.toolbar_webview, null, false);

                // Wrap-content size with END gravity keeps the custom toolbar at the end side of
                // the bar, leaving room for the title.
                final ActionBar.LayoutParams toolbarLayoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.END);
                getSupportActionBar().setCustomView(customView, toolbarLayoutParams);

                MediaRouteButton mediaRouteButton = (MediaRouteButton) customView.findViewById(R.id.btn_media_router);
                addMediaRouterButton(mediaRouteButton);
            } catch (Exception ex) {
                new StringBuilder("Failed to inflate proper toolbar layout: ").append(ex.getMessage());
                // Any failure while building the tablet toolbar ends setup with the error view, and
                // no web view fragment is added.
                Logger.error();
                showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, ex.getMessage());
                return;
            }
        }

        // Select which web view fragment we are going to use based on the
        //+ bundle
        switch (mWebViewPageType) {
            case GENERIC:
                mWebViewFragment = UrlWebViewFragment.newInstance(mHref);
                break;
            case SUPPORT_PAGE:
                mWebViewFragment = SupportPageFragment.newInstance(mHref, mHrefAnchor);
                break;
            case NIELSEN:
                mWebViewFragment = ZoomableWebViewFragment.newInstance(mHref);
                break;
        }

        // Init the web view fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container_webview, mWebViewFragment).commit();
    }

    @Override
    public void onDestroy() {
        Logger.logEvent();

        // Release the fragment
        mWebViewFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Manually handle the big back arrow press to mimic just pressing the
        //+ phone's back button
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////
    // IWebViewActivityListener API //
    ///////////////////////////

    @Override
    public final void updateTitle(String title) {
        // The action bar may not exist yet, or setup may have returned early, so a title update is
        // skipped rather than failing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Let the web view go back in its own history first
        boolean didWebViewGoBack = false;
        // Each press goes back one page while the web view has history; only when it has none, or
        // there is no fragment or web view, does the activity finish. Unlike ShowActivity, it
        // never redirects to the home page.
        if (mWebViewFragment != null) {
            if (mWebViewFragment.mWebView != null && mWebViewFragment.mWebView.canGoBack()) {
                mWebViewFragment.mWebView.goBack();
                didWebViewGoBack = true;
            }
        }

        // Standard Android Activity-launched back press
        if (!didWebViewGoBack)
            super.finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        if (mWebViewFragment != null) {
            // Reloads the current fragment's content; without a fragment, the unknown-application
            // error view is shown.
            mWebViewFragment.reloadContent();
        } else {
            showAndTrackErrorView(ErrorType.UNKNOWN_APPLICATION_ERROR, "Fragment missing");
        }
    }

}
