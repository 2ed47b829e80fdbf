package com.veltavo.discoverygo.models.api;

import java.util.Map;

/**
 * Sign-in error messages, keyed by asset id and by network code. Each value is a map with
 * "status" (a number), "message" and an optional "details".
 */
public class AffiliateErrors {
    private Map<String, Map<String, Object>> assetIdErrors;
    private Map<String, Map<String, Object>> networkCodeErrors;

    public Map<String, Map<String, Object>> getAssetIdErrors() {
        return assetIdErrors;
    }

    public Map<String, Map<String, Object>> getNetworkCodeErrors() {
        return networkCodeErrors;
    }
}
