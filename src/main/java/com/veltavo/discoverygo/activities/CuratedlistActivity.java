/*
 * Hosts one curated list. onCreate reads the list href from the launching intent, and onPostCreate
 * checks it and sets up the toolbar; on tablets the toolbar also gets a custom view holding a
 * media route button. It then places a CuratedlistFragment built from that href into the
 * container. The fragment reports back through the listener methods: onCuratedlistLoaded stores
 * the loaded list, which onItemClick later needs for the list id when opening a video. The video
 * callbacks add to, remove from, or play through MyVideosManager and IntentFactory, and retry
 * reloads the fragment's content.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.CuratedlistFragment;
import com.veltavo.discoverygo.listeners.activities.CuratedlistActivityListener;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public class CuratedlistActivity extends BaseActivity implements CuratedlistActivityListener {
    /**
     * Extra key under which callers pass the href string; onCreate reads it with getString.
     */
    public static final String BUNDLE_CURATEDLIST_HREF = "curatedlist_href";

    /**
     * Set only by onCuratedlistLoaded; onItemClick reads its id, so a video item click relies on
     * the fragment having reported the loaded list first.
     */
    private Curatedlist mCuratedlist;

    private String mCuratedlistHref;
    private CuratedlistFragment mCuratedlistFragment;
    private String TAG = Logger.getTag(getClass());

    @Override
    protected boolean validateBundles() {
        Logger.logEnter();

        // Rejects a missing extra and a value that is empty after trimming, e.g. "   " has trimmed
        // length 0 and fails; the error view is shown and onPostCreate stops before creating the
        // fragment.
        if (mCuratedlistHref == null || TextUtils.getTrimmedLength(mCuratedlistHref) == 0) {
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "Curatedlist Href bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curatedlist);

        // Extras may be absent entirely, in which case the href stays null and validation in
        // onPostCreate fails.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mCuratedlistHref = b.getString(BUNDLE_CURATEDLIST_HREF);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs here rather than in onCreate, so the href read in onCreate is already set when it
        // is checked.
        if (!validateBundles()) {
            Logger.warn();
            return;
        }

        setSupportActionBar(getToolbar());

        // A null action bar after setSupportActionBar means the layout gave no toolbar, and the
        // calls below need one, so it fails early with a message.
        if (getSupportActionBar() == null) {
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Only tablets get the custom toolbar view; phones keep the plain action bar.
        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try {
                View toolbarChromecastLayout = LayoutInflater.from(this).inflate(R.layout.toolbar_curatedlist, null, false);

                // Wrap-content size with Gravity.END pins the inflated layout to the trailing edge
                // of the toolbar.
                getSupportActionBar().setCustomView(toolbarChromecastLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END));
                addMediaRouterButton((MediaRouteButton) toolbarChromecastLayout.findViewById(R.id.btn_media_router));
            } catch (Exception e) {
                new StringBuilder("Failed to inflate proper toolbar layout: ").append(e.getMessage());
                Logger.warn();
                showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, e.getMessage());
                return;
            }
        }

        mCuratedlistFragment = CuratedlistFragment.newInstance(mCuratedlistHref);
        // replace keeps exactly this fragment in the container; onRetry later calls reloadContent
        // on the same instance kept in mCuratedlistFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_curatedlist, mCuratedlistFragment).commit();
    }

    @Override
    public void onDestroy() {
        Logger.debug();

        // Drops the fragment reference, so a retry after this point reports a missing fragment
        // instead of reloading.
        mCuratedlistFragment = null;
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

    /**
     * For CuratedlistActivityListener
     */
    @Override
    public final void onItemClick(CuratedlistItem item) {
        // The list item wraps a ContentModel; only a Video opens the player, and every other type
        // is routed by its type.
        ContentModel curatedlistItem = item.getItem();

        if (curatedlistItem instanceof Video) {
            // The false flag and the CURATEDLIST up-next type, together with the list id set
            // below, tie playback to this list.
            VodVideoPlayerViewModel model = new VodVideoPlayerViewModel((Video) curatedlistItem, false, VodVideoPlayerViewModel.UpNextType.CURATEDLIST);
            model.setCuratedlistId(mCuratedlist.getId());

            gotoVideoPlayerPage(model);
        } else {
            gotoPageByType(item.getItem());
        }
    }

    @Override
    public final void onVideoClick(Video video) {
        if (video != null) {
            // Adds the video to MyVideos with 0f as the item's second value; a null video is
            // ignored.
            MyVideosManager.getInstance().addVideo(CuratedlistActivity.this, new MyVideosItem(video, 0f));
        }
    }

    @Override
    public final void onVideoLongClick(Video video) {
        if (video != null) {
            MyVideosManager.getInstance().removeVideo(video.getId());
        }
    }

    @Override
    public final void onVideoAction(Video video) {
        if (video != null) {
            startActivity(IntentFactory.createVideoIntent(this, video));
        } else {
            // A null video has nothing to play, so the curated list error view is shown instead.
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide animation; the toolbar home button also goes through here.
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // The fragment is null if onPostCreate stopped early or after onDestroy; in that case
        // retrying shows the error again.
        if (mCuratedlistFragment != null) {
            mCuratedlistFragment.reloadContent();
        } else {
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "Fragment missing");
        }
    }

    @Override
    public final void onCuratedlistLoaded(Curatedlist curatedlist) {
        mCuratedlist = curatedlist;
    }


}
