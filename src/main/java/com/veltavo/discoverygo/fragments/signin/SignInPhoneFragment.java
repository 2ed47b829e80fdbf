package com.veltavo.discoverygo.fragments.signin;

/**
 * The phone's TV provider list: the same list as the tablet's, under the phone's toolbar.
 */
public class SignInPhoneFragment extends AffiliatesSignInFragment {

    public static SignInPhoneFragment newInstance() {
        return new SignInPhoneFragment();
    }
}
