package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

import java.util.List;

/**
 * The welcome slideshow: each image is a content model whose IMAGE_16x9 link holds a {width}
 * placeholder.
 */
public class WelcomePages {
    private List<ContentModel> images;

    public List<ContentModel> getImages() {
        return images;
    }
}
