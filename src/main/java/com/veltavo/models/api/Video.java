package com.veltavo.models.api;

/**
 * A video as the API's lists hold it.
 */
public class Video extends MediaContent {
    public Video(com.veltavo.discoverygo.models.api.Video video) {
        id = video.getId();
        name = video.getName();
    }
}
