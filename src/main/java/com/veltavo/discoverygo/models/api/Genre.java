package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

/**
 * A genre of the catalog: its name, a greyscale logo, its own link (SELF) and the link of its
 * shows (SHOWS).
 */
public class Genre extends ContentModel {
    private String logoGreyscaleUrl;

    public String getSelfHref() {
        return getLinksHref(RelEnum.SELF);
    }

    public String getLogoGreyscaleUrl() {
        return logoGreyscaleUrl;
    }
}
