package com.veltavo.discoverygo.activities.signin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.fragments.signin.AffiliateSignInWebViewFragment;
import com.veltavo.discoverygo.interfaces.activity.SignInActivityListener;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

/**
 * Base of the sign-in screens: the TV provider list, then the picked provider's sign-in page in
 * its place (back returns to the list). Once the provider has signed the user in, the screen
 * closes, back to where sign-in began, and plays the video that asked for sign-in, if any.
 */
public abstract class SignInActivity extends BaseActivity implements SignInActivityListener {
    /** Extra: sign-in was opened from the roadblock page, to which the tablet's close returns. */
    public static final String EXTRA_SIGN_IN_ROADBLOCK_INITIATED = "sign_in_roadblock_initiated";

    protected boolean mIsSignInRoadBlockInitiated;
    private IVideoPlayerViewModel mPendingVideoPlayerViewModel;

    @Override
    protected boolean validateBundles() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getDeviceForm() == DeviceForm.Tablet ? R.layout.activity_sign_in_tablet : R.layout.activity_sign_in_phone);
        mIsSignInRoadBlockInitiated = getIntent().getBooleanExtra(EXTRA_SIGN_IN_ROADBLOCK_INITIATED, false);
        mPendingVideoPlayerViewModel = getIntent().getParcelableExtra(EXTRA_VIDEO_PLAYER_VIEW_MODEL);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setGoBackVisible(getSupportFragmentManager().getBackStackEntryCount() > 0);
            }
        });
    }

    /**
     * Loads the provider list again after its error.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.container_sign_in_affiliates);
        if (list instanceof CollectionItemListener) {
            ((CollectionItemListener) list).reloadContent();
        }
    }

    /**
     * Shows whether back returns to the provider list; the tablet shows its go-back button.
     */
    protected void setGoBackVisible(boolean isVisible) {
    }

    /**
     * Opens the provider's sign-in page: the page fragment takes the list's place, gets the
     * provider and loads the provider's authorize link.
     */
    @Override
    public void onAffiliateSelected(Affiliate affiliate) {
        Logger.info();
        AffiliateSignInWebViewFragment fragment = AffiliateSignInWebViewFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_sign_in_affiliates, fragment)
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        fragment.mAffiliate = affiliate;
        fragment.mWebView.loadUrl(AuthManager.getInstance().buildAuthUrl(affiliate.getLinksHref(RelEnum.AUTHORIZE)));
    }

    @Override
    public void onAffiliateSignedIn(Affiliate affiliate) {
        Logger.info();
        if (mPendingVideoPlayerViewModel != null) {
            gotoVideoPlayerPageAfterSignIn(mPendingVideoPlayerViewModel);
        }
        finish();
    }

    @Override
    protected void gotoVideoPlayerPageAfterSignIn(IVideoPlayerViewModel videoPlayerViewModel) {
        gotoVideoPlayerPage(videoPlayerViewModel);
    }
}
