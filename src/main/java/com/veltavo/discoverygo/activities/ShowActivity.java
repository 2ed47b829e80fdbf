/*
 * Shows one show's page and routes the show page's actions to other screens. onCreate copies the
 * show href, show id, season id and extras href from the launch intent into fields. onPostCreate
 * checks that an href or an id is present, sets up the action bar, and places a ShowFragment built
 * from those four values into the container. On tablets the action bar gets a custom toolbar with
 * a cast button and an affiliate logo; on phones it gets a plain logo and an affiliate menu. The
 * ShowListener methods open video, player, show and more-shows screens, show a description dialog
 * and change My Videos. onRetry reloads the fragment kept in mShowFragment.
 */
package com.veltavo.discoverygo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerTabletActivity;
import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.controls.intents.WebIntentFactory;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.interfaces.listeners.ShowListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;

import java.util.HashMap;

public class ShowActivity extends BaseActivity implements ShowListener {

    /////////////
    // Members //
    ////////////

    private final String TAG = Logger.getTag(getClass());

    // Public Constants //
    public static final String BUNDLE_SEASON_ID = "season_id";
    /**
     * Key for the extras href, which is read into mShowExtraHref and passed on to ShowFragment.
     */
    public static final String BUNDLE_EXTRAS_HREF = "clips";
    public static final String BUNDLE_EXTRAS_CATEGORIES_HREF = "clips_categories";
    /**
     * followOnTwitter appends a bare screen name to this prefix.
     */
    public static final String URL_INTENT_FOLLOW = "https://twitter.com/intent/follow?screen_name=";
    public static final String BUNDLE_SHOW_HREF = "show_href";
    public static final String BUNDLE_SHOW_ID = "show_id";

    // Private Members //
    private String mShowHref;
    /**
     * Only one of mShowHref and mShowId must be non-blank for validateBundles to pass; both are
     * handed to ShowFragment as they are.
     */
    private String mShowId;
    private String mSeasonId;
    private String mShowExtraHref;

    /**
     * Set in onPostCreate and cleared in onDestroy; onRetry shows an error view while it is null.
     */
    private ShowFragment mShowFragment;

    //////////////////////
    // ShowActivity API //
    //////////////////////

    /**
     * Checks that either a show href or a show id was passed in
     */
    @Override
    protected boolean validateBundles() {
        Logger.logEnter();
        // Whitespace-only strings count as empty. For example, an href of "  " with an id of "123"
        // passes, and the error view is shown only when both values are blank.
        if (mShowHref == null || TextUtils.getTrimmedLength(mShowHref) == 0) {
            if (mShowId == null ||
                    TextUtils.getTrimmedLength(mShowId) == 0) {
                showAndTrackErrorView(ErrorType.SHOWS_ERROR, "Show Href and Show id bundles are both null or empty");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        // Read the show bundles
        Bundle extras = getIntent().getExtras();
        // With no extras every field stays null, so validateBundles fails later in onPostCreate.
        if (extras != null) {
            mShowHref = extras.getString(BUNDLE_SHOW_HREF);
            mShowId = extras.getString(BUNDLE_SHOW_ID);
            mSeasonId = extras.getString(BUNDLE_SEASON_ID);
            mShowExtraHref = extras.getString(BUNDLE_EXTRAS_HREF);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The affiliate menu is only shown on phones
        if (getDeviceForm() == DeviceForm.Phone) {
            // Tablets build no affiliate menu because their affiliate logo sits in the custom
            // toolbar set up in onPostCreate.
            createMenuForAffiliate(menu, false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Prepare the menu, not every menu item is enabled always
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (getDeviceForm() == DeviceForm.Phone) {
            prepareMenuWithAffiliate();
        }

        // Returning true always, whatever the superclass returned, keeps the menu displayed.
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has filled the fields. On failure, setup stops before the toolbar or
        // the fragment is created.
        if (!validateBundles()) {
            Logger.error();
            return;
        }

        // Setup the toolbar and action bar
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null)
            throw new NullPointerException("Toolbar is missing");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title text is hidden; the logo or the custom view fills the bar instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try {
                // The root view serves only as the parent for layout parameters, since inflate is
                // called with attachToRoot false.
                ViewGroup group = (ViewGroup) findViewById(android.R.id.content).getRootView();
                View customView = LayoutInflater.from(this)
                        .inflate(R.layout.toolbar_show, group, false);

                // Match-parent width makes the custom toolbar span the whole action bar.
                final ActionBar.LayoutParams toolbarLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                getSupportActionBar().setCustomView(customView, toolbarLayoutParams);

                MediaRouteButton mediaRouteButton = (MediaRouteButton) customView.findViewById(R.id.btn_media_router);
                addMediaRouterButton(mediaRouteButton);

                // mSignedInAffiliate and mAffiliateImageUrl are inherited fields, so other code in
                // the class hierarchy sees these values too.
                mSignedInAffiliate = AffiliateManager.getInstance().getSignedInAffiliate(this);

                // Add affiliate images to this
                if (mSignedInAffiliate != null) {
                    mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();
                    ImageView imgAffiliate = (ImageView) customView.findViewById(R.id.img_affiliate);
                    // With an empty logo URL the image stays unset and gets no click handler.
                    if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                        ImageLoader.loadImageSimple(this, mAffiliateImageUrl, imgAffiliate);
                        imageAffiliateClickHandler(imgAffiliate);
                    }
                }
            } catch (Exception ex) {
                new StringBuilder("Failed to inflate proper toolbar layout: ").append(ex.getMessage());
                Logger.error();
                return;
            }
        } else {
            setLogo();
        }

        mShowFragment = ShowFragment.newInstance(mShowHref, mShowId, mSeasonId, mShowExtraHref);
        // replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_show, mShowFragment).commit();
    }

    @Override
    public void onDestroy() {
        Logger.logEvent();

        // Release the fragment
        mShowFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow runs the same path as the hardware back button, including the task-root
        // check.
        if (id == android.R.id.home) {
            // Manually handle the big back arrow press to mimic just pressing
            //+ the phone's back button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////
    // ShowListener Interfaces //
    /////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final void followOnTwitter(final Show show) {
        final HashMap<String, Object> eventParam = new HashMap<>();
        // The target URL parameter is the Twitter username and hashtag joined by a space, e.g.
        // "name #tag".
        eventParam.put(getString(R.string.analytics_dlv_utc_time_offset), TimeUtils.getUtcTimeOffset());
        eventParam.put(getString(R.string.analytics_dlv_target_url), String.format("%s %s",
                show.getTwitter().getUsername(), show.getTwitter().getHashtag()));
        Analytics.trackEvent(this, getString(R.string.analytics_t_facebook_like), eventParam);

        // Launch intent for twitter
        String shareUrl = show.getTwitter().getUsername();
        if (shareUrl != null && shareUrl.startsWith("http")) {
            int lastSlashIndex = shareUrl.lastIndexOf('/');
            if (lastSlashIndex > 0) {
                shareUrl = shareUrl.substring(lastSlashIndex + 1);
            }
        }
        startActivity(WebIntentFactory.createWebIntent(URL_INTENT_FOLLOW + shareUrl));
    }

    @Override
    public final void showInformationDialog(Show show) {
        // The dialog has no title bar, shows only the show description, and closes from its close
        // button or from a tap outside.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_information);
        dialog.setCanceledOnTouchOutside(true);
        ((ImageView) dialog.findViewById(R.id.dialog_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView episodeDescription = (TextView) dialog.findViewById(R.id.txt_episode_desc);
        episodeDescription.setText(show.getDescription());
        dialog.show();
    }

    @Override
    public final void openVideoPage(Video video) {
        // A null video shows the shows error view instead of opening a page.
        if (video != null)
            startActivity(IntentFactory.createVideoIntent(this, video));
        else
            showAndTrackErrorView(ErrorType.SHOWS_ERROR, null, null);
    }

    @Override
    public final void playVideo(Video video) {
        // Unlike openVideoPage there is no null check here, so the video and its show must be
        // non-null. The up-next list is more episodes of the same show, identified by the show id.
        gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, false,
            VodVideoPlayerViewModel.UpNextType.MOREEPISODES,
            video.getShow().getId()));
    }

    @Override
    public final void openPreviewPlayer(Show show, Video video) {
        Intent intent = null;
        // Tablets get the show as an extra as well as the video; phones get only the video.
        switch (DeviceFormUtil.getDeviceForm(this)) {
            case Tablet:
                intent = new Intent(this, PreviewVideoPlayerTabletActivity.class);
                intent.putExtra("preview_show", show);
                break;
            case Phone:
                intent = new Intent(this, PreviewVideoPlayerPhoneActivity.class);
                break;
        }
        intent.putExtra("preview_video", video);
        startActivity(intent);
    }

    @Override
    public final void addToMyVideos(Video video) {
        // A null video is ignored without any error; the new item is created with 0.0f as its
        // second argument.
        if (video != null)
            MyVideosManager.getInstance().addVideo(this, new MyVideosItem(video, 0.0f));
    }

    @Override
    public final void removeFromMyVideos(Video video) {
        // Removal is keyed by the video id, not by the video object.
        if (video != null)
            MyVideosManager.getInstance().removeVideo(video.getId());
    }

    @Override
    public final void openMoreShows(Show show) {
        Bundle bundle = new Bundle();
        // The show is passed as a parcelable under "show", and the new screen opens with custom
        // enter and exit animations.
        bundle.putParcelable("show", show);
        Intent intent = new Intent(this, MoreShowsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public final void openShowPage(Show show) {
        gotoShowPage(show);
    }

    @Override
    public void onBackPressed() {
        // We only allow you to navigate back at the top level of this
        //+ Activity-launched app
        if (!isTaskRoot()) {
            super.finish(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            gotoHomePage();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // Reloads the existing fragment rather than rebuilding it; without one, the shows error
        // view is shown.
        if (mShowFragment != null)
            mShowFragment.reloadContent();
        else {
            showAndTrackErrorView(ErrorType.SHOWS_ERROR, "Fragment missing");
        }
    }

}
