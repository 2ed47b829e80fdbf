package com.veltavo.discoverygo.models.api;

/**
 * Answer of the token service when an affiliate's sign-in is exchanged for an entitlement token.
 * AuthManager copies every field into an EntitlementToken.
 */
public class GAuthResponse {
    private String accessToken;
    private String refreshToken;
    private long expiresIn;
    private String uuid;
    private String affiliateId;
    private String apiUuid;
    private String authClientId;
    private String hashedUuid;
    private String hbaStatus;
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Lifetime of the token in seconds.
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAffiliateId() {
        return affiliateId;
    }

    public String getApiUuid() {
        return apiUuid;
    }

    public String getAuthClientId() {
        return authClientId;
    }

    public String getHashedUuid() {
        return hashedUuid;
    }

    public String getHbaStatus() {
        return hbaStatus;
    }

    public String getTokenType() {
        return tokenType;
    }
}
