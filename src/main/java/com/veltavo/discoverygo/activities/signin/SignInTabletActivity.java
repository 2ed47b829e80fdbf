/*
 * Tablet sign-in screen. After the base SignInActivity setup and the bundle check, it puts a new
 * AffiliatesSignInFragment into container_sign_in_affiliates. It then styles the header with the
 * theme toolbar colour and sets the sign-in title text. The close and go-back buttons both call
 * onClick. Close opens the roadblock web view only when Chromecast is enabled and the sign-in came
 * from a roadblock; otherwise it finishes. setGoBackVisible uses the go-back button found here, so
 * it needs onPostCreate to have finished first.
 */
package com.veltavo.discoverygo.activities.signin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.fragments.signin.AffiliatesSignInFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.ThemeColors;
import com.veltavo.dsfgo.R;

public class SignInTabletActivity extends SignInActivity implements View.OnClickListener {

    private String TAG = Logger.getTag(getClass());

    //region Fragment
    private AffiliatesSignInFragment mSignInTabletFragment;
    //endregion

    //region Header views
    private RelativeLayout mSignInToolBarContainer;
    private TextView mHeaderTextView;
    private ImageButton mGoBackButton;
    //endregion

    //region Activity lifecycle
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        /**
         * Validate we at least somewhat expected params.
         */
        if (!validateBundles()) {
            Logger.warn();
            return;
        }

        // The fragment is committed before the header views are set up; the views below come from
        // the activity layout, not the fragment.
        mSignInTabletFragment = AffiliatesSignInFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_sign_in_affiliates, mSignInTabletFragment)
                .commit();


        ((ImageButton) findViewById(R.id.btn_sign_in_close)).setOnClickListener(this);

        mSignInToolBarContainer = findViewById(R.id.container_header_layout);
        mHeaderTextView = findViewById(R.id.tv_sign_in_to_watch_full_episodes);

        // The header colour comes from ThemeColors rather than from the layout, and the top
        // padding comes from a dimension resource.
        mSignInToolBarContainer.setBackgroundColor(ThemeColors.getSignInToolbarColor());
        mSignInToolBarContainer.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.signin_toolbar_container_top_padding),
                0, 0);

        mHeaderTextView.setText(getString(R.string.sign_in_coppa_title));

        mGoBackButton = findViewById(R.id.btn_sign_in_go_back);
        // The same listener serves the close button, and onClick tells the two apart by view id.
        mGoBackButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        Logger.logExit();

        mSignInTabletFragment = null;
        mGoBackButton = null;

        super.onDestroy();
    }
    //endregion

    //region View.OnClickListener implementation
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_in_close:
                // mIsSignInRoadBlockInitiated comes from SignInActivity; both it and the
                // Chromecast setting must be true to go back to the roadblock web view.
                if (DiscoveryApplication.getInstance().isChromecastEnabled() &&
                        mIsSignInRoadBlockInitiated) {
                    // Passes false, while RoadBlockActivity.finishRoadBlock passes true to the
                    // same call.
                    gotoRoadBlockWebViewActivity(false);
                } else {
                    finish();
                }
                break;

            case R.id.btn_sign_in_go_back:
                // Go-back uses the normal back handling, so SignInActivity decides what back does.
                onBackPressed();
                break;
        }
    }
    //endregion

    @Override
    protected final void setGoBackVisible(boolean isVisible) {
        super.setGoBackVisible(isVisible);
        // mGoBackButton is null before onPostCreate finishes, after an early return there, and
        // after onDestroy, so calling this at those times throws.
        mGoBackButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
