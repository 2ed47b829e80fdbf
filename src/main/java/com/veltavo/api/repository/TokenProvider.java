package com.veltavo.api.repository;

import com.veltavo.models.interfaces.api.IAccessToken;

import io.reactivex.subjects.Subject;

/**
 * Supplies the API's access token and tells when the authentication changes.
 */
public interface TokenProvider {
    boolean hasToken();

    IAccessToken getAccessToken();

    IAccessToken getStoredToken();

    Subject<Boolean> refreshToken();
}
