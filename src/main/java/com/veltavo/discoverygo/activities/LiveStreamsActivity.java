/*
 * Shows the vertical list of live streams in a fragment and opens the player when one is selected.
 * onCreate sets the layout and, on tablets, a transparent toolbar color. onPostCreate sets up the
 * toolbar if the layout has one, adds the fragment (with slide animations on tablets) and records
 * a page view. Back, the toolbar home button and any touch that reaches the activity all close it
 * with the same animation.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.fragments.livestreams.VerticalLiveStreamsFragment;
import com.veltavo.discoverygo.interfaces.activities.LiveStreamSelectionListener;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public class LiveStreamsActivity extends BaseActivity implements LiveStreamSelectionListener {
    private final String TAG = Logger.getTag(getClass());
    private VerticalLiveStreamsFragment mLiveStreamsFragment;

    /**
     * For BaseActivity
     */
    @Override
    public boolean isChromecastIconAvailable() {
        // The cast icon is offered only on phones.
        return (getDeviceForm() == DeviceForm.Phone);
    }

    @Override
    protected boolean validateBundles() {
        // No extras are needed, so the check in onPostCreate never stops setup.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livestreams);

        if (getDeviceForm() == DeviceForm.Tablet) {
            setThemeColors(getToolbar(), ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles()) {
            Logger.warn();
            return;
        }

        // The layout may lack a toolbar; then no action bar is set, but the fragment is still
        // added.
        if (getToolbar() != null) {
            setSupportActionBar(getToolbar());

            if (getSupportActionBar() == null) {
                throw new NullPointerException("Toolbar is missing");
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The title text is upper-cased with the default locale.
            getSupportActionBar().setTitle(getResources().getString(R.string.vertical_livestreams_watch_live_tv).toUpperCase());
        }

        mLiveStreamsFragment = VerticalLiveStreamsFragment.newInstance();
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (getDeviceForm() == DeviceForm.Tablet) {
            // Enter, exit, pop-enter and pop-exit animations, applied on tablets only.
            fragmentTransaction.setCustomAnimations(
                    R.anim.pull_in_left,
                    R.anim.push_out_right,
                    R.anim.pull_in_right,
                    R.anim.push_out_left);
        }

        // replace keeps a single fragment in the container, and the field holds the same instance
        // for onRetry.
        fragmentTransaction.replace(R.id.container_livestreams, mLiveStreamsFragment);
        fragmentTransaction.commit();

        // Tracked each time onPostCreate runs, including when the activity is recreated.
        Analytics.trackPageView(this, getString(R.string.analytics_pageview_live), getString(R.string.analytics_screentype_live), null);
    }

    @Override
    public void onDestroy() {
        Logger.debug();

        mLiveStreamsFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //If home is selected, simply do backbutton logic
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // Nothing happens when the fragment is gone, e.g. after onDestroy.
        if (mLiveStreamsFragment != null) {
            mLiveStreamsFragment.reloadContent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumes reach here and close the screen.
        onBackPressed();
        return true;
    }

    /**
     * For LiveStreamSelectionListener
     */
    @Override
    public final void onLiveStreamItemSelected(LiveStream stream) {
        // Opens the player for the selected stream, with false as the model's second argument.
        gotoVideoPlayerPage(new LiveVideoPlayerViewModel(stream, false));
    }

}
