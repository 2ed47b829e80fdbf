/*
 * Holds the token an authorization redirect grants, built either from the redirect's key/value
 * pairs or from explicit fields. Only the access token, affiliate id, uuid and session length are
 * exposed by getters, and the text form names a few fields.
 */
package com.veltavo.discoverygo.controls.network;

import com.veltavo.models.interfaces.api.IAccessToken;

import java.util.Map;

/**
 * The token the authorization service grants: the access token and who it was granted to.
 */
public class EntitlementToken implements IAccessToken {
    private final String mAccessToken;
    private final String mRefreshToken;
    private final long mExpiresIn;
    private final String mUuid;
    private final String mAffiliateId;
    private final String mApiUuid;
    private final String mAuthClientId;
    private final String mHashedUuid;
    /**
     * Unlike the other fields, this one is public and can be changed after construction; it comes
     * from the "hba_status" key.
     */
    public String hbaStatus;
    private final String mTokenType;

    /**
     * A token from the key/value pairs of an authorization redirect.
     */
    public EntitlementToken(Map<String, String> params) {
        // A missing key gives null for that field, except expires_in, which parseLong turns into
        // 0.
        this(params.get("access_token"), params.get("refresh_token"), parseLong(params.get("expires_in")),
                params.get("uuid"), params.get("affiliate_id"), params.get("api_uuid"), params.get("auth_client_id"),
                params.get("hashed_uuid"), params.get("hba_status"), params.get("token_type"));
    }

    public EntitlementToken(String accessToken, String refreshToken, long expiresIn, String uuid, String affiliateId,
            String apiUuid, String authClientId, String hashedUuid, String hbaStatus, String tokenType) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiresIn = expiresIn;
        mUuid = uuid;
        mAffiliateId = affiliateId;
        mApiUuid = apiUuid;
        mAuthClientId = authClientId;
        mHashedUuid = hashedUuid;
        this.hbaStatus = hbaStatus;
        mTokenType = tokenType;
    }

    /**
     * A null or non-numeric value, such as "abc", gives 0 instead of throwing, so a redirect
     * without a usable expiry still builds a token.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAffiliateId() {
        return mAffiliateId;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * How long the session lasts, in seconds.
     */
    public long getAuthSession() {
        // This is the value parsed from expires_in, so it is 0 when that key is missing or
        // unreadable.
        return mExpiresIn;
    }

    @Override
    public String toString() {
        // This lists only the type, uuid, affiliate id and expiry; the access token, refresh token
        // and other ids are left out.
        return "EntitlementToken{type=" + mTokenType + ", uuid=" + mUuid + ", affiliateId=" + mAffiliateId
                + ", expiresIn=" + mExpiresIn + "}";
    }
}
