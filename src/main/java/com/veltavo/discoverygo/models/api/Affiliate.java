package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * A TV provider the user signs in with. Its AUTHORIZE and LOGOUT links are URL templates that
 * AuthManager fills in.
 */
public class Affiliate extends ContentModel {
    private String code;
    private String logoWhiteUrl;

    public String getCode() {
        return code;
    }

    public String getLogoWhiteUrl() {
        return logoWhiteUrl;
    }
}
