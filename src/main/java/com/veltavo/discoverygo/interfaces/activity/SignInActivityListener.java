package com.veltavo.discoverygo.interfaces.activity;

import com.veltavo.discoverygo.models.api.Affiliate;

/**
 * The host of the sign-in fragments: told which provider the user picked from the list, and when
 * the provider's page has signed the user in.
 */
public interface SignInActivityListener {
    void onAffiliateSelected(Affiliate affiliate);

    void onAffiliateSignedIn(Affiliate affiliate);
}
