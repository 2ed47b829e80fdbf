/*
 * Phone sign-in screen. After the base SignInActivity setup and the bundle check, it sets the
 * toolbar as the action bar, titles it with the sign-in text and puts a new SignInPhoneFragment
 * into container_sign_in_affiliates.
 */
package com.veltavo.discoverygo.activities.signin;

import android.os.Bundle;
import android.widget.TextView;

import com.veltavo.discoverygo.fragments.signin.SignInPhoneFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public class SignInPhoneActivity extends SignInActivity {

    private String TAG = Logger.getTag(getClass());

    //region Fragment
    private SignInPhoneFragment mSignInPhoneFragment;
    //endregion

    //region Header views
    private TextView mSignInToolbarTitleTextView;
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

        setSupportActionBar(getToolbar());

        if (getSupportActionBar() == null) {
            // getToolbar must return a toolbar from the layout; without one, setup stops with this
            // exception.
            throw new NullPointerException("Toolbar is missing");
        }

        mSignInToolbarTitleTextView = findViewById(R.id.txt_signin);
        // The right padding matches the navigation icon's width so that the title is offset on
        // both sides. The toolbar must have a navigation icon here, or getNavigationIcon returns
        // null and this call throws.
        mSignInToolbarTitleTextView.setPadding(0, 0,
                getToolbar().getNavigationIcon().getIntrinsicWidth(), 0);
        mSignInToolbarTitleTextView.setText(getString(R.string.sign_in_coppa_title));

        mSignInPhoneFragment = SignInPhoneFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_sign_in_affiliates, mSignInPhoneFragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        Logger.logExit();

        // Dropping the fragment reference on destroy keeps the activity from holding on to it.
        mSignInPhoneFragment = null;

        super.onDestroy();
    }
    //endregion
}
